/*
 * Checks runtime permissions, starts requests through the helper carried by a PermissionRequest2,
 * and splits the system's answer into granted and denied lists for the host's listener interfaces.
 * When everything is already held, requestPermissions skips the system and replays an all-granted
 * result through onRequestPermissionsResult, so the host sees one callback path either way. For a
 * real request the host must forward its own onRequestPermissionsResult here, or no listener
 * method fires.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 运行时权限：检查、请求（需要时先显示原由对话框），并把系统返回的结果分发给宿主的回调
 */
public class PermissionHelper {

    /**
     * 授权成功回调
     */
    public interface PermissionResultListener {
        void onPermissionGranted(int requestCode, List<String> perms);
    }

    /**
     * 拒绝授权回调，原由对话框点了拒绝按钮时也回调 onPermissionDenied
     */
    public interface PermissionDeniedListener {
        void onPermissionDenied(int requestCode, List<String> perms);

        /**
         * 有权限被拒绝且系统不会再弹出请求（勾选了不再询问），只能到系统设置里手动打开
         */
        default void onPermissionNeverAskAgain(int requestCode) {
        }
    }

    /**
     * 授权成功与拒绝两个回调
     */
    public interface PermissionDeniedCallback extends PermissionResultListener, PermissionDeniedListener {
    }

    /**
     * 原由对话框的按钮回调
     */
    public interface PermissionRationaleCallback {
        void onRationaleAccepted(int requestCode);

        void onRationaleDenied(int requestCode);
    }

    /**
     * 是否已拥有全部权限，6.0 以下安装时即已授权
     */
    public static boolean hasPermissions(Context context, String... perms) {
        // Below API 23 (M) permissions are granted at install, so there is nothing to check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // Stops at the first missing permission; an empty perms array passes the loop and counts
        // as all granted.
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 请求权限。已全部拥有时直接回调授权成功；有权限需要说明原由时先显示原由对话框，否则直接向系统请求
     */
    public static void requestPermissions(PermissionRequest2 request) {
        app.dialog.permission.PermissionHelper<?> helper = request.getHelper();
        // Example: perms {CAMERA} already granted skips the helper, and the host gets
        // onPermissionGranted with [CAMERA] straight away.
        if (hasPermissions(helper.getContext(), request.getPerms())) {
            notifyAlreadyHasPermissions(helper.getHost(), request.getRequestCode(), request.getPerms());
            return;
        }
        // 原由文字在前，然后是同意、拒绝按钮的文字；主题 0 即对话框默认主题
        helper.requestPermissionsWithRationale(request.getRationale(), request.getPositiveButtonText(),
                request.getNegativeButtonText(), 0, request.getRequestCode(), request.getPerms());
    }

    /**
     * 在宿主的 onRequestPermissionsResult 里调用，把结果分给实现了回调的 receivers
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // grantResults is read at the same index as permissions, so the two arrays pair up one to
        // one.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }

        // A receiver that implements both interfaces gets onPermissionGranted first, then
        // onPermissionDenied; a receiver implementing neither is skipped, and each callback fires
        // only for a non-empty list.
        for (Object receiver : receivers) {
            if (!granted.isEmpty() && receiver instanceof PermissionResultListener) {
                ((PermissionResultListener) receiver).onPermissionGranted(requestCode, granted);
            }
            if (!denied.isEmpty() && receiver instanceof PermissionDeniedListener) {
                PermissionDeniedListener listener = (PermissionDeniedListener) receiver;
                listener.onPermissionDenied(requestCode, denied);
                // The never-ask-again check needs an Activity, so other receivers, such as
                // fragments, only get onPermissionDenied.
                if (receiver instanceof Activity && somePermissionPermanentlyDenied((Activity) receiver, denied)) {
                    listener.onPermissionNeverAskAgain(requestCode);
                }
            }
        }
    }

    /**
     * 拒绝之后系统不再要求说明原由，即被永久拒绝
     */
    private static boolean somePermissionPermanentlyDenied(Activity activity, List<String> deniedPerms) {
        for (String perm : deniedPerms) {
            // Called after a denial, where false means the system will no longer show its prompt
            // for this perm, so one such perm is enough to report true.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                return true;
            }
        }
        return false;
    }

    private static void notifyAlreadyHasPermissions(Object host, int requestCode, String[] perms) {
        // Every slot is PERMISSION_GRANTED, so the replay below fills only the granted list and
        // the host gets onPermissionGranted with all perms, never a denial.
        int[] grantResults = new int[perms.length];
        Arrays.fill(grantResults, PackageManager.PERMISSION_GRANTED);
        onRequestPermissionsResult(requestCode, perms, grantResults, host);
    }
}
