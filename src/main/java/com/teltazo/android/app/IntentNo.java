/*
 * Integer codes grouped by feature into separate ranges: small values 0 to 3, then the 1000s,
 * 2000s, 2100s and 3000s. All values are distinct, so any two can be told apart in one switch; a
 * new code should take an unused value within its group's range.
 */
package com.teltazo.android.app;

public interface IntentNo {
	public static final int RECORDVIDEO = 1000;
	public static final int EDITUSERMESSAGE = 1001;
	public static final int CATEGORYOPENABLE=0;

    public static final int IMAGECAPTURE = 0x1;
	public static final int PICKVIDEO = 0x2;
    public static final int PHOTO_BIG=0x3;

    public static final int UPLOAD_PIC_CART = 2000;
    public static final int CATEGORY_APP_GALLERY = 2001;
    public static final int EDIT_PIC_CART = 2002;

    public static final int IM_UPLOAD_VOICE = 3000;
    public static final int IM_DETAIL = 3001;


    public static final int CREATING_HOME_ACCT=2100;
    public static final int CREATING_HOME_INFO=2101;
    public static final int CREATING_HOME_PERSON=2102;
    public static final int FAMILY_ASSISTANCE_ACTION=2103;
    public static final int FAMILY_CONNECTION_ADD=2104;
    public static final int FAMILY_NAME_UPDATE=2105;

    public static final int EDITING_HOME_INFO=2111;
    public static final int EDITING_HOME_PERSON=2112;
    public static final int EDITING_HOME_FOLDER=2113;




}
