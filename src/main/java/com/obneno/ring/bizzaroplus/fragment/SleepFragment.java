/*
 * Displays today's sleep summary and this week's total for the stored ring address, reading state
 * records from the LitePal database on background AsyncTasks. init sets up the views, starts
 * GetTodayTask and registers a receiver whose broadcasts either rerun that query or apply a new
 * sleep target. GetTodayTask sums state intervals into shared fields. Back on the UI thread it
 * fills the text views, sets or animates both progress bars and then starts GetWeekTask, which
 * fills the weekly line. Clicks either open the detail screen or start a sync or reconnect through
 * MainActivity.
 */
package com.obneno.ring.bizzaroplus.fragment;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.obneno.ring.bizzaroplus.R;
import com.obneno.ring.bizzaroplus.activity.MainActivity;
import com.obneno.ring.bizzaroplus.constant.Constant;
import com.obneno.ring.bizzaroplus.model.StateModel;
import com.obneno.ring.bizzaroplus.utils.SPUtils;
import com.obneno.ring.bizzaroplus.utils.SleepUtils;
import com.obneno.ring.bizzaroplus.utils.TextUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.litepal.crud.DataSupport;

public class SleepFragment extends BaseFragment {

    public static final String TAG = SleepFragment.class.getSimpleName();
    public static final boolean DEBUG = true;

    public static final int POSITIVE_SLEEP_TIME = 9;
    public static final int NEGATIVE_SLEEP_TIME = 3;
    public static final int IDLE_SLEEP_TIME = 4;

    /**
     * Target sleep in whole hours, static so that every instance shares it. It is reloaded from
     * the SPUtils key target_sleep in initView and on the target-changed broadcast, and multiplied
     * by 1000 for the progress bar maximums.
     */
    private static int TARGET_SLEEP = Constant.DEFAULT_SLEEP;

    @BindView(R.id.tv_time) TextView tvTime;
    @BindView(R.id.iv_sync) ImageView ivSync;

    @BindView(R.id.circleProgressBar_large) CircleProgressBar pbLarge;
    @BindView(R.id.progressBar_small) CircleProgressBar pbSmall;

    //睡眠情况
    @BindView(R.id.iv_count) ImageView ivCount;
    @BindView(R.id.tv_count) TextView tvCount;
    @BindView(R.id.tv_count_des) TextView tvCountDes;
    @BindView(R.id.tv_level) TextView tvLevel;

    @BindView(R.id.iv_center_left) ImageView ivSleepCount;
    @BindView(R.id.tv_center_left) TextView tvSleepCount;
    @BindView(R.id.iv_center_right) ImageView ivSleepQuality;
    @BindView(R.id.tv_center_right) TextView tvSleepQuality;

    @BindView(R.id.iv_bottom_left) ImageView ivDeepSleep;
    @BindView(R.id.tv_bottom_left_num) TextView tvDeepSleep;
    @BindView(R.id.tv_bottom_bottom_des) TextView tvDeepSleepDes;

    @BindView(R.id.iv_bottom_center) ImageView ivLowSleep;
    @BindView(R.id.tv_bottom_center_num) TextView tvLowSleep;
    @BindView(R.id.tv_bottom_center_des) TextView tvLowSleepDes;

    @BindView(R.id.iv_bottom_right) ImageView ivAwake;
    @BindView(R.id.tv_bottom_right_num) TextView tvAwakeNum;
    @BindView(R.id.tv_bottom_right_des) TextView tvAwakeDes;

    @BindView(R.id.iv_bottom_flag) ImageView ivBottomFlag;
    @BindView(R.id.tv_bottom_des) TextView tvBottomDes;

    @BindView(R.id.ll_bottom) LinearLayout llBottom;
    @BindView(R.id.ll_wanring) LinearLayout llWarning;

    private ValueAnimator animator;

