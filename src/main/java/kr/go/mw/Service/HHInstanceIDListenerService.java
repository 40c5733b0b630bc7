package kr.go.mw.Service;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.io.IOException;

import kr.go.mw.config.AppConfig;

public class HHInstanceIDListenerService extends FirebaseInstanceIdService {
	@Override
	public void onTokenRefresh() {
		try {
			String token = FirebaseInstanceId.getInstance().getToken();
			// A null token means none is available yet, so nothing is subscribed or stored.
			if(token != null) {
				// The token is saved before the subscription, so an IOException there still keeps it.
				AppConfig.setToken(this, token);
				//토픽을 구독한다.
				GcmPubSub regInstance = GcmPubSub.getInstance(this);
				regInstance.subscribe(token, "/topics/egen_alarm", null);
			}
		} catch (IOException e) {
			AppConfig.vlog(2, "HHInstanceIDListenerService onTokenRefresh Error : " + e.getMessage());
		}
	}
}
