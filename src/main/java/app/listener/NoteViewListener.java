package app.listener;

import android.view.View;

import com.belbenex.lvke.bean.base.LkNote;

/**
 * A picture tap and a video tap both pass the view along with its note.
 */
public interface NoteViewListener {
    void onNoteViewClick(View view, LkNote note);
    
    void onNoteVideoClick(View view, LkNote note);
}
