/*
 * Turns the short code strings stored in poverty-relief household records into the Chinese labels
 * shown to users, and holds fixed message tables for login and activation results. Every converter
 * is a static switch that matches the whole string exactly, so the methods share no state and can
 * be called in any order. Each one returns a label for a code it knows and a fixed fallback label
 * for any other value, so an unknown code never fails. A null argument does throw
 * NullPointerException, because a switch on a String dereferences it.
 */
package com.vallato.bftnew.utils;

public class EncodeUtils {

    /**
     * Holds no entries, so its length is zero and any index into it throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final String[] SCHOOL_CODE = {
    };

    /**
     * Login result texts looked up by position: index 0 is the wrong-password text, 1 the
     * not-activated text and 5 the success text, while positions 2 to 4 carry no message. Any
     * index outside 0 to 5 throws ArrayIndexOutOfBoundsException.
     */
    public static final String[] LOGIN_MESSAGE = {"密码错误", "用户未激活", "", "", "", "登陆成功"};

    /**
     * Activation result texts by position: 0 says the user is already activated, 1 that activation
     * succeeded, and 2 that no record of the user was found and the local poverty-relief office
     * should be contacted.
     */
    public static final String[] ACTIVATE_MESSAGE = {"该用户已经激活", "用户激活成功", "未检测到该用户信息，请联系当地扶贫办"};

    /**
     * 性别：1：男性；2：女性；9：未说明的性别
     */
    public static String getGender(String gender) {
        // Left without an initial value on purpose: every branch, including default, assigns it,
        // so Java's definite-assignment rule accepts the return, and adding a case that forgets to
        // assign would fail to compile.
        String result;
        // Codes here are single characters: "1" gives 男性 and "2" gives 女性. "9" and any other
        // value, such as "0" or "01", give 未说明的性别, so the result is never null.
        switch (gender) {
            case "1":
                result = "男性";
                break;
            case "2":
                result = "女性";
                break;
            case "9":
                result = "未说明的性别";
                break;
            default:
                result = "未说明的性别";
                break;
        }
        return result;
    }

    /**
     * 民族：01汉族02满族03回族04蒙古族05藏族06维吾尔族07苗族08彝族09壮族10布依族11朝鲜族12侗族13瑶族14白族15土家族16哈尼族17哈萨克族18傣族19黎族20僳族21佤族22畲族23高山族24拉祜族25水族26东乡族27纳西族28景颇族29柯尔克孜族30土族31达斡尔族32仫佬族33羌族34布朗族35撒拉族36毛南族37仡佬族38锡伯族39阿昌族40普米族41塔吉克族42怒族43乌孜别克族44俄罗斯族45鄂温克族46德昂族47保安族48裕固族49京族50塔塔尔族51独龙族52鄂伦春族53赫哲族54门巴族55珞巴族56基诺族99其他
     */
    public static String getRace(String race) {
        String result;
        // Codes must be two characters with a leading zero: "07" gives 苗族, but "7" matches no case
        // and falls to the default. Codes 01 to 56 each map to one ethnic group name, and "99" and
        // every unmatched value give 其他.
        switch (race) {
            case "01":
                result = "汉族";
                break;
            case "02":
                result = "满族";
                break;
            case "03":
                result = "回族";
                break;
            case "04":
                result = "蒙古族";
                break;
            case "05":
                result = "藏族";
                break;
            case "06":
                result = "维吾尔族";
                break;
            case "07":
                result = "苗族";
                break;
            case "08":
                result = "彝族";
                break;
            case "09":
                result = "壮族";
                break;
            case "10":
                result = "布依族";
                break;
            case "11":
                result = "朝鲜族";
                break;
            case "12":
                result = "侗族";
                break;
            case "13":
                result = "瑶族";
                break;
            case "14":
                result = "白族";
                break;
            case "15":
                result = "土家族";
                break;
            case "16":
                result = "哈尼族";
                break;
            case "17":
                result = "哈萨克族";
                break;
            case "18":
                result = "傣族";
                break;
            case "19":
                result = "黎族";
                break;
            case "20":
                result = "傈僳族";
                break;
            case "21":
                result = "佤族";
                break;
            case "22":
                result = "畲族";
                break;
            case "23":
                result = "高山族";
                break;
            case "24":
                result = "拉祜族";
                break;
            case "25":
                result = "水族";
                break;
            case "26":
                result = "东乡族";
                break;
            case "27":
                result = "纳西族";
                break;
            case "28":
                result = "景颇族";
                break;
            case "29":
                result = "柯尔克孜族";
                break;
            case "30":
                result = "土族";
                break;
            case "31":
                result = "达斡尔族";
                break;
            case "32":
                result = "仫佬族";
                break;
            case "33":
                result = "羌族";
                break;
            case "34":
                result = "布朗族";
                break;
            case "35":
                result = "撒拉族";
                break;
            case "36":
                result = "毛南族";
                break;
            case "37":
                result = "仡佬族";
                break;
            case "38":
                result = "锡伯族";
                break;
            case "39":
                result = "阿昌族";
                break;
            case "40":
                result = "普米族";
                break;
            case "41":
                result = "塔吉克族";
                break;
            case "42":
                result = "怒族";
                break;
            case "43":
                result = "乌孜别克族";
                break;
            case "44":
                result = "俄罗斯族";
                break;
            case "45":
                result = "鄂温克族";
                break;
            case "46":
                result = "德昂族";
                break;
            case "47":
                result = "保安族";
                break;
            case "48":
                result = "裕固族";
                break;
            case "49":
                result = "京族";
                break;
            case "50":
                result = "塔塔尔族";
                break;
            case "51":
                result = "独龙族";
                break;
            case "52":
                result = "鄂伦春族";
                break;
            case "53":
                result = "赫哲族";
                break;
            case "54":
                result = "门巴族";
                break;
            case "55":
                result = "珞巴族";
                break;
            case "56":
                result = "基诺族";
                break;
            case "99":
                result = "其他";
                break;
            // Reached for values such as "57", "00" or "1". It returns the same label as code 99,
            // so a result of 其他 does not show whether the input was 99 or unrecognised.
            default:
                result = "其他";
                break;
        }
        return result;
    }

