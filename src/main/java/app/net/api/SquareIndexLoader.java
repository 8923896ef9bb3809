/*
 * Fetches one page of the square index from the diary API and turns the JSON reply into a
 * SquareIndexData for a registered SquareIndexListener. The caller sets the page with
 * setPageNumber and the listener with setOnDataFinishedListener, then calls loadIndex. Page 1 must
 * carry a non-empty tops array, which yields banners and index tags. Every page yields themes
 * through parseThemes, which flattens each theme and its items into one list of typed view rows.
 * The listener gets onLoaded when that list is non-empty, onEmpty otherwise, and onLoadError on a
 * format or network failure.
 */
package app.net.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.BannerItem;
import com.belbenex.lvke.bean.IndexTagBean;
import com.belbenex.lvke.bean.Theme;
import com.belbenex.lvke.bean.ThemeItem;
import com.belbenex.lvke.bean.ThemeViewItem;
import com.belbenex.lvke.bean.TravelsItem;
import com.belbenex.lvke.utils.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;

import app.http.callback.StringResponseListener;

public class SquareIndexLoader {

    /**
     * Optional caller parameters merged into every request after the fixed keys, so an entry named
     * method_name or page replaces the loader's own value; null means none are added.
     */
    private HashMap<String, String> extraParams;
    /**
     * Dereferenced inside the response callbacks without a null check.
     */
    private SquareIndexListener dataListener;
    /**
     * Starts at 0 until setPageNumber is called; only the value 1 makes the reply be checked for
     * banners and tags.
     */
    private int pageNumber;

    public SquareIndexLoader(HashMap<String, String> extraParams) {
        this.extraParams = extraParams;
    }

