/*
 * Reports that no rationale is ever needed and throws IllegalStateException from both the
 * direct-request and rationale paths. As a result, requestPermissionsWithRationale on this helper
 * always falls through to requestPermissionsDirectly and throws.
 */
package app.dialog.permission;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * Permission helper for hosts below API 23, where permissions are never requested at runtime
 */
class LegacyPermissionHelper<T> extends PermissionHelper<T> {
    public LegacyPermissionHelper(T host) {
        super(host);
    }

    @Override
    public void requestPermissionsDirectly(int requestedCode, String... perms) {
        throw new IllegalStateException("Should never be requesting permissions on API < 23!");
    }

    @Override
    public Context getContext() {
        // An Activity host is its own Context, a Fragment host supplies its own (null when
        // detached), and any other host type throws.
        if (getHost() instanceof Activity) {
            return (Context) getHost();
        } else if (getHost() instanceof Fragment) {
            return ((Fragment) getHost()).getContext();
        } else {
            throw new IllegalStateException("Unknown host: " + getHost());
        }
    }

    @Override
    public boolean shouldShowRationale(String perm) {
        return false;
    }

    @Override
    public void showRationale(String positiveButton, String rationale, String title, int color, int reqCode, String... permissions) {
        throw new IllegalStateException("Should never be requesting permissions on API < 23!");
    }
}
