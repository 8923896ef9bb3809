/*
 * Issues two search calls against the diary API: popular search keywords, and a paged keyword
 * search of travel entries. Both methods copy method_name and their arguments into a fresh map,
 * merge the optional extra parameters last and enqueue a POST whose JSON is deserialized into a
 * bean. The bean's status decides whether a listener is called. Each call has its own listener
 * field, set through the matching setOnGet...Listener method before the response arrives.
 */
package app.net.api;

import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.CollectionsBean;
import com.belbenex.lvke.bean.SearchHotKeyBean;
import com.belbenex.lvke.utils.AppConfig;

import app.http.callback.BeanCallback;
import app.http.request.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchRequest {

    private HotKeysListener hotKeysListener;
    private SearchTravelListener searchTravelListener;
    private HashMap<String, String> extraParams;

    public SearchRequest() {
    }

    public void setExtraParams(HashMap<String, String> extraParams) {
        this.extraParams = extraParams;
    }

    //搜索热词
    public void searchHotKeys() {
        HashMap<String, String> params = new HashMap<>();
        params.put("method_name", "search_hot_key");
        if (extraParams != null) {
            // Merged after method_name, so an extra entry with that key overrides it.
            params.putAll(extraParams);
        }
        ((HttpRequest) (App.getInstance().getApiHelper().postRequest()
                .setUrl(AppConfig.diaryApiUrl)
                .setParams(params))
                .setTag(this))
                .enqueue(new BeanCallback<SearchHotKeyBean>() {
                    @Override
                    public void onError(int httpCode, String errorMsg) {
                        hotKeysListener.onHotKeysError(httpCode, "网络连接有误");
                    }

                    @Override
                    public void onBeanSuccess(int statusCode, SearchHotKeyBean result) {
                        int status = result.status;
                        // A status other than 1 produces no callback at all.
                        if (status == 1) {
                            ArrayList<SearchHotKeyBean.KeyWordsBean> key_words = result.key_words;
                            if (key_words != null && key_words.size() > 0) {
                                hotKeysListener.onHotKeysLoaded(key_words);
                            } else {
                                // The empty case reuses the error callback and passes status,
                                // which is always 1 here, in the httpCode slot; only the message
                                // separates it from a transport error.
                                hotKeysListener.onHotKeysError(status, "没有数据");
                            }
                        }
                    }
                });
    }

    //搜索游记
    public void searchTravel(int page, String keyword) {
        HashMap<String, String> params = new HashMap<>();
        params.put("method_name", "search_travel_v3");
        // The keyword is sent under orgName, and the page as a decimal string, e.g. 2 becomes "2".
        params.put("orgName", keyword);
        params.put("page", page + "");
        if (extraParams != null) {
            params.putAll(extraParams);
        }
        ((HttpRequest) (App.getInstance().getApiHelper().postRequest()
                .setUrl(AppConfig.diaryApiUrl)
                .setParams(params))
                .setTag(this))
                .enqueue(new BeanCallback<CollectionsBean>() {
                    @Override
                    public void onError(int httpCode, String errorMsg) {
                        // The page is echoed in each callback so responses can be matched to the
                        // page that was requested.
                        searchTravelListener.onTravelError(page, httpCode, "网络连接有误");
                    }

                    @Override
                    public void onBeanSuccess(int statusCode, CollectionsBean result) {
                        String status = result.status;
                        // In CollectionsBean, status is a String and is compared with "1"; a
                        // missing status is null and fails the check without throwing.
                        if ("1".equals(status)) {
                            ArrayList<CollectionsBean.OrganizeBean> organize = result.organize;
                            if (organize != null && organize.size() > 0) {
                                searchTravelListener.onTravelLoaded(page, organize);
                            } else {
                                // An empty result goes to onTravelEmpty rather than to the error
                                // callback, which lets the caller treat it as the end of results
                                // for that keyword.
                                searchTravelListener.onTravelEmpty(page, "没有数据了~");
                            }
                        }
                    }
                });
    }


    public void setOnGetHotKeysListener(HotKeysListener listener) {
        this.hotKeysListener = listener;
    }

    public void setOnGetSearchTravelListener(SearchTravelListener listener) {
        this.searchTravelListener = listener;
    }

    public interface HotKeysListener {

        void onHotKeysError(int httpCode, String errorMsg);

        void onHotKeysLoaded(ArrayList<SearchHotKeyBean.KeyWordsBean> key_words);
    }

    public interface SearchTravelListener {

        void onTravelEmpty(int page, String msg);

        void onTravelLoaded(int page, ArrayList<CollectionsBean.OrganizeBean> organize);

        void onTravelError(int page, int httpCode, String errorMsg);
    }
}
