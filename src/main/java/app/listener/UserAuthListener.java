package app.listener;

import com.belbenex.lvke.bean.AutorizedUser;

/**
 * Called with the AutorizedUser whose unauthorize button was tapped.
 */
public interface UserAuthListener{
    void onUserUnauthorize(AutorizedUser user);
}
