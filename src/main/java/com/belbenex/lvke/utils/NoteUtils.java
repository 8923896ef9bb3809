/*
 * Builds one Intent per app event and hands it to send, which scopes it to this package and
 * broadcasts it. Note events share the updateDiarybean action and are told apart by the "type"
 * extra (update, delete, add, like, comment, update_date_group, authorize); travel, follow,
 * account and phone events use their own actions. The methods hold no state and an Intent carries
 * only the extras put here, so adding or renaming an extra means changing whatever reads it too.
 */
package com.belbenex.lvke.utils;

import android.content.Context;
import android.content.Intent;

import com.belbenex.lvke.bean.base.LkDatePreface;
import com.belbenex.lvke.bean.base.LkNote;

import app.broadcast.BroadcastActions;

/**
 * 把笔记、游记、关注和账号的变化广播给打开着的页面。Every broadcast is limited to this app's
 * package; the receivers read the extras named here ("type", "note_id", "travel_id", ...).
 */
public class NoteUtils {

    // ---------------- 笔记 (BroadcastActions.updateDiarybean) ----------------

    /**
     * 笔记内容、地址或时间已修改："update" with the note itself
     */
    public static void notifyNoteUpdated(LkNote note, Context context) {
        Intent intent = new Intent(BroadcastActions.updateDiarybean);
        intent.putExtra("type", "update");
        // note_id is sent next to the full note so a row can be matched by id alone; putting the
        // note as an extra requires LkNote to be Parcelable or Serializable.
        intent.putExtra("note_id", note.getId());
        intent.putExtra("note", note);
        send(context, intent);
    }

    /**
     * 笔记已删除
     */
    public static void notifyNoteDeleted(String noteId, Context context) {
        Intent intent = new Intent(BroadcastActions.updateDiarybean);
        intent.putExtra("type", "delete");
        intent.putExtra("note_id", noteId);
        send(context, intent);
    }

    /**
     * 有新笔记上传：the travel lists reload their first page
     */
    public static void syncNotes(Context context) {
        Intent intent = new Intent(BroadcastActions.updateDiarybean);
        // Carries no note id or note data, only the type.
        intent.putExtra("type", "add");
        send(context, intent);
    }

    /**
     * 点赞后的新点赞数
     */
    public static void updateLikeCount(String noteId, int likedCount, Context context) {
        Intent intent = new Intent(BroadcastActions.updateDiarybean);
        intent.putExtra("type", "like");
        intent.putExtra("note_id", noteId);
        // The count is the new total, not a change, so a repeated broadcast leaves the same value.
        intent.putExtra("likedCnt", likedCount);
        send(context, intent);
    }

    /**
     * 评论后的新评论数
     */
    public static void updateCommentCount(String noteId, int commentCount, Context context) {
        Intent intent = new Intent(BroadcastActions.updateDiarybean);
        intent.putExtra("type", "comment");
        intent.putExtra("note_id", noteId);
        intent.putExtra("commentCnt", commentCount);
        send(context, intent);
    }

    /**
     * 某一天的前言（标题和内容）已保存
     */
    public static void notifyPrefaceSaved(LkDatePreface preface, Context context) {
        Intent intent = new Intent(BroadcastActions.updateDiarybean);
        intent.putExtra("type", "update_date_group");
        // The day is identified by group_date; title and content go as separate extras, and a null
        // title or content is still put and reads back as null.
        intent.putExtra("group_date", preface.getGroupDate());
        intent.putExtra("preface", preface.getContent());
        intent.putExtra("preface_title", preface.getTitle());
        send(context, intent);
    }

    /**
     * 游记的授权用户有变化
     */
    public static void refreshNotes(Context context) {
        Intent intent = new Intent(BroadcastActions.updateDiarybean);
        intent.putExtra("type", "authorize");
        // Like the add event, carries only the type.
        send(context, intent);
    }

    // ---------------- 游记 ----------------

    /**
     * 游记基本信息（名称、封面、简介等）已修改
     */
    public static void notifyTravelUpdated(Context context) {
        // No extras: the updateTravelbean action alone says that travel data changed.
        send(context, new Intent(BroadcastActions.updateTravelbean));
    }

    /**
     * 新游记已创建
     */
    public static void handleNewTravel(String travelId, Context context) {
        Intent intent = new Intent(BroadcastActions.newTravelCreated);
        intent.putExtra("travel_id", travelId);
        send(context, intent);
    }

    /**
     * 游记已删除
     */
    public static void notifyTravelDeleted(String travelId, Context context) {
        Intent intent = new Intent(BroadcastActions.deleteTravelbean);
        intent.putExtra("travel_id", travelId);
        send(context, intent);
    }

    // ---------------- 关注 (BroadcastActions.followerStatus) ----------------

    /**
     * 已关注 uid
     */
    public static void addFollowing(Context context, String uid) {
        // Sends follow 1 with the uid as follower_id.
        sendFollowStatus(context, uid, 1);
    }

    /**
     * 已取消关注 uid
     */
    public static void removeFollowing(Context context, String uid) {
        sendFollowStatus(context, uid, 0);
    }

    /**
     * 当前页面作者的关注状态：1 已关注，0 未关注（不带用户 id）
     */
    public static void setFollowState(int follow, Context context) {
        // A null uid leaves follower_id out of the Intent.
        sendFollowStatus(context, null, follow);
    }

    private static void sendFollowStatus(Context context, String uid, int follow) {
        Intent intent = new Intent(BroadcastActions.followerStatus);
        // Any follow value other than 1 is sent as "unfollow", e.g. setFollowState(2) gives type
        // unfollow with follow 2.
        intent.putExtra("type", follow == 1 ? "follow" : "unfollow");
        intent.putExtra("follow", follow);
        if (uid != null) {
            intent.putExtra("follower_id", uid);
        }
        send(context, intent);
    }

    // ---------------- 账号 ----------------

    /**
     * 登录成功（用户已保存为当前用户）
     */
    public static void onUserLogin(Context context) {
        // Login and logout send the same action with no extras, so the broadcast alone does not
        // say which one happened.
        send(context, new Intent(BroadcastActions.currentAccountChanged));
    }

    /**
     * 已退出登录或注销账号（当前用户已置为非活动）
     */
    public static void onLogout(Context context) {
        send(context, new Intent(BroadcastActions.currentAccountChanged));
    }

    /**
     * 手机号绑定成功
     */
    public static void notifyPhoneBound(Context context) {
        Intent intent = new Intent(BroadcastActions.bindPhone);
        // bind_status is always true here; only a successful binding is broadcast.
        intent.putExtra("bind_status", true);
        send(context, intent);
    }

    private static void send(Context context, Intent intent) {
        // Must be set before sendBroadcast; an Intent without a package would reach receivers of
        // any app registered for the action.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
