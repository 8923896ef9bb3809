/*
 * Shows the guide screen, hands its six indicator dots and two dot drawables to the guide view
 * group, and moves on to the index screen when skip is tapped.
 */
package com.belbenex.lvke;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.belbenex.lvke.activity.index.IndexActivity;
import com.belbenex.lvke.view.GuideViewGroup;

public class GuideActivity extends Activity {

	private ImageView pointView1;
	private ImageView pointView2;
	private ImageView pointView3;
	private ImageView pointView4;
	private ImageView pointView5;
	private ImageView pointView6;

	private GuideViewGroup guideGroup;
	private Button skipButton;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);

		pointView1 = findViewById(R.id.iv_point1);
		pointView2 = findViewById(R.id.iv_point2);
		pointView3 = findViewById(R.id.iv_point3);
		pointView4 = findViewById(R.id.iv_point4);
		pointView5 = findViewById(R.id.iv_point5);
		pointView6 = findViewById(R.id.iv_point6);
		guideGroup = findViewById(R.id.gvg);
		// The dots go in on-screen order, with the green drawable first and the white one second.
		guideGroup.setViewsAndResources(new ImageView[] { pointView1,
				pointView2, pointView3, pointView4, pointView5, pointView6 },
				new int[] { R.drawable.iv_point_green,
						R.drawable.iv_point_white });

		skipButton = findViewById(R.id.bt_skip);
		skipButton.setOnClickListener(new SkipClickListener(this));

	}

	/** 跳过引导，进入首页 */
	static class SkipClickListener implements View.OnClickListener {
		private final GuideActivity activity;

		SkipClickListener(GuideActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			// The index screen is started before this activity finishes, so going back from the
			// index does not return to the guide.
			activity.startActivity(new Intent(activity, IndexActivity.class));
			activity.finish();
		}
	}
}
