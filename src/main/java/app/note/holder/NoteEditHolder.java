/*
 * Binds a note's content, creation time and address into an edit row, and wires the open, delete
 * and modify buttons to a NoteOperationListener. Each view is looked up once in the constructor.
 * Both bind methods check each view for null, so a layout without some of these ids still binds
 * the rest. Open and delete pass only the note id, while the three edit actions pass the whole
 * note.
 */
package app.note.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import app.listener.NoteOperationListener;

import com.belbenex.lvke.R;
import com.belbenex.lvke.bean.base.LkLocation;
import com.belbenex.lvke.bean.base.LkNote;

public class NoteEditHolder extends BaseViewHolder {

  private LinearLayout deleteButton;

  private TextView addressText;

  private TextView dateText;

  private LinearLayout modifyAddressButton;

  private LinearLayout modifyDateButton;

  private LinearLayout modifyDescriptionButton;

  private TextView contentText;

  public NoteEditHolder(View itemView) {
    super(itemView);
    contentText = itemView.findViewById(R.id.tv_edit_note_content);
    dateText = itemView.findViewById(R.id.tv_edit_note_date);
    addressText = itemView.findViewById(R.id.tv_edit_note_address);
    deleteButton = itemView.findViewById(R.id.bt_edit_delete);
    modifyAddressButton = itemView.findViewById(R.id.bt_edit_modify_address);
    modifyDateButton = itemView.findViewById(R.id.bt_edit_modify_date);
    modifyDescriptionButton =
        itemView.findViewById(R.id.bt_edit_modify_description);
  }

  /**
   * The text fields are overwritten on every call, but a note with no location leaves the address
   * view with whatever a recycled row showed before.
   */
  public void bindNote(LkNote lkNote) {
    if (contentText != null) {
      contentText.setText(lkNote.getContent());
    }
    if (dateText != null) {
      dateText.setText(lkNote.getCreateTime());
    }
    if (addressText != null) {
      LkLocation location = lkNote.getLocation();
      if (location != null) {
        addressText.setText(location.getAddress());
      }
    }
  }

  /**
   * With a null listener nothing is rebound, so listeners from an earlier bind stay attached.
   */
  public void bindActions(final LkNote lkNote,
      final NoteOperationListener listener) {
    if (listener != null) {
      if (itemView != null) {
        itemView.setOnClickListener(v -> listener.onNoteOpen(lkNote.getId()));
      }
      if(deleteButton != null){
        deleteButton.setOnClickListener(v -> listener.onNoteDelete(lkNote.getId()));
      }
      if(modifyAddressButton != null){
        modifyAddressButton.setOnClickListener(v -> listener.onNoteAddressEdit(lkNote));
      }
      // Listeners capture lkNote, so they act on the note from the most recent bind.
      if(modifyDateButton != null){        modifyDateButton.setOnClickListener(v -> listener.onNoteDateEdit(lkNote));
      }
     if(modifyDescriptionButton != null){
       modifyDescriptionButton.setOnClickListener(v -> listener.onNoteContentEdit(lkNote));
     }
    }

  }

}
