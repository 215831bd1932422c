/*
 * Turns the value of a named action into fields of an NdActionUrl. applyParam looks up the action
 * name in a registry of ParamParser objects; when no parser is registered for the name, it uses a
 * default that splits the value at its first comma into url and extra. Most parsers split the
 * value on commas and write each field through setUrl, setExtra or putParam, and many normalize or
 * URL-decode the field first. Several parsers also call parseQuery, which copies the query-string
 * pairs of a URL into the same NdActionUrl. The registry is filled once, and one parser can serve
 * several action names.
 */
package com.tormelin.zone.ndaction;

import android.os.Bundle;
import android.text.TextUtils;

import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.UrlUtil;
import com.tormelin.frame.activity.BaseActivity;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.utilfile.file.FileUtil;
import com.tormelin.zone.ndaction.NdActionBase.NdActionUrl;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class NdActionParser {

	/**
	 * A parser returns nothing. It writes what it reads from value straight into actionUrl, so the
	 * result of a call is the state it leaves on that object.
	 */
	public interface ParamParser {
		void parse(NdActionUrl actionUrl, String value);
	}

	// 规范的文件名称，去除特殊的字符
	public static String sanitizeFileName(String text) {
		// Null and empty text are returned unchanged. Otherwise the characters \ / : * ? " < > |
		// are removed, so "a/b:c.txt" becomes "abc.txt".
		return (TextUtils.isEmpty(text)) ? text : text.replaceAll("[\\\\/:\\*?\"<>|]", "");
	}
	
	// 把# BaseActivity中的PUBLIC_PARAMS转换到bundle中
	public static Bundle buildPublicParamsBundle(NdActionUrl aUrl){
		Bundle v = new Bundle();
		// Only names listed in PUBLIC_PARAMS are copied, each under its own name as the key.
		for(String param : BaseActivity.PUBLIC_PARAMS){
			String paramValue = aUrl.getParam(param);
			// Blank values are left out rather than stored as empty strings, so a reader of the
			// bundle sees the key as absent.
			if(StringUtil.isBlank(paramValue)){
				continue;
			}
			v.putString(param, paramValue);
		}
		return v;
	}
	
	private static Map<String, ParamParser> getParsers() {
		// The first read of this field runs the static initializer of ParserRegistry, so the map
		// is built on the first applyParam call.
		return ParserRegistry.parsers;
	}
	
	public static void applyParam(NdActionUrl target,String param,String value){
		Map<String, ParamParser> parsers = getParsers();
		// Lookup is by exact key, so case matters: "ReadBook" does not find the parser stored
		// under "readbook".
		ParamParser parser = parsers.get(param);
		if (parser == null) {
			parser = defaultParser;
		}
		// Whichever parser is chosen changes target in place. The default parser needs a non-null
		// value, while the comma-splitting parsers hand value to TextUtils.split.
		parser.parse(target, value);
	}

	/**
	 * The pairs are written into nActionUrl with putParam. Nothing happens when queryUrl is empty
	 * or nActionUrl is null.
	 */
	public static HashMap<String, String> parseQuery(NdActionBase.NdActionUrl nActionUrl, String queryUrl) {
		HashMap<String, String> mapQuery = new HashMap<String, String>();
		if (!TextUtils.isEmpty(queryUrl) && nActionUrl != null) {
			int queryIndex = queryUrl.indexOf("?");
			int queryDestEndIndex = queryUrl.length();
			// 没有“?”时整个字符串都按查询参数处理
			if (queryIndex > -1) {
				queryUrl = queryUrl.substring(queryIndex + 1);
			}
			if (queryIndex < queryDestEndIndex - 1) {
				String[] fields = queryUrl.split("&");
				if (fields != null && fields.length > 0) {
					for (String field : fields) {
						if (TextUtils.isEmpty(field)) {
							continue;
						}
						// split("=") cuts at every '=', so "k=a=b" stores only "a". A field such
						// as "k=" yields one element and is skipped.
						String[] keyValue = field.split("=");
						if (keyValue != null && keyValue.length >= 2 && !TextUtils.isEmpty(keyValue[0])) {
							// The keys ActionID and formtype are matched without regard to case.
							// Their values are stored undecoded, and ActionID's value is stored
							// under pull_tag.
							if ("ActionID".equalsIgnoreCase(keyValue[0]))
								nActionUrl.putParam("pull_tag", keyValue[1]);
							else if ("formtype".equalsIgnoreCase(keyValue[0]))
								nActionUrl.putParam("formtype", keyValue[1]);
							else
								try {
									// URLDecoder.decode with a single argument uses the platform
									// default charset. A malformed % escape throws; the exception
									// is printed, and that one pair is skipped while the loop goes
									// on.
									nActionUrl.putParam(keyValue[0], URLDecoder.decode(keyValue[1]));
								} catch (Exception e) {
									e.printStackTrace();
								}
						}
					}
				}
			}
		}
		return mapQuery;
	}

	//> Real Implementation Logic
	//##readonline
	//##readbook
	//##listenonline
	//##listenbook
	//##readcomic
	private static final ParamParser bookReadParser = new ParamParser() {

		@Override
		public void parse(NdActionUrl target, String value) {
			// TextUtils.split returns an empty array for an empty value and keeps empty fields, so
			// "u,,x" has three fields with an empty middle one.
			String[] stringArray = TextUtils.split(value, ",");
			if (stringArray != null) {
				// Three or more fields give url, extra and an optional guid. Fields past the third
				// are ignored.
				if(stringArray.length>=3){
					target.setUrl(UrlUtil.normalize(stringArray[0]));
					target.setExtra(UrlUtil.normalize(stringArray[1]));
					String guidValue = UrlUtil.normalize(stringArray[2]);
					// The "guid:" prefix is matched without regard to case, but the stored
					// remainder keeps its case, so "GUID:Ab" stores "Ab" as guid_bytes. A third
					// field without the prefix is dropped.
					if (!TextUtils.isEmpty(guidValue) && guidValue.toLowerCase().startsWith("guid:")) {
						target.putParam("guid_bytes", guidValue.substring("guid:".length()));
					}
				}else if (stringArray.length >= 2) {
					target.setUrl(UrlUtil.normalize(stringArray[0]));
					// With two fields, a second field that starts with "guid:" fills guid_bytes
					// and extra stays unset. Any other second field becomes extra.
					String secondParam = UrlUtil.normalize(stringArray[1]);
					if (!TextUtils.isEmpty(secondParam) && secondParam.toLowerCase().startsWith("guid:")) {
						target.putParam("guid_bytes", secondParam.substring("guid:".length()));
					} else {
						target.setExtra(secondParam);
					}
				} else if (stringArray.length >= 1) {
					target.setUrl(UrlUtil.normalize(stringArray[0]));
				}
			}
		}
	};

	////##download
	private static final ParamParser downloadParser = new ParamParser() {

		@Override
		public void parse(NdActionUrl target, String value) {
			String[] tempStringArry = TextUtils.split(value, ",");
			// Exactly two fields set nothing. One field gives extension "0" and the current time
			// in milliseconds as the file name. The url is taken as is, unlike the other
			// fields.
			if (tempStringArry != null && tempStringArry.length >= 4) {
				target.setUrl(tempStringArry[0]);
				// The extension and the file name are URL-decoded first and then normalized; the
				// name is also passed through toSafeFileName before it is stored.
				target.putParam("file_extension", UrlUtil.normalize(URLDecoder.decode(tempStringArry[1])));
				target.putParam("save_as_file_name",
						FileUtil.toSafeFileName(UrlUtil.normalize(URLDecoder.decode(tempStringArry[2]))));
				// book_id is stored raw, with no decoding or normalizing.
				target.putParam("book_id", tempStringArry[3]);
			} else if (tempStringArry != null && tempStringArry.length >= 3) {
				target.setUrl(tempStringArry[0]);
				target.putParam("file_extension", UrlUtil.normalize(URLDecoder.decode(tempStringArry[1])));
				target.putParam("save_as_file_name",
						FileUtil.toSafeFileName(UrlUtil.normalize(URLDecoder.decode(tempStringArry[2]))));
			} else if (tempStringArry != null && tempStringArry.length == 1) {
				target.setUrl(tempStringArry[0]);
				target.putParam("file_extension", "0");
				target.putParam("save_as_file_name", Long.toString(System.currentTimeMillis()));
			}
		}
	};

	
	//由单个数值组成的Action
	private static final ParamParser singleValueParser = new ParamParser() {

		@Override
		public void parse(NdActionUrl target, String value) {
			String[] tempStringArry = TextUtils.split(value, ",");
			if (tempStringArry != null && tempStringArry.length == 1) {
				target.setHost(tempStringArry[0]);
			}
		}
	};

	//获取充值历史记录的条数
	private static final ParamParser historyAmountParser = new ParamParser() {

		@Override
		public void parse(NdActionUrl target, String value) {
			// The whole value is normalized and stored; commas are not split out.
			target.putParam("history_amount", UrlUtil.normalize(value));
		}
	};
	
	private static final ParamParser softwareParser = new ParamParser() {

		@Override
		public void parse(NdActionUrl target, String value) {
			String[] stringArray = TextUtils.split(value, ",");
			if (stringArray != null && stringArray.length == 2) {
				target.putParam("software_name",
						FileUtil.toSafeFileName(UrlUtil.normalize(URLDecoder.decode(stringArray[0]))));
				target.putParam("software_url", UrlUtil.normalize(URLDecoder.decode(stringArray[1])));
			}
			if(stringArray!=null&&stringArray.length>2){
				target.putParam("show_dialog", stringArray[2]);
			}
		}
	};

	//##paypandacoin
	private static final ParamParser paidBookParser = new ParamParser() {

		@Override
		public void parse(NdActionUrl target, String value) {
			String[] tempStringArry = TextUtils.split(value, ",");
			// The branches check six, five and then four fields. Each shorter form drops the
			// trailing fields: message_recharge_panda_coin first, then book_id. Fewer than four
			// fields set nothing.
			if (tempStringArry != null && tempStringArry.length >= 6) {
				target.putParam("book_itemid", UrlUtil.normalize(tempStringArry[0]));
				String bookName = null;
				try {
					// If decoding throws, the exception is logged and the raw field is used, so a
					// bad % escape still yields a book name.
					bookName = URLDecoder.decode(tempStringArry[1]);
				} catch (Exception e) {
					LogUtil.d(e);
					bookName = tempStringArry[1];
				}
				// The name is decoded, then normalized, then made a safe file name, in that order.
				target.putParam("book_name", FileUtil.toSafeFileName(UrlUtil.normalize(bookName)));
				target.putParam("book_price", UrlUtil.normalize(tempStringArry[2]));
				target.putParam("book_pay_url", UrlUtil.normalize(tempStringArry[3]));
				target.putParam("book_id", tempStringArry[4]);
				target.putParam("message_recharge_panda_coin", tempStringArry[5]);
			} else if (tempStringArry != null && tempStringArry.length >= 5) {
				target.putParam("book_itemid", UrlUtil.normalize(tempStringArry[0]));
				String bookName = null;
				try {
					bookName = URLDecoder.decode(tempStringArry[1]);
				} catch (Exception e) {
					LogUtil.d(e);
					bookName = tempStringArry[1];
				}
				target.putParam("book_name", FileUtil.toSafeFileName(UrlUtil.normalize(bookName)));
				target.putParam("book_price", UrlUtil.normalize(tempStringArry[2]));
				target.putParam("book_pay_url", UrlUtil.normalize(tempStringArry[3]));
				target.putParam("book_id", tempStringArry[4]);
			} else if (tempStringArry != null && tempStringArry.length >= 4) {
				target.putParam("book_itemid", UrlUtil.normalize(tempStringArry[0]));
				String bookName = null;
				try {
					bookName = URLDecoder.decode(tempStringArry[1]);
				} catch (Exception e) {
					LogUtil.d(e);
					bookName = tempStringArry[1];
				}
				target.putParam("book_name", FileUtil.toSafeFileName(UrlUtil.normalize(bookName)));
				target.putParam("book_price", UrlUtil.normalize(tempStringArry[2]));
				target.putParam("book_pay_url", UrlUtil.normalize(tempStringArry[3]));
			}
		}
	};

	private static final ParamParser pandaCoinParser = new ParamParser() {

		@Override
		public void parse(NdActionUrl target, String value) {
			try {
				target.putParam("message_recharge_panda_coin", UrlUtil.normalize(URLDecoder.decode(value)));
			} catch (Exception e) {
				LogUtil.d(e);
			}
		}
	};

	private static final ParamParser rechargePidParser = new ParamParser() {

		@Override
		public void parse(NdActionUrl target, String value) {
			if (!StringUtil.isBlank(value)) {
				String[] tempStringArry = TextUtils.split(value, ",");
				if (tempStringArry != null && tempStringArry.length >= 1) {
					target.putParam("rechargepandacoin_pid", UrlUtil.normalize(tempStringArry[0]));
				}
			}
		}
	};
	
	private static final ParamParser feedbackParser = new ParamParser() {

		@Override
		public void parse(NdActionUrl target, String value) {
			String[] tempStringArry = TextUtils.split(value, ",");
			// Only two or three fields are accepted. A third field, if present, becomes the
			// url.
			if (tempStringArry != null && tempStringArry.length >= 2 && tempStringArry.length <= 3) {
				target.putParam("phone", UrlUtil.normalize(tempStringArry[0]));
				target.putParam("conent", UrlUtil.normalize(tempStringArry[1]));
				if (tempStringArry.length == 3) {
					target.setUrl(tempStringArry[2]);
				}
			}
		}
	};

	private static final ParamParser resourceParser = new ParamParser() {

		@Override
		public void parse(NdActionUrl target, String value) {
			String[] tempStringArry = TextUtils.split(value, ",");
			if (tempStringArry != null && tempStringArry.length == 3) {
				target.putParam("res_type", UrlUtil.normalize(tempStringArry[0]));
				target.putParam("book_id", UrlUtil.normalize(tempStringArry[1]));
				target.putParam("url", UrlUtil.normalize(tempStringArry[2]));
			}
		}
	};

	// default process with params
	private static final ParamParser defaultParser = new ParamParser() {
		
		@Override
		public void parse(NdActionUrl target, String value) {
			// value must not be null. Because the test is index > 0, a leading comma counts as no
			// comma and ",x" becomes the whole url. "a,b,c" gives url "a" and extra "b,c".
			int index = value.indexOf(',');
			if (index > 0) {
				target.setUrl(value.substring(0, index));
				target.setExtra(UrlUtil.normalize(value.substring(index + 1)));
			} else {
				target.setUrl(value);
			}
		}
	};

	//##searchbook
	private static final ParamParser searchParser = new ParamParser() {

		@Override
		public void parse(NdActionUrl target, String value) {
			String[] stringArray = TextUtils.split(value, ",");
			if (stringArray != null && stringArray.length >= 1) {
				// Only the first field becomes keyword, after it is decoded and normalized; any
				// later fields are ignored.
				target.putParam("keyword", UrlUtil.normalize(URLDecoder.decode(stringArray[0])));
			}
		}
	};

	//##readuserdo
	private static final ParamParser userReadDoParser = new ParamParser() {

		@Override
		public void parse(NdActionUrl target, String value) {
			String[] stringArray = TextUtils.split(value, ",");
			if (stringArray != null && stringArray.length >= 1) {
				target.setUrl(UrlUtil.normalize(stringArray[0]));
				// The normalized first field is kept under readuserdo_url as well as being the
				// url. The else branch below scans this stored copy.
				target.putParam("readuserdo_url", UrlUtil.normalize(stringArray[0]));
				// Query pairs are read from the raw first field, not from its normalized form.
				parseQuery(target, stringArray[0]);
				if (stringArray.length >= 2) {
					// An explicit second field takes priority for readuserdo_type over any acttype
					// found in the URL.
					target.putParam("readuserdo_type", UrlUtil.normalize(stringArray[1]));
				} else {
					String readUserDo = target.getParam("readuserdo_url");
					if (!TextUtils.isEmpty(readUserDo)) {
						String[] temp = TextUtils.split(readUserDo, "&");
						if (temp != null && temp.length > 0) {
							for (String str : temp) {
								// The match is by prefix, and the loop stops at the first match
								// even when that segment has no '=' and so sets no type.
								if (!TextUtils.isEmpty(str) && str.startsWith("acttype")) {
									String[] keyValue = TextUtils.split(str, "=");
									if (keyValue != null && keyValue.length >= 2) {
										target.putParam("readuserdo_type", keyValue[1]);
									}
									break;
								}
							}
						}
					}
				}
			}
		}
	};

	//##readbyte
	//##readbyte18
	private static final ParamParser signedReadParser = new ParamParser() {

		@Override
		public void parse(NdActionUrl target, String value) {
			if (!TextUtils.isEmpty(value)) {
				// The url is the signed one, but the query params are read from the unsigned
				// value.
				target.setUrl(NetWriter.urlSign(value));
				parseQuery(target, value);
			}
		}
	};

	//##readajax
	private static final ParamParser ajaxReadParser = new ParamParser() {

		@Override
		public void parse(NdActionUrl target, String value) {
			// The url is the normalized value, while parseQuery reads the unnormalized value.
			if (!TextUtils.isEmpty(value)) {
				target.setUrl(UrlUtil.normalize(value));
				parseQuery(target, value);
			}
		}
	};

	//##readcomment
	private static final ParamParser commentParser = new ParamParser() {

		@Override
		public void parse(NdActionUrl target, String value) {
			if (!TextUtils.isEmpty(value)) {
				String[] stringArry = TextUtils.split(value, ",");
				// Exactly two fields are required; one or three fields set nothing. comment_type
				// is stored raw.
				if (stringArry != null && stringArry.length == 2) {
					target.setUrl(UrlUtil.normalize(stringArry[0]));
					parseQuery(target, stringArry[0]);
					target.putParam("comment_type", stringArry[1]);
				}
			}
		}
	};

	//readfeedback
	private static final ParamParser readFeedbackParser = new ParamParser() {
		@Override
		public void parse(NdActionUrl target, String value) {
			if (!TextUtils.isEmpty(value)) {
				// The whole value becomes the url after normalizing, with no comma split and no
				// query parsing.
				target.setUrl(UrlUtil.normalize(value));
			}
		}
	};

	private static final ParamParser cartoonChapterParser = new ParamParser() {

		@Override
		public void parse(NdActionUrl target, String value) {
			String[] stringArray = TextUtils.split(value, ",");
			if (stringArray != null && stringArray.length >= 1) {
				target.setUrl(UrlUtil.normalize(stringArray[0]));
				target.putParam("ndaction_cartoon_chapter_url", UrlUtil.normalize(stringArray[0]));
				parseQuery(target, stringArray[0]);
				if (stringArray.length >= 2) {
					target.putParam("ndaction_cartoon_chapter_id", UrlUtil.normalize(stringArray[1]));
				}
			}
		}
	};

	// ##, 和 & 符号分割参数
	private static final ParamParser commaAmpParamsParser = new ParamParser() {

		@Override
		public void parse(NdActionUrl target, String value) {
			// ",|&" is a regular expression, so either character splits. "a=1,b=2&c" gives a=1,
			// b=2 and c="". Values are not URL-decoded, and the url is the raw URL rather than
			// value.
			String[] nameValue = TextUtils.split(value, ",|&");
			target.setUrl(target.getRawUrl());
			if (nameValue != null && nameValue.length >= 1) {
				for (int i = 0; i < nameValue.length; i++) {
					String[] tmpString = nameValue[i].split("=");
					int tmpStrLength = tmpString.length;
					if (tmpStrLength > 0) {
						// A segment with no '=' still stores its name with an empty value. A
						// segment that is just "=" splits into zero elements and is skipped.
						target.putParam(tmpString[0], tmpStrLength > 1 ? tmpString[1] : "");
					}
				}
			}
		}
	};

	// ##& 符号分割参数
	private static final ParamParser ampParamsParser = new ParamParser() {

		@Override
		public void parse(NdActionUrl target, String value) {
			// Only '&' splits here, so commas stay inside values: "a=1,2&b" gives a="1,2" and
			// b="". As in the comma variant, the url is the raw URL and values are not decoded.
			String[] nameValue = TextUtils.split(value, "&");
			target.setUrl(target.getRawUrl());
			if (nameValue != null && nameValue.length >= 1) {
				for (int i = 0; i < nameValue.length; i++) {
					String[] tmpString = nameValue[i].split("=");
					int tmpStrLength = tmpString.length;
					if (tmpStrLength > 0) {
						target.putParam(tmpString[0], tmpStrLength > 1 ? tmpString[1] : "");
					}
				}
			}
		}
	};

	/**
	 * 显示私信页面，跳装用传送参数
	 */
	private static final ParamParser userMessageParser = new ParamParser() {

		@Override
		public void parse(NdActionUrl target, String value) {
			// Only the query pairs of value are copied; the url is not set.
			if (!TextUtils.isEmpty(value)) {
				parseQuery(target, value);
			}
		}
	};

	/**
	 * Keys are lowercase action names. A name missing from this map falls through to defaultParser
	 * in applyParam.
	 */
	private static class ParserRegistry {
		private static Map<String, ParamParser> parsers;
		static {
			// The map is filled once, inside the static initializer, which the JVM runs only once
			// per class.
			parsers = new HashMap<String, ParamParser>();
			parsers.put("download", downloadParser);
			parsers.put("gethistory", historyAmountParser);
			parsers.put("paypandacoin", paidBookParser);
			parsers.put("readbyte", signedReadParser);
			parsers.put("readcomment", commentParser);
			parsers.put("readusermessage", userMessageParser);
			parsers.put("readajax", ajaxReadParser);
			// readbyte and readbyte18 share the signing parser, just as the five read and listen
			// actions above share bookReadParser.
			parsers.put("readbyte18", signedReadParser);
			parsers.put("readonline", bookReadParser);
			parsers.put("readbook", bookReadParser);
			parsers.put("listenonline", bookReadParser);
			parsers.put("listenbook", bookReadParser);
			parsers.put("readcomic", bookReadParser);
			parsers.put("readuserdo", userReadDoParser);
			parsers.put("searchbook", searchParser);
			parsers.put("readfeedback", readFeedbackParser);
			parsers.put("rechargecoin", commaAmpParamsParser);
			parsers.put("tocheckincard", commaAmpParamsParser);
			parsers.put("tocomment", commaAmpParamsParser);
			parsers.put("loadrewardad", ampParamsParser);
			parsers.put("requestadvertise", commaAmpParamsParser);
			parsers.put("tomalltopic", commaAmpParamsParser);
			parsers.put("tomalldetail", commaAmpParamsParser);
			parsers.put("tomallcenter", commaAmpParamsParser);
			parsers.put("tobooklist", ampParamsParser);
			parsers.put("showvippayview", ampParamsParser);
			parsers.put("talk", ampParamsParser);
			parsers.put("tonewcomment", ampParamsParser);
			parsers.put("topersoninfo", ampParamsParser);
			parsers.put("tojifencenter", ampParamsParser);

			parsers.put("tosignin", ampParamsParser);

		}
	}

	/** Parsed form of an action string. */
	public static class Entity {
		/**
		 * All parsing of the raw string is done by NdActionUrl.parse; this method only passes it
		 * through.
		 */
		public static NdActionUrl parse(String raw) {
			return NdActionUrl.parse(raw);
		}
	}
}
