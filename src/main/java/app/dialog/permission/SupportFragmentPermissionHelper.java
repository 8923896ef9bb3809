/*
 * Shares the rationale display for hosts backed by an androidx FragmentManager. Subclasses supply
 * the manager, and the rationale appears as an AlertDialogAppCompatFragment added under a fixed
 * tag.
 */
package app.dialog.permission;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.dialog.AlertDialogAppCompatFragment;

public abstract class SupportFragmentPermissionHelper<T> extends PermissionHelper<T> {
    public SupportFragmentPermissionHelper(T host) {
        super(host);
    }

    @Override
    public void showRationale(String positiveButton, String rationale, String title, int color, int reqCode, String... permissions) {
        FragmentManager fm = getFragmentManager();
        // Looking up the tag first means a second request while the dialog is open only logs and
        // returns; showSafely adds the new dialog under the same tag so later calls find it.
        Fragment currFrag = fm.findFragmentByTag("RationaleDialogFragmentCompat");
        if (currFrag instanceof AlertDialogAppCompatFragment){
            // 如果已经有了实例就不用显示了
            Log.d("BSPermissionsHelper","Found existing fragment, not showing rationale.");
            return;
        }

        AlertDialogAppCompatFragment frag = AlertDialogAppCompatFragment.newInstance(positiveButton, rationale, title,
                color, reqCode, permissions);
        frag.showSafely(fm, "RationaleDialogFragmentCompat");
    }

    public abstract FragmentManager getFragmentManager();
}
