/*
 * Process-wide constants and mutable static settings for the pay protocol: server address,
 * merchant and app ids, version numbers, display labels, request data holders, and the message
 * codes that MessageDispatcher switches on. Non-final fields can be reassigned at run time, and
 * everything in the process sees the change.
 */
package com.ralmetix.protocol.base;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

public class PayConfig {

	/**
	 * PAY_API_URL and PAY_API_URL_TEMPLATE copy this value once, when the class is initialised;
	 * assigning BASE_URL later does not update them.
	 */
	public static  String BASE_URL  = "https://pay.example";
	
	public static final String PAY_API_PATH = "/paysdk.ashx";
	
	/**
	 * For String.format: two %d slots for the merchant and app ids, which accept long, then five
	 * %s slots.
	 */
	public static final String PAY_API_PATH_TEMPLATE = PAY_API_PATH
			+ "?MerchantID=%d&AppID=%d&ParserVer=%s&Ver=%s" +
			"&SessionID=%s&DynamicAppKey=%s&Sign=%s";

	/**
	 * These are mutable so they can be overridden. SignedRequest.buildParams reads PRODUCT_ID,
	 * APP_ID and CHANNEL_ID on every call, so new values take effect on the next request built.
	 */
	public static  long MERCHANT_ID = 7757l;
	public static  long APP_ID = 4001l;
	public static  long PRODUCT_ID = 1001l;
    public static  String CHANNEL_ID = "17";

	public static  String PAY_API_URL = BASE_URL + PAY_API_PATH;
	public static  String PAY_API_URL_TEMPLATE  = BASE_URL + PAY_API_PATH_TEMPLATE ;

	public static  long LAST_UPDATE_TIME = 0l;
	/**
	 * A new random UUID is made each time the class is loaded, so each process has its own session
	 * id; buildParams includes it in the signed string.
	 */
	public static  String SESSION_ID = UUID.randomUUID().toString();
	public static final String PRODUCT_TAG = "CHDU";
	public static final int SDK_MAJOR = 4;
	public static final int SDK_MINOR = 1;
	public static final int SDK_PATCH = 7;
	public static final int PROTOCOL_VERSION = 4;
	public static final String API_VERSION = "3";
	public static final int LOGIN_TYPE_SIMPLE = 1;
	public static final int LOGIN_TYPE_BIND = 2;
	public static final int CLIENT_TYPE = 2;
	public static final int CHANNEL_TYPE = 0;
	public static final int SUB_TYPE = 0;
	public static boolean AUTO_LOGIN = true;
	public static boolean INITIALIZED = false;
	public static boolean LOG_ENABLED = false;
	public static  final int RESULT_CODE_OK = 154;
	
	public static int RETRY_COUNT = 0;
	public static  String COIN_RATE_NOTE  = "注：阅币支付比例 1元=100阅币";	
	/**
	 * Null until some code assigns a list.
	 */
	public static List<ProductInfo> PENDING_REQUESTS;
	public static  String RECHARGE_LABEL  = "阅币充值";	
	public static  String COIN_NAME  = "阅币";
	public static  String ORDER_NOTE  = "";
	

	public static  String ENCODED_STRING_A  = "463045314432433342344135393638373738363932393532";
	public static  String ENCODED_STRING_B  = "zk.~,q5[%tWt-u%m3=#Vrg(er1vu[tqnd555550]";
	public static boolean SANDBOX_MODE = false;
	public static  String SERVER_HOST;


	/**
	 * Serializable, so every field must stay of a serializable type; Strings and primitives are.
	 */
	public static class PayParams implements Serializable{
		
		public String orderId ;         //订单号
		public String productName ;     //产品名称
		public int    amount;           //金额
		public String signature;        //订单校验字段
		public String notifyUrl;        //通知URL
		public String returnUrl;        //返回URL
		public String extraData;        //透传参数
		public int payType;             //支付方式
		public String bankCode;         //银行代码
		public String errorMsg;         //上游错误消息
		public int retCode;             //上游错误码
		public boolean isTest = false;  //测试标记
		
		public int appVersion = 0;
	    public String deviceId;
	}
	
	/**
	 * Interface fields are implicitly public static final, so these payment type values are
	 * constants.
	 */
	public static interface PayTypes{
		public static final int TYPE_ALIPAY = 1;
		public static final int TYPE_WECHAT = 2;
	}
	
	public static class ProductInfo implements Serializable{
		public int productId;
		public String title;
		public String description;
		public int quantity;
	}
	
	/**
	 * Constants even without modifiers, because interface fields are implicitly public static
	 * final.
	 */
	public interface StatusCodes{
		public int STATUS_OK = 1;	///成功
		public int STATUS_FAIL = 2;	///失败		
	}
	
	/**
	 * Message codes for MessageDispatcher. They must stay distinct and final, because its switch
	 * uses them as case labels and a duplicate would not compile. Examples: MSG_RESULT_ORDER is
	 * 110001, MSG_NOTIFY_START is 120003, and MSG_EXTRA_ONE is 130001.
	 */
	public static final int MSG_RESPONSE_BASE = 9998;
	public static final int MSG_RESPONSE_GATE = 9999;
	public static final int MSG_RESPONSE_KIT = 10000;
	/**
	 * 11000 sits apart from the 110000 series used by the other result codes.
	 */
	public static final int MSG_RESULT_ROOT = 11000;
	public static final int MSG_RESULT_ORDER = 110000 + 1;
	public static final int MSG_RESULT_PAGE = 110000 + 2;
	public static final int MSG_RESULT_SUBMIT = 110000 + 3;
	public static final int MSG_RESULT_CONFIRM = 110000 + 4;
	public static final int MSG_RESULT_CANCEL = 110000 + 5;
	
	public static final int MSG_RESULT_REFUND = 110000 + 6;
	public static final int MSG_RESULT_BIND = 110000 + 7;
	public static final int MSG_RESULT_EXTRA = 110000 + 8;
	public static final int MSG_RESULT_QUERY = 110000 + 9;
	public static final int MSG_RESULT_VERIFY = 110000 + 10;
	
	public static  final int MSG_NOTIFY_START = 120000 + 3;

	public static  final int MSG_NOTIFY_ACTION= 120000 + 6;
	public static  final int MSG_NOTIFY_SYNC = 120000 + 7;
	public static  final int MSG_NOTIFY_LOAD = 120000 + 8;
	public static  final int MSG_NOTIFY_ERROR = 120000 + 9;
	public static  final int MSG_NOTIFY_DONE = 120000 + 10;
	public static  final int MSG_NOTIFY_RETRY = 120000 + 11;
	public static  final int MSG_NOTIFY_CLOSE = 120000 + 12;
	public static  final int MSG_NOTIFY_OPEN = 120000 + 13;
	public static  final int MSG_NOTIFY_SAVE = 120000 + 14;
	public static  final int MSG_NOTIFY_LOAD_ALL = 120000 + 15;
	public static  final int MSG_NOTIFY_RESET = 120000 + 16;
	public static final int MSG_CALLBACK_ONE = 120000 + 17;
	public static final int MSG_NOTIFY_FINISH = 120000 + 18;
	public static  final int MSG_EXTRA_ONE = 130000 + 1;
	public static  final int MSG_EXTRA_TWO = 130000 + 2;
	/**
	 * 1000 + 17 is 1017, below every other range here.
	 */
	public static  final int MSG_SDK_INIT = 1000 + 17;

	public static final String PACKAGE_CHANGDU = "com.tormelin";
	public static final String PACKAGE_SWREADER = "com.jiasoft.swreader";
}
