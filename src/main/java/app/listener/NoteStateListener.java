package app.listener;

import com.belbenex.lvke.bean.base.LkNote;

/**
 * The open, comment and like callbacks each receive the LkNote tapped.
 */
public interface NoteStateListener{
    void onNoteComment(LkNote note);

    void onNoteOpen(LkNote note);

    void onNoteLike(LkNote note);
}
