/*
 * Static torch control shared across the app, with two paths. On API 23 and above it sets camera2
 * torch mode on the first listed camera; otherwise it opens the legacy Camera, sets torch flash
 * mode and starts a preview on a hidden texture. flashOn records the last known state: turnOn does
 * nothing while it is true, and turnOff or disableFlash do nothing while it is false. The class
 * also shows a permission dialog whose confirm button opens a manufacturer-specific settings
 * screen, falling back to a generic instruction dialog when that screen cannot be found or
 * started.
 */
package com.taltedex.droidzou.newflashlightrevision.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.doudou.cartoon.flashlight.R;

public class FlashlightController {

    public static boolean enabled = true;

    /**
     * Last torch state set by this class. The on/off guards trust it, so writing it from outside
     * makes them skip or repeat hardware calls.
     */
    public static boolean flashOn = false;

    /**
     * The legacy camera stays open between calls so that turnOff can stop the preview turnOn
     * started; only releaseCamera closes it.
     */
    private static Camera camera = null;

    private static CameraManager cameraManager = null;

    /**
     * The legacy torch path starts a preview, which needs a target surface; this texture is that
     * target and is never shown.
     */
    private static SurfaceTexture dummyTexture = new SurfaceTexture(0);

    /**
     * Starts true and switches to false for good once the camera2 path fails with one specific
     * error message. After that, every call takes the legacy Camera path, even on API 23 and
     * above.
     */
    private static boolean camera2Supported = true;

    /**
     * 获取Camera
     */
    public static Camera getCamera() {
        // Reuses the cached camera. Calling getParameters probes whether it still works; if that
        // throws, the camera is released and reopened. Returns null when opening fails.
        if (camera == null) {
            camera = openCamera();
        } else {
            try {
                camera.getParameters();
            } catch (Exception exception) {
                exception.printStackTrace();
                FlashlightController.releaseCamera();
                camera = openCamera();
            }
        }
        return camera;
    }

