/*
 * Private letter thread with one other user, whose name from the intent becomes the title.
 * LoadMessagesTask fetches pages of the thread by plid and places each older page above the
 * messages already shown. While the server reports more, PrivateMessageAdapter adds a leading row
 * that loads them. Sending posts the text and, on success, reloads from page 1, which replaces the
 * list. A face grid slides in and out from the bottom, with its open state kept in its view tag.
 */
package com.belbenex.lvke;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import app.http.callback.JsonObjectCallback;

import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.MessagePrivateBean;
import com.belbenex.lvke.utils.AppConfig;
import com.belbenex.lvke.utils.JsonUtils;
import com.belbenex.lvke.utils.RequestUtils;
import com.belbenex.lvke.view.PullRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 私信内容页
 */
public class MessagePrivateDetailActivity extends BaseActivity {
	
	ImageButton backButton;
	Button publishButton;
	PullRefreshListView contentList;
	ImageButton indexButton;
	ImageButton faceButton;
	EditText contentEdit;
	GridView faceGrid;
	/**
	 * Conversation id sent with every request that letterParams builds.
	 */
	String plid;
	PrivateMessageAdapter messageAdapter;
	ArrayList messages = new ArrayList();
	/**
	 * Next page to request, where 1 is the newest; it is reset to 1 before the reload that follows
	 * a send.
	 */
	int page = 1;
	/**
	 * Number of messages loaded so far, compared with the server's total to decide whether an
	 * earlier page exists.
	 */
	int offset = 0;
	String toUsername = "";
	View progressLayer;
	
	private View.OnClickListener clickListener = new PrivateDetailClickListener(this);
	
	private AdapterView.OnItemClickListener faceItemClickListener = new FaceItemClickListener(this);

