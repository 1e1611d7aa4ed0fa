/*
 * Holds one household's basic record as twenty text fields, filled by fastjson from JSON keyed by
 * short codes, or set all at once by the full constructor. Location is kept at five levels,
 * province through country, plus the code read from "d1". No field is parsed or checked: values
 * arrive and leave as strings, and keys absent from the input leave their fields null.
 * Serializable lets an instance travel through Java serialization, since every field is a String.
 */
package com.vallato.bftnew.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class PoorBasic implements Serializable {

    /**
     * Key "v0"; FamilyMember maps its poorId from "v1", so a member record and its household use
     * different keys for this value.
     */
    @JSONField(name = "v0")
    private String poorId;
    @JSONField(name = "v1")
    private String province;
    @JSONField(name = "v2")
    private String city;
    @JSONField(name = "v3")
    private String county;
    @JSONField(name = "v4")
    private String town;
    @JSONField(name = "v5")
    private String country;
    @JSONField(name = "v6")
    private String name;
    /**
     * Held as a String, so any arithmetic on it needs parsing by the caller.
     */
    @JSONField(name = "v9")
    private String households;
    @JSONField(name = "v21")
    private String poorProperty;
    @JSONField(name = "v23")
    private String poorPrimaryReason;
    @JSONField(name = "v25")
    private String phoneNum;
    @JSONField(name = "v26")
    private String bank;
    @JSONField(name = "v27")
    private String bankAccount;
    /**
     * Text flag under "v29", separate from FamilyMember.army under "v32"; nothing here keeps the
     * two in step.
     */
    @JSONField(name = "v29")
    private String isArmy;
    @JSONField(name = "v33")
    private String otherPoorReason;
    @JSONField(name = "v34")
    private String criterion;
    /**
     * Declared after "v34" but read from "v8"; declaration order has no effect on which key fills
     * a field.
     */
    @JSONField(name = "v8")
    private String idCard;
    /**
     * The only field under a "d" key; RecordBasic has a field of the same name without an
     * annotation, so there the JSON key is "regionalismCode".
     */
    @JSONField(name = "d1")
    private String regionalismCode;
    @JSONField(name = "pic_path")
    private String photoUrl;
    /**
     * Read from key "sftp"; besides photoUrl, the only field not under a "v" or "d" code, and the
     * last constructor argument.
     */
    @JSONField(name = "sftp")
    private String poorStatus;

    public void setPoorStatus(String poorStatus) {
        this.poorStatus = poorStatus;
    }

    public String getPoorStatus() {
        return poorStatus;
    }

    /**
     * Empty constructor for fastjson, which fills only the fields whose keys appear in the input.
     */
    public PoorBasic() {
    }

    public void setPoorId(String poorId) {
        this.poorId = poorId;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHouseholds(String households) {
        this.households = households;
    }

    public void setPoorProperty(String poorProperty) {
        this.poorProperty = poorProperty;
    }

    public void setPoorPrimaryReason(String poorPrimaryReason) {
        this.poorPrimaryReason = poorPrimaryReason;
    }


    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }

    public void setIsArmy(String isArmy) {
        this.isArmy = isArmy;
    }

    public void setOtherPoorReason(String otherPoorReason) {
        this.otherPoorReason = otherPoorReason;
    }

    public void setCriterion(String criterion) {
        this.criterion = criterion;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setRegionalismCode(String regionalismCode) {
        this.regionalismCode = regionalismCode;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getPoorId() {
        return poorId;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCounty() {
        return county;
    }

    public String getTown() {
        return town;
    }

    public String getCountry() {
        return country;
    }

    public String getName() {
        return name;
    }

    public String getHouseholds() {
        return households;
    }

    public String getPoorProperty() {
        return poorProperty;
    }

    public String getPoorPrimaryReason() {
        return poorPrimaryReason;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getBank() {
        return bank;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public String getIsArmy() {
        return isArmy;
    }

    public String getOtherPoorReason() {
        return otherPoorReason;
    }

    public String getCriterion() {
        return criterion;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getRegionalismCode() {
        return regionalismCode;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    /**
     * Takes all twenty values in declaration order, with poorStatus last; being all Strings,
     * swapped arguments compile without complaint, so match positions with care.
     */
    public PoorBasic(String poorId, String province, String city, String county, String town, String country,
                     String name, String households, String poorProperty, String poorPrimaryReason,
                     String phoneNum, String bank, String bankAccount, String isArmy, String otherPoorReason,
                     String criterion, String idCard, String regionalismCode, String photoUrl, String poorStatus) {
        this.poorId = poorId;
        this.province = province;
        this.city = city;
        this.county = county;
        this.town = town;
        this.country = country;
        this.name = name;
        this.households = households;
        this.poorProperty = poorProperty;
        this.poorPrimaryReason = poorPrimaryReason;
        this.phoneNum = phoneNum;
        this.bank = bank;
        this.bankAccount = bankAccount;
        this.isArmy = isArmy;
        this.otherPoorReason = otherPoorReason;
        this.criterion = criterion;
        this.idCard = idCard;
        this.regionalismCode = regionalismCode;
        this.photoUrl = photoUrl;
        this.poorStatus = poorStatus;
    }
}
