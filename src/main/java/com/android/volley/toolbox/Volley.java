/*
 * Builds and starts a RequestQueue that pairs a disk cache with a BasicNetwork. Every public
 * factory chooses an HTTP stack, wraps it in a BasicNetwork and hands it to createQueue.
 * createQueue places the cache in a "volley" folder under the app's cache directory and starts the
 * queue before returning it. When no stack is given, SDK 9 and above get HurlStack. Older versions
 * get an HttpClientStack whose user agent is the package name plus the version code.
 */
package com.android.volley.toolbox;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.Build;

import com.android.volley.Network;
import com.android.volley.RequestQueue;

import java.io.File;

public class Volley {

    /** 默认磁盘目录名称. */
    private static final String DEFAULT_CACHE_DIR = "volley";

    /**
     * 创建并启动一个使用磁盘缓存的RequestQueue
     * @param context 用于获取缓存目录的context，缓存目录名为volley
     * @param network 执行请求的Network
     * @return A started {@link RequestQueue} instance.
     */

    private static RequestQueue createQueue(Context context, Network network ){
        //创建一个缓存目录
        File file = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);
        //创建使用磁盘缓存和network的请求队列
        RequestQueue queue = new RequestQueue(new DiskBasedCache(file),network);
        //启动请求队列
        queue.start();
        return queue;

    }


    public static RequestQueue newRequestQueue(Context context) {
        // The cast to BaseHttpStack picks the overload that chooses a default stack, since a bare
        // null would match both two-argument overloads.
        return newRequestQueue(context,(BaseHttpStack)null);
    }


    public static RequestQueue newRequestQueue(Context context,BaseHttpStack stack){
        BasicNetwork network = null;
        //未指定stack时使用默认实现
        if (stack == null) {
            //判断sdk版本，不低于9时使用HurlStack
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                network = new BasicNetwork(new HurlStack());
            }else {
                // This fallback user agent stays in place when the package lookup throws, so the
                // empty catch still leaves a usable value.
                String userAgent = "volley/0";
                try {
                    String packageName = context.getPackageName();
                    PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
                    // For example, package com.example at versionCode 12 gives "com.example/12".
                    userAgent = packageName + "/" + info.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                }

                network = new BasicNetwork(new HttpClientStack(AndroidHttpClient.newInstance(userAgent)));
            }
        } else {
            network = new BasicNetwork(stack);
        }
        return createQueue(context,network);
    }

    @Deprecated
    public static RequestQueue newRequestQueue(Context context, HttpStack legacyHttpStack) {
        if (legacyHttpStack == null) {
            // A null legacy stack takes the same default-stack path as the single-argument
            // overload.
            return newRequestQueue(context, (BaseHttpStack) null);
        } else {
            return createQueue(context, new BasicNetwork(legacyHttpStack));
        }
    }








}
