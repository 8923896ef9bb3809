package app.listener;

import com.belbenex.lvke.bean.base.LkNote;

/**
 * Each state callback receives the LkNote whose state is affected.
 */
public interface NoteStateListener{
    void onNoteDraft(LkNote note);

    void onNoteEvent(LkNote note);

    void onNoteHide(LkNote note);
}
