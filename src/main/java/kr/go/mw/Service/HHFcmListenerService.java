/*
 * Receives Firebase data messages and turns them into a system notification plus a PushPopup
 * screen. A message goes ahead only if its data map, as JSON text, is at least 10 characters long,
 * AppConfig initializes, and title and msg can be read. Finally the stored settings are loaded,
 * and nothing is shown when AppConfig.PUSH_ENABLE is false.
 */
package kr.go.mw.Service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import kr.go.mw.Intro.Intro;
import kr.go.mw.Popup.PushPopup;
import kr.go.drarenex.R;
import kr.go.mw.config.AppConfig;

import org.json.JSONObject;

public class HHFcmListenerService extends FirebaseMessagingService {
	public static String TAG = HHFcmListenerService.class.getSimpleName();
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		String jsonString = null;
		Map<String, String> data = null;
		vlog(1,"FCM[알림받음] onMessageReceived from ");
		try {
			String from = remoteMessage.getFrom();
			data = remoteMessage.getData();
			JSONObject jsonObject = new JSONObject(data);
			jsonString = jsonObject.toString();
			vlog(1,"FCM[알림받음] onMessageReceived from : " + from);
			vlog(1,"FCM[알림받음]  onMessageReceived json : " + jsonObject.toString());
		} catch (NullPointerException e) {
			vlog(2,"FCM[알림받음] Error 01 : " + e.getMessage());
		}

		// An empty data map serializes to "{}" (2 characters), so it is rejected here along with a
		// missing map.
		if(jsonString == null || jsonString.length() < 10){
			return;
		}

		//환경설정을 초기화 한다.
		try {
			AppConfig.InitConfig();
		} catch (RuntimeException e) {
			vlog(2,"FCM[알림받음] Error 02 : " + e.getMessage());
			return;
		}

		String type;
		String title;
		String msg;

		try {
			type = data.get("type");
			title = data.get("title");
			msg = data.get("msg");
			// Turns the literal escape text backslash-r backslash-n into a real line break; a
			// missing msg throws NullPointerException here and ends handling.
			msg = msg.replace("\\r\\n", "\n");
		} catch (ClassCastException cce) {
			vlog(2,"FCM[알림받음]  type error");
			return;
		}catch (NullPointerException npe) {
			vlog(2,"FCM[알림받음]  type error");
			return;
		}

		AppConfig.LOAD_SETTING(this);
		if (AppConfig.PUSH_ENABLE) {
			showNotification(title, msg);
		} else {
			vlog(2,"FCM[알림받음][무시] 푸시 받지않게 설정됨");
		}
	}

	private void showNotification(String title, String msg) {
		vlog(2,"FCM[알림 받음] ShowNoti title : " + title);
		vlog(2,"FCM[알림 받음] ShowNoti msg : " + msg);
		try {

			Intent intent = new Intent(this, Intro.class);

			PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);

			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			Notification.Builder builder = new Notification.Builder(this);
			builder.setSmallIcon(R.mipmap.app_icon_r);
			builder.setContentTitle(title);
			builder.setTicker(msg);
			builder.setStyle(new Notification.BigTextStyle().bigText(msg));
			builder.setContentIntent(pIntent);
			Notification notification = builder.build();
			// Replaces the flags with FLAG_AUTO_CANCEL alone, so tapping the notification removes
			// it.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			// A fixed id means each new push replaces the previous notification instead of
			// stacking.
			notificationManager.notify(AppConfig.NOTIFICATION_ID, notification);
			//푸시팝업을 띄운다.
			Intent i = new Intent(this, PushPopup.class);
			//액티비티값 보내기
			PushPopup.title = title;
			PushPopup.msg = msg;

			// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service, not
			// from an activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} catch (RuntimeException e) {
			vlog(2,"FCM[알림 받음] ShowNoti Error : " + e.getMessage());
		}
	}

	public static void vlog(int type,String message){
	}

}
