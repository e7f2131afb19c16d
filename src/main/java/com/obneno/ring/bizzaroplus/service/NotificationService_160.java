/*
 * Watches notifications posted on the device and forwards those from selected messaging apps as
 * broadcasts limited to this app. The posting package is matched by substring against the
 * PACKAGENAME_ constants in a fixed else-if order, so only the first matching group is handled.
 * Each group has its own action and a SharedPreferences switch that defaults to off. Forwarded
 * intents carry "has_content", plus "push_content" with the notification's EXTRA_TEXT when
 * present, and some groups drop particular texts or titles. The other lifecycle callbacks only log
 * or delegate to the framework.
 */
package com.obneno.ring.bizzaroplus.service;

import android.app.Notification;
import android.content.Intent;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.obneno.ring.bizzaroplus.utils.SPUtils;

public class NotificationService_160 extends NotificationListenerService {
	public static final String TAG = NotificationService_160.class
			.getSimpleName();
	/**
	 * DEBUG is a compile-time constant true, so every Log.i call here runs.
	 */
	public static final boolean DEBUG = true;

	/**
	 * QQ HD: 手机QQ HD版
	 */
	public static final String PACKAGENAME_QQ_HD = "com.tencent.minihd.qq";

	/**
	 * QQ i
	 */
	public static final String PACKAGENAME_QQ_I = "com.tencent.mobileqqi";

	/**
	 * QQ Lite
	 */
	public static final String PACKAGENAME_QQ_LITE = "com.tencent.qqlite";

	/**
	 * QQ:正常版QQ
	 */
	public static final String PACKAGENAME_QQ = "com.tencent.mobileqq";

	/**
	 * 微信
	 */
	public static final String PACKAGENAME_WECHAT = "com.tencent.mm";

	/**
	 * LINE
	 */
	public static final String PACKAGENAME_LINE = "jp.naver.line.android";

	/**
	 * FB
	 */
	public static final String PACKAGENAME_FACEBOOK = "com.facebook.katana";

	public static final String PACKAGENAME_FACEBOOK_LITE = "com.facebook.lite";
	/**
	 * Messenger
	 */
	public static final String PACKAGENAME_MESSENGER = "com.facebook.orca";

	public static final String PACKAGENAME_MESSENGER_LITE = "com.facebook.mlite";
	/**
	 * TWITTER
	 */
	public static final String PACKAGENAME_TWITTER = "com.twitter.android";

	/**
	 * SKYPE
	 */
	public static final String PACKAGENAME_SKYPE = "com.skype.raider";
	
