package com.zalnotra.tools;

import android.content.Context;
import android.content.res.Configuration;

public class DeviceUtil {
    /** A tablet is a large or extra-large screen. */
    public static boolean isPad(Context context) {
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
