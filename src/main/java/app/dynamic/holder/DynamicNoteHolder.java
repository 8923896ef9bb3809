/*
 * Shared base for rows with a linked note. `bindNote` makes the whole row open the note by id and
 * loads its picture. A null note clears the row click and hides the picture.
 */
package app.dynamic.holder;

import android.view.View;

import app.listener.StringEventListener;

import com.belbenex.lvke.bean.base.LkNote;

class DynamicNoteHolder extends DynamicBaseHolder {
    DynamicNoteHolder(View itemView) {
        super(itemView);
    }

    void bindNote(LkNote note, StringEventListener listener) {
        String pic = "";
        if (note != null) {
            pic = note.getPic();
            itemView.setOnClickListener(view -> listener.onNoteOpen(note.getId()));
        } else {
            itemView.setOnClickListener(null);
        }
        this.loadNotePic(pic);
    }
}