    /**
     * Prints up to two fraction digits with no padding, e.g. 1.5 hours prints as 1.5 and 7.333 as
     * 7.33. Its decimal separator follows the default locale, which is why callers replace commas
     * with dots.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#.##");
    /**
     * Formats a duration in milliseconds as if it were a time of day. Once init sets it to GMT, 0
     * ms reads 00:00:00 and 27,000,000 ms (7.5 h) reads 07:30:00, so callers take whole hours from
     * the first two characters.
     */
    private SimpleDateFormat millisFormat = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    @BindView(R.id.frame) FrameLayout frame;
    @BindView(R.id.recyclerView) RecyclerView recyclerView;

    /**
     * The most recent today query; updateSleep checks its status so that a second query never
     * starts while one is running.
     */
    private GetTodayTask todayTask;
    /**
     * sleepTime, restlessTime and awakeCnt are written by GetTodayTask on a background thread.
     * They are read on the UI thread in its onPostExecute, in setTodayQuality and in
     * updateProgress.
     */
    private long sleepTime;
    private long restlessTime;
    private int awakeCnt;
    /**
     * Hours spent in states 3 and 5 over the current week, written by GetWeekTask.
     */
    private float weekSleepTime;

    /**
     * Set in updateSleep and read by both tasks' background queries, so a task uses whatever value
     * the field holds when it runs.
     */
    private String address;

    /**
     * Set in onResume and cleared by the next today result, so the progress bars animate from zero
     * once after each resume.
     */
    private boolean isResume = false;

