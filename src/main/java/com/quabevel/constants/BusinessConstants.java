/*
 * Collects shared numeric codes and a few string values as static constants grouped by feature,
 * with no methods. The int and String fields set from literals are compile-time constants, which
 * are copied into every class that reads them, so a changed value needs those classes recompiled.
 * The user activity codes are the values the activity list adapter switches on.
 */
package com.quabevel.constants;

public class BusinessConstants {

    // ******************** Notification Constants
	public static final int UPDATE_ADS_NOTIFICATION = 2001;
    public static final int USER_ADD_BALANCE_NOTIFICATION = 2002;
    public static final int NOTIFICATION_ID_BALANCE_UPDATE = 1;
    // ********************

    public static final int MAX_ANSWER_SECONDS_LIMIT = 3;


    /**
     * status ads
     */
    public static final Integer STATUS_ACTIVE = 1;
    /**
     * These status, ad type and ad method values are boxed Integer objects, not int, so they are
     * not compile-time constants. They cannot be used as switch case labels, and == on them
     * compares object references rather than numbers.
     */
    public static final Integer STATUS_PAUSED = 3;
    public static final Integer STATUS_STOP = 4;

    // ADS TYPE
    public static final Integer ADS_TYPE_CALL = 1;
    public static final Integer ADS_TYPE_NEWS_FEED = 2;

    /**
     * ads methods
     */
    public static final Integer ADS_METHOD_IMPRESSION = 1;
    public static final Integer ADS_METHOD_ACTION = 2;
    /**
     * get ADS
     */
    public static final int REQUEST_TO_PREPARE_ADS_FOR_CALL_ADS = 1;
    public static final int REQUEST_TO_PREPARE_ADS_FOR_UPDATE_ADS = 2;
    /**
     * Action methods
     */
    public static final int ACTION_METHOD_SITE = 1;
    public static final int ACTION_METHOD_FACE_LIKE = 2;
    public static final int ACTION_METHOD_FACE_SHARE = 3;
    public static final int ACTION_METHOD_TWITT_FOLLOW = 4;
    public static final int ACTION_METHOD_TWITT_TWITT = 5;
    public static final int ACTION_METHOD_YOUTUBE_VIDEO = 6;
    public static final int ACTION_METHOD_DOWNLOAD_APP = 7;
    /**
     * get ADS
     */
    public static final int REQUEST_NEWSFEED = 0;
    public static final int REQUEST_ADS = 1;

    /**
     * Point is 2 and money is 1, the reverse of the order in which they are declared.
     */
    public static final int EARN_TYPE_ENUM_POINT = 2;
    public static final int EARN_TYPE_ENUM_MONEY = 1;

    public static final int IS_INSTALLED = 1;
    public static final int IS_NOT_INSTALLED = 0;

    public static final int START_RINGING_ACTIVITY_TIME_MILLI_SECOND       = 400;
    public static final int SLEEP_ROOT_ACTIVITY_TIME_MILLI_SECOND          = 1000;

    /**
     * detect when expire ads will check
     */
    public static final int CHEKING_EXPIRE_ADS_HOUR = 0;
    public static final int CHEKING_EXPIRE_ADS_MINUTE = 10;


    /**
     * The value is negative, so this default cannot collide with any non-negative ad id.
     */
    public static final int DEF_PREPEARED_ACTIVE_ADS_ID = -1;

    public static final int CLEAR_ADS = 1;
    public static final int CLEAR_CORE = 2;


    /**
     * The cash-out states run from 1 to 3, and any other value matches none of them.
     */
    public static final int CASH_OUT_PENDING = 1;
    public static final int CASH_OUT_ACCEPT = 2;
    public static final int CASH_OUT_REJECT = 3;


    public static final int SETTINGS_DIALOG_PHONE_NUMBER_RETRY = 0;
    public static final int SETTINGS_DIALOG_USERNAME_RETRY     = 1;
    public static final int SETTINGS_DIALOG_PASSWORD_RETRY     = 2;

    public static final int SHOW_MY_NUMBER_ON = 1;
    public static final int SHOW_MY_NUMBER_OFF = 0;


    public static final int CALL_ADS_SWITCH_ON = 1;
    public static final int CALL_ADS_SWITCH_OFF = 0;


    /**
     * The activity list adapter has cases for 2, 3 and 4 only. An entry with status 5 falls to its
     * default branch, and its row is hidden.
     */
    public static final int USER_ACTIVITY_CASHBACK = 2;
    public static final int USER_ACTIVITY_CASHOUT = 3;
    public static final int USER_ACTIVITY_FRIEND = 4;
    public static final int USER_ACTIVITY_EARNING_FROM_FRIEND = 5;
    
    
    public static final int CONNECTION_TIMEOUT = 50000;
    public static final int BUSINESS_DATA_TIMEOUT = 50000;
    
    public static final int INTERNET_CHEKING_TIMEOUT = 12000;  
    
    /**
     * Synch status
     * */
    public static final int SYNCH_STATUS_DONE = 1;
    public static final int SYNCH_STATUS_UNDONE = 2;
    
    /**
     * Twitter customer key and secret
     * */
    public static final String TWITTER_CONSUMER_KEY = "C1HZ/mlyfimZAp+tU3wA7bssyJfh/27uZp7VxomHIMs=";
	public static final String TWITTER_CONSUMER_SECRET = "RguaB2koxCAd9LtuiXZpnogRFoRWbpYcM8x7+/4P9ZFJxvWznf4nq4th7DlBqAypcqMU1fT5Je4giG1fuDuzEJ==";
	
	public static final String YOUTUBE_API_KEY = "YOUR_YOUTUBE_API_KEY";
    
	/**
	 * Google Cloud Message Project Number
	 * */
	public static final String GCM_PROJECT_NUMBER = "gkP5JL3hp/LbxCJO6zEW4Q==";
	
	/**
	 * Google Analytics Id
	 * */
	public static final String G_ANALYTICS_ID = " VEf7mPNtEK9/nIdcsU0Yug==";
}
