/*
 * Shows Wi-Fi and mobile traffic counters read from a JSON string in preferences under
 * AppConfig.TRAFFIC_STATS. Each sent, received and total value is formatted by formatTraffic. The
 * clear button writes "{}" back and sets every field to zero, and the back button finishes the
 * activity.
 */
package com.belbenex.lvke;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.DecimalFormat;

import com.belbenex.lvke.utils.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机流量统计Activity
 */
public class TrafficStatsActivity extends BaseActivity {
	ImageButton backButton;
	Button clearButton;
	TextView wifiTotalText;
	TextView wifiSendText;
	TextView wifiReceiveText;
	TextView mobileTotalText;
	TextView mobileSendText;
	TextView mobileReceiveText;
	private View.OnClickListener clickListener = new TrafficStatsClickListener(this);

	/**
	 * Picks a unit by size and shows two decimals. Below 1 MB it uses KB, e.g. 1536 → "1.50 KB"
	 * and 512 → "0.50 KB"; from 1 MB up to 1 GB it uses MB, e.g. 3,145,728 → "3.00 MB"; from 1 GB
	 * up it uses GB. Zero or negative amounts give "0 KB". DecimalFormat follows the default
	 * locale's decimal separator.
	 */
	private static String formatTraffic(long amount) {
		String traffic = "0 KB";
		long u = 1024;
		long m = u * 1024;
		long g = m * 1024;
		String at = String.valueOf(amount);
		double count = Double.valueOf(at);
		if (count > 0) {
			if (count < m) {
				DecimalFormat df = new DecimalFormat("0.00");
				String value = String.valueOf(df.format(count / u));
				traffic = value.concat(" KB");
			} else if (count >= m && count < g) {
				DecimalFormat df = new DecimalFormat("0.00");
				String value = String.valueOf(df.format(count / m));
				traffic = value.concat(" MB");
			} else {
				DecimalFormat df = new DecimalFormat("0.00");
				double value = count / g;
				String valueString = String.valueOf(df.format(value));
				traffic = valueString.concat(" GB");
			}
		}
		return traffic;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_stats);
		backButton = findViewById(R.id.ib_back);
		clearButton = findViewById(R.id.bt_clear_stats);
		wifiTotalText = findViewById(R.id.tv_wifi_total);
		mobileTotalText = findViewById(R.id.tv_mobile_total);
		wifiSendText = findViewById(R.id.tv_wifi_send);
		wifiReceiveText = findViewById(R.id.tv_wifi_receive);
		mobileSendText = findViewById(R.id.tv_mobile_send);
		mobileReceiveText = findViewById(R.id.tv_mobile_receive);
		backButton.setOnClickListener(clickListener);
		clearButton.setOnClickListener(clickListener);
		try {
			// A missing preference falls back to "{}", and optLong returns 0 for absent keys, so
			// with nothing stored every field shows "0 KB".
			String jsonString = preferences.getString(AppConfig.TRAFFIC_STATS, "{}");
			JSONObject jo = new JSONObject(jsonString);
			String joText = "jo:" + jo;
			long wifi_send = jo.optLong("wifi_send");
			long wifi_receive = jo.optLong("wifi_receive");
			long mobile_send = jo.optLong("mobile_send");
			long mobile_receive = jo.optLong("mobile_receive");
			String wifiSendLog = "wifi_send:" + wifi_send;
			String wifiReceiveLog = "wifi_receive:" + wifi_receive;
			String mobileSendLog = "mobile_send:" + mobile_send;
			String mobileReceiveLog = "mobile_receive:" + mobile_receive;
			// Each total is that network's sent plus received bytes.
			long wifi_total = wifi_send + wifi_receive;
			long mobile_total = mobile_send + mobile_receive;
			wifiTotalText.setText(formatTraffic(wifi_total));
			mobileTotalText.setText(formatTraffic(mobile_total));
			wifiSendText.setText(formatTraffic(wifi_send));
			wifiReceiveText.setText(formatTraffic(wifi_receive));
			mobileSendText.setText(formatTraffic(mobile_send));
			mobileReceiveText.setText(formatTraffic(mobile_receive));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static final class TrafficStatsClickListener implements View.OnClickListener {
		private final TrafficStatsActivity activity;

		TrafficStatsClickListener(TrafficStatsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Any view other than back is treated as the clear button.
			if (v.getId() == R.id.ib_back) {
				activity.finish();
				return;
			}
			// 清零：统计重新从空的 JSON 开始
			activity.savePreferenceString(AppConfig.TRAFFIC_STATS, "{}");
			// formatTraffic(0) yields "0 KB", the same text an empty stored object produces.
			String zero = formatTraffic(0);
			activity.wifiTotalText.setText(zero);
			activity.wifiSendText.setText(zero);
			activity.wifiReceiveText.setText(zero);
			activity.mobileTotalText.setText(zero);
			activity.mobileSendText.setText(zero);
			activity.mobileReceiveText.setText(zero);
		}
	}
}