    /***
     * 打开相机
     */
    private static Camera openCamera() {
        Camera camera = null;
        try{
            // Checked again inside the class lock so two threads cannot both open the camera;
            // Camera.open opens the first back-facing camera.
            synchronized (FlashlightController.class) {
                if (FlashlightController.camera == null) FlashlightController.camera = Camera.open();
                camera = FlashlightController.camera;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            // On failure the cache is cleared and null is returned, so the next call tries again.
            FlashlightController.releaseCamera();
        }
        return camera;
    }

    /**
     *
     * @param context
     * @return
     */
    public static CameraManager getCameraManager(Context context) {
        // Looks the service up once and caches it. Returns null below API 23 or after camera2 has
        // been disabled, the same condition under which callers stop asking for it.
        if (camera2Supported && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (cameraManager == null) cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            return cameraManager;
        } else {
            return null;
        }
    }

    /**
     * 释放相机
     */
    public static void releaseCamera() {
        // Dropping the cached manager too forces the next camera2 call to look it up again. An
        // error from release is logged and swallowed, and the camera field is cleared either way.
        cameraManager = null;
        try{
            if (camera != null) camera.release();
        }catch(Exception e){
            e.printStackTrace();
        }

        camera = null;
    }

    /**
     * 打开闪光灯
     * @param context
     * @return
     */
    public static synchronized boolean turnOn(Context context) {
        // Returns true only when this call lit the torch; if flashOn is already true it returns
        // false without touching the hardware.
        if (!flashOn) {
            if (camera2Supported && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                CameraManager manager = getCameraManager(context);
                if (manager != null) {
                    try {
                        // Always targets the first camera ID; an empty list throws and lands in
                        // the catch.
                        String[] cameraIDs = manager.getCameraIdList();
                        manager.setTorchMode(cameraIDs[0], true);
                        flashOn = true;
                        return true;
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        // Only this exact message disables camera2. The retry then runs the legacy
                        // branch because the flag is now false, so the recursion happens at most
                        // once. Any other error falls through and reports failure.
                        if ("Bad argument passed to camera service".equals(exception.getMessage())) {
                            camera2Supported = false;
                            return turnOn(context);
                        }
                    }
                }
            } else {
                try {
                    Camera camera = getCamera();
                    if (camera != null) {
                        Camera.Parameters parameters = camera.getParameters();
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        camera.setParameters(parameters);
                        // The preview has to be attached and running before torch mode lights on
                        // the legacy API; the parameters are set first so the preview starts with
                        // the torch already selected.
                        camera.setPreviewTexture(dummyTexture);
                        camera.startPreview();
                        flashOn = true;
                        return true;
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            // Reached on every failure, leaving flashOn false so the next call tries again.
            flashOn = false;
        }
        return false;
    }

    /**
     * 关闭闪光灯
     * @param context
     * @return
     */
    public static boolean turnOff(Context context) {
        // Mirrors turnOn: acts only while flashOn is true and returns true only when this call
        // switched the torch off. Unlike turnOn, an error here never switches to the legacy path.
        if (flashOn) {
            if (camera2Supported && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                CameraManager manager = getCameraManager(context);
                if (manager != null) {
                    try {
                        String[] cameraIDs = manager.getCameraIdList();
                        manager.setTorchMode(cameraIDs[0], false);
                        flashOn = false;
                        return true;
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            } else {
                try {
                    Camera camera = getCamera();
                    if (camera != null) {
                        Camera.Parameters parameters = camera.getParameters();
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        camera.setParameters(parameters);
                        // Stopping the preview while keeping the camera open lets the next turnOn
                        // reuse it without reopening.
                        camera.stopPreview();
                        flashOn = false;
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // On failure the torch is still assumed lit, so a later call tries again.
            flashOn = true;
        }
        return false;
    }

    /**
     * 取消闪光灯
     * @param context
     * @return
     */
    public static boolean disableFlash(Context context) {
        // Follows the same steps and returns the same results as turnOff.
        if (flashOn) {
            if (camera2Supported && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                CameraManager manager = getCameraManager(context);
                if (manager != null) {
                    try {
                        String[] cameraIDs = manager.getCameraIdList();
                        manager.setTorchMode(cameraIDs[0], false);
                        flashOn = false;
                        return true;
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            } else {
                try {
                    Camera camera = getCamera();
                    if (camera != null) {
                        Camera.Parameters parameters = camera.getParameters();
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        camera.setParameters(parameters);
                        camera.stopPreview();
                        flashOn = false;
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            flashOn = true;
        }
        return false;
    }

    /**
     * 显示手电筒权限授权框
     */
    public static void showPermissionDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Target icon edge of 26 dp in pixels; at density 3.0 this is 78 px.
        int size = Math.round(26 * context.getResources().getDisplayMetrics().density);
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo);
        // Only the width is read, and the crop below uses min by min, so the logo is treated as
        // square. A logo no wider than size is used unscaled.
        int min = bmp.getWidth();
        if (size < min) {
            Matrix matrix = new Matrix();
            // Worked example: a 192 px logo with a 78 px target gives sx of about 0.406, which
            // yields a 78 by 78 bitmap.
            float sx = size / (float) min;
            matrix.postScale(sx, sx);
            bmp = Bitmap.createBitmap(bmp, 0, 0, min, min, matrix, true);
        }

        builder.setIcon(new BitmapDrawable(context.getResources(), bmp));
        builder.setTitle(R.string.premission_title_open);
        builder.setMessage(R.string.permission_message_open);

        builder.setPositiveButton(R.string.permission_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The manufacturer name, lower-cased, picks the settings helper; unlisted
                // manufacturers get the generic dialog straight away.
                String brand = Build.MANUFACTURER.toLowerCase();

                switch (brand) {
                    case "xiaomi":
                        openXiaomiPermissionSettings(context);
                        break;

                    case "huawei":
                        openHuaweiPermissionSettings(context);
                        break;

                    case "vivo":
                        openVivoPermissionSettings(context);
                        break;

                    case "oppo":
                        openOppoPermissionSettings(context);
                        break;

                    case "samsung":
                        openSamsungPermissionSettings(context);
                        break;

                    case "smartisan":
                        openSmartisanPermissionSettings(context);
                        break;

                    case "meizu":
                        openMeizuPermissionSettings(context);
                        break;

                    default:
                        openDefaultPermissionDialog(context);
                        break;
                }
                // This dialog closes after whichever branch ran, including when that branch showed
                // the generic dialog instead.
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.permission_negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Not cancelable, so only the two buttons can close it.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 打开魅族权限设置页
     *
     * @param context
     */
    private static void openMeizuPermissionSettings(Context context) {
        // Starts the vendor security screen by its action and passes the package name as an extra.
        // If no activity handles the action, startActivity throws and the catch shows the generic
        // dialog.
        try {
            // 魅族手机的安全Activity
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("packageName", "com.doudou.cartoon.flashlight");
            // NEW_TASK is needed because the context may not be an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            Toast.makeText(context, R.string.permission_meizu_toast, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            openDefaultPermissionDialog(context);
        }
    }

    /**
     * 打开小米手机的权限设置页
     *
     * @param context
     */
    private static void openXiaomiPermissionSettings(Context context) {
        try {
            // MIUI的权限跳转
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("extra_pkgname", "com.doudou.cartoon.flashlight");
            ComponentName componentName = new ComponentName("com.miui.securitycenter",
                    "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.setComponent(componentName);

            // Tries the first editor activity and switches to the alternate class name when it
            // does not resolve. The alternate has no resolve check of its own, so if it fails to
            // start, the catch below handles it.
            if (context.getPackageManager().resolveActivity(intent, 0) == null) {
                intent.setClassName("com.miui.securitycenter",
                        "com.miui.permcenter.permissions.PermissionsEditorActivity");
                context.startActivity(intent);
            } else {
                context.startActivity(intent);
            }
            Toast.makeText(context, R.string.permission_xiaomi_toast, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            openDefaultPermissionDialog(context);
        }
    }

    /**
     * 打开华为手机的Activity
     *
     * @param context
     */
    private static void openHuaweiPermissionSettings(Context context) {
        // Starts the vendor screen without a resolve check; the toast appears only after
        // startActivity returns, and any failure falls back to the generic dialog.
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("packageName", "com.doudou.cartoon.flashlight");
            ComponentName componentName = new ComponentName("com.huawei.systemmanager",
                    "com.huawei.permissionmanager.ui.MainActivity");
            intent.setComponent(componentName);
            context.startActivity(intent);
            Toast.makeText(context, R.string.permission_huawei_toast, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            openDefaultPermissionDialog(context);
        }
    }

    /**
     * 打开Vivo手机的权限设置页
     *
     * @param context
     */
    private static void openVivoPermissionSettings(Context context) {
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName componentName = ComponentName.unflattenFromString("com.vivo.permissionmanager/.activity.PurviewTabActivity");
            intent.setComponent(componentName);

            // Opens the vendor permission screen when it resolves. Otherwise it tries the launch
            // screen of a second vendor package, and shows the generic dialog when neither is
            // available.
            if (context.getPackageManager().resolveActivity(intent, 0) != null) {
                Toast.makeText(context, R.string.permission_vivo_toast1, Toast.LENGTH_LONG).show();
                context.startActivity(intent);
            } else {
                Intent launchIntentForPackage = context.getPackageManager().getLaunchIntentForPackage("com.iqoo.secure");
                if (context.getPackageManager().resolveActivity(launchIntentForPackage, 0) != null) {
                    Toast.makeText(context, R.string.permission_vivo_toast2, Toast.LENGTH_LONG).show();
                    context.startActivity(launchIntentForPackage);
                    return;
                }
                openDefaultPermissionDialog(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            openDefaultPermissionDialog(context);
        }
    }

    /**
     * 打开Oppo手机的权限设置页
     *
     * @param context
     */
    private static void openOppoPermissionSettings(Context context) {
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName componentName = ComponentName.unflattenFromString("com.coloros.safecenter/.permission.singlepage.PermissionSinglePageActivity");
            intent.setComponent(componentName);

            // Tries two screens in order, each only after resolveActivity confirms it exists; each
            // has its own toast naming the place to look.
            if (context.getPackageManager().resolveActivity(intent, 0) != null) {
                Toast.makeText(context, R.string.permission_oppo_toast1, Toast.LENGTH_LONG).show();
                context.startActivity(intent);
                return;
            }
            ComponentName permissionManagerActivity = ComponentName.unflattenFromString("com.coloros.safecenter/.permission.PermissionManagerActivity");
            intent.setComponent(permissionManagerActivity);
            if (context.getPackageManager().resolveActivity(intent, 0) != null) {
                Toast.makeText(context, R.string.permission_oppo_toast2, Toast.LENGTH_LONG).show();
                context.startActivity(intent);
                return;
            }
            openDefaultPermissionDialog(context);
        } catch (Exception e) {
            e.printStackTrace();
            openDefaultPermissionDialog(context);
        }
    }

    /**
     * 打开三星的权限设置页
     *
     * @param context
     */
    private static void openSamsungPermissionSettings(Context context) {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName componentName = ComponentName.unflattenFromString("com.android.settings/.GridSettings");
            intent.setComponent(componentName);

            // Same two-step order over two system settings screens; here the toast is shown after
            // the screen starts.
            if (context.getPackageManager().resolveActivity(intent, 0) != null) {
                context.startActivity(intent);
                Toast.makeText(context, R.string.permission_samsung_toast1, Toast.LENGTH_LONG).show();
                return;
            }
            intent.setComponent(ComponentName.unflattenFromString("com.android.settings/.Settings"));
            if (context.getPackageManager().resolveActivity(intent, 0) != null){
                context.startActivity(intent);
                Toast.makeText(context, R.string.permission_samsung_toast2, Toast.LENGTH_LONG).show();
                return;
            }
            openDefaultPermissionDialog(context);
        } catch (Exception e) {
            e.printStackTrace();
            openDefaultPermissionDialog(context);
        }
    }

    /**
     * 打开Smartisan手机的权限设置页
     *
     * @param context
     */
    private static void openSmartisanPermissionSettings(Context context) {
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName componentName = ComponentName.unflattenFromString("com.smartisanos.security/.PermissionsActivity");
            intent.setComponent(componentName);

            // Only one candidate screen exists, so anything that does not resolve goes straight to
            // the generic dialog.
            if (context.getPackageManager().resolveActivity(intent, 0) != null) {
                context.startActivity(intent);
                Toast.makeText(context, R.string.permission_smartisan_toast, Toast.LENGTH_LONG).show();
            } else {
                openDefaultPermissionDialog(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            openDefaultPermissionDialog(context);
        }
    }

    /**
     * 默认权限提示框
     */
    private static void openDefaultPermissionDialog(final Context context) {

        // Last resort for every helper: a plain instruction dialog whose single button only
        // dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setIcon(R.mipmap.logo);

        builder.setTitle(R.string.permission_default_title);

        builder.setMessage(R.string.permission_default_message);

        builder.setPositiveButton(R.string.permission_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setCancelable(false);
        builder.show();
    }

}
