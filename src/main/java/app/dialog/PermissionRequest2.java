/*
 * Immutable description of one permission request, built with PermissionRequestBuilder and read by
 * PermissionHelper.requestPermissions. The builder fixes the helper, request code and permissions
 * in its constructor, while the three texts are optional setters that stay null when not called.
 */
package app.dialog;

import android.app.Activity;

/**
 * 一次权限请求：请求码、权限，以及原由对话框的文字，由 {@link PermissionRequestBuilder} 创建
 */
public final class PermissionRequest2 {
    /**
     * Obtained from the activity when the builder is created, not when build() runs.
     */
    private final app.dialog.permission.PermissionHelper<?> helper;
    private final String[] perms;
    private final int requestCode;
    private final String rationale;
    private final String positiveButtonText;
    private final String negativeButtonText;

    private PermissionRequest2(app.dialog.permission.PermissionHelper<?> helper,
                               String[] perms,
                               int requestCode,
                               String rationale,
                               String positiveButtonText,
                               String negativeButtonText) {
        this.helper = helper;
        this.perms = perms;
        this.requestCode = requestCode;
        this.rationale = rationale;
        this.positiveButtonText = positiveButtonText;
        this.negativeButtonText = negativeButtonText;
    }

    public app.dialog.permission.PermissionHelper<?> getHelper() {
        return helper;
    }

    /**
     * Returns the array the builder received, not a copy, so changes made to it show up in this
     * request.
     */
    public String[] getPerms() {
        return perms;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String getRationale() {
        return rationale;
    }

    public String getPositiveButtonText() {
        return positiveButtonText;
    }

    public String getNegativeButtonText() {
        return negativeButtonText;
    }

    /**
     * Each setter returns the builder so calls chain and end in build().
     */
    public static final class PermissionRequestBuilder {
        private final app.dialog.permission.PermissionHelper<?> helper;
        private final int requestCode;
        private final String[] perms;

        private String rationale;
        private String positiveButtonText;
        private String negativeButtonText;

        /**
         * The varargs array is stored as given and becomes the request's permission list.
         */
        public PermissionRequestBuilder(Activity activity, int requestCode, String... perms) {
            this.helper = app.dialog.permission.PermissionHelper.forActivity(activity);
            this.requestCode = requestCode;
            this.perms = perms;
        }

        /** 原由对话框的内容 */
        public PermissionRequestBuilder setRationale(String rationale) {
            this.rationale = rationale;
            return this;
        }

        /** 同意按钮的文字，点击后重新请求权限 */
        public PermissionRequestBuilder setPositiveButtonText(String positiveButtonText) {
            this.positiveButtonText = positiveButtonText;
            return this;
        }

        /** 拒绝按钮的文字 */
        public PermissionRequestBuilder setNegativeButtonText(String negativeButtonText) {
            this.negativeButtonText = negativeButtonText;
            return this;
        }

        /**
         * Each call makes a new request from the builder's current values, so a builder can build
         * again after a text is changed.
         */
        public PermissionRequest2 build() {
            return new PermissionRequest2(helper, perms, requestCode, rationale,
                    positiveButtonText, negativeButtonText);
        }
    }
}
