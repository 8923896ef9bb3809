/*
 * Holds a did string and a map of string parameters. The getter returns the stored map itself, so
 * changes made through it affect this object.
 */
package com.belbenex.lvke.bean;

import java.util.HashMap;

public class TransferDataBean {

    private String did;
    private HashMap<String, String> commonParams;

    public HashMap<String, String> getCommonParams() {
        return commonParams;
    }

    public String getDid() {
        return did;
    }

    public void setCommonParams(HashMap<String, String> commonParams) {
        this.commonParams = commonParams;
    }

    public void setDid(String did) {
        this.did = did;
    }
}
