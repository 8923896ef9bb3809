package com.belbenex.lvke;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belbenex.lvke.view.PullRefreshListView;

import java.util.ArrayList;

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
	String plid;
	PrivateMessageAdapter messageAdapter;
	ArrayList messages = new ArrayList();
	int page = 1;
	int offset = 0;
	String toUsername = "";
	View progressLayer;
	
	private View.OnClickListener clickListener = new PrivateDetailClickListener(this);
	
	private AdapterView.OnItemClickListener faceItemClickListener = new FaceItemClickListener(this);

	/** 以动画显示或隐藏表情面板 */
	void toggleFaceGrid() {
		// A null tag means the grid is hidden, and any non-null tag means it is shown. The tag
		// changes before the animation starts, so a tap during the animation reverses it.
		if (faceGrid.getTag() == null) {
			faceButton.setImageResource(R.drawable.src_biaoqing_selected);
			faceGrid.setTag("");
			Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.translate_bottom_in);
			faceGrid.startAnimation(animation);
			faceGrid.setVisibility(View.VISIBLE);
		} else {
			// Visibility is not changed on hide, so the slide-out animation can play.
			// FaceGridHideListener is attached to that animation.
			faceButton.setImageResource(R.drawable.src_biaoqing_enabled);
			faceGrid.setTag(null);
			Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.translate_bottom_out);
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
		// A missing to_username leaves toUsername null, which replaces the "" default. The title
		// then shows empty.
		toUsername = intent.getStringExtra("to_username");
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(toUsername);
		
		backButton = (ImageButton) findViewById(R.id.ib_back);
		indexButton = (ImageButton) findViewById(R.id.ib_index);
		faceButton = (ImageButton) findViewById(R.id.ib_face);
		contentEdit = (EditText) findViewById(R.id.et_content);
		publishButton = (Button) findViewById(R.id.bt_publish);
		faceGrid = (GridView) findViewById(R.id.gv_face);
		contentList = (PullRefreshListView) findViewById(R.id.lv_content);
		progressLayer = findViewById(R.id.progress_layer);
		
		backButton.setOnClickListener(clickListener);
		indexButton.setOnClickListener(clickListener);
		faceButton.setOnClickListener(clickListener);
		publishButton.setOnClickListener(clickListener);
		
		faceGrid.setAdapter(new FaceAdapter(this, (byte) 0));
		faceGrid.setOnItemClickListener(faceItemClickListener);
		
		messageAdapter = new PrivateMessageAdapter(this, (byte) 0);
		contentList.setAdapter(messageAdapter);
		// The list loads avatars through the activity's imageLoader.
		contentList.setImageLoader(imageLoader);
		
		// Loading starts after the adapter is attached, so results have a list to appear in. page
		// starts at 1 and offset at 0.
		new LoadMessagesTask(this, (byte) 0).start(new Void[0]);
	}
}
