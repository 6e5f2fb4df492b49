package com.lanmerix.u095f0044701d11e29e2bfefd42e436a3;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public final static boolean DEBUG = false;
}
