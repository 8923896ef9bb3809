package com.belbenex.lvke;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belbenex.lvke.bean.DiscoveryTravelerBean;
import com.belbenex.lvke.bean.TravelerContentBean;
import com.belbenex.lvke.view.ImageLoadedListener;
import com.belbenex.lvke.view.RecycledImageView;

/**
 * Profile screen for a traveler picked from discovery. The traveler arrives as a Parcelable extra.
 */
public class TravelerContentActivity extends BaseActivity {

	DiscoveryTravelerBean travelerBean;
	TravelerContentBean contentBean;
	
	private View progressLayer;
	TextView progressText;
	View progressBar;
	
	View bottomLayout;
	
	TextView dateText;
	TextView userInfoText;
	
	ProgressBar progressBar1;
	ProgressBar progressBar2;
	RecycledImageView image1;
	RecycledImageView image2;
	
	TextView text1;
	TextView text2;
	TextView text3;
	
	Button travelsButton;
	Button diariesButton;
	Button footprintButton;
	Button attentionButton;
	Button backDownButton;
	Button backUpButton;
	
	private View.OnClickListener clickListener = new TravelerContentClickListener(this);
	
	// 图片加载监听
	private ImageLoadedListener imageLoadedListener = new TravelerImageLoadedListener(this);
	
	// 关注用户
	static void attentionMember(TravelerContentActivity activity, View view, String uid) {
		new TravelerAttentionTask(activity, uid, view).start(new Void[0]);
	}
	
	private void loadContent(boolean refresh) {
		new TravelerContentLoadTask(this, refresh).start(new Void[0]);
	}
	
	// 取消关注
	static void unattentionMember(TravelerContentActivity activity, View view, String uid) {
		new TravelerUnattentionTask(activity, uid, view).start(new Void[0]);
	}
	
	static void reloadContent(TravelerContentActivity activity) {
		activity.loadContent(true);
	}
	
	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		
		// Required extra. If it is missing, travelerBean is null and the title lookup below
		// throws.
		travelerBean = getIntent().getParcelableExtra("DiscoveryTravelerBean");
		setContentView(R.layout.traveler_content);
		
		progressLayer = findViewById(R.id.progress_layer);
		progressText = (TextView) progressLayer.findViewById(R.id.tv);
		progressBar = progressLayer.findViewById(R.id.pb);
		
		((TextView) findViewById(R.id.tv_title)).setText(travelerBean.uname);
		
		dateText = (TextView) findViewById(R.id.tv_date);
		userInfoText = (TextView) findViewById(R.id.tv_user_info);
		progressBar1 = (ProgressBar) findViewById(R.id.pb1);
		progressBar2 = (ProgressBar) findViewById(R.id.pb2);
		image1 = (RecycledImageView) findViewById(R.id.iv1);
		image2 = (RecycledImageView) findViewById(R.id.iv2);
		text1 = (TextView) findViewById(R.id.tv1);
		text2 = (TextView) findViewById(R.id.tv2);
		text3 = (TextView) findViewById(R.id.tv3);
		attentionButton = (Button) findViewById(R.id.bt_attention);
		backDownButton = (Button) findViewById(R.id.bt_back_down);
		backUpButton = (Button) findViewById(R.id.bt_back_up);
		
		// Both images report to the same listener, so that listener gets called for either one.
		image1.setOnImageLoadedListener(imageLoadedListener);
		image2.setOnImageLoadedListener(imageLoadedListener);
		
		bottomLayout = findViewById(R.id.ll_bottom);
		
		travelsButton = (Button) findViewById(R.id.bt_travels);
		diariesButton = (Button) findViewById(R.id.bt_diaries);
		footprintButton = (Button) findViewById(R.id.bt_footprint);
		
		// These buttons start disabled. Nothing in onCreate enables them, and contentBean is still
		// unset here.
		travelsButton.setEnabled(false);
		diariesButton.setEnabled(false);
		footprintButton.setEnabled(false);
		
		backDownButton.setOnClickListener(clickListener);
		backUpButton.setOnClickListener(clickListener);
		
		findViewById(R.id.ib_back).setOnClickListener(clickListener);
		findViewById(R.id.bt_attention).setOnClickListener(clickListener);
		travelsButton.setOnClickListener(clickListener);
		diariesButton.setOnClickListener(clickListener);
		footprintButton.setOnClickListener(clickListener);
		findViewById(R.id.iv2).setOnClickListener(clickListener);
		// image2 gets a click listener but stays disabled, so it can't be clicked until something
		// enables it.
		image2.setEnabled(false);
		
		progressText.setOnClickListener(clickListener);
		
		// The content load starts before the attention check. The two tasks run independently.
		loadContent(false);
		
		// uid must be non-null. If nobody is logged in, currentUserId is null, equals returns
		// false, and the button is shown with no check task.
		if (travelerBean.uid.equals(currentUserId)) {
			attentionButton.setVisibility(View.GONE);
		}
		else {
			attentionButton.setVisibility(View.VISIBLE);
			// The follow state is only queried when there is a logged-in user to ask about.
			if (currentUserId != null) {
				new TravelerAttentionCheckTask(this, (byte) 0).start(new Void[0]);
			}
		}
	}
}
