/*
 * Registers the paired device with the WeChat device service through a chain of three asynchronous
 * HTTP calls, then shows the returned ticket as a QR code. register starts the chain: a token
 * request, then a QR-code request that yields a device id and ticket, then a POST that authorizes
 * that id with the stored device MAC. Each step is started only from the previous step's success
 * callback, and the token, id and ticket pass between steps through instance fields.
 * ThirdPartyFragment.isWerunGetting is raised on entry and lowered on the failure branches and
 * after the final response. The QR dialog can save its image to DCIM once storage permission is
 * granted.
 */
package com.obneno.ring.bizzaroplus.thirdparty;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.obneno.ring.bizzaroplus.R;
import com.obneno.ring.bizzaroplus.activity.MainActivity;
import com.obneno.ring.bizzaroplus.fragment.ThirdPartyFragment;
import com.obneno.ring.bizzaroplus.utils.SPUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state of one registration run and is bound to the MainActivity that created it; the
 * callbacks below reach back to that activity for UI work.
 */
public class WerunApi {
    public static final String TAG = WerunApi.class.getSimpleName();
    private OkHttpClient client;
    private Context mContext;
    private MainActivity mActivity;
    public static final boolean DEBUG = true;
    public static final String WX_APP_ID = "";
    public static final String WX_PRODUCT_ID = "";
    public static final String WX_APP_SECRET = "";
    /**
     * Filled by the token callback and reused as the access_token query parameter of both later
     * requests.
     */
    public String wxToken = "";
    /**
     * Set from the deviceid field of the QR-code response; the chain continues only when it is
     * non-empty, and it becomes the id in the authorization body.
     */
    public String wxId = "";
    /**
     * Parsed from the same response as wxId, with backslashes removed; showTipsDialog encodes it
     * into the QR image.
     */
    public String qrticket = "";
    /**
     * Passed to Activity.requestPermissions so the activity's permission result can be matched to
     * this request.
     */
    public static final int PERMISSION_REQUEST_CODE = 111;
    // Setting that holds the WeChat API address
    public static final String WERUN_HOST = "werun_host";
    /**
     * Base URL read once in the constructor; every request appends a path without a leading slash,
     * so a stored value must end with a slash, as the default does.
     */
    private final String host;

    public WerunApi(Context context) {
        mContext = context;
        // The cast makes MainActivity a precondition: any other Context throws ClassCastException
        // here.
        mActivity = (MainActivity) context;
        client = new OkHttpClient();
        // Read only at construction, so a changed setting affects only instances created
        // afterwards.
        host = (String) SPUtils.get(context, WERUN_HOST, "https://api.weixin.qq.com/");
    }

    /*
     *  Register for WeRun API
     */
    public void register() {
        // Returns at once; the outcome arrives later as a toast or as the QR dialog.
        requestWXToken();
    }

