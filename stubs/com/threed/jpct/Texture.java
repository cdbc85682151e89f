// Stand-in for jPCT-AE's Texture (jPCT-AE is served by no registry): reads its image for its size; uploads nothing.
package com.threed.jpct;

import android.graphics.BitmapFactory;

import java.io.InputStream;

public class Texture {
    private final int mWidth;
    private final int mHeight;

    public Texture(InputStream image, boolean useAlpha) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(image, null, bounds);
        mWidth = bounds.outWidth;
        mHeight = bounds.outHeight;
    }

    public static void defaultTo4bpp(boolean value) {
    }

    public static void defaultToMipmapping(boolean value) {
    }

    public void compress() {
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
