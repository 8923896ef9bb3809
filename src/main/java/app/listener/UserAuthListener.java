package app.listener;

import com.belbenex.lvke.bean.AutorizedUser;

/**
 * Callback that receives the AutorizedUser once authorization has produced one.
 */
public interface UserAuthListener{
    void onUserAuthorized(AutorizedUser user);
}
