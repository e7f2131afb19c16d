/*
 * Shows a share card for one of four readings (steps, sleep, heart rate or blood pressure) and
 * sends a snapshot of it to a chosen platform. newInstance packs a type string and an int array
 * into the arguments. init runs once the view fields are bound: it wires the back row and then
 * runs initView, which switches on the type to fill the centre panel, the progress ring and the
 * bottom row, reading goals and units through SPUtils and the latest heart-rate or blood-pressure
 * row through LitePal. A share tap captures rlCenter as a bitmap held in a field. The bitmap goes
 * either to Umeng's ShareAction or, for Twitter and WhatsApp, into the media store, and then to an
 * ACTION_SEND intent aimed at that app.
 */
package com.obneno.ring.bizzaroplus.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.obneno.ring.bizzaroplus.R;
import com.obneno.ring.bizzaroplus.activity.MainActivity;
import com.obneno.ring.bizzaroplus.constant.Constant;
import com.obneno.ring.bizzaroplus.model.BloodPressureModel;
import com.obneno.ring.bizzaroplus.model.HeartRateModel;
import com.obneno.ring.bizzaroplus.utils.SPUtils;
import com.obneno.ring.bizzaroplus.utils.SportCalculateUtils;
import com.obneno.ring.bizzaroplus.utils.TextUtils;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.litepal.crud.DataSupport;

/**
 * 分享页面
 *
 */

public class ShareFragment extends BaseFragment {
    /**
     * These are the argument keys written by newInstance and read back by initView.
     */
    public static final String TYPE = "type";
    public static final String EXTRA = "extra";
    /**
     * These are the type values initView switches on. Any other value matches no case, so the
     * views keep whatever the layout gives them.
     */
    public static final String TYPE_SPORT = "sport";//运动
    public static final String TYPE_SLEEP = "sleep";//睡眠
    public static final String TYPE_HEART = "heart";//心率
    public static final String TYPE_BLOODPRESSURE = "blood_pressure";


