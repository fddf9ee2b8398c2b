package com.norsalio.themeter;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
