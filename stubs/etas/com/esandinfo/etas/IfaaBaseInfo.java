// Stand-in for the Esand IFAA SDK (com.esandinfo.etas): what one biometric transaction is about.
package com.esandinfo.etas;

import android.content.Context;

public class IfaaBaseInfo {

    public enum IFAAAuthTypeEnum {
        AUTHTYPE_FINGERPRINT, AUTHTYPE_FACE
    }

    private final Context context;
    private IFAAAuthTypeEnum authType;
    private String transactionID;
    private String transactionPayload;
    private String transactionType;
    private String userID;
    private String url;

    public IfaaBaseInfo(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public IFAAAuthTypeEnum getAuthType() {
        return authType;
    }

    public void setAuthType(IFAAAuthTypeEnum authType) {
        this.authType = authType;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    public String getTransactionPayload() {
        return transactionPayload;
    }

    public void setTransactionPayload(String transactionPayload) {
        this.transactionPayload = transactionPayload;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void usingDefaultAuthUI(String title, String fallbackTitle) {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
