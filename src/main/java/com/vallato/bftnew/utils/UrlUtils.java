/*
 * Holds the server endpoint addresses the app calls. Each is formed when the class loads by
 * appending a handler name ending in .do to ROOT_PATH. The photo and general server bases are
 * separate constants that do not include that path.
 */
package com.vallato.bftnew.utils;

public class UrlUtils {

    /**
     * Must keep its trailing slash, because every endpoint below is plain string concatenation:
     * LOGIN is ROOT_PATH followed directly by its handler name.
     */
    public static final String ROOT_PATH = "https://www.app-server.example/assaWeChatApp/";

    public static final String PHOTO_SERVER_URL = "http://www.app-server.example";

    public static final String SERVER_URL = "http://www.app-server.example";

    public static final String LOGIN = ROOT_PATH + "getAnLoginController.do";

    public static final String CHANGE_PASSWORD = ROOT_PATH + "getUpdatePassword.do";

    public static final String ACTIVATE = ROOT_PATH + "getActivateController.do";

    public static final String POOR_URL = ROOT_PATH + "getSavePoorController.do";//我的贫困户地址

    public static final String LOG_URL = ROOT_PATH + "getSaveVisit.do";//走访记录地址

    public static final String UPDATE_APK = ROOT_PATH + "getSaveVersion.do";//升级

    public static final String UPDATE_DATE = ROOT_PATH + "getUpdateTime.do";//升级

    public static final String POOR_DETAIL = ROOT_PATH + "getSaveFamily.do";//下载贫困户详情地址

    public static final String SEND_RECORD = ROOT_PATH + "getAddVisitController_2.do";

    public static final String SEND_PHOTO = ROOT_PATH + "getAddZfPhoto_2.do";

    public static final String SEND_HEAD = ROOT_PATH + "getAddhuzhuPhoto.do";

    public static final String SEARCH_POOR = ROOT_PATH + "getCha_huController.do";
}
