/*
 * Turns a press in the rationale dialog into the next permission step. The positive button reports
 * acceptance and then asks for the configured permissions again through the host. Any other button
 * reports refusal and then calls the denial listener with the request code and permission list.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import java.util.Arrays;

class DialogClickListener implements DialogInterface.OnClickListener {
    private Object host;

    //宿主优先为父Fragment，没有则为Activity
    DialogClickListener(AlertDialogAppCompatFragment dialogFragment,
                              DialogConfig config,
                              PermissionHelper.PermissionDeniedListener callback,
                              PermissionHelper.PermissionRationaleCallback rationaleCallback) {
        host = dialogFragment.getParentFragment() != null ?
                dialogFragment.getParentFragment() : dialogFragment.getActivity();

        this.config = config;
        this.callback = callback;
        this.rationaleCallback = rationaleCallback;
    }

    //宿主为Activity
    DialogClickListener(AlertDialogFragment dialogFragment,
                              DialogConfig config,
                              PermissionHelper.PermissionDeniedListener callback,
                              PermissionHelper.PermissionRationaleCallback rationaleCallback) {

        host = dialogFragment.getActivity();

        this.config = config;
        this.callback = callback;
        this.rationaleCallback = rationaleCallback;
    }

    private DialogConfig config;
    private PermissionHelper.PermissionDeniedListener callback;
    private PermissionHelper.PermissionRationaleCallback rationaleCallback;

    private void notifyDenied() {
        if (callback != null) {
            // Arrays.asList gives a fixed-size list over the configured array.
            callback.onPermissionDenied(config.requestCode, Arrays.asList(config.permissions));
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int requestCode = config.requestCode;
        switch (which) {
            // 重新申请权限
            case DialogInterface.BUTTON_POSITIVE:
                String[] permissions = config.permissions;
                // Acceptance is reported before the permissions are requested again.
                if (rationaleCallback != null) {
                    rationaleCallback.onRationaleAccepted(requestCode);
                }

                // Fragment is the AndroidX class; any other host, including null when the fragment
                // has no Activity, throws.
                if (host instanceof Fragment) {
                    app.dialog.permission.PermissionHelper.forFragment((Fragment) host).requestPermissionsDirectly(requestCode, permissions);
                } else if (host instanceof Activity) {
                    app.dialog.permission.PermissionHelper.forActivity((Activity) host).requestPermissionsDirectly(requestCode, permissions);
                } else {
                    throw new RuntimeException("Host must be an Activity or Fragment!");
                }
                break;

            default:
                // Reached by the negative button and any other value of which; refusal is reported
                // before the denial listener is called.
                if (rationaleCallback != null) {
                    rationaleCallback.onRationaleDenied(requestCode);
                }

                notifyDenied();
                break;
        }
    }
}
