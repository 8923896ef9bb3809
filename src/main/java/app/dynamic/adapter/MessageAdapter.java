/*
 * RecyclerView adapter that shows comment messages, each with its author, time, text, the comment
 * it replies to and a preview of the note it belongs to. onBindViewHolder fills every view from an
 * LkComment and sets click listeners that forward to the CommentClickListener given through
 * setListener. Holders are recycled, so each branch sets both the shown and hidden states of its
 * views instead of only one. Callers fill the list through getComments, and removeComment shrinks
 * it.
 */
package app.dynamic.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.belbenex.lvke.R;
import app.listener.CommentClickListener;
import com.belbenex.lvke.bean.base.LkComment;
import com.belbenex.lvke.bean.base.LkNote;
import com.belbenex.lvke.bean.base.LkUser;
import com.belbenex.lvke.utils.GlideHelper;
import com.belbenex.lvke.utils.SpanUtils;

import java.util.ArrayList;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {
    private ArrayList<LkComment> comments = new ArrayList<>();
    private Context context;

    /**
     * Receives every click from bound rows, and each handler calls it directly, so it has to be
     * set before a row can be tapped.
     */
    private CommentClickListener listener;

    public MessageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public void onBindViewHolder(MessageAdapter.MessageViewHolder holder, int position) {
        LkComment comment = comments.get(position);

        // Set both ways because the recycled holder may have shown a different author before.
        if (comment.getAuthor().isFollowed()) {
            holder.followedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.followedIcon.setVisibility(View.GONE);
        }

        LkUser respondedUser = comment.getRespondedUser();
        String content = comment.getContent();

        // Only a level 3 comment with a responded user gets the @username part, passed to
        // SpanUtils.buildHighlightText as the highlighted part with an empty prefix and the
        // content after it.
        if (respondedUser != null && comment.getLevel() == 3) {
            SpannableString message = SpanUtils.buildHighlightText(
                    "", "@" + respondedUser.getUsername(), comment.getContent());
            holder.replyOtherText.setText(message);
        } else {
            holder.replyOtherText.setText(content);
        }

        holder.travelerName.setText(comment.getAuthor().getUsername());
        holder.timeText.setText(comment.getDateTime());

        LkNote note = comment.getLkNote();
        // With a note, the note views are shown and the reply text and note area become clickable;
        // without one, they are hidden and disabled.
        if (note != null) {
            setNoteVisibility(holder, View.VISIBLE);

            holder.replyOtherText.setEnabled(true);
            holder.replyOtherText.setOnClickListener(v -> onReplyClick(comment, v));

            holder.noteContent.setText(note.getContent());

            LkUser author = note.getAuthor();
            if (author != null) {
                String name = "@" + author.getUsername();
                holder.noteAuthorName.setText(name);
            } else {
                holder.noteAuthorName.setText("");
            }

            if (note.getTravel() != null) {
                // The travel title is wrapped in a fixed pair of characters, and a missing travel
                // or author clears its text so a recycled row shows no stale value.
                String title = "\u300a" + note.getTravel().getTitle() + "\u300b";
                holder.noteTravelTitle.setText(title);
            } else {
                holder.noteTravelTitle.setText("");
            }

            // The cover is center-cropped with 10-pixel rounded corners and fades in over 300 ms.
            com.bumptech.glide.request.RequestOptions requestOptions =
                    new com.bumptech.glide.request.RequestOptions().transform(new CenterCrop(), new RoundedCorners(10));
            GlideHelper.getRequestManager(context).load(note.getPic()).apply(requestOptions)
                    .transition(DrawableTransitionOptions.withCrossFade(300)).
                    into(holder.travelPic);

            // Stores the note id as the view's tag next to its click listener.
            holder.noteInfo.setTag(note.getId());
            holder.noteInfo.setEnabled(true);
            holder.noteInfo.setOnClickListener(v -> onNoteClick(note, v));

        } else {
            // This also hides the reply icon, so a comment without a note offers no reply button,
            // and the note content shows a fixed message instead.
            setNoteVisibility(holder, View.GONE);

            holder.replyOtherText.setEnabled(false);
            holder.noteInfo.setEnabled(false);
            holder.noteContent.setText("\u8be5\u7b14\u8bb0\u5df2\u88ab\u5220\u9664");
        }

        // Loaded for every comment with the default avatar placeholder and a circle crop.
        GlideHelper.getRequestManager(context).load(comment.getAuthor().getAvatar())
                .placeholder(R.drawable.bg_default_avatar).circleCrop().into(holder.avatar);

        holder.avatar.setOnClickListener(v -> onAvatarClick(comment, v));

        // When this comment answers another, that comment's author and content are shown as a
        // highlighted @author line; otherwise the line is hidden.
        if (comment.getRespondedComment() != null) {
            holder.respondedCommentText.setVisibility(View.VISIBLE);
            String username = comment.getRespondedComment().getAuthor().getUsername();
            String content2 = comment.getRespondedComment().getContent();

            SpannableString line = SpanUtils.buildHighlightText("", "@" +
                    username, content2);
            holder.respondedCommentText.setText(line);
        } else {
            holder.respondedCommentText.setVisibility(View.GONE);
        }

        // The reply icon passes itself to onCommentClick, with true as the last argument.
        holder.replyIcon.setOnClickListener(v -> onReplyButtonClick(holder, comment, v));
    }

    @Override
    public MessageAdapter.MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.message_item, parent, false);

        return new MessageViewHolder(view);
    }

    /**
     * A tap on the reply text goes to onCommentReplyClick.
     */
    private void onReplyClick(LkComment comment, View v) {
        listener.onCommentReplyClick(comment);
    }

    private void onNoteClick(LkNote note, View v) {
        listener.onNoteClick(note);
    }

    /**
     * An avatar tap passes the author's uid to onCommentAuthorClick.
     */
    private void onAvatarClick(LkComment comment, View v) {
        listener.onCommentAuthorClick(comment.getAuthor().getUid());
    }

    private void onReplyButtonClick(MessageViewHolder holder, LkComment comment, View v) {
        listener.onCommentClick(holder.replyIcon, comment, true);
    }


    public void setListener(CommentClickListener listener) {
        this.listener = listener;
    }

    /**
     * Toggles the four views that only make sense with a note; the note content and the note area
     * itself stay visible.
     */
    private void setNoteVisibility(MessageAdapter.MessageViewHolder holder, int visibility) {
        holder.replyIcon.setVisibility(visibility);
        holder.travelPic.setVisibility(visibility);
        holder.noteAuthorName.setVisibility(visibility);
        holder.noteTravelTitle.setVisibility(visibility);
    }

    /**
     * Removes only the first comment with a matching id and then redraws the whole list; an
     * unknown id changes nothing.
     */
    public void removeComment(int id) {
        for (int i = 0; i < comments.size(); i++) {
            if (id == comments.get(i).getId()) {
                comments.remove(i);
                notifyDataSetChanged();
                break;
            }
        }
    }

    public ArrayList<LkComment> getComments() {
        return comments;
    }

    /**
     * Looks up all views once per inflated row, so binding avoids repeated findViewById calls.
     */
    static class MessageViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar, replyIcon, followedIcon, travelPic;
        TextView travelerName, timeText, replyOtherText, respondedCommentText,
                noteContent, noteAuthorName, noteTravelTitle;
        LinearLayout noteInfo;

        private MessageViewHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id.iv_message_avatar);
            travelerName = view.findViewById(R.id.tv_message_traveler);
            timeText = view.findViewById(R.id.tv_message_time);
            replyIcon = view.findViewById(R.id.tv_message_reply);
            replyOtherText = view.findViewById(R.id.tv_message_reply_other);
            respondedCommentText = view.findViewById(R.id.tv_responded_comment);
            travelPic = view.findViewById(R.id.iv_message_travel_pic);
            noteContent = view.findViewById(R.id.tv_note_content);
            noteInfo = view.findViewById(R.id.ll_note_info);
            followedIcon = view.findViewById(R.id.iv_message_followed);
            noteAuthorName = view.findViewById(R.id.tv_note_author_name);
            noteTravelTitle = view.findViewById(R.id.tv_note_travel_title);
        }
    }

}