    /**
     * 证件类型：01：居民身份证02：中国人民解放军军官证09：残疾人证
     */
    public static String getIdentity(String identity) {
        String result;
        // Only 01, 02 and 09 are recognised. Any other value, for example "03" or "1", yields
        // 居民身份证, the same label as code 01, so a result of 居民身份证 does not prove the input was 01.
        switch (identity) {
            case "01":
                result = "居民身份证";
                break;
            case "02":
                result = "中国人民解放军军官证";
                break;
            case "09":
                result = "残疾人证";
                break;
            default:
                result = "居民身份证";
                break;
        }
        return result;
    }

    /**
     * 与户主关系：01：户主 02：配偶 03：之子 04：之女 05：之儿媳 06：之女婿 07：之孙子 08：之孙女 09：之外孙子 10：之外孙女 11：之父 12：之母 13：之岳父 14：之岳母 15：之公公 16：之婆婆 17：之祖父 18：之祖母 19：之外祖父 20：之外祖母 99：其他
     */
    public static String getRelationship(String relationship) {
        String result;
        // Two-digit codes 01 to 20 give the person's relation to the head of household, with 01
        // being the head. "99" and any unmatched value give 其他, so a single digit such as "3"
        // yields 其他 rather than 之子.
        switch (relationship) {
            case "01":
                result = "户主";
                break;
            case "02":
                result = "配偶";
                break;
            case "03":
                result = "之子";
                break;
            case "04":
                result = "之女";
                break;
            case "05":
                result = "之儿媳";
                break;
            case "06":
                result = "之女婿";
                break;
            case "07":
                result = "之孙子";
                break;
            case "08":
                result = "之孙女";
                break;
            case "09":
                result = "之外孙子";
                break;
            case "10":
                result = "之外孙女";
                break;
            case "11":
                result = "之父";
                break;
            case "12":
                result = "之母";
                break;
            case "13":
                result = "之岳父";
                break;
            case "14":
                result = "之岳母";
                break;
            case "15":
                result = "之公公";
                break;
            case "16":
                result = "之婆婆";
                break;
            case "17":
                result = "之祖父";
                break;
            case "18":
                result = "之祖母";
                break;
            case "19":
                result = "之外祖父";
                break;
            case "20":
                result = "之外祖母";
                break;
            case "99":
                result = "其他";
                break;
            default:
                result = "其他";
                break;
        }
        return result;
    }

