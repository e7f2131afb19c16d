/*
 * Shows and edits the user's profile: name, avatar, sex, age, height, weight, step and sleep
 * targets, sitting-reminder interval and distance unit. init fills the screen from the user model
 * held by MyApplication or, when there is none, from values cached through SPUtils. Each row opens
 * a dialog through onClick. Confirming a dialog writes the value to the screen and to preferences;
 * profile fields also go into userMaps, and updateUserInfo then sends the whole accumulated map to
 * the server. Sleep, sitting-reminder, unit and step changes also send broadcasts, and onDestroy
 * always sends ACTION_SET_PROFILE.
 */
package com.obneno.ring.bizzaroplus.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obneno.ring.bizzaroplus.R;
import com.obneno.ring.bizzaroplus.app.MyApplication;
import com.obneno.ring.bizzaroplus.camera.SystemCameraProxy;
import com.obneno.ring.bizzaroplus.constant.Constant;
import com.obneno.ring.bizzaroplus.http.ApiManager;
import com.obneno.ring.bizzaroplus.model.ResponseObject;
import com.obneno.ring.bizzaroplus.model.UserModel;
import com.obneno.ring.bizzaroplus.utils.ImageUtils;
import com.obneno.ring.bizzaroplus.utils.PicassoUtils;
import com.obneno.ring.bizzaroplus.utils.SPUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UserInfoFragment extends BaseFragment {
    public static final String TAG = UserInfoFragment.class.getSimpleName();
    public static final boolean DEBUG = false;
    /**
     * These fields are filled by UserInfoFragment$$ViewBinder from the fragment_userinfo layout,
     * and the binder sets them back to null on unbind.
     */
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rl_background)
    RelativeLayout rlBackground;
    @BindView(R.id.iv_head)
    CircleImageView ivHead;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_sex)
    TextView tvSex;
    @BindView(R.id.tv_age)
    TextView tvAge;
    @BindView(R.id.tv_height)
    TextView tvHeight;
    @BindView(R.id.tv_weight)
    TextView tvWeight;
    @BindView(R.id.tv_target)
    TextView tvTarget;
    @BindView(R.id.tv_unit)
    TextView tvUnit;
    @BindView(R.id.tv_sleep)
    TextView tvSleep;
    @BindView(R.id.rl_age)
    RelativeLayout rlAge;
    @BindView(R.id.rl_sex)
    RelativeLayout rlSex;
    @BindView(R.id.rl_height)
    RelativeLayout rlHeight;
    @BindView(R.id.rl_weight)
    RelativeLayout rlWeight;
    @BindView(R.id.rl_target)
    RelativeLayout rlTarget;
    @BindView(R.id.rl_unit)
    RelativeLayout rlUnit;
    @BindView(R.id.rlLongsit)
    RelativeLayout rlLongsit;
    @BindView(R.id.tv_exit)
    TextView tvExit;
    @BindView(R.id.tv_left)
    TextView tv_left;
    @BindView(R.id.tvLongsit)
    TextView tvLongsit;

    /**
     * A snapshot taken in init and used only there. The dialogs call getUserModel() instead, so
     * they see a model that a successful updateUserInfo has replaced.
     */
    private UserModel userModel;
    /**
     * The request body for updateUserProfile, which only grows. Each confirmed edit adds or
     * overwrites one key, so every request also resends the earlier edits. user_id, token and
     * org_id are put only in init when a user model exists; without a model, the map carries just
     * the edited fields.
     */
    private Map<String, String> userMaps = new HashMap<>();
    /**
     * Set in init and read by setProfile from onDestroy, so setProfile depends on init having run
     * first.
     */
    private Context context;


    public UserInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sends ACTION_SET_PROFILE each time the fragment is destroyed, whether or not anything
        // was edited.
        setProfile();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getResourceId() {
        return R.layout.fragment_userinfo;
    }

    @Override
    protected void init() {
        // Registration is undone only in onDestroy. If init runs twice on one instance, EventBus
        // rejects the second register because the subscriber is already registered.
        EventBus.getDefault().register(this);
        context = getContext();
        tvTitle.setText(getString(R.string.my_profile));
        tv_left.setText(getString(R.string.back));
        tv_left.setTextColor(getResources().getColor(R.color.white));
        ivLeft.setImageResource(R.drawable.arrow_left_white);
        tv_left.setVisibility(View.GONE);

        // Hidden by default and made visible only in the branch where MyApplication has a user
        // model.
        tvExit.setVisibility(View.GONE);
        if (MyApplication.getInstance().getUserModel() != null) {
            userModel = getUserModel();
            tvName.setText(userModel.getNick_name());
            // Sex is a string code: "0" shows male, any other non-empty value shows female, and
            // null or empty clears the text.
            if (userModel.getSex() != null && userModel.getSex().length() > 0)
                tvSex.setText(userModel.getSex().equals("0") ? getString(R.string.male) : getString(R.string.female));
            else tvSex.setText("");
            tvAge.setText(userModel.getAge() + " " + getString(R.string.years_old));
            tvHeight.setText(userModel.getHeight() + " cm");
            tvWeight.setText(userModel.getWeight() + " kg");
            tvTarget.setText(userModel.getSteps() + " " + getString(R.string.steps));
            tvUnit.setText(userModel.getUnit());
            // The avatar URL is the API base URL, then the edimage/ path, then the model's header
            // image name.
            PicassoUtils.loadHeadImage(getContext(), ApiManager.getBaseUrl() + "edimage/" + userModel.getHeader_img(), ivHead);
            userMaps.put("user_id", userModel.getUser_id());
            userMaps.put("token", (String) SPUtils.get(getContext(), "token", ""));
            userMaps.put("org_id", "33");
            tvExit.setVisibility(View.VISIBLE);
            // Copies the server's step target into the preference that showStepsView reads.
            // Integer.parseInt throws NumberFormatException if steps is null or not a plain
            // integer.
            SPUtils.put(getContext(), "target_steps", Integer.parseInt(userModel.getSteps()));
        }
        else {
            // With no user model, every value comes from preferences. A value of 0 (or -1 for sex)
            // means it was never set and leaves the layout's own text in place, while steps fall
            // back to Constant.DEFAULT_STEPS.
            int cacheSteps = (int) SPUtils.get(getContext(), "target_steps", Constant.DEFAULT_STEPS);
            if (cacheSteps != 0)
                tvTarget.setText(cacheSteps + " " + getString(R.string.steps));
            int cacheAge = (int) SPUtils.get(getContext(), "user_age", 0);
            if (cacheAge != 0)
                tvAge.setText(cacheAge + " " + getString(R.string.years_old));
            int cacheHeight = (int) SPUtils.get(getContext(), "user_height", 0);
            if (cacheHeight != 0)
                tvHeight.setText(cacheHeight + " cm");
            int cacheWeight = (int) SPUtils.get(getContext(), "user_weight", 0);
            if (cacheWeight != 0)
                tvWeight.setText(cacheWeight + " kg");
            int cacheSex = (int)SPUtils.get(getContext(), "user_sex", -1);
            if (cacheSex != -1)
                tvSex.setText(cacheSex == 0 ? getString(R.string.male) : getString(R.string.female));
            String cacheNick = (String) SPUtils.get(getContext(), "user_nick", "");
            if (cacheNick == null || cacheNick.length() > 0)
                tvName.setText(cacheNick);
            String cacheUnit = (String)SPUtils.get(getContext(), "unit", "kilometers");
            if (cacheUnit == null || cacheUnit.length() > 0 )
                tvUnit.setText(cacheUnit);
        }

        // Sleep and sitting-reminder targets are read from preferences in both branches. A stored
        // sitting time of 0 shows an empty label.
        int sleep = (int)SPUtils.get(getContext(), "target_sleep", Constant.DEFAULT_SLEEP);
        tvSleep.setText(sleep + " " + getString(R.string.hours));
        int longSit = (int) SPUtils.get(getContext(), "long_sit_time", Constant.DEFAULT_LONG_SIT);
        tvLongsit.setText(longSit == 0 ? "" : (String.valueOf(longSit) + " " + getString(R.string.minutes)) );
    }

    @Subscribe
    public void onEvent(String event) {
    }

    @OnClick({R.id.ll_back, R.id.iv_head, R.id.rl_age, R.id.rl_sex,
            R.id.rl_height, R.id.rl_weight, R.id.tv_name, R.id.rl_target,
            R.id.rl_unit, R.id.tv_exit, R.id.rlLongsit, R.id.rlSleep})
    public void onClick(View view) {
        // Every clickable row reaches this one method through the binder's listeners, and the view
        // id chooses the dialog or action.
        switch (view.getId()) {
            case R.id.ll_back:
                popFragment();
                break;
            case R.id.iv_head:
                showImageChooseDialog();
                break;
            case R.id.rl_age:
                showAgeView();
                break;
            case R.id.rl_sex:
                showSexChooseView();
                break;
            case R.id.rl_height:
                showHeightChooseView();
                break;
            case R.id.rl_weight:
                showWeightView();
                break;
            case R.id.tv_name:
                showChangeNameDialog();
                break;
            case R.id.rl_target:
                showStepsView();
                break;
            case R.id.rl_unit:
                showUnitChooseDialog();
                break;
            case R.id.tv_exit:
                // exitApp runs first; the exit row is then hidden and the fragment popped.
                MyApplication.getInstance().exitApp();
                tvExit.setVisibility(View.GONE);
                popFragment();
                break;
            case R.id.rlSleep:
                showSleepTargetInputDialog();
                break;
            case R.id.rlLongsit:
                showLongSitSetDialog();
                break;
        }
    }

    /**
     * Reads the current model on every call. The result may be null, or it may be a model that
     * updateUserInfo has replaced.
     */
    private UserModel getUserModel(){
        return MyApplication.getInstance().getUserModel();
    }

    /**
     * The number-picker dialogs share the item_num_picker layout. The dialog is shown first, and
     * its controls are then looked up on the shown dialog.
     */
    private void showLongSitSetDialog(){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_num_picker, null);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        builder.customView(view, false);
        final MaterialDialog materialDialog = builder.show();
        final TextView tv_positive = (TextView) materialDialog.findViewById(R.id.tv_positive);
        TextView tv_negative = (TextView) materialDialog.findViewById(R.id.tv_negative);
        TextView tv_title = (TextView)materialDialog.findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.longsit_notify));
        final NumberPicker numberPicker = (NumberPicker) materialDialog.findViewById(R.id.numberPicker);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so a
        // value is chosen by scrolling rather than typing.
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Ten choices from 30 to 120 minutes in steps of 10: index i shows (i+3)*10, so index 0 is
        // 30 and index 9 is 120.
        final String[] values = new String[10];
        for (int i = 0; i < values.length; i++) {
            values[i] = (""+(i+3)*10);
        }
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(values.length - 1);
        numberPicker.setDisplayedValues(values);
        int longSit = (int)SPUtils.get(getContext(), "long_sit_time", Constant.DEFAULT_LONG_SIT);
        // The inverse of that mapping. A stored 60 gives 60/10-3 = 3, and integer division rounds
        // a value such as 65 down to the same index.
        numberPicker.setValue(longSit / 10 - 3);
        tv_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker holds an index, so the minutes are read back from values: index 3
                // gives "60", which is shown and stored as 60. The preference is written before
                // the broadcast, so a receiver reading long_sit_time sees the new value.
                tvLongsit.setText(Integer.parseInt(values[numberPicker.getValue()]) + " " + getString(R.string.minutes));
                materialDialog.dismiss();
                SPUtils.put(getContext(), "long_sit_time", Integer.parseInt(values[numberPicker.getValue()]));
                Intent longsitIntent = new Intent("com.obneno.ring.bizzaroplus.ACTION_SET_LONGSIT");
                longsitIntent.putExtra("long_sit", true);
                getContext().sendBroadcast(longsitIntent);
            }
        });
        tv_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDialog.dismiss();
            }
        });
    }

    private void showSleepTargetInputDialog(){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_num_picker, null);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        builder.customView(view, false);
        final MaterialDialog materialDialog = builder.show();
        final TextView tv_positive = (TextView) materialDialog.findViewById(R.id.tv_positive);
        TextView tv_negative = (TextView) materialDialog.findViewById(R.id.tv_negative);
        TextView tv_title = (TextView)materialDialog.findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.target_sleep));
        final NumberPicker numberPicker = (NumberPicker) materialDialog.findViewById(R.id.numberPicker);
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Hours run from 1 to 24, and the picker value is the hour count itself with no index
        // mapping.
        numberPicker.setMaxValue(24);
        numberPicker.setMinValue(1);
        int sleep = (int)SPUtils.get(getContext(), "target_sleep", Constant.DEFAULT_SLEEP);
        numberPicker.setValue(sleep);
        tv_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvSleep.setText(numberPicker.getValue()+" "+getString(R.string.hours));
                materialDialog.dismiss();
                // Saved before the broadcast, so a receiver reading target_sleep gets the new
                // value. Sleep is not put in userMaps and is not sent to the server.
                SPUtils.put(getContext(), "target_sleep", numberPicker.getValue());
                Intent changeIntent = new Intent("com.obneno.ring.bizzaroplus.ACTION_TARGET_SLEEP_CHANGED");
                getContext().sendBroadcast(changeIntent);
            }
        });
        tv_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDialog.dismiss();
            }
        });
    }

    private void showUnitChooseDialog() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_num_picker, null);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        builder.customView(view, false);
        final MaterialDialog materialDialog = builder.show();
        final TextView tv_positive = (TextView) materialDialog.findViewById(R.id.tv_positive);
        TextView tv_negative = (TextView) materialDialog.findViewById(R.id.tv_negative);
        TextView tv_title = (TextView)materialDialog.findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.unit));
        final NumberPicker numberPicker = (NumberPicker) materialDialog.findViewById(R.id.numberPicker);
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Two entries, with the minimum left at the default 0: index 0 is kilometers and index 1
        // is miles.
        numberPicker.setMaxValue(1);
        numberPicker.setDisplayedValues(new String[]{"kilometers", "miles"});
        // The cached preference sets the starting value, then a non-empty unit on the user model
        // overrides it. Any string other than "kilometers" selects miles.
        numberPicker.setValue(TextUtils.equals((String)SPUtils.get(getContext(), "unit", "kilometers"), "kilometers") ? 0 : 1);
        if (getUserModel() != null && getUserModel().getUnit() != null && getUserModel().getUnit().length() > 0)
            numberPicker.setValue(TextUtils.equals(getUserModel().getUnit(), "kilometers") ? 0 : 1);
        tv_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice goes to the label, userMaps and preferences, then to a broadcast, and
                // last to the server. Because the preference is written before the broadcast,
                // receivers read the new unit.
                String s = (numberPicker.getValue() == 0) ? "kilometers" : "miles";
                tvUnit.setText(s);
                materialDialog.dismiss();
                userMaps.put("unit", s);
                SPUtils.put(getContext(), "unit", s);
                Intent changeIntent = new Intent("com.obneno.ring.bizzaroplus.ACTION_UNIT_CHANGED");
                getContext().sendBroadcast(changeIntent);
                updateUserInfo();
            }
        });
        tv_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDialog.dismiss();
            }
        });
    }

    private void showStepsView() {
        // Read before the dialog is built so the picker can start on the saved target.
        int cacheSteps = (int) SPUtils.get(getContext(), "target_steps", Constant.DEFAULT_STEPS);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_num_picker, null);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        builder.customView(view, false);
        final MaterialDialog materialDialog = builder.show();
        final TextView tv_positive = (TextView) materialDialog.findViewById(R.id.tv_positive);
        TextView tv_negative = (TextView) materialDialog.findViewById(R.id.tv_negative);
        TextView tv_title = (TextView)materialDialog.findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.target_steps));
        final NumberPicker numberPicker = (NumberPicker) materialDialog.findViewById(R.id.numberPicker);
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        numberPicker.setMaxValue(29);
        numberPicker.setMinValue(0);
        // Thirty choices from 1000 to 30000: index i shows (i+1)*1000.
        String[] values = new String[30];
        for (int i = 0; i < 30; i++) {
            values[i] = (""+(i+1)*1000);
        }
        numberPicker.setDisplayedValues(values);
        // A cached 0 leaves the picker at index 0, which shows 1000. Otherwise 8000 maps to
        // 8000/1000-1 = 7, and 8500 truncates to the same index.
        if(cacheSteps != 0)
            numberPicker.setValue(cacheSteps / 1000 - 1);

        tv_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns the index back into steps: index 7 gives (7+1)*1000 = 8000. The value goes
                // to the server as targetStep before the preference is written and the broadcast
                // sent.
                int step = (numberPicker.getValue()+1) * 1000;
                tvTarget.setText(step + " " + getString(R.string.steps));
                materialDialog.dismiss();
                userMaps.put("targetStep", ""+step);
                updateUserInfo();
                SPUtils.put(getContext(), "target_steps", step);
                Intent changeIntent = new Intent("com.obneno.ring.bizzaroplus.ACTION_TARGET_STEPS_CHANGED");
                getContext().sendBroadcast(changeIntent);
            }
        });
        tv_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDialog.dismiss();
            }
        });
    }

    private void showChangeNameDialog() {
        // Accepts input of 0 to 10 characters. A confirmed input that is blank after trimming
        // changes nothing; otherwise the trimmed name is shown, cached under user_nick and sent as
        // nickName.
        new MaterialDialog.Builder(getContext())
                .content(getString(R.string.enter_nickname))
                .inputRange(0, 10)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(null, null, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if (input.toString().trim().length() > 0) {
                            tvName.setText(input.toString().trim());
                            SPUtils.put(getContext(), "user_nick", input.toString().trim());
                            userMaps.put("nickName", input.toString().trim());
                            updateUserInfo();
                        }
                    }
                }).show();
    }

    /**
     * Each call sends userMaps as it stands at that moment. Two quick edits therefore produce two
     * requests, and the second already contains both changes.
     */
    private void updateUserInfo() {
        sendRequest(ApiManager.getInstance().getApiService().updateUserProfile(userMaps), new ApiManager.HttpCallback<ResponseObject<UserModel>>() {
            @Override
            public void onSuccess(ResponseObject<UserModel> result) {
                // "0000" is the success code. On any other code, or on a network error (which is
                // reported), the UI and preferences already show the new value while the in-memory
                // user model keeps the old one.
                if (result.getError().equals("0000")) {
                    MyApplication.getInstance().setUserModel(result.getDatas());
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // Only shows a toast. The edit stays on screen, in preferences and in userMaps, so
                // the next successful update resends it.
                Toast.makeText(getContext(), getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showImageChooseDialog() {
        new MaterialDialog.Builder(getContext())
                .items(getString(R.string.take_pic), getString(R.string.album), getString(R.string.cancel))
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // Item 0 takes a photo and item 1 picks from the album. Item 2 (cancel),
                        // or any other index, only closes the list.
                        if (which == 0) {
                            useCamera();
                        }
                        else if (which == 1)
                            choosePhoto();
                    }
                }).show();
    }

    /**
     * Both the album path and the camera path end in uploadUserHead with a local file path. On
     * failure they only show the message from the camera proxy.
     */
    private void choosePhoto() {
        mainActivity.startPicture(new SystemCameraProxy.CameraResult() {
            @Override
            public void onSuccess(String filePath) {
                uploadUserHead(filePath);
            }

            @Override
            public void onFail(String message) {
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows a loading dialog that every response path dismisses. The picked image is decoded
     * through decodeBitmapWithOrientationMax with the bounds 500 and 500, passed through
     * compressImage and written to a new file. That file is what gets uploaded and later deleted,
     * while the picked file is left alone.
     */
    private void uploadUserHead(String filePath) {
        showLoadingDialog();
        //压缩图片
        Bitmap bitmap = ImageUtils.compressImage(
                ImageUtils.decodeBitmapWithOrientationMax(filePath, 500, 500));
        String compressPath = ImageUtils.saveBitmap(bitmap);
        final File file = new File(compressPath);
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/png"), file);
        // The multipart field is named file and carries the original path as its filename, while
        // the body is the saved copy.
        MultipartBody.Part mediaPart = MultipartBody.Part.createFormData("file", filePath, requestBody);
        // This dereferences the application's user model, so this path requires one; without a
        // model, this line throws NullPointerException before any request is made.
        final RequestBody userId = RequestBody.create(null, MyApplication.getInstance().getUserModel().getUser_id());
        final RequestBody token = RequestBody.create(null, (String) SPUtils.get(getContext(), "token", ""));
        sendRequest(ApiManager.getInstance().getApiService().uploadUserPhoto(mediaPart, userId, token), new ApiManager.HttpCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> result) {
                dismissDialog();
                // On the success code "0000", the image name in information is shown, stored as
                // headerImg and sent along with the rest of userMaps. Any other code drops the
                // upload without a message.
                if (result.get("error").equals("0000")) {
                    PicassoUtils.loadHeadImage(getContext(), ApiManager.getBaseUrl() + "edimage/" + result.get("information"), ivHead);
                    userMaps.put("headerImg", result.get("information"));
                    updateUserInfo();
                }
                // The saved copy is deleted after every response, whatever the code.
                file.delete();
            }

            @Override
            public void onError(Throwable throwable) {
                Toast.makeText(getContext(), getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
                dismissDialog();
                file.delete();
            }
        });
    }

    /**
     * The first item of the image dialog still calls this method despite the annotation.
     */
    @Deprecated
    private void useCamera() {
        mainActivity.startPhoto(new SystemCameraProxy.CameraResult() {
            @Override
            public void onSuccess(String filePath) {
                uploadUserHead(filePath);
            }

            @Override
            public void onFail(String message) {
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showAgeView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_num_picker, null);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        builder.customView(view, false);
        final MaterialDialog materialDialog = builder.show();
        final TextView tv_positive = (TextView) materialDialog.findViewById(R.id.tv_positive);
        TextView tv_negative = (TextView) materialDialog.findViewById(R.id.tv_negative);
        TextView tv_title = (TextView)materialDialog.findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.years_old2));
        final NumberPicker numberPicker = (NumberPicker) materialDialog.findViewById(R.id.numberPicker);
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        numberPicker.setMaxValue(100);
        numberPicker.setMinValue(1);
        // Ages run from 1 to 100. The picker starts at the cached user_age (20 if unset) and then
        // switches to the model's age when that is non-empty; a non-numeric model age makes
        // Integer.parseInt throw.
        int age = (int)SPUtils.get(getContext(), "user_age", 20);
        numberPicker.setValue(age);
        if (getUserModel() != null && getUserModel().getAge() != null && getUserModel().getAge().length() > 0)
            numberPicker.setValue(Integer.parseInt(getUserModel().getAge()));
        tv_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker number is the age itself. It is shown, added to userMaps, cached, and
                // then sent before the dialog closes.
                tvAge.setText(numberPicker.getValue() + " " + getString(R.string.years_old));
                userMaps.put("age", "" + numberPicker.getValue());
                SPUtils.put(getContext(), "user_age", numberPicker.getValue());
                updateUserInfo();
                materialDialog.dismiss();
            }
        });
        tv_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDialog.dismiss();
            }
        });
    }

    private void showWeightView() {
        View weightView = LayoutInflater.from(getContext()).inflate(R.layout.item_num_picker, null);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        builder.customView(weightView, false);
        final MaterialDialog materialDialog = builder.show();
        final TextView tv_positive = (TextView) materialDialog.findViewById(R.id.tv_positive);
        TextView tv_negative = (TextView) materialDialog.findViewById(R.id.tv_negative);
        TextView tv_title = (TextView)materialDialog.findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.weight));
        final NumberPicker numberPicker = (NumberPicker) materialDialog.findViewById(R.id.numberPicker);
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        numberPicker.setMaxValue(250);
        numberPicker.setMinValue(8);
        // Weight in kg runs from 8 to 250. It starts at the cached user_weight (55 if unset), or
        // at the model's weight when that is non-empty and numeric.
        int weight = (int)SPUtils.get(getContext(), "user_weight", 55);
        numberPicker.setValue(weight);
        if (getUserModel() != null && getUserModel().getWeight() != null && getUserModel().getWeight().length() > 0)
            numberPicker.setValue(Integer.parseInt(getUserModel().getWeight()));
        tv_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvWeight.setText(numberPicker.getValue()+" kg");
                userMaps.put("weight", ""+numberPicker.getValue());
                SPUtils.put(getContext(), "user_weight", numberPicker.getValue());
                updateUserInfo();
                materialDialog.dismiss();
            }
        });
        tv_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDialog.dismiss();
            }
        });
    }

    /**
     * 选择身高
     */
    private void showHeightChooseView() {
        View heightView = LayoutInflater.from(getContext()).inflate(R.layout.item_num_picker, null);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        builder.customView(heightView, false);
        final MaterialDialog materialDialog = builder.show();
        final TextView tv_positive = (TextView) materialDialog.findViewById(R.id.tv_positive);
        TextView tv_negative = (TextView) materialDialog.findViewById(R.id.tv_negative);
        TextView tv_title = (TextView)materialDialog.findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.height));
        final NumberPicker numberPicker = (NumberPicker) materialDialog.findViewById(R.id.numberPicker);
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        numberPicker.setMaxValue(250);
        numberPicker.setMinValue(60);
        // Height in cm runs from 60 to 250. It starts at the cached user_height (168 if unset), or
        // at the model's height when that is non-empty and numeric.
        int height = (int)SPUtils.get(getContext(), "user_height", 168);
        numberPicker.setValue(height);
        if (getUserModel() != null && getUserModel().getHeight() != null && getUserModel().getHeight().length() > 0)
            numberPicker.setValue(Integer.parseInt(getUserModel().getHeight()));
        tv_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvHeight.setText(numberPicker.getValue() + " cm");
                userMaps.put("height", "" + numberPicker.getValue());
                SPUtils.put(getContext(), "user_height", numberPicker.getValue());
                updateUserInfo();
                materialDialog.dismiss();
            }
        });
        tv_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDialog.dismiss();
            }
        });
    }

    /**
     * 选择性别
     */
    private void showSexChooseView() {
        // The sex dialog uses its own layout, so its views are found on the inflated view before
        // showing, unlike in the picker dialogs.
        View sexView = LayoutInflater.from(getContext()).inflate(R.layout.item_choose_sex, null);
        TextView tv_positive = ButterKnife.findById(sexView, R.id.tv_positive);
        TextView tv_negative = ButterKnife.findById(sexView, R.id.tv_negative);
        final RadioButton rb_woman = ButterKnife.findById(sexView, R.id.rb_woman);
        final RadioButton rb_man = ButterKnife.findById(sexView, R.id.rb_man);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        builder.customView(sexView, false);
        final MaterialDialog dialog = builder.show();
        // With a model, "0" checks man and any other non-empty code checks woman, while an empty
        // code checks neither. Without a model, a cached 0 checks man, any other value except -1
        // checks woman, and -1 leaves both unchecked.
        if (getUserModel() != null) {
            if (getUserModel().getSex() != null && getUserModel().getSex().length() > 0) {
                if (getUserModel().getSex().equals("0")) {
                    rb_man.setChecked(true);
                } else {
                    rb_woman.setChecked(true);
                }
            }
        } else{
            int sex = (int)SPUtils.get(getContext(), "user_sex", -1);
            if (sex != -1){
                rb_man.setChecked(sex == 0);
                rb_woman.setChecked(sex != 0);
            }

        }
        tv_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Man is stored as 0 and woman as 1, both in userMaps and in preferences. If
                // neither button is checked, the dialog just closes with nothing saved.
                if (rb_man.isChecked()) {
                    tvSex.setText(getString(R.string.male));
                    userMaps.put("sex", "0");
                    updateUserInfo();
                    SPUtils.put(getContext(), "user_sex", 0);
                } else if (rb_woman.isChecked()) {
                    tvSex.setText(getString(R.string.female));
                    userMaps.put("sex", "1");
                    SPUtils.put(getContext(), "user_sex", 1);
                    updateUserInfo();
                }
                dialog.dismiss();
            }
        });
        tv_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Takes no arguments because the fragment reads all its data in init.
     */
    public static UserInfoFragment newInstance() {
        return new UserInfoFragment();
    }

    private void setProfile(){
        // An action-only intent with no extras, sent through the context saved in init rather than
        // through getContext().
        Intent profileIntent = new Intent("com.obneno.ring.bizzaroplus.ACTION_SET_PROFILE");
        context.sendBroadcast(profileIntent);
    }
}
