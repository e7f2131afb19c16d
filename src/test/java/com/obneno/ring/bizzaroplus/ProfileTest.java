/*
 * Robolectric tests of the profile screen against a local ApiServer. Before each test, logIn seeds
 * user u1 with token t1, points base_url at the server, loads the server's JSON for u1 into
 * MyApplication's UserModel and opens the profile from settings. Edits go through number-picker,
 * radio and input dialogs, and waitFor idles until the server's record and the app's model agree.
 * Other tests upload an album picture and check refused, unanswered and logged-out edits.
 */
package com.obneno.ring.bizzaroplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.obneno.ring.bizzaroplus.app.MyApplication;
import com.obneno.ring.bizzaroplus.host.ApiServer;
import com.obneno.ring.bizzaroplus.host.Phone;
import com.obneno.ring.bizzaroplus.model.UserModel;
import com.obneno.ring.bizzaroplus.utils.SPUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private final Phone phone = new Phone();
    private ApiServer server;
    /**
     * The server's own record for u1; tests read it to see what an update stored.
     */
    private Map<String, String> user;

    @Before
    public void logIn() throws Exception {
        server = new ApiServer();
        user = server.addUser("u1", "t1");
        user.put("nick_name", "Ann");
        user.put("sex", "1");
        user.put("age", "30");
        user.put("height", "165");
        user.put("weight", "52");
        user.put("steps", "9000");
        user.put("unit", "kilometers");
        SPUtils.put(phone.app, "base_url", server.url());
        SPUtils.put(phone.app, "token", "t1");
        // The model starts from the same JSON the server holds, so screen and server begin equal.
        MyApplication.getInstance().setUserModel(new Gson().fromJson(server.userJson("u1"), UserModel.class));
        phone.launch();
        phone.click(R.id.iv_setting);
        phone.click(R.id.rl_profile);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Opens the row's picker dialog, sets value, confirms with tv_positive and runs the queued
     * main-thread work.
     */
    private void pick(int row, int value) {
        phone.click(row);
        ((NumberPicker) dialog().findViewById(R.id.numberPicker)).setValue(value);
        dialog().findViewById(R.id.tv_positive).performClick();
        phone.idle();
    }

    /**
     * Idles until the server's field and the model's field, read under Gson's JSON names, both
     * equal value; a null model counts as not yet.
     */
    private void waitFor(final String field, final String value) {
        phone.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                UserModel model = MyApplication.getInstance().getUserModel();
                JsonElement shown = model == null ? null : new Gson().toJsonTree(model).getAsJsonObject().get(field);
                return value.equals(user.get(field)) && shown != null && value.equals(shown.getAsString());
            }
        });
    }

    private String text(int id) {
        return ((TextView) phone.view(id)).getText().toString();
    }

    @Test
    public void eachProfileChangeReachesTheServerAndTheModel() {
        assertEquals("Ann", text(R.id.tv_name));
        assertEquals("Female", text(R.id.tv_sex));
        assertEquals("30 years", text(R.id.tv_age));
        assertEquals("9000 steps", text(R.id.tv_target));
        assertEquals(View.VISIBLE, phone.view(R.id.tv_exit).getVisibility());

        pick(R.id.rl_age, 31);
        waitFor("age", "31");
        pick(R.id.rl_height, 170);
        waitFor("height", "170");
        pick(R.id.rl_weight, 60);
        waitFor("weight", "60");
        // Picker value 11 must be saved as 12000 steps, and unit index 1 as miles.
        pick(R.id.rl_target, 11);
        waitFor("steps", "12000");
        pick(R.id.rl_unit, 1);
        waitFor("unit", "miles");

        // Choosing rb_man must store sex "0"; the starting "1" was shown as Female.
        phone.click(R.id.rl_sex);
        ((android.widget.RadioButton) dialog().findViewById(R.id.rb_man)).setChecked(true);
        dialog().findViewById(R.id.tv_positive).performClick();
        waitFor("sex", "0");

        phone.click(R.id.tv_name);
        ((EditText) dialog().getInputEditText()).setText("Annie");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("nick_name", "Annie");
        // Target steps and unit must also land in preferences.
        assertEquals(12000, SPUtils.get(phone.app, "target_steps", 0));
        assertEquals("miles", SPUtils.get(phone.app, "unit", ""));
    }

    @Test
    public void anAlbumPictureIsUploadedAndShown() throws Exception {
        // A 40×30 PNG written to the cache dir is the picture the album returns.
        File picked = new File(phone.app.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        phone.click(R.id.iv_head);
        // Item 1 of the head chooser must start an ACTION_PICK for a result, answered here with
        // the file's URI.
        phone.chooseItem(1);
        Intent pick = shadowOf(phone.activity()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(phone.activity()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // The server must store the upload as u1_1.png and the model must carry it as header_img.
        waitFor("header_img", "u1_1.png");
        assertTrue(server.images.get("u1_1.png").length > 0);
        View head = phone.view(R.id.iv_head);
        // Giving iv_head a 64×64 size and a pre-draw pass lets it load its image; the test then
        // waits until the server is asked for u1_1.png.
        head.measure(View.MeasureSpec.makeMeasureSpec(64, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(64, View.MeasureSpec.EXACTLY));
        head.layout(0, 0, 64, 64);
        head.getViewTreeObserver().dispatchOnPreDraw();
        phone.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.imageRequests.containsKey("u1_1.png");
            }
        });
    }

    @Test
    public void aRefusedOrUnansweredUpdateLeavesTheModelAndLogOutDropsIt() throws Exception {
        // A changed server token makes the age update fail, so the model keeps 30.
        server.tokens.put("u1", "other");
        pick(R.id.rl_age, 40);
        // The sleep gives the background request time to end before idle runs its result on the
        // main thread.
        Thread.sleep(300);
        phone.idle();
        assertEquals("30", MyApplication.getInstance().getUserModel().getAge());

        // With the server down the weight update fails too; the model weight stays 52 and the
        // server's age stays 30.
        server.stop();
        pick(R.id.rl_weight, 80);
        Thread.sleep(300);
        phone.idle();
        assertEquals("52", MyApplication.getInstance().getUserModel().getWeight());
        assertEquals("30", user.get("age"));

        // Logging out must clear the model and show SettingFragment.
        phone.click(R.id.tv_exit);
        assertNull(MyApplication.getInstance().getUserModel());
        assertEquals(com.obneno.ring.bizzaroplus.fragment.SettingFragment.class.getName(), phone.activity().getCurrentFragment());

        phone.click(R.id.rl_profile);
        phone.click(R.id.tv_name);
        ((EditText) dialog().getInputEditText()).setText(" Bo ");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        phone.back();
        phone.click(R.id.rl_profile);
        assertEquals("Bo", text(R.id.tv_name));
    }
}
