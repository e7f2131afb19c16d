/*
 * Appends timestamped debug lines to plain-text files in the root of external storage, and builds
 * sample sleep and action records from fixed arrays. Each write method opens its file in append
 * mode, writes one line and closes it. If the directory is not writable it does nothing, and an
 * IOException is only printed. The four test arrays are indexed together, so test and testAction
 * rely on them keeping equal lengths (22 entries each).
 */
package com.obneno.ring.bizzaroplus.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.obneno.ring.bizzaroplus.model.ActionModel;
import com.obneno.ring.bizzaroplus.model.StateModel;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@Deprecated
public class LogUtils {

	public static final String TAG = LogUtils.class.getSimpleName();
	public static final boolean DEBUG = false;

	/**
	 * Shared formatter for the timestamp that starts every log line.
	 */
	public static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

	/**
	 * Parallel sample arrays: testStatus supplies testAction's statuses, testSportStatus test's
	 * states and testSteps test's step counts. testTime supplies the offsets in minutes from the
	 * base time for both methods.
	 */
	private static int[] testStatus      = new int[]{4, 5, 3, 5, 4, 1, 4, 1, 4, 1, 4, 5, 3, 5, 3, 5, 5, 3, 5, 4, 1, 4};
	private static int[] testSportStatus = new int[]{1, 1, 1, 2, 2, 2, 1, 2, 2, 1, 1, 1, 1, 2, 2, 2, 1, 1, 1, 1, 1, 1};
	private static int[] testTime        = new int[]{0, 52, 61, 187, 192, 198, 199, 202, 203, 211, 212, 242, 273, 333, 348, 442, 461, 473, 484, 499, 505, 506};
	private static int[] testSteps       = new int[]{0, 52, 61, 0, 192, 0, 199, 202, 203, 0, 0, 0, 0, 0, 0, 0, 0, 473, 484, 499, 505, 506};


    /**
     * 写入进程数据到sd卡
     */
    public static void writeLogToSDCard(String time){
        try{

            File sdCardDir = Environment.getExternalStorageDirectory();//获取SDCard目录

            // A missing or read-only directory skips the write instead of throwing.
            if(sdCardDir.canWrite()){
                //保存的文件为“BizzaroPlusLog.txt”
                File saveFile = new File(sdCardDir, "BizzaroPlusLog.txt");
                FileWriter fw = new FileWriter(saveFile, true);
                BufferedWriter writer = new BufferedWriter(fw);

                // Line layout: the timestamp, " : ", the given text, then the fixed text
                // firmware_version.
                writer.append(sdf.format(new Date()));
                writer.append(" : ");
                writer.append(time);
                writer.append("  version : ").append("firmware_version");
                writer.append("\n");
                writer.close();
            }
        }catch (IOException e){
            e.printStackTrace();
        }
    }

	/**
	 * 写入睡眠数据到sd卡
	 */
	public static void writeSleepLogToSDCard(String time){
		try{

			File sdCardDir = Environment.getExternalStorageDirectory();//获取SDCard目录

			if(sdCardDir.canWrite()){
				//保存的文件为“BizzaroPlusSleepLog.txt”
				File saveFile = new File(sdCardDir, "BizzaroPlusSleepLog.txt");
				FileWriter fw = new FileWriter(saveFile, true);
				BufferedWriter writer = new BufferedWriter(fw);

				// Unlike the process log, the version label comes first and the timestamp follows
				// it.
				writer.append("version : ").append("firmware_version").append(" ").append(sdf.format(new Date()));
				writer.append(" : ");
				writer.append(time);
				writer.append("\n");
				writer.close();
			}
		}catch (IOException e){
			e.printStackTrace();
		}
	}

