/*
 * Converts between Drawable, Bitmap and PNG byte arrays. Drawables are turned into bitmaps by
 * drawing them onto a canvas that backs a new ARGB_8888 bitmap. Byte arrays are turned into
 * bitmaps by BitmapFactory decoding and produced by PNG compression.
 */
package com.zalnorio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class DrawableBitmapUtils {

    public static Drawable convertBitmapToDrawable(Context context, Bitmap bmp){
        return new BitmapDrawable(context.getResources(), bmp);
    }

    /**
     * Returns null for a null drawable or a zero width or height. Otherwise it stretches the
     * drawable to fill the bitmap, which also changes the drawable's bounds for other users.
     */
    public static Bitmap convertDrawableToBitmap(Drawable dwb, int width, int height){
        Bitmap bmp = null;
        if((dwb != null) && (width != 0) && (height != 0)) {
            bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            dwb.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            dwb.draw(canvas);
        }
        return bmp;
    }

    public static Bitmap convertDrawableToBitmap(Drawable dwb){
        // At 4 bytes per pixel, this fixed 100 by 100 size takes 40,000 bytes of pixel data.
        return convertDrawableToBitmap(dwb, 100, 100);
    }

    public static Bitmap getBitmapFromByteArray(byte[] ba){

        ByteArrayInputStream imageStream = new ByteArrayInputStream(ba);
        // decodeStream returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeStream(imageStream);

    }

    public static byte[] getByteArrayFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect, and transparency is kept.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }
}
