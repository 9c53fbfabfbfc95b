/*
 * Application class that runs the signature check before any component starts, and offers a helper
 * that finishes an activity whose package name differs from one fixed name.
 */
package com.taltedex.droidzou.newflashlightrevision.util;

import android.app.Activity;
import android.app.Application;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SignatureGuard.verifySignature(this);
    }

    /**
     * 包名不符时关闭Activity
     */
    public static void finishIfWrongPackage(Activity activity) {
        String packageName = activity.getPackageName();
        if (!"com.doudou.cartoon.flashlight".equals(packageName)) activity.finish();
    }
    
}
