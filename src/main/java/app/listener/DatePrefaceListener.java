/*
 * Receives the LkDatePreface bean the user selected.
 */
package app.listener;

import com.belbenex.lvke.bean.base.LkDatePreface;

public interface DatePrefaceListener{
    void onDatePrefaceSelected(LkDatePreface bean);
}