    /**
     * 文化程度：01：文盲或半文盲02：小学03：初中04：高中05：大专及以上06：学龄前儿童
     */
    public static String getEducation(String education) {
        String result;
        // Unmatched codes fall back to 文盲或半文盲, the label of code 01, so both "07" and "6" return
        // it. Code 06 gives the pre-school child label rather than a schooling level.
        switch (education) {
            case "01":
                result = "文盲或半文盲";
                break;
            case "02":
                result = "小学";
                break;
            case "03":
                result = "初中";
                break;
            case "04":
                result = "高中";
                break;
            case "05":
                result = "大专及以上";
                break;
            case "06":
                result = "学龄前儿童";
                break;
            default:
                result = "文盲或半文盲";
                break;
        }
        return result;
    }

    /**
     * 在校学习状况：01：非在校生02：学前教育03：小学04：七年级05：八年级06：九年级07：高中一年级08：高中二年级09：高中三年级10：中职一年级11：中职二年级12：中职三年级13：高职一年级14：高职二年级15：高职三年级16：大专及以上
     */
    public static String getSchool(String school) {
        String result;
        // Codes 01 to 16 follow schooling stages in order: 03 primary, 04 to 06 grades seven to
        // nine, 07 to 09 senior high, 10 to 12 secondary vocational, 13 to 15 higher vocational,
        // and 16 college and above. Anything else returns 非在校生, the label of code 01, so "17"
        // reads as not in school.
        switch (school) {
            case "01":
                result = "非在校生";
                break;
            case "02":
                result = "学前教育";
                break;
            case "03":
                result = "小学";
                break;
            case "04":
                result = "七年级";
                break;
            case "05":
                result = "八年级";
                break;
            case "06":
                result = "九年级";
                break;
            case "07":
                result = "高中一年级";
                break;
            case "08":
                result = "高中二年级";
                break;
            case "09":
                result = "高中三年级";
                break;
            case "10":
                result = "中职一年级";
                break;
            case "11":
                result = "中职二年级";
                break;
            case "12":
                result = "中职三年级";
                break;
            case "13":
                result = "高职一年级";
                break;
            case "14":
                result = "高职二年级";
                break;
            case "15":
                result = "高职三年级";
                break;
            case "16":
                result = "大专及以上";
                break;
            default:
                result = "非在校生";
                break;
        }
        return result;
    }

    /**
     * 劳动技能：01：普通劳动力02：技能劳动力03：丧失劳动力04：无劳动力
     */
    public static String getLaborSkill(String labor) {
        String result;
        // Four two-digit codes, 01 to 04. An unmatched value such as "05" or "1" returns 普通劳动力,
        // the label of code 01.
        switch (labor) {
            case "01":
                result = "普通劳动力";
                break;
            case "02":
                result = "技能劳动力";
                break;
            case "03":
                result = "丧失劳动力";
                break;
            case "04":
                result = "无劳动力";
                break;
            default:
                result = "普通劳动力";
                break;
        }
        return result;
    }

    /**
     * 务工情况：01：乡（镇）内务工02：乡（镇）外县内务工03：县外省内务工04：省外务工99：其他
     */
    public static String getWorkSituation(String workSituation) {
        String result;
        // Codes 01 to 04 widen the work location step by step, from within the township to outside
        // the province. "99" and any unmatched value give 其他.
        switch (workSituation) {
            case "01":
                result = "乡（镇）内务工";
                break;
            case "02":
                result = "乡（镇）外县内务工";
                break;
            case "03":
                result = "县外省内务工";
                break;
            case "04":
                result = "省外务工";
                break;
            case "99":
                result = "其他";
                break;
            default:
                result = "其他";
                break;
        }
        return result;
    }

    /**
     * 健康状况：01：健康02：长期慢性病03：患有大病04：残疾
     */
    public static String getHealth(String health) {
        String result;
        // An unmatched value returns 健康, the label of code 01, so an unknown health code such as
        // "05" reads as healthy in the output.
        switch (health) {
            case "01":
                result = "健康";
                break;
            case "02":
                result = "长期慢性病";
                break;
            case "03":
                result = "患有大病";
                break;
            case "04":
                result = "残疾";
                break;
            default:
                result = "健康";
                break;
        }
        return result;
    }

