package com.selvotro;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
