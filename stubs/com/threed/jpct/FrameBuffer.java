// Stand-in for jPCT-AE's FrameBuffer (jPCT-AE is served by no registry): it has a size and paints no pixels.
package com.threed.jpct;

import javax.microedition.khronos.opengles.GL10;

public class FrameBuffer {
    private final int mWidth;
    private final int mHeight;

    public FrameBuffer(GL10 gl, int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void clear(RGBColor color) {
    }

    public void blit(Texture texture, int srcX, int srcY, int destX, int destY, int width, int height,
            boolean transparent) {
    }

    public void display() {
    }

    public void dispose() {
    }
}
