package com.evvenor.nukkadshops.services.model;

/**
 * The version check's answer: updateCode "2" asks for an optional update, "3" forces one.
 */
public class AppUpdateInfo {
    private String updateCode = "";

    public String getUpdateCode() {
        return updateCode;
    }

    public void setUpdateCode(String updateCode) {
        this.updateCode = updateCode;
    }
}
