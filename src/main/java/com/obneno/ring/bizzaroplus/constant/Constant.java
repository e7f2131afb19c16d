/*
 * Collects the app's fixed values in one holder class: default goals and query limits, server URL
 * roots, boolean switches, key strings and action strings. The class has no methods and no mutable
 * state, so other code reads its public static final fields directly. Keys are short lowercase
 * words joined by underscores with no dots, while every action string is the package name followed
 * by ".ACTION_" and a name, so a key can never equal an action.
 */
package com.obneno.ring.bizzaroplus.constant;

/**
 * Every field is a static final String, boolean or int set from a literal, which makes each a
 * compile-time constant. Java copies such values into every class that reads them, so after
 * changing a value here, rebuild those classes too or they keep the old one.
 */
public class Constant {
    // 此App对应的包名
    public static final String PACKAGE_NAME = "com.obneno.ring.bizzaroplus";

    // 更名
    public static final boolean CHANGE_PACKAGE = true;

    // 上传到GooglePlay
    public static final boolean UPLOAD_TO_GOOGLEPLAY = false;

    // 默认目标步数
    public static final int DEFAULT_STEPS = 8000;
    // 默认目标睡眠
    public static final int DEFAULT_SLEEP = 8;
    // 默认长坐提醒时间
    public static final int DEFAULT_LONG_SIT = 30;
    // 最大查询时间
    public static final int MAX_DAY = 365;
    /**
     * These limits sit beside the 365-day MAX_DAY but cover different spans: 48 weeks is 48 × 7 =
     * 336 days, and 24 months is two years.
     */
    public static final int MAX_WEEK = 48;
    public static final int MAX_MONTH = 24;
    /**
     * IMAGE_URL is BASE_URL's root with one more path segment, while SMS_BASE_URL uses a different
     * host and an explicit port. All three end in "/", so text joined onto them starts a new path
     * segment.
     */
    public static final String BASE_URL = "http://203.0.113.1/";
    public static final String SMS_BASE_URL = "http://203.0.113.2:8080/";
    public static final String IMAGE_URL = "http://203.0.113.1/edimage/";
    /**
     * Kept as text of four zeros, so a check with equals matches only that exact string; "0" or
     * the integer 0 would not match.
     */
    public static final String REQUEST_SUCCESS = "0000";
    public static final String TOKEN = "token";
    public static final String PUSH_CONTENT = "push_content";