    /**
     * Builds the request, posts it asynchronously and returns at once; every outcome reaches
     * dataListener from the callback.
     */
    public void loadIndex() {
        HashMap<String, String> stringHashMap = new HashMap<>();
        stringHashMap.put("method_name", "square_index_2018_v2");
        // The page is sent as decimal text, e.g. 2 becomes "2".
        stringHashMap.put("page", pageNumber+"");
        if (extraParams != null) {
            stringHashMap.putAll(extraParams);
        }
        // The anonymous listener below reads pageNumber and dataListener from the fields when the
        // reply arrives, not when the request is sent, so changing the page in between changes
        // what is checked and reported.
        App.getInstance().getApiHelper()
                .postRequest()
                .setUrl(AppConfig.diaryApiUrl)
                .setParams(stringHashMap)
                .setTag(this)
                .enqueue(new StringResponseListener() {
                    @Override
                    public void onStringSuccess(int code, String content) {
                        // A null body calls no listener method at all.
                        if (content != null) {
                            SquareIndexData indexData = null;
                            // Any exception thrown while parsing is printed and swallowed,
                            // including malformed JSON from isJsonObjectText or a missing key in a
                            // theme item. Because indexData is created first, the flow then falls
                            // through to the themes check.
                            try {
                                indexData = new SquareIndexData();
                                if (isJsonObjectText(content)) {
                                    JsonObject jsonObject = JsonParser.parseString(content).getAsJsonObject();
                                    // Only the first page must carry banners. A missing, null or
                                    // empty tops array fails the whole page with a fixed format
                                    // message. Index tags are parsed only here, so later pages
                                    // leave banners and indexTags null.
                                    if (pageNumber == 1) {
                                        if (jsonObject.get("tops") != null && !jsonObject.get("tops").isJsonNull() && jsonObject.getAsJsonArray("tops") != null) {
                                            if (jsonObject.getAsJsonArray("tops").iterator().hasNext()) {
                                                ArrayList<BannerItem> bannerItems = new ArrayList<>();
                                                for (JsonElement banner : jsonObject.getAsJsonArray("tops")) {
                                                    BannerItem item = new BannerItem();
                                                    // All five reads finish before any field is set, so
                                                    // a banner missing one key is still added, but with
                                                    // every field left at its default rather than half
                                                    // filled.
                                                    try {
                                                        String cover = banner.getAsJsonObject().get("cover").getAsString();
                                                        String travelId = banner.getAsJsonObject().get("travel_id").getAsString();
                                                        String title = banner.getAsJsonObject().get("title").getAsString();
                                                        String url = banner.getAsJsonObject().get("url").getAsString();
                                                        int type = banner.getAsJsonObject().get("type").getAsInt();
                                                        item.cover = cover;
                                                        item.type = type;
                                                        item.travel_id = travelId;
                                                        item.title = title;
                                                        item.url = url;
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    bannerItems.add(item);
                                                }
                                                indexData.banners = bannerItems;
                                                indexData.indexTags = parseIndexTags(jsonObject);
                                            } else {
                                                dataListener.onLoadError(pageNumber, 0, "数据格式错误");
                                                return;
                                            }
                                        } else {
                                            dataListener.onLoadError(pageNumber, 0, "数据格式错误");
                                            return;
                                        }
                                    }
                                    // Runs for every page. If it throws, themes stays null and the
                                    // page is reported through onEmpty even when banners were
                                    // parsed.
                                    indexData.themes = parseThemes(jsonObject);
                                } else {
                                    dataListener.onLoadError(pageNumber, 0, "数据格式错误");
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The outcome is chosen by the theme rows alone, e.g. a first page
                            // with three banners but an empty themes array goes to onEmpty.
                            if (indexData != null) {
                                if (indexData.themes != null && indexData.themes.size() != 0) {
                                    dataListener.onLoaded(indexData, pageNumber);
                                } else {
                                    dataListener.onEmpty(pageNumber);
                                }
                            } else {
                                dataListener.onLoadError(pageNumber, 0, "");
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String error) {
                        // Network failures pass the transport code through with a fixed message.
                        dataListener.onLoadError(pageNumber, code, "网络连接有误");
                    }
                });
    }

    /**
     * Parses the full text only to test its shape; malformed JSON makes Gson throw rather than
     * return false, and the catch in loadIndex handles that.
     */
    private boolean isJsonObjectText(String jsonStr) {
        JsonElement je = JsonParser.parseString(jsonStr);
        return je != null && je.isJsonObject();
    }

    /**
     * Turns the index_tag array into IndexTagBean objects. It returns an empty list when the
     * object is null, the value is JSON null or the array is empty. Each element must have tag_id,
     * tag_title, cover and tag_type; a failure on any element is thrown to loadIndex instead of
     * skipping that tag.
     */
    private ArrayList<IndexTagBean> parseIndexTags(JsonObject jsonObject) {
        ArrayList<IndexTagBean> tags = new ArrayList<>();
        if (jsonObject == null) {
            return tags;
        }

        if (jsonObject.get("index_tag").isJsonNull()) {
            return tags;
        }

        if (jsonObject.getAsJsonArray("index_tag") == null) {
            return tags;
        }

        if (jsonObject.getAsJsonArray("index_tag").iterator().hasNext()) {
            for (JsonElement tag : jsonObject.getAsJsonArray("index_tag")) {
                int tagId = tag.getAsJsonObject().get("tag_id").getAsInt();
                String tagTitle = tag.getAsJsonObject().get("tag_title").getAsString();
                String tagCover = tag.getAsJsonObject().get("cover").getAsString();
                int tagType = tag.getAsJsonObject().get("tag_type").getAsInt();
                IndexTagBean indexTagBean = new IndexTagBean();
                indexTagBean.tag_id = tagId;
                indexTagBean.tag_title = tagTitle;
                indexTagBean.cover = tagCover;
                indexTagBean.tag_type = tagType;

                tags.add(indexTagBean);
            }
        }

        return tags;
    }

    /**
     * Flattens the themes array into one list of display rows. Each theme adds a header row with
     * viewType 1 that holds only its title, followed by one row per entry of its items array with
     * viewType 2, or 3 when the item's type is "2". For example, theme A with items x (type "1")
     * and y (type "2") gives rows [1:A, 2:x, 3:y].
     */
    private ArrayList<ThemeViewItem> parseThemes(JsonObject jsonObject) {
        ArrayList<ThemeViewItem> themeViewItems = new ArrayList<>();
        if (jsonObject == null) {
            return themeViewItems;
        }

        if (jsonObject.get("themes").isJsonNull()) {
            return themeViewItems;
        }

        if (jsonObject.getAsJsonArray("themes") == null) {
            return themeViewItems;
        }

        if (jsonObject.getAsJsonArray("themes").iterator().hasNext()) {
            for (JsonElement themes : jsonObject.getAsJsonArray("themes")) {
                Theme theme = new Theme();
                // The theme element is reparsed from its text and its items are read from that
                // copy, while the title is read from the original element.
                JsonObject themeObject = JsonParser.parseString(themes.toString()).getAsJsonObject();

                String title = themes.getAsJsonObject().get("title").getAsString();
                theme.title = title;

                ThemeViewItem themeViewItem;
                themeViewItem = new ThemeViewItem();
                themeViewItem.viewType = 1;
                themeViewItem.theme = theme;
                themeViewItems.add(themeViewItem);

                JsonArray itemsArray = themeObject.getAsJsonArray("items");
                // Each item must supply all twelve keys read below. One missing key throws out of
                // the whole method, so no partial list is ever returned.
                for (JsonElement item : itemsArray) {
                    String itemTitle = item.getAsJsonObject().get("title").getAsString();
                    String sub_title = item.getAsJsonObject().get("sub_title").getAsString();
                    String pic = item.getAsJsonObject().get("pic").getAsString();

                    String id = item.getAsJsonObject().get("id").getAsString();
                    String views = item.getAsJsonObject().get("views").getAsString();
                    String likes = item.getAsJsonObject().get("likes").getAsString();

                    String uid = item.getAsJsonObject().get("uid").getAsString();
                    String username = item.getAsJsonObject().get("username").getAsString();
                    String userPic = item.getAsJsonObject().get("avatar").getAsString();
                    String type = item.getAsJsonObject().get("type").getAsString();
                    String tag = item.getAsJsonObject().get("tag").getAsString();
                    String displayStyle = item.getAsJsonObject().get("display_style").getAsString();

                    ThemeItem themeItem = new ThemeItem();
                    themeItem.title = itemTitle;
                    themeItem.sub_title = sub_title;
                    themeItem.pic = pic;
                    themeItem.id = id;
                    themeItem.likes = likes;

                    themeItem.avatar = userPic;
                    themeItem.uid = uid;
                    themeItem.username = username;
                    themeItem.views = views;
                    themeItem.type = type;
                    themeItem.tag = tag;
                    themeItem.display_style = displayStyle;

                    themeViewItem = new ThemeViewItem();
                    themeViewItem.viewType = 2;
                    // Type is compared as text, so only the exact string "2" picks viewType 3; a
                    // value such as "02" stays at 2.
                    if (type.equals("2")) {
                        themeViewItem.viewType = 3;
                    }
                    themeViewItem.themeItem = themeItem;
                    themeViewItems.add(themeViewItem);
                }
            }
        }

        return themeViewItems;
    }

    /**
     * Must be called before loadIndex; the same value is what the listener receives as its page
     * argument.
     */
    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setOnDataFinishedListener(SquareIndexListener dataFinishedListener) {
        dataListener = dataFinishedListener;
    }

    /**
     * At most one method is called per request. The nextPage argument carries the loader's
     * pageNumber as it stands when the reply arrives, not an incremented value.
     */
    public interface SquareIndexListener {
        void onLoaded(SquareIndexData indexData, int nextPage);
        void onEmpty(int nextPage);
        void onLoadError(int nextPage, int errorCode, String msg);
    }

    /**
     * Non-static inner class, so each instance holds a reference to the loader that built it.
     */
    public class SquareIndexData implements Parcelable {

        public ArrayList<BannerItem> banners;
        public ArrayList<ThemeViewItem> themes;
        public ArrayList<IndexTagBean> indexTags;

        private ArrayList<TravelsItem> travels;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(this.banners);
            dest.writeTypedList(this.themes);
            dest.writeTypedList(this.travels);
            dest.writeTypedList(this.indexTags);
        }

    }
}
