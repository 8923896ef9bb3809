/*
 * Callback that receives the selected TravelFilterBean year entry.
 */
package app.ui.adapter;

import com.belbenex.lvke.bean.TravelFilterBean;

public interface OnYearSelectedListener {
    void onYearSelected(TravelFilterBean.YearsBean yearsBean);
}
