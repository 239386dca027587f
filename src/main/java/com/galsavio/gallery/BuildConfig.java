package com.galsavio.gallery;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
}
