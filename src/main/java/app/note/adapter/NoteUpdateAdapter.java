/*
 * Backs a RecyclerView listing the notes of a travelogue being edited. Callers fill the public
 * notes list. onBindViewHolder picks a cover binding from the note type string: "1" always gets a
 * square cell with the video icon shown, and "0" gets one of two sizes with the icon hidden. It
 * then sets a status icon that reflects whether the note has text, and sends taps to the
 * NoteStateListener given in the constructor. A note of any other type leaves the cover and icon
 * as the recycled view last had them.
 */
package app.note.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.NoteStateListener;
import app.ui.notes.holder.NoteViewHolder;

import com.belbenex.lvke.R;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.base.LkNote;
import com.belbenex.lvke.bean.base.LkPicture;
import com.belbenex.lvke.utils.DensityUtils;
import com.belbenex.lvke.utils.GlideHelper;

import java.util.ArrayList;

/**
 * 用户编辑的游记中的日记适配器
 */
public class NoteUpdateAdapter extends RecyclerView.Adapter<NoteViewHolder> {

  private final Context context;
  /**
   * Public and read directly by getItemCount and onBindViewHolder, so whoever changes it must call
   * a RecyclerView notify method afterwards.
   */
  public ArrayList<LkNote> notes = new ArrayList<>();
  private final NoteStateListener listener;

  public NoteUpdateAdapter(Context context, NoteStateListener listener) {
    this.context = context;
    this.listener = listener;
  }

  /**
   * Binds type "1": the cover is always a square cell, whatever the image's size. When there is no
   * image, the pending Glide load is cleared so a recycled row does not show another note's cover.
   */
  private void bindFullWidthNote(final LkNote note, NoteViewHolder holder) {
    int width = (int) App.screenWidth;
    holder.getVideoIconImage().setVisibility(View.VISIBLE);
    // square cell: three per row, separated by 8dp gaps
    int imageWidth = (width - DensityUtils.dpToPx(context, 8.0F) * 4) / 3;
    // With a 1080px screen and 8dp converting to 24px: (1080 - 96) / 3 = 328, giving a 328x328
    // cover.
    holder.getCoverImage().setLayoutParams(
        new RelativeLayout.LayoutParams(imageWidth, imageWidth));
    LkPicture image = note.getImage();
    if (image != null) {
      holder.loadCover(image.getUrl());
    } else {
      GlideHelper.getRequestManager(context).clear(holder.getCoverImage());
    }
  }

  /**
   * Used for type "0". The cover is square only when both image dimensions are known; otherwise it
   * spans the screen width with wrap-content height (-2). A null image clears the cover and keeps
   * the layout.
   */
  private void bindImageNote(final LkNote note, NoteViewHolder holder) {
    int width = (int) App.screenWidth;
    // Hidden here because a row recycled from a type "1" note still has the icon visible.
    holder.getVideoIconImage().setVisibility(View.GONE);
    LkPicture image = note.getImage();
    if (image != null) {
      if (image.getWidth() != 0 && image.getHeight() != 0) {
        // square cell: three per row, separated by 8dp gaps
        int imageWidth = (width - DensityUtils.dpToPx(context, 8.0F) * 4) / 3;
        holder.getCoverImage().setLayoutParams(
            new RelativeLayout.LayoutParams(imageWidth, imageWidth));
      } else {
        holder.getCoverImage().setLayoutParams(
            new RelativeLayout.LayoutParams(width, -2));
      }
      holder.loadCover(image.getUrl());
    } else {
      GlideHelper.getRequestManager(context).clear(holder.getCoverImage());
    }
  }

  @Override
  public int getItemCount() {
    return notes.size();
  }

  @Override
  public void onBindViewHolder(NoteViewHolder holder, int position) {
    final LkNote note = notes.get(position);
    String type = note.getNoteType();
    if ("1".equals(type)) {
      bindFullWidthNote(note, holder);
    } else if ("0".equals(type)) {
      //图片
      bindImageNote(note, holder);
    }
    //更新状态图片显示
    if (note.getContent() == null || note.getContent().equals("")) {
      holder.getUpdateStatusImage()
          .setImageResource(R.mipmap.icon_describe_not_yet);
    } else {
      holder.getUpdateStatusImage()
          .setImageResource(R.mipmap.icon_describe_already);
    }
    // The click listener is replaced on every bind, so a recycled row always opens the note it
    // currently shows.
    holder.itemView.setOnClickListener(v -> onNoteClick(note, v));
  }

  @Override
  public NoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(context)
        .inflate(R.layout.notes_list_for_update_item, parent, false);
    return new NoteViewHolder(view);
  }

  private void onNoteClick(final LkNote note, View view) {
    // The listener is final and not checked, so constructing the adapter with null makes every tap
    // throw here.
    listener.onNoteOpen(note);
  }

}
