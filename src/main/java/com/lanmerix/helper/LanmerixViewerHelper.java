package com.lanmerix.helper;

/**
 *         A class allows Java code to invoke Lanmerix functions as viewer.
 */
public class LanmerixViewerHelper {

    /**
     * Native entry point that passes the book's width and height to native code.
     */
    public static native void nativeSetBookSize(int width, int height);

}
