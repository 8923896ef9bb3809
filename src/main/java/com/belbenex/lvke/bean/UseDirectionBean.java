package com.belbenex.lvke.bean;

/**
 * 使用说明（faq 的 faqs 项），由 Gson 按字段名解析；打开时作为 WebActivity 的 type/title/link。
 */
public class UseDirectionBean {
    private String title;
    private String appType;
    private String link;

    public String getAppType() {
        return appType;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }
}
