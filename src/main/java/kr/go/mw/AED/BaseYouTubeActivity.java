/*
 * Base for YouTube player screens that handles failed player initialization. A user-recoverable
 * error shows the library's dialog with request code 1, and when that dialog's result comes back,
 * onActivityResult initializes the view from getPlayerView again. Any other error shows a long
 * toast. Subclasses supply the player view and the success handler.
 */
package kr.go.mw.AED;

import android.content.Intent;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

import kr.go.mw.config.AppConfig;

public abstract class BaseYouTubeActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener
{
    public void GetMessage(String msg)
    {
        AppConfig.vlog(1, "GetMessage : " + msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 1 matches the one given to getErrorDialog below, so only a return from that
        // dialog retries initialization.
        if( requestCode == 1 )
        {
            getPlayerView().initialize(AppConfig.GOOGLE_MAP_KEY, this);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason)
    {
        if( errorReason.isUserRecoverableError() )
        {
            errorReason.getErrorDialog( this, 1).show();
        }
        else
        {
            String errorMessage = String.format("유튜브 초기화 오류 : %s", errorReason.toString());
            Toast.makeText( this, errorMessage, Toast.LENGTH_LONG ).show();
        }
    }

    abstract protected YouTubePlayer.Provider getPlayerView();

    @Override
    abstract public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored);
}
