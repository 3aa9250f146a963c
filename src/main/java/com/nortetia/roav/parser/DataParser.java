package com.nortetia.roav.parser;

/**
 * The native library is loaded once, when the class is first initialised.
 */
public class DataParser {
    // Load the native library that implements decrypt.
    static {
        System.loadLibrary("roav_lib_parser");
    }

    /*
     * 解密数据
     */
    public static native byte[] decrypt(byte[] data, int len,String key);

}
