/*
 * Serves stylesheet, script and font requests from the app's bundled assets instead of the
 * network, and returns null for anything else so the WebView fetches it normally.
 * shouldInterceptRequest picks an asset folder from the URL's extension: css, js and img use the
 * folder of the same name, and woff, woff2, ttf, svg and eot use "font". loadFilesFromAssetFolder
 * then lists that folder and opens the file named like the URL's last path segment, with
 * getMimeType supplying the content type. Each finished page clears history and cache, and a load
 * error closes the activity's dialog, which needs the context to be a BaseActivity.
 */
package kr.go.mw.WebView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.util.ArrayList;

import kr.go.drarenex.BaseActivity;
import kr.go.mw.config.AppConfig;

public class AssetWebViewClient extends WebViewClient
{
    /**
     * Supplies the AssetManager for listing and opening files, and is cast to BaseActivity in
     * onReceivedError.
     */
    Context context 		= null;

    public AssetWebViewClient( Context context )
    {
        this.context 				= context;
    }

    /**
     * Returns only the names directly inside the folder. If listing throws, the list comes back as
     * collected so far, possibly empty, so a failed listing just means no asset matches.
     */
    private ArrayList listAssets( String assetFolder )
    {
        ArrayList tempList = new ArrayList();

        try
        {
            String assetFiles[] = context.getAssets().list( assetFolder );

            for ( String filName : assetFiles ) tempList.add( filName );
        }
        catch ( IOException e )
        {
            AppConfig.vlog( 2, "\uc624\ub958 : " + e.getMessage() );
        }

        return tempList;
    }

    /**
     * Fixed types for scripts, web fonts and svg are checked before the platform map. For example,
     * ".../font/a.woff2" gives extension "woff2" and returns "application/font-woff2". An
     * extension the map does not know returns null.
     */
    public String getMimeType( String url )
    {
        String type 			= null;
        String extension 		= MimeTypeMap.getFileExtensionFromUrl( url );

        if ( extension != null )
        {
            if ( extension.equals( "js" ) )
            {
                return "text/javascript";
            }
            else if ( extension.equals( "woff" ) )
            {
                return "application/font-woff";
            }
            else if ( extension.equals( "woff2" ) )
            {
                return "application/font-woff2";
            }
            else if ( extension.equals( "ttf" ) )
            {
                return "application/x-font-ttf";
            }
            else if ( extension.equals( "eot" ) )
            {
                return "application/vnd.ms-fontobject";
            }
            else if ( extension.equals( "svg" ) )
            {
                return "image/svg+xml";
            }

            MimeTypeMap mime 	= MimeTypeMap.getSingleton();
            type 				= mime.getMimeTypeFromExtension( extension );
        }

        return type;
    }

    /**
     * Linear scan that stops at the first exact name match, for example folder "js" with
     * ".../static/app.js" opens "js/app.js". A null result makes the WebView load the URL from the
     * network.
     */
    public WebResourceResponse loadFilesFromAssetFolder( String assetFolder, String url )
    {
        WebResourceResponse response 	= null;
        ArrayList list_files 			= listAssets( assetFolder );

        for ( int i = 0; i < list_files.size(); i++ )
        {
            String file 	= list_files.get( i ).toString();

            // The asset must be the URL's last path segment, so "a.js" does not match ".../data.js".
            if ( file.equals( Uri.parse( url ).getLastPathSegment() ) )
            {
                try
                {
                    AppConfig.vlog( 2, "File:" + file );
                    AppConfig.vlog( 2, "MIME:" + getMimeType( url ) );

                    // The opened stream is handed to the response for the WebView to read, and
                    // "UTF-8" is declared for every file, fonts included. If opening throws, the
                    // loop goes on, but the result stays null.
                    response = new WebResourceResponse( getMimeType( url ), "UTF-8", context.getAssets().open( assetFolder + "/" + file ) );
                    break;
                }
                catch ( IOException e )
                {
                    AppConfig.vlog( 2, "\uc624\ub958 : " + e.getMessage() );
                }
            }
        }

        return response;
    }

    @Override
    public void onPageFinished( WebView view, String url )
    {
        AppConfig.vlog( 2, "onPageFinished url : " + url );

        super.onPageFinished( view, url );

        // 웹 캐쉬 데이터 삭제.
        view.clearHistory();
        // Passing true also removes the cache's disk files, not just memory entries.
        view.clearCache( true );
    }

    @Override
    public void onPageStarted( WebView view, String url, Bitmap favicon )
    {
        AppConfig.vlog( 2, "onPageStarted url : " + url );

        super.onPageStarted( view, url, favicon );
    }

    @Override
    public void onReceivedError( WebView view, int errorCode, String description, String failingUrl )
    {
        // Closes the activity's loading dialog so it does not stay on screen after a failed load.
        AppConfig.vlog( 2, "onReceivedError failingUrl : " + failingUrl );

        ( ( BaseActivity ) context ).close_dialog();
    }

    @Override
    @SuppressLint( "NewApi" )
    public WebResourceResponse shouldInterceptRequest( WebView view, String url )
    {
        WebResourceResponse response = null;

        // A URL with no extension yields an empty string, which matches no branch and so is never
        // intercepted.
        String checkKey = MimeTypeMap.getFileExtensionFromUrl( url );

        // Only these extensions are intercepted; pages and all other resources go straight to the
        // network.
        if ( checkKey.equals( "css" ) || checkKey.equals( "js" ) || checkKey.equals( "img" ) )
        {
            response = loadFilesFromAssetFolder( checkKey, url );
        }
        else if ( checkKey.equals( "woff" ) || checkKey.equals( "woff2" )
                || checkKey.equals( "ttf" )
                || checkKey.equals( "svg" )
                || checkKey.equals( "eot" ) )
        {
            response = loadFilesFromAssetFolder( "font", url );
        }

        return response;
    }

    @Override
    public boolean shouldOverrideUrlLoading( WebView view, String url )
    {
        AppConfig.vlog( 2, "shouldOverrideUrlLoading url : " + url );
        // Returning false lets the WebView load every URL itself; the call is only logged.
        return false;
    }
}
