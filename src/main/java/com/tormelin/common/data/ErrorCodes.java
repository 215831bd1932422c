/*
 * Package-private result codes plus a default cache timeout of 10 * 60 * 1000 = 600000 ms.
 */
package com.tormelin.common.data;

/**
 * 定义错误码
 */
interface ErrorCodes {
	int RESULT_CODE_MINUS_100 = -100;
	int RESULT_CODE_MINUS_101 = -101;
	int RESULT_CODE_MINUS_102 = -102;
	int RESULT_CODE_MINUS_103 = -103;
	int RESULT_CODE_MINUS_104 = -104;
	int RESULT_CODE_MINUS_108 = -108;
	int RESULT_CODE_MINUS_109 = -109;
	int RESULT_CODE_MINUS_110 = -110;
	/**
	 * Same value as RESULT_CODE_MINUS_110, so a check against either matches both.
	 */
	int RESULT_CODE_MINUS_110_ALT = -110;

	int RESULT_CODE_2100 = 2100;
	int RESULT_CODE_2101 = 2101;
	int RESULT_CODE_2102 = 2102;
	int RESULT_CODE_2220 = 2220;

	/**
	 * 缺省缓存超时时间(10分钟)
	 */
	long CACHE_TIMEOUT_MS = 10 * 60 * 1000L;

}
