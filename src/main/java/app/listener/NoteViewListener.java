package app.listener;

import android.view.View;

import com.belbenex.lvke.bean.base.LkNote;

/**
 * Click and long click both pass the view along with its note.
 */
public interface NoteViewListener {
    void onNoteViewClick(View view, LkNote note);
    
    void onNoteViewLongClick(View view, LkNote note);
}
