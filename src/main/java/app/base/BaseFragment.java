/*
 * Base fragment that loads the current user in onCreate and offers request parameters built from
 * it, a progress-layer toggle and a 500 ms repeat-tap check.
 */
package app.base;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.belbenex.lvke.R;
import com.belbenex.lvke.bean.UserBean;
import com.belbenex.lvke.utils.RequestUtils;

import java.util.HashMap;

public class BaseFragment extends Fragment {
    protected UserBean user;
    private long lastClickTime;

    public HashMap<String, String> getCommonParams() {
        // Uses the user loaded in onCreate, so calls made before onCreate pass a null user.
        return RequestUtils.buildRequestParams(getContext(), user);
    }

    public UserBean getUser() {
        return user;
    }

    public void showLoading(boolean visible, View contentView) {
        // The lookup is limited to the given view tree and does nothing if progress_layer is
        // absent.
        if (contentView.findViewById(R.id.progress_layer) != null) {
            contentView.findViewById(R.id.progress_layer).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Same 500 ms rule as the activity, with a separate timestamp for each fragment instance.
     */
    public boolean isFastClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        lastClickTime = time;
        return timeD <= 500;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = RequestUtils.loadCurrentUser(getContext());
    }
}
