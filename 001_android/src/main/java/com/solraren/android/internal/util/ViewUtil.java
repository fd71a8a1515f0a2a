/*
 * Renders a view hierarchy into PNG bytes and turns bytes into Base64 text without line breaks.
 */
package com.solraren.android.internal.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;

public class ViewUtil {

    /**
     * Draws the view at its size, at least one pixel each way, as a PNG.
     */
    @NonNull
    public byte[] toByteArray(@NonNull ViewGroup view) {
        // A view not yet laid out has a width or height of 0, which createBitmap rejects, so 1 is
        // the floor.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Frees the pixel memory at once; the PNG bytes are already in the stream.
        bitmap.recycle();
        return png.toByteArray();
    }

    @NonNull
    public String encodeImage(@NonNull byte[] image) {
        return Base64.encodeToString(image, Base64.NO_WRAP);
    }
}
