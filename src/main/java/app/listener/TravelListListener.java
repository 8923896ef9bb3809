package app.listener;

import com.belbenex.lvke.bean.TravelBean;

import java.util.ArrayList;

/**
 * Paging callbacks; a loaded page, an error and an empty page all carry the page number.
 */
public interface TravelListListener{
    void onTravelsLoaded(int curPage, ArrayList<TravelBean> beans);

    void onTravelError(int page, int errCode, String msg);

    void onTravelsEmpty(int page, int status, String msg);
}
