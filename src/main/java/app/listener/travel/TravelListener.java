package app.listener.travel;

import com.belbenex.lvke.bean.base.LkNote;
import com.belbenex.lvke.bean.base.LkTravel;

import java.util.ArrayList;

/**
 * A travel's notes by page: the travel's info with its note count, a page of notes, an empty page
 * or an error.
 */
public interface TravelListener{
    void onTravelNotesLoaded(int page, ArrayList<LkNote> notes);

    void onTravelInfoLoaded(LkTravel travel, int noteCount);

    void onTravelNotesEmpty(int page);

    void onTravelNotesError(int page, int errCode, String msg);
}