    /**
     * 是否服过兵役：1：是   0: 否
     */
    public static String getIsArmy(String isArmy) {
        String result;
        // "1" gives 是, while "0" and any other value, such as "Y" or "true", give 否.
        switch (isArmy) {
            case "0":
                result = "否";
                break;
            case "1":
                result = "是";
                break;
            default:
                result = "否";
                break;
        }
        return result;
    }

    /**
     * 是否生存
     */
    public static String getIsLive(String isLive) {
        String result;
        // Here 1 means alive and 2 means deceased, with no case for 0. "0" and any other value
        // fall back to 生存, so only the exact string "2" produces 死亡.
        switch (isLive) {
            case "1":
                result = "生存";
                break;
            case "2":
                result = "死亡";
                break;
            default:
                result = "生存";
                break;
        }
        return result;
    }

    /**
     * 是否参加新型农村合作医疗：1：是0：否
     */
    public static String getIsCooperativeMedical(String isCooperativeMedical) {
        String result;
        // Returns 参加 or 不参加 rather than 是 or 否: "1" gives 参加, while "0" and any other value give
        // 不参加.
        switch (isCooperativeMedical) {
            case "0":
                result = "不参加";
                break;
            case "1":
                result = "参加";
                break;
            default:
                result = "不参加";
                break;
        }
        return result;
    }

    /**
     * 是否参加国家基本养老保险1：是0：否
     */
    public static String getEndowmentCountry(String isEndowment) {
        String result;
        // Same mapping as getIsCooperativeMedical and getEndowmentCity: only the exact string "1"
        // gives 参加, and everything else gives 不参加.
        switch (isEndowment) {
            case "0":
                result = "不参加";
                break;
            case "1":
                result = "参加";
                break;
            default:
                result = "不参加";
                break;
        }
        return result;
    }

    /**
     * 是否参加征地保1：是0：否
     */
    public static String getEndowmentCity(String isEndowment) {
        String result;
        // Only "1" gives 参加, and "0" or any other value gives 不参加. Its body repeats
        // getEndowmentCountry rather than calling it, so a change to one does not carry over to
        // the other.
        switch (isEndowment) {
            case "0":
                result = "不参加";
                break;
            case "1":
                result = "参加";
                break;
            default:
                result = "不参加";
                break;
        }
        return result;
    }

    /**
     * 保障标准01：国家标准02：省定标准03：市定标准
     */
    public static String getCriterion(String criterion) {
        String result;
        // Unlike most converters here, the fallback is the label of the last code, 03, not the
        // first, so "04" and "1" both return 市定标准.
        switch (criterion) {
            case "01":
                result = "国家标准";
                break;
            case "02":
                result = "省定标准";
                break;
            case "03":
                result = "市定标准";
                break;
            default:
                result = "市定标准";
                break;
        }
        return result;
    }

    /**
     * 贫困户属性 01：一般贫困户 02：低保户 03：五保户 04：低保贫困户 05：低收入农户
     */

    public static String getProperty(String property) {
        String result;
        // Five two-digit codes, 01 to 05. Any unmatched value, such as "06" or "2", returns 一般贫困户,
        // the label of code 01.
        switch (property) {
            case "01":
                result = "一般贫困户";
                break;
            case "02":
                result = "低保户";
                break;
            case "03":
                result = "五保户";
                break;
            case "04":
                result = "低保贫困户";
                break;
            case "05":
                result = "低收入农户";
                break;
            default:
                result = "一般贫困户";
                break;
        }
        return result;
    }

