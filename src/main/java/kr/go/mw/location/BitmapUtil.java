/*
 * Turns an image file into a 600x400 bitmap: getResizedBitmap decodes the file and turns it by its
 * EXIF orientation using exifOrientationToDegrees and rotate. Resize then scales it so both target
 * sides are covered, and cropCenterBitmap cuts out the middle. Each step may return a new Bitmap,
 * and that result replaces the working reference. Errors are logged through AppConfig.vlog, and
 * whatever bitmap was reached, possibly null, is returned.
 */
package kr.go.mw.location;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

import kr.go.mw.config.AppConfig;

public class BitmapUtil {

    /*
     * 주어진 비트맵을 가로세로 비율(aspect ratio)을 유지한 채로 width 와 height 를 모두 채우는 크기로 확대/축소한다.
     * 반환된 Bitmap 객체는 입력된 Bitmap 객체와 다를 수 있다.
     */
    public static Bitmap Resize(Bitmap bitmap, float width, float height)
    {
        // The larger of the two scale factors is used so the result covers both target sides. For
        // example, 1200x1200 scaled to 600x400 gives scaleW 0.5 and scaleH 0.333, so rate is 0.5
        // and the output is 600x600.
        float bmpWidth = bitmap.getWidth();
        float bmpHeight = bitmap.getHeight();

        float scaleW = width / bmpWidth;
        float scaleH = height / bmpHeight;

        float rate = (scaleW > scaleH) ? scaleW : scaleH;
        AppConfig.vlog(2, "rate : " + rate);
        // The int casts truncate, so a side computed as 599.9 becomes 599 and can end one pixel
        // short of the target.
        bitmap = Bitmap.createScaledBitmap(bitmap, (int)(bmpWidth * rate), (int)(bmpHeight * rate), true);

        return bitmap;
    }

    /**
     * Cuts a w by h window centred on src and clamps the window to the source size on any side
     * where the source is smaller. For example, a 600x900 source with w=600 and h=400 gives x 0, y
     * 250 and a 600x400 crop.
     */
    public static Bitmap cropCenterBitmap(Bitmap src, int w, int h) {
        if(src == null)
            return null;

        int width = src.getWidth();
        int height = src.getHeight();

        // The source is returned unchanged only when both sides are strictly smaller. When just
        // one side is smaller, the window is clamped on that side further down.
        if(width < w && height < h)
            return src;

        int x = 0;
        int y = 0;
        int cw = w;
        int ch = h;

        // Integer division rounds an odd difference down, so the spare pixel stays on the right or
        // bottom edge.
        if(width > w)
            x = (width - w)/2;

        if(height > h)
            y = (height - h)/2;

        if(w > width)
            cw = width;

        if(h > height)
            ch = height;

        return Bitmap.createBitmap(src, x, y, cw, ch);
    }

    /**
     * Only the three pure rotation values map to degrees. Every other value, including the flipped
     * and transposed orientations, yields 0, so rotate leaves the bitmap as is.
     */
    public static int exifOrientationToDegrees(int exifOrientation) {

        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {

            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {

            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {

            return 270;
        }

        return 0;
    }

    public static Bitmap getResizedBitmap(String strPath)
    {
        Bitmap bitmap = null;

        try
        {
            // If decoding fails this is null, and the following getWidth throws a
            // NullPointerException that the catch below absorbs, so null is returned.
            bitmap = BitmapFactory.decodeFile(strPath);

            AppConfig.vlog(2, "원본 with : " + bitmap.getWidth());
            AppConfig.vlog(2, "원본 height : " + bitmap.getHeight());

            // EXIF 방향 정보에 맞게 비트맵을 회전
            ExifInterface exif = new ExifInterface(strPath);
            // A missing tag defaults to normal, which maps to 0 degrees and skips rotation.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,      ExifInterface.ORIENTATION_NORMAL);
            bitmap = rotate(bitmap, exifOrientationToDegrees(orientation));

            AppConfig.vlog(2, "회전후 with : " + bitmap.getWidth());
            AppConfig.vlog(2, "회전후 height : " + bitmap.getHeight());

            // 600x400 을 채우도록 크기를 맞춘 뒤 가운데를 잘라낸다
            bitmap = Resize(bitmap, 600, 400);
            AppConfig.vlog(2, "리사이즈후 with : " + bitmap.getWidth());
            AppConfig.vlog(2, "리사이즈후 height : " + bitmap.getHeight());

            bitmap = cropCenterBitmap(bitmap, 600, 400);
            if(bitmap != null)
            {
                AppConfig.vlog(2, "크롭후 with : " + bitmap.getWidth());
                AppConfig.vlog(2, "크롭후 height : " + bitmap.getHeight());
            }
        }
        catch (IOException e)
        {
            // Reached when the EXIF data cannot be read after decoding succeeded; the unrotated
            // decoded bitmap is then returned.
            AppConfig.vlog(2, "getResizedBitmap ERROR : " +e.getMessage());
        }
        catch (NullPointerException e)
        {
            AppConfig.vlog(2, "getResizedBitmap ERROR : " +e.getMessage());
        }

        return bitmap;
    }

    public static Bitmap rotate(Bitmap bitmap, int degree) {
        if (degree != 0 && bitmap != null) {
            Matrix m = new Matrix();
            // Rotation is about the centre, and createBitmap sizes the output to the rotated
            // bounds, so 90 or 270 degrees swaps width and height.
            m.setRotate(degree, (float) bitmap.getWidth() / 2,   (float) bitmap.getHeight() / 2);
            try {
                Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),   bitmap.getHeight(), m, true);
                // The source is recycled only when a distinct bitmap was produced, so callers must
                // use the returned reference and drop the one they passed in.
                if (bitmap != converted) {
                    bitmap.recycle();
                    bitmap = converted;
                }
            } catch (OutOfMemoryError ex) {
                // If memory runs out during the copy, the original bitmap is returned unrotated.
                AppConfig.vlog(2, "rotate ERROR : " + ex.getMessage());
            }
        }

        return bitmap;
    }
}
