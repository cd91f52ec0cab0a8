package com.tallelio.Torreon;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
