package app.listener;

import com.belbenex.lvke.bean.base.LkNote;

/**
 * onNoteOperate carries a numeric code plus a type, title and data string.
 */
public interface NoteOperationListener{
    void onNoteOperate(int code, String type, String title, String data);
    void onNoteTagChange(String tag);
    void onNoteEdit(LkNote note);
    void onNoteTextSet(String tag);
    void onNoteDelete(LkNote note);
    void onNoteSave(LkNote note);
}
