/*
 * Shows a trip's notes in a detail view, with day headers as NoteDateHolder rows and other notes
 * as DetailNoteViewHolder rows whose cover is sized to the screen. Row, cover, comment and like
 * taps become calls on the NoteStateListener presenter, and video cover taps become calls on the
 * NoteViewListener. Both listeners are held in fields and must be set with setPresenter and
 * setOnLkNoteItemClickListener before users tap. onBindViewHolder also preloads a later note's
 * picture into Glide's disk cache.
 */
package app.travel.note;

import android.util.Log;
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
import app.listener.NoteStateListener;
import app.listener.NoteViewListener;
import app.note.holder.NoteDateHolder;
import app.note.holder.NoteFeedHolder;

public class DetailNoteAdapter extends BaseNoteAdapter {
    private NoteStateListener presenter;
    private NoteViewListener itemClickListener;

    public DetailNoteAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types come from BaseNoteAdapter.getItemViewType, with 102 for ordinary notes and
        // 103 for day headers; anything else, such as the row at position 0, is left to the
        // library.
        if (viewType == 102) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.travel_detail_note, parent, false);
            return new DetailNoteViewHolder(view);
        } else if (viewType == 103) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.travel_detail_note_date, parent, false);
            return new NoteDateHolder(view);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, LkNote item) {
        if (helper instanceof DetailNoteViewHolder) {
            DetailNoteViewHolder viewHolder = (DetailNoteViewHolder) helper;
            viewHolder.bindNote(item);
        } else if (helper instanceof NoteDateHolder) {
            NoteDateHolder noteDateHolder = (NoteDateHolder) helper;
            // A non-empty title gives a titled label for the day, and a null or empty title falls
            // back to a label built from the day index and creation time.
            String dayTitle = item.getTitle() != null && !"".equals(item.getTitle())
                    ? DayLabelUtils.formatDayTitle(item.getDayIdx(), item.getTitle())
                    : DayLabelUtils.formatDayLabel(item.getDayIdx(), item.getCreateTime());
            noteDateHolder.bindDate(dayTitle, item.getContent());
            // Tapping a day header sends the header note itself to onNoteOpen. The presenter must
            // be set before this.
            noteDateHolder.itemView.setOnClickListener(v -> openNote(item, v));
        }
    }

    private void openNote(LkNote item, View v) {
        presenter.onNoteOpen(item);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder helper, int position) {
        // The library binds the row first, which reaches convert; the preload below runs after
        // that.
        super.onBindViewHolder(helper, position);
        try {
            // At adapter position p this reads data index p + 1, which BaseNoteAdapter shows at
            // position p + 2; nothing is preloaded when that index is past the end.
            if (position + 1 >= getData().size()) {
                return;
            }
            // preload the next note's picture
            LkNote item = getData().get(position + 1);
            // Only type "0" notes with a picture are fetched, and preload stores the image with
            // DiskCacheStrategy.ALL without drawing it. Exceptions are printed and ignored, so a
            // failed preload does not stop binding.
            if (item != null && item.getNoteType().equals("0")) {
                LkPicture pic = item.getImage();
                if (pic != null) {
                    GlideHelper.getRequestManager(helper.itemView.getContext())
                            .load(pic.getUrl())
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                            .preload();
                }
                Log.e("cache pic", "position:" + position + " item:" + item.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPresenter(NoteStateListener presenter) {

        this.presenter = presenter;
    }

    public void setOnLkNoteItemClickListener(NoteViewListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    class DetailNoteViewHolder extends NoteFeedHolder {
        ImageView coverImage;
        ImageView videoButton;

        /**
         * Video taps use the video callback with the cover view. itemClickListener must be
         * set first.
         */
        private void playVideo(LkNote note, View v) {
            itemClickListener.onNoteVideoClick(coverImage, note);
        }

        /**
         * openNote and onRowClick both end in onNoteOpen; the presenter tells them apart only by
         * the note.
         */
        private void openNote(LkNote note, View v) {
            presenter.onNoteOpen(note);
        }

        private void onRowClick(LkNote note, View v) {
            presenter.onNoteOpen(note);
        }

        private void commentNote(LkNote note, View v) {
            presenter.onNoteComment(note);
        }

        private void likeNote(LkNote note, View v) {
            presenter.onNoteLike(note);
        }

        private DetailNoteViewHolder(View view) {
            super(view);
            coverImage = view.findViewById(R.id.iv_cover);
            videoButton = view.findViewById(R.id.video_button_note_detail);
        }

        @Override
        public void bindNote(LkNote item) {
            // The base holder binds the shared note fields first, then the cover and video state,
            // then the click listeners.
            super.bindNote(item);
            bindMedia(item);
            bindActions(item);
        }

        private void bindMedia(LkNote value) {
            // Cover width is the screen width minus 8dp of margin on each side; for example,
            // 1080px at density 3 gives 1080 - 48 = 1032px.
            int screenWidth = (int) (App.screenWidth - DensityUtils.dpToPx(getContext(), 8) * 2); //去掉外边距
            LkPicture lkPicture = value.getImage();
            if (lkPicture != null) {
                if (lkPicture.getWidth() != 0 && lkPicture.getHeight() != 0) {
                    // Height keeps the picture's aspect ratio: an 800x600 picture at width 1032
                    // gives 1032 / 800 * 600 = 774px, truncated to int. A zero width or height
                    // skips the division and uses WRAP_CONTENT.
                    int height = (int) (((float) screenWidth / lkPicture.getWidth()) * lkPicture.getHeight());
                    coverImage.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, height));
                } else {
                    coverImage.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                GlideHelper.getRequestManager(DetailNoteAdapter.this.getContext())
                        .load(lkPicture.getUrl())
                        .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundedCorners(12))
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .into(coverImage);
            } else {
                // Holders are reused, so without a picture the pending Glide load and the old
                // drawable are cleared; otherwise the previous note's cover could stay visible.
                GlideHelper.getRequestManager(DetailNoteAdapter.this.getContext()).clear(coverImage);
                coverImage.setImageDrawable(null);
                coverImage.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            if (value.getVideo() != null) {
                videoButton.setVisibility(View.VISIBLE);
                // The button's existing params are cast and edited in place, so the button must
                // sit inside a RelativeLayout.
                RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) videoButton.getLayoutParams();
                linearParams.setMargins(0, 0, 0, (int) getContext().getResources().getDimension(R.dimen.dp16));
                videoButton.setImageResource(R.drawable.icon_video_play_big);
                // Video notes send cover taps to the video callback, while other covers open the
                // note the same way a row tap does.
                coverImage.setOnClickListener(v -> playVideo(value, v));
            } else {
                videoButton.setVisibility(View.GONE);
                coverImage.setOnClickListener(v -> {
                    openNote(value, v);
                });
            }
        }

        public void bindActions(LkNote item) {
            // Without a presenter no listeners are attached, so the row, comment and like areas
            // keep whatever listeners the views already had.
            if (presenter == null) {
                return;
            }
            // Row tap goes to onNoteOpen, the comment area to onNoteComment, and the like area to
            // onNoteLike.
            itemView.setOnClickListener(v -> onRowClick(item, v));
            getCommentLayout().setOnClickListener(v -> commentNote(item, v));
            getLikeLayout().setOnClickListener(v -> likeNote(item, v));
        }
    }
}
