/*
 * Thin wrappers over android.util.Log at five priorities. Each one-argument method logs under the
 * fixed tag "xxb", and each two-argument overload passes the caller's tag through unchanged.
 */
package com.dalvira.zhdd.util;

import android.util.Log;

public class LeXiaoXiaoBanLog {

    public static void i(String str) {
        Log.i("xxb", str);
    }

    public static void i(String tag, String str) {
        Log.i(tag, str);
    }

    public static void w(String str) {
        Log.w("xxb", str);
    }

    public static void w(String tag, String str) {
        Log.w(tag, str);
    }

    public static void e(String str) {
        Log.e("xxb", str);
    }

    public static void e(String tag, String str) {
        Log.e(tag, str);
    }

    public static void d(String str) {
        Log.d("xxb", str);
    }

    public static void d(String tag, String str) {
        Log.d(tag, str);
    }

    public static void v(String str) {
        Log.v("xxb", str);
    }

    public static void v(String tag, String str) {
        Log.v(tag, str);
    }

}