    // 英里
    public static final String MI = "mi";
    /**
     * KM pairs with MI above as the two unit values. Both are lowercase, so an equals check
     * against "KM" or "Mi" fails.
     */
    public static final String KM = "km";
    // 手环型号
    public static final String MS1001 = "MS1001";
    public static final String NEW_FORMULA = "new_formula";
    // 日志打印
    public static final boolean ENABLE_RAW_LOG = false;
    /**
     * Like ENABLE_RAW_LOG, these are all false, so any logging they gate stays off until a flag is
     * set to true and the reading classes are rebuilt.
     */
    public static final boolean ENABLE_SYNC_LOG = false;
    public static final boolean ENABLE_DB_LOG = false;
    public static final boolean ENABLE_SLEEP_LOG = false;
    // 用户对应的Key
    public static final String USER_KEY = "user_key";
    // 用户对应的昵称
    public static final String USER_NICK = "user_nick";
    /**
     * Each key must keep distinct text; two constants sharing the same string would read and write
     * the same entry even though their names differ.
     */
    public static final String TARGET_STEPS = "target_steps";
    public static final String TARGET_SLEEP = "target_sleep";
    public static final String STEPS = "steps";
    public static final String HEART_RATE = "heart_rate";
    /**
     * KILOMETERS and MILES are keys ("kilometers", "miles") and are not interchangeable with the
     * unit values KM ("km") and MI ("mi").
     */
    public static final String KILOMETERS = "kilometers";
    public static final String MILES = "miles";
    public static final String SYSTOLIC = "systolic";
    public static final String DIASTOLIC = "diastolic";
    /**
     * This is not the same key as HEART_RATE ("heart_rate"). A value stored under one is not found
     * under the other.
     */
    public static final String HEARTRATE = "heartrate";
    // 固件版本号
    public static final String FIRMWARE_VERSION = "firmware_version";
    // 电池百分比
    public static final String BATTERY = "battery";
    // 默认连接的手环
    public static final String TARGET_DEV_NAME = "target_name";
    /**
     * The stored text drops the "dev" part of the constant name: TARGET_DEV_NAME is "target_name"
     * and this one is "target_address".
     */
    public static final String TARGET_DEV_ADDRESS = "target_address";
    // 自动连接开关
    public static final String AUTO_CONNECT = "auto_connect";
    // 手机通知
    public static final String MESSAGE_NOTIFICATION = "message_notification";
    public static final String CALL_NOTIFICATION = "call_notification";
    public static final String WECHAT_NOTIFICATION = "wechat_notification";
    public static final String QQ_NOTIFICATION = "qq_notification";
    /**
     * The text is "fb_notification", not "facebook_notification", unlike the other notification
     * keys, whose text matches the constant name.
     */
    public static final String FACEBOOK_NOTIFICATION = "fb_notification";
    public static final String TWITTER_NOTIFICATION = "twitter_notification";
    public static final String INSTAGRAM_NOTIFICATION = "instagram_notification";
    public static final String WHATSAPP_NOTIFICATION = "whatsapp_notification";
    // 长坐提醒
    public static final String LONG_SIT = "long_sit";
    public static final String LONG_SIT_TIME = "long_sit_time";
    // 震动提醒
    public static final String VIBRATE = "message_shock";
    // 提示弹窗
    public static final String EXCEPTIONS_PROMPT = "exceptions_prompt";
    // 防丢器
    public static final String PROTECT_DEVICE = "protect_device";
    // 找手环
    public static final String FIND_BAND = "find_band";
    // 手环位置
    public static final String BAND_LOCATION = "band_location";
    // 自拍
    public static final String SELFIE = "selfie";
    // 心率、血压检测
    public static final String HEART_RATE_TEST = "heart_rate_test";
    public static final String BLOOD_PRESSURE_TEST = "blood_pressure_test";
    // 是否自同步
    public static final String AUTO_SYNCED = "auto_synced";
    // 最后一次同步时间
    public static final String LAST_SYNC_TIME = "last_autosync_time";
    /**
     * This is not LAST_SYNC_TIME with a suffix, because LAST_SYNC_TIME's text is
     * "last_autosync_time". The two keys name separate entries.
     */
    public static final String LAST_SYNC_TIME_LONG = "last_sync_time_long";
    // 是否支持微信运动
    public static final String SUPPORT_WERUN = "support_werun";
    // 是否更新步数
    public static final String UPDATE_STEPS = "update_steps";
    // 单位
    public static final String UNIT = "unit";
    public static final String ENABLE_GOOGLE_FIT = "enable_google_fit";
    public static final String MANUAL_DISCONNECT = "manual_disconnect";
    public static final String USER_AGE = "user_age";
    public static final String USER_WEIGHT = "user_weight";
    public static final String USER_HEIGHT = "user_height";
    public static final String USER_SEX = "user_sex";
    // APK更新
    public static final String APK_VNAME = "apk_vname";
    public static final String APK_VCODE = "apk_vcode";
    public static final String APK_UPDATE_TIME = "apk_update_time";
    public static final String APK_FILENAME = "apk_filename";
    public static final String APK_NAME = "apk_name";

