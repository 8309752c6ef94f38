/*
 * Makes a grayscale copy of an image for Picasso. It draws the image onto a new ARGB_8888 bitmap
 * of the same size, using a paint whose color matrix has its saturation set to zero.
 */
package dk.melvono.falconengage.ui.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

public class GrayscaleTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap bitmap) {

        final Bitmap grayscale = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        final Canvas c = new Canvas(grayscale);
        final Paint paint = new Paint();
        final ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);

        final ColorMatrixColorFilter f = new ColorMatrixColorFilter(colorMatrix);
        paint.setColorFilter(f);

        c.drawBitmap(bitmap, 0, 0, paint);

        // Picasso requires the source to be recycled when a new bitmap is returned, so the input
        // must not be used after this.
        bitmap.recycle();

        return grayscale;
    }

    @Override
    public String key() {
        // The key is fixed because the transform takes no parameters.
        return "GrayscaleTransformation()";
    }
}
