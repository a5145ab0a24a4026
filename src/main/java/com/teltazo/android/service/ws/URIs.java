/*
 * Holds the server endpoints as static strings. Hosts come from the JVM system properties
 * cloud.serverHost and cloud.cdnHost, with built-in defaults, and are joined into the base URLs
 * once, when the class initializes. Most endpoint fields are bare paths whose method query
 * parameter selects the server action, so callers prefix them with a base, as in httpsUrls +
 * ACCT_UserLoginUrl. The TRANS, SYSTEM and IM fields already embed baseUrls and are complete URLs
 * that must not be prefixed again. All fields are mutable statics, so a reassignment is seen by
 * every later caller, but the derived URLs never follow later changes to the host fields.
 */
package com.teltazo.android.service.ws;

/**
 * 服务端接口地址
 */
public class URIs {

    /**
     * Not used by any URL built in this class; the HTTPS bases are derived from SERVER_HOST
     * instead.
     */
    public static String SERVER_HOST_PLAIN = "www.family-cloud.example";
    /**
     * Read from the system property only once, during class initialization, so setting the
     * property afterwards has no effect. Reassigning this field later does not rebuild httpsUrls
     * or baseUrls either, because they were already concatenated from the old value.
     */
    public static String SERVER_HOST = System.getProperty("cloud.serverHost", "family-cloud.example");
    /**
     * httpsUrls and baseUrls are built from the same host and path, so they hold equal strings.
     * The login screen prefixes the relative paths with httpsUrls, while the complete endpoints
     * further down concatenate baseUrls.
     */
    public static String httpsUrls = "https://" + SERVER_HOST + "/fcpHB";
    /**
     * Must stay declared above the TRANS, SYSTEM and IM endpoints. Static initializers run in
     * textual order, and a simple-name reference to this field from an earlier initializer is an
     * illegal forward reference that will not compile.
     */
    public static String baseUrls = "https://" + SERVER_HOST + "/fcpHB";

    /**
     * Has its own property, so the download URL and the APK link can point at a different server
     * from the API host.
     */
    public static String CDN_SERVER_HOST = System.getProperty("cloud.cdnHost", "family-cloud.example");
    /**
     * cdnUrls below carries no explicit port, so it uses the HTTP scheme default, which equals
     * this value; changing this field alone does not change that URL.
     */
    public static int CDN_SERVER_PORT = 80;
    /**
     * Ends with a question mark, so callers append name=value query parameters directly, without
     * adding a separator first.
     */
    public static String cdnUrls = "http://" + CDN_SERVER_HOST + "/cdn/hb/download.do?";

    /**
     * Direct package download on the CDN host, over HTTPS, unlike cdnUrls, which uses plain HTTP.
     */
    public static String APK_URL = "https://" + CDN_SERVER_HOST + "/APPDownload/android/fp.apk";

    /**
     * Fixed app-store detail page that depends on neither host property.
     */
    public static String APP_URL = "http://shouji.baidu.com/software/item?docid=8595311";
    /**
     * Second fixed store page, also independent of the host properties.
     */
    public static String APP_URL_MI = "http://app.mi.com/detail/176479";

    /**
     * 开通云帐户, 建账户
     */
    public static String REGISTER_CREATING = "/mobile/register.do?method=createHomeAcct";

    /**
     * 云帐户取消(关闭)
     */
    public static String REGISTER_DELETE = "/mobile/register.do?method=deleteHomeAcct";

    /**
     * 添加联系成员
     */
    public static String REGISTER_ADD_PERSON = "/mobile/register.do?method=addHomePerson";

    /**
     * 检查账户的有效性
     */
    public static String ACCT_CHECKING = "/mobile/account.do?method=checkHomeAcct";

    /**
     * 1登录到云帐户
     */
    public static String ACCT_UserLoginUrl = "/mobile/account.do?method=fcpUserLogin";

    /**
     * 2登出系统
     */
    public static String ACCT_UserLogoutUrl = "/mobile/account.do?method=fcpUserLogout";

    /**
     * 3用户替身
     */
    public static String ACCT_UserMockupUrl = "/mobile/account.do?method=fcpUserMockup";

    /**
     * 替身退出
     */
    public static String ACCT_UserMockupBackUrl = "/mobile/account.do?method=fcpUserMockupBack";

    /**
     * 4认定用户帐户, 生成jwt token
     */
    public static String ACCT_UserJwtCreateUrl = "/mobile/account.do?method=fcpUserJWTCreate";


    /**
     * 获取HomeMaster信息
     */
    public static String ACCT_getHomeFolderMasterUrl = "/mobile/account.do?method=getHomeFolderMaster";

    /**
     * 获取最新的相册信息
     */
    public static String ACCT_getPicInfoNewestUrl = "/mobile/account.do?method=getPicInfoNewest";

    /**
     * ping云端是否同步
     */
    public static String ACCT_CHECK_SYNC_URL = "/mobile/account.do?method=syncPingCheck";

    /**
     * 1同步家以及相关家成员到云端处理
     */
    public static String ACCT_syncHomeInfoUrl = "/mobile/account.do?method=syncHomeInfo";

