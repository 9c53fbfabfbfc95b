/*
 * Opens a device vendor's battery or background-management screen and tells the user how to let
 * the app keep running in the background. Both public methods lowercase Build.MANUFACTURER, pick
 * the matching [package, activity] table, and build an explicit intent with createComponentIntent.
 * hasPowerSettingsPage only asks PackageManager whether that activity resolves. showWhitelistGuide
 * launches it through tryStart, shows a long hint toast naming the app, and falls back to a short
 * "set it manually" toast when every candidate fails. An unlisted manufacturer makes the check
 * return false and the guide do nothing.
 */
package com.taltedex.droidzou.newflashlightrevision.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.doudou.cartoon.flashlight.R;

public class BackgroundPermissionHelper {

    /**
     * 不同厂商的省电/后台管理页面信息
     * [包名, Activity名]
     */
    private static final String[][] MIUI_POWER = {
            {"com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsContainerManagementActivity"}
    };

    private static final String[][] HUAWEI_PROTECT = {
            {"com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"}
    };

    /**
     * Holds two candidate screens: the second is used only when the first cannot be resolved or
     * started, in both the check and the guide.
     */
    private static final String[][] MEIZU_SAFE = {
            {"com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity"},
            {"com.meizu.safe", "com.meizu.safe.powerui.AppPowerManagerActivity"}
    };

    private static final String[][] OPPO_POWER = {
            {"com.coloros.oppoguardelf", "com.coloros.powermanager.fuelgaue.PowerConsumptionActivity"}
    };

    private static final String[][] VIVO_POWER = {
            {"com.vivo.abe", "com.vivo.applicationbehaviorengine.ui.ExcessivePowerManagerActivity"}
    };

    private static final String[][] LETV_SAFE = {
            {"com.letv.android.letvsafe", "com.letv.android.letvsafe.BackgroundAppManageActivity"}
    };

    private static final String[][] LENOVO_POWER = {
            {"com.lenovo.powersetting", "com.lenovo.powersetting.ui.Settings$HighPowerApplicationsActivity"}
    };

    private static final String[][] ZTE_HEARTY = {
            {"com.zte.heartyservice", "com.zte.heartyservice.setting.ClearAppSettingsActivity"}
    };

    /**
     * Points into the stock settings package, so resolving it depends on the device shipping this
     * particular activity class.
     */
    private static final String[][] SMARTISAN_SETTINGS = {
            {"com.android.settings", "com.android.settings.fuelgauge.appBatteryUseOptimization.AppBatteryUseOptimizationActivity"}
    };

