/*
 * Holds a single time value as text; it is null until setUpTime runs.
 */
package com.vallato.bftnew.bean;

public class UpdateTime {
    private String upTime;

    public void setUpTime(String upTime) {
        this.upTime = upTime;
    }

    public String getUpTime() {
        return upTime;
    }
}
