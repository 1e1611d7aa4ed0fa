/*
 * Holds one record entry as plain Java fields with no JSON annotations, so any JSON produced from
 * it uses the property names, photo_paths and upload_state included. It mirrors much of
 * RecordBasic but keeps the time in a field named time and the photos in photo_paths, and it has
 * no pkId, helper name, address or type. Serializable covers all nine fields, which are Strings,
 * doubles and an int.
 */
package com.vallato.bftnew.bean;

import java.io.Serializable;

public class RecordBean implements Serializable {
    private String poorName;
    private String poorId;
    private String time;
    private String regionalismCode;
    private double longitude;
    private double latitude;
    private String record;
    /**
     * One String; if it holds several paths, separating them is left to callers.
     */
    private String photo_paths;
    private int upload_state;


    /**
     * Sets only poorName; the other Strings stay null, the coordinates 0.0 and upload_state 0
     * until setters run.
     */
    public RecordBean(String poorName) {
        this.poorName = poorName;
    }

    public void setPoorName(String poorName) {
        this.poorName = poorName;
    }

    public void setPoorId(String poorId) {
        this.poorId = poorId;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setRegionalismCode(String regionalismCode) {
        this.regionalismCode = regionalismCode;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setRecord(String record) {
        this.record = record;
    }

    public void setPhoto_paths(String photo_paths) {
        this.photo_paths = photo_paths;
    }

    public void setUpload_state(int upload_state) {
        this.upload_state = upload_state;
    }

    public String getPoorName() {
        return poorName;
    }

    public String getPoorId() {
        return poorId;
    }

    public String getTime() {
        return time;
    }

    public String getRegionalismCode() {
        return regionalismCode;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getRecord() {
        return record;
    }

    public String getPhoto_paths() {
        return photo_paths;
    }

    public int getUpload_state() {
        return upload_state;
    }

    /**
     * Prints all nine fields, with longitude before latitude as in the constructor.
     */
    @Override
    public String toString() {
        return "RecordBean{" +
                "poorName='" + poorName + '\'' +
                ", poorId='" + poorId + '\'' +
                ", time='" + time + '\'' +
                ", regionalismCode='" + regionalismCode + '\'' +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", record='" + record + '\'' +
                ", photo_paths='" + photo_paths + '\'' +
                ", upload_state=" + upload_state +
                '}';
    }

    /**
     * Arguments follow the field declaration order, longitude before latitude; both are double, so
     * a swap compiles unnoticed.
     */
    public RecordBean(String poorName, String poorId, String time, String regionalismCode, double longitude, double latitude, String record, String photo_paths, int upload_state) {
        this.poorName = poorName;
        this.poorId = poorId;
        this.time = time;
        this.regionalismCode = regionalismCode;
        this.longitude = longitude;
        this.latitude = latitude;
        this.record = record;
        this.photo_paths = photo_paths;
        this.upload_state = upload_state;
    }
}
