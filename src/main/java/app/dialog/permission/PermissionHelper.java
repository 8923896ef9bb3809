package app.dialog.permission;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Simple helper that can be used to ask for permissions and shows option to show rationale
 * 简单的帮助助手，能够请求相应的权限以及显示原由
 */
public abstract class PermissionHelper<T> {
    private T host;
    public PermissionHelper(T host){
        this.host = host;
    }

    /**
     * Picks the implementation by platform and host type. Below API 23 it uses the legacy helper,
     * AppCompatActivity hosts get the support-fragment variant, and any other Activity gets the
     * framework-fragment variant.
     */
    public static PermissionHelper<? extends Activity> forActivity(Activity host){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            return new LegacyPermissionHelper<>(host);
        }else if (host instanceof AppCompatActivity){
            return new AppCompatPermissionHelper((AppCompatActivity) host);
        }else {
            return new ActivityPermissionHelper(host);
        }
    }

    /**
     * Fragments below API 23 also get the legacy helper. Otherwise the rationale dialog goes into
     * the fragment's child manager.
     */
    public static PermissionHelper<Fragment> forFragment(Fragment host){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            return new LegacyPermissionHelper<>(host);
        }else {
            return new FragmentPermissionHelper(host);
        }
    }

    public T getHost() {return host;}

    /**
     * Check if any of the passed in permissions should show a rationale
     * 检测传进来的一些权限是否应该显示原由
     */
    private boolean anyShouldShowRationale(String... permissions){
        // With no permissions passed this returns false, so the caller requests directly.
        for (String perm:permissions){
            if (shouldShowRationale(perm)){
                return true;
            }
        }
        return false;
    }

    /**
     * Request the permissions with rationale
     */
    public void requestPermissionsWithRationale(String positiveButton,String rationale,String title,int color,int reqCode,String... permissions){
        // One permission that needs a rationale is enough to show the dialog for the whole set. On
        // the legacy helper shouldShowRationale is always false, so this always reaches
        // requestPermissionsDirectly, which throws there. Call it only on API 23 and above.
        if (anyShouldShowRationale(permissions)){
            showRationale(positiveButton,rationale,title,color,reqCode,permissions);
        }else {
            requestPermissionsDirectly(reqCode,permissions);
        }
    }

    /**
     * Request permission by calling {@link androidx.core.app.ActivityCompat#requestPermissions(Activity, String[], int)}
     * or {@link Fragment#requestPermissions(String[], int)}
     * 直接请求权限
     */
    public abstract void requestPermissionsDirectly(int requestedCode,String... perms);

    /**
     * Get the context of the host
     * 获得宿主的Context
     */
    public abstract Context getContext();

    /**
     * Check if we should show a rationale with {@link androidx.core.app.ActivityCompat#shouldShowRequestPermissionRationale(Activity, String)}
     * or {@link Fragment#shouldShowRequestPermissionRationale(String)}
     */
    public abstract boolean shouldShowRationale(String perm);

    /**
     * show the rationale in a dialog fragment
     * 在一个对话框里面显示一些内容
     */
    public abstract void showRationale(String positiveButton,
                                       String rationale,
                                       String title,
                                       int color,
                                       int reqCode,
                                       String... permissions);
}
