/*
 * Splits a link of the form ndaction:command(params) into its command and its parameter text.
 * parse must be called first: it URL-decodes the link into decodedUrl, and both getters then read
 * only that field.
 */
package com.ralmetix.protocol.action;

import android.text.TextUtils;

import java.net.URLDecoder;

/**
*  url解析器
*/
public class ActionUrlParser {

    private String prefix = "ndaction:";
    public String decodedUrl = "";
   
    private Boolean hasPrefix(String url)
    {
      if (url.length() < this.prefix.length()) {
        return false;
      }
      String head = url.substring(0, this.prefix.length());
      return TextUtils.equals(this.prefix, head);
    }

    public String getAction()
    {
      String action = null;
      try{
	      // 40 is the '(' character. Index 0 is rejected, so the command before it must be
	      // non-empty; with no '(' the result is null.
	      int firstIndex = this.decodedUrl.indexOf(40);
	      if (firstIndex > 0){
	    	  action = this.decodedUrl.substring(0, firstIndex);
	      }
      }catch(Exception e){
    	  e.printStackTrace();
    	  return null;
      }
      
      return action;
    }

    public String getParams()
    {
    	 String args = null;
    	 try{
		      int firstIndex = this.decodedUrl.indexOf(40);
		      int lastIndex = this.decodedUrl.indexOf(41);
		      // 41 is ')', and the first one found is used. At least one character must lie
		      // between the parentheses, so ndaction:result() gives null.
		      if ((firstIndex > 0) && (lastIndex > firstIndex + 1))
		        args = this.decodedUrl.substring(firstIndex + 1, lastIndex);
    	 }catch(Exception e){
       	  e.printStackTrace();
    	 }
    	
    	return args;
    }

    public void parse(String url)
    {
    	// Without the prefix, decodedUrl keeps its previous value, which is empty on a new parser.
    	if( !hasPrefix(url)){
    		return;
    	}
    	try {
    		decodedUrl = URLDecoder.decode(url, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
      
    }
}
