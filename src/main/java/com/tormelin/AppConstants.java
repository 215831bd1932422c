/*
 * Collects app-wide constants and mutable static settings: fixed cache and asset paths, device
 * model names, url paths, pay mode codes, small numeric and text codes, and values copied from
 * AppConfig when the class initialises. Some url fields are filled from string resources by static
 * initialisers, so ResourceUtil must be able to read resources before this class is first touched.
 * Other url fields stay null until initUrls runs, which also reads resources and hands a host map
 * to AppUtil. The statics are plain public fields that any code can reassign.
 */
package com.tormelin;

import android.app.Activity;

import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.mainutil.tutil.AppUtil;

public class AppConstants {

	/**
	 * PAY_MODE holds one of these two codes and starts at the SMS code 0.
	 */
	public static final int PAY_MODE_SMS = 0;
	public static final int PAY_MODE_NET = 1;
	public static int PAY_MODE = 0;

	/**
	 * Cache page paths; each matching *_NAME constant below is the bare file name of one of these
	 * paths.
	 */
	public static final String BOOKS_HOME_PATH = "/temp/books_home.htm";
	public static final String NOVEL_HOME_PATH = "/temp/novel_home.htm";
	public static final String MAGAZINE_HOME_PATH = "/temp/magazine_home.htm";
	public static final String CARTOON_HOME_PATH = "/temp/cartoon_home.htm";

	/**
	 * 默认
	 */
	public static final String DEFAULT_HOME_NAME = "default_home.htm";
	public static final String NOVEL_HOME_NAME = "novel_home.htm";
	public static final String BOOKS_HOME_NAME = "books_home.htm";
	public static final String MAGAZINE_HOME_NAME = "magazine_home.htm";
	public static final String CARTOON_HOME_NAME = "cartoon_home.htm";
	public static final String DEFAULT_HOME_PATH = "/temp/default_home.htm";
	public static final String PRIMARY_APP_ID = "YOUR_PRIMARY_APP_ID";

	public static final String SECONDARY_APP_ID = "YOUR_SECONDARY_APP_ID";

	public static final String MEIZU_M9_MODEL = "meizu_m9";

	public static final String M040_MODEL = "M040";
	public static final String M351_MODEL = "M351";
	public static final String M032_MODEL = "M032";
	public static final String M355_MODEL = "M355";
	public static final String KINDLE_FIRE_MODEL = "Kindle Fire";
	public static final String HTC_ONE_X_MODEL = "HTC One X";
	public static final String HTC_802_MODEL = "HTC 802";
	public static final String HTC_INCREDIBLE_S_MODEL = "HTC Incredible S";
	public static final String SM_N7507_MODEL = "SM-N7507";
	public static final String GT_I9200_MODEL = "GT-I9200";
	public static final String SM_N9109W_MODEL = "SM-N9109W";
	public static final String MI_1SC_MODEL = "MI 1SC";

	/**
	 * url
	 */
	public static final String KEY_PARAM = "key=";
	// app更新url
	public static String appUpdateUrl;
	// 图片服务器路径
	public static String defaultBaseImgUrl = ResourceUtil
			.getString(R.string.default_base_img_url);
	/**
	 * VIA_FLY_APK_PATH is a compile-time constant, so the forward reference is inlined. The
	 * concatenation happens once at class initialisation, and later changes to defaultBaseImgUrl
	 * do not update this url or smileyImageZipUrl.
	 */
	public static String viaFlyApkUrl = defaultBaseImgUrl + AppConstants.VIA_FLY_APK_PATH;
	public static String smileyImageZipUrl = defaultBaseImgUrl
			+ AppConstants.SMILEY_IMAGE_ZIP_PATH;
	// 关于我们url
	public static String aboutUsUrl;
	// 更新服务器url
	public static String upgradeServerUrl = "https://upgrade.app.example";
	// 退款政策url
	public static String refundPolicyUrl;
	/**
	 * Ends with "?" so query parameters can be appended directly.
	 */
	public static final String HOST_REDIRECT_PATH = "HostUrlRedirect.aspx?";
	// 书籍更新服务器路径
	public static final String CHECK_BOOK_UPDATE_PATH = "/UpdaterService/ResUpdater/request.ashx?domain=checkbookupdate";
	// 服务政策url
	public static String servicePolicyUrl;

