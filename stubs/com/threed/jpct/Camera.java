// Stand-in for jPCT-AE's Camera (jPCT-AE is served by no registry): a position and a turn about the y axis.
package com.threed.jpct;

public class Camera {
    private final SimpleVector mPosition = new SimpleVector();
    /** The turn about the y axis in radians, kept in double so that many small turns stay exact. */
    private double mYaw = 0;

    /** Looks along +z at yaw 0; a positive turn swings the view towards -x. */
    public SimpleVector getDirection() {
        return new SimpleVector((float) -Math.sin(mYaw), 0f, (float) Math.cos(mYaw));
    }

    public SimpleVector getPosition() {
        return new SimpleVector(mPosition);
    }

    public void setPosition(SimpleVector position) {
        mPosition.set(position);
    }

    public void setPosition(float x, float y, float z) {
        mPosition.set(x, y, z);
    }

    public void rotateY(float angle) {
        mYaw += angle;
    }

    public void moveCamera(SimpleVector direction, float amount) {
        mPosition.set(mPosition.x + direction.x * amount, mPosition.y + direction.y * amount,
                mPosition.z + direction.z * amount);
    }

    /** Mode 1 moves along the view, mode 5 sideways, a quarter turn to the right of it (+x at yaw 0). */
    public void moveCamera(int mode, float amount) {
        if (mode == 1) {
            moveCamera(getDirection(), amount);
        } else if (mode == 5) {
            moveCamera(new SimpleVector((float) Math.cos(mYaw), 0f, (float) Math.sin(mYaw)), amount);
        }
    }

    public void setFOV(float fov) {
    }

    public void setYFOV(float fov) {
    }

    public void setEllipsoidMode(int mode) {
    }
}
