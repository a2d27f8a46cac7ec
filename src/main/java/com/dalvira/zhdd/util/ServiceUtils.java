/*
 * Reports whether a service of the given class is running. It compares the class's fully qualified
 * name with the component class of each service that ActivityManager lists, and returns true on
 * the first match.
 */
package com.dalvira.zhdd.util;

import android.app.ActivityManager;
import android.content.Context;

public class ServiceUtils {
    public static boolean isMyServiceRunning(Context context,Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
