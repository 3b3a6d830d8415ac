/*
 * Turns each incoming push payload, a JSON string in the "body" extra, into a status-bar
 * notification and then reports the message as clicked. A payload with no extras gets a plain
 * notification that opens SplashActivity. A payload with extras gets a custom layout, and every
 * extra is copied onto the launch intent. For such payloads the "type" extra and the stored login
 * decide which screen opens. Any exception while parsing or building is caught and logged, and the
 * message is then not reported.
 */
package com.dalritor.dealer.activity.setting;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.dalritor.dealer.R;
import com.dalritor.dealer.activity.main.SplashActivity;
import com.dalritor.dealer.activity.my.LoginActivity;
import com.dalritor.dealer.activity.my.ReservationActivity;
import com.dalritor.dealer.data.UserManager;
import com.dalritor.dealer.util.DealerUtil;
import com.umeng.message.UTrack;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;

import java.util.Map;

import org.json.JSONObject;

public class PushIntentService extends UmengBaseIntentService {

	private static final String TAG = PushIntentService.class.getName();
	// 促销活动消息类型
	public static final String PROMO = "promo";

	/**
	 * Rebuilt for every message in onMessage, so it holds only the builder for the latest message.
	 */
	private NotificationCompat.Builder mBuilder;

	@Override
	protected void onMessage(Context context, Intent intent) {
		super.onMessage(context, intent);
		try {
			String message = intent.getStringExtra("body");
			// A body that is missing or is not valid JSON makes this throw, which is caught at the
			// end of the method.
			UMessage msg = new UMessage(new JSONObject(message));
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			mBuilder = new NotificationCompat.Builder(this);
			mBuilder.setTicker(msg.title + "  " + msg.text).setContentTitle(msg.title).setContentText(msg.text)
					.setWhen(System.currentTimeMillis()).setAutoCancel(true).setOngoing(false)
					.setDefaults(Notification.DEFAULT_VIBRATE).setSmallIcon(R.drawable.ic_launcher);
			// A null map and an empty map are treated the same and take the plain-notification
			// path.
			if (msg.extra == null || msg.extra.size() == 0) {
				Intent resultIntent = new Intent(this, SplashActivity.class);// new
																				// Intent对象，用于打开恰当的Activity
				resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The request code comes from uptime, so each PendingIntent is distinct. With
				// FLAG_UPDATE_CURRENT, a repeated code would instead overwrite the extras of an
				// earlier pending intent.
				mBuilder.setContentIntent(PendingIntent.getActivity(this, (int) SystemClock.uptimeMillis(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT));
				// The fixed id 0 means each new plain notification replaces the previous plain
				// one.
				mNotificationManager.notify(0, mBuilder.getNotification());
			} else {
				RemoteViews view_custom = new RemoteViews(getPackageName(), R.layout.view_custom);
				view_custom.setImageViewResource(R.id.custom_icon, R.drawable.ic_launcher);
				view_custom.setTextViewText(R.id.tv_custom_title, msg.title);
				view_custom.setTextViewText(R.id.tv_custom_content, msg.text);
				view_custom.setTextViewText(R.id.tv_custom_time, DealerUtil.getTimeToNotification());
				mBuilder.setContent(view_custom);
				Intent resultIntent = new Intent();// new
													// Intent对象，用于打开恰当的Activity
				String type = msg.extra.get("type");
				if (PROMO.equals(type)) {
					UserManager mUserManager = new UserManager(getApplicationContext());
					mUserManager = mUserManager.LoadUserInfo();
					resultIntent = addMessageToIntent(resultIntent, msg);
					// A user counts as logged out when either the stored phone or the stored
					// password is empty.
					if (TextUtils.isEmpty(mUserManager.getPhone()) || TextUtils.isEmpty(mUserManager.getPassword()))// 未登录用户
						resultIntent.setClass(this, LoginActivity.class);
					else {
						resultIntent.setClass(this, ReservationActivity.class);
					}
				} else {
					resultIntent.setClass(this, SplashActivity.class);
					resultIntent = addMessageToIntent(resultIntent, msg);
				}
				// setFlags overwrites any earlier flags, so NEW_TASK must be added after it.
				// Swapping the two calls would drop NEW_TASK, which a start from a service context
				// needs.
				resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// 创建不同的PendingIntent
				mBuilder.setContentIntent(PendingIntent.getActivity(this, (int) SystemClock.uptimeMillis(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT));

				// 注册一个通知(notification)
				Notification notify = mBuilder.getNotification();
				// The custom view is also set directly on the built Notification, alongside the
				// builder's setContent.
				notify.contentView = view_custom;
				// 发送通知到状态栏，使用Notification对象
				mNotificationManager.notify((int) SystemClock.uptimeMillis(), notify);

			}
			// 通知打开完成后，上报消息点击
			UTrack.getInstance(context).trackMsgClick(msg, true);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Copies every extra whose key is not null onto the given intent and returns that same intent.
	 * If the intent, the message or its extras are null, the intent is returned unchanged. For
	 * example, extras {type: promo, id: 7} become two string extras, "type" and "id".
	 */
	private Intent addMessageToIntent(Intent intent, UMessage msg) {
		if (intent == null || msg == null || msg.extra == null) {
			return intent;
		}
		for (Map.Entry<String, String> entry : msg.extra.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			if (key != null) {
				intent.putExtra(key, value);
			}
		}
		return intent;
	}

}
