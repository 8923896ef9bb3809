/*
 * Shows a trip's notes for editing, with day headers as NoteDateHolder rows that allow summaries
 * and other notes as EditNoteViewHolder rows whose cover is sized to the screen. Tapping a header
 * asks the NoteOperationListener presenter to edit that day's preface. A cover tap either opens
 * the note by id or, for video notes, goes to the NoteViewListener. Both listeners are fields set
 * by their setters, and the presenter is also handed to each note holder as it is bound.
 */
package app.travel.note;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.belbenex.lvke.R;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.base.LkNote;
import com.belbenex.lvke.bean.base.LkPicture;
import com.belbenex.lvke.utils.DayLabelUtils;
import com.belbenex.lvke.utils.DensityUtils;
import com.belbenex.lvke.utils.GlideHelper;
import app.listener.NoteOperationListener;
import app.listener.NoteViewListener;
import app.note.holder.NoteDateHolder;
import app.note.holder.NoteEditHolder;

public class EditNoteAdapter extends BaseNoteAdapter {
    private NoteOperationListener presenter;
    private NoteViewListener itemClickListener;

    public EditNoteAdapter(int layoutResId) {
        super(layoutResId);
    }

    private void editNote(LkNote note, View view) {
        // The header's day index, creation time and content go to onDayPrefaceEdit with an empty
        // string in the second slot; the presenter must be set before a header is tapped.
        presenter.onDayPrefaceEdit(note.getDayIdx(), "", note.getCreateTime(), note.getContent());
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The values 102 and 103 come from BaseNoteAdapter.getItemViewType; headers use the same
        // layout as in DetailNoteAdapter, while notes get the edit layout.
        if (viewType == 102) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_edit_travel_note, parent, false);
            return new EditNoteViewHolder(view);
        } else if (viewType == 103) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.travel_detail_note_date, parent, false);
            return new NoteDateHolder(view);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, LkNote item) {
        if (helper instanceof EditNoteViewHolder) {
            EditNoteViewHolder viewHolder = (EditNoteViewHolder) helper;
            viewHolder.bindNote(item);
            // Here bindNote wires no row clicks, so convert passes the current presenter to the
            // holder's bindActions after binding the note.
            viewHolder.bindActions(item, presenter);
        }
        if (helper instanceof NoteDateHolder) {
            NoteDateHolder noteDateHolder = (NoteDateHolder) helper;
            // Summaries are allowed here, whereas DetailNoteAdapter never calls setSummaryAllowed.
            noteDateHolder.setSummaryAllowed(true);
            // Non-empty titles use formatDayTitle, and a null or empty title falls back to
            // formatDayLabel with the creation time.
            String dayTitle = item.getTitle() != null && !"".equals(item.getTitle())
                    ? DayLabelUtils.formatDayTitle(item.getDayIdx(), item.getTitle())
                    : DayLabelUtils.formatDayLabel(item.getDayIdx(), item.getCreateTime());
            noteDateHolder.bindDate(dayTitle, item.getContent());
            noteDateHolder.itemView.setOnClickListener(v -> editNote(item, v));
        }
    }

    public void setPresenter(NoteOperationListener presenter) {

        this.presenter = presenter;
    }

    public void setOnLkNoteItemClickListener(NoteViewListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    class EditNoteViewHolder extends NoteEditHolder {
        ImageView coverImage;
        ImageView videoButton;

        /**
         * Video taps use the video callback and pass the cover view. itemClickListener must
         * be set first.
         */
        private void playVideo(LkNote note, View view) {
            itemClickListener.onNoteVideoClick(coverImage, note);
        }

        private void openNote(LkNote note, View view) {
            // Only the note id goes to onNoteOpen.
            presenter.onNoteOpen(note.getId());
        }

        private EditNoteViewHolder(View view) {
            super(view);
            coverImage = view.findViewById(R.id.iv_cover);
            videoButton = view.findViewById(R.id.video_button_note_detail);
        }

        @Override
        public void bindNote(LkNote item) {
            super.bindNote(item);
            bindMedia(item);
        }

        private void bindMedia(LkNote value) {
            // Width is the screen minus 8dp on each side, and the height keeps the picture's
            // aspect ratio; for example, a width of 1032px with a 1200x900 picture gives 1032 /
            // 1200 * 900 = 774px. A zero dimension skips the division and uses WRAP_CONTENT.
            int screenWidth = (int) (App.screenWidth - DensityUtils.dpToPx(getContext(), 8) * 2); //去掉外边距
            LkPicture lkPicture = value.getImage();
            if (lkPicture != null) {
                if (lkPicture.getWidth() != 0 && lkPicture.getHeight() != 0) {
                    int height = (int) (((float) screenWidth / lkPicture.getWidth()) * lkPicture.getHeight());
                    coverImage.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, height));
                } else {
                    coverImage.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                GlideHelper.getRequestManager(EditNoteAdapter.this.getContext())
                        .load(lkPicture.getUrl())
                        .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundedCorners(12))
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .into(coverImage);
            } else {
                // A reused holder without a picture drops its pending Glide request and its old
                // drawable, so no earlier cover remains.
                GlideHelper.getRequestManager(EditNoteAdapter.this.getContext()).clear(coverImage);
                coverImage.setImageDrawable(null);
                coverImage.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            if (value.getVideo() != null) {
                videoButton.setVisibility(View.VISIBLE);
                // The params are cast and edited in place, so the button must be a child of a
                // RelativeLayout.
                RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) videoButton.getLayoutParams();
                linearParams.setMargins(0, 0, 0, (int) getContext().getResources().getDimension(R.dimen.dp16));
                videoButton.setImageResource(R.drawable.icon_video_play_big);
                coverImage.setOnClickListener(v -> playVideo(value, v));
            } else {
                videoButton.setVisibility(View.GONE);
                coverImage.setOnClickListener(v -> {
                    openNote(value, v);
                });
            }
        }

    }
}
