/*
 * Wraps two scenic API calls: paged report queries and bug-report submission. Each method builds a
 * POST parameter map, appends the optional extra parameters and enqueues the request with a typed
 * callback. queryReports deserializes into LkReport and reports to ReportListener; submitBugReport
 * reads the JSON case id and reports to BugReportListener. The two listeners are separate fields,
 * and each must be set before its method's response arrives.
 */
package app.net.api;

import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.LkReport;
import com.belbenex.lvke.utils.AppConfig;

import app.http.callback.BeanCallback;
import app.http.callback.JsonObjectCallback;
import app.http.request.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ReportRequest {
    private ReportListener reportListener;
    private BugReportListener bugReportListener;
    private HashMap<String, String> extraParams;

    public void queryReports(int page) {
        HashMap<String, String> params = new HashMap<>();
        params.put("method_name", "query_report");
        // The page is sent as a decimal string, e.g. 3 becomes "3", and is echoed back in every
        // ReportListener callback so the caller can match responses to pages.
        params.put("page", "" + page);
        if (extraParams != null) {
            // Extra entries go in last and can replace method_name or page.
            params.putAll(extraParams);
        }

        ((HttpRequest) (App.getInstance().getApiHelper().postRequest()
                .setUrl(AppConfig.scenicApiUrl)
                .setParams(params))
                .setTag(this))
                .enqueue(new BeanCallback<LkReport>() {
                    @Override
                    public void onError(int httpCode, String errorMsg) {
                        reportListener.onReportsError(page, httpCode, "网络连接有误");
                    }

                    @Override
                    public void onBeanSuccess(int statusCode, LkReport result) {
                        // Only status 1 leads to a callback; any other status ends the response
                        // with no listener call.
                        if (result.status == 1) {
                            ArrayList<LkReport.ReportsBean> reports = result.reports;
                            if (reports != null && reports.size() > 0) {
                                reportListener.onReportsLoaded(page, reports);
                            } else {
                                // An empty or missing reports list is reported separately from
                                // errors and carries the HTTP status code, which lets the caller
                                // tell the end of the data from a failure.
                                reportListener.onNoReports(page, statusCode, "没有数据");
                            }
                        }
                    }
                });
    }

    /*
        API:提交bug信息
     */
    public void submitBugReport(int caseType, String content, String phone) {
        HashMap<String, String> params = new HashMap<>();
        params.put("method_name", "bug_report_v2");
        params.put("caseType", "" + caseType);
        params.put("content", content);
        params.put("phone", phone);
        if (extraParams != null) {
            // Merged after the fixed fields, so an extra entry with the same key replaces
            // caseType, content, phone or method_name.
            params.putAll(extraParams);
        }

        ((HttpRequest) (App.getInstance().getApiHelper().postRequest()
                .setUrl(AppConfig.scenicApiUrl)
                .setParams(params))
                .setTag(this))
                .enqueue(new JsonObjectCallback() {
                    @Override
                    public void onError(int httpCode, String errorMsg) {
                        bugReportListener.onBugReportError(httpCode, "网络连接有误");
                    }

                    @Override
                    public void onJsonSuccess(int statusCode, JSONObject jo) {
                        // A response without case_id yields 0; onBugReported is called either way,
                        // since no status field is checked.
                        int caseId = jo.optInt("case_id", 0);
                        bugReportListener.onBugReported(caseId);
                    }
                });
    }

    public void setExtraParams(HashMap<String, String> extraParams) {
        this.extraParams = extraParams;
    }

    public void setReportListener(ReportListener listener) {
        this.reportListener = listener;
    }

    public void setBugReportListener(BugReportListener listener) {
        this.bugReportListener = listener;
    }

    public interface ReportListener {
        void onReportsLoaded(int page, ArrayList<LkReport.ReportsBean> reports);

        void onNoReports(int page, int httpCode, String errorMsg);

        void onReportsError(int page, int httpCode, String errorMsg);
    }


    public interface BugReportListener {
        void onBugReported(int caseId);

        void onBugReportError(int httpCode, String errorMsg);
    }
}
