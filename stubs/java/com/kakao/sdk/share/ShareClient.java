// Stand-in for the Kakao SDK's ShareClient (not served; tells whether KakaoTalk is installed and
// answers a share with the intent that opens KakaoTalk on the template).
package com.kakao.sdk.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.kakao.sdk.share.model.SharingResult;
import com.kakao.sdk.template.model.FeedTemplate;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class ShareClient {
    private static final String KAKAOTALK_PACKAGE = "com.kakao.talk";
    private static final ShareClient INSTANCE = new ShareClient();

    private ShareClient() {
    }

    public static ShareClient getInstance() {
        return INSTANCE;
    }

    public boolean isKakaoTalkSharingAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(KAKAOTALK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void shareDefault(Context context, FeedTemplate template, Function2<? super SharingResult, ? super Throwable, Unit> callback) {
        // Builds the intent locally and calls back at once with empty warning maps and no error.
        // The Kakao SDK first validates the template with Kakao's server.
        Intent intent = new Intent(Intent.ACTION_VIEW, WebSharerClient.withTemplate("kakaolink://send", template))
                .setPackage(KAKAOTALK_PACKAGE);
        callback.invoke(new SharingResult(intent, new HashMap<String, String>(), new HashMap<String, String>()), null);
    }
}
