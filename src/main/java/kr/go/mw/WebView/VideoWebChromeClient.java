/*
 * Handles WebView chrome events: it shows HTML5 video full screen in a landscape overlay, replaces
 * JavaScript alert and confirm with MessagePopup dialogs, drives the activity's loading dialog
 * from page progress, and logs console output. onShowCustomView and onHideCustomView work as a
 * pair over customView, fullscreenHolder and customViewCallback. Show attaches the view to the
 * window's decor view and keeps the callback, and hide detaches it and reports back through that
 * callback. The MediaPlayer listener methods start playback once prepared, release the player on
 * completion or error, and log buffering. The activity must be a BaseActivity for the progress
 * handling.
 */
package kr.go.mw.WebView;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import kr.go.drarenex.BaseActivity;
import kr.go.mw.Popup.MessagePopup;
import kr.go.mw.config.AppConfig;

public class VideoWebChromeClient extends WebChromeClient
        implements
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener
{
    /**
     * Non-null exactly while a full-screen view is attached; both show and hide check it before
     * acting.
     */
    private View customView						= null;
    private FullscreenHolder fullscreenHolder	= null;
    /**
     * Callback from the current onShowCustomView, called on hide to tell the WebView the view has
     * gone.
     */
    private CustomViewCallback customViewCallback;
    private Activity activity					= null;

    public VideoWebChromeClient( Activity activity )
    {
        this.activity = activity;
    }

    @Override
    public void onCompletion( MediaPlayer mp )
    {
        AppConfig.vlog( 2, "ChromeClient MediaPlayer onCompletion" );

        // After release, no further calls on this player are valid.
        mp.release();
    }

    @Override
    public void onConsoleMessage( String message, int lineNumber, String sourceID )
    {
        AppConfig.vlog( 2, "ChromeClient onConsoleMessage1 message : " + message );
        AppConfig.vlog( 2, "ChromeClient onConsoleMessage1 lineNumber : " + lineNumber );
        AppConfig.vlog( 2, "ChromeClient onConsoleMessage1 sourceID : " + sourceID );
    }

    @Override
    public boolean onConsoleMessage( ConsoleMessage consoleMessage )
    {
        AppConfig.vlog( 2, "ChromeClient onConsoleMessage2 message : " + consoleMessage.message() );
        AppConfig.vlog( 2, "ChromeClient onConsoleMessage2 messageLevel : " + consoleMessage.messageLevel() );
        AppConfig.vlog( 2, "ChromeClient onConsoleMessage2 sourceId : " + consoleMessage.sourceId() );

        return super.onConsoleMessage( consoleMessage );
    }

    @Override
    public boolean onError( MediaPlayer mp, int what, int extra )
    {
        AppConfig.vlog( 2, "ChromeClient MediaPlayer onError" );

        try
        {
            mp.stop();
        }
        catch ( IllegalStateException e )
        {
            AppConfig.vlog( 2, "\uc624\ub958 : " + e.getMessage() );
        }
        mp.release();

        // Returning true marks the error as handled; stop may throw if the player is in a state
        // that does not allow it, and that is only logged before the player is released.
        return true;
    }

    @Override
    public void onHideCustomView()
    {
        AppConfig.vlog( 2, "ChromeClient onHideCustomView url" );

        if ( customView == null )
        {
            return;
        }

        // The overlay is removed and state cleared before the WebView is told the view is hidden.
        FrameLayout decor = ( FrameLayout ) activity.getWindow().getDecorView();
        decor.removeView( fullscreenHolder );
        fullscreenHolder = null;
        customView = null;
        customViewCallback.onCustomViewHidden();
        // Portrait is forced on exit, not the orientation the activity had before full screen.
        activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
    }

    @Override
    public boolean onInfo( MediaPlayer mp, int what, int extra )
    {
        AppConfig.vlog( 2, "ChromeClient MediaPlayer onInfo" );

        // Only buffering start and end are reported as handled with true; any other info code
        // returns false.
        switch ( what )
        {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:

                AppConfig.vlog( 2, "ChromeClient MediaPlayer onInfo MEDIA_INFO_BUFFERING_START" );
                break;

            case MediaPlayer.MEDIA_INFO_BUFFERING_END:

                AppConfig.vlog( 2, "ChromeClient MediaPlayer onInfo MEDIA_INFO_BUFFERING_END" );
                break;

            default:

                return false;
        }

        return true;
    }

    @Override
    public boolean onJsAlert( WebView view, String url, String message, final JsResult result )
    {
        MessagePopup dialog				= null;
        // Single-button alert: the cancel label is empty, and only OK confirms the JsResult, which
        // resumes the page's script.
        dialog = new MessagePopup( this.activity, "\uc54c\ub9bc", message, "", "\ud655\uc778" );

        dialog.Cancel_Click = new MessagePopup.ClickListener()
        {
            @Override
            public void onClick()
            {

            }
        };

        dialog.OK_Click = new MessagePopup.ClickListener()
        {
            @Override
            public void onClick()
            {
                result.confirm();
            }
        };

        dialog.show();

        // Returning true tells the WebView the app shows its own dialog and will settle the
        // JsResult.
        return true;
    }

    @Override
    public boolean onJsConfirm( WebView view, String url, String message, final JsResult result )
    {
        MessagePopup dialog				= null;
        // Cancel calls result.cancel, so the page's confirm returns false; OK calls
        // result.confirm, so it returns true.
        dialog = new MessagePopup( this.activity, "\ud655\uc778", message, "\ucde8\uc18c", "\ud655\uc778" );

        dialog.Cancel_Click = new MessagePopup.ClickListener()
        {
            @Override
            public void onClick()
            {
                result.cancel();
            }
        };

        dialog.OK_Click = new MessagePopup.ClickListener()
        {
            @Override
            public void onClick()
            {
                result.confirm();
            }
        };

        dialog.show();
        return true;
    }

    @Override
    public void onPrepared( MediaPlayer mp )
    {
        AppConfig.vlog( 2, "ChromeClient MediaPlayer onPrepared" );

        // Playback begins as soon as the player reports it is prepared.
        mp.start();
    }

    @Override
    public void onProgressChanged( WebView view, int newProgress )
    {
        AppConfig.vlog( 2, "progress : " + newProgress );

        // Runs on every progress update: only 100 closes the dialog, and any lower value shows it
        // again with AppConfig.WEB_TIMEOUT.
        if ( newProgress == 100 )
        {
            ( ( BaseActivity ) activity ).close_dialog();
        }
        else
        {
            ( ( BaseActivity ) activity ).show_dialog( AppConfig.WEB_TIMEOUT );
        }
    }

    @Override
    public void onSeekComplete( MediaPlayer mp )
    {
        AppConfig.vlog( 2, "ChromeClient MediaPlayer onSeekComplete" );
    }

    @Override
    public void onShowCustomView( View view, CustomViewCallback customViewCallback )
    {
        AppConfig.vlog( 2, "ChromeClient onShowCustomView url" );

        // A second show request while one is active is declined at once by reporting the new view
        // hidden, so at most one overlay exists.
        if ( customView != null )
        {
            customViewCallback.onCustomViewHidden();
            return;
        }

        FrameLayout decor = ( FrameLayout ) activity.getWindow().getDecorView();
        fullscreenHolder = new FullscreenHolder( activity );
        // The video fills the holder, and the holder fills the decor view, covering the activity's
        // content.
        fullscreenHolder.addView( view, ViewGroup.LayoutParams.MATCH_PARENT );
        decor.addView( fullscreenHolder, ViewGroup.LayoutParams.MATCH_PARENT );
        customView = view;
        this.customViewCallback = customViewCallback;
        // The activity turns to landscape for the time the video is full screen.
        activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
    }

    // Black full-screen container that swallows touches while a custom view is shown
    static class FullscreenHolder extends FrameLayout
    {
        public FullscreenHolder( Context ctx )
        {
            super( ctx );
            setBackgroundColor( ctx.getResources().getColor( android.R.color.black ) );
        }

        @Override
        public boolean onTouchEvent( MotionEvent event )
        {
            // Consumes every touch so nothing reaches the views beneath the overlay.
            return true;
        }
    }
}
