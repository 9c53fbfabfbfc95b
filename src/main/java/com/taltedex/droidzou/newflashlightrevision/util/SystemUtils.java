/*
 * Static helpers. Several read device and app details that buildFeedbackContent joins into a
 * form-encoded body; sendFeedback posts that body on a worker thread and reports the outcome to a
 * Handler. Others request runtime permissions and color the status bar. The class also holds one
 * process-wide partial wake lock, used by the blinker thread.
 */
package com.taltedex.droidzou.newflashlightrevision.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.doudou.cartoon.flashlight.R;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取系统工具
 */
public class SystemUtils {

    /**
     * One lock shared by all callers: acquire does nothing while a lock exists, and release clears
     * it, so overlapping users share one hold.
     */
    private static PowerManager.WakeLock wakeLock = null;

    /**
     * 获取版本号
     *
     * @param context
     * @return
     */
    public static int getVersionCode(Context context) {
        // Stays 0 when the package lookup fails.
        int versionCode = 0;
        try {
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取运营商代码
     *
     * @param context
     * @return
     */
    public static String getSimOperator(Context context) {
        // The MCC+MNC digits; "unknown" covers both a missing service and an empty code, such as
        // when no SIM is present.
        String simOperator = "unknown";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            simOperator = telephonyManager.getSimOperator();
            if (TextUtils.isEmpty(simOperator)) simOperator = "unknown";
        }
        return simOperator;
    }

    /**
     * 获取屏幕分辨率
     *
     * @param context
     * @return
     */
    public static String getScreenResolution(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Width and height in the current orientation, for example "1080*1920" in portrait.
        return displayMetrics.widthPixels + "*" + displayMetrics.heightPixels;
    }

    /**
     * 获取网络连接类型
     *
     * @param context
     * @return
     */
    public static String getNetworkType(Context context) {
        String netType = "unknown";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // The raw numeric network-type constant as text, not its name.
            netType = String.valueOf(telephonyManager.getNetworkType());
        }
        return netType;
    }

    /**
     * 意见反馈内容
     *
     * @param content 　反馈内容
     * @param contact 　联系方式
     */
    public static String buildFeedbackContent(String content, String contact,
                                              String androidVersion, String apkname, String model,
                                              String operatorCode, String appVersion,
                                              String screenResolution, String netType) {
        String value;
        try {
            // Only content and contact are URL-encoded, and empty values become "unknown"; the
            // other fields are added as given, so they must not contain & or =.
            value = "content=" + (TextUtils.isEmpty(content) ? "unknown" : URLEncoder.encode(content, "UTF-8"))
                    + "&contact=" + (TextUtils.isEmpty(contact) ? "unknown" : URLEncoder.encode(contact, "UTF-8"))
                    + "&androidVersion=" + androidVersion
                    + "&apkname=" + apkname + "&model=" + model + "&operator=" + operatorCode
                    + "&appversion=" + appVersion + "&resolution=" + screenResolution + "&netType=" + netType;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // UTF-8 support is guaranteed by Java, so this branch sends everything unencoded only
            // if that guarantee fails.
            value = "content=" + content + "&contact=" + contact + "&androidVersion=" + androidVersion
                    + "&apkname=" + apkname + "&model=" + model + "&operator=" + operatorCode
                    + "&appversion=" + appVersion + "&resolution=" + screenResolution + "&netType=" + netType;
        }
        return value;
    }

    /**
     * 发出HTTP请求
     */
    public static void sendFeedback(final Handler handler, final String value) {

        // A new thread runs each request, because network I/O cannot run on the main thread. The
        // result comes back only as message 130, when the body is exactly "true", or 131, for any
        // other reply, status or exception.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL("https://feedback.example:8080/feedback_app/saveFeedBackInfo");
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Connect and read each allow 60 s, so a stalled server can take about two
                    // minutes to produce 131.
                    conn.setConnectTimeout(60000);
                    conn.setReadTimeout(60000);
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);
                    conn.setRequestMethod("POST");
                    conn.setInstanceFollowRedirects(true);
                    conn.setRequestProperty("Charset", "UTF-8");
                    conn.setRequestProperty("Content-Length", String.valueOf(value.length()));
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.connect();

                    // 输出数据
                    DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                    out.writeBytes(value);
                    out.flush();
                    out.close();

                    // Any status other than 200 is treated as failure without reading the body.
                    int code = conn.getResponseCode();
                    if (code == 200) {
                        // 获取内容
                        InputStream in = conn.getInputStream();
                        int len = -1;
                        byte buffer[] = new byte[1024];
                        StringBuilder sb = new StringBuilder();
                        while ((len = in.read(buffer)) != -1) {
                            // Each chunk is decoded with the default charset, and the whole reply
                            // is compared to "true" at the end.
                            sb.append(new String(buffer, 0, len));
                        }
                        in.close();
                        String rs = sb.toString();
                        if ("true".equals(rs)) {
                            handler.sendEmptyMessage(130);
                        } else {
                            handler.sendEmptyMessage(131);
                        }
                    } else {
                        handler.sendEmptyMessage(131);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(131);
                }
            }
        }).start();

    }

    /**
     * 版本适配请求权限
     *
     * @param activity
     */
    public static void requestPermissions(Activity activity) {
        // Requests only the permissions not yet granted, in one dialog with request code 123,
        // which reaches the activity's result callback. When all are granted, no dialog appears.
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
                , Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA};
        List<String> requestList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                requestList.add(permission);
            }
        }
        String[] requestPermissions = new String[requestList.size()];
        if (!requestList.isEmpty()) {
            ActivityCompat.requestPermissions(activity, requestList.toArray(requestPermissions), 123);
        }
    }

    /**
     * 更改状态栏颜色
     *
     * @param activity
     * @param color
     */
    public static void setStatusBarColor2(Activity activity, int color) {
        // API 21 and above set the color directly. On API 19 and 20 the status bar becomes
        // translucent and a colored view of status-bar height is added to the content root;
        // earlier versions are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = activity.getWindow();
            window.setStatusBarColor(color);
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup contentView = (ViewGroup)activity.findViewById(android.R.id.content);
            View statusBarView = new View(activity);
            int statusBarHeight = getStatusBarHeight(activity);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            statusBarView.setBackgroundColor(color);
            contentView.addView(statusBarView, params);
        }
    }

    private static int getStatusBarHeight(Activity activity) {
        int result = 0;
        // Reads the platform status_bar_height dimension; the result is 0 when that resource is
        // missing.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelOffset(resourceId);
        }
        return result;
    }

    public static String getVersionName(Context context) {
        String versionName;
        try {
            String pkName = context.getPackageName();
            String name = context.getPackageManager().getPackageInfo(pkName, 0).versionName;
            // Adds a leading space and a V, so version name 2.1 gives " V2.1".
            versionName = " V" + name;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = context.getString(R.string.main_version_unknow);
        }
        return versionName;
    }

    public static void acquireWakeLock(Context context) {
        if (wakeLock == null) {
            PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial lock keeps the CPU running while the screen is off; its tag is the
            // caller's class name.
            if (manager != null) wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, context.getClass().getCanonicalName());
            // Acquired with no practical timeout, so it stays held until releaseWakeLock.
            if (wakeLock != null) wakeLock.acquire(Long.MAX_VALUE);
        }
    }

    public static void releaseWakeLock() {
        // Cleared only when it was held, so the next acquire creates a fresh lock.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

}
