package app.listener.travel;

import com.belbenex.lvke.bean.base.LkNote;
import com.belbenex.lvke.bean.base.LkTravel;

import java.util.ArrayList;

/**
 * Travel callbacks; onTravelResult takes action before errCode, unlike TravelListListener.
 */
public interface TravelListener{
    void onTravelNotesLoaded(int page, ArrayList<LkNote> notes);

    void onTravelUpdated(LkTravel travel, int idx);

    void onTravelSelected(int pref);

    void onTravelResult(int action, int errCode, String data);
}