    /**
     * The sync-end, action-changed and clear-data actions all rerun the today query. A target
     * change instead recomputes from the totals already loaded, without querying again.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DEBUG) Log.i(TAG, "action = " + action);
            if(action.equals("com.obneno.ring.bizzaroplus.ACTION_SYNC_END")) {
                updateSleep();
            } else if(action.equals("com.obneno.ring.bizzaroplus.ACTION_TARGET_SLEEP_CHANGED")) {
                // The (int) cast needs SPUtils to return an Integer for this key, matching the
                // type of the default.
                TARGET_SLEEP = (int) SPUtils.get(getContext(), "target_sleep", Constant.DEFAULT_SLEEP);
                tvBottomDes.setText(getString(R.string.today_target_sleep) + " " + TARGET_SLEEP +" " + getString(R.string.hours));
               setTodayQuality();
                // The maximum is rescaled before updateProgress animates, so the same hours*1000
                // progress is drawn against the new goal, e.g. 7 h against an 8 h target fills
                // 7000 of 8000.
                pbSmall.setMax(TARGET_SLEEP * 1000);
                pbLarge.setMax(TARGET_SLEEP * 1000);

                updateProgress();

            } else if(action.equals("com.obneno.ring.bizzaroplus.ACTION_ACTION_CHANGED")) {
                updateSleep();
            } else if(action.equals("com.obneno.ring.bizzaroplus.ACTION_CLEAR_DATA")) {
                updateSleep();
            }
        }
    };

    @Override
    protected int getResourceId() {
        return R.layout.fragment_main;
    }

    @Override
    protected void init() {

        // Must be set before any result is formatted; in the device zone, every duration would be
        // shifted by the zone offset.
        millisFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        // initView runs first because both the query result and the receiver write into the views
        // it configures.
        initView();

        updateSleep();

        getContext().registerReceiver(receiver, setIntentFilter());

    }

    @Override
    public void onResume() {
        super.onResume();
        isResume = true;

        tvTime.setText(dateFormat.format(new Date()));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in init; the receiver stays registered until the fragment is
        // destroyed.
        getContext().unregisterReceiver(receiver);
    }

    public static SleepFragment newInstance(){
        return new SleepFragment();
    }

    private void initView() {

        TARGET_SLEEP = (int) SPUtils.get(getContext(), "target_sleep", Constant.DEFAULT_SLEEP);

        ivCount.setImageResource(R.drawable.moon_white);
        tvCountDes.setText(getString(R.string.today_sleep_time));

        ivSleepCount.setImageResource(R.drawable.clock);
        tvSleepCount.setText(getString(R.string.week_sleep_0_hours));
        ivSleepQuality.setImageResource(R.drawable.moon);

        ivDeepSleep.setImageResource(R.drawable.sleep);
        tvDeepSleepDes.setText(getString(R.string.deep_sleep));

        ivLowSleep.setImageResource(R.drawable.sleep_light);
        tvLowSleepDes.setText(getString(R.string.restless));

        ivAwake.setImageResource(R.drawable.awake);
        tvAwakeDes.setText(getString(R.string.awake));

        recyclerView.setVisibility(View.GONE);
        llWarning.setVisibility(View.GONE);

        ivBottomFlag.setImageResource(R.drawable.flag);
        tvBottomDes.setText(getString(R.string.today_target_sleep) + " " + TARGET_SLEEP +" " + getString(R.string.hours));

        pbSmall.setMax(TARGET_SLEEP * 1000);
        pbLarge.setMax(TARGET_SLEEP * 1000);

        ivSync.setVisibility(View.GONE);
    }

    private static IntentFilter setIntentFilter() {
        if(DEBUG) Log.i(TAG, "setIntentFilter()");
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obneno.ring.bizzaroplus.ACTION_SYNC_END");
        intentFilter.addAction("com.obneno.ring.bizzaroplus.ACTION_ACTION_CHANGED");
        intentFilter.addAction("com.obneno.ring.bizzaroplus.ACTION_TARGET_SLEEP_CHANGED");
        intentFilter.addAction("com.obneno.ring.bizzaroplus.ACTION_CLEAR_DATA");
        return intentFilter;
    }

    /**
     * Shows the total time asleep as hours and minutes, with the unit words at 13sp and
     * half-white, and sets both bars to whole hours times 1000. For 27,000,000 ms, millisFormat
     * gives 07:30:00, so hour is 7 and min is 30; leading zeros disappear because the ints are
     * concatenated.
     */
    private void setTodaySleep(long sleep) {

        String todaySleep;

        // Zero gets a literal with the same HH:mm layout, so the substring parsing below works
        // without calling the formatter.
        if(sleep == 0) {
            todaySleep = "00:00";
        } else {
            todaySleep = millisFormat.format(sleep);
        }

        int hour = Integer.parseInt(todaySleep.substring(0, 2));
        int min = Integer.parseInt(todaySleep.substring(3, 5));
        String sleepStr = hour + " " + getString(R.string.hours) + " " + min + " " + getString(R.string.minutes);

        Spannable spannable = new SpannableString(sleepStr);
        // The span start depends on how many digits hour has: the space after the number is at
        // index 1 for one digit and at index 2 for two. With the word hours, "7 hours 30 minutes"
        // styles indices 1 to 6, which is the space plus the word.
        if (hour < 10) {
            spannable.setSpan(new AbsoluteSizeSpan(13, true), 1, getString(R.string.hours).length() + 1 + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(getActivity().getResources()
                            .getColor(R.color.white_half)),
                    1, getString(R.string.hours).length() + 1 + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannable.setSpan(new AbsoluteSizeSpan(13, true), 2, getString(R.string.hours).length() + 2 + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(getActivity().getResources()
                            .getColor(R.color.white_half)),
                    2, getString(R.string.hours).length() + 2 + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Starts at the space before the minutes word, styling " minutes" in the example.
        spannable.setSpan(new AbsoluteSizeSpan(13, true), sleepStr.length() - getString(R.string.minutes).length() - 1,
                sleepStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(getActivity().getResources()
                        .getColor(R.color.white_half)),
                sleepStr.length() - getString(R.string.minutes).length() - 1,
                sleepStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvCount.setText(spannable);

        // Only whole hours count here, so 7.5 h shows 7000 and the minutes are dropped.
        pbSmall.setProgress(hour * 1000);
        pbLarge.setProgress(hour * 1000);

    }

    /**
     * 设置当天睡觉时间
     * @param sleepCount
     */
    private void setTodaySleepHours(long sleepCount) {
        // Converts milliseconds to hours, e.g. 5,400,000 ms becomes 1.5 and then "1.5 hours". The
        // styled range starts one past the number, after the space, so only the unit is shrunk and
        // greyed.
        String deep = decimalFormat.format(sleepCount / (3600f * 1000)) + " " + getString(R.string.hours);
        deep = deep.replace(",", ".");
        CharSequence deepSleep = TextUtils.changeTextSizeAndColor(deep, 13,
                getResources().getColor(R.color.gray), decimalFormat.format(sleepCount / (3600f * 1000)).length() + 1, deep.length());
        tvDeepSleep.setText(deepSleep);
    }

    /**
     * 设置当天不安稳时间
     * @param restlessHours
     */
    private void setTodayRestlessHours(long restlessHours) {
        // Same layout as setTodaySleepHours, applied to restless time.
        String restless = decimalFormat.format(restlessHours / (3600f * 1000)) + " " + getString(R.string.hours);
        restless = restless.replace(",", ".");
        CharSequence restlessSpan = TextUtils.changeTextSizeAndColor(restless, 13,
                getResources().getColor(R.color.gray), decimalFormat.format(restlessHours / (3600f * 1000)).length() + 1, restless.length());
        tvLowSleep.setText(restlessSpan);
    }

    /**
     * 设置当天醒来次数
     * @param wakeCount
     */
    private void setTodayAwakeCnt(int wakeCount) {
        // The styled range starts after the digits and the space, e.g. a count of 12 styles from
        // index 3.
        String awake = wakeCount + " " + getString(R.string.count);
        CharSequence awakeSpan = TextUtils.changeTextSizeAndColor(awake, 13,
                getResources().getColor(R.color.gray), String.valueOf(wakeCount).length() + 1, awake.length());
        tvAwakeNum.setText(awakeSpan);
    }

    /**
     * 设置当天睡眠质量
     */
    private void setTodayQuality() {
        String quality = "-/-";
        String level = "-/-";
        // The hours are truncated to whole hours, so 7.5 h becomes 7, and with an 8 h target p =
        // 7*100/8 = 87. That gives the close-to-goal level and the missed quality label; p reaches
        // 100 only once the whole hours reach the target.
        long todaySleep = (sleepTime + restlessTime) / 1000 / 60 / 60;
        int p = (int) (todaySleep * 100 / TARGET_SLEEP);
        if (p < 50) {
            level = getString(R.string.on_the_way);
        } else if (p < 80 && p >= 50) {
            level = getString(R.string.halfway_finished);
        } else if (p >= 80 && p < 100) {
            level = getString(R.string.close_to_goal);
        } else if (p >= 100 && p < 120) {
            level = getString(R.string.goal_achieved);
        } else if (p >= 120) {
            level = getString(R.string.exceeding_goal);
        }
        if (p >= 100) {
            quality = getString(R.string.achieved_2);
        } else if (p < 100) {
            quality = getString(R.string.missed_2);
        }
        tvSleepQuality.setText(getString(R.string.total_sleep_quality) + " " + quality);
        tvLevel.setText(level);
    }

    /**
     * 设置周总睡眠时间
     */
    private void setWeekSleepHours() {
        // Same comma replacement as setTodaySleepHours; weekSleepTime already holds hours.
        String sleepWeek = decimalFormat.format(weekSleepTime);
        sleepWeek = sleepWeek.replace(",", ".");
        tvSleepCount.setText(getString(R.string.week_sleep) + " " + sleepWeek + " " + getString(R.string.hours));
    }

    /**
     * In milliseconds: the sum of state 3 intervals from the last today task.
     */
    public long getSleepTime(){
        return sleepTime;
    }

    public long getRestlessTime() {
        return restlessTime;
    }

    public int getAwakeCnt() {
        return awakeCnt;
    }

    /**
     * The address is read before the task starts, so its background query uses the current value.
     * A call made while a query is RUNNING is dropped rather than queued, while a finished or
     * pending task is replaced by a new one.
     */
    private void updateSleep() {
        address = (String) SPUtils.get(getContext(), "data_address", "");
        if(DEBUG) Log.i(TAG, "updateSleep() - address = " + address);
        if (todayTask == null) {
            todayTask = new GetTodayTask();
            todayTask.execute();
        } else if (todayTask.getStatus() != AsyncTask.Status.RUNNING) {
            todayTask = null;
            todayTask = new GetTodayTask();
            todayTask.execute();
        }
    }


    private void updateProgress() {
        // Posting to pbSmall defers the work to the UI thread's queue, behind any pending layout.
        // The animator then runs from 0 to whole hours times 1000 over 1500 ms.
        pbSmall.post(new Runnable() {
            @Override
            public void run() {
                try {
                    long currentTimeMillis = sleepTime + restlessTime;
                    String str = "00:00";
                    if (currentTimeMillis != 0) {
                        str = millisFormat.format(currentTimeMillis);
                    }
                    int hour = Integer.parseInt(str.substring(0, 2));
                    animator = ValueAnimator.ofInt(0, hour * 1000);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int progress = (int) animation.getAnimatedValue();
                            // The view binder's unbind nulls these fields, and the animation can
                            // outlive the view, so every frame checks before drawing.
                            if (pbSmall == null || pbLarge == null) {
                                return;
                            }
                            pbSmall.setProgress(progress);
                            pbLarge.setProgress(progress);
                        }
                    });
                    animator.setRepeatCount(0);
                    animator.setDuration(1500);
                    animator.start();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @OnClick({R.id.frame, R.id.iv_sync})
    public void onClick(View view) {
        // Clicks act only while the activity reports the home page as its current fragment;
        // otherwise they are ignored.
        if(mainActivity.getCurrentFragment().equals(HomePageFragment.class.getName())) {
            switch (view.getId()) {
                case R.id.frame:
                    pushFragment(SleepDetailFragment.newInstance());
                    break;
                case R.id.iv_sync:
                    // If the user disconnected manually, a toast is shown and no sync or
                    // connection is attempted.
                    boolean isManualDisconnect = (boolean) SPUtils.get(getContext(), "manual_disconnect", false);
                    if(isManualDisconnect) {
                        Toast.makeText(getContext(), getString(R.string.bind_device_fist), Toast.LENGTH_LONG).show();
                        break;
                    }

                    // When connected, a sync is requested by broadcast. When not connected, the
                    // sync is flagged as manual and the app reconnects to the stored target
                    // address, doing nothing if no address is stored.
                    boolean isConnected = mainActivity.getConnectionState();
                    if(isConnected) {
                        Intent intent1 = new Intent("com.obneno.ring.bizzaroplus.ACTION_START_MANUAL_SYNC");
                        getContext().sendBroadcast(intent1);
                    } else {
                        String address = (String) SPUtils.get(getContext(), "target_address", "");
                        if(!address.equalsIgnoreCase("")) {
                            MainActivity.isManualSync = true;
                            mainActivity.connectToBLE(address);
                        }
                    }
                    break;
            }
        }
    }

    public class GetWeekTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Moves the calendar back to this week's Monday. DAY_OF_WEEK is 1 on Sunday, so Sunday
            // steps back 6 days and any other day steps back week-2 days, e.g. Wednesday (4) steps
            // back 2.
            Calendar calendar = Calendar.getInstance(Locale.CHINA);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            int week = calendar.get(Calendar.DAY_OF_WEEK);
            if (week == 1) {
                calendar.add(Calendar.DAY_OF_MONTH, -6);
            } else {
                calendar.add(Calendar.DAY_OF_MONTH, -(week - 2));
            }
            long start;
            long end;
            weekSleepTime = 0f;
            for(int i = 0; i < 7; i++) {
                // Each day's window runs from 21:00 the evening before until 08:59 that morning,
                // as in the today query. All seven days are queried, including days later in the
                // week.
                start = calendar.getTimeInMillis() - 3 * 3600 * 1000;
                end   = calendar.getTimeInMillis() + 9 * 3600 * 1000 - 60 * 1000;
                List<StateModel> list = DataSupport.where("recvTime BETWEEN " + start + " AND " + end +" AND address=?", address).order("recvTime ASC").find(StateModel.class);
                list = SleepUtils.filter(list);
                // Each record's state lasts until the next record's time, so the last record has
                // no interval and the loop stops there. States 3 and 5 both count toward the
                // weekly total.
                for(int j = 0; j < list.size(); j++) {
                    if(j == list.size()-1) {
                        break;
                    }
                    int state = list.get(j).getState();
                    if(state == 3) {
                        weekSleepTime += (list.get(j+1).getRecvTime()-list.get(j).getRecvTime());
                    } else if(state == 5) {
                        weekSleepTime += (list.get(j+1).getRecvTime()-list.get(j).getRecvTime());
                    }
                }
                calendar.add(Calendar.DATE, 1);
            }
            // Converts milliseconds to hours, e.g. 36,000,000 ms becomes 10.0.
            weekSleepTime = weekSleepTime / (3600f * 1000);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // As in GetTodayTask, a result that arrives after the view is gone is dropped.
            if (getView() == null) return;
            setWeekSleepHours();
        }
    }

    public class GetTodayTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            if (DEBUG) Log.i(TAG, "doInBackground - todayTask.getStatus() = " + getStatus());
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            // The window runs from 21:00 yesterday until 08:59 today.
            long start = calendar.getTimeInMillis() - 3 * 3600 * 1000;
            long end = calendar.getTimeInMillis() + 9 * 3600 * 1000 - 60 * 1000;
            List<StateModel> list = DataSupport.where("recvTime BETWEEN " + start + " AND " + end + " AND address=?", address)
                    .order("recvTime ASC").find(StateModel.class);
            list = SleepUtils.filter(list);
            // The totals are reset before summing, so a rerun does not add to the previous result.
            sleepTime = 0;
            restlessTime = 0;
            awakeCnt = 0;
            // Follows the same successor-interval rule as the weekly loop: state 3 adds to
            // sleepTime, state 5 to restlessTime, and each IDLE_SLEEP_TIME record adds one
            // awakening with no duration. E.g. records at 0:00 (3), 1:00 (5), 1:30 (4) and 2:00
            // give 1 h of sleep, 30 min restless and 1 awakening.
            for (int i = 0; i < list.size(); i++) {
                if (i == list.size() - 1) {
                    break;
                }
                int state = list.get(i).getState();
                if (state == 3) {
                    sleepTime += (list.get(i + 1).getRecvTime() - list.get(i).getRecvTime());
                } else if(state == IDLE_SLEEP_TIME) {
                    awakeCnt++;
                    if(DEBUG) Log.i(TAG, "doInBackground - awakeCnt = " + awakeCnt);
                } else if (state == 5) {
                    restlessTime += (list.get(i + 1).getRecvTime() - list.get(i).getRecvTime());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // A result that comes in after the view is gone (the screen closed) is dropped.
            if (getView() == null) return;
            if (DEBUG) Log.i(TAG, "onPostExecute - todayTask.getStatus() = " + getStatus());
            if (DEBUG) Log.i(TAG, "onPostExecute - awakeCnt = " + awakeCnt);

            setTodaySleep(sleepTime + restlessTime);
            setTodaySleepHours(sleepTime);
            setTodayRestlessHours(restlessTime);
            setTodayAwakeCnt(awakeCnt);
            setTodayQuality();

            // The bars jump straight to the result; if the fragment has just resumed,
            // updateProgress then replays the change as an animation from zero.
            long currentTimeMillis = sleepTime + restlessTime;
            String str = "00:00";
            if (currentTimeMillis != 0) {
                str = millisFormat.format(currentTimeMillis);
            }
            int hour = Integer.parseInt(str.substring(0, 2));
            pbSmall.setProgress(hour * 1000);
            pbLarge.setProgress(hour * 1000);

            if(isResume) {
                updateProgress();
                isResume = false;
            }

            // The weekly total is chained after every today result, so it refreshes on the same
            // triggers.
            new GetWeekTask().execute();
        }
    }

}
