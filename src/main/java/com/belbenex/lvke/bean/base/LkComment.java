/*
 * Holds one comment on a note, with its author, nested replies, the user and comment it answers,
 * and the actions allowed on it. It implements Parcelable so a comment can be passed between
 * Android components. writeToParcel and CREATOR.createFromParcel must handle the fields in the
 * same order, because a Parcel stores only values and no field names. Each nested note, user,
 * comment and operation is written through its own Parcelable code, so a comment carries its whole
 * reply tree and the comment it responds to.
 */
package com.belbenex.lvke.bean.base;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class LkComment implements Parcelable {
    private int id;                         // 评论ID
    private int level;                      // 评论层级
    private String dateTime;                // 评论时间
    private String content;                 // 评论内容
    private LkNote lkNote;                  // 所属笔记
    private int repliesCount;               // 回复数量
    private LkUser author;                  // 评论作者
    private ArrayList<LkComment> replies;   // 回复列表
    private int commentType;                // 评论类型
    private LkUser respondedUser;           // 回复用户
    private LkComment respondedComment;     // 回复评论
    private LkOperation operation;          // 操作权限

    /**
     * Rebuilds a comment by reading values in exactly the order writeToParcel wrote them: id,
     * level, dateTime, content, note, repliesCount, author, replies, commentType, respondedUser,
     * respondedComment, operation. A new field has to be added at the same position in both
     * places.
     */
    public static final Parcelable.Creator<LkComment> CREATOR = new Parcelable.Creator<LkComment>() {
        public LkComment createFromParcel(Parcel in) {
            LkComment comment = new LkComment();
            comment.setId(in.readInt());
            comment.setLevel(in.readInt());
            comment.setDateTime(in.readString());
            comment.setContent(in.readString());
            comment.setLkNote(in.readParcelable(LkNote.class.getClassLoader()));
            comment.setRepliesCount(in.readInt());
            comment.setAuthor(in.readParcelable(LkUser.class.getClassLoader()));
            // Reads the list written by writeTypedList and builds each reply through this same
            // CREATOR, so replies of replies are rebuilt too. A list written as null comes back as
            // null, not as an empty list.
            comment.setReplies(in.createTypedArrayList(LkComment.CREATOR));
            comment.setCommentType(in.readInt());
            comment.setRespondedUser(in.readParcelable(LkUser.class.getClassLoader()));
            // The responded comment is read with readParcelable and this class's loader, which
            // finds CREATOR again. A null written on the other side comes back as null.
            comment.setRespondedComment(in.readParcelable(LkComment.class.getClassLoader()));
            comment.setOperation(in.readParcelable(LkOperation.class.getClassLoader()));
            return comment;
        }

        public LkComment[] newArray(int size) {
            return new LkComment[size];
        }
    };

    public LkUser getAuthor() {
        return author;
    }

    public int getCommentType() {
        return commentType;
    }

    public String getContent() {
        return content;
    }

    public String getDateTime() {
        return dateTime;
    }

    public int getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public LkNote getLkNote() {
        return lkNote;
    }

    public LkOperation getOperation() {
        return operation;
    }

    public ArrayList<LkComment> getReplies() {
        return replies;
    }

    public int getRepliesCount() {
        return repliesCount;
    }

    public LkComment getRespondedComment() {
        return respondedComment;
    }

    public LkUser getRespondedUser() {
        return respondedUser;
    }

    public void setAuthor(LkUser author) {
        this.author = author;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLkNote(LkNote lkNote) {
        this.lkNote = lkNote;
    }

    public void setOperation(LkOperation operation) {
        this.operation = operation;
    }

    public void setReplies(ArrayList<LkComment> replies) {
        this.replies = replies;
    }

    public void setRepliesCount(int repliesCount) {
        this.repliesCount = repliesCount;
    }

    public void setRespondedComment(LkComment respondedComment) {
        this.respondedComment = respondedComment;
    }

    public void setRespondedUser(LkUser respondedUser) {
        this.respondedUser = respondedUser;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(level);
        dest.writeString(dateTime);
        dest.writeString(content);
        dest.writeParcelable(lkNote, flags);
        dest.writeInt(repliesCount);
        dest.writeParcelable(author, flags);
        // repliesCount is sent as its own int and is not taken from the size of this list, so the
        // two values can differ.
        dest.writeTypedList(replies);
        dest.writeInt(commentType);
        dest.writeParcelable(respondedUser, flags);
        dest.writeParcelable(respondedComment, flags);
        dest.writeParcelable(operation, flags);
    }
}