    /*
     *  Request WXToken
     */
    private void requestWXToken() {
        Log.i(TAG, "requestWXToken()");
        // Raised before the request is queued; each branch that ends the chain lowers it again.
        ThirdPartyFragment.isWerunGetting = true;
        Request request = new Request.Builder().url(host + "cgi-bin/token?grant_type=client_credential&appid=" + WX_APP_ID + "&secret=" + WX_APP_SECRET).build();
        Call call = client.newCall(request);
        // OkHttp runs these callbacks on a worker thread, which is why all UI output goes through
        // showToast or runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG, "onFailure()");
                ThirdPartyFragment.isWerunGetting = false;
                showToast(mContext.getString(R.string.werun_conn_fail));
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                Log.i(TAG, "body received");
                // A body without access_token, or one that is not JSON, yields an empty token and
                // selects the failure branch below.
                wxToken = getWXTokenByJson(body);
                Log.i(TAG, "wxToken " + (wxToken.equals("") ? "missing" : "received"));
                if (!wxToken.equals("")) {
                    // Starting the next request from inside this callback keeps the three requests
                    // strictly sequential.
                    requestWXId();
                } else {
                    ThirdPartyFragment.isWerunGetting = false;
                    showToast(mContext.getString(R.string.werun_conn_fail));
                }
            }
        });
    }

    /*
     *  JSON Parsing
     */
    private String getWXTokenByJson(String responseJson) {
        Log.i(TAG, "getWXTokenByJson()");
        String wxToken = "";
        try {
            JSONObject jsonObject = new JSONObject(responseJson);
            // getString throws JSONException when the key is absent; the catch keeps the empty
            // default, which callers treat as failure.
            wxToken = jsonObject.getString("access_token");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return wxToken;
    }

    /*
     *  Request WXId
     */
    private void requestWXId() {
        Log.i(TAG, "requestWXId()");
        // Depends on wxToken from the previous step, so this must not run before the token
        // callback has set it.
        Request request = new Request.Builder().url(host + "device/getqrcode?access_token=" + wxToken + "&product_id=" + WX_PRODUCT_ID).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG, "onFailure()");
                ThirdPartyFragment.isWerunGetting = false;
                showToast(mContext.getString(R.string.werun_conn_fail));
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                Log.i(TAG, "body : " + body);
                wxId = getWXIdByJson(body);
                // Both values come from the same body; a missing qrticket leaves it empty without
                // affecting wxId.
                qrticket = getQRTicket(body);
                Log.i(TAG, "wxId = " + wxId);
                Log.i(TAG, "qrticket = " + qrticket);
                // Only wxId decides whether to continue; qrticket is not checked.
                if (!wxId.equals("")) {
                    postDevAttributes();
                } else {
                    ThirdPartyFragment.isWerunGetting = false;
                    showToast(mContext.getString(R.string.werun_conn_fail));
                }
            }
        });
    }

    /*
     *  JSON Parsing
     */
    private String getWXIdByJson(String responseJson) {
        Log.i(TAG, "getWXIdByJson()");
        String wxId = "";
        try {
            JSONObject jsonObject = new JSONObject(responseJson);
            wxId = jsonObject.getString("deviceid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return wxId;
    }

    /*
     *  JSON Parsing
     */
    private String getQRTicket(String responseJson) {
        Log.i(TAG, "getQRTicket()");
        String qrticket = "";
        try {
            JSONObject jsonObject = new JSONObject(responseJson);
            qrticket = jsonObject.getString("qrticket");
            // Removes every backslash from the parsed value, so a value read as a\/b becomes a/b.
            qrticket = qrticket.replace("\\", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return qrticket;
    }

    /*
     *  Post Device Attributes
     */
    private void postDevAttributes() {
        Log.i(TAG, "postDevAttributes()");
        // The stored address of the paired device supplies the MAC. With no address stored, no
        // request is sent and the registration fails.
        String devAddress = (String) SPUtils.get(mContext,"target_address", "");
        if (!devAddress.equals("")) {
            // Colons are stripped, so AA:BB:CC:DD:EE:FF is sent as AABBCCDDEEFF.
            devAddress = devAddress.replace(":","");
            // Built by string concatenation with wxId and the MAC inserted as they are; device_num
            // is 1 to match the single entry in device_list, and every other field is a fixed
            // literal.
            String devAttributes = "{\"device_num\":\"1\",\"device_list\":[{\"id\":\"" + wxId + "\",\"mac\":\"" + devAddress + "\",\"connect_protocol\":\"3\",\"auth_key\":\"\",\"close_strategy\":\"1\",\"conn_strategy\":\"1\",\"crypt_method\":\"0\",\"auth_ver\":\"0\",\"manu_mac_pos\":\"-1\",\"ser_mac_pos\":\"-2\",\"ble_simple_protocol\": \"1\"}],\"op_type\":\"1\"}";
            Log.i(TAG, "attr = " + devAttributes);
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, devAttributes);
            // Authorization is a POST carrying the JSON body, with the token in the query string.
            Request request = new Request.Builder().url(host + "device/authorize_device?access_token=" + wxToken).post(body).build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.i(TAG, "onFailure()");
                    ThirdPartyFragment.isWerunGetting = false;
                    showToast(mContext.getString(R.string.werun_conn_fail));
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String body = response.body().string();
                    Log.i(TAG, "body : " + body);
                    // getErrorCode returns an empty string when resp is missing, so only an
                    // explicit errcode of "0" shows the QR dialog; anything else shows the failure
                    // toast.
                    if (getErrorCode(body).equals("0")) showTipsDialog();
                    else showToast(mContext.getString(R.string.werun_conn_fail));
                    // Lowered on both branches, after the dialog or toast has been posted to the
                    // UI thread.
                    ThirdPartyFragment.isWerunGetting = false;
                }
            });
        } else {
            ThirdPartyFragment.isWerunGetting = false;
            showToast(mContext.getString(R.string.werun_conn_fail));
        }
    }

    /*
     *  JSON Parsing
     */
    private String getErrorCode(String responseJson) {
        Log.i(TAG, "getErrorCode()");
        String errCode = "";
        try {
            JSONObject jsonObject = new JSONObject(responseJson);
            // Only the first element of resp is read. An empty array makes getJSONObject(0) throw,
            // and the catch returns an empty code.
            JSONArray jsonArray = jsonObject.getJSONArray("resp");
            JSONObject resp = jsonArray.getJSONObject(0);
            errCode = resp.getString("errcode");
            Log.i(TAG, "errcode = " + errCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return errCode;
    }

    /*
     *  JSON Parsing
     */
    private void getDevAttributes(String responseJson) {
        // Parses a body shaped like the authorization request and only logs its fields; a missing
        // key jumps to the catch, so fields after it are not logged.
        Log.i(TAG, "getDevAttributes()");
        try {
            JSONObject jsonObject = new JSONObject(responseJson);
            String deviceNum = jsonObject.getString("device_num");
            JSONArray deviceList = jsonObject.getJSONArray("device_list");
            for (int i = 0; i < deviceList.length(); i++) {
                JSONObject dev = deviceList.getJSONObject(i);
                String id = dev.getString("id");
                String mac = dev.getString("mac");
                String connectProtocol = dev.getString("connect_protocol");
                String authKey = dev.getString("auth_key");
                String closeStrategy = dev.getString("close_strategy");
                String connStrategy = dev.getString("conn_strategy");
                String cryptMethod = dev.getString("crypt_method");
                String authVer = dev.getString("auth_ver");
                String manuMacPos = dev.getString("manu_mac_pos");
                String serMacPos = dev.getString("ser_mac_pos");
                String bleSimpleProtocol = dev.getString("ble_simple_protocol");
                Log.i(TAG, "id = " + id);
                Log.i(TAG, "mac = " + mac);
                Log.i(TAG, "connect_protocol = " + connectProtocol);
                Log.i(TAG, "auth_key = " + authKey);
                Log.i(TAG, "close_strategy = " + closeStrategy);
                Log.i(TAG, "conn_strategy = " + connStrategy);
                Log.i(TAG, "crypt_method = " + cryptMethod);
                Log.i(TAG, "auth_ver = " + authVer);
                Log.i(TAG, "manu_mac_pos = " + manuMacPos);
                Log.i(TAG, "ser_mac_pos = " + serMacPos);
                Log.i(TAG, "ble_simple_protocol = " + bleSimpleProtocol);
            }
            String opType = jsonObject.getString("op_type");
            Log.i(TAG, "device_num = " + deviceNum);
            Log.i(TAG, "op_type = " + opType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     *  Show Toast
     */
    private void showToast(final String message) {
        Log.i(TAG, "showToast() - " + message);
        // Callers run on OkHttp worker threads and Toast needs the main thread, so the message is
        // posted through the activity.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /*
     *  QR Code Dialog
     */
    private void showTipsDialog() {
        Log.i(TAG, "showTipsDialog()");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Built on the UI thread; the positive button's handler is empty.
                MaterialDialog materialDialog = new MaterialDialog.Builder(mContext)
                        .customView(R.layout.custom_werun, true)
                        .positiveText(mContext.getString(R.string.ok))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {}
                        })
                        .build();
                // The custom layout must contain imageView_werun_qr, or this lookup returns null.
                final ImageView image = (ImageView) materialDialog.getCustomView().findViewById(R.id.imageView_werun_qr);
                MultiFormatWriter writer = new MultiFormatWriter();
                try {
                    // Encodes the ticket as a 300 by 300 QR matrix. On WriterException the image
                    // stays blank, and the dialog is still shown.
                    BitMatrix matrix = writer.encode(qrticket, BarcodeFormat.QR_CODE, 300, 300);
                    BarcodeEncoder encoder = new BarcodeEncoder();
                    Bitmap bitmap = encoder.createBitmap(matrix);
                    image.setImageBitmap(bitmap);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Runtime permission checks apply only from API 23 on; earlier versions
                        // rely on the manifest grant.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                Log.i(TAG, "showTipsDialog() - Permission Denied");
                                // Asks for permission and returns without saving, so the user has
                                // to tap again after granting.
                                requestPermissions();
                                return;
                            }
                        }
                        // Saves the view as it is currently drawn, taken from the drawing cache,
                        // not the bitmap that was encoded.
                        image.buildDrawingCache();
                        Bitmap bitmap = image.getDrawingCache();
                        FileOutputStream fos = null;
                        try {
                            File pictureFile = getOutputMediaFile();
                            // Null means the directory could not be created; nothing is written
                            // and no toast appears.
                            if (pictureFile == null) return;
                            fos = new FileOutputStream(pictureFile);
                            // Written as JPEG at the maximum quality setting.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100 /*quality*/, fos);
                            fos.flush();
                            fos.close();
                            // Scanning registers the new file with the media store so gallery apps
                            // can list it.
                            scanFile(pictureFile.getAbsolutePath());
                            Toast.makeText(mContext, mContext.getString(R.string.pic_saved), Toast.LENGTH_SHORT).show();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
                materialDialog.show();
            }
        });
    }

    /*
     *  Get Output Media File
     */
    private static File getOutputMediaFile() {
        Log.i(TAG, "getOutputMediaFile()");
        // Saves into a BizzaroPlus folder under the shared DCIM directory and creates it on first
        // use.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "BizzaroPlus");
        if (! mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        // The file name is fixed, so each save overwrites the previous image.
        return new File(mediaStorageDir.getPath() + File.separator + "bizzaroplus_qr.jpg");
    }

    /*
     *  Scan File
     */
    private void scanFile(String path) {
        Log.i(TAG, "scanFile()");
        // A null MIME type lets the scanner infer the type from the file extension; the completion
        // listener is empty.
        MediaScannerConnection.scanFile(mContext, new String[] { path }, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {}
                });
    }

    /*
     *  Permissions
     */
    private void requestPermissions() {
        // Checks again before asking, and requests read access along with write access; the result
        // goes to the activity under PERMISSION_REQUEST_CODE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                mActivity.requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
            }
        }
    }
}
