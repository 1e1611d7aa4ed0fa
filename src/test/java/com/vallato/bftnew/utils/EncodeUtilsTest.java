/*
 * Tests each EncodeUtils lookup by passing it as a Function<String, String> to check, which walks
 * code and name pairs and asserts each decode. Two-digit tables are probed with zero-padded codes
 * such as "01", so "1" and "01" count as different keys.
 */
package com.vallato.bftnew.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.function.Function;

/** The code tables: a few codes of each, and an unknown code, which gets the table's default. */
public class EncodeUtilsTest {

    /** codesAndNames: code, name, code, name, ... */
    private static void check(Function<String, String> table, String... codesAndNames) {
        // Steps by two, so the varargs must have an even count; an odd count throws on
        // codesAndNames[i + 1].
        for (int i = 0; i < codesAndNames.length; i += 2) {
            // The code is the assertion message, so a failure names it: for getGender, "x" must
            // give 未说明的性别.
            assertEquals(codesAndNames[i], codesAndNames[i + 1], table.apply(codesAndNames[i]));
        }
    }

    @Test
    public void codesDecodeAndUnknownCodesGetTheDefault() {
        check(EncodeUtils::getGender, "1", "男性", "2", "女性", "x", "未说明的性别");
        check(EncodeUtils::getRace, "01", "汉族", "04", "蒙古族", "56", "基诺族", "77", "其他");
        check(EncodeUtils::getIdentity, "02", "中国人民解放军军官证", "09", "残疾人证", "03", "居民身份证");
        check(EncodeUtils::getRelationship, "01", "户主", "20", "之外祖母", "98", "其他");
        check(EncodeUtils::getEducation, "03", "初中", "06", "学龄前儿童", "07", "文盲或半文盲");
        check(EncodeUtils::getSchool, "04", "七年级", "16", "大专及以上", "17", "非在校生");
        check(EncodeUtils::getLaborSkill, "02", "技能劳动力", "04", "无劳动力", "05", "普通劳动力");
        check(EncodeUtils::getWorkSituation, "01", "乡（镇）内务工", "04", "省外务工", "05", "其他");
        check(EncodeUtils::getHealth, "02", "长期慢性病", "04", "残疾", "05", "健康");
        // In the yes/no tables "2" falls outside 1 and 0 and must get the negative name.
        check(EncodeUtils::getIsArmy, "1", "是", "0", "否", "2", "否");
        // The default here is 生存, the same name that code "1" gives.
        check(EncodeUtils::getIsLive, "2", "死亡", "1", "生存", "3", "生存");
        check(EncodeUtils::getIsCooperativeMedical, "1", "参加", "0", "不参加", "2", "不参加");
        check(EncodeUtils::getEndowmentCountry, "1", "参加", "0", "不参加", "2", "不参加");
        check(EncodeUtils::getEndowmentCity, "1", "参加", "0", "不参加", "2", "不参加");
        check(EncodeUtils::getCriterion, "01", "国家标准", "02", "省定标准", "04", "市定标准");
        check(EncodeUtils::getProperty, "02", "低保户", "05", "低收入农户", "06", "一般贫困户");
        check(EncodeUtils::getPrimaryReason, "01", "因病", "11", "自身发展动力不足", "12", "其他");
        check(EncodeUtils::getOtherReason, "08", "缺劳力", "12", "因婚", "13", "其他");
        check(EncodeUtils::getRevolutionary, "1", "是", "0", "否", "2", "否");
        check(EncodeUtils::getCountryAlliance, "1", "是", "0", "否", "2", "否");
        check(EncodeUtils::getRecordType, "2", "了解基本情况", "7", "节日假日慰问", "8", "其他帮扶活动");
        check(EncodeUtils::getPoorStatus, "1", "已脱贫", "3", "返贫", "4", "未脱贫");
    }
}
