// Stand-in for jPCT-AE's Light (jPCT-AE is served by no registry): a light joins its world when made.
package com.threed.jpct;

public class Light {
    private final SimpleVector mPosition = new SimpleVector();
    private boolean mEnabled = false;

    public Light(World world) {
        world.mLights.add(this);
    }

    public void setIntensity(float r, float g, float b) {
    }

    public void setPosition(SimpleVector position) {
        mPosition.set(position);
    }

    public void enable() {
        mEnabled = true;
    }
}
