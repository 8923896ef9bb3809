/*
 * Binds a message row tied to a travel. The message text goes into the from-users view, the linked
 * note's picture into the picture view, and the travel title into a bracketed label. The first
 * from-user fills the author avatar and name, and read state controls the new-tag icon and title
 * color. `bindTravel` runs after `bindNote` and may overwrite the row click it set: a travel with
 * a listener replaces it with one opening the travel message, and no travel clears it.
 */
package app.dynamic.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.listener.StringEventListener;

import com.belbenex.lvke.R;
import com.belbenex.lvke.bean.base.LkDynamic;
import com.belbenex.lvke.bean.base.LkTravel;
import com.belbenex.lvke.bean.base.LkUser;

import java.util.ArrayList;

public class DynamicMessageHolder extends DynamicNoteHolder {
    private TextView authorNameView;
    private ImageView authorAvatarView;
    private TextView travelNameView;

    public DynamicMessageHolder(View itemView) {
        super(itemView);

        this.setNotePicView(itemView.findViewById(R.id.iv_dynamic_new_pic));
        this.setFromUsersView(itemView.findViewById(R.id.message_content));
        this.setLogTimeView(itemView.findViewById(R.id.message_travel_time));

        this.setAuthorNameView(itemView.findViewById(R.id.tv_travel_author));
        this.setAuthorAvatar(itemView.findViewById(R.id.tv_travel_author_avatar));

        this.setTravelNameView(itemView.findViewById(R.id.message_travel_name));

        this.setTagIcon(itemView.findViewById(R.id.new_tag_icon));

    }

    private void bindTravel(LkDynamic dynamic, StringEventListener listener) {
        LkTravel travel = dynamic.getTravel();
        String travelName = "";
        if (travel != null) {
            // The title is wrapped in book-title brackets, so `Trip` becomes `《Trip》`. With no
            // travel, the label is set to empty.
            travelName = "《" + travel.getTitle() + "》";
            if (listener != null) {
                itemView.setOnClickListener(view -> listener.onTravelMessageOpen(travel.getId(), dynamic.getId()));
            }
        } else {
            itemView.setOnClickListener(null);
        }
        if (this.getTravelNameView() != null) {
            this.getTravelNameView().setText(travelName);
        }
    }

    private void bindAuthor(LkUser author, StringEventListener listener) {
        this.bindAvatar(author, this.getAuthorAvatar(), listener);
        this.bindAuthorName(author);
    }

    private void bindAuthorName(LkUser author) {
        // A null author writes an empty name, so a recycled row does not keep the previous
        // author's name.
        String author_name = (author != null) ? author.getUsername() : "";
        if (this.authorNameView != null) {
            this.authorNameView.setText(author_name);
        }
    }

    private ImageView getAuthorAvatar() {
        return authorAvatarView;
    }

    private void setAuthorAvatar(ImageView authorAvatarView) {
        this.authorAvatarView = authorAvatarView;
    }

    private void setAuthorNameView(TextView authorNameView) {
        this.authorNameView = authorNameView;
    }

    private void setTravelNameView(TextView travelNameView) {
        this.travelNameView = travelNameView;
    }

    @Override
    public void bind(LkDynamic dynamic, StringEventListener listener) {
        super.bind(dynamic, listener);
        if (dynamic == null) {
            return;
        }
        // Read rows hide the new-tag icon and gray the travel title. Unread rows show the icon and
        // use black.
        if(dynamic.isRead()) {
            this.getTagIcon().setVisibility(View.GONE);
            this.getTravelNameView().setTextColor(itemView.getContext().getResources().getColor(R.color.lvke_color_gray));
        }else {
            this.getTagIcon().setVisibility(View.VISIBLE);
            this.getTravelNameView().setTextColor(itemView.getContext().getResources().getColor(R.color.lvke_color_black));
        }
        // The message text lands in the `message_content` view, which the constructor registered
        // as the from-users view.
        this.setFromUsersText(dynamic.getMessage());

        this.bindNote(dynamic.getNote(), listener);
        this.bindTravel(dynamic, listener);

        ArrayList<LkUser> users = dynamic.getFromUsers();
        // With no from-users, the author avatar and name keep whatever they showed before.
        if (users == null || users.isEmpty()) {
            return;
        }
        this.bindAuthor(users.get(0), listener);
    }

    public TextView getTravelNameView() {
        return travelNameView;
    }

}
