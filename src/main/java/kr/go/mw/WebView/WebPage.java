/*
 * Screen that shows a title bar and loads a page into the inherited WebView, with both the title
 * and the URL taken from the launching Intent's "title" and "url" extras. VideoWebChromeClient and
 * AssetWebViewClient are attached before loading. The back button and system back both leave
 * through FinishAnim.
 */
package kr.go.mw.WebView;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.go.drarenex.R;
import kr.go.drarenex.WebActivity;
import kr.go.mw.config.AppConfig;

public class WebPage extends WebActivity implements View.OnClickListener
{
    TextView titleView 					= null;
    LinearLayout backButton 			= null;

    @Override
    public void onBackPressed()
    {
        // Back leaves the screen instead of stepping back through the WebView's history.
        FinishAnim();
    }

    @Override
    public void onClick( View v )
    {
        if ( v.getId() == R.id.btn_back )
        {
            AppConfig.vlog( 2, "btn_menu Click" );
            FinishAnim();
        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        // The content view is set before super.onCreate, so the layout's views exist while the
        // superclass's onCreate runs.
        setContentView( R.layout.webpage );

        super.onCreate( savedInstanceState );

        Intent intent	= getIntent();
        String title 	= intent.getStringExtra( "title" );
        String url 		= intent.getStringExtra( "url" );

        titleView		= ( TextView ) findViewById( R.id.tv_title );
        backButton		= ( LinearLayout ) findViewById( R.id.btn_back );
        backButton.setOnClickListener( this );

        titleView.setText( title );

        // If wv_view is null no page loads, but the title is still shown.
        if ( wv_view != null )
        {
            wv_view.setWebChromeClient( new VideoWebChromeClient( this ) );
            wv_view.setWebViewClient( new AssetWebViewClient( mContext ) );
            wv_view.loadUrl( url );
        }
    }
}
