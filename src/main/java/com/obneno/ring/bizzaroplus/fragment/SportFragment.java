/*
 * Shows today's step count, distance, calories and goal progress, plus this week's step and
 * distance totals, for one device address read from preferences. init fills the static labels,
 * starts a load and registers a broadcast receiver, and onDestroy unregisters it. The receiver
 * reloads or re-renders when a sync ends, the unit changes, the goal changes, an action changes or
 * data is cleared. Each load runs GetTodayTask, which reads today's LitePal StateModel rows into
 * the shared steps field on a worker thread, renders on the UI thread and then chains GetWeekTask
 * for the seven-day totals. The goal lives in a static field shared by all instances, and both
 * progress bars use it as their maximum.
 */
package com.obneno.ring.bizzaroplus.fragment;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.obneno.ring.bizzaroplus.utils.SportCalculateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.litepal.crud.DataSupport;

public class SportFragment extends BaseFragment {

    public static final String TAG = SportFragment.class.getSimpleName();
    /**
     * A compile-time constant that gates every Log.i call in this class.
     */
    public static final boolean DEBUG = true;

    /**
     * The fields below are set in the SportFragment$$ViewBinder unbinder's constructor and nulled
     * by its unbind, so they are usable only between those two calls.
     */
    @BindView(R.id.tv_time)
    TextView tvTime;

    @BindView(R.id.iv_sync)
    ImageView ivSync;

    @BindView(R.id.tv_level)
    TextView tvSportLevel;

    @BindView(R.id.iv_center_left)
    ImageView ivLocation;
    @BindView(R.id.tv_center_left)
    TextView tvWeekDistance;

    @BindView(R.id.iv_center_right)
    ImageView ivStep;
    @BindView(R.id.tv_center_right)
    TextView tvWeekSteps;

    @BindView(R.id.iv_bottom_left)
    ImageView ivKm;
    @BindView(R.id.tv_bottom_left_num)
    TextView tvDistance;
    @BindView(R.id.tv_bottom_bottom_des)
    TextView tvDistanceDes;

    @BindView(R.id.iv_bottom_center)
    ImageView ivEnergy;
    @BindView(R.id.tv_bottom_center_num)
    TextView tvCalorie;
    @BindView(R.id.tv_bottom_center_des)
    TextView tvEnergyDes;

    @BindView(R.id.iv_bottom_right)
    ImageView ivLevel;
    @BindView(R.id.tv_bottom_right_num)
    TextView tvLevel;
    @BindView(R.id.tv_bottom_right_des)
    TextView tvLevelDes;

    @BindView(R.id.iv_bottom_flag)
    ImageView ivBottomFlag;
    @BindView(R.id.tv_bottom_des)
    TextView tvBottomDes;

    @BindView(R.id.tv_count)
    TextView tvSteps;
    @BindView(R.id.tv_count_des)
    TextView tvCountDes;
    @BindView(R.id.iv_count)
    ImageView ivCount;

    @BindView(R.id.progressBar_small)
    CircleProgressBar progressBarSmall;
    @BindView(R.id.circleProgressBar_large)
    CircleProgressBar progressBarLarge;

    @BindView(R.id.ll_bottom)
    LinearLayout llBottom;
    @BindView(R.id.ll_wanring)
    LinearLayout llWarning;

    @BindView(R.id.frame)
    FrameLayout frame;

    @BindView(R.id.tv_bottom_left_num_unit)
    TextView tvUnit;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Set in onResume and cleared after the next today load animates, so the fill animation runs
     * once per resume; other loads set progress directly.
     */
    private boolean isResume = false;

    /**
     * Static, so every instance shares one goal. It is reloaded from the "target_steps" preference
     * in initView and on ACTION_TARGET_STEPS_CHANGED, with DEFAULT_STEPS as the default.
     */
    private static int TARGET_STEPS = Constant.DEFAULT_STEPS;
    /**
     * Today's step count, shared by the tasks, the receiver and the UI. Sync-end and
     * action-changed broadcasts set it from their extra, and GetTodayTask then overwrites it from
     * the database.
     */
    private int steps;
    /**
     * The week total, reset and summed by GetWeekTask on its worker thread and read in its
     * onPostExecute.
     */
    private int weekStepsCount;
    /**
     * The device address that filters StateModel rows; updateSport refreshes it from the
     * "data_address" preference at the start of each call.
     */
    private String address = "";
    /**
     * The last today task started, kept so updateSport can avoid starting a second one while it
     * runs.
     */
    private GetTodayTask todayTask;
    /**
     * The last progress animation, kept so onDestroy can cancel it.
     */
    private ValueAnimator animator;

