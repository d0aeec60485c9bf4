/*
 * Holds static, mutable settings for the service classes. Each client they build reads debugMode
 * when it is created, so a later change affects only clients made afterwards. fieldNames is a
 * fixed-size list of record keys.
 */
package com.mu.future.logic;

import java.util.Arrays;
import java.util.List;

public class AppConfig {

	public static String appName = "MuConsole";
	
	public static boolean debugMode = true;
	
	public static List<String> fieldNames = Arrays.asList(new String[]{
			"new_login", "userid", "uuid", "login_name", "login_password", 
			"login_password", "phone", "id_number", "real_name", "birthdate", 
			"card_number", "verified", "id_verify_time", "bank_name", "bank_phone", 
			"max_sign_in_days", "sign_in_record", "transduce_tag", "bank_score", "bank_wscore", 
			"bank_mscore", "bank_cash", "bank_mature"});
	
}
