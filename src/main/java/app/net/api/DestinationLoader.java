/*
 * Loads one page of destinations and reports them to a DestinationListener set with
 * setOnGetMddListener. The request carries only the method name and the page, plus any map set
 * with setParams, whose keys replace those with the same name.
 */
package app.net.api;

import app.http.callback.BeanCallback;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.DestinationBean;
import com.belbenex.lvke.utils.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;

public class DestinationLoader {
    private HashMap<String, String> params;

    private DestinationListener listener;

    public void loadDestinations(final int page){
        HashMap<String, String> params = new HashMap<>();

        params.put("method_name", "mdd");
        params.put("page", page+"");

        if (this.params != null){
            params.putAll(this.params);
        }

        App.getInstance()
                .getApiHelper()
                .postRequest()
                .setUrl(AppConfig.diaryApiUrl)
                .setParams(params)
                .setTag(this)
                .enqueue(new BeanCallback<DestinationBean>() {
                    @Override
                    public void onError(int code, String message) {
                        listener.onFailure(page, code, "网络连接有误");
                    }

                    @Override
                    public void onBeanSuccess(int code, DestinationBean bean) {
                        // A bean status other than 1 is a failure, reported with the callback's
                        // code rather than the bean status. For example, bean status 0 gives
                        // onFailure(page, code, ...) with the code the helper passed in.
                        if (bean.status == 1){
                            ArrayList<DestinationBean.MddsBean> mdds = bean.mdds;

                            // With status 1, a null or empty mdds list means onEmpty rather than
                            // failure.
                            if (mdds != null && mdds.size() > 0){
                                listener.onDestinationsLoaded(page, mdds);
                            }else{
                                listener.onEmpty(page);
                            }

                        }else{
                            listener.onFailure(page, code, "数据错误");
                        }
                    }
                });
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    public void setOnGetMddListener(DestinationListener listener) {
        this.listener = listener;
    }

    public interface DestinationListener {
        void onDestinationsLoaded(int page, ArrayList<DestinationBean.MddsBean> destinations);

        void onFailure(int page, int code, String message);

        void onEmpty(int page);
    }
}
