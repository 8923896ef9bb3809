/*
 * Handles permissions for a plain framework Activity host. Requests and rationale checks go
 * through ActivityCompat on the host, and the host itself is returned as the Context. The
 * rationale appears as an AlertDialogFragment added to the framework fragment manager under a
 * fixed tag.
 */
package app.dialog.permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import app.dialog.AlertDialogFragment;

class ActivityPermissionHelper extends PermissionHelper<Activity> {
    public ActivityPermissionHelper(Activity host) {
        super(host);
    }

    @Override
    public void requestPermissionsDirectly(int requestedCode, String... perms) {
        ActivityCompat.requestPermissions(getHost(),perms,requestedCode);
    }

    @Override
    public Context getContext() {
        return getHost();
    }

    @Override
    public boolean shouldShowRationale(String perm) {
        return ActivityCompat.shouldShowRequestPermissionRationale(getHost(),perm);
    }

    @Override
    public void showRationale(String positiveButton,
                              String rationale,
                              String title,
                              int color,
                              int reqCode,
                              String... permissions) {
        FragmentManager fm = getHost().getFragmentManager();
        // The lookup uses the same tag that showSafely uses below, so a second call while the
        // dialog is open logs a message and returns instead of stacking another rationale dialog.
        Fragment currFrag = fm.findFragmentByTag("RationaleDialogFragment");
        if (currFrag instanceof AlertDialogFragment){
            // don't bother showing another dialog. Instance already showing
            // 不显示新的对话框，该实例已经在显示
            Log.d("ActPermissionHelper","Found existing fragment, not showing rationale.");
            return;
        }

        AlertDialogFragment frag = AlertDialogFragment.newInstance(rationale, title, positiveButton,
                color, reqCode, permissions);
        frag.showSafely(fm, "RationaleDialogFragment");
    }
}
