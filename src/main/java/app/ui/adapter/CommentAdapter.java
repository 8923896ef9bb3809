/*
 * Shows a comment thread in a RecyclerView: the item at index 0 of comments is drawn as a header
 * row with its own layout, and every later item as an ordinary comment row. getItemViewType tags
 * position 0 with 100 and the others with 200, onCreateViewHolder inflates the matching layout
 * from that tag, and onBindViewHolder picks its binding branch by holder class. Avatar and reply
 * taps go through the CommentClickListener stored by setCommentListener. removeCommentById is the
 * only shown method that changes the list and notifies the view.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.CommentClickListener;

import com.belbenex.lvke.R;
import com.belbenex.lvke.bean.base.LkComment;
import com.belbenex.lvke.utils.GlideHelper;
import com.belbenex.lvke.utils.SpanUtils;

import java.util.ArrayList;

/**
 * description：评论适配器
 */
public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * Public and filled by callers, and read directly by getItemCount and onBindViewHolder; a
     * change made here from outside reaches the screen only after a notify call.
     */
    public ArrayList<LkComment> comments = new ArrayList<>();
    private CommentClickListener listener;

    public CommentAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * Scans for the first comment whose getId equals commentId, removes it and calls
     * notifyItemRemoved with its index so only that row is animated out. Later duplicates stay,
     * and an id that is not found changes nothing. Any exception thrown during the scan is printed
     * and swallowed. Example: ids [7, 9, 12] with commentId 9 removes index 1 and notifies
     * position 1.
     */
    public void removeCommentById(int commentId) {
        try {

            for (int i = 0; i < comments.size(); i++) {
                if (commentId == comments.get(i).getId()) {
                    comments.remove(i);
                    notifyItemRemoved(i);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setCommentListener(CommentClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The header branch reads comments.get(0) rather than position, which matches because only
        // position 0 gets the header view type.
        if(holder instanceof TopCommentViewHolder){
            /*
             绑定顶部信息
             */
            final LkComment reply = comments.get(0);
            TopCommentViewHolder holder2 = (TopCommentViewHolder) holder;

            holder2.username.setText(reply.getAuthor().getUsername());
            holder2.content.setText(reply.getContent());
            holder2.dateTime.setText(reply.getDateTime());

            String avatar = reply.getAuthor().getAvatar();
            loadAvatar(avatar, holder2.avatar);
            //关注状态
            setFollowVisible(reply.getAuthor().isFollowed(), holder2.followedStatus);

            // The lambdas capture the comment object bound here, not the position, so a tap
            // reports that comment.
            holder2.avatar.setOnClickListener(v -> openAuthorProfile(reply, v));
            holder2.replyButton.setOnClickListener(v -> onTopReplyClick(holder,reply,v));
        }

        if(holder instanceof CommentViewHolder) {
            /*
             绑定评论信息
             */
            final CommentViewHolder holder2 = (CommentViewHolder) holder;
            final LkComment comment = comments.get(position);

            //评论昵称
            holder2.username.setText(comment.getAuthor().getUsername());

            //评论内容
            int level = comment.getLevel();

            //回复类评论
            if (level == 3) {
                // Level 3 marks a reply to another user: SpanUtils.buildHighlightText receives the
                // reply label, the responded user's name prefixed with @, and the content, and its
                // SpannableString is shown instead of plain text. Every other level shows the raw
                // content.
                String replyColor = "回复";
                String nickname = "@" + comment.getRespondedUser().getUsername();
                SpannableString replyString = SpanUtils.buildHighlightText(replyColor, nickname, comment.getContent());

                holder2.content.setText(replyString);

            } else {
                holder2.content.setText(comment.getContent());
            }

            //评论时间
            holder2.dateTime.setText(comment.getDateTime());
            //头像地址
            String avatar = comment.getAuthor().getAvatar();
            loadAvatar(avatar, holder2.avatar);

            setFollowVisible(comment.getAuthor().isFollowed(), holder2.followedStatus);

            //listener
            holder2.avatar.setOnClickListener(v -> onAuthorClick(comment, v));
            holder2.replyButton.setOnClickListener(v -> onReplyClick(holder,comment,v));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // 100 is the header tag from getItemViewType; any other value, in practice 200, gets the
        // ordinary comment layout.
        if (viewType == 100) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_reply_comment_top, parent, false);
            holder = new TopCommentViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_comment_list, parent, false);
            holder = new CommentViewHolder(view);

        }
        return holder;
    }



    @Override
    public int getItemViewType(int position) {
        // Only the first position is the header, so an empty list produces no header and a
        // one-item list shows just the header.
        if (position == 0) {
            return 100;
        } else return 200;
    }

    /**
     * Both holders look up their reply button by the same id, ib_note_comment, each in its own
     * layout.
     */
    static class TopCommentViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        ImageView followedStatus;
        TextView dateTime;
        TextView username;
        TextView content;
        ImageView replyButton;

        private TopCommentViewHolder(View itemView) {
            super(itemView);

            LinearLayout topItem = itemView.findViewById(R.id.ll_top_item);

            this.avatar = itemView.findViewById(R.id.iv_reply_note_avatar);
            this.followedStatus = itemView.findViewById(R.id.iv_followed_status);
            this.dateTime = itemView.findViewById(R.id.tv_reply_note_datetime);
            this.username = itemView.findViewById(R.id.tv_reply_note_username);
            this.content = itemView.findViewById(R.id.tv_reply_note_content);
            this.replyButton = itemView.findViewById(R.id.ib_note_comment);
        }
    }

    static class CommentViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        ImageView followedStatus;
        TextView dateTime;
        TextView username;
        TextView content;
        ImageView replyButton;

        private CommentViewHolder(View itemView) {
            super(itemView);

            this.avatar = itemView.findViewById(R.id.iv_comment_avatar);
            this.followedStatus = itemView.findViewById(R.id.iv_is_followed);
            this.dateTime = itemView.findViewById(R.id.tv_comment_time);
            this.username = itemView.findViewById(R.id.tv_comment_username);
            this.content = itemView.findViewById(R.id.tv_comment_content);

            this.replyButton = itemView.findViewById(R.id.ib_note_comment);

        }
    }

    //作者信息
    private void openAuthorProfile(LkComment comment, View view) {
        String authorId = comment.getAuthor().getUid();
        // setCommentListener must be called before any avatar or reply tap, because the listener
        // is used without a null check. The author uid is handed to onCommentAuthorClick.
        listener.onCommentAuthorClick(authorId);
    }

    //点击顶部回复
    private void onTopReplyClick(RecyclerView.ViewHolder holder, LkComment comment,View v) {
        // Passes the holder's reply button as the anchor view, with the comment and true. The cast
        // holds because this handler is attached only in the header branch.
        listener.onCommentClick(((TopCommentViewHolder) holder).replyButton, comment, true);
    }

    //评论作者
    private void onAuthorClick(LkComment comment, View view) {
        String authorId = comment.getAuthor().getUid();
        listener.onCommentAuthorClick(authorId);
    }

    //评论回复
    private void onReplyClick(RecyclerView.ViewHolder holder, LkComment comment,View v) {
        // The cast to CommentViewHolder holds because this handler is attached only in the
        // ordinary-row branch; the listener receives the same arguments as for the header.
        listener.onCommentClick(((CommentViewHolder) holder).replyButton, comment, true);
    }

    /**
     * Loads the avatar URL through GlideHelper's request manager, showing bg_default_avatar until
     * the image arrives and cropping the result to a circle.
     */
    private void loadAvatar(String avatar, ImageView imageView) {
        GlideHelper.getRequestManager(context)
                .load(avatar)
                .placeholder(R.drawable.bg_default_avatar)
                .circleCrop()
                .into(imageView);
    }

    /**
     * GONE rather than INVISIBLE, so an author who is not followed leaves no empty space for the
     * badge. Both cases are set, so a recycled row never keeps an earlier badge.
     */
    private void setFollowVisible(boolean isFollowed, ImageView followStatus) {
        if (isFollowed) {
            followStatus.setVisibility(View.VISIBLE);
        } else followStatus.setVisibility(View.GONE);
    }

}
