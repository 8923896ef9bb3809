/*
 * Base RecyclerView holder for feed rows. Subclass constructors look up their views and hand them
 * to the package setters. `bind` then fills only the time, and subclasses reuse `bindAvatar` and
 * `loadNotePic` to load images through `GlideHelper`. Every view field may stay null, and each
 * helper returns early when its view is missing, so a layout without a given view still binds.
 */
package app.dynamic.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.StringEventListener;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.flyco.roundview.RoundLinearLayout;
import com.belbenex.lvke.bean.base.LkDynamic;
import com.belbenex.lvke.bean.base.LkUser;
import com.belbenex.lvke.utils.GlideHelper;

public class DynamicBaseHolder extends RecyclerView.ViewHolder {
    private TextView logTimeView;
    private TextView fromUsersView;
    private ImageView notePicView;

    private RoundLinearLayout tagIcon;

    DynamicBaseHolder(View itemView) {
        super(itemView);
    }

    private void setLogTimeText(String logTime) {
        if (logTimeView == null) {
            return;
        }
        logTimeView.setText(logTime);
    }

    /**
     * An empty avatar string hides the image view. Otherwise the image is loaded circle-cropped,
     * and a click passes the author's uid to the listener. The view's click handler is only
     * changed when a listener is given.
     */
    void bindAvatar(LkUser author, ImageView authorAvatar, StringEventListener listener) {
        if (authorAvatar == null) {
            return;
        }

        if (itemView.getContext() == null) {
            return;
        }

        // A null author becomes the empty string, so the branch below hides the avatar instead of
        // dereferencing the author.
        String avatar = (author != null) ? author.getAvatar() : "";
        if ("".equals(avatar)) {
            authorAvatar.setVisibility(View.GONE);
            if (listener != null) {
                // Clearing the click handler keeps a recycled row from still opening the previous
                // author.
                authorAvatar.setOnClickListener(null);
            }
        } else {
            GlideHelper.getRequestManager(itemView.getContext())
                    .load(author.getAvatar())
                    .circleCrop()
                    .into(authorAvatar);
            authorAvatar.setVisibility(View.VISIBLE);
            if (listener != null) {
                authorAvatar.setOnClickListener(view -> listener.onAuthorOpen(author.getUid()));
            }
        }
    }

    public void setFromUsersText(String characters) {
        if (fromUsersView == null) {
            return;
        }
        fromUsersView.setText(characters);
    }

    void loadNotePic(String url) {
        if (notePicView == null) {
            return;
        }
        if (itemView.getContext() == null) {
            return;
        }

        // Null and empty URLs both hide the picture. Otherwise the image is center-cropped first
        // and then rounded with a 10-pixel radius, in that transform order.
        if (url == null || "".equals(url)) {
            notePicView.setVisibility(View.GONE);
        } else {
            GlideHelper.getRequestManager(itemView.getContext())
                    .load(url).transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundedCorners(10))
                    .into(notePicView);
            notePicView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the log time is bound here, and subclasses call this before binding their own views. A
     * null dynamic leaves the row unchanged.
     */
    public void bind(LkDynamic dynamic, StringEventListener listener) {
        if (dynamic == null) {
            return;
        }

        setLogTimeText(dynamic.getLogTime());
    }

    TextView getFromUsersView() {
        return fromUsersView;
    }

    public RoundLinearLayout getTagIcon() {
        return tagIcon;
    }

    void setLogTimeView(TextView logTimeView) {
        this.logTimeView = logTimeView;
    }

    void setFromUsersView(TextView fromUsersView) {
        this.fromUsersView = fromUsersView;
    }

    public void setTagIcon(RoundLinearLayout tagIcon) {
        this.tagIcon = tagIcon;
    }

    void setNotePicView(ImageView notePicView) {
        this.notePicView = notePicView;
    }
}
