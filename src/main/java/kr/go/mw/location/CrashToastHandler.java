/*
 * Works as an uncaught-exception handler: it logs the throwable's message and full stack trace
 * through AppConfig.vlog. When it was built with a non-null Context, it also shows the trace as a
 * long toast.
 */
package kr.go.mw.location;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import java.io.PrintWriter;
import java.io.StringWriter;

import kr.go.mw.config.AppConfig;

public class CrashToastHandler implements Thread.UncaughtExceptionHandler{

    private Context context = null;

    public CrashToastHandler(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, final Throwable e) {

        StringWriter stackTrace = new StringWriter();
        // The trace is printed into a string so the same text can be both logged and shown.
        e.printStackTrace(new PrintWriter(stackTrace));
        AppConfig.vlog(2, "Throwable : " + e.getMessage());

        final String text = stackTrace.toString();

        AppConfig.vlog(2, "uncaughtException : "+text);

        AppConfig.vlog(2, "mContext : "+context);
        // The context is cast to Activity, so it must be one. The toast is posted to its UI thread
        // because the failing thread may be any thread.
        if(context != null)
        {
            ((Activity)context).runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Toast.makeText(context, text, Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
