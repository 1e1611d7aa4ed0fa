/*
 * Holds one record entry tied to a household, with helper, date, place, photos, text and
 * coordinates. Fields with @JSONField take single-letter keys ("b" to "f", "t") or "v6". The
 * fields latitude, longitude, pkId, poorId, regionalismCode and upload_state have no annotation,
 * so fastjson uses their property names, for example "upload_state" from getUpload_state. The two
 * full constructors differ only in pkId: the shorter one leaves it 0.
 */
package com.vallato.bftnew.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class RecordBasic implements Serializable{

    @JSONField(name = "f")
    private String address;

    @JSONField(name = "b")
    private String date;

    @JSONField(name = "e")
    private String helperName;

    /**
     * Unannotated, so serialized as "latitude"; as a double it stays 0.0 when the no-arg
     * constructor is used and the key is missing.
     */
    private double latitude;

    private double longitude;

    /**
     * A single String under key "d", so several URLs, if present, share one string; this class
     * does not split it.
     */
    @JSONField(name = "d")
    private String photoUrls;

    @JSONField(name = "v6")
    private String poorName;

    @JSONField(name = "c")
    private String record;

    /**
     * Has no JSON annotation, and the second constructor does not set it, leaving it at 0; only
     * the first constructor or setPkId gives it another value.
     */
    private int pkId;

    private String poorId;

    private String regionalismCode;

    /**
     * An int that defaults to 0 when not set; its name, underscore included, is also the JSON key
     * fastjson derives from the accessors.
     */
    private int upload_state;

    /**
     * Key "t"; as an int, a missing key reads as 0.
     */
    @JSONField(name = "t")
    private int recordType;

    public int getRecordType() {
        return recordType;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public RecordBasic() {
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setHelperName(String helperName) {
        this.helperName = helperName;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setPhotoUrls(String photoUrls) {
        this.photoUrls = photoUrls;
    }

    public void setPkId(int pkId) {
        this.pkId = pkId;
    }

    public void setPoorId(String poorId) {
        this.poorId = poorId;
    }

    public void setPoorName(String poorName) {
        this.poorName = poorName;
    }

    public void setRecord(String record) {
        this.record = record;
    }

    public void setRegionalismCode(String regionalismCode) {
        this.regionalismCode = regionalismCode;
    }

    public void setUpload_state(int upload_state) {
        this.upload_state = upload_state;
    }

    public String getAddress() {
        return address;
    }

    public String getDate() {
        return date;
    }

    public String getHelperName() {
        return helperName;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getPhotoUrls() {
        return photoUrls;
    }

    public int getPkId() {
        return pkId;
    }

    public String getPoorId() {
        return poorId;
    }

    public String getPoorName() {
        return poorName;
    }

    public String getRecord() {
        return record;
    }

    public String getRegionalismCode() {
        return regionalismCode;
    }

    public int getUpload_state() {
        return upload_state;
    }


    /**
     * Mind the argument order: longitude comes before latitude, the reverse of the field
     * declarations, and both are double, so a swap compiles.
     */
    public RecordBasic(int pkId, String helperName, String poorName, String date, String photoUrls, String address,
                       String record, String poorId, String regionalismCode, double longitude, double latitude,
                       int upload_state, int recordType) {
        this.pkId = pkId;
        this.helperName = helperName;
        this.poorName = poorName;
        this.date = date;
        this.photoUrls = photoUrls;
        this.address = address;
        this.record = record;
        this.poorId = poorId;
        this.regionalismCode = regionalismCode;
        this.longitude = longitude;
        this.latitude = latitude;
        this.upload_state = upload_state;
        this.recordType = recordType;
    }


    /**
     * Same as the constructor above without pkId, so getPkId() returns 0 until setPkId is called.
     */
    public RecordBasic(String helperName, String poorName, String date, String photoUrls, String address,
                       String record, String poorId, String regionalismCode, double longitude, double latitude,
                       int upload_state, int recordType) {
        this.helperName = helperName;
        this.poorName = poorName;
        this.date = date;
        this.photoUrls = photoUrls;
        this.address = address;
        this.record = record;
        this.poorId = poorId;
        this.regionalismCode = regionalismCode;
        this.longitude = longitude;
        this.latitude = latitude;
        this.upload_state = upload_state;
        this.recordType = recordType;
    }

    /**
     * Lists every field except recordType, so two records differing only in type print the same.
     */
    @Override
    public String toString() {
        return "RecordBasic{" +
                "address='" + address + '\'' +
                ", helperName='" + helperName + '\'' +
                ", poorName='" + poorName + '\'' +
                ", date='" + date + '\'' +
                ", photoUrls='" + photoUrls + '\'' +
                ", record='" + record + '\'' +
                ", pkId=" + pkId +
                ", poorId='" + poorId + '\'' +
                ", regionalismCode='" + regionalismCode + '\'' +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", upload_state=" + upload_state +
                '}';
    }
}
