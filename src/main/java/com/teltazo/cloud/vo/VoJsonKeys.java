/*
 * String constants naming JSON keys: eight for the folder, cart, home-account, home-person and
 * family sync sections, and two for user info; each value equals the constant's name after the
 * KEY_ prefix.
 */
package com.teltazo.cloud.vo;

public class VoJsonKeys {
    public static final String KEY_syncCloudFolderDetailsInfo = "syncCloudFolderDetailsInfo";
    public static final String KEY_syncCloudFoldersInfo = "syncCloudFoldersInfo";
    public static final String KEY_syncHomeAccountsInfo = "syncHomeAccountsInfo";
    public static final String KEY_syncHomePersonsInfo = "syncHomePersonsInfo";
    public static final String KEY_syncCartDetailsInfo = "syncCartDetailsInfo";
    public static final String KEY_syncCartHeadersInfo = "syncCartHeadersInfo";
    public static final String KEY_syncFamilyHeadersInfo = "syncFamilyHeadersInfo";
    public static final String KEY_syncFamilyDetailsInfo = "syncFamilyDetailsInfo";  
   

    public static final String KEY_userInfo = "userInfo";
    public static final String KEY_mockupUserInfo = "mockupUserInfo";
}
