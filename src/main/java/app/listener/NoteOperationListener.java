package app.listener;

import com.belbenex.lvke.bean.base.LkNote;

/**
 * onDayPrefaceEdit carries the day index, its date directory, its date and its preface.
 */
public interface NoteOperationListener{
    void onDayPrefaceEdit(int dayIdx, String dateDirectory, String groupDate, String preface);
    void onNoteDelete(String noteId);
    void onNoteDateEdit(LkNote note);
    void onNoteOpen(String noteId);
    void onNoteAddressEdit(LkNote note);
    void onNoteContentEdit(LkNote note);
}
