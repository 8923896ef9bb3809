/*
 * Fills the comments tab of the message list. MessageLoader fetches a page, its callbacks feed the
 * base class's loaded or failed, and a tapped comment opens the detail screen of its note.
 */
package com.belbenex.lvke;

import android.content.Intent;

import app.net.api.MessageLoader;

import com.belbenex.lvke.activity.note.NoteDetailWithFollowStatusActivity;
import com.belbenex.lvke.bean.base.LkComment;

import java.util.ArrayList;

/**
 * 消息：评论（get_comments_by_uid），点一条打开它所在的笔记
 */
public class CommentFragment extends MessageListFragment<LkComment> {

	@Override
	void load(int page) {
		MessageLoader loader = new MessageLoader();
		loader.setParams(params());
		loader.setOnLoadMessageListener(new MessageLoader.CommentListener() {
			public void onCommentsLoaded(int page, ArrayList<LkComment> comments) {
				loaded(page, comments);
			}

			public void onFailure(int page, int code, String message) {
				failed();
			}

			// An empty page is passed on as null, which loaded treats as the end of the list.
			public void onEmpty(int page, int code) {
				loaded(page, null);
			}
		});
		loader.loadComments(page);
	}

	@Override
	String[] texts(LkComment comment) {
		return new String[] { comment.getAuthor().getAvatar(), comment.getAuthor().getUsername(), comment.getContent() };
	}

	@Override
	void open(LkComment comment) {
		Intent intent = new Intent(getActivity(), NoteDetailWithFollowStatusActivity.class);
		// The note's id is sent under the extra key "did".
		intent.putExtra("did", comment.getLkNote().getId());
		startActivity(intent);
	}
}
