/*
 * Keeps a charge log as one string in a static field and writes it to private SharedPreferences
 * under a single key after changes. Entries are joined with commas and groups with semicolons.
 * init must run first: it stores the Context that save needs and loads the stored log.
 */
package com.ralmetix.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.changdulib.util.UrlCodec;

public class ChargeLogStore {
	public static final String PREFS_NAME = "SHAREDPREFERENCES_CHARGELOG";
	public static final String PREFS_KEY = "CHARGELOG";

	// 传入此码时删除最后一组记录
	public static final int CLEAR_CODE = 1000;
	public static final int UNKNOWN_CODE = 999;

	public static final int CHARGE_TYPE_1 = 1;
	public static final int CHARGE_TYPE_2 = 2;
	public static final int CHARGE_TYPE_3 = 3;
	public static final int CHARGE_TYPE_5 = 5;
	public static final int CHARGE_TYPE_6 = 6;
	public static final int CHARGE_TYPE_7 = 7;
	public static final int CHARGE_TYPE_8 = 8;
	public static final int CHARGE_TYPE_9 = 9;
	public static final int CHARGE_TYPE_10 = 10;
	public static final int CHARGE_TYPE_11 = 11;

	private static Context context;
	static String log;
	
	public static final String ENTRY_SEPARATOR = ",";
	public static final String GROUP_SEPARATOR = ";";
	
	/**
	 * CLEAR_CODE cuts back to the last semicolon, so "1,2;3,5" becomes "1,2", and a log with no
	 * semicolon becomes empty. Any other code is appended, with a comma only when the log is
	 * non-empty and not right after a semicolon: "1,2;" plus 7 gives "1,2;7", while "1,2" plus 7
	 * gives "1,2,7".
	 */
	public static void recordCode(int code){
		if(code == CLEAR_CODE){
			int index = log.lastIndexOf(GROUP_SEPARATOR);
			if(index == -1){
				log = "";
			}else{
				log = log.substring(0, index);
			}
		}else{
			if(!StringUtil.isEmpty(log) && !log.endsWith(GROUP_SEPARATOR)){
				log += ENTRY_SEPARATOR;
			}
			log+=code;
		}
		save();
	}
	
	public static void appendEntry(String entry){
		if(!StringUtil.isEmpty(log) && !log.endsWith(GROUP_SEPARATOR)){
			log += ENTRY_SEPARATOR;
		}
		log+=entry;
		save();
	}
	
	/**
	 * A semicolon is added only after a non-empty log that does not already end in one, so groups
	 * are never empty or doubled. It saves even when nothing changed.
	 */
	public static void appendSeparator(){
		if(!StringUtil.isEmpty(log) && !log.endsWith(GROUP_SEPARATOR)){
			log += GROUP_SEPARATOR;
		}
		save();
	}
	
	public static void clearLog(){
		if(!StringUtil.isEmpty(log)){
			log = "";
			save();
		}
	}
	
	public static void init(Context context){
		ChargeLogStore.context = context;
		SharedPreferences settings = context.getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		log = settings.getString(PREFS_KEY, "");
	}
	
	/**
	 * The value is URL-encoded as UTF-8, and the raw string is used if encoding throws. The comma
	 * is added without the checks appendEntry makes.
	 */
	public static void appendEncodedEntry(String string){
		log+=ENTRY_SEPARATOR;
		try{
			log+=UrlCodec.encode(string,"UTF-8");
		}catch(Throwable t){
			log+=string;
		}
		save();
	}
	
	/**
	 * apply() writes in the background and needs the context that init set.
	 */
	private static void save(){
		SharedPreferences settings = context.getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		settings.edit().putString(PREFS_KEY, log).apply();
	}
	
}