	/** 以动画显示或隐藏表情面板 */
	void toggleFaceGrid() {
		// A null tag means the grid is hidden. Opening sets a non-null tag at once, and closing
		// clears it before the slide-out starts. FaceGridHideListener uses this to tell whether
		// the grid was reopened in the meantime.
		if (faceGrid.getTag() == null) {
			faceButton.setImageResource(R.drawable.src_biaoqing_selected);
			faceGrid.setTag("");
			Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.translate_bottom_in);
			faceGrid.startAnimation(animation);
			faceGrid.setVisibility(View.VISIBLE);
		} else {
			faceButton.setImageResource(R.drawable.src_biaoqing_enabled);
			faceGrid.setTag(null);
			Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.translate_bottom_out);
			// The grid is set GONE only when the slide-out finishes, so it stays visible during
			// the animation.
			animation.setAnimationListener(new FaceGridHideListener(this));
			faceGrid.startAnimation(animation);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_private_detail);
		
		Intent intent = getIntent();
		plid = intent.getStringExtra("plid");
		toUsername = intent.getStringExtra("to_username");
		TextView titleView = findViewById(R.id.tv_title);
		titleView.setText(toUsername);
		
		backButton = findViewById(R.id.ib_back);
		indexButton = findViewById(R.id.ib_index);
		faceButton = findViewById(R.id.ib_face);
		contentEdit = findViewById(R.id.et_content);
		publishButton = findViewById(R.id.bt_publish);
		faceGrid = findViewById(R.id.gv_face);
		contentList = findViewById(R.id.lv_content);
		progressLayer = findViewById(R.id.progress_layer);
		
		backButton.setOnClickListener(clickListener);
		indexButton.setOnClickListener(clickListener);
		faceButton.setOnClickListener(clickListener);
		publishButton.setOnClickListener(clickListener);
		
		faceGrid.setAdapter(new FaceAdapter(this, (byte) 0));
		faceGrid.setOnItemClickListener(faceItemClickListener);
		
		messageAdapter = new PrivateMessageAdapter(this, (byte) 0);
		contentList.setAdapter(messageAdapter);
		contentList.setImageLoader(imageLoader);
		
		// The first page loads right away; later pages load only from the adapter's leading row.
		new LoadMessagesTask(this, (byte) 0).start(new Void[0]);
	}

	/** 本对话的私信请求（private_letter_detail、send_private_letter），带上当前用户 */
	HashMap<String, String> letterParams(String method) {
		HashMap<String, String> params = RequestUtils.buildRequestParams(this, currentUser);
		params.put("method_name", method);
		params.put("plid", plid);
		return params;
	}

	/**
	 * 取第 page 页私信（第 1 页是最新的），较早的一页插在列表前面；取完 page 加一，offset 记已取的条数。
	 */
	static class LoadMessagesTask {
		private final MessagePrivateDetailActivity activity;

		LoadMessagesTask(MessagePrivateDetailActivity activity, byte unused) {
			this.activity = activity;
		}

		void start(Void... unused) {
			final MessagePrivateDetailActivity a = activity;
			// The page is captured now so the callback works from the page that was requested,
			// even if a.page changes before the response arrives.
			final int page = a.page;
			HashMap<String, String> params = a.letterParams("private_letter_detail");
			params.put("page", page + "");
			a.progressLayer.setVisibility(View.VISIBLE);
			App.getInstance().getApiHelper().postRequest().setUrl(AppConfig.diaryApiUrl).setParams(params)
					.setTag(a).enqueue(new JsonObjectCallback() {
						@Override
						public void onJsonSuccess(int code, JSONObject json) {
							a.progressLayer.setVisibility(View.GONE);
							// A status other than 1 shows the server's msg and changes nothing, so
							// the same page is requested again next time.
							if (json.optInt("status") != 1) {
								a.showShortToast(json.optString("msg"));
								return;
							}
							ArrayList<MessagePrivateBean> list = JsonUtils.parseList(
									json.optJSONArray("messages").toString(), MessagePrivateBean.class);
							// Page 1 replaces the list, which covers both the first load and the
							// reload after sending.
							if (page == 1) {
								a.messages.clear();
							}
							// Inserting at index 0 places each older page above what is already
							// shown, keeping the oldest messages at the top.
							a.messages.addAll(0, list);
							a.page = page + 1;
							a.offset = a.messages.size();
							// An earlier page exists while fewer messages are loaded than the
							// server's count. With a count of 25 and pages of 10, this is true
							// after 10 and 20 and false after 25.
							a.messageAdapter.hasMore = a.offset < json.optInt("count");
							a.messageAdapter.notifyDataSetChanged();
						}

						@Override
						public void onError(int code, String message) {
							a.progressLayer.setVisibility(View.GONE);
							a.showShortToast("网络连接有误");
						}
					});
		}
	}

	/** 私信列表；还有更早的私信时，第一行点了加载下一页 */
	static class PrivateMessageAdapter extends PictureRowsAdapter {
		/**
		 * True while the server reports more messages than are loaded; it adds the leading
		 * load-earlier row.
		 */
		boolean hasMore;

		PrivateMessageAdapter(MessagePrivateDetailActivity activity, byte unused) {
			super(activity);
		}

		List<?> rows() {
			return ((MessagePrivateDetailActivity) activity).messages;
		}

		String[] texts(Object row) {
			MessagePrivateBean message = (MessagePrivateBean) row;
			return new String[] { message.avatar_url, message.by_username + "  " + message.create_at, message.message };
		}

		public int getCount() {
			// One extra row while hasMore is true, so 10 messages give 11 rows.
			return super.getCount() + (hasMore ? 1 : 0);
		}

		public Object getItem(int position) {
			// With hasMore, position 0 is the load-earlier row (a null item) and every other
			// position shifts down by one, so position 3 maps to message 2.
			return hasMore && position == 0 ? null : super.getItem(position - (hasMore ? 1 : 0));
		}

		public int getViewTypeCount() {
			return 2;
		}

		public int getItemViewType(int position) {
			// Two view types stop the list from recycling a message row as the load-earlier row
			// and back again; type 1 is the load-earlier row.
			return getItem(position) == null ? 1 : 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (getItem(position) != null) {
				return super.getView(position, convertView, parent);
			}
			// A recycled view of type 1 is always the TextView built here, so the cast holds.
			TextView more = convertView != null ? (TextView) convertView : new TextView(activity);
			more.setPadding(0, 24, 0, 24);
			more.setGravity(Gravity.CENTER);
			more.setText("查看更早的私信");
			// Each tap loads the page held in a.page, which is the next older one.
			more.setOnClickListener(v -> new LoadMessagesTask((MessagePrivateDetailActivity) activity, (byte) 0).start(new Void[0]));
			return more;
		}
	}

	/** 返回、首页、表情面板、发送 */
	static class PrivateDetailClickListener implements View.OnClickListener {
		private final MessagePrivateDetailActivity activity;

		PrivateDetailClickListener(MessagePrivateDetailActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			final MessagePrivateDetailActivity a = activity;
			if (v.getId() == R.id.ib_back) {
				a.finish();
			} else if (v.getId() == R.id.ib_index) {
				a.openIndexActivity();
			} else if (v.getId() == R.id.ib_face) {
				a.toggleFaceGrid();
			} else if (v.getId() == R.id.bt_publish) {
				String content = a.contentEdit.getText().toString().trim();
				if (content.length() == 0) {
					a.showShortToast("请输入私信内容");
					return;
				}
				HashMap<String, String> params = a.letterParams("send_private_letter");
				params.put("message", content);
				// The button stays disabled until one of the callbacks runs, which blocks a second
				// send of the same text.
				a.publishButton.setEnabled(false);
				App.getInstance().getApiHelper().postRequest().setUrl(AppConfig.diaryApiUrl).setParams(params)
						.setTag(a).enqueue(new JsonObjectCallback() {
							@Override
							public void onJsonSuccess(int code, JSONObject json) {
								a.publishButton.setEnabled(true);
								if (json.optInt("status") != 1) {
									a.showShortToast(json.optString("msg"));
									return;
								}
								// 发出后从最新一页重新加载
								a.contentEdit.setText("");
								// Reloading from page 1 clears and refills the list so the sent
								// letter appears; any earlier pages must be fetched again.
								a.page = 1;
								new LoadMessagesTask(a, (byte) 0).start(new Void[0]);
							}

							@Override
							public void onError(int code, String message) {
								a.publishButton.setEnabled(true);
								a.showShortToast("网络连接有误");
							}
						});
			}
		}
	}

	/** 收起动画结束后隐藏表情面板，除非动画中又被打开 */
	static class FaceGridHideListener implements Animation.AnimationListener {
		private final MessagePrivateDetailActivity activity;

		FaceGridHideListener(MessagePrivateDetailActivity activity) {
			this.activity = activity;
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			// Hiding is skipped if the grid was reopened while the slide-out ran.
			if (activity.faceGrid.getTag() == null) {
				activity.faceGrid.setVisibility(View.GONE);
			}
		}
	}
}
