/*
 * Maps a link string to an Action or returns null. http and https links are never handled. Links
 * starting with the alipays scheme become an AlipayAction. Other links are parsed as ndaction
 * links, and only the result command yields a ResultAction carrying the text inside the
 * parentheses.
 */
package com.ralmetix.protocol.action;

import android.text.TextUtils;

/**
*  把链接解析为对应的Action
*/
public class ActionRouter {
    private static ActionRouter instance;

    public String launchPrefix;
    public String resultPrefix;

    public ActionRouter()
    {
        launchPrefix = "ndaction:launch";
        resultPrefix = "ndaction:result";
    }

    public static ActionRouter getInstance(){
        if (instance == null){
            instance = new ActionRouter();
        }
        return instance;
    }

    public Action resolve(String url)
    {
    	// A null url throws here, before any prefix check.
    	if (!url.startsWith("http:") && // 不处理http开头的链接
                !url.startsWith("https:")){// 不处理https开头的链接
    		 if(AlipayAction.isAlipayUrl(url)){
    			return new AlipayAction(url); 
    		 }
	    	ActionUrlParser urlparser = new ActionUrlParser();
	    	urlparser.parse(url);
	        String action = urlparser.getAction();
	        String params = urlparser.getParams();
	        // Example: ndaction:result(true,abc) gives the action ndaction:result and the params
	        // true,abc, so it becomes a ResultAction.
	        if (!TextUtils.equals(launchPrefix, action) && TextUtils.equals(resultPrefix, action)) {
	            return new ResultAction(params);
	        }
    	}
        return null;
    }
}
