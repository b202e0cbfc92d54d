/*
 * Checks and requests the draw-over-other-apps (overlay) permission and reports the outcome. On
 * API 23 and above, checkPermission opens the system overlay settings screen for this package with
 * request code 0 and returns false. The hosting activity must then pass its own onActivityResult
 * arguments to onActivityResult here, which re-reads the permission and notifies the listener.
 * Below API 23 both methods treat the permission as granted.
 */
package com.zalvebex.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

/**
 * 悬浮窗权限检查
 */

public class WindowPermissionCheck {

    public static boolean checkPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(activity)) {
                Toast.makeText(activity, "当前无权限，请授权", Toast.LENGTH_SHORT).show();
                // Request code 0 must match the check in onActivityResult, which ignores any other
                // code.
                activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName())), 0);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }


    public static void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data, OnWindowPermissionListener onWindowPermissionListener) {
        // resultCode and data are unused; the outcome comes only from re-querying canDrawOverlays.
        if (requestCode == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(activity)) {
                    Toast.makeText(activity.getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
                    // The listener may be null, in which case only the toast is shown.
                    if (onWindowPermissionListener != null) {
                        onWindowPermissionListener.onFailure();
                    }
                } else {
                    Toast.makeText(activity.getApplicationContext(), "授权成功", Toast.LENGTH_SHORT).show();
                    if (onWindowPermissionListener != null) {
                        onWindowPermissionListener.onSuccess();
                    }
                }
            } else {
                Toast.makeText(activity.getApplicationContext(), "授权成功", Toast.LENGTH_SHORT).show();
                if (onWindowPermissionListener != null) {
                    onWindowPermissionListener.onSuccess();
                }
            }
        }
    }

    public interface OnWindowPermissionListener {
        void onSuccess();

        void onFailure();

    }


}