    @Override
    protected int getResourceId() {
        return R.layout.fragment_main_sport;
    }

    @Override
    protected void init() {
        // initView loads TARGET_STEPS and the progress-bar maximums first, so setTodayQuality and
        // the bars already have the goal when the first result renders.
        initView();
        updateSport();
        // Registered with the context here and unregistered in onDestroy, so each init must be
        // paired with one destroy.
        getContext().registerReceiver(receiver, setIntentFilter());
    }

    @Override
    public void onResume() {
        if (DEBUG) Log.i(TAG, "onResume()");
        super.onResume();
        // Arms the one-time fill animation for the next completed today load.
        isResume = true;
        // The date label is refreshed on every resume from the device's current day.
        tvTime.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()));
    }

    @Override
    public void onDestroy() {
        if (DEBUG) Log.i(TAG, "onDestroy()");
        super.onDestroy();
        // Cancelling stops the animator's updates once the fragment is destroyed.
        if (animator != null) {
            animator.cancel();
        }
        // This matches the registration in init; unregistering a receiver that was never
        // registered throws IllegalArgumentException, so init must have run.
        getContext().unregisterReceiver(receiver);
    }

    public static SportFragment newInstance() {
        return new SportFragment();
    }

    /**
     * Lists the five actions onReceive handles; an action added here needs its own branch there or
     * it does nothing.
     */
    private static IntentFilter setIntentFilter() {
        if (DEBUG) Log.i(TAG, "setIntentFilter()");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obneno.ring.bizzaroplus.ACTION_SYNC_END");
        intentFilter.addAction("com.obneno.ring.bizzaroplus.ACTION_UNIT_CHANGED");
        intentFilter.addAction("com.obneno.ring.bizzaroplus.ACTION_TARGET_STEPS_CHANGED");
        intentFilter.addAction("com.obneno.ring.bizzaroplus.ACTION_ACTION_CHANGED");
        intentFilter.addAction("com.obneno.ring.bizzaroplus.ACTION_CLEAR_DATA");
        return intentFilter;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DEBUG) Log.i(TAG, "action = " + action);
            // Sync end and action changed both take the count from the "steps" extra (0 if it is
            // absent) and reload; the reload then recomputes steps from the database.
            if (action.equals("com.obneno.ring.bizzaroplus.ACTION_SYNC_END")) {
                steps = intent.getIntExtra("steps", 0);
                if (DEBUG) Log.i(TAG, "ACTION_SYNC_END - steps = " + steps);
                updateSport();
            } else if (action.equals("com.obneno.ring.bizzaroplus.ACTION_UNIT_CHANGED")) {
                // Read before posting so the Runnable captures the preference value at receive
                // time; it is final because the anonymous class uses it.
                final String unit = (String) SPUtils.get(getContext(), "unit", "kilometers");
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvUnit.setText(TextUtils.equals(unit, "kilometers") ? "km" : "mi");
                    }
                });
                // The reload recomputes distance in the new unit.
                updateSport();
            } else if (action.equals("com.obneno.ring.bizzaroplus.ACTION_TARGET_STEPS_CHANGED")) {
                // The Handler is created on the thread running onReceive, so the goal is read and
                // applied in a later message after onReceive returns.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        TARGET_STEPS = (int) SPUtils.get(getContext(), "target_steps", Constant.DEFAULT_STEPS);
                        tvBottomDes.setText(getString(R.string.target_steps) + " " + TARGET_STEPS + " " + getString(R.string.steps));
                        // Quality is recomputed from the current steps against the new goal, with
                        // no database reload.
                        setTodayQuality();
                        progressBarSmall.setMax(TARGET_STEPS);
                        progressBarLarge.setMax(TARGET_STEPS);
                        // Replays the fill from 0 to the current steps on the new scale.
                        updateProgress();
                    }
                });
            } else if (action.equals("com.obneno.ring.bizzaroplus.ACTION_ACTION_CHANGED")) {
                steps = intent.getIntExtra("steps", 0);
                if (DEBUG) Log.i(TAG, "ACTION_ACTION_CHANGED - steps = " + steps);
                updateSport();
            } else if (action.equals("com.obneno.ring.bizzaroplus.ACTION_CLEAR_DATA")) {
                // No extra is read here; the reload recomputes from whatever rows remain for the
                // address.
                updateSport();
            }
        }
    };

    private void initView() {
        if (DEBUG) Log.i(TAG, "initView()");

        // The goal is read first because the goal label and both progress maximums below depend on
        // it.
        TARGET_STEPS = (int) SPUtils.get(getContext(), "target_steps", Constant.DEFAULT_STEPS);
        ivCount.setImageResource(R.drawable.step);
        tvCountDes.setText(getString(R.string.today_sport_steps));
        ivLocation.setImageResource(R.drawable.location);
        ivStep.setImageResource(R.drawable.step);
        ivKm.setImageResource(R.drawable.ring);
        tvDistanceDes.setText(getString(R.string.distance));
        ivEnergy.setImageResource(R.drawable.hot);
        tvEnergyDes.setText(getString(R.string.burned_calorie));
        ivLevel.setImageResource(R.drawable.star);
        tvLevelDes.setText(getString(R.string.sport_quality));
        // The list and the warning row start hidden, and nothing in this class shows them again.
        recyclerView.setVisibility(View.GONE);

        llWarning.setVisibility(View.GONE);

        ivBottomFlag.setImageResource(R.drawable.flag);
        tvBottomDes.setText(getString(R.string.target_steps) + " " + TARGET_STEPS + " " + getString(R.string.steps));

        String unit = (String) SPUtils.get(getContext(), "unit", "kilometers");
        tvUnit.setText(TextUtils.equals(unit, "kilometers") ? "km" : "miles");
        progressBarSmall.setMax(TARGET_STEPS);
        progressBarLarge.setMax(TARGET_STEPS);

        // The sync icon starts hidden, and nothing in this class makes it visible.
        ivSync.setVisibility(View.GONE);
    }

    private void setTodayCalorie(int steps) {
        String cost = SportCalculateUtils.calorieCount(getContext(), steps);
        // changeTextSizeAndColor gets size 13, gray and the range covering the last five
        // characters of the calorie string, so the string must be at least five characters long or
        // the start index goes negative.
        CharSequence costSpannable = com.obneno.ring.bizzaroplus.utils.TextUtils.changeTextSizeAndColor(cost, 13, getResources().getColor(R.color.gray), cost.length() - 5, cost.length());
        tvCalorie.setText(costSpannable);
    }

    private void setTodayDistance(int steps) {
        // The unit label and the number come from one preference read, so they always agree.
        String unit = (String) SPUtils.get(getContext(), "unit", "kilometers");
        tvUnit.setText(TextUtils.equals(unit, "kilometers") ? "km" : "mi");
        if (TextUtils.equals(unit, "kilometers")) {
            String km = SportCalculateUtils.kmCount(getContext(), steps);
            tvDistance.setText(km + " ");
        } else {
            String mi = SportCalculateUtils.milesCount(getContext(), steps);
            tvDistance.setText(mi + " ");
        }
    }

    private void setTodaySteps(int steps) {
        String count = steps + " " + getString(R.string.steps);
        // The range covers the space and the localized steps word. For 1234 and "steps", count is
        // "1234 steps" (10 characters), so the range runs from 10-5-1=4 to 10 and that part gets
        // size 13 in half white.
        CharSequence countSpannable = com.obneno.ring.bizzaroplus.utils.TextUtils.changeTextSizeAndColor(count, 13, getResources().getColor(R.color.white_half), count.length() - getString(R.string.steps).length() - 1, count.length());
        tvSteps.setText(countSpannable);
    }

    private void setTodayQuality() {
        String type;
        String level = "-/-";
        // This is an integer percent of the goal. With a goal of 8000, 3999 steps gives
        // 399900/8000 = 49 (on_the_way), 4000 gives 50 (halfway_finished), and 8000 gives 100
        // (goal_achieved).
        int scale = steps * 100 / TARGET_STEPS;
        if (scale <  50) {
            level = getString(R.string.on_the_way);
        } else if (scale <  80 && scale >= 50) {
            level = getString(R.string.halfway_finished);
        } else if (scale >=  80 && scale < 100) {
            level = getString(R.string.close_to_goal);
        } else if (scale >= 100 && scale < 120) {
            level = getString(R.string.goal_achieved);
        } else if (scale >= 120) {
            level = getString(R.string.exceeding_goal);
        }

        // tvLevel shows only achieved or missed, split at 100%, while tvSportLevel shows the finer
        // band chosen above.
        if (scale >= 100) {
            type = getString(R.string.achieved);
        } else {
            type = getString(R.string.missed);
        }
        tvLevel.setText(type);
        tvSportLevel.setText(level);
    }

    /**
     * Returns the shared value as last set by a task or a broadcast.
     */
    public int getSteps() {
        return steps;
    }

    /**
     * Starts a today load only when none is RUNNING; a request that comes while one runs is
     * dropped, not queued. The address is still updated, but the running task uses the new value
     * only if it has not reached its query yet.
     */
    private void updateSport() {
        address = (String) SPUtils.get(getContext(), "data_address", "");
        if (DEBUG) Log.i(TAG, "updateSport() - address = " + address);
        if (todayTask == null) {
            todayTask = new GetTodayTask();
            todayTask.execute();
        } else {
            if (todayTask.getStatus() != AsyncTask.Status.RUNNING) {
                todayTask = null;
                // A new instance is needed each time, since an AsyncTask can be executed only
                // once.
                todayTask = new GetTodayTask();
                todayTask.execute();
            }
        }
    }

    private void updateProgress() {
        // Posting to the bar runs the setup on the UI thread. Each call replaces animator, so
        // onDestroy cancels only the most recent one.
        progressBarSmall.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Animates from 0 to the steps value read when the Runnable runs, over 1.5
                    // seconds, and plays once.
                    animator = ValueAnimator.ofInt(0, steps);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int progress = (int) animation.getAnimatedValue();
                            // This check stops updates once unbind has cleared the bars while the
                            // animation is still running.
                            if (progressBarSmall != null && progressBarLarge != null) {
                                progressBarSmall.setProgress(progress);
                                progressBarLarge.setProgress(progress);
                            }
                        }
                    });
                    animator.setRepeatCount(0);
                    animator.setDuration(1500L);
                    animator.start();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @OnClick({R.id.iv_sync, R.id.frame})
    public void onClick(View view) {

        // Taps do nothing unless MainActivity reports HomePageFragment as the current fragment.
        if (!mainActivity.getCurrentFragment().equals(HomePageFragment.class.getName())) {
            return;
        }

        switch (view.getId()) {
            case R.id.iv_sync:
                // With "manual_disconnect" set, the tap only shows a toast asking the user to bind
                // a device.
                if ((boolean) SPUtils.get(getContext(), "manual_disconnect", false)) {
                    Toast.makeText(getContext(), getString(R.string.bind_device_fist), Toast.LENGTH_LONG).show();
                    return;
                }
                // If connected, the tap broadcasts a manual sync request. Otherwise it sets
                // MainActivity.isManualSync and connects to the saved "target_address", and it
                // does nothing when that address is empty.
                if (mainActivity.getConnectionState()) {
                    Intent syncIntent = new Intent("com.obneno.ring.bizzaroplus.ACTION_START_MANUAL_SYNC");
                    getContext().sendBroadcast(syncIntent);
                } else {
                    String address = (String) SPUtils.get(getContext(), "target_address", "");
                    if (!address.equalsIgnoreCase("")) {
                        MainActivity.isManualSync = true;
                        mainActivity.connectToBLE(address);
                    }
                }
                break;
            case R.id.frame:
                // Opens the detail screen through pushFragment.
                pushFragment(SportDetail2Fragment.newInstance());
                break;
        }
    }

    /**
     * Loads today's total into steps on a worker thread, then renders on the UI thread and starts
     * GetWeekTask, so each week load follows a today load.
     */
    public class GetTodayTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            long todayLong = 0l;
            long todayEndLong = 0l;

            // Midnight is found by formatting now as a date and parsing it back in the default
            // time zone, and the end is 23:59:59 of that day. If parsing fails, the bounds stay 0,
            // so the range collapses to 0..0.
            String todayString = new SimpleDateFormat("yyyy/MM/dd").format(new Date(System.currentTimeMillis()));
            String todayEndString = todayString + " 23:59:59";

            try {
                Date date = new SimpleDateFormat("yyyy/MM/dd").parse(todayString);
                todayLong = date.getTime();

                date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(todayEndString);
                todayEndLong = date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Selects rows for the current address with State 1 or 2 inside today's range, with
            // both ends inclusive.
            List<StateModel> models = DataSupport.where("recvTime BETWEEN " + todayLong + " AND " + todayEndLong +
                " AND address=? AND (State=1 OR State=2)", address).order("recvTime ASC").find(StateModel.class);

            // Rows are in ascending time order, and the last reading is taken as the day total. If
            // it is 0, the walk back takes the most recent earlier reading above 0. With no rows,
            // or none above 0, steps stays 0. Example: readings 120, 480, 0 give 480.
            // The total is set once, so the UI thread never reads a reset 0 meanwhile.
            int total = 0;
            if (models.size() != 0) {
                int daySteps = models.get(models.size() - 1).getSteps();
                if (daySteps == 0) {
                    // The loop stops at the first earlier reading above 0; when i is 1 it checks
                    // index 0, so every row is reachable.
                    for (int i = models.size() - 1; i > 0; i--) {
                        if (models.get(i - 1).getSteps() > daySteps) {
                            daySteps = models.get(i - 1).getSteps();
                            break;
                        }
                    }
                }
                total = daySteps;
            }
            steps = total;
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // A result that comes in after the view is gone (the screen closed) is dropped.
            if (getView() == null) return;
            // The same steps value drives the step, distance, calorie and quality texts and both
            // bars. The bars jump straight to the value here and animate only on the first load
            // after a resume.
            setTodaySteps(steps);
            setTodayDistance(steps);
            setTodayCalorie(steps);
            setTodayQuality();
            progressBarSmall.setProgress(steps);
            progressBarLarge.setProgress(steps);
            if (isResume) {
                updateProgress();
                isResume = false;
            }
            // The week load starts only after today's result has rendered, and it runs whether or
            // not the fragment was just resumed.
            new GetWeekTask().execute();
        }
    }

    /**
     * Sums the daily totals from Monday through Sunday of the current week, using the same
     * last-reading rule as the today load.
     */
    public class GetWeekTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // The time is set to 00:00:00 and the date is moved back to Monday. DAY_OF_WEEK is 1
            // for Sunday, so Sunday goes back 6 days, while Wednesday (4) goes back 4-2=2.
            Calendar calendar = Calendar.getInstance(Locale.CHINA);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            int week = calendar.get(Calendar.DAY_OF_WEEK);
            if (week == 1) {    // 周日
                calendar.add(Calendar.DAY_OF_MONTH, - 6);
            } else {    // 周一到周六
                calendar.add(Calendar.DAY_OF_MONTH, - (week - 2));
            }

            long monLong;
            long monEndLong;

            // Reset before summing, because the field keeps its value between runs.
            weekStepsCount = 0;
            for (int i = 0; i < 7; i++) {
                monLong = calendar.getTimeInMillis();
                // Each window spans 24 hours from that day's midnight, and BETWEEN includes both
                // ends.
                monEndLong = monLong + 24 * 3600 * 1000;

                List<StateModel> weekModels = DataSupport.where("recvTime BETWEEN " + monLong + " AND " + monEndLong +
                        " AND address=? AND (State=1 OR State=2)", address).order("recvTime ASC").find(StateModel.class);
                if (weekModels.size() != 0) {
                    int daySteps = weekModels.get(weekModels.size() - 1).getSteps();
                    if (daySteps == 0) {
                        for (int j = weekModels.size() - 1; j > 0; j--) {
                            if (weekModels.get(j - 1).getSteps() > daySteps) {
                                daySteps = weekModels.get(j - 1).getSteps();
                                break;
                            }
                        }
                    }
                    // A day with no rows adds nothing to the total.
                    weekStepsCount = weekStepsCount + daySteps;
                }
                // Moves to the next day after each query, seven days in all.
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The same guard as in GetTodayTask.onPostExecute.
            if (getView() == null) return;
            tvWeekSteps.setText(getString(R.string.week_steps) + " " + weekStepsCount);
            // The unit is read again here, so the week distance follows the preference at render
            // time.
            String unit = (String) SPUtils.get(getContext(), "unit", "kilometers");
            if (TextUtils.equals(unit, "kilometers")) {
                tvWeekDistance.setText(getString(R.string.week_distances) + " " + SportCalculateUtils.kmCount(getContext(), weekStepsCount) + " km");
            } else {
                tvWeekDistance.setText(getString(R.string.week_distances) + " " + SportCalculateUtils.milesCount(getContext(), weekStepsCount) + " mi");
            }
        }
    }
}