    /**
     * 2同步推送相册到云端处理
     */
    public static String ACCT_syncPicInfoUrl = "/mobile/account.do?method=syncPicInfo";

    /**********************************************************************************************/
    /**
     * 1社群获取申请增添列表
     */
    public static String CONNECTION_getAddedInfo = "/mobile/connection.do?method=getAddedConnectionInfo";

    /**
     * 2社群发现列表
     */
    public static String CONNECTION_REQUEST_LIST = "/mobile/connection.do?method=getConnectionRequestList";

    /**
     * 3社群申请增添
     */
    public static String CONNECTION_REQUEST_ADD = "/mobile/connection.do?method=addConnectionRequest";

    /**
     * 4社群增添批准
     */
    public static String CONNECTION_REQUEST_APPROVE = "/mobile/connection.do?method=approveConnectionRequest";

    /**
     * 5社群否决请求
     */
    public static String CONNECTION_REQUEST_DENY = "/mobile/connection.do?method=denyConnectionRequest";


    /**********************************************************************************************/

    /**
     * 获取全部联系人信息
     */
    public static String FAMILY_getHomeInfoUrl = "/mobile/family.do?method=getAllHomeInfo";

    /**
     * 获取Home+Persons
     */
    public static String FAMILY_GET_HOME = "/mobile/family.do?method=getHomeInfo";

    /**
     * 1云端操作, 更新家(云的帐户信息)
     */
    public static String FAMILY_UPDATE_HOME = "/mobile/family.do?method=updateHomeAccount";

    /**
     * 2云端操作, 更新单个person信息
     */
    public static String FAMILY_UPDATE_PERSON = "/mobile/family.do?method=updateHomePerson";

    /**
     * 2家成员中的管理员取消授权
     */
    public static String FAMILY_ADMIN_CANCEL = "/mobile/family.do?method=updateFamilyAdmin";

    /**
     * 3进行点赞
     */
    public static String FAMILY_PRAISE_DO = "/mobile/family.do?method=praiseFamily";

    /**
     * 4更新家家庭名称
     */
    public static String FAMILY_NAME_UPDATE = "/mobile/family.do?method=updateFamilyName";

    /**
     * 5更新家成员昵称
     */
    public static String FAMILY_PERSON_NICK_UPDATE = "/mobile/family.do?method=updateFamilyPersonNick";


    /**********************************************************************************************/

    /**********************************************************************************************/
    /**
     * 1获取推送的相册
     */
    public static String FOLDER_getPicInfoByHomeAcct = "/mobile/folder.do?method=getPicInfoByHomeAcct";

    /**
     * 2创建新相册
     */
    public static String FOLDER_createNewPicFolder = "/mobile/folder.do?method=createNewPicFolder";

    /**
     * 3修改相册名称
     */
    public static String FOLDER_changePicFolderName = "/mobile/folder.do?method=changePicFolderName";

    /**********************************************************************************************/


    /**********************************************************************************************/

    /** 1向云端推送相册
     */
    public static String CART_uploadPicCartUrl = "/mobile/cart.do?method=uploadCart";

    /** 2清理待推送的相册
     */
    public static String CART_cleanPendingCartUrl = "/mobile/cart.do?method=cleanPendingCart";

    /** 3向云端推送图片文件
     */
    public static String CART_uploadPicFileUrl = "/mobile/cart.do?method=upload2Hb";

    /** 4向云端推送大文件
     */
    public static String CART_uploadBigFileUrl = "/mobile/cart.do?method=uploadBigFile2Hb";

    /** 5向云端推送视频文件
     */
    public static String CART_uploadVideoFileUrl = "/mobile/cart.do?method=uploadVideo2Hb";

    /** 6向云端推送云端文件
     */
    public static String CART_uploadCloudFileUrl = "/mobile/cart.do?method=uploadCloudFile2Hb";


    /**********************************************************************************************/

    /**
     * 1向云端推送交易请求
     */
    public static String TRANS_SUBMIT = baseUrls + "/mobile/trans.do?method=createTransactionPush";

    /**
     * 2向云端推送同步业务数据
     */
    public static String TRANS_syncTransInfoUrl = baseUrls + "/mobile/trans.do?method=syncTransInfo";

    /**********************************************************************************************/


    /**
     * 1系统查询新版本
     */
    public static String SYSTEM_checkVersion = baseUrls + "/mobile/app.do?method=checkVersion";


    /** 1 发IM消息
     */
    public static String IM_SUBMIT_MESSAGE = baseUrls + "/mobile/im.do?method=createLetter";

    /** 2 获取家的IM消息
     */
    public static String IM_GET_HOME_LETTERS = baseUrls + "/mobile/im.do?method=getHomeLetters";

    /** 3 获取会话的IM消息
     */
    public static String IM_GET_SESSION_LETTERS = baseUrls + "/mobile/im.do?method=getSessionLetters";

    /** 4 查询会话的IM消息
     */
    public static String IM_QUERY_SESSION_LETTERS = baseUrls + "/mobile/im.do?method=querySessionLetters";
}