    /**
     * 返贫原因（致贫原因）  01：因病02：因残03：因学04：因灾05：缺土地06：缺水07：缺技术08：缺劳力09：缺资金10：交通条件落后11：自身发展动力不足99：其它
     */
    public static String getPrimaryReason(String primary) {
        String result;
        // Accepts codes 01 to 11 and 99 only. "12" is not a case here, so getPrimaryReason("12")
        // returns 其他 while getOtherReason("12") returns 因婚.
        switch (primary) {
            case "01":
                result = "因病";
                break;
            case "02":
                result = "因残";
                break;
            case "03":
                result = "因学";
                break;
            case "04":
                result = "因灾";
                break;
            case "05":
                result = "缺土地";
                break;
            case "06":
                result = "缺水";
                break;
            case "07":
                result = "缺技术";
                break;
            case "08":
                result = "缺劳力";
                break;
            case "09":
                result = "缺资金";
                break;
            case "10":
                result = "交通条件落后";
                break;
            case "11":
                result = "自身发展动力不足";
                break;
            case "99":
                result = "其他";
                break;
            default:
                result = "其他";
                break;
        }
        return result;
    }

    /**
     * 返贫原因（致贫原因） 01：因病02：因残03：因学04：因灾05：缺土地06：缺水07：缺技术08：缺劳力09：缺资金10：交通条件落后11：自身发展动力不足12：因婚99：其它
     */
    public static String getOtherReason(String other) {
        String result;
        // Same table as getPrimaryReason plus code 12 for 因婚. "99" and all unmatched values give
        // 其他, so a result of 其他 does not show whether the code was 99 or unknown.
        switch (other) {
            case "01":
                result = "因病";
                break;
            case "02":
                result = "因残";
                break;
            case "03":
                result = "因学";
                break;
            case "04":
                result = "因灾";
                break;
            case "05":
                result = "缺土地";
                break;
            case "06":
                result = "缺水";
                break;
            case "07":
                result = "缺技术";
                break;
            case "08":
                result = "缺劳力";
                break;
            case "09":
                result = "缺资金";
                break;
            case "10":
                result = "交通条件落后";
                break;
            case "11":
                result = "自身发展动力不足";
                break;
            case "12":
                result = "因婚";
                break;
            case "99":
                result = "其他";
                break;
            default:
                result = "其他";
                break;
        }
        return result;
    }

    /**
     * 1：是0：否
     */
    public static String getRevolutionary(String isRevolutionary) {
        String result;
        // A yes/no flag: "1" gives 是, while "0" and any other value give 否.
        switch (isRevolutionary) {
            case "0":
                result = "否";
                break;
            case "1":
                result = "是";
                break;
            default:
                result = "否";
                break;
        }
        return result;
    }

    /**
     * 1：是 0：否
     */
    public static String getCountryAlliance(String isCountryAlliance) {
        String result;
        // Same yes/no mapping as getRevolutionary and getIsArmy: only the exact string "1" yields
        // 是.
        switch (isCountryAlliance) {
            case "0":
                result = "否";
                break;
            case "1":
                result = "是";
                break;
            default:
                result = "否";
                break;
        }
        return result;
    }

    /**
     * 记录类型：1:其他帮扶活动2:了解基本情况3:填写扶贫手册4:制定脱贫计划5:落实资金项目6:宣传扶贫政策7:节日假日慰问
     */
    public static String getRecordType(String recordType) {
        String result;
        // Codes are single digits 1 to 7 without a leading zero, so "01" matches no case. The
        // default, 其他帮扶活动, is also the label of code 1, so both inputs give the same text.
        switch (recordType) {
            case "1":
                result = "其他帮扶活动";
                break;
            case "2":
                result = "了解基本情况";
                break;
            case "3":
                result = "填写扶贫手册";
                break;
            case "4":
                result = "制定脱贫计划";
                break;
            case "5":
                result = "落实资金项目";
                break;
            case "6":
                result = "宣传扶贫政策";
                break;
            case "7":
                result = "节日假日慰问";
                break;
            default:
                result = "其他帮扶活动";
                break;
        }
        return result;
    }

    /**
     * 脱贫状态
     */
    public static String getPoorStatus(String poorStatus) {
        String result;
        // "0" is not yet lifted out of poverty, "1" lifted out, "2" expected to be lifted out and
        // "3" fallen back into poverty. Codes are single digits only, and any other value, such as
        // "4" or "00", returns 未脱贫 like "0".
        switch (poorStatus) {
            case "0":
                result = "未脱贫";
                break;
            case "1":
                result = "已脱贫";
                break;
            case "2":
                result = "预脱贫";
                break;
            case "3":
                result = "返贫";
                break;
            default:
                result = "未脱贫";
                break;
        }
        return result;
    }
}
