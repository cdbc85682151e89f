// Stand-in for jPCT-AE's World (jPCT-AE is served by no registry): keeps its camera, objects and lights; draws nothing.
package com.threed.jpct;

import java.util.ArrayList;

public class World {
    public static final int FOGGING_ENABLED = 1;

    private Camera mCamera = new Camera();
    private final ArrayList<Object3D> mObjects = new ArrayList<Object3D>();
    final ArrayList<Light> mLights = new ArrayList<Light>();
    private final int[] mAmbient = new int[3];

    public Camera getCamera() {
        return mCamera;
    }

    public void addObject(Object3D object) {
        mObjects.add(object);
    }

    public void setAmbientLight(int r, int g, int b) {
        mAmbient[0] = r;
        mAmbient[1] = g;
        mAmbient[2] = b;
    }

    /**
     * Fog settings are ignored here, while jPCT-AE applies them when rendering.
     */
    public void setFogging(int mode) {
    }

    public void setFogParameters(float start, float end, float r, float g, float b) {
    }

    public void setClippingPlanes(float near, float far) {
    }

    public void renderScene(FrameBuffer buffer) {
    }

    public void draw(FrameBuffer buffer) {
    }

    public void dispose() {
        mObjects.clear();
        mLights.clear();
        mCamera = new Camera();
    }
}
