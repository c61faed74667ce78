package com.brinenix.apps.dictionary.kbbi;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
