/*
 * Handles permissions for an AppCompatActivity host: requests and rationale checks go through
 * ActivityCompat with the activity, which also serves as the Context, while the inherited
 * rationale dialog is added to the activity's support fragment manager.
 */
package app.dialog.permission;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

class AppCompatPermissionHelper extends SupportFragmentPermissionHelper<AppCompatActivity> {
    public AppCompatPermissionHelper(AppCompatActivity host) {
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
    public FragmentManager getFragmentManager() {
        return getHost().getSupportFragmentManager();
    }
}
