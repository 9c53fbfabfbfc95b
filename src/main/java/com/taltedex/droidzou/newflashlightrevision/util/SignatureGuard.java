/*
 * At startup, compares the app signature digest returned by SignatureHelper with one fixed value
 * and kills the current process on any mismatch.
 */
package com.taltedex.droidzou.newflashlightrevision.util;

import android.content.Context;

public class SignatureGuard {

    public static void verifySignature(Context context) {
        String hash = SignatureHelper.getSignature(context);
        if (!hash.equals("Dklb295gogyFVPaABDwHTA==")) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

}
