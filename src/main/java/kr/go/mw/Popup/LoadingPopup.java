/*
 * Shows a non-cancelable dialog holding a single image that spins in place while the popup is
 * visible. The constructor decodes the drawable resource id, scales it to at most 75 pixels tall
 * through Resize, and places it in a vertical layout. show() then attaches an endless rotation to
 * that image, so it relies on the constructor having created imageView.
 */
package kr.go.mw.Popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import kr.go.drarenex.R;

public class LoadingPopup extends Dialog {
    /**
     * Created in the constructor and animated by show().
     */
    private ImageView imageView;
 
    public LoadingPopup(Context context, int id) {
        super(context, R.style.TransparentProgressDialog);
 
        WindowManager.LayoutParams wlmp = getWindow().getAttributes();
        wlmp.gravity = Gravity.CENTER_HORIZONTAL;
        getWindow().setAttributes(wlmp);
 
        setTitle(null);
        // Not cancelable: the back key leaves the popup up, so the caller must dismiss it.
        setCancelable(false);
        setOnCancelListener(null);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    
        Bitmap loadingIcon = Resize(context,75,id);
        imageView = new ImageView(context);
        imageView.setImageBitmap(loadingIcon);
        layout.addView(imageView, params);
        
        if (context != null) layout.setContentDescription(context.getResources().getString(R.string.loading));
        addContentView(layout, params);
    
    }
    
    /**
     * Scales the decoded resource so its height is at most size, keeping the aspect ratio; the
     * factor works out to size divided by height, computed in percent steps. Example: a 100x150
     * image with size 75 gives xratio 75/1.5 = 50, then 0.5, so the result is 50x75. Images
     * already at or below size keep their dimensions but still pass through createScaledBitmap.
     * Returns null when context is null.
     */
    public Bitmap Resize(Context context, int size, int id) 
    { 
    	if (context != null) {
    		Bitmap orgImage = BitmapFactory.decodeResource(context.getResources(), id);
    		float width, height; 
    		width = orgImage.getWidth(); 
    		height = orgImage.getHeight(); 
    		if (height > size) { 
    			float xratio = (float)size/(height/(float)100); 
    			xratio = xratio/(float)100; 
    			width = width * xratio; 
    			height = height * xratio; 
    		} 
    
    		Bitmap resizedImage = Bitmap.createScaledBitmap(orgImage, (int) width, (int) height, true); 
    		return resizedImage; 
    	}
    	else {
    		return null;
    	}
    } 
    
    @Override
    public void show() {
        super.show();
        // One full turn about the image's centre every 3000 ms at constant speed, repeated
        // indefinitely.
        RotateAnimation anim = new RotateAnimation(0.0f, 360.0f , Animation.RELATIVE_TO_SELF, 0.5f , Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(3000);
        imageView.setAnimation(anim);
        imageView.startAnimation(anim);
    }
}
