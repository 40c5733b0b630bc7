/*
 * Shares one record as a Kakao feed message: a title and image, plus one button whose link carries
 * the record's fields as execution parameters. When KakaoTalk sharing is available, the SDK
 * returns an intent that the callback starts. Otherwise the same template becomes a web-share URL
 * opened in a custom tab. Errors on both paths are only logged, and the caller gets no result.
 */
package kr.go.mw.share;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.kakao.sdk.common.util.KakaoCustomTabsClient;
import com.kakao.sdk.share.ShareClient;
import com.kakao.sdk.share.WebSharerClient;
import com.kakao.sdk.share.model.SharingResult;
import com.kakao.sdk.template.model.Button;
import com.kakao.sdk.template.model.Content;
import com.kakao.sdk.template.model.FeedTemplate;
import com.kakao.sdk.template.model.Link;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kr.go.mw.config.AppConfig;

@SuppressWarnings("ALL")
public class KakaoShare {

    public Context mContext;

    public static String TAG = "SNSkakao";

    public KakaoShare(Context context) {

        mContext = context;

    }

    /**
     * Null or zero-length text becomes a single space, e.g. null gives " ". Non-empty text is
     * returned unchanged.
     */
    private static String nonEmptyOrSpace(String txt) {

		String space = " ";

		if (txt == null || txt.length() == 0) return space;

		return txt;
	}

    public static void shareToKakao(Context context, String  image_url, String title,
                                    String subtitle, String emogcode, String type, String addrroad, String addrlage, String lat, String lon){

        // Only image_url and emogcode are padded; the other arguments go into params as given,
        // null included.
        image_url = nonEmptyOrSpace(image_url);
        emogcode = nonEmptyOrSpace(emogcode);

        // The same map is passed as both the Android and the iOS execution parameters of the
        // button link.
        final Map<String, String> params = new HashMap<>();
        params.put("emogcode", emogcode);
        params.put("type", type);
        params.put("title", title);
        params.put("addrroad", addrroad);
        params.put("addrlage", addrlage);
        params.put("lat", lat);
        params.put("lon", lon);

        // emogcode is appended without URL encoding, so characters such as a space or '&' pass
        // through raw.
        String app_link = AppConfig.SERVER + "/applayer.do?emogcode=" + emogcode;


        // The content link uses image_url for both its web and mobile-web URL. The two null
        // arguments leave out the item content and social sections.
        FeedTemplate defaultFeed = new FeedTemplate(
                new Content(
                        title,
                        image_url,
                        new Link(
                                image_url,
                                image_url)
                ),
                null,
                null,
                Arrays.asList(
                                new Button(
                                        "앱으로 보기",
                                        new Link(
                                                app_link,
                                                app_link,
                                                params,
                                                params
                                        )
                                )
                )
        );

        // Invoked by the SDK with either an error or a result. On success, the returned intent has
        // to be started here, or KakaoTalk never opens.
        Function2<SharingResult, Throwable, Unit>  callback = (sharingResult, error) -> {

            if (error != null) {

                Log.e(TAG, String.valueOf(error));
                AppConfig.vlog(1, "Exception : "+error.getMessage());
            }
            else if (sharingResult != null) {
                Log.d(TAG, "카카오톡 공유 성공 "+sharingResult.getIntent());

                context.startActivity(sharingResult.getIntent());

                Log.w(TAG, "Warning Msg: "+sharingResult.getWarningMsg());
                Log.w(TAG, "Argument Msg: "+sharingResult.getArgumentMsg());
            }
            // Returning null satisfies the Kotlin Unit return type required by Function2.
            return null;
        };


        boolean availble = ShareClient.getInstance().isKakaoTalkSharingAvailable(context);
        if (availble) {

            ShareClient.getInstance().shareDefault(context, defaultFeed, callback);
        }
        else {

            // 카카오톡이 없으면 웹 공유 페이지를 연다
            Uri url = WebSharerClient.getInstance().makeDefaultUrl(defaultFeed);
            try {
                // If no browser can open the page, the exception is only logged and no share
                // screen appears.
                KakaoCustomTabsClient.INSTANCE.openWithDefault(context, url);
            }catch (UnsupportedOperationException e) {
                Log.e(TAG, e.getMessage());
                AppConfig.vlog(1, "Exception : "+e.getMessage());
            }
        }
    }


}
