/*
 * Holds the four views of one authorized-user row, found once by id when the holder is created so
 * that each bind can reuse them.
 */
package app.travel.authorize.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbenex.lvke.R;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * The fields are public so the adapter can set the avatar, name, time and button state directly.
 */
public class AuthorizedUserHolder extends RecyclerView.ViewHolder {
    public ImageView avatarView;
    public TextView nameView;
    public FancyButton unauthButton;
    public TextView authorizeTimeView;

    public AuthorizedUserHolder(View itemView) {
        super(itemView);
        avatarView = itemView.findViewById(R.id.iv_header);
        nameView = itemView.findViewById(R.id.tv_traveller_name);
        unauthButton = itemView.findViewById(R.id.btn_unauth);
        authorizeTimeView = itemView.findViewById(R.id.tv_authorize_time);
    }
}
