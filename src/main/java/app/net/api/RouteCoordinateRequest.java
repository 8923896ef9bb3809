/*
 * Fetches the route points of one travel record, identified by oid and optionally a dt string, and
 * hands them to a RouteListener. loadCoordinates is the public entry and delegates to the private
 * requestCoordinates, which posts routeMap_coordinate with extraParams merged last. Gson parses
 * the response into two lists built in the same loop, so index i of the map points and of the note
 * coordinates describes the same entry. Every callback carries the oid, so one listener serving
 * several requests can tell them apart. The listener must be registered before loading.
 */
package app.net.api;

import com.amap.api.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.NoteCoordinate;
import com.belbenex.lvke.utils.AppConfig;

import app.http.callback.StringResponseListener;

import java.util.ArrayList;
import java.util.HashMap;

public class RouteCoordinateRequest
{
    private RouteListener routeListener;
    private HashMap<String, String> extraParams;

    private void requestCoordinates(int oid, String dt)
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("method_name", "routeMap_coordinate");
        params.put("oid", oid + "");
        // Only a non-null, non-empty dt is sent as param_dt; otherwise the key is left out.
        if (dt != null && !"".equals(dt))
            params.put("param_dt", dt);
        if (extraParams != null)
            params.putAll(extraParams);

        App.getInstance().getApiHelper().postRequest().setUrl(AppConfig.diaryApiUrl).setParams(params).setTag(this).enqueue(new StringResponseListener()
        {
            @Override
            public void onError(int code, String message)
            {
                routeListener.onCoordinatesFailed(oid, code, "网络连接有误");
            }

            @Override
            public void onStringSuccess(int code, String response)
            {
                ArrayList<LatLng> routePoints = new ArrayList<>();
                ArrayList<NoteCoordinate> coordinates = new ArrayList<>();

                try
                {
                    JsonObject jo = JsonParser.parseString(response).getAsJsonObject();
                    // A JSON null data is treated as no coordinates. An absent data member makes
                    // get return null and throws into the catch.
                    if (jo.get("data").isJsonNull())
                    {
                        routeListener.onCoordinatesEmpty(oid);
                        return;
                    }
                    JsonArray data = jo.getAsJsonArray("data");
                    if (data == null)
                    {
                        routeListener.onCoordinatesEmpty(oid);
                        return;
                    }

                    // Each element needs longitude, latitude and note_id. A missing key or a
                    // non-numeric value (Double.valueOf on "abc") throws, which discards the whole
                    // batch and reports failure with code 0.
                    for (JsonElement json : data)
                    {
                        String x = json.getAsJsonObject().get("longitude").getAsString();
                        String y = json.getAsJsonObject().get("latitude").getAsString();
                        String noteId = json.getAsJsonObject().get("note_id").getAsString();

                        NoteCoordinate coordinate = new NoteCoordinate();
                        double lng = Double.valueOf(x);
                        double lat = Double.valueOf(y);

                        coordinate.setLatitude(lat);
                        coordinate.setLongitude(lng);
                        coordinate.setNoteId(noteId);
                        coordinates.add(coordinate);
                        // LatLng takes latitude first. For example, longitude "116.4" and latitude
                        // "39.9" give LatLng(39.9, 116.4).
                        routePoints.add(new LatLng(lat, lng));
                    }

                    // An empty data array still arrives here, with two empty lists, rather than at
                    // onCoordinatesEmpty.
                    routeListener.onCoordinatesLoaded(oid, routePoints, coordinates);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    routeListener.onCoordinatesFailed(oid, 0, "程序异常");
                }
            }
        });
    }

    public void loadCoordinates(int oid, String dt)
    {
        requestCoordinates(oid, dt);
    }

    public void setExtraParams(HashMap<String, String> extraParams)
    {
        this.extraParams = extraParams;
    }

    public void setRouteListener(RouteListener routeListener)
    {
        this.routeListener = routeListener;
    }

    public interface RouteListener
    {
        void onCoordinatesLoaded(int oid, ArrayList<LatLng> routePoints, ArrayList<NoteCoordinate> coordinates);

        void onCoordinatesFailed(int oid, int code, String msg);

        void onCoordinatesEmpty(int oid);
    }
}
