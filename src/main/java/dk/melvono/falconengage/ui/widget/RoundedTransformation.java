/*
 * Picasso Transformation that returns a new square ARGB_8888 bitmap holding a circle painted with
 * the source as its shader, and recycles the source.
 */
package dk.melvono.falconengage.ui.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops the image to a circle: the centre square of the image,
 * with everything outside its inscribed circle transparent.
 */
public class RoundedTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        // The square side is the shorter edge; for example, 300 by 200 gives 200.
        final int size = Math.min(source.getWidth(), source.getHeight());
        final Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        // The shader is shifted so that the centre of the source lands in the centre of the square.
        final BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        final Matrix matrix = new Matrix();
        // For 300 by 200 the shift is (-50, 0), so source columns 50 to 249 fill the 200-pixel
        // square.
        matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);

        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);

        final float radius = size / 2f;
        // Centre and radius are both size/2, 100 for a 200 square, so the circle touches all four
        // edges; pixels outside it stay transparent in the new bitmap.
        new Canvas(circle).drawCircle(radius, radius, radius, paint);

        // Picasso expects the source to be recycled when a new bitmap is returned.
        source.recycle();

        return circle;
    }

    @Override
    public String key() {
        // Part of Picasso's cache key, so it must stay distinct from the keys of other
        // transformations.
        return "RoundedTransformation()";
    }
}
