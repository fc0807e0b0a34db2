// Stand-in for IronSource's SDK utilities (an outside SDK not built here): the SDK version.
package com.ironsource.mediationsdk.utils;

public class IronSourceUtils {
    public static String getSDKVersion() {
        return "7.2.0";
    }
}
