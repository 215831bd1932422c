/*
 * Shared protocol constants: result codes, request parameter keys and numeric values. It extends
 * the package-private ErrorCodes, so those codes and CACHE_TIMEOUT_MS are also members of this
 * public interface; TIMEOUT_12_HOURS_MS works out to 12 * 3600 * 1000 = 43200000 ms.
 */
package com.tormelin.common.data;

/**
 * 服务端解析协议常量定义的接口
 */
public interface ProtocolConstants extends ErrorCodes {

	int RESULT_CODE_40016 = 40016;
	/**
	 * Keys are matched as exact strings, so case matters; for example "Message" and "Msg" are
	 * different keys.
	 */
	String KEY_MESSAGE = "Message";

	int RESULT_CODE_40015 = 40015;
	String KEY_MY_COMMENT = "MyComment";

	int RESULT_CODE_10005 = 10005;
	String VALUE_1000000 = "1000000";

	int RESULT_CODE_1009 = 1009;
	String VALUE_99999 = "99999";

	int RESULT_CODE_1010 = 1010;
	String VALUE_1000001 = "1000001";

	int RESULT_CODE_1011 = 1011;

	/**
	 * 12小时限制
	 */
	long TIMEOUT_12_HOURS_MS = 12 * 3600 * 1000L;
	int RESULT_CODE_1012 = 1012;

	String SMS_AVATAR_KEY = "sms_avatar";

	int RESULT_CODE_1013 = 1013;

	String IMAGE_DIR_PREFIX = "Images/";

	int RESULT_CODE_1014 = 1014;

	int RESULT_CODE_1015 = 1015;

	/**
	 * For use with String.format: String.format(IMAGE_PATH_FORMAT, "a.png") gives "Images/a.png",
	 * since %1$s is the first argument.
	 */
	String IMAGE_PATH_FORMAT = IMAGE_DIR_PREFIX + "%1$s";
	
	int RESULT_CODE_2001 = 2001;

	int RESULT_CODE_2003 = 2003;

	int RESULT_CODE_2004 = 2004;

	int RESULT_CODE_3001 = 3001;

	int RESULT_CODE_3002 = 3002;

	int RESULT_CODE_3003 = 3003;

	int RESULT_CODE_3004 = 3004;

	int RESULT_CODE_3005 = 3005;
	int RESULT_CODE_10011 = 10011;
	int RESULT_CODE_7001 = 7001;
	/**
	 * The _ALT codes repeat the values of RESULT_CODE_2001, 2003 and 2004, so they cannot be told
	 * apart and cannot both label cases in one switch.
	 */
	int RESULT_CODE_2001_ALT = 2001;
	int RESULT_CODE_2002 = 2002;
	int RESULT_CODE_2003_ALT = 2003;
	int RESULT_CODE_2004_ALT = 2004;
	int RESULT_CODE_2005 = 2005;
	int RESULT_CODE_2006 = 2006;
	int RESULT_CODE_2011 = 2011;
	int RESULT_CODE_5001 = 5001;
	int RESULT_CODE_5002 = 5002;
	int RESULT_CODE_5003 = 5003;
	int RESULT_CODE_5011 = 5011;
	int RESULT_CODE_40002 = 40002;
	int VALUE_5 = 5;
	int VALUE_6 = 6;
	int VALUE_8 = 8;
	int VALUE_11 = 11;
	String KEY_PAGE_SIZE = "ps";
	String KEY_PAGE_INDEX = "pi";
	String KEY_RES_TYPE = "resType";
	String KEY_AUTO_ID = "autoid";
	String KEY_SEND_ID = "sendid";
	int VALUE_20 = 20;

	String KEY_NICKNAME = "nickname";
	int VALUE_MINUS_1 = -1;
	String KEY_ID = "id";
	int RESULT_CODE_1001 = 1001;
	String KEY_ACT_TYPE = "actType";
	int RESULT_CODE_1002 = 1002;
	String KEY_CONTENT = "content";
	int RESULT_CODE_1003 = 1003;
	String KEY_SCORE = "score";
	int RESULT_CODE_1004 = 1004;
	String KEY_TITLE = "title";
	int RESULT_CODE_1005 = 1005;
	String KEY_REWARD_NUM = "RewardNum";
	int RESULT_CODE_1006 = 1006;
	String KEY_TICKET_NUM = "TicketNum";
	int RESULT_CODE_1026 = 1026;
	String KEY_MSG = "Msg";
	int RESULT_CODE_4002 = 4002;
	String KEY_TICKET_COUNT = "ticketCount";
	int RESULT_CODE_40017 = 40017;
	String KEY_URGE_TYPE = "urgeType";
}
