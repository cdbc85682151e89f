// Stand-in for jPCT-AE's SimpleVector (jPCT-AE is served by no registry): the vector arithmetic the game reads.
package com.threed.jpct;

public class SimpleVector {
    public float x;
    public float y;
    public float z;

    public SimpleVector() {
    }

    public SimpleVector(float x, float y, float z) {
        set(x, y, z);
    }

    public SimpleVector(SimpleVector v) {
        set(v);
    }

    public void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void set(SimpleVector v) {
        set(v.x, v.y, v.z);
    }

    public void scalarMul(float f) {
        set(x * f, y * f, z * f);
    }

    public float length() {
        return (float) Math.sqrt((double) x * x + (double) y * y + (double) z * z);
    }

    /** Scales this vector to length 1 in place and returns it; a zero vector stays zero. */
    public SimpleVector normalize() {
        float len = length();
        if (len != 0) {
            set(x / len, y / len, z / len);
        }
        return this;
    }

    /** Rotates about the x axis by the angle in radians: y turns towards z. */
    public void rotateX(float angle) {
        double c = Math.cos(angle);
        double s = Math.sin(angle);
        set(x, (float) (y * c - z * s), (float) (y * s + z * c));
    }
}
