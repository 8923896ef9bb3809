package app.listener;

import com.belbenex.lvke.bean.TravelBean;

import java.util.ArrayList;

/**
 * Paging callbacks; errors and page events both carry the originating action code.
 */
public interface TravelListListener{
    void onTravelsLoaded(int curPage, ArrayList<TravelBean> beans);

    void onTravelError(int errCode, int action,String msg);

    void onTravelPage(int action,int page,String pageCode);
}
