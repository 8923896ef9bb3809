/*
 * Binds comment rows: each row gets the author's name, avatar, followed badge, content and time.
 * It also gets one TextView per loaded reply, built at bind time, and an optional row showing the
 * total reply count. Every tap target forwards to the listener from setOnCommentClickListener,
 * which must be set before any tap because the handlers call it without a check. removeComment
 * deletes a matching level-1 comment, but for a matching level-2 or level-3 reply it only records
 * the id in likedCommentIds, so the next bind strikes through and disables that reply. setComments
 * loads a first page and addComments appends later ones.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.listener.CommentClickListener;
import common.adapter.BaseListAdapter;
import common.adapter.BaseViewHolder;

import com.belbenex.lvke.R;
import com.belbenex.lvke.bean.base.LkComment;
import com.belbenex.lvke.bean.base.LkUser;
import com.belbenex.lvke.utils.GlideHelper;
import com.belbenex.lvke.utils.SpanUtils;

import java.util.ArrayList;
import java.util.List;

public class CommentListAdapter extends BaseListAdapter<LkComment> {
    private final Context context;
    private CommentClickListener commentListener;
    /**
     * Ids recorded by removeComment for matched replies. bindViewHolder compares every reply id of
     * a row against each entry. Entries are only added and scanned, never cleared here.
     */
    private final ArrayList<Integer> likedCommentIds = new ArrayList<>();

    public CommentListAdapter(int layoutResId, Context context) {
        super(layoutResId);
        this.context = context;
    }

    /**
     * A tap on a reply line passes false as the third argument, while onReplyClick passes true, so
     * the listener can tell the two sources apart on the same onCommentClick callback.
     */
    private void onTextClick(TextView textView, LkComment lkComment, View view) {
        this.commentListener.onCommentClick(textView, lkComment, false);
    }

    private void onRepliesMoreClick(LkComment lkComment, View view) {
        this.commentListener.onMoreRepliesClick(lkComment);
    }

    private void onAvatarClick(LkUser lkUser, View view) {
        this.commentListener.onCommentAuthorClick(lkUser.getUid());
    }

    private void onCommentClick(LkComment lkComment, View view) {
        this.commentListener.onCommentReplyClick(lkComment);
    }

    private void onReplyClick(ImageView imageView, LkComment lkComment, View view) {
        this.commentListener.onCommentClick(imageView, lkComment, true);
    }

    @Override
    protected void bindViewHolder(BaseViewHolder v, LkComment commentBean, int position) {
        CharSequence text;
        LkUser author = commentBean.getAuthor();
        // With no author, the method returns early after clearing the row's name, replies, icons
        // and listeners, and showing the comment's own content and time.
        if (author == null) {
            v.setText(R.id.tv_comment_username, "");
            v.setText(R.id.tv_comment_content, commentBean.getContent());
            v.setText(R.id.tv_comment_time, commentBean.getDateTime());
            LinearLayout emptyReplyLayout = v.itemView.findViewById(R.id.ll_reply_comment_list);
            emptyReplyLayout.removeAllViews();
            emptyReplyLayout.setVisibility(View.GONE);
            v.itemView.findViewById(R.id.iv_is_followed).setVisibility(View.GONE);
            ImageView emptyAvatar = v.itemView.findViewById(R.id.iv_comment_avatar);
            GlideHelper.getRequestManager(v.itemView.getContext()).clear(emptyAvatar);
            emptyAvatar.setImageResource(R.drawable.bg_default_avatar);
            emptyAvatar.setOnClickListener(null);
            v.itemView.findViewById(R.id.ll_comment).setOnClickListener(null);
            v.itemView.findViewById(R.id.ib_note_comment).setOnClickListener(null);
            return;
        }
        v.setText(R.id.tv_comment_username, author.getUsername());
        v.setText(R.id.tv_comment_content, commentBean.getContent());
        v.setText(R.id.tv_comment_time, commentBean.getDateTime());
        ImageView avatar = v.getView(R.id.iv_comment_avatar);
        LinearLayout replyLayout = v.itemView.findViewById(R.id.ll_reply_comment_list);
        // Recycled rows keep the previous comment's reply views, so they are dropped before new
        // ones are added. The later getChildAt(i) lookup relies on reply i being child i.
        if (replyLayout.getChildCount() > 0) {
            replyLayout.removeAllViewsInLayout();
        }
        LinearLayout commentLayout = v.itemView.findViewById(R.id.ll_comment);
        ImageView replyButton = v.itemView.findViewById(R.id.ib_note_comment);
        GlideHelper.getRequestManager(v.itemView.getContext()).load(author.getAvatar()).placeholder(R.drawable.bg_default_avatar).circleCrop().into(avatar);
        ImageView followedIcon = v.itemView.findViewById(R.id.iv_is_followed);
        if (author.isFollowed()) {
            followedIcon.setVisibility(View.VISIBLE);
        } else {
            followedIcon.setVisibility(View.GONE);
        }
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, and 16 is
        // Gravity.CENTER_VERTICAL. One params object is shared by every reply view of the row.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.gravity = 16;
        ArrayList<LkComment> replies = commentBean.getReplies();
        if (replies != null) {
            for (int i = 0; i < replies.size(); i++) {
                TextView replyText = new TextView(this.context);
                replyText.setLayoutParams(layoutParams);
                replyText.setTextColor(this.context.getResources().getColor(R.color.dark_light));
                replyText.setTextSize(14.0f);
                replyText.setPadding(10, 4, 10, 4);
                LkComment reply = commentBean.getReplies().get(i);
                // Each reply must carry an author, since its username is read without a null
                // check.
                String username = reply.getAuthor().getUsername();
                String content = reply.getContent();
                int level = reply.getLevel();
                LkUser respondedUser = reply.getRespondedUser();
                // A level-3 reply with a responded user gets a label such as "@B " between author
                // and content; author A replying to B gives A, "@B ", then the content. Any other
                // reply is built by buildHighlightText with an empty first part.
                if (respondedUser != null && level == 3) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("@");
                    sb.append(respondedUser.getUsername());
                    sb.append(" ");
                    text = SpanUtils.buildLabelText(username, sb.toString(), content);
                } else {
                    text = SpanUtils.buildHighlightText("", username, content);
                }
                replyText.setText(text);
                LkComment lkComment = replies.get(i);
                replyText.setOnClickListener(view -> onTextClick(replyText, lkComment, view));
                replyLayout.addView(replyText);
            }
            // Second pass: for each reply whose id is in likedCommentIds, child i of replyLayout
            // is that reply's TextView. This holds because the reply views were added in list
            // order into a cleared layout, before the more-replies row.
            for (int i = 0; i < replies.size(); i++) {
                for (int j = 0; j < this.likedCommentIds.size(); j++) {
                    if (this.likedCommentIds.get(j) == replies.get(i).getId()) {
                        TextView replyText = (TextView) replyLayout.getChildAt(i);
                        replyText.setPaintFlags(replyText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        replyText.setEnabled(false);
                    }
                }
            }
            // The "more" row uses the total from getRepliesCount, not replies.size(). It appears
            // only when that total is above 3. Tapping it goes to onMoreRepliesClick.
            if (commentBean.getRepliesCount() > 3) {
                TextView moreReplies = new TextView(this.context);
                moreReplies.setTextColor(this.context.getResources().getColor(R.color.note_changed));
                moreReplies.setPadding(10, 4, 10, 4);
                moreReplies.setText("共" + commentBean.getRepliesCount() + "条回复");
                replyLayout.addView(moreReplies);
                moreReplies.setOnClickListener(view -> onRepliesMoreClick(commentBean, view));
            }
            // With no loaded replies the layout can still hold the more-replies row. For example,
            // getRepliesCount 5 with an empty list adds that row, so the layout is shown exactly
            // when it has a child.
            if (replies.size() == 0) {
                if (replyLayout.getChildCount() == 0) {
                    replyLayout.setVisibility(View.GONE);
                } else {
                    replyLayout.setVisibility(View.VISIBLE);
                }
            } else {
                replyLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // A null reply list hides the layout even when getRepliesCount is above 3, so no
            // more-replies row appears.
            replyLayout.setVisibility(View.GONE);
        }
        // Listeners are attached only on this path. The no-author branch clears them instead, so a
        // recycled row never keeps a previous comment's handlers.
        avatar.setOnClickListener(view -> onAvatarClick(author, view));
        commentLayout.setOnClickListener(view -> onCommentClick(commentBean, view));
        replyButton.setOnClickListener(view -> onReplyClick(replyButton, commentBean, view));
    }

    /**
     * Walks the top-level comments in order. A level-1 match is removed and the adapter is
     * refreshed at once. Otherwise each comment's replies are searched for a level-2 or level-3
     * reply with that id; the reply stays in the list and its id is only added to likedCommentIds.
     * An id matching nothing changes nothing and sends no notification.
     */
    public void removeComment(int id) {
        for (int i = 0; i < getData().size(); i++) {
            LkComment comment = getData().get(i);
            if (comment != null) {
                if (comment.getLevel() == 1 && id == comment.getId()) {
                    getData().remove(i);
                    notifyDataSetChanged();
                    return;
                }
                ArrayList<LkComment> replies = comment.getReplies();
                if (replies != null) {
                    int repliesIterator = 0;
                    while (true) {
                        if (repliesIterator < replies.size()) {
                            LkComment replyComment = replies.get(repliesIterator);
                            if (replyComment != null && (replyComment.getLevel() == 2 || replyComment.getLevel() == 3) && id == replyComment.getId()) {
                                this.likedCommentIds.add(replyComment.getId());
                                notifyDataSetChanged();
                                // This break ends only the current comment's reply scan. The outer
                                // loop goes on, so a matching id under another comment is added
                                // again.
                                break;
                            }
                            repliesIterator++;
                        } else {
                            break;
                        }
                    }
                }
            }
        }
    }

    public void setOnCommentClickListener(CommentClickListener listener) {
        commentListener = listener;
    }

    /**
     * 第一页：替换全部评论
     */
    public void setComments(ArrayList<LkComment> comments) {
        getData().clear();
        getData().addAll(comments);
        notifyDataSetChanged();
    }

    /**
     * 后续页：追加到末尾
     */
    public void addComments(ArrayList<LkComment> comments) {
        // The insert range starts at the old size: with 10 rows and 5 new comments, positions 10
        // to 14 are reported.
        int start = getData().size();
        getData().addAll(comments);
        notifyItemRangeInserted(start, comments.size());
    }

    public List<LkComment> getComments() {
        return getData();
    }
}
