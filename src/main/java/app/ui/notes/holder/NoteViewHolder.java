/*
 * Holds the cover, update-status and video-icon image views of a note row, looking each up once by
 * id so binding code can reach them through the getters. loadCover loads a remote image into the
 * cover through the shared Glide request manager.
 */
package app.ui.notes.holder;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.belbenex.lvke.R;
import com.belbenex.lvke.utils.GlideHelper;

public class NoteViewHolder extends RecyclerView.ViewHolder {

    private ImageView coverImage;
    private ImageView updateStatusImage;
    private ImageView videoIconImage;

    /**
     * Each lookup runs once per inflated row. A missing id leaves the matching field null, and
     * loadCover checks for that on the cover.
     */
    public NoteViewHolder(View heldView) {
        super(heldView);
        setCoverImage(heldView.findViewById(R.id.iv_notes_cover));
        setUpdateStatusImage(heldView.findViewById(R.id.iv_update_status));
        setVideoIconImage(heldView.findViewById(R.id.iv_video_icon));
    }

    private void setCoverImage(ImageView imageView) {
        coverImage = imageView;
    }

    private void setUpdateStatusImage(ImageView imageView) {
        updateStatusImage = imageView;
    }

    private void setVideoIconImage(ImageView imageView) {
        videoIconImage = imageView;
    }

    public ImageView getCoverImage() {
        return coverImage;
    }

    public ImageView getUpdateStatusImage() {
        return updateStatusImage;
    }

    public ImageView getVideoIconImage() {
        return videoIconImage;
    }

    /**
     * The image is center-cropped and then given 10 px rounded corners. A copy at one tenth size
     * shows first, and the full image fades in over 300 ms. Nothing is requested when the cover
     * view was not found.
     */
    public void loadCover(String url) {
        if (getCoverImage() != null && itemView.getContext() != null) {
            GlideHelper.getRequestManager(itemView.getContext())
                    .load(url)
                    .transform(new CenterCrop(), new RoundedCorners(10))
                    .thumbnail(0.1f)
                    .transition(new DrawableTransitionOptions().crossFade(300))
                    .into(getCoverImage());
        }
    }
}
