/*
 * Describes one family member as a flat set of text values, filled either by fastjson from JSON
 * whose keys are short codes such as "v1" and "v6", or by the full constructor. Every field is a
 * String, so numbers and codes pass through unparsed and unchecked. Any key missing from the input
 * leaves its field null. Serializable lets a whole member be written with Java serialization,
 * since each field is a String.
 */
package com.vallato.bftnew.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class FamilyMember implements Serializable {

    /**
     * Read from key "v1"; PoorBasic reads its poorId from "v0", so the two classes do not share
     * one key for this value.
     */
    @JSONField(name = "v1")
    private String poorId;
    @JSONField(name = "v2")
    private String laborSkill;
    /**
     * Key "v6" is the same key PoorBasic uses for its name and RecordBasic uses for poorName.
     */
    @JSONField(name = "v6")
    private String name;
    @JSONField(name = "v7")
    private String gender;
    /**
     * Key "v8", which PoorBasic maps to a field named idCard rather than idCardNum.
     */
    @JSONField(name = "v8")
    private String idCardNum;
    @JSONField(name = "v10")
    private String relationship;
    @JSONField(name = "v11")
    private String race;        // 民族
    @JSONField(name = "v12")
    private String education;
    @JSONField(name = "v13")
    private String schoolSituation;
    @JSONField(name = "v15")
    private String health;
    @JSONField(name = "v16")
    private String workSituation;
    @JSONField(name = "v17")
    private String workSpend;
    @JSONField(name = "v32")
    private String army;
    /**
     * The only field here under a descriptive key, "pic_path", which PoorBasic.photoUrl also uses.
     */
    @JSONField(name = "pic_path")
    private String photoUrl;

    /**
     * Needed by fastjson, which creates the object empty and then fills only the fields whose keys
     * it finds.
     */
    public FamilyMember() {
    }

    public void setPoorId(String poorId) {
        this.poorId = poorId;
    }

    public void setLaborSkill(String laborSkill) {
        this.laborSkill = laborSkill;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setIdCardNum(String idCardNum) {
        this.idCardNum = idCardNum;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public void setRace(String race) {
        this.race = race;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public void setSchoolSituation(String schoolSituation) {
        this.schoolSituation = schoolSituation;
    }

    public void setHealth(String health) {
        this.health = health;
    }

    public void setWorkSituation(String workSituation) {
        this.workSituation = workSituation;
    }

    public void setWorkSpend(String workSpend) {
        this.workSpend = workSpend;
    }

    public void setArmy(String army) {
        this.army = army;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getPoorId() {
        return poorId;
    }

    public String getLaborSkill() {
        return laborSkill;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public String getIdCardNum() {
        return idCardNum;
    }

    public String getRelationship() {
        return relationship;
    }

    public String getRace() {
        return race;
    }

    public String getEducation() {
        return education;
    }

    public String getSchoolSituation() {
        return schoolSituation;
    }

    public String getHealth() {
        return health;
    }

    public String getWorkSituation() {
        return workSituation;
    }

    public String getWorkSpend() {
        return workSpend;
    }

    public String getArmy() {
        return army;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    /**
     * Takes the fourteen values in the same order as the field declarations; since all are
     * Strings, the compiler cannot catch two arguments swapped.
     */
    public FamilyMember(String poorId, String laborSkill, String name, String gender, String idCardNum,
                        String relationship, String race, String education, String schoolSituation, String health,
                        String workSituation, String workSpend, String army, String photoUrl) {

        this.poorId = poorId;
        this.laborSkill = laborSkill;
        this.name = name;
        this.gender = gender;
        this.idCardNum = idCardNum;
        this.relationship = relationship;
        this.race = race;
        this.education = education;
        this.schoolSituation = schoolSituation;
        this.health = health;
        this.workSituation = workSituation;
        this.workSpend = workSpend;
        this.army = army;
        this.photoUrl = photoUrl;
    }
}
