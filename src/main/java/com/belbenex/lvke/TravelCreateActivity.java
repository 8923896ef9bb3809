/*
 * Form for creating a travel, with a name field, start and end date buttons, a public checkbox and
 * a row of type buttons, all routed to one TravelCreateClickListener. createTravel checks the
 * network, disables the start button and runs CreateTravelTask under a progress dialog.
 * checkTravelName is the static name check with three result codes.
 */
package com.belbenex.lvke;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbenex.lvke.util.CommonUtils;
import com.belbenex.lvke.util.DialogUtils;

import java.util.regex.Pattern;

public class TravelCreateActivity extends BaseActivity {
	EditText nameEdit;
	CheckBox publicCheckBox;
	Button startDateButton;
	Button endDateButton;
	ImageView typeIcon;
	TextView typeText;
	Button typeButton;
	Button startTravelButton;
	Dialog dialog;
	DatePicker datePicker;
	/**
	 * typeName starts empty, while startDateText and travelName start null until they are set.
	 */
	String typeName = "";
	String startDateText = null;
	String endDateText;
	String travelName = null;
	String pickedImage;

	// 检查旅行名称：为空返回-1，含非法字符或以下划线开头/结尾返回-2，合法返回1
	static int checkTravelName(String name) {
		return name != null && !name.equals("")
				? !Pattern.compile("^(?!_)(?!.*?_$)[a-zA-Z0-9_\u4e00-\u9fa5]+$").matcher(name).matches() ? -2 : 1 : -1;
	}

	void createTravel() {
		// Any result other than -1 lets creation go ahead. The start button is disabled before the
		// task runs, so further taps do nothing while it stays disabled.
		if (CommonUtils.checkNetwork(getApplicationContext(), new String[0]) != -1) {
			startTravelButton.setEnabled(false);
			Dialog progressDialog = DialogUtils.showProgressDialog(this, "正在创建旅行");
			new CreateTravelTask(this, progressDialog).executeTask(new Void[0]);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.travel_create);
		nameEdit = (EditText) findViewById(R.id.et_travel_name);
		startDateButton = (Button) findViewById(R.id.bt_start_date);
		endDateButton = (Button) findViewById(R.id.bt_end_date);
		publicCheckBox = (CheckBox) findViewById(R.id.cb_is_public);
		typeIcon = (ImageView) findViewById(R.id.iv_type);
		typeText = (TextView) findViewById(R.id.tv_type);
		startTravelButton = (Button) findViewById(R.id.bt_start_travel);
		findViewById(R.id.ib_back).setOnClickListener(clickListener);
		startDateButton.setOnClickListener(clickListener);
		endDateButton.setOnClickListener(clickListener);
		startTravelButton.setOnClickListener(clickListener);
		findViewById(R.id.ib_shopping).setOnClickListener(clickListener);
		findViewById(R.id.ib_build).setOnClickListener(clickListener);
		findViewById(R.id.ib_sights).setOnClickListener(clickListener);
		findViewById(R.id.ib_girl).setOnClickListener(clickListener);
		findViewById(R.id.ib_food).setOnClickListener(clickListener);
		findViewById(R.id.ib_footprint).setOnClickListener(clickListener);
		findViewById(R.id.ib_photo).setOnClickListener(clickListener);
		findViewById(R.id.ib_life).setOnClickListener(clickListener);
	}

	/**
	 * Initialised at construction, before onCreate, so the listener exists when onCreate attaches
	 * it to every button.
	 */
	View.OnClickListener clickListener = new TravelCreateClickListener(this);
}
