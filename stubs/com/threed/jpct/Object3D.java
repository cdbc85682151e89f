// Stand-in for jPCT-AE's Object3D (jPCT-AE is served by no registry): keeps what the game sets on it; draws nothing.
package com.threed.jpct;

public class Object3D {
    public static final int COLLISION_CHECK_OTHERS = 1;
    public static final int LIGHTING_NO_LIGHTS = 1;
    public static final int TRANSPARENCY_MODE_DEFAULT = 0;

    private final int mMaxTriangles;
    private int mTriangles = 0;
    private SimpleVector mOrigin = new SimpleVector();
    private String mTexture = null;
    private Object mUserObject = null;
    private boolean mVisible = true;

    public Object3D(int maxTriangles) {
        mMaxTriangles = maxTriangles;
    }

    public int addTriangle(SimpleVector a, float ua, float va, SimpleVector b, float ub, float vb,
            SimpleVector c, float uc, float vc) {
        // Only counts triangles up to the cap and drops their corners and texture coordinates,
        // which jPCT-AE stores for drawing.
        return mTriangles < mMaxTriangles ? mTriangles++ : -1;
    }

    public Object3D cloneObject() {
        Object3D copy = new Object3D(mMaxTriangles);
        copy.mTriangles = mTriangles;
        copy.mOrigin = new SimpleVector(mOrigin);
        copy.mTexture = mTexture;
        copy.mUserObject = mUserObject;
        copy.mVisible = mVisible;
        return copy;
    }

    public void setOrigin(SimpleVector origin) {
        mOrigin = new SimpleVector(origin);
    }

    public void setTexture(String name) {
        mTexture = name;
    }

    public void setUserObject(Object object) {
        mUserObject = object;
    }

    public Object getUserObject() {
        return mUserObject;
    }

    public void setVisibility(boolean visible) {
        mVisible = visible;
    }

    public void setCollisionMode(int mode) {
    }

    public void setCollisionOptimization(boolean optimize) {
    }

    public void setEnvmapped(boolean envmapped) {
    }

    public void setSpecularLighting(boolean specular) {
    }

    public void setAdditionalColor(RGBColor color) {
    }

    public void setLighting(int mode) {
    }

    public void setTransparencyMode(int mode) {
    }

    /**
     * Ignored here, while jPCT-AE draws the object transparently at this level.
     */
    public void setTransparency(int transparency) {
    }

    public void setBillboarding(boolean billboarding) {
    }

    public void strip() {
    }

    public void compile() {
    }

    public void build() {
    }

    public void enableLazyTransformations() {
    }

    public void disableLazyTransformations() {
    }
}
