/*
 * Shows a non-cancelable permission rationale dialog on AndroidX and passes the user's choice on.
 * newInstance stores the texts, theme, request code and permissions as arguments via DialogConfig.
 * onAttach picks up the denial and rationale listeners from the parent fragment or the host
 * context. onCreateDialog rebuilds the config from those arguments and gives the listeners to a
 * DialogClickListener.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

public class AlertDialogAppCompatFragment extends AppCompatDialogFragment {

    /**
     * The message is the first parameter here but the third in AlertDialogFragment.newInstance;
     * values live in the arguments Bundle so they survive recreation.
     */
    public static AlertDialogAppCompatFragment newInstance(String rationaleMsg,
                                                           String positiveButton,
                                                           String negativeButton,
                                                           int theme,
                                                           int requestCode,
                                                           String[] permissions) {
        AlertDialogAppCompatFragment dialogFragment = new AlertDialogAppCompatFragment();

        Bundle bundle = new DialogConfig(positiveButton, negativeButton, rationaleMsg, theme,
                requestCode, permissions).toBundle();
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    public void showSafely(FragmentManager manager, String tag) {
        // Once state is saved, show's commit would throw IllegalStateException, so the dialog is
        // silently not shown.
        if (manager.isStateSaved()) return;

        show(manager, tag);
    }

    private PermissionHelper.PermissionDeniedListener callback;
    private PermissionHelper.PermissionRationaleCallback rationaleCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof PermissionHelper.PermissionDeniedListener) {
                callback = (PermissionHelper.PermissionDeniedListener) getParentFragment();
            }

            if (getParentFragment() instanceof PermissionHelper.PermissionRationaleCallback) {
                rationaleCallback = (PermissionHelper.PermissionRationaleCallback) getParentFragment();
            }
        }

        // The context is checked after the parent fragment, so when both implement a listener the
        // context's instance is kept.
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
        // Reading arguments here instead of fields lets a recreated fragment build the same
        // dialog.
        DialogConfig config = new DialogConfig(getArguments());
        DialogClickListener clickListener = new DialogClickListener(this, config,
                callback, rationaleCallback);
        return config.buildAppCompatDialog(getContext(), clickListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
        rationaleCallback = null;
    }
}
