package app.http;

import android.util.Log;

import app.net.api.DomainChecker;

import com.belbenex.lvke.utils.AppConfig;

/**
 * 域名切换工具类
 * 封装 DomainChecker 的域名探测逻辑，提供统一的域名切换机制
 */
public class DomainSwitcher implements DomainChecker.DomainCheckListener {

    private DomainChecker probe;
    private String[] domains;
    private DomainCallback callback;
    /**
     * Position of the domain being probed; it only moves forward, on check errors.
     */
    private int index;

    public interface DomainCallback {
        void onDomainReady(String domain);
        void onAllDomainsFailed();
    }

    /**
     * 创建域名切换器
     * @param domainNames 域名列表
     * @param cb 域名切换结果回调
     */
    public DomainSwitcher(String[] domainNames, DomainCallback cb) {
        domains = domainNames;
        callback = cb;
        probe = new DomainChecker(this);
        index = 0;
    }

    @Override
    public void onDomainCheckError(String name, int code, String msg) {
        Log.e("domain check fail", name + msg);
        // Falls through to the next domain in order; after the last one, all have failed.
        if (index + 1 < domains.length) {
            index++;
            tryDomain(index);
        } else {
            Log.e("domain check fail", "所有域名都无法链接");
            callback.onAllDomainsFailed();
        }
    }

    /**
     * The first domain that passes is kept; later entries are never probed.
     */
    @Override
    public void onDomainValid(String domain) {
        Log.i("domain check success", domain);
        // Overwrites the global API URLs, so requests made afterwards go to this domain.
        // Paths are appended without a separator check, e.g. "D" becomes
        // "D/api/202/travel_diary_v2.php".
        AppConfig.setApiBaseUrl(domain);
        callback.onDomainReady(domain);
    }

    /**
     * 尝试指定索引的域名
     * @param idx 域名索引
     */
    public void tryDomain(int idx) {
        // Null or empty lists only log here; neither callback method is invoked.
        if (domains == null || domains.length == 0) {
            Log.e("domain config error", "config is null");
            return;
        }
        // Out-of-range indexes also return quietly without notifying the callback.
        if (idx >= domains.length) {
            Log.e("domain config error", "idx error");
            return;
        }
        // The probe is rebuilt lazily if absent, with this object as its listener.
        if (probe == null) {
            probe = new DomainChecker(this);
        }
        String domainName = domains[idx];
        probe.checkDomain(domainName);
    }
}
