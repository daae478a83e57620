/*
 * Static helpers that build new bitmaps from existing ones: a RenderScript blur at full or reduced
 * size, circular and rounded-corner crops with dp-sized rings or strokes, a fixed-fraction
 * sub-region, a solid circle with text, and a MediaStore thumbnail lookup by file path. The scaled
 * blur goes through the private resize helper twice, down before blurring and back up after, and
 * that helper recycles the bitmap it is given. Both blur variants recycle their input, so callers
 * give up ownership of it. The shape methods leave their input alone and return a fresh ARGB_8888
 * bitmap. Sizes given in dp are converted with the display density.
 */
package de.lanribex.beacon.basis.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.TypedValue;

public class BitmapUtils
{
    /**
     * Blurs at full resolution and returns a new bitmap of the same size. The input is recycled
     * before returning, so the caller must not draw or read it afterwards.
     */
    public static Bitmap blurBitmap(Bitmap bitmap, Context context)
    {
        // A null input returns null without creating a RenderScript context.
        if (bitmap == null)
            return null;

        Bitmap outBitmap = Bitmap.createBitmap(
                bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888
        );

        RenderScript rs = RenderScript.create(context);
        // U8_4 means four unsigned bytes per pixel, which matches the ARGB_8888 output allocation.
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation inAlloc = Allocation.createFromBitmap(rs, bitmap);
        Allocation outAlloc = Allocation.createFromBitmap(rs, outBitmap);

        // 25 is the largest radius ScriptIntrinsicBlur accepts; it is measured in pixels of the
        // bitmap being blurred.
        float radius = 25f;

        blurScript.setRadius(radius);
        blurScript.setInput(inAlloc);
        blurScript.forEach(outAlloc);
        // forEach writes into the allocation only, so the pixels must be copied back into
        // outBitmap before the native resources are destroyed.
        outAlloc.copyTo(outBitmap);

        bitmap.recycle();
        rs.destroy();
        blurScript.destroy();
        inAlloc.destroy();
        outAlloc.destroy();

        return outBitmap;
    }

    /**
     * Shrinks, blurs, then scales back to the original size, so a smaller scaleFactor gives a
     * wider, cheaper blur. Example: 1000x800 at 0.25 becomes 250x200; the 25 px radius there
     * covers about 100 px once enlarged back to 1000x800. The input is recycled on the way.
     */
    public static Bitmap blurBitmap(Bitmap bitmap, double scaleFactor,
                                    Context context)
    {
        if (bitmap == null)
            return null;

        int oldWidth = bitmap.getWidth();
        int oldHeight = bitmap.getHeight();
        // The cast truncates, so a factor small enough to give 0 width or height makes the bitmap
        // creation throw.
        int newWidth = (int) (oldWidth * scaleFactor);
        int newHeight = (int) (oldHeight * scaleFactor);

        bitmap = getResizedBitmap(bitmap, newWidth, newHeight);

        Bitmap outBitmap = Bitmap.createBitmap(newWidth, newHeight,
                Bitmap.Config.ARGB_8888);

        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs,
                Element.U8_4(rs));
        Allocation inAlloc = Allocation.createFromBitmap(rs, bitmap);
        Allocation outAlloc = Allocation.createFromBitmap(rs, outBitmap);

        float radius = 25f;

        blurScript.setRadius(radius);
        blurScript.setInput(inAlloc);
        blurScript.forEach(outAlloc);
        outAlloc.copyTo(outBitmap);

        bitmap.recycle();
        rs.destroy();
        blurScript.destroy();
        inAlloc.destroy();
        outAlloc.destroy();

