/*
 * Shows one ViewPager page per image URL. Each page view is inflated on first use and cached by
 * position, and it is never removed, because destroyItem does nothing. Every time a page is
 * instantiated, a new DownloadTask fetches its URL and then sets the downloaded bitmap on that
 * page's ImageView.
 */
package kr.go.mw.Map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

import kr.go.drarenex.R;
import kr.go.mw.config.AppConfig;
import kr.go.mw.location.ScreenUtil;
import kr.go.mw.net.DownloadTask;

@SuppressWarnings("deprecation")
public class ImagePagerAdapter extends PagerAdapter {

    Context context;
    ArrayList<String> imageUrls;
    LayoutInflater inflater;

    /**
     * Page views indexed by position; they stay here and in the container for the adapter's
     * lifetime.
     */
    ArrayList<View> viewCache = new ArrayList<View>();

    public ImagePagerAdapter (Context context, LayoutInflater inflater, ArrayList<String> imageUrls) {
        this.context = context;
        this.inflater = inflater;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as changed on a data-set change, so
        // instantiateItem runs again and reuses the cached view.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so an identity comparison matches page and
        // key.
        return view == (View)object;
    }

    @Override
    public void destroyItem(ViewGroup view, int position, Object object) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String url = imageUrls.get(position);

        View convertView = null;
        try {
            // An uncached position throws here and leaves convertView null.
            convertView = viewCache.get(position);
        } catch (IndexOutOfBoundsException e) {
            // no cached view for this position yet
        }
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.detail_image, null);
            ScreenUtil.AdjustScreen(context, AppConfig.APP_SCREEN_HEIGHT, convertView);
            container.addView(convertView);

            viewCache.add(position, convertView);
        }

        final ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_detail_image);

        // The download runs even for a cached view, so the image is fetched again on each
        // instantiation; the callback reads the bitmap the task stored in img.
        final DownloadTask task = new DownloadTask(context);
        task.FileType = 1;
        task.show_progress = false;
        task.CallBack = new DownloadTask.DownloadCallback() {

            @Override
            public void Response(String responseBody) {
                AppConfig.vlog(2, "Response result : " + responseBody);

                imageView.setImageBitmap(task.img);
            }
        };
        task.execute(url);

        return convertView;
    }

}
