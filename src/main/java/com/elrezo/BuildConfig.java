package com.elrezo;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
