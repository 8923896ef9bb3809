/*
 * Binds a travel row. The travel's cover loads into the picture view, its title into a bracketed
 * label, and the first from-user into the author avatar and name. The base `bind` sets the time
 * first, and read state then toggles the new-tag icon and the title color.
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

/**
 * 旅游基础视图，继承自动态基础视图，用于绑定旅游、添加旅游作者信息
 */
public class DynamicTravelHolder extends DynamicBaseHolder {
    private TextView authorNameView;
    private ImageView authorAvatarView;
    private TextView travelNameView;

    public DynamicTravelHolder(View itemView) {
        super(itemView);

        // The cover is stored as the base holder's note-picture view, so `loadNotePic` handles
        // loading and hiding it.
        this.setNotePicView(itemView.findViewById(R.id.iv_dynamic_travel_cover));
        this.setFromUsersView(itemView.findViewById(R.id.message_content));
        this.setLogTimeView(itemView.findViewById(R.id.message_travel_time));

        this.setAuthorNameView(itemView.findViewById(R.id.tv_travel_author));
        this.setAuthorAvatar(itemView.findViewById(R.id.tv_travel_author_avatar));

        this.setTravelNameView(itemView.findViewById(R.id.message_travel_name));

        this.setTagIcon(itemView.findViewById(R.id.new_tag_icon));

    }

    /**
     * With a travel, the row click opens it by id when a listener is given, and a title `Trip`
     * shows as `《Trip》`. With no travel, the empty cover makes `loadNotePic` hide the picture, the
     * title clears, and the row click is removed.
     */
    private void bindTravel(LkTravel travel, StringEventListener listener) {
        String cover = "", travelName = "";
        if (travel != null) {
            cover = travel.getCover();
            travelName = "《" + travel.getTitle() + "》";
            if (listener != null) {
                itemView.setOnClickListener(view -> listener.onTravelOpen(travel.getId()));
            }
        } else {
            itemView.setOnClickListener(null);
        }
        if (this.getTravelNameView() != null) {
            this.getTravelNameView().setText(travelName);
        }

        this.loadNotePic(cover);
    }

    private void bindAuthor(LkUser author, StringEventListener listener) {
        this.bindAvatar(author, this.getAuthorAvatar(), listener);
        this.bindAuthorName(author);
    }

    private void bindAuthorName(LkUser author) {
        // A null author writes an empty name rather than leaving the previous row's text.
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

        this.bindTravel(dynamic.getTravel(), listener);
        // The tag icon is null-checked, so a layout without `new_tag_icon` still binds. Read rows
        // hide it and gray the title, while unread rows show it and use black.
        if (dynamic.isRead()) {
            if (getTagIcon() != null) {
                this.getTagIcon().setVisibility(View.GONE);
            }
            this.getTravelNameView().setTextColor(itemView.getContext().getResources().getColor(R.color.lvke_color_gray));
        } else {
            if (getTagIcon() != null) {
                this.getTagIcon().setVisibility(View.VISIBLE);
            }
            this.getTravelNameView().setTextColor(itemView.getContext().getResources().getColor(R.color.lvke_color_black));
        }

        ArrayList<LkUser> users = dynamic.getFromUsers();
        // Only the first from-user is bound as the author. An empty or missing list leaves the
        // author views as they were.
        if (users == null || users.isEmpty()) {
            return;
        }
        this.bindAuthor(users.get(0), listener);
    }

    public TextView getTravelNameView() {
        return travelNameView;
    }

}