	/** Set by ClientConstants.initUrls: default language id, app id and version sent with requests, page urls. */
	public static int DEFAULT_PAGE_SIZE;
	/**
	 * Nothing in this class assigns these fields, so they hold Java defaults (0, 0L or null) until
	 * other code writes them.
	 */
	public static long DEFAULT_TIMEOUT_MS;
	public static String APP_VERSION, VERSION;
	public static String URL_LAZY_FIND_BOOK, URL_MORE_GAMES, gameCenterUrl;
	/**
	 * These AppConfig-derived values are copied when this class initialises; later changes to the
	 * AppConfig fields are not reflected.
	 */
	public static String defaultPayUrl = AppConfig.shareBaseUrl;
	public static final String PAY_DEVICE_KEY = AppConfig.uniCpid;
	public static final String PAY_SECRET_KEY = AppConfig.uniAppid;
	public static String DEFAULT_PAY_CODE = "999";
	public static final String PLATFORM_CODE = AppConfig.readSearchUrl;
	public static String defaultGamePath = AppConfig.apiUrlHead;
	public static final long CONFIG_NUMBER = AppConfig.configNumber;
	/**
	 * The cast keeps only the low 32 bits, so an AppConfig.clientAppId outside the int range
	 * changes value here.
	 */
	public static final int CLIENT_APP_ID = (int) AppConfig.clientAppId;
	public static final String TOP_EDIT_TEXT = AppConfig.topEditText;

	public static Activity currentActivity = null;
	/**
	 * 沃商店uva链接模板
	 */
	public static String wostoreUvaUriFormat = "http://wostore.cn/UvaUri?cpid=%s&appid=%s&imsi=%s&usercode=%s";

	/**
	 * Fixed action names, path fragments and flag strings used as literal text.
	 */
	public static final String CHANNEL_CODE_11 = "11";
	public static final String SINA_AD_IMAGE_PATH = "/temp/sina_advertisement.jpg";
	public static final String VIA_FLY_APK_PATH = "/resource/ViaFly.apk";
	public static final String SMILEY_IMAGE_ZIP_PATH = "/resource/smiley_image.zip";
	public static final String TEMP_IMAGES_PATH = "/temp/images/";
	public static final String HOGAME_INFO_PATH = "hgameinfo";
	public static final String GAME_CENTER_PATH = "gamecenter";
	public static final String DOWNLOAD_BIND_CASH_ACTION = "downloadbindcash";

	public static final String WEB_PAY_PATH_SUFFIX = "usercenter/WebPay";
	public static final String DOWNLOAD_SMS_ACTION = "downloadsms";
	public static final String DOWNLOAD_CASH_ACTION = "downloadcash";

	public static final String CATALOG_CACHE_NAME = "CatalogCache1";
	public static final String FLAG_TRUE = "1";
	public static final String EMPTY_TEXT = "";
	public static final String BACKSTEP_ACTION = "backstep";
	public static final String CASH_DOWNLOAD_ACTION = "YOUR_PUBLISHER_ID";
	public static final String WOSTORE_PAY_HOST = "http://hpay.wostore.cn";
	/**
	 * Model-name fields copied from AppConfig once at class initialisation.
	 */
	public static String kindleModelName = AppConfig.configFinder;
	public static String meizuModelName = AppConfig.lazyer;
	public static String m351ModelName = AppConfig.shelfGameCenter;

    public static final String ONE_TEXT = "1";
    public static final String FOUR_TEXT = "4";
    public static final String ENCODED_STRING = "AGUAPQA4bqJbMQAyADAANwAxADgAMQA3ADAAJgBzAGkAZwBuAD0ANgBkADgAZAA4AGMAMQBjADEAZQAzADAANABkADUAMgA5AGIAMwA0ADQAMgBkADYAOQA4AGMAMQBmAGIAZgBiACYAcABsAGEAdABmAG8AcgBtAD0AMQAmAGwAbwBnAGkAbgA9ADIAaQBtAGUAaQA9ACYAaQBtAHMAaQA9ACYAdABpAG0AZQA9ADIAMAAxADAAMAAyADAAOQAwADgANQAxADEAMgAmAG4AYQBtAGUAPQAxADIAMAA3ADEAOAAxADcAMAAmAGEAYwBjAG8AdQBuAHQAPQByAGUAZgBsAG8AdwBlAHIAJgBuAGkAYwBrAG4AYQBt";

	public static final String FIRST_SMS_PAY_PREF_KEY = "FIRST_SMS_PAY_KEY";
	public static final int PLATFORM_ID = AppConfig.clientProId;
	
