/*
 * Turns a latitude/longitude point into an AMap RegeocodeAddress on a background thread and
 * delivers it, tagged with the caller's request id, to a GeocodeListener on the UI thread.
 * setContext and setOnGeocodeListener must be called before execute. The context builds the
 * GeocodeSearch, and onPostExecute calls the listener unconditionally. The execute arguments are
 * not read.
 */
package app.net.api;

import android.content.Context;
import android.os.AsyncTask;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;

public class ReverseGeocodeTask extends AsyncTask<String, Integer, RegeocodeAddress> {
	private LatLonPoint point;
	private Context context;
	private GeocodeListener listener;
	private String requestId;

	public ReverseGeocodeTask(LatLonPoint point, String requestId) {
		this.point = point;
		this.requestId = requestId;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected RegeocodeAddress doInBackground(String... params) {
		GeocodeSearch geocoderSearch;
		RegeocodeAddress address = null;
		try {
			// Consent flags are updated before the GeocodeSearch constructor, which can throw
			// AMapException. On that failure the search stays null and the task delivers a null
			// address.
			ServiceSettings.updatePrivacyShow(context, true, true);
			ServiceSettings.updatePrivacyAgree(context, true);
			geocoderSearch = new GeocodeSearch(context);
		} catch (AMapException e) {
			geocoderSearch = null;
			e.printStackTrace();
		}
		if (point == null) {
			return null;
		}
		// Search radius is 200 metres around the point, with the point given in GPS coordinates.
		RegeocodeQuery query = new RegeocodeQuery(point, 200f, "gps");
		try {
			if (geocoderSearch != null) {
				address = geocoderSearch.getFromLocation(query);
			}
			if (address != null) {
				address.getFormatAddress();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return address;
	}

	@Override
	protected void onPostExecute(RegeocodeAddress address) {
		super.onPostExecute(address);
		listener.onGeocoded(requestId, address);
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setOnGeocodeListener(GeocodeListener listener) {
		this.listener = listener;
	}

	public interface GeocodeListener {
		void onGeocoded(String requestId, RegeocodeAddress address);
	}
}
