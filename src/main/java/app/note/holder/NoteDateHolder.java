/*
 * Shows a date header with an optional preface line beneath it. bindDate chooses one of three
 * states for the preface: the given text, an empty line with a prompt hint, or hidden. The middle
 * state depends on summaryAllowed, so set that flag before calling bindDate.
 */
package app.note.holder;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import com.belbenex.lvke.R;

public class NoteDateHolder extends BaseViewHolder {

  private TextView noteDate;

  private TextView datePreface;

  private boolean summaryAllowed;

  public NoteDateHolder(View itemView) {
    super(itemView);
    setNoteDate(itemView.findViewById(R.id.tv_note_date));
    setDatePreface(itemView.findViewById(R.id.tv_date_preface));
  }

  private TextView getDatePreface() {
    return datePreface;
  }

  private void setDatePreface(TextView datePreface) {
    this.datePreface = datePreface;
  }

  private void setNoteDate(TextView noteDate) {
    this.noteDate = noteDate;
  }

  public void bindDate(String date, String Preface) {
    // If the date view is missing, the preface is left untouched as well.
    if (noteDate == null) {
      return;
    }
    noteDate.setText(date);
    // Null and the empty string are treated alike and fall through to the summaryAllowed choice.
    if (Preface != null && !"".equals(Preface)) {
      getDatePreface().setVisibility(View.VISIBLE);
      getDatePreface().setText(Preface);
    } else {
      // When summaries are allowed, the line stays visible with empty text so its hint invites the
      // user to add a daily summary.
      if (isSummaryAllowed()) {
        getDatePreface().setVisibility(View.VISIBLE);
        getDatePreface().setText("");
        getDatePreface().setHint("点击添加每日小结");
      } else {
        getDatePreface().setVisibility(View.GONE);
        getDatePreface().setText("");
      }
    }
  }

  public boolean isSummaryAllowed() {
    return summaryAllowed;
  }

  public void setSummaryAllowed(boolean summaryAllowed) {
    this.summaryAllowed = summaryAllowed;
  }
}
