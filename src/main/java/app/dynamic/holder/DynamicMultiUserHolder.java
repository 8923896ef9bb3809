/*
 * Binds a row that names several users. All from-users' names are joined into one styled text
 * built by `buildLikedText`. The linked note then supplies the picture and the row click.
 */
package app.dynamic.holder;

import android.text.SpannableString;
import android.view.View;

import app.listener.StringEventListener;

import com.belbenex.lvke.R;
import com.belbenex.lvke.bean.base.LkDynamic;
import com.belbenex.lvke.bean.base.LkUser;
import com.belbenex.lvke.utils.SpanUtils;

import java.util.ArrayList;

public class DynamicMultiUserHolder extends DynamicNoteHolder {
    public DynamicMultiUserHolder(View itemView) {
        super(itemView);

        this.setNotePicView(itemView.findViewById(R.id.iv_dynamic_note_pic));
        this.setFromUsersView(itemView.findViewById(R.id.tv_dynamic_from_users));
        this.setLogTimeView(itemView.findViewById(R.id.tv_dynamic_logtime));
    }

    private void setFromUsersRich(String characters) {
        SpannableString rich = SpanUtils.buildLikedText(characters);
        if (this.getFromUsersView() != null) {
            this.getFromUsersView().setText(rich);
        }
    }

    @Override
    public void bind(LkDynamic dynamic, StringEventListener listener) {
        super.bind(dynamic, listener);

        ArrayList<LkUser> users = dynamic.getFromUsers();
        // Without a user list, the names text is left as it was, but the note is still bound.
        if (users == null) {
            this.bindNote(dynamic.getNote(), listener);
            return;
        }

        // Names are joined with a full-width comma and no trailing separator, so `Ann`, `Bo` and
        // `Cy` give `Ann，Bo，Cy`. An empty list gives an empty string.
        StringBuilder characters = new StringBuilder();
        for (int i = 0; i < dynamic.getFromUsers().size(); i++) {
            characters.append(users.get(i).getUsername());
            if (i < users.size() - 1) {
                characters.append("，");
            }
        }
        this.setFromUsersRich(characters.toString());

        this.bindNote(dynamic.getNote(), listener);
    }
}
