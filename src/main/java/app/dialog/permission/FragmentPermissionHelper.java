/*
 * Handles permissions for an androidx Fragment host: requests and rationale checks call the
 * fragment's own methods, and the inherited rationale dialog goes on its child fragment manager.
 */
package app.dialog.permission;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

class FragmentPermissionHelper extends SupportFragmentPermissionHelper<Fragment> {
    public FragmentPermissionHelper(Fragment host) {
        super(host);
    }

    @Override
    public void requestPermissionsDirectly(int requestedCode, String... perms) {
        getHost().requestPermissions(perms,requestedCode);
    }

    @Override
    public Context getContext() {
        // This is the hosting activity, which is null while the fragment is detached.
        return getHost().getActivity();
    }

    @Override
    public boolean shouldShowRationale(String perm) {
        return getHost().shouldShowRequestPermissionRationale(perm);
    }

    @Override
    public FragmentManager getFragmentManager() {
        return getHost().getChildFragmentManager();
    }
}
