/*
 * Checks a cloud OSS storage bucket for newer firmware images and app packages, and downloads
 * them. initOSSClient must run first to build the client. getOTAFiles and getApkFiles then list a
 * bucket asynchronously, parse each object key into otaList or apkList, and announce completion by
 * broadcast. chkOTA and chkApk compare those lists with the stored firmware version setting or the
 * installed app version, and store the chosen key in objectKey for downloadOTAFile or
 * downloadApkFile to fetch. Firmware bytes go into OTA's static state; the app package is written
 * to external storage, with progress sent as broadcasts.
 */
package com.obneno.ring.bizzaroplus.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.OSSUtils;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.ListObjectsRequest;
import com.alibaba.sdk.android.oss.model.ListObjectsResult;
import com.obneno.ring.bizzaroplus.utils.SPUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class Aliyun {
    public static final String TAG = Aliyun.class.getSimpleName();
    public static final boolean DEBUG = true;

    /**
     * Created by initOSSClient; every list and download method calls through it, so initOSSClient
     * has to run before any of them.
     */
    private OSS oss;

    public static final String END_POINT = "https://oss-cn-beijing.aliyuncs.com";
    // Setting that holds the OSS address; END_POINT by default
    public static final String OSS_END_POINT = "oss_end_point";
    public static final String ACCESS_KEY_ID = "YOUR_ACCESS_KEY_ID";
    public static final String ACCESS_KEY_SECRET = "YOUR_ACCESS_KEY_SECRET";

    //安卓更新包存储Bucket
    public static final String BUCKET_APK = "android-update";

    //Firmware更新包存储Bucket
    public static final String BUCKET_OTA = "mcube-ota";

    //目标下载APK
    public static final String TARGET_APK = "BizzaroPlus";

    private Context mContext;
    /**
     * Filled later by the listing callbacks; each entry maps ota_filename and ota_version (or
     * apk_filename, apk_name, apk_vname and apk_vcode) and is read by the chk methods.
     */
    private ArrayList<HashMap<String, Object>> otaList = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> apkList = new ArrayList<>();
    /**
     * Key chosen by chkOTA or chkApk; the download methods fetch whatever key it holds, so a
     * successful chk call must come first.
     */
    private String objectKey = "";
    /**
     * Write position in the firmware buffer during downloadOTAFile; it lives in a field and is set
     * back to 0 after a finished copy or an IOException.
     */
    private int offset = 0;

    /**
     * Static, so every instance shares these flags; each is set true when its listing starts and
     * set back to false only in that listing's failure callback.
     */
    public static boolean otaGetting = false;
    public static boolean apkGetting = false;


    /**
     * Keeps the context for settings, package lookup and broadcasts; with DEBUG on it also turns
     * on the OSS SDK's own logging.
     */
    public Aliyun(Context context) {
        if( DEBUG ) { Log.d(TAG, "Aliyun()"); }
        mContext = context;
        otaList = new ArrayList<HashMap<String, Object>>();
        apkList = new ArrayList<HashMap<String, Object>>();
        if( DEBUG ) { OSSLog.enableLog(); }
    }

    //实例化阿里云OSS客户端
    public void initOSSClient() {
        if( DEBUG ) { Log.d(TAG, "initOSSClient()"); }
        // Initialize OSS with custom signature.
        OSSCredentialProvider credentialProvider = new OSSCustomSignerCredentialProvider() {

            @Override
            public String signContent(String content) {
                // Each string the SDK asks to sign is signed locally with the configured key pair.
                return OSSUtils.sign(ACCESS_KEY_ID, ACCESS_KEY_SECRET, content);
            }
        };

        // The endpoint comes from the OSS_END_POINT setting and falls back to END_POINT when that
        // setting is absent.
        oss = new OSSClient(mContext, (String) SPUtils.get(mContext, OSS_END_POINT, END_POINT), credentialProvider);
    }

    //拉取OTA库列表
    public ArrayList<HashMap<String, Object>> getOTAFiles() {
        if( DEBUG ) { Log.d(TAG, "getOTAFiles()"); }

        // Marks a firmware listing as in progress before the request goes out.
        otaGetting = true;
        //每次更新数据前，先清空原数据
        otaList = new ArrayList<HashMap<String, Object>>();
        // 构造罗列文件列表请求。
        ListObjectsRequest listObjects = new ListObjectsRequest(BUCKET_OTA);

        // 异步罗列。
        oss.asyncListObjects(listObjects,
                new OSSCompletedCallback<ListObjectsRequest, ListObjectsResult>() {
                    @Override
                    public void onSuccess(ListObjectsRequest request, ListObjectsResult result) {
                        if( DEBUG ) { OSSLog.logDebug(TAG, "getOTAFiles() - onSuccess()"); }
                        // Runs in the SDK callback and adds to whatever list the otaList field
                        // holds when it runs, not to a list captured at call time.
                        for (int i = 0; i < result.getObjectSummaries().size(); i++) {
                            //文件名
                            String filename = result.getObjectSummaries().get(i).getKey();
                            if( DEBUG ) { OSSLog.logDebug(TAG, "filename: " + filename);}
                            //只有固件文件名中含有".bin"的数据才加入到列表中
                            if (filename.toLowerCase().contains(".bin")) {
                                //解析固件文件名，获取出固件版本，去掉部分后缀
                                String version = filename.substring(filename.length()-15, filename.length()-4);
                                // The version is the 11 characters just before the last four, e.g.
                                // a key ending in AB_12_CD_EF.bin gives AB_12_CD_EF, the
                                // underscore form that chkOTA splits.
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("ota_filename", filename);
                                map.put("ota_version", version);
                                otaList.add(map);
                            }
                        }
                        // Sent after the whole result is parsed; receivers should read otaList or
                        // call chkOTA only after this, because getOTAFiles returns before the list
                        // is filled.
                        Intent mIntent = new Intent("com.obneno.ring.bizzaroplus.ACTION_OTA_SEARCHED");
                        mContext.sendBroadcast(mIntent);
                    }

                    @Override
                    public void onFailure(ListObjectsRequest request, ClientException clientException,
                                          ServiceException serviceException) {
                        if( DEBUG ) { OSSLog.logDebug(TAG, "getOTAFiles() - onFailure()"); }
                        otaGetting = false;
                        // The same action is broadcast on failure, so receivers see otaGetting
                        // false and an empty list.
                        Intent mIntent = new Intent("com.obneno.ring.bizzaroplus.ACTION_OTA_SEARCHED");
                        mContext.sendBroadcast(mIntent);
                        // Request exception
                        if (clientException != null) {
                            // Client exception
                            clientException.printStackTrace();
                        }
                        if (serviceException != null) {
                            // Service exception
                            OSSLog.logError(TAG, serviceException.getErrorCode());
                            OSSLog.logError(TAG, serviceException.getRequestId());
                            OSSLog.logError(TAG, serviceException.getHostId());
                            OSSLog.logError(TAG, serviceException.getRawMessage());
                        }
                    }
                });

        // Returns at once with the new, still-empty list; entries appear only after the callback
        // runs.
        return otaList;
    }

    /**
     * Splits the firmware_version setting on dots and each ota_version on underscores, into four
     * parts each. A file matches when parts one and four are equal ignoring case and its part two,
     * read as hex, is larger. Example: device AB.0A.11.GH against AB_0B_22_GH gives 0x0A=10 <
     * 0x0B=11, so that file's key goes into objectKey and the result is true. The first match in
     * list order wins and part three is never compared. With no match, objectKey keeps its earlier
     * value.
     */
    public boolean chkOTA() {
        if( DEBUG ) { Log.d(TAG, "chkOTA()"); }
        boolean result = false;
        String firmwareVer = (String)SPUtils.get(mContext, "firmware_version", "");
        if( DEBUG ) { Log.d(TAG, "chkOTA() - " + firmwareVer); }
        String[] Ver = firmwareVer.split("\\.");
        // Any count other than four parts, including an empty setting, skips the search and
        // returns false.
        if( Ver.length==4 ) {
            String AB = Ver[0];
            String GH = Ver[3];
            int CD = Integer.parseInt(Ver[1], 16);
            if( otaList.size()!=0 ) {
                for (int i = 0; i<otaList.size(); i++) {
                    String[] _Ver = ((String)otaList.get(i).get("ota_version")).split("_");
                    if( _Ver.length==4 ) {
                        String _AB = _Ver[0];
                        String _GH = _Ver[3];
                        int _CD = Integer.parseInt(_Ver[1], 16);
                        //手环版本与库版本：AB、GH完全匹配，且CD小于库版本
                        if( AB.equalsIgnoreCase(_AB) && GH.equalsIgnoreCase(_GH)  && (CD<_CD) ) {
                            result = true;
                            objectKey = (String)otaList.get(i).get("ota_filename");
                            break;
                        }
                    }
                }
            } else {
                if( DEBUG ) { Log.d(TAG, "otaList.size() == 0"); }
            }
        }
        return result;
    }

    /**
     * Fetches objectKey from the firmware bucket, so chkOTA must have returned true first. The
     * whole object is buffered in memory and then handed to OTA.
     */
    public void downloadOTAFile() {
        if( DEBUG ) { Log.d(TAG, "downloadOTAFile()"); }
        // Construct a request to download the file.
        GetObjectRequest get = new GetObjectRequest(BUCKET_OTA, objectKey);
        get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
            @Override
            public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                if( DEBUG ) { OSSLog.logDebug("GetObjectRequest: currentSize = " + currentSize + " totalSize: " + totalSize, false); }
            }
        });

        oss.asyncGetObject(get,
                new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
                    @Override
                    public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                        //文件总长度
                        int Length = (int) result.getContentLength();
                        Log.d(TAG, "Content length = " + Length);

                        //输入流对象
                        InputStream input = result.getObjectContent();


                        // The content length, cast to int, sizes a buffer that holds the entire
                        // image.
                        byte[] buf = new byte[Length];

                        try {
                            // A read can return fewer bytes than asked for, so the loop advances
                            // offset until the buffer is full or the stream ends.
                            while (offset < Length) {
                                int size = input.read(buf, offset, Length - offset);
                                if (size == -1) {
                                    break;
                                }

                                offset += size;
                            }

                            if (buf.length != 0) {
                                // Clears OTA's earlier image and counters before installing this
                                // one, then resets objectKey and offset for the next download.
                                OTA.close();
                                OTA.setFile(buf);
                                objectKey = "";
                                offset = 0;
                                // Tells listeners that OTA now holds the downloaded image.
                                Intent mInt = new Intent("com.obneno.ring.bizzaroplus.ACTION_OTA_REQUEST");
                                mContext.sendBroadcast(mInt);
                            }
                        } catch (IOException e) {
                            // After a read error no broadcast is sent; only the key and the offset
                            // are reset.
                            e.printStackTrace();
                            objectKey = "";
                            offset = 0;
                        }
                    }

                    // Failures are only logged; no broadcast is sent and objectKey stays set.
                    @Override
                    public void onFailure(GetObjectRequest request, ClientException clientException,
                                          ServiceException serviceException) {
                        // Request exception
                        if (clientException != null) {
                            // Client exception
                            clientException.printStackTrace();
                        }
                        if (serviceException != null) {
                            // Service exception
                            Log.e(TAG, serviceException.getErrorCode());
                            Log.e(TAG, serviceException.getRequestId());
                            Log.e(TAG, serviceException.getHostId());
                            Log.e(TAG, serviceException.getRawMessage());
                        }
                    }
                });

    }

    //拉取安卓APK库列表
    public ArrayList<HashMap<String, Object>> getApkFiles() {
        if( DEBUG ) { Log.d(TAG, "getApkFiles()"); }
        // Same flow as getOTAFiles, but for the app bucket and apkList.
        apkGetting = true;

        //每次更新数据前，先清空原数据
        apkList = new ArrayList<HashMap<String, Object>>();
        // 构造罗列文件列表请求。
        ListObjectsRequest listObjects = new ListObjectsRequest(BUCKET_APK);

        // 异步罗列。
        oss.asyncListObjects(listObjects,
                new OSSCompletedCallback<ListObjectsRequest, ListObjectsResult>() {
                    @Override
                    public void onSuccess(ListObjectsRequest request, ListObjectsResult result) {
                        if( DEBUG ) { OSSLog.logDebug(TAG, "getApkFiles() - onSuccess()");}
                        for (int i = 0; i < result.getObjectSummaries().size(); i++) {
                            //文件名
                            String filename = result.getObjectSummaries().get(i).getKey();
                            if( DEBUG ) { OSSLog.logDebug(TAG, "filename: " + filename);}
                            //只有APK名中含有".apk"的数据才加入到列表中
                            if (filename.toLowerCase().contains(".apk")) {
                                //解析APK文件名，获取出APK版本，去掉部分后缀
                                String SPLIT_KEY = "_";
                                // A key such as dir/BizzaroPlus_1.0.7_107.apk splits on
                                // underscores into dir/BizzaroPlus, 1.0.7 and 107.apk; a key that
                                // does not give exactly three pieces is skipped.
                                String[] filenameStr = filename.split(SPLIT_KEY);
                                if( filenameStr.length==3 ) {
                                    SPLIT_KEY = "/";
                                    // The first piece must split on a slash into exactly two
                                    // parts; the second part, BizzaroPlus in the example, becomes
                                    // apk_name.
                                    String[] nameStr = filenameStr[0].split(SPLIT_KEY);
                                    if( nameStr.length==2 ) {
                                        //APK开发版本
                                        String apk_name = nameStr[1];
                                        //APK版本
                                        String apk_vname = filenameStr[1];
                                        //APK版本号
                                        filenameStr[2] = filenameStr[2].replace(".apk", "");
                                        // After .apk is removed, 107 is parsed as the integer
                                        // version code that chkApk compares.
                                        int apk_vcode = Integer.parseInt(filenameStr[2]);

                                        HashMap<String, Object> map = new HashMap<String, Object>();
                                        map.put("apk_filename", filename);
                                        map.put("apk_name", apk_name);
                                        map.put("apk_vname", apk_vname);
                                        map.put("apk_vcode", apk_vcode);
                                        apkList.add(map);
                                    }
                                }
                            }
                        }
                        // Sent once parsing ends, as in the firmware listing; callers should wait
                        // for it before calling chkApk.
                        Intent mIntent = new Intent("com.obneno.ring.bizzaroplus.ACTION_APK_SEARCHED");
                        mContext.sendBroadcast(mIntent);
                    }

                    @Override
                    public void onFailure(ListObjectsRequest request, ClientException clientException,
                                          ServiceException serviceException) {
                        if( DEBUG ) { OSSLog.logDebug(TAG, "getApkFiles() - onFailure()"); }
                        apkGetting = false;
                        Intent mIntent = new Intent("com.obneno.ring.bizzaroplus.ACTION_APK_SEARCHED");
                        mContext.sendBroadcast(mIntent);
                        // Request exception
                        if (clientException != null) {
                            // Client exception
                            clientException.printStackTrace();
                        }
                        if (serviceException != null) {
                            // Service exception
                            OSSLog.logError(TAG, serviceException.getErrorCode());
                            OSSLog.logError(TAG, serviceException.getRequestId());
                            OSSLog.logError(TAG, serviceException.getHostId());
                            OSSLog.logError(TAG, serviceException.getRawMessage());
                        }
                    }
                });

        // Like getOTAFiles, returns before the callback has added any entries.
        return apkList;
    }

    /**
     * Reads the installed versionCode and versionName, keeping 106 and 1.0.6 if the package lookup
     * fails. The first entry whose apk_name equals TARGET_APK ignoring case and whose code is
     * higher wins; e.g. installed 106 against a listed 107 selects that key. Unlike chkOTA, it
     * clears objectKey when nothing qualifies.
     */
    public boolean chkApk() {
        int versionCode = 106;
        String versionName = "1.0.6";
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            versionCode = info.versionCode;
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if( DEBUG ) { Log.d(TAG, "chkApk() - versionCode = " + versionCode + ", versionName = " + versionName); }
        boolean result = false;
        if( apkList.size()!=0 ) {
            for (int i = 0; i<apkList.size(); i++) {
                String _name = (String)apkList.get(i).get("apk_name");
                int _code = (int)apkList.get(i).get("apk_vcode");
                String _vname = (String)apkList.get(i).get("apk_vname");
                //APK名与目标APK一致，且版本号小于库中版本号时需要更新
                if ( TARGET_APK.toLowerCase().equals(_name.toLowerCase()) ) {
                    if ( versionCode<_code ) {
                        result = true;
                        objectKey = (String)apkList.get(i).get("apk_filename");
                        break;
                    }
                }
            }
        } else {
            if( DEBUG ) { Log.d(TAG, "apkList.size() == 0"); }
        }
        if( !result ) { objectKey = ""; }
        return result;
    }

    /**
     * Downloads objectKey from the app bucket to TARGET_APK.apk at the root of external storage
     * and replaces any earlier file there. Progress, total length and completion are each
     * announced by broadcast.
     */
    public void downloadApkFile() {
        if( DEBUG ) { Log.d(TAG, "downloadApkFile()"); }
        // Construct a request to download the file.
        GetObjectRequest get = new GetObjectRequest(BUCKET_APK, objectKey);
        get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
            @Override
            public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                if( DEBUG ) { OSSLog.logDebug("GetObjectRequest: currentSize = " + currentSize + " totalSize: " + totalSize, false); }
                Intent mIntent = new Intent("com.obneno.ring.bizzaroplus.ACTION_APK_CURRENT_LENGTH");
                // currentSize goes out as a long extra on every progress callback.
                mIntent.putExtra("apk_current_length", currentSize);
                mContext.sendBroadcast(mIntent);
            }
        });

        oss.asyncGetObject(get,
                new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
                    @Override
                    public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                        //文件总长度
                        int Length = (int) result.getContentLength();
                        Log.d(TAG, "Content length = " + Length);
                        Intent mIntent = new Intent("com.obneno.ring.bizzaroplus.ACTION_APK_TOTAL_LENGTH");
                        // The total goes out as an int extra before copying starts, so receivers
                        // can set it against the progress values.
                        mIntent.putExtra("apk_total_length", Length);
                        mContext.sendBroadcast(mIntent);

                        //输入流对象
                        InputStream input = result.getObjectContent();
                        // Here the buffer sized to the content length is only a chunk buffer; each
                        // write uses exactly the count that read returned.
                        byte[] buf = new byte[Length];
                        try {
                            File file = new File(Environment.getExternalStorageDirectory(), TARGET_APK + ".apk");
                            OutputStream output = new FileOutputStream(file);

                            while (true) {
                                int size = input.read(buf);
                                if (size == -1) {
                                    break;
                                }
                                output.write(buf, 0, size);
                            }
                            output.flush();
                            output.close();
                            // Sent only after the file is flushed and closed; an IOException skips
                            // it.
                            Intent mInt = new Intent("com.obneno.ring.bizzaroplus.ACTION_APK_DOWNLOADED");
                            mContext.sendBroadcast(mInt);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // Only logs; receivers get no broadcast when the download fails.
                    @Override
                    public void onFailure(GetObjectRequest request, ClientException clientException,
                                          ServiceException serviceException) {
                        // Request exception
                        if (clientException != null) {
                            // Client exception
                            clientException.printStackTrace();
                        }
                        if (serviceException != null) {
                            // Service exception
                            Log.e(TAG, serviceException.getErrorCode());
                            Log.e(TAG, serviceException.getRequestId());
                            Log.e(TAG, serviceException.getHostId());
                            Log.e(TAG, serviceException.getRawMessage());
                        }
                    }
                });
    }
}
