package com.valrabex;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
