/*
 * Framework counterpart of AlertDialogAppCompatFragment: it builds the same non-cancelable
 * rationale dialog from the same arguments and looks up listeners the same way. Because
 * FragmentManager.isStateSaved exists only from API 26, it keeps its own stateSaved flag. It looks
 * up listeners from both onAttach overloads so they are found on every API level.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

public class AlertDialogFragment extends DialogFragment {

    /**
     * Set in onSaveInstanceState and never reset, so after the first save this instance ignores
     * every later showSafely call.
     */
    private boolean stateSaved = false;

    public static AlertDialogFragment newInstance(String positiveButton,
                                                  String negativeButton,
                                                  String rationaleMsg,
                                                  int theme,
                                                  int requestCode,
                                                  String[] permissions) {
        AlertDialogFragment dialogFragment = new AlertDialogFragment();

        Bundle bundle = new DialogConfig(positiveButton, negativeButton, rationaleMsg, theme,
                requestCode, permissions).toBundle();
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    public void showSafely(FragmentManager manager, String tag) {
        // The manager check applies only from API 26; the local flag is checked on every level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.isStateSaved()) return;
        if (stateSaved) return;

        show(manager, tag);
    }

    private PermissionHelper.PermissionDeniedListener callback;
    private PermissionHelper.PermissionRationaleCallback rationaleCallback;

    // Below API 23 the framework calls only onAttach(Activity).
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Limited to below API 23 because newer releases also call onAttach(Context), and the
        // lookup would otherwise run twice.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            attachCallbacks(activity);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachCallbacks(context);
    }

    private void attachCallbacks(Context context) {

        // getParentFragment exists only from API 17, so parent-fragment listeners are looked up
        // only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (getParentFragment() != null) {
                if (getParentFragment() instanceof PermissionHelper.PermissionDeniedListener) {
                    callback = (PermissionHelper.PermissionDeniedListener) getParentFragment();
                }
                if (getParentFragment() instanceof PermissionHelper.PermissionRationaleCallback) {
                    rationaleCallback = (PermissionHelper.PermissionRationaleCallback) getParentFragment();
                }
            }
        }

        // Checked after the parent fragment, so an implementing context replaces a listener found
        // on the parent.
        if (context instanceof PermissionHelper.PermissionDeniedListener) {
            callback = (PermissionHelper.PermissionDeniedListener) context;
        }
        if (context instanceof PermissionHelper.PermissionRationaleCallback) {
            rationaleCallback = (PermissionHelper.PermissionRationaleCallback) context;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //取消按返回键、对话框和点其他的地方的取消功能
        setCancelable(false);
        DialogConfig config = new DialogConfig(getArguments());
        DialogClickListener clickListener = new DialogClickListener(this, config,
                callback, rationaleCallback);
        return config.buildDialog(getActivity(), clickListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Flagged before the superclass call so showSafely sees it as soon as saving starts.
        stateSaved = true;
        super.onSaveInstanceState(outState);
    }
}
