// Stand-in for the Baidu map SDK's SDKInitializer (com.baidu.mapapi). The real one loads the map
// engine and checks the app key; the stand-in map needs no setup, so there is nothing to do.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