	public static final String SYSTEM_SETTING_NAME = "SYSTEM_SETTING";
	public static boolean DEBUG_SWITCH = AppConfig.showChapterPrice;
	public static final int CODE_TEN = 10;
	public static final String SMS_URI_PREFIX = "sms:";
	public static final String SMS_BODY_PREFIX = "body=";
	public static final String ABOUT_BLANK_URL = "about:blank";
	public static final String HOME_PAGE_PATH = "/temp/home.htm";
	public static final String HOME_ASSET_URL = "file:///android_asset/home.htm";
	/**
	 * Timeout in milliseconds: 10000 is 10 seconds.
	 */
	public static final int TIMEOUT_MS = 10000;
	public static int appId = 100112;

	public static final String[] SIGNATURE_HASHES = {"0F224B212E3A404098EBDB61CAA79804", "1B49D2C733BA49D195F21BF69B0F354F",
		"1C2D85268E8A4EAD8D45C7014EF62F75", "2FACACD15F224A36B140C263E62C1A31", "3C19D53124714CD3BEA580580909CC0B",
		"8B2EF1ACA7244D8E8FD93606808E1898", "9AEB4E5D3B36400EB0CD1A52EA5D1812", "23F9ED791394425BA316D6B35072ECA7",
		"34ED6DF271934286BB689DE8F94DEDB6"};

	public static String rootBookClass;
	public static String gameClassName;
	public static String gameHomePath;
	/**
	 * Starts as "1" and is replaced by the config_ver resource when initUrls runs.
	 */
	public static String configVersion = "1";

	public static final String FIVE_TEXT = "5";
	public static final String THREE_TEXT = "3";
	public static final String FOUR_TEXT_ALT = "4";
	public static final String ONE_TEXT_ALT = "1";
	public static final String SEVEN_TEXT = "7";
	public static final String FIVE_TEXT_ALT = "5";
	public static final String FOUR_TEXT_ALT2 = "4";
	public static final String NINE_TEXT = "9";
	public static final String EIGHT_TEXT = "8";
	public static final String SIX_TEXT = "6";

	public static final int CODE_FOUR_INT =4;
	public static final int CODE_SIX =6;
	public static final int CODE_TWO =2;
	public static final int CODE_THREE =3;
	public static final int CODE_ZERO =0;
	public static final int CODE_ONE =1;
	public static final int CODE_FOUR =4;
	public static final int CODE_SIX_ALT =6;
	public static final int CODE_FIVE =5;
	public static final int CODE_MINUS_ONE =-1;
	public static final String EMPTY_TEXT_ALT ="";
	/**
	 * Holds one provider name.
	 */
	public static final String[] AD_PROVIDERS = new String[]{"admob"};
	public static final String EMPTY_TEXT_ALT2 = "";
	public static final String LOADING_LOGO_NAME ="loading_logo";
	/**
	 * Stays 0 until initUrls reads the VER_WEB_API integer resource.
	 */
	public static int webApiVersion = 0;
	public static boolean SUPPORT_FLAG = true;
	public static int appType = 1;

	/**
	 * Needs resources to be readable, because every value comes from ResourceUtil. Running it
	 * again re-reads and overwrites the same fields.
	 */
	public static void initUrls(){
		appUpdateUrl = ResourceUtil.getString(R.string.url_app_update);

		aboutUsUrl = ResourceUtil.getString(R.string.url_about_us);

		refundPolicyUrl = ResourceUtil.getString(R.string.url_refund_policy);

		servicePolicyUrl = ResourceUtil.getString(R.string.url_service_policy);
		// The template must contain a single format specifier that takes the argument; a template
		// with two specifiers makes String.format throw. For example, template "p=%s" with
		// PLATFORM_ID 7 gives "p=7&mt=4".
		servicePolicyUrl = String.format(servicePolicyUrl,
				PLATFORM_ID + "&mt=4");

		rootBookClass = ResourceUtil.getString(R.string.root_book_class);
		gameClassName = ResourceUtil.getString(R.string.game_class);
		// Built from the two values read just above, so those reads must come first; "root" and
		// "game" give "root/game".
		gameHomePath = rootBookClass + "/" + gameClassName;
		webApiVersion = ResourceUtil.getInteger(R.integer.VER_WEB_API);
		configVersion = ResourceUtil.getString(R.string.config_ver);

		// Passes AppUtil the map that AppConfig.getStringArrayMap builds from the host key array
		// resource and the host value array resource.
		AppUtil.setHostMap(AppConfig.getStringArrayMap(R.array.default_umeng_host_key, R.array.default_umeng_host_values));
	}
}
