package com.zenvozo.verify;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
