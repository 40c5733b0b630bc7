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
				//토픽을 구독한다.
				GcmPubSub regInstance = GcmPubSub.getInstance(this);
				// The subscription runs before the token is saved, so an IOException leaves the
				// token unsaved.
				regInstance.subscribe(token, "/topics/egen_alarm", null);
				AppConfig.setToken(this, token);
			}
		} catch (IOException e) {
			AppConfig.vlog(2, "HHInstanceIDListenerService onTokenRefresh Error : " + e.getMessage());
		}
	}
}
