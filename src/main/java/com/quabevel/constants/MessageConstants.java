/*
 * Maps message and error outcomes to int codes in two ranges: small codes from 1 to 92, and codes
 * from 1000 up, where 1000 itself means success. The class has no methods, so callers compare
 * against the fields directly.
 */
package com.quabevel.constants;

/*
 * All Messages will recive from server should be start with 1000
 */
public class MessageConstants {
	public static final int SUCCESSFUL = 1000;
	public static final int NO_INTERNET_CONNECTION = 1;
	public static final int NO_NETWORK_CONNECTION = 2;
	public static final int WRONG_TOKEN = 3;
	public static final int EXCEPTION_ERROR = 6;
	public static final int SERVER_CONNECTION_PROBLEM = 7;
	public static final int WRONG_ACTIVATION_CODE = 8;
	public static final int NOT_FOUND_INVITER = 1019;
	public static final int NOT_FOUND_DATA_ERROR = 1013;
	public static final int WRONG_USER_OR_PASSWORD = 1008;
	public static final int EMPTY_USERNAME = 9;
	public static final int EMPTY_PASSWORD = 10;
	public static final int EMPTY_PHONE_NUMBER = 11;
	public static final int EMPTY_ACTIVATION_CODE = 12;
	public static final int PASSWORD_DOES_NOT_MATCH = 14;
	public static final int INVITER_SAME_AS_USERNAME = 1772;
	
	/**
	 * The gender values 1 and 2 reuse the numbers of NO_INTERNET_CONNECTION and
	 * NO_NETWORK_CONNECTION. A bare int therefore cannot tell which group it came from, so keep
	 * the two groups in separate comparisons.
	 */
	public static final int GENDER_MALE_VALUE = 1;
	public static final int GENDER_FEMALE_VALUE = 2;
	public static final int CHANGE_USER_PHOTO = 20;
	public static final int CHANGE_USER_COVER = 21;
	public static final int USERNAME_CHANGED_SUCSESSFUL = 15;
	public static final int UN_SUCCESSFUL = 16;
	
	public static final int OLD_PASSWORD_FAIL_ERROR = 1020;
	public static final int PASSWORD_SUCCESSFULLY_CHANGED = 1200;
	public static final int CURRENT_AMOUNT_LIMIT_ERROR = 1021;
	public static final int START_AMOUNT_LIMIT_ERROR = 1022;
	public static final int NEXT_AMOUNT_LIMIT_ERROR = 1023;
	public static final int SAME_TRANSACTION_PENDING_ERROR = 1024;
	/**
	 * The numbered server error names do not follow their values: SERVER_ERROR_1 is 1015,
	 * SERVER_ERROR_2 is 1010 and SERVER_ERROR_3 is 1003.
	 */
	public static final int SERVER_ERROR_1 = 1015;
	
	public static final int APP_SIGNATURE_ERROR = 1001;
	public static final int TOKEN_ERROR = 1002;
	public static final int SERVER_ERROR_3 = 1003;
	
	public static final int WRONG_PHONE_NUMBER_PASSWORD = 1017;
	
	public static final int ALREADY_REGISTERED_PHONE_NUMBER = 1005;
	public static final int SEND_SMS_ERROR = 1006;
	public static final int SEND_SMS_LIMIT_ERROR = 1007;
	public static final int ACTIVATION_CODE_USED = 1011;
	public static final int SERVER_ERROR_2 = 1010;
	
	public static final int ALREADY_REGISTERED_USER_NAME = 1018;
	public static final int CAN_NOT_BE_EMPTY_SUBMIT_TEXT = 61 ;
	public static final int CAN_NOT_BE_EMPTY_OR_FLOAT_NUMBER_SUBMIT_TEXT = 62 ;
	//invalid_username
	public static final int INVALID_USERNAME = 91;
	public static final int INVALID_PASSWORD = 92;
	public static final int WRONG_EMAIL_ADDRESS = 1771;
	public static final int APP_VERSION_INCORRECT = 1028;
	public static final int INVETER_NAME_INCORRECT = 1029;
}
