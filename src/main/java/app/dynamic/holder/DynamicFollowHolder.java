/*
 * Binds a follow-event row. The first user in the dynamic's from-users list supplies the styled
 * name text, the avatar and the follow state. The constructor registers the shared views with the
 * base holder and keeps the avatar and both buttons in its own fields. `bind` runs the base
 * binding first, then stops early when the dynamic, the user list or either button is missing.
 */
package app.dynamic.holder;

import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;

import app.listener.StringEventListener;

import com.belbenex.lvke.R;
import com.belbenex.lvke.bean.base.LkDynamic;
import com.belbenex.lvke.bean.base.LkUser;
import com.belbenex.lvke.utils.SpanUtils;

import java.util.ArrayList;

import mehdi.sakout.fancybuttons.FancyButton;

public class DynamicFollowHolder extends DynamicBaseHolder {
    private FancyButton followButton;
    private FancyButton unfollowButton;
    private ImageView avatarView;

    public DynamicFollowHolder(View itemView) {
        super(itemView);

        this.setAvatarView(itemView.findViewById(R.id.iv_dynamic_avatar));
        this.setFromUsersView(itemView.findViewById(R.id.tv_dynamic_from_users));
        this.setLogTimeView(itemView.findViewById(R.id.tv_dynamic_logtime));

        this.setFollowButton(itemView.findViewById(R.id.btn_follow));
        this.setUnfollowButton(itemView.findViewById(R.id.btn_unfollow));
    }

    private FancyButton getFollowButton() {
        return followButton;
    }

    private FancyButton getUnfollowButton() {
        return unfollowButton;
    }

    private ImageView getAvatarView() {
        return avatarView;
    }

    private void setFollowButton(FancyButton followButton) {
        this.followButton = followButton;
    }

    private void setUnfollowButton(FancyButton unfollowButton) {
        this.unfollowButton = unfollowButton;
    }

    private void setAvatarView(ImageView avatarView) {
        this.avatarView = avatarView;
    }

    @Override
    public void bind(LkDynamic dynamic, StringEventListener listener) {
        super.bind(dynamic, listener);
        if (dynamic == null) {
            return;
        }

        ArrayList<LkUser> users = dynamic.getFromUsers();
        if (users == null || users.isEmpty()) {
            return;
        }

        // Only the first user is shown, and any further users in the list are ignored.
        LkUser author = users.get(0);
        SpannableString author_str = SpanUtils.buildFollowedText(author.getUsername());

        this.getFromUsersView().setText(author_str);
        this.bindAvatar(author, this.getAvatarView(), listener);

        // Both buttons are required because each branch below toggles them as a pair.
        if (this.getFollowButton() == null || this.getUnfollowButton() == null) {
            return;
        }

        // For an author not yet followed, the unfollow-styled button is shown enabled, and its
        // click sends the dynamic id and author uid to the listener. For a followed author, the
        // follow-styled button is shown disabled, and no click handler is set on it here.
        if (!author.isFollowed()) {
            this.getUnfollowButton().setVisibility(View.VISIBLE);
            this.getFollowButton().setVisibility(View.GONE);
            this.getUnfollowButton().setEnabled(true);

            this.getUnfollowButton().setOnClickListener(view -> listener.onFollowClick(dynamic.getId(), author.getUid()));
        } else {
            this.getFollowButton().setVisibility(View.VISIBLE);
            this.getUnfollowButton().setVisibility(View.GONE);
            this.getFollowButton().setEnabled(false);
        }
    }
}
