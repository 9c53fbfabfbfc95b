/*
 * Hashes the first signing certificate of this package with MD5 and returns the digest
 * Base64-encoded on one line. Any failure gives an empty string. show puts that string in a toast.
 */
package com.taltedex.droidzou.newflashlightrevision.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;

/**
 * 签名工具类：应用签名证书的 MD5 摘要，Base64 编码
 */
public class SignatureHelper {

    /**
     * 获取签名，读不到签名时返回空字符串
     */
    public static String getSignature(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // Only the first entry is hashed; an empty array throws inside the try and yields "".
            byte[] digest = MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
            // NO_WRAP keeps the result on one line: 16 digest bytes become 24 Base64 characters
            // with no trailing newline.
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 显示签名
     */
    public static void show(Context context) {
        ToastUtil.showToast(context, getSignature(context));
    }
}
