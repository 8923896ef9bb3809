/*
 * Shows a list of authorized users as rows with a round avatar, name, authorization time and an
 * unauthorize button, and forwards button taps to the listener set through setListener. Callers
 * fill the backing list through getUsers, and removeUser drops one entry by uid and animates its
 * removal.
 */
package app.travel.authorize;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.travel.authorize.holder.AuthorizedUserHolder;
import app.listener.UserAuthListener;

import com.belbenex.lvke.R;
import com.belbenex.lvke.bean.AutorizedUser;
import com.belbenex.lvke.utils.GlideHelper;

import java.util.ArrayList;

public class AuthorizedUserAdapter extends RecyclerView.Adapter<AuthorizedUserHolder> {
    private final Context context;
    private ArrayList<AutorizedUser> users = new ArrayList<>();
    private UserAuthListener listener;

    public AuthorizedUserAdapter(Context c) {
        context = c;
    }

    @Override
    public AuthorizedUserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.travel_authorize_item, parent, false);
        return new AuthorizedUserHolder(view);
    }

    @Override
    public void onBindViewHolder(AuthorizedUserHolder holder, int position) {
        AutorizedUser user = users.get(position);
        GlideHelper.getRequestManager(context)
                .load(user.getUser().getAvatar())
                .circleCrop()
                .override(120)
                .into(holder.avatarView);
        // The button carries the user's uid as its tag, and setEnabled(true) resets it on every
        // bind because holders are reused across rows.
        holder.unauthButton.setTag(user.getUser().getUid());
        holder.unauthButton.setEnabled(true);
        holder.unauthButton.setOnClickListener(v -> onUnauthorizeClick(user, v));
        holder.nameView.setText(user.getUser().getUsername());
        holder.authorizeTimeView.setText(user.getLogTime());
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    private void onUnauthorizeClick(AutorizedUser user, View v) {
        listener.onUserUnauthorize(user);
    }

    /**
     * Returns the live list, not a copy, so callers that change it must notify the adapter
     * themselves.
     */
    public ArrayList<AutorizedUser> getUsers() {
        return users;
    }

    /**
     * Removes only the first row whose uid matches: with uids [a, b, c], removeUser("b") removes
     * index 1, notifies position 1 and stops, and an unknown uid changes nothing.
     */
    public void removeUser(String uid) {
        for (int i=0; i<getUsers().size(); i++) {
            AutorizedUser v = getUsers().get(i);
            if (v.getUser().getUid().equals(uid)) {
                getUsers().remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    public void setListener(UserAuthListener listener) {
        this.listener = listener;
    }
}
