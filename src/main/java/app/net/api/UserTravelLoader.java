/*
 * Loads one page of a user's travel list, optionally filtered by dates and a travel key, and
 * reports it to a UserTravelListener. Unlike OrganizeLoader, the user id and page are passed with
 * each call, and the response is parsed straight into a UserTravelBean. Any map set with setParams
 * is merged last, so its keys replace those set by the call.
 */
package app.net.api;

import app.http.callback.BeanCallback;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.UserTravelBean;
import com.belbenex.lvke.utils.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;

public class UserTravelLoader {
    private HashMap<String, String> params;
    /**
     * Must be set with setOnUserTravelsListener before a response arrives.
     */
    private UserTravelListener listener;

    /**
     * 加载用户游记列表（可按日期和关键词筛选）
     * @param page 页码
     * @param userId 用户ID
     * @param dates 日期
     * @param travelKey 关键词
     */
    public void loadUserTravels(final int page, final String userId, final String dates, final String travelKey) {
        HashMap<String, String> params = new HashMap<>();

        params.put("method_name", "userTravelList");
        params.put("uid", userId);

        // 只有在参数不为空时才添加
        if (dates != null && !"".equals(dates)) {
            params.put("dates", dates);
        }

        if (travelKey != null && !"".equals(travelKey)) {
            params.put("travel_key", travelKey);
        }

        params.put("page", page + "");

        if (this.params != null) {
            params.putAll(this.params);
        }

        App.getInstance()
                .getApiHelper()
                .postRequest()
                .setUrl(AppConfig.diaryApiUrl)
                .setParams(params)
                .setTag(this)
                .enqueue(new BeanCallback<UserTravelBean>() {
                    @Override
                    public void onError(int code, String message) {
                        // The callback's code is passed on, with a fixed network-error message in
                        // place of the helper's message.
                        listener.onFailure(page, code, "网络连接有误");
                    }

                    @Override
                    public void onBeanSuccess(int code, UserTravelBean bean) {
                        // Only a bean with status 1 is read further. Any other status is reported
                        // as a failure with the callback's code, not the bean status.
                        if (bean.status == 1) {
                            ArrayList<UserTravelBean.OrganizeBean> organize = bean.organize;

                            // A null or empty organize list with status 1 goes to onEmpty instead
                            // of onOrganizesLoaded.
                            if (organize != null && organize.size() > 0) {
                                // 有数据，正常加载
                                listener.onOrganizesLoaded(organize, page);
                            } else {
                                // 无数据
                                listener.onEmpty(page, code, "没有数据了");
                            }
                        } else {
                            listener.onFailure(page, code, "程序错误");
                        }
                    }
                });
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    public void setOnUserTravelsListener(UserTravelListener listener) {
        this.listener = listener;
    }

    public interface UserTravelListener {
        void onOrganizesLoaded(ArrayList<UserTravelBean.OrganizeBean> travels, int page);

        void onFailure(int page, int code, String message);

        void onEmpty(int page, int code, String message);
    }
}
