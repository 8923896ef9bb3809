/*
 * Holds a note's comment count and like count, plus two flags for having liked it and having
 * commented on it. It passes these through a Parcel as four ints.
 */
package com.belbenex.lvke.bean.base;

import android.os.Parcel;
import android.os.Parcelable;

public class LkNoteExtra implements Parcelable {
    private int commentCnt;             // 评论数量
    private int likedCnt;               // 点赞数量
    /**
     * The liked and commented flags are ints, not booleans, and are stored without checking, so
     * the meaning of each value is up to the callers.
     */
    private int isLiked;                // 是否赞过
    private int isCommented;            // 是否评论过

    /**
     * Reads the four ints in the order they were written: commentCnt, likedCnt, isLiked,
     * isCommented.
     */
    public static final Parcelable.Creator<LkNoteExtra> CREATOR = new Parcelable.Creator<LkNoteExtra>() {
        public LkNoteExtra createFromParcel(Parcel in) {
            LkNoteExtra noteExtra = new LkNoteExtra();
            noteExtra.setCommentCnt(in.readInt());
            noteExtra.setLikedCnt(in.readInt());
            noteExtra.setIsLiked(in.readInt());
            noteExtra.setIsCommented(in.readInt());
            return noteExtra;
        }

        public LkNoteExtra[] newArray(int size) {
            return new LkNoteExtra[size];
        }
    };

    public int getCommentCnt() {
        return commentCnt;
    }

    public int getIsCommented() {
        return isCommented;
    }

    public int getIsLiked() {
        return isLiked;
    }

    public int getLikedCnt() {
        return likedCnt;
    }

    public void setCommentCnt(int commentCnt) {
        this.commentCnt = commentCnt;
    }

    public void setIsCommented(int isCommented) {
        this.isCommented = isCommented;
    }

    public void setIsLiked(int isLiked) {
        this.isLiked = isLiked;
    }

    public void setLikedCnt(int likedCnt) {
        this.likedCnt = likedCnt;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * All four values are ints, so a change in order here or in createFromParcel raises no error
     * but moves counts into flags and flags into counts.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(commentCnt);
        dest.writeInt(likedCnt);
        dest.writeInt(isLiked);
        dest.writeInt(isCommented);
    }

}
