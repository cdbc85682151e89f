// Stand-in for jPCT-AE's Config (jPCT-AE is served by no registry): the static settings the game sets.
package com.threed.jpct;

public class Config {
    public static int maxPolysVisible = 512;
    public static float farPlane = 1000f;
    public static float glTransparencyMul = 0.06f;
    public static float glTransparencyOffset = 0.4f;
    public static boolean glIgnoreNearPlane = true;
    public static boolean useVBO = false;
}