        // The enlarge step also recycles outBitmap, so only the returned full-size bitmap
        // survives.
        return getResizedBitmap(outBitmap, oldWidth, oldHeight);
    }

    // Scales the bitmap to the given size and recycles the original, unless createBitmap
    // returned the original itself (same size, immutable source)
    private static Bitmap getResizedBitmap(Bitmap bm, int newWidth,
                                           int newHeight)
    {

        int width = bm.getWidth();
        int height = bm.getHeight();

        // Example: 250x200 resized to 1000x800 gives scale factors 4.0 and 4.0. Filtering is off,
        // so pixels are sampled without smoothing.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
                matrix, false);

        if (resizedBitmap != bm)
            bm.recycle();

        return resizedBitmap;
    }

    // Create BitmapDrawable from the given bitmap
    public static BitmapDrawable createBitmapDrawable(Resources r, Bitmap bm)
    {
        return new BitmapDrawable(r, bm);
    }

    /**
     * Draws a circular picture of size dp: an optional outer ring in circleBorderColor, a ring in
     * strokeColor, a disc in circleColor, and on top the centred square crop of bitmap clipped to
     * the innermost circle. Example at density 2 with size 48, circleBorder 2 and strokeWidth 3:
     * 96 px output, outer radius 48, stroke ring down to 44, image and fill radius 38, image drawn
     * into the square 10..86.
     */
    public static Bitmap createRounded(Context context, Bitmap bitmap,
                                       int circleColor, int size, int strokeColor,
                                       int strokeWidth, int circleBorderColor, int circleBorder)
    {
        if (bitmap == null)
            return null;

        // smallest is the shorter side; rectBitmap below takes that square from the middle.
        // Example: 400x300 gives the source rect (50, 0, 350, 300).
        int smallest = bitmap.getWidth();

        if (smallest > bitmap.getHeight())
            smallest = bitmap.getHeight();

        int width = (int) dipToPx(context, size);

        Bitmap output = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // With circleBorder 0 or less no outer ring is drawn and the stroke ring starts at the
        // edge.
        boolean hasOuterPadding = (circleBorder > 0);
        float outerCircleStroke = 0f;
        if (hasOuterPadding)
        {
            outerCircleStroke = dipToPx(context, circleBorder);
        }

        float innerCircleStroke = dipToPx(context, strokeWidth);

        float totalStroke = outerCircleStroke + innerCircleStroke;

        final Paint paint = new Paint();
        final Rect rectBitmap = new Rect((bitmap.getWidth() - smallest) / 2,
                (bitmap.getHeight() - smallest) / 2, (bitmap.getWidth() + smallest) / 2,
                (bitmap.getHeight() + smallest) / 2);
        final RectF rectCircle = new RectF(totalStroke, totalStroke, width
                - totalStroke, width - totalStroke);

        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

        // Clears the new bitmap to fully transparent so the area outside the outer circle stays
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);

        float centerX = (float) width / 2f;
        float centerY = (float) width / 2f;
        float radiusX = (float) width / 2f;

        if (hasOuterPadding)
        {
            paint.setColor(circleBorderColor);
            canvas.drawCircle(centerX, centerY, radiusX, paint);
        }

        // Each circle is drawn over the previous, smaller one each time, so the uncovered band of
        // a larger circle is what shows as its ring.
        paint.setColor(strokeColor);
        canvas.drawCircle(centerX, centerY, radiusX
                - (hasOuterPadding ? outerCircleStroke : 0f), paint);

        paint.setColor(circleColor);
        canvas.drawCircle(centerX, centerY, radiusX
                - ((hasOuterPadding ? outerCircleStroke : 0f) + innerCircleStroke),
                paint);

        Path path = new Path();
        path.addCircle(centerX, centerY, radiusX
                - (innerCircleStroke + (hasOuterPadding ? outerCircleStroke : 0f)),
                Path.Direction.CW);

        // Clipping to the innermost circle keeps the square image's corners from covering the
        // rings drawn before it.
        canvas.clipPath(path);

        canvas.drawBitmap(bitmap, rectBitmap, rectCircle, paint);

        return output;
    }

    /**
     * Returns a width x height bitmap with a filled circle of radius pixels in color at the centre
     * and fixed text drawn in black starting at the centre.
     */
    public static Bitmap createRoundHighscoreCircle(int width, int height, int radius, int color)
    {
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rectBitmap = new Rect(0, 0, width, height);

        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);

        // Integer division happens before the float conversion, so an odd width such as 101 gives
        // 50.0, not 50.5.
        float centerX = width / 2;
        float centerY = height / 2;

        paint.setColor(color);
        canvas.drawCircle(centerX, centerY, radius, paint);

        paint.setColor(Color.BLACK);
        // With the default left alignment the text starts at the centre point, and centerY is its
        // baseline, not its middle.
        canvas.drawText("12%", centerX, centerY, paint);


        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(output, rectBitmap, rectBitmap, paint);

        return output;
    }

    private static float dipToPx(Context context, int size)
    {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                size, context.getResources().getDisplayMetrics());
    }

    /**
     * Returns the top-left quarter-width, third-height region of oldBitmap, drawn unscaled at the
     * origin. Example: 800x600 yields the 200x200 area at (0,0). The source is not recycled.
     */
    public static Bitmap getPartOfBitmap(Bitmap oldBitmap)
    {
        Bitmap bmOverlay = Bitmap.createBitmap(oldBitmap.getWidth() / 4,
                oldBitmap.getHeight() / 3, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(oldBitmap, 0, 0, null);

        return bmOverlay;
    }

    /**
     * Crops the centred square of bitmap, masks it with a rounded rectangle whose corner radius is
     * roundPx in dp, then outlines the same shape with a stroke of strokeWidth dp.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap,
                                                int strokeColor, int roundPx, int strokeWidth, Context context)
    {
        int smallest = bitmap.getWidth();

        if (smallest > bitmap.getHeight())
            smallest = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(smallest, smallest,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Both dp values are truncated to whole pixels, e.g. 1.5 dp at density 1.5 becomes 2.
        int stroke = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, strokeWidth, context
                        .getResources().getDisplayMetrics());

        final int roundDistance = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, roundPx, context.getResources()
                        .getDisplayMetrics());

        final Paint paint = new Paint();
        final Rect rectBitmap = new Rect((bitmap.getWidth() - smallest) / 2,
                (bitmap.getHeight() - smallest) / 2, (bitmap.getWidth() + smallest) / 2,
                (bitmap.getHeight() + smallest) / 2);
        final Rect rectCircle = new Rect(0, 0, smallest, smallest);
        final RectF rectF = new RectF(rectCircle);

        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, roundDistance, roundDistance, paint);

        // SRC_IN keeps the image only where the rounded rectangle drawn just before is opaque,
        // which produces the rounded corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rectBitmap, rectCircle, paint);

        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        // The stroke is centred on the bitmap's edge, so only its inner half lands inside the
        // output.
        canvas.drawRoundRect(rectF, roundDistance, roundDistance, paint);

        return output;
    }

    /**
     * Finds the MediaStore row whose DATA column equals path and returns its micro thumbnail.
     * Returns null when the cursor is null, no row matches, or the _ID column is absent.
     */
    public static Bitmap getThumbnail(ContentResolver cr, String path)
            throws Exception
    {
        Cursor ca = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.ImageColumns.DATA + "=?", new String[]{path}, null);
        if (ca != null && ca.moveToFirst())
        {
            int idColumn = ca.getColumnIndex(MediaStore.MediaColumns._ID);
            if (idColumn >= 0)
            {
                int id = ca.getInt(idColumn);
                // The cursor is closed before the thumbnail request so both return paths release
                // it.
                ca.close();
                return MediaStore.Images.Thumbnails.getThumbnail(cr, id,
                        MediaStore.Images.Thumbnails.MICRO_KIND, null);
            }
        }

        if (ca != null)
        {
            ca.close();
        }
        return null;
    }
}