    /**
     * The text has an underscore the constant name lacks: "display_time_format" against
     * DISPLAY_TIMEFORMAT.
     */
    public static final String DISPLAY_TIMEFORMAT = "display_time_format";
    public static final String DISPLAY_BLOOD_PRESSURE = "display_blood_pressure";
    public static final String DISPLAY_HR_ASSIST = "display_hr_assist";
    public static final String DISPLAY_ROTATE_TO_SWITCH = "display_rotate_to_switch";
    public static final String DISPLAY_LIFT_TO_VIEW = "display_lift_to_view";
    public static final String DISPLAY_BATT = "display_batt";
    public static final String DISPLAY_HR = "display_hr";
    public static final String DISPLAY_STEPS = "display_steps";
    public static final String DISPLAY_CALORIES = "display_calories";
    public static final String DISPLAY_DISTANCE = "display_distance";
    public static final String DISPLAY_LANGUAGE = "display_language";
    /**
     * Unlike every other key, this text is camelCase ("forceSetTimeFormat"), so any code matching
     * it must use that exact casing.
     */
    public static final String FORCE_SET_TIME_FORMAT = "forceSetTimeFormat";
    public static final String STATE = "state";

    // 目标步数改变
    public static final String ACTION_TARGET_STEPS_CHANGED = "com.obneno.ring.bizzaroplus.ACTION_TARGET_STEPS_CHANGED";
    // 目标睡眠改变
    public static final String ACTION_TARGET_SLEEP_CHANGED = "com.obneno.ring.bizzaroplus.ACTION_TARGET_SLEEP_CHANGED";
    // 单位改变
    public static final String ACTION_UNIT_CHANGED = "com.obneno.ring.bizzaroplus.ACTION_UNIT_CHANGED";
    // 心率
    public static final String ACTION_HEART_RATE_CHANGED = "com.obneno.ring.bizzaroplus.ACTION_HEART_RATE_CHANGED";
    /**
     * Each action string is PACKAGE_NAME's text plus "." plus the constant's own name. For
     * example, this one is "com.obneno.ring.bizzaroplus" + "." + "ACTION_BLOOD_PRESSURE_CHANGED".
     * They are literals, not built from PACKAGE_NAME, so changing PACKAGE_NAME does not change
     * them.
     */
    public static final String ACTION_BLOOD_PRESSURE_CHANGED = "com.obneno.ring.bizzaroplus.ACTION_BLOOD_PRESSURE_CHANGED";
    public static final String ACTION_READ_FIRMWARE_VERSION = "com.obneno.ring.bizzaroplus.ACTION_READ_FIRMWARE_VERSION";
    // 收到短信
    public static final String ACTION_RECV_SMS = "com.obneno.ring.bizzaroplus.ACTION_RECV_SMS";
    // 收到微信通知
    public static final String ACTION_WECHAT_NOTIFICATION = "com.obneno.ring.bizzaroplus.ACTION_WECHAT_NOTIFICATION";
    // 收到QQ通知
    public static final String ACTION_QQ_NOTIFICATION = "com.obneno.ring.bizzaroplus.ACTION_QQ_NOTIFICATION";
    // 收到来电提醒
    public static final String ACTION_INCOMING_RINGING = "com.obneno.ring.bizzaroplus.ACTION_INCOMING_RINGING";
    public static final String ACTION_INCOMING_OFFHOOK = "com.obneno.ring.bizzaroplus.ACTION_INCOMING_OFFHOOK";
    public static final String ACTION_INCOMING_IDLE = "com.obneno.ring.bizzaroplus.ACTION_INCOMING_IDLE";
    public static final String ACTION_FACEBOOK_NOTIFICATION = "com.obneno.ring.bizzaroplus.ACTION_FACEBOOK_NOTIFICATION";
    public static final String ACTION_FACEBOOK_MESSAGE_NOTIFICATION = "com.obneno.ring.bizzaroplus.ACTION_FACEBOOK_MESSAGE_NOTIFICATION";
    public static final String ACTION_TWITTER_NOTIFICATION = "com.obneno.ring.bizzaroplus.ACTION_TWITTER_NOTIFICATION";
    public static final String ACTION_INSTAGRAM_NOTIFICATION = "com.obneno.ring.bizzaroplus.ACTION_INSTAGRAM_NOTIFICATION";
    public static final String ACTION_WHATSAPP_NOTIFICATION = "com.obneno.ring.bizzaroplus.ACTION_WHATSAPP_NOTIFICATION";
    // 收到自拍广播
    public static final String ACTION_SELFIE_DETECTED = "com.obneno.ring.bizzaroplus.ACTION_SELFIE_DETECTED";
    // 收到长坐广播
    public static final String ACTION_LONGSIT_DETECTED = "com.obneno.ring.bizzaroplus.ACTION_LONGSIT_DETECTED";
    // 电池电量
    public static final String ACTION_READ_BATTERY = "com.obneno.ring.bizzaroplus.ACTION_READ_BATTERY";
    // 同步开始
    public static final String ACTION_START_SYNCING = "com.obneno.ring.bizzaroplus.ACTION_START_SYNCING";
    // 连接成功
    public static final String ACTION_GATT_CONNECTED = "com.obneno.ring.bizzaroplus.ACTION_GATT_CONNECTED";
    // 连接断开
    public static final String ACTION_GATT_DISCONNECTED = "com.obneno.ring.bizzaroplus.ACTION_GATT_DISCONNECTED";
    // 服务发现完成
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.obneno.ring.bizzaroplus.ACTION_GATT_SERVICES_DISCOVERED";
    // 显示同步进度条
    public static final String ACTION_SHOW_SYNCING_DIALOG = "com.obneno.ring.bizzaroplus.ACTION_SHOW_SYNCING_DIALOG";
    // 请求自动同步
    public static final String ACTION_START_AUTO_SYNC = "com.obneno.ring.bizzaroplus.ACTION_START_AUTO_SYNC";
    // 请求手动同步
    public static final String ACTION_START_MANUAL_SYNC = "com.obneno.ring.bizzaroplus.ACTION_START_MANUAL_SYNC";
    // 同步结束
    public static final String ACTION_SYNC_END = "com.obneno.ring.bizzaroplus.ACTION_SYNC_END";
    public static final String ACTION_FIND_WRISTBAND = "com.obneno.ring.bizzaroplus.ACTION_FIND_WRISTBAND";
    public static final String ACTION_FIND_WRISTBAND_SUCCESSFUL = "com.obneno.ring.bizzaroplus.ACTION_FIND_WRISTBAND_SUCCESSFUL";
    public static final String ACTION_SET_TIME_SUCCESSFUL = "com.obneno.ring.bizzaroplus.ACTION_SET_TIME_SUCCESSFUL";
    // APK下载完成
    public static final String ACTION_APK_DOWNLOADED = "com.obneno.ring.bizzaroplus.ACTION_APK_DOWNLOADED";
    // APK检查更新完毕
    public static final String ACTION_APK_SEARCHED = "com.obneno.ring.bizzaroplus.ACTION_APK_SEARCHED";
    // OTA升级请求
    public static final String ACTION_OTA_REQUEST = "com.obneno.ring.bizzaroplus.ACTION_OTA_REQUEST";
    // OTA升级确认
    public static final String ACTION_OTA_CONFIRMED = "com.obneno.ring.bizzaroplus.ACTION_OTA_CONFIRMED";
    // OTA检查更新完毕
    public static final String ACTION_OTA_SEARCHED = "com.obneno.ring.bizzaroplus.ACTION_OTA_SEARCHED";
    // 通知UI层，OTA升级进度
    public static final String ACTION_OTA_PROGRESS = "com.obneno.ring.bizzaroplus.ACTION_OTA_PROGRESS";
    // 设置血压测试
    public static final String ACTION_SET_BLOOD_PRESSURE_TEST = "com.obneno.ring.bizzaroplus.ACTION_SET_BLOOD_PRESSURE_TEST";
    // 设置心率测试
    public static final String ACTION_SET_HEART_RATE_TEST = "com.obneno.ring.bizzaroplus.ACTION_SET_HEART_RATE_TEST";
    // 设置用户信息
    public static final String ACTION_SET_PROFILE = "com.obneno.ring.bizzaroplus.ACTION_SET_PROFILE";
    // 设置防丢器
    public static final String ACTION_SET_PROTECT = "com.obneno.ring.bizzaroplus.ACTION_SET_PROTECT";
    // 设置长坐
    public static final String ACTION_SET_LONGSIT = "com.obneno.ring.bizzaroplus.ACTION_SET_LONGSIT";
    // 设置自拍
    public static final String ACTION_SET_SELFIE = "com.obneno.ring.bizzaroplus.ACTION_SET_SELFIE";
    // 设置震动
    public static final String ACTION_SET_VIBRATE = "com.obneno.ring.bizzaroplus.ACTION_SET_VIBRATE";
    // 设置智能闹钟
    public static final String ACTION_SET_SMART_ALARM = "com.obneno.ring.bizzaroplus.ACTION_SET_SMART_ALARM";
    // 清除数据
    public static final String ACTION_CLEAR_DATA = "com.obneno.ring.bizzaroplus.ACTION_CLEAR_DATA";
    // 设置显示
    public static final String ACTION_SET_DISPLAY = "com.obneno.ring.bizzaroplus.ACTION_SET_DISPLAY";
    public static final String ACTION_CHK_DISPLAY = "com.obneno.ring.bizzaroplus.ACTION_CHK_DISPLAY";
    /**
     * These are short unprefixed keys, unlike the action strings around them. DEV_BATT_STATUS
     * ("batt_status") and DEV_BATT_PERCENTAGE are separate from BATTERY ("battery") and name
     * different entries.
     */
    public static final String CONNECTION_STATE = "conn_state";
    public static final String HAS_CONTENT = "has_content";
    public static final String HAS_SCREEN = "has_screen";
    public static final String DEV_BATT_STATUS = "batt_status";
    public static final String DEV_BATT_PERCENTAGE = "batt_percentage";
    public static final String DEV_INFO_NAME = "dev_info_name";
    public static final String DEV_INFO_ADDR = "dev_info_addr";
    public static final String CHK_DISPLAY_UI = "chk_display_ui";
    public static final String DATA_ADDRESS = "data_address";
    public static final String OTA_FILENAME = "ota_filename";
    public static final String INCOMING_NUMBER = "incoming_number";
    /**
     * APK_CURRENT_LENGTH and APK_TOTAL_LENGTH are plain keys, while ACTION_APK_CURRENT_LENGTH and
     * ACTION_APK_TOTAL_LENGTH below are package-prefixed actions. The matching suffixes do not
     * make a key usable as an action.
     */
    public static final String APK_CURRENT_LENGTH = "apk_current_length";
    public static final String APK_TOTAL_LENGTH = "apk_total_length";
    public static final String OTA_VERSION = "ota_version";
    public static final String ACTION_ACTION_CHANGED = "com.obneno.ring.bizzaroplus.ACTION_ACTION_CHANGED";
    public static final String ACTION_APK_CURRENT_LENGTH = "com.obneno.ring.bizzaroplus.ACTION_APK_CURRENT_LENGTH";
    public static final String ACTION_APK_TOTAL_LENGTH = "com.obneno.ring.bizzaroplus.ACTION_APK_TOTAL_LENGTH";
    /**
     * A new action added here should keep the same PACKAGE_NAME + "." + constant-name form, so
     * that it stays distinct from every key.
     */
    public static final String ACTION_REQUEST_RECONNECT = "com.obneno.ring.bizzaroplus.ACTION_REQUEST_RECONNECT";

}
