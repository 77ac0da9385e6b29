/*
 * Pairs each SDK and server result code with a short message and offers two lookups by code: one
 * shows the message as a toast, the other returns it. Both scan the constants in declaration order
 * and stop at the first match. The codes are all distinct, so that match is the only one, while
 * some messages repeat, as in the three "PAY ORDER INVALID" entries.
 */
package com.quadara.yogrt.android.request;

import android.content.Context;

import com.quadara.yogrt.android.utils.Tools;

public enum YogrtEventCode {

    //------------------------------------
    // General Event
    //------------------------------------    
    EVENT_SUCCESS(0,"EVENT_SUCCESS"),
    INTERNAL_SERVER_ERROR(1000,"INTERNAL SERVER ERROR"),
    INVALID_PARAMETER(1001,"INVALID PARAMETER"),

    //------------------------------------
    // Account Event (1100~1199)
    //------------------------------------
    ACCOUNT_NOT_FOUND(1101,"ACCOUNT NOT FOUND"),
    ACCOUNT_ALREADY_EXIST(1102,"ACCOUNT ALREADY EXIST"),
    ACCOUNT_PASSWORD_INVALID(1103,"ACCOUNT PASSWORD INVALID"),
    ACCOUNT_AUTHORIZE_FAILED(1104,"ACCOUNT AUTHORIZE FAILED"),
    ACCOUNT_REGISTER_WAITING(1105,"ACCOUNT REGISTER WAITING"),
    ACCOUNT_REGISTER_INVALID_PB(1106,"ACCOUNT REGISTER INVALID RESULT"),
    ACCOUNT_BIND_GOT_YOGRT(1107,"ACCOUNT ALREADY BIND YOGRT"),
    ACCOUNT_BIND_GOT_FACEBOOK(1108,"ACCOUNT ALREADY BIND FACEBOOK"),
    ACCOUNT_BIND_YOGRT_EXIST(1109,"YOGRT ALREADY BIND"),
    ACCOUNT_BIND_FACEBOOK_EXIST(1110,"FACEBOOK ALREADY BIND"),
    INSUFFICIENT_YCOINS(1112,"INSUFFICIENT ACCOUNT BALANCE"),
    
    //------------------------------------
    // APP Event (1200~1299)
    //------------------------------------
    APP_UNAUTHORIZED(1201,"APP UNAUTHORIZED"),
	APP_CONFIG_ERROR(1202,"APP_CONFIG_ERROR"),

    /**
     * Listed after the APP group but outside its 1200 to 1299 range, as are 10 and 30 below;
     * lookups go by value, not by position.
     */
    DATA_FORMAT_ERROR(100,"DATA_FORMAT_ERROR"),
    PRODUCT_NOT_EXIT(10,"PRODUCT_NOT_EXIT"),


    //------------------------------------
    // GOOGLE Event (30)
    //------------------------------------
    GOOGLE_ORDER_ERROR(30,"APP GOOGLE_ORDER_ERROR"),

    ERROR_GET_CONFIG_ERROR(100067,"APP GET CONFIG ERROR"),
    ERROR_FACEBOOK_USER_CANCEL(100068,"FACEBOOK USER CANCEL"),
    ERROR_FACEBOOK_ERROR(100069,"FACEBOOK LOGIN ERROR"),
    ERROR_FACEBOOK_PERMISSION_INVALID(100070,"APP FACEBOOK_PERMISSION_INVALID"),
    ERROR_GOOGLEPAY_FAIL(100071,"APP GOOGLEPAY FAIL"),
    ERROR_GOOGLEPAY_INIT_FAIL(100072,"APP GOOGLEPAY INIT FAIL"),
    ERROR_PRODUCT_INFO_ERROR(100073,"APP PRODUCT INFO ERROR"),
    REQUEST_SMSPERMISSION_FAIL(100074,"APP SMS PERMISSION FAIL"),
    
    //------------------------------
    // Pay Event (100075~100100)
    //------------------------------
    EVENT_CREATE_ORDER_FAIL(100075,"APP CREATE ORDER FAIL"),
    EVENT_ORDER_CREATE_SUCCESS(100076,"PAY ORDER CREATE SUCCESS"),
    EVENT_ORDER_PAY_SUCCESS(100077,"PAY ORDERPAY SUCCESS"),
    EVENT_ORDER_CONSUMPTION_SUCCESS(100078,"PAY ORDER CONSUMPTION SUCCESS"),
    EVENT_ORDER_CANCEL(100079,"PAY ORDER CANCEL"),

    /**
     * Codes 100081 and 100082 share one message, so the message alone cannot tell them apart.
     */
    EVENT_ORDER_NOT_EXIST(100081,"PAY ORDER INVALID"),
    EVENT_ORDER_INVALID(100082,"PAY ORDER INVALID"),
    
    EVENT_BLUEPAY_LOGIN_FAIL(100083,"PAY ORDER INVALID");

	int code;
	String msg;
	
	YogrtEventCode(int code,String message){
		this.code = code;
		this.msg  = message;
	}
	
	public int getCode(){
		return code;
	}
	
	public String getMessage(){
		return msg;
	}

	/**
	 * Returns true after toasting the first matching message; for example, 1112 shows
	 * "INSUFFICIENT ACCOUNT BALANCE". A code with no constant, such as 1111, shows nothing and
	 * returns false.
	 */
	public static boolean generalErrorCodeAndToast(Context context,int code){
		
		boolean found = false;
		
		for(YogrtEventCode item:YogrtEventCode.values()){
			
			if (item.getCode() == code){
				Tools.showToast(context, item.getMessage());
				found = true;
				break;
			}
		}

        return found;
	}
	
	/**
	 * Gives the message for a code, such as "APP UNAUTHORIZED" for 1201, or null when no constant
	 * has that code, so callers must handle null.
	 */
	public static String getErrorString(int code){
		
		for(YogrtEventCode item:YogrtEventCode.values()){
			
			if (item.getCode() == code){
				return item.getMessage();
			}
		}
		
		return null;
		
	}

}
