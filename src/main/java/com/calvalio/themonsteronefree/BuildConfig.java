package com.calvalio.themonsteronefree;

/*
 * Class that holds build info
 */
public final class BuildConfig {
    public final static boolean DEBUG = true;
}
