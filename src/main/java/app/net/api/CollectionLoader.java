/*
 * Loads one page of a user's collected travel notes, optionally filtered by keyword, and reports
 * the result to a CollectionListener. Each call builds parameters from the user id given at
 * construction and the page, merges any map set with setParams, posts them, and maps the parsed
 * bean to loaded, empty or failed.
 */
package app.net.api;

import app.http.callback.BeanCallback;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.CollectionsBean;
import com.belbenex.lvke.utils.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;

public class CollectionLoader {
    private HashMap<String, String> params;

    /**
     * Public, and set by setOnGetCollectionListener; it must be set before a response arrives.
     */
    public CollectionListener listener;
    private String userId;

    public CollectionLoader(String userId) {
        this.userId = userId;
    }


    /**
     * 加载用户收藏的游记，可按关键字搜索
     */
    public void loadCollections(final int page, String keywords) {
        HashMap<String, String> params = new HashMap<>();

        params.put("method_name", "mycollect_v2");
        params.put("login_uid", userId);
        params.put("page", page+"");
        // A null or empty keyword sends no keywords parameter. For null, the first test passes and
        // the second fails.
        if (!"".equals(keywords)&&keywords!=null){
            params.put("keywords",keywords);
        }

        if (this.params != null){
            params.putAll(this.params);
        }

        App.getInstance()
                .getApiHelper()
                .postRequest()
                .setUrl(AppConfig.diaryApiUrl)
                .setParams(params)
                .setTag(this)
                .enqueue(new BeanCallback<CollectionsBean>() {
                    @Override
                    public void onError(int code, String message) {
                        listener.onFailure(page, code, "网络连接有误");
                    }

                    @Override
                    public void onBeanSuccess(int code, CollectionsBean bean) {
                        // No status field is checked here. A null or empty organize list is
                        // reported as onEmpty, and every callback carries the requested page so
                        // the caller can tell pages apart.
                        ArrayList<CollectionsBean.OrganizeBean> organize = bean.organize;

                        if (organize != null && organize.size() > 0){
                                listener.onCollectionsLoaded(page, organize);
                        }else{
                            listener.onEmpty(page, "没有数据");
                        }
                    }
                });
    }


    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    public void setOnGetCollectionListener(CollectionListener listener) {
        this.listener = listener;
    }

    public interface CollectionListener {
        void onCollectionsLoaded(int page, ArrayList<CollectionsBean.OrganizeBean> collections);

        void onFailure(int page, int code, String message);

        void onEmpty(int page,String message);
    }
}