    /**
     * 写入动作数据到sd卡
     */
    public static void writeActionLogToSDCard(String data){
        try{

            File sdCardDir = Environment.getExternalStorageDirectory();//获取SDCard目录

            if(sdCardDir.canWrite()){
                //保存的文件为“BizzaroPlusHeartLog.txt”
                File saveFile = new File(sdCardDir, "BizzaroPlusHeartLog.txt");
                FileWriter fw = new FileWriter(saveFile, true);
                BufferedWriter writer = new BufferedWriter(fw);

                // Same timestamp-first layout as the process log, without the version label.
                writer.append(sdf.format(new Date()));
                writer.append(" : ");
                writer.append(data)
				;
                writer.append("\n");
                writer.close();
            }
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    /**
     * 获取某个应用包信息
     *
     * @param context     context上下文
     * @param packageName 包名
     * @return PackageInfo 包信息类
     */

    private static PackageInfo getCurrentAppPackageInfo(Context context, String packageName) {
        // Returns null for a null context, an empty package name or a package that is not
        // installed, instead of throwing.
        if (context == null || android.text.TextUtils.isEmpty(packageName)) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 写入测试数据到sd卡
     */
    public static void writeTestDataToSDCard(int device_status, String count, String received_time,String history_time){
        try{

            File sdCardDir = Environment.getExternalStorageDirectory();//获取SDCard目录

            if(sdCardDir.canWrite()){
                //保存的文件为“BizzaroPlusTestData.txt”
                File saveFile = new File(sdCardDir, "BizzaroPlusTestData.txt");
                FileWriter fw = new FileWriter(saveFile, true);
                BufferedWriter writer = new BufferedWriter(fw);
                // One line per call: the timestamp, the history time, then status, count and
                // received time in braces with a trailing comma.
                writer.append(sdf.format(new Date())).append(" : ").append(" history_time : ").append(history_time);
                writer.append("  {").append(String.valueOf(device_status)).append(",").append(count).append(",").append(received_time).append("},");
                writer.append("\n");
                writer.close();
            }
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Saves one StateModel per sample, received at base time plus testTime minutes. testTime 52
     * gives base + 3,120,000 ms. An unparseable time saves nothing.
     */
    public static void test(Context context, String time){
    	// Default base time, used when the caller passes null.
    	String _date = "2017/06/05 00:49:14";
    	if (time != null){
    		_date = time;
		}

		// Parsed with the default locale, unlike the shared log formatter.
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    	Date date = null;
    	try{
    		date = format.parse(_date);
		} catch (ParseException e){
    		e.printStackTrace();
    		return;
		}
		long baseTime = date.getTime();

    	for (int i = 0; i < testSportStatus.length; i++){
            StateModel s = new StateModel();
			s.setIsSync(1);
			s.setIsCurrent(0);
			// Each record keeps both its absolute receive time and its minute offset, and all
			// records share one base time.
			s.setRecvTime(testTime[i] * 60 * 1000L + baseTime);
			s.setBaseTime(baseTime);
			s.setMins(testTime[i]);
			s.setState(testSportStatus[i]);
			s.setSteps(testSteps[i]);
			// Every record is tagged with the value SPUtils returns for data_address, with an
			// empty string as the default.
			s.setAddress((String) SPUtils.get(context, "data_address", ""));

			s.save();
		}
	}

    /**
     * Returns a bracketed sequence. It opens with a flag-9, status-4 record at the base time, then
     * has one flag-9 record per testStatus entry placed testTime minutes later, and ends with a
     * flag-10 record. If parsing fails, only the opening record is returned.
     */
    public static List<ActionModel> testAction(){
        List<ActionModel> actionModels = new ArrayList<>();
        String baseTime = "2017-05-11 22:49:14";

        {
            ActionModel actionModel = new ActionModel();
            actionModel.setDevice_flag(9);
            actionModel.setDevice_status(4);
            actionModel.setFar(0L);
            actionModel.setCount("0");
            actionModel.setReceived_time(baseTime);
            actionModels.add(actionModel);
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try{
            String reTime;
            // Parsed with the same pattern, so baseTime must stay in yyyy-MM-dd HH:mm:ss form.
            long millis = sdf.parse(baseTime).getTime();
            for (int i = 0; i < testStatus.length; i++){
                // An offset of 52 minutes adds 3,120,000 ms, turning 22:49:14 into 23:41:14; the
                // product is int arithmetic, which holds for these offsets (506 minutes is
                // 30,360,000).
                reTime = sdf.format(testTime[i] * 60 * 1000 + millis);

                ActionModel actionModel = new ActionModel();
                actionModel.setDevice_flag(9);
                actionModel.setDevice_status(testStatus[i]);
                actionModel.setFar(testTime[i]);
                actionModel.setCount("0");
                actionModel.setReceived_time(reTime);
                actionModels.add(actionModel);
            }

            ActionModel actionModel = new ActionModel();
            actionModel.setDevice_flag(10);
            actionModel.setDevice_status(1);
            actionModel.setFar(0L);
            actionModel.setCount("0");
            // The closing record's time uses Date.toString(), not the yyyy-MM-dd HH:mm:ss layout
            // of the others.
            actionModel.setReceived_time(new Date().toString());
            actionModels.add(actionModel);
        } catch (ParseException e){
            e.printStackTrace();
        }

        return actionModels;
    }
}