	@Override
	public void onCreate() {
		if (DEBUG)
			Log.i(TAG, "onCreate()");
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (DEBUG) {
			Log.i(TAG, "onStartCommand()");
		}
		// START_STICKY asks the system to recreate the service after it is killed; the intent is
		// not used.
		return START_STICKY;
	}

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		if (sbn == null) {
			if (DEBUG)
				Log.i(TAG, "sbn == null");
			return;
		} else {
			if (DEBUG)
				Log.i(TAG, "onNotificationPosted() - " + sbn.getPackageName());
		}
		// sbn.getNotification().extras 这个有异常
		try {
			// The checks below only log, but reading extras on a null notification, or calling
			// getCharSequence on null extras, throws NullPointerException, which the catch turns
			// into an early return. Past this block, both the notification and its extras are
			// non-null.
			if (sbn.getNotification() == null) {
				if (DEBUG)
					Log.i(TAG, "sbn.getNotification() == null");
			}
			if (sbn.getNotification().extras == null) {
				if (DEBUG)
					Log.i(TAG, "sbn.getNotification().extras == null");
			}
			// A null EXTRA_TEXT does not throw here; each branch handles it by sending has_content
			// false.
			if (sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT) == null) {
				if (DEBUG)
					Log.i(TAG,
							"sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT) == null");
			}
		} catch (NullPointerException e) {
			return;
		}

		String packageName = sbn.getPackageName();
		// contains() is used rather than equals(), so any package whose name includes a constant
		// matches that branch.
		if (packageName.contains(PACKAGENAME_WECHAT)) {
			// 微信
			// 开关默认为关
			boolean isWeChatNotify = (boolean) SPUtils.get(getBaseContext(),
					"wechat_notification", false);
			// Without text the broadcast still goes out with has_content false, so the receiver
			// learns that a notification arrived.
			if (isWeChatNotify) {
				boolean isTextNull = true;
				String extraText = "";
				Intent wechatNotification = new Intent(
						"com.obneno.ring.bizzaroplus.ACTION_WECHAT_NOTIFICATION");
				// setPackage confines the broadcast to receivers in this app.
				wechatNotification.setPackage(getPackageName());
				if (sbn.getNotification().extras
						.getCharSequence(Notification.EXTRA_TEXT) != null) {
					isTextNull = false;
					extraText = sbn.getNotification().extras
							.getCharSequence(Notification.EXTRA_TEXT)
							.toString();
				}

				// A text that is present but empty still counts as content and is sent with
				// has_content true.
				if (isTextNull) {
					if (DEBUG)
						Log.i(TAG, "isTextNull = " + isTextNull);
					wechatNotification.putExtra("has_content", false);
					sendBroadcast(wechatNotification);
				} else {
					if (DEBUG)
						Log.i(TAG, "extraText = " + extraText);
					if (extraText.contains("语音聊天中")) {
						// 如果在收到微信通知的时候正在语音聊天，就不做广播，退 出方法
						return;
					} else {
						wechatNotification.putExtra("has_content", true);
						wechatNotification.putExtra("push_content", extraText);
						sendBroadcast(wechatNotification);
					}
				}
			}
		} else if (packageName.contains(PACKAGENAME_QQ)
				|| packageName.contains(PACKAGENAME_QQ_I)
				|| packageName.contains(PACKAGENAME_QQ_HD)
				|| packageName.contains(PACKAGENAME_QQ_LITE)) {

			// 开关默认为关
			boolean isQQNotify = (boolean) SPUtils.get(getBaseContext(),
					"qq_notification", false);
			if (isQQNotify) {
				// QQ
				boolean isTextNull = true;
				String extraText = "";
				Intent qqNotification = new Intent(
						"com.obneno.ring.bizzaroplus.ACTION_QQ_NOTIFICATION");
				qqNotification.setPackage(getPackageName());
				if (sbn.getNotification().extras
						.getCharSequence(Notification.EXTRA_TEXT) != null) {
					isTextNull = false;
					extraText = sbn.getNotification().extras
							.getCharSequence(Notification.EXTRA_TEXT)
							.toString();
				}

				// Missing text is forwarded with has_content false before any colon filtering.
				if (isTextNull) {
					if (DEBUG)
						Log.i(TAG, "isTextNull = " + isTextNull);
					qqNotification.putExtra("has_content", false);
					sendBroadcast(qqNotification);
				} else {
					if (DEBUG)
						Log.i(TAG, "extraText = " + extraText);
					// Text that splits into exactly two parts on ':' is dropped: "Tom:hi" gives 2
					// parts and no broadcast, while "hi" (1 part) and "a:b:c" (3 parts) are sent.
					// split also drops trailing empty parts, so "Tom:" gives 1 part and is sent.
					String str[] = extraText.split(":");
					if (str.length != 2) {
						qqNotification.putExtra("has_content", true);
						qqNotification.putExtra("push_content", extraText);
						sendBroadcast(qqNotification);
					} else {
						return;
					}
				}
			}

		} else if (packageName.contains(PACKAGENAME_FACEBOOK) || packageName.contains(PACKAGENAME_FACEBOOK_LITE)) {
			// 开关默认为关
			boolean isFBNotify = (boolean) SPUtils.get(getBaseContext(),
					"fb_notification", false);
			// This group has no text filter: any text is forwarded as is.
			if (isFBNotify) {
				// Facebook
				boolean isTextNull = true;
				String extraText = "";
				Intent fbNotification = new Intent(
						"com.obneno.ring.bizzaroplus.ACTION_FACEBOOK_NOTIFICATION");
				fbNotification.setPackage(getPackageName());
				if (sbn.getNotification().extras
						.getCharSequence(Notification.EXTRA_TEXT) != null) {
					isTextNull = false;
					extraText = sbn.getNotification().extras
							.getCharSequence(Notification.EXTRA_TEXT)
							.toString();
				}

				if (isTextNull) {
					if (DEBUG)
						Log.i(TAG, "isTextNull = " + isTextNull);
					fbNotification.putExtra("has_content", false);
					sendBroadcast(fbNotification);
				} else {
					if (DEBUG)
						Log.i(TAG, "extraText = " + extraText);
					fbNotification.putExtra("has_content", true);
					fbNotification.putExtra("push_content", extraText);
					sendBroadcast(fbNotification);
				}
			}
		} else if ( packageName.contains(PACKAGENAME_MESSENGER )|| packageName.contains(PACKAGENAME_MESSENGER_LITE)){
			// FB Messngger
			// 开关默认为关
			boolean isMessengerNotify = (boolean) SPUtils.get(getBaseContext(),
					"fb_notification", false);
			// Reads the same "fb_notification" key as the branch above, so one switch controls
			// both groups.
			if (isMessengerNotify) {
				// Facebook
				boolean isTextNull = true;
				String extraText = "";
				Intent messengerNotification = new Intent(
						"com.obneno.ring.bizzaroplus.ACTION_FACEBOOK_MESSAGE_NOTIFICATION");
				messengerNotification.setPackage(getPackageName());
				if (sbn.getNotification().extras
						.getCharSequence(Notification.EXTRA_TEXT) != null) {
					isTextNull = false;
					extraText = sbn.getNotification().extras
							.getCharSequence(Notification.EXTRA_TEXT)
							.toString();
				}
				// EXTRA_TITLE is read only to filter chat-head status notifications; it is never
				// put in the broadcast.
				String title = "";
				if (sbn.getNotification().extras
						.getCharSequence(Notification.EXTRA_TITLE) != null) {
					title = sbn.getNotification().extras
							.getCharSequence(Notification.EXTRA_TITLE)
							.toString();
					if (DEBUG)
						Log.i(TAG, "title = " + title);
				}

				// Missing text is forwarded with has_content false without looking at the title,
				// so chat-head notifications without text still go out.
				if (isTextNull) {
					if (DEBUG)
						Log.i(TAG, "isTextNull = " + isTextNull);
					messengerNotification.putExtra("has_content", false);
					sendBroadcast(messengerNotification);
				} else {
					// Titles are compared case-insensitively against a fixed set of translations
					// of the chat-head status title. A match sends nothing, while an empty title
					// never matches and its text is forwarded.
					if (DEBUG)
						Log.i(TAG, "extraText = " + extraText);
					// (Title判断) chat head泡泡信息屏蔽掉
					if (title.equalsIgnoreCase("浮动聊天头像使用中")
							|| title.equalsIgnoreCase("聊天大頭貼使用中")
							|| title.equalsIgnoreCase("Chat heads active")
							|| title.equalsIgnoreCase("Chatsymbole aktiv")
							|| title.equalsIgnoreCase("Burbujas de chat activas")
							|| title.equalsIgnoreCase("Bulles de discussion activées")
							|| title.equalsIgnoreCase("Actieve chatheads")
							|| title.equalsIgnoreCase("Ícones de chat ativos")
							|| title.equalsIgnoreCase("Активные чат-фото")) {
						return;
					} else {
						// 其他
						messengerNotification.putExtra("has_content", true);
						messengerNotification.putExtra("push_content", extraText);
						sendBroadcast(messengerNotification);
					}
				}
			}

		} else if (packageName.contains(PACKAGENAME_TWITTER)) {
			// 开关默认为关
			boolean isTwitterNotify = (boolean) SPUtils.get(getBaseContext(),
					"twitter_notification", false);
			// Same flow as the unfiltered group above, under the "twitter_notification" key and
			// its own action.
			if (isTwitterNotify) {
				// Twitter
				boolean isTextNull = true;
				String extraText = "";
				Intent twitterNotification = new Intent(
						"com.obneno.ring.bizzaroplus.ACTION_TWITTER_NOTIFICATION");
				twitterNotification.setPackage(getPackageName());
				if (sbn.getNotification().extras
						.getCharSequence(Notification.EXTRA_TEXT) != null) {
					isTextNull = false;
					extraText = sbn.getNotification().extras
							.getCharSequence(Notification.EXTRA_TEXT)
							.toString();
				}

				if (isTextNull) {
					if (DEBUG)
						Log.i(TAG, "isTextNull = " + isTextNull);
					twitterNotification.putExtra("has_content", false);
					sendBroadcast(twitterNotification);
				} else {
					if (DEBUG)
						Log.i(TAG, "extraText = " + extraText);
					twitterNotification.putExtra("has_content", true);
					twitterNotification.putExtra("push_content", extraText);
					sendBroadcast(twitterNotification);
				}
			}
		}
	}

	/**
	 * Removals are only logged; nothing is broadcast when a notification disappears.
	 */
	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		if (DEBUG)
			Log.i(TAG, "onNotificationRemoved() - " + sbn.getPackageName());
	}

	@Override
	public void onListenerConnected() {
		if (DEBUG)
			Log.i(TAG, "onListenerConnected()");
	}

	/**
	 * The binder returned by super is what connects the listener to the system, so this override
	 * must keep returning it.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		if (DEBUG)
			Log.i(TAG, "onBind()");
		return super.onBind(intent);
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		if (DEBUG)
			Log.i(TAG, "onTaskRemoved()");
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		if (DEBUG)
			Log.i(TAG, "onUnbind()");
		return super.onUnbind(intent);
	}
}