    private static final String[][] QIKU_POWER = {
            {"com.qiku.powerengine", "com.qiku.powerengine.savepower.activity.MemoryDozeSettingActivity"}
    };

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because callers may pass a non-Activity Context, and
     * starting an activity from one without this flag throws.
     */
    private static Intent createComponentIntent(String pkg, String activity) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName(pkg, activity));
        return intent;
    }

    /**
     * Flags 0 means no filtering; a null result means no installed activity matches the explicit
     * component, so the page is reported as missing.
     */
    private static boolean canResolve(Context context, Intent intent) {
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    /**
     * Any exception from startActivity (for example the component is absent or not exported) is
     * swallowed and reported as false. The hint toast is shown only after a successful start, and
     * a null or empty message skips it.
     */
    private static boolean tryStart(Context context, Intent intent, String toastMsg) {
        try {
            context.startActivity(intent);
            if (!TextUtils.isEmpty(toastMsg)) {
                Toast.makeText(context, toastMsg, Toast.LENGTH_LONG).show();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 判断当前设备是否有是省电页面
     *
     * @param context 上下文
     * @return true表示存在对应的设置页面，否则为false
     */
    public static boolean hasPowerSettingsPage(Context context) {
        boolean result = false;
        // Lowercasing lets mixed-case manufacturer values match the lowercase case labels.
        switch (Build.MANUFACTURER.toLowerCase()) {
            case "xiaomi":
                result = canResolve(context, createComponentIntent(MIUI_POWER[0][0], MIUI_POWER[0][1]));
                break;
            case "huawei":
                result = canResolve(context, createComponentIntent(HUAWEI_PROTECT[0][0], HUAWEI_PROTECT[0][1]));
                break;
            case "meizu":
                // The || short-circuits, so the second candidate is resolved only when the first
                // is not found.
                result = canResolve(context, createComponentIntent(MEIZU_SAFE[0][0], MEIZU_SAFE[0][1]))
                        || canResolve(context, createComponentIntent(MEIZU_SAFE[1][0], MEIZU_SAFE[1][1]));
                break;
            case "oppo":
                result = canResolve(context, createComponentIntent(OPPO_POWER[0][0], OPPO_POWER[0][1]));
                break;
            case "vivo":
                result = canResolve(context, createComponentIntent(VIVO_POWER[0][0], VIVO_POWER[0][1]));
                break;
            case "letv":
                result = canResolve(context, createComponentIntent(LETV_SAFE[0][0], LETV_SAFE[0][1]));
                break;
            case "lenovo":
                result = canResolve(context, createComponentIntent(LENOVO_POWER[0][0], LENOVO_POWER[0][1]));
                break;
            case "zte":
                result = canResolve(context, createComponentIntent(ZTE_HEARTY[0][0], ZTE_HEARTY[0][1]));
                break;
            case "smartisan":
                result = canResolve(context, createComponentIntent(SMARTISAN_SETTINGS[0][0], SMARTISAN_SETTINGS[0][1]));
                break;
            case "360":
                result = canResolve(context, createComponentIntent(QIKU_POWER[0][0], QIKU_POWER[0][1]));
                break;
            // Unlisted manufacturers keep result false.
            default:
                break;
        }
        return result;
    }

    /**
     * 跳到厂商省电设置页，并做友好提示
     *
     * @param context
     */
    public static void showWhitelistGuide(Context context) {
        // Each case follows one pattern: try the vendor page with a hint built from
        // R.string.app_name, and show the short fallback toast only if every launch attempt
        // returned false.
        switch (Build.MANUFACTURER.toLowerCase()) {
            case "xiaomi":
                if (!tryStart(context, createComponentIntent(MIUI_POWER[0][0], MIUI_POWER[0][1]),
                        "请点击『" + context.getString(R.string.app_name) + "』，选择『省电策略 - 无限制』")) {
                    Toast.makeText(context, "请手动设置允许后台运行", Toast.LENGTH_SHORT).show();
                }
                break;
            case "huawei":
                if (!tryStart(context, createComponentIntent(HUAWEI_PROTECT[0][0], HUAWEI_PROTECT[0][1]),
                        "请选择『" + context.getString(R.string.app_name) + "』，设置允许后台运行")) {
                    Toast.makeText(context, "请手动设置允许后台运行", Toast.LENGTH_SHORT).show();
                }
                break;
            case "meizu":
                if (!tryStart(context, createComponentIntent(MEIZU_SAFE[0][0], MEIZU_SAFE[0][1]),
                        "请点击『" + context.getString(R.string.app_name) + "』，选择『允许后台运行』")) {
                    // Reached only when the first candidate failed to start; the same hint text is
                    // reused.
                    if (!tryStart(context, createComponentIntent(MEIZU_SAFE[1][0], MEIZU_SAFE[1][1]),
                            "请点击『" + context.getString(R.string.app_name) + "』，选择『允许后台运行』")) {
                        Toast.makeText(context, "请手动设置允许后台运行", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case "oppo":
                if (!tryStart(context, createComponentIntent(OPPO_POWER[0][0], OPPO_POWER[0][1]),
                        "请选择『耗电保护』-『" + context.getString(R.string.app_name) + "』，关闭两个开关")) {
                    Toast.makeText(context, "请手动设置允许后台运行", Toast.LENGTH_SHORT).show();
                }
                break;
            case "vivo":
                if (!tryStart(context, createComponentIntent(VIVO_POWER[0][0], VIVO_POWER[0][1]),
                        "请打开『" + context.getString(R.string.app_name) + "』对应的开关")) {
                    // This fallback component is not in VIVO_POWER, so hasPowerSettingsPage never
                    // checks it and may return false on a device where this launch still succeeds.
                    if (!tryStart(context, createComponentIntent("com.iqoo.powersaving", "com.iqoo.powersaving.PowerSavingManagerActivity"),
                            "请选择『后台高耗电』，打开『" + context.getString(R.string.app_name) + "』对应的开关")) {
                        Toast.makeText(context, "请手动设置允许后台运行", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case "letv":
                if (!tryStart(context, createComponentIntent(LETV_SAFE[0][0], LETV_SAFE[0][1]),
                        "请打开『" + context.getString(R.string.app_name) + "』对应的开关")) {
                    Toast.makeText(context, "请手动设置允许后台运行", Toast.LENGTH_SHORT).show();
                }
                break;
            case "lenovo":
                // An empty message makes tryStart open the page without a hint toast.
                if (!tryStart(context, createComponentIntent(LENOVO_POWER[0][0], LENOVO_POWER[0][1]), "")) {
                    Toast.makeText(context, "请手动设置允许后台运行", Toast.LENGTH_SHORT).show();
                }
                break;
            case "zte":
                if (!tryStart(context, createComponentIntent(ZTE_HEARTY[0][0], ZTE_HEARTY[0][1]), "")) {
                    Toast.makeText(context, "请手动设置允许后台运行", Toast.LENGTH_SHORT).show();
                }
                break;
            case "smartisan":
                if (!tryStart(context, createComponentIntent(SMARTISAN_SETTINGS[0][0], SMARTISAN_SETTINGS[0][1]),
                        "请关闭『" + context.getString(R.string.app_name) + "』的耗电优化开关")) {
                    Toast.makeText(context, "请手动设置允许后台运行", Toast.LENGTH_SHORT).show();
                }
                break;
            case "360":
                if (!tryStart(context, createComponentIntent(QIKU_POWER[0][0], QIKU_POWER[0][1]),
                        "请勾选『" + context.getString(R.string.app_name) + "』的『锁屏运行』")) {
                    Toast.makeText(context, "请手动设置允许后台运行", Toast.LENGTH_SHORT).show();
                }
                break;
            // Unlisted manufacturers get neither a page nor any toast.
            default:
                break;
        }
    }

}