    /**
     * These fields are package-private so that ShareFragment$$ViewBinder, in the same package, can
     * assign them and later null them.
     */
    @BindView(R.id.rlCenter)
    RelativeLayout rlCenter;
    @BindView(R.id.progressBar_small)
    CircleProgressBar progressBar;
    @BindView(R.id.pbCenter)
    CircleProgressBar pbCenter;
    @BindView(R.id.tv_count)
    TextView tv_count;
    @BindView(R.id.tv_target)
    TextView tvTarget;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.ll_back)
    LinearLayout ll_back;
    @BindView(R.id.tv_bottom_left_num)
    TextView tvBottomLeftNum;
    @BindView(R.id.tv_bottom_bottom_des)
    TextView tv_bottom_bottom_des;
    @BindView(R.id.tv_bottom_left_num_unit)
    TextView tv_bottom_left_num_unit;
    @BindView(R.id.tv_bottom_center_num)
    TextView tv_bottom_center_num;
    @BindView(R.id.tv_bottom_center_des)
    TextView tv_bottom_center_des;
    @BindView(R.id.tv_bottom_right_num)
    TextView tv_bottom_right_num;
    @BindView(R.id.tv_bottom_right_des)
    TextView tv_bottom_right_des;

    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.iv_bottom_center)
    ImageView iv_bottom_center;
    @BindView(R.id.iv_bottom_left)
    ImageView ivBottomLeft;
    @BindView(R.id.iv_bottom_right)
    ImageView iv_bottom_right;
    @BindView(R.id.ivSleep)
    ImageView ivSleep;
    @BindView(R.id.ivHeart)
    ImageView ivHeart;
    @BindView(R.id.ivRun)
    ImageView ivRun;

    @BindView(R.id.llRight)
    LinearLayout llRight;
    @BindView(R.id.ll_bottom)
    LinearLayout ll_bottom;
    /**
     * onClick fills this from rlCenter's drawing cache. The Umeng callbacks recycle it and null
     * it.
     */
    private Bitmap bitmap;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
    /**
     * Turns a sleep duration in milliseconds into HH:mm:ss text. This only gives raw hours and
     * minutes after initView sets its zone to GMT.
     */
    private SimpleDateFormat millisFormat = new SimpleDateFormat("HH:mm:ss",Locale.CHINA);
    /**
     * Shows at most two decimals and drops trailing zeros: 7.5 becomes "7.5" and 7.0 becomes "7".
     */
    private DecimalFormat decimalFormat=new DecimalFormat("#.##");

    @Override
    protected int getResourceId() {
        return R.layout.fragment_share;
    }

    @Override
    protected void init() {
        // ll_back is assigned only by the binder, so init depends on the binding having already
        // run.
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popFragment();
            }
        });

        initView();
    }


    private void initView() {
        tv_title.setText(getString(R.string.share));
        tvLeft.setText(getString(R.string.back));
        ivLeft.setImageResource(R.drawable.arrow_left_black);
        // A duration formatted as a time since the epoch reads correctly only at zero offset. For
        // example, 27,000,000 ms becomes "07:30:00". In any other zone the offset would be added
        // to the hours.
        millisFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        // getArguments must be non-null, and newInstance guarantees that. A missing type falls
        // back to "", which matches no case.
        String type = getArguments().getString(TYPE, "");
        switch (type) {
            case TYPE_SPORT:
                ivRun.setVisibility(View.VISIBLE);
                ivSleep.setVisibility(View.INVISIBLE);
                ivHeart.setVisibility(View.INVISIBLE);
                llRight.setVisibility(View.GONE);


                // SPUtils.get returns an Object that is cast to int. The goal falls back to
                // Constant.DEFAULT_STEPS when nothing is stored.
                int targetSteps = (int) SPUtils.get(getContext(), "target_steps", Constant.DEFAULT_STEPS);
                tvTarget.setText(getString(R.string.target_steps) + "\n" + String
                        .valueOf(targetSteps) + " " + getString(R.string.steps));

                // The step count is datas[0]. If the array is null, the ring and the bottom row
                // keep their layout defaults, while the goal text above is still set.
                int[] datas = getArguments().getIntArray(EXTRA);

                if (datas != null) {
                    int steps = datas[0];
                    // The maximum is set first so the progress counts against the goal. For
                    // example, 8000 steps with a goal of 10000 fills 80% of the ring.
                    progressBar.setMax(targetSteps);
                    progressBar.setProgress(steps);

                    ivBottomLeft.setImageResource(R.drawable.ring);
                    String current = String.valueOf(steps) + " " + getString(R.string.steps);
                    // The span starts at the length minus the unit length minus 1, so the space
                    // before the unit is included. With 8000 steps and a 5-character unit the text
                    // has length 10, and the range 4..10 turns gray at size 13.
                    CharSequence currentSpan=TextUtils.changeTextSizeAndColor(current,13,getResources().getColor(R.color.gray),current.length()-getString(R.string.steps).length()-1,current.length());
                    tv_count.setText(currentSpan);
                    // Only the exact value "kilometers" selects km. Any other stored value shows
                    // miles and the " mi" suffix.
                    String unit = (String) SPUtils.get(getContext(), "unit", "kilometers");
                    if (android.text.TextUtils.equals(unit, "kilometers")) {
                        String km = SportCalculateUtils.kmCount(getContext(), steps);
                        tvBottomLeftNum.setText(km);
                    } else {
                        String mi = SportCalculateUtils.milesCount(getContext(), steps);
                        tvBottomLeftNum.setText(mi);
                    }
                    tv_bottom_bottom_des.setText(getString(R.string.distance));
                    tv_bottom_left_num_unit.setText(android.text.TextUtils.equals(unit, "kilometers") ? " km" : " mi");
                    tv_bottom_left_num_unit.setTextColor(getResources().getColor(R.color.gray));


                    iv_bottom_center.setImageResource(R.drawable.hot);
                    String cost = SportCalculateUtils.calorieCount(getContext(), steps);

                    // The last four characters of the calorie text turn gray at size 13, whatever
                    // calorieCount returns.
                    CharSequence costSpannable=TextUtils.changeTextSizeAndColor(cost,13,getResources().getColor(R.color.gray),cost.length()-4,cost.length());
                    tv_bottom_center_num.setText(costSpannable);
                    tv_bottom_center_des.setText(getString(R.string.burned_calorie));

                    //跑步的分享没有右侧的图标
                    iv_bottom_right.setVisibility(View.GONE);
                    tv_bottom_right_num.setVisibility(View.GONE);
                    tv_bottom_right_des.setVisibility(View.GONE);

                }
                break;
            case TYPE_SLEEP:
                ivRun.setVisibility(View.INVISIBLE);
                ivHeart.setVisibility(View.INVISIBLE);
                ivSleep.setVisibility(View.VISIBLE);

                // Expects at least three entries: deep sleep in ms, light sleep in ms, then the
                // number of awakenings.
                int[] sleepDatas = getArguments().getIntArray(EXTRA);
                if (sleepDatas != null) {
                    //深睡时间
                    int deepSleepCount = sleepDatas[0];//深睡时长,单位毫秒
                    //浅睡时间
                    int shallowSleepCount = sleepDatas[1];
                    //清醒次数
                    int awakeCount = sleepDatas[2];
                    // The total sleep time adds only deep and light sleep, in milliseconds. The
                    // awake count is not part of it.
                    int sleepTime = sleepDatas[0] + sleepDatas[1];
                    int targetSleep = (int) SPUtils.get(getContext(), "target_sleep", Constant.DEFAULT_SLEEP);
                    tvTarget.setText(getString(R.string.target_sleep) + "\n" + String
                            .valueOf(targetSleep) + " " + getString(R.string.hours));

                     String sleepStr;
                    // A zero total is handled on its own as "00:00", and both parse calls below
                    // then read 0.
                    if (sleepTime == 0) {
                        sleepStr = "00:00";
                    } else {
                        sleepStr=millisFormat.format(sleepTime);
                    }
                     // Reads the hours from characters 0–2 and the minutes from 3–5 of "HH:mm:ss".
                     // "07:30:00" gives 7 and 30, and the seconds are dropped.
                     int hour=Integer.parseInt(sleepStr.substring(0,2));
                     int minutes=Integer.parseInt(sleepStr.substring(3,5));



                    // For 7 h 30 min this builds "7 " + hours unit + " 30 " + minutes unit, with
                    // no leading zeros.
                    String sleepCount = hour + " " + getString(R.string.hours) + " " + minutes + " " + getString(R.string.minutes);

                    Spannable sleepSpannable=new SpannableString(sleepCount);
                    //n小时，这里的n<10
                    if(hour<10){
                        // The hour is a single character here, so the span starts at index 1 and
                        // ends after the unit and the following space. With a 5-character unit it
                        // covers 1..7.
                        sleepSpannable.setSpan(
                                new AbsoluteSizeSpan(13,true),1, getString(R.string.hours).length()+1+1,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        sleepSpannable.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.gray)),1, getString(R.string.hours).length()+1+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
                    }else{//nn小时，这里的nn>=10
                        // A two-digit hour moves the same span one place right. With a 5-character
                        // unit it covers 2..8.
                        sleepSpannable.setSpan(
                                new AbsoluteSizeSpan(13,true),2, getString(R.string.hours).length()+2+1,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        sleepSpannable.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.gray)),2, getString(R.string.hours).length()+2+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
                    }

                    //M分钟。起点为长度-单位长度-1，-1代表数字到单位之间的空格
                    sleepSpannable.setSpan(
                            new AbsoluteSizeSpan(13,true),sleepCount.length()-getString(R.string.minutes).length()-1,  sleepCount.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sleepSpannable.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.gray)),
                            sleepCount.length()-getString(R.string.minutes).length()-1, sleepCount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );        //设置指定位置颜色


                    tv_count.setText(sleepSpannable);

                    // The ring counts whole hours against the hour goal: 7 h 30 min with a goal of
                    // 8 shows 7 of 8.
                    progressBar.setMax(targetSleep);
                    progressBar.setProgress(hour);

                    ivBottomLeft.setImageResource(R.drawable.sleep);

                    // The float cast comes before the division so fractions survive. 27,000,000 /
                    // 3,600,000 gives "7.5", and the span starts at "7.5".length()+1 = 4, which
                    // grays only the unit.
                    String deep = decimalFormat.format((float)deepSleepCount/(1000*3600)) + " " + getString(R.string.hours);
                    CharSequence deepSpan=TextUtils.changeTextSizeAndColor(deep,13,getResources().getColor(R.color.gray),decimalFormat.format((float)deepSleepCount/(1000*3600)).length()+1,deep.length());
                    tvBottomLeftNum.setText(deepSpan);
                    tv_bottom_bottom_des.setText(getString(R.string.deep_sleep));


                    iv_bottom_center.setImageResource(R.drawable.sleep_light);

                    // Same conversion for light sleep. 9,000,000 ms gives "2.5" followed by the
                    // hours unit.
                    String shallow = decimalFormat.format((float)shallowSleepCount/(1000*3600)) + " " + getString(R.string.hours);
                    CharSequence lowSpan=TextUtils.changeTextSizeAndColor(shallow,13,getResources().getColor(R.color.gray),decimalFormat.format((float)shallowSleepCount/(1000*3600)).length()+1,shallow.length());
                    tv_bottom_center_num.setText(lowSpan);
                    tv_bottom_center_des.setText(getString(R.string.restless));


                    iv_bottom_right.setImageResource(R.drawable.awake);

                    String awake = awakeCount + " " + getString(R.string.count);
                    // The span starts after the digits and the space, so only the unit turns gray.
                    // For 3 awakenings it starts at index 2.
                    CharSequence awakeSpan=TextUtils.changeTextSizeAndColor(awake,13,getResources().getColor(R.color.gray),String.valueOf(awakeCount).length()+1,awake.length());
                    tv_bottom_right_num.setText(awakeSpan);
                    tv_bottom_right_des.setText(getString(R.string.awake));
                    tv_bottom_right_des.setTextColor(getResources().getColor(R.color.gray));

                }


                break;
            case TYPE_HEART:

                // 不显示下面信息
                ll_bottom.setVisibility(View.GONE);
                ivRun.setVisibility(View.INVISIBLE);
                ivSleep.setVisibility(View.INVISIBLE);
                ivHeart.setVisibility(View.VISIBLE);
                // Looks up the device address saved under data_address, which defaults to "".
                // findLast returns the last matching heart-rate row or null.
                String hrAddress = (String) SPUtils.get(getContext(), "data_address", "");
                HeartRateModel heartRateModel = DataSupport.where("address=?", hrAddress).findLast(HeartRateModel.class);
                if (heartRateModel != null) {
                    // Shows the stored heart rate number, or "-/-" when no row matches the
                    // address.
                    tv_count.setText(String.valueOf(heartRateModel.getHeartRate()));
                } else {
                    tv_count.setText("-/-");
                }
                tvTarget.setText(getString(R.string.current_hr));

                break;
            case TYPE_BLOODPRESSURE:
                // 不显示下面信息
                ll_bottom.setVisibility(View.GONE);
                ivRun.setVisibility(View.INVISIBLE);
                ivSleep.setVisibility(View.INVISIBLE);
                ivHeart.setVisibility(View.VISIBLE);
                String bpAddress = (String) SPUtils.get(getContext(), "data_address", "");
                // Same lookup as the heart branch, but for BloodPressureModel. The row's toString
                // becomes the displayed text.
                BloodPressureModel bloodPressureModel = DataSupport.where("address=?", bpAddress).findLast(BloodPressureModel.class);
                if (bloodPressureModel != null) {
                    tv_count.setText(bloodPressureModel.toString());
                } else {
                    tv_count.setText("-/-");
                }

                tvTarget.setText(getString(R.string.current_blood_pressure));
                break;

        }


    }


    /**
     * All seven share buttons arrive here through the binder's listeners, and the view id picks
     * the platform.
     */
    @OnClick({R.id.ll_qq, R.id.ll_wechat, R.id.ll_wechat_circle, R.id.ll_weibo, R.id.ll_fb, R.id.ll_twitter,R.id.ll_whatsapp})
    public void onClick(View view) {
        // getDrawingCache renders rlCenter's current contents into a bitmap. It is kept in the
        // field so the callbacks below can recycle it.
        rlCenter.setDrawingCacheEnabled(true);
        bitmap = rlCenter.getDrawingCache();
        // On result, error or cancel, the callback turns the cache off and recycles the bitmap.
        // Both steps are null-checked because unbind may already have cleared rlCenter, and an
        // earlier callback may already have cleared bitmap. onStart does nothing.
        UMShareListener umShareListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {

                if (rlCenter != null) {
                    rlCenter.setDrawingCacheEnabled(false);
                }
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                if (rlCenter != null) {
                    rlCenter.setDrawingCacheEnabled(false);
                }
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                if (rlCenter != null) {
                    rlCenter.setDrawingCacheEnabled(false);
                }
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
            }
        };
        // Built before the switch, so all four Umeng platforms share the same captured image.
        UMImage image = new UMImage(getContext(), bitmap);
        ShareAction action = new ShareAction(getActivity());
        action.withMedia(image);
        switch (view.getId()) {
            case R.id.ll_qq:
                // QQ, WeChat, WeChat Moments and Weibo go through ShareAction, each with the
                // cleanup listener attached.
                action.setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener).share();
                break;

            case R.id.ll_wechat:
                action.setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener).share();
                break;
            case R.id.ll_wechat_circle:
                action.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener).share();
                break;
            case R.id.ll_weibo:
                action.setPlatform(SHARE_MEDIA.SINA).setCallback(umShareListener).share();
                break;
            case R.id.ll_twitter:
                // 创建intent
                Uri uri = getImageUri(getContext(), bitmap);
                // With no URI, the code asks for write permission on Android M and later if it is
                // missing. In every case this tap ends here, and the user has to tap again after
                // granting.
                if (uri == null) {
                    // 空的话，检查下有没有权限
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M&&getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},MainActivity.PERMISSION_REQUEST_CODE);
                    }
                    break;
                }
                Intent intent2 = new Intent();
                intent2.setAction(Intent.ACTION_SEND);
                // 附加这个uri
                intent2.putExtra(Intent.EXTRA_STREAM, uri);
                intent2.setType("image/jpeg");
                //设置要分享到的特定程序的包名
                PackageManager packageManager=getContext().getPackageManager();
                // Lists the activities that accept an image/jpeg send. The first one whose package
                // starts with the Twitter prefix is pinned with setClassName.
                List<ResolveInfo> infos=packageManager.queryIntentActivities(intent2, PackageManager.MATCH_DEFAULT_ONLY);
                boolean installed=false;
                for (ResolveInfo resolveInfo : infos) {
                    if(resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")){
                        intent2.setClassName(resolveInfo.activityInfo.packageName,resolveInfo.activityInfo.name);
                        installed=true;
                        break;
                    }
                }
                // If no matching package was found, no activity is started and the tap has no
                // visible effect.
                if(installed)
                startActivity(intent2);
                break;
            case R.id.ll_whatsapp:
                Uri uri2 = getImageUri(getContext(), bitmap);
                if (uri2 == null) {
                    // 空的话，检查下有没有权限
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M&&getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},MainActivity.PERMISSION_REQUEST_CODE);
                    }
                    break;
                }
                Intent intent3=new Intent();
                intent3.setAction(Intent.ACTION_SEND);
                // 附加这个uri
                intent3.putExtra(Intent.EXTRA_STREAM, uri2);
                intent3.setType("image/jpeg");
                //设置要分享到的特定程序的包名
                PackageManager packageManager2=getContext().getPackageManager();
                // Same matching as the Twitter branch, using the WhatsApp package prefix instead.
                List<ResolveInfo> infos2=packageManager2.queryIntentActivities(intent3, PackageManager.MATCH_DEFAULT_ONLY);
                boolean installed2=false;
                for (ResolveInfo resolveInfo : infos2) {
                    if(resolveInfo.activityInfo.packageName.startsWith("com.whatsapp")){
                        intent3.setClassName(resolveInfo.activityInfo.packageName,resolveInfo.activityInfo.name);
                        installed2=true;
                        break;
                    }
                }
               if(installed2)
                startActivity(intent3);
                break;
        }

    }

    /**
     * MediaStore.Images.Media.insertImage saves the bitmap and returns its URI as a string, or
     * null when the insert fails. This method then returns null too. inImage must be non-null.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Yoho", null);
        if (path != null) {
            return Uri.parse(path);
        }
        return null;
    }


    /**
     * The sport branch reads datas[0] and the sleep branch reads datas[0..2]. The heart and
     * blood-pressure branches never read the array, so null works for them.
     */
    public static Fragment newInstance(String type, int[] datas) {
        ShareFragment fragment = new ShareFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TYPE, type);
        bundle.putIntArray(EXTRA, datas);
        fragment.setArguments(bundle);
        return fragment;
    }
}
