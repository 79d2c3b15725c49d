package com.lanretro.phonefight;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
