/*
 * Holds the current user's name in a static field for the whole app. It is null until something
 * sets it.
 */
package com.lorsara.runningseven.util;

import android.app.Application;

public class MyApplication extends Application {
    
    //当前用户。
    public static String username = null;
    
}
