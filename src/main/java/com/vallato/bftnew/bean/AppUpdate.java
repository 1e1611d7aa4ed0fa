/*
 * Carries the result of a version check: fastjson maps the JSON keys "version" and "url" onto
 * versionName and downloadUrl, while isUpdate keeps its own name.
 */
package com.vallato.bftnew.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class AppUpdate {

    @JSONField(name = "version")
    private String versionName;
    /**
     * Held as text rather than a boolean, so callers compare the string value; it stays null when
     * the key is absent from the input.
     */
    private String isUpdate;
    @JSONField(name = "url")
    private String downloadUrl;

    public AppUpdate() {
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setIsUpdate(String isUpdate) {
        this.isUpdate = isUpdate;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }


    public String getVersionName() {
        return versionName;
    }

    public String getIsUpdate() {
        return isUpdate;
    }

    public String getDownloadUrl() {
        return  downloadUrl;
    }

    public AppUpdate(String versionName, String isUpdate, String downloadUrl) {

        this.versionName = versionName;
        this.isUpdate = isUpdate;
        this.downloadUrl = downloadUrl;
    }
}
