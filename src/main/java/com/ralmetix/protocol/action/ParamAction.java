/*
 * Action whose argument text is a comma-separated pair. Its execute does nothing, so subclasses
 * supply the behaviour.
 */
package com.ralmetix.protocol.action;

import android.app.Activity;

/**
*  参数以逗号分隔的Action
*/
public class ParamAction implements Action {

    private String params = "";
    
    public ParamAction(String args){
    	this.params = args;
    }
	
    public String[] getArgs() { 
    	
    	if(params == null){
    		return null;
    	}
    	// Exactly two parts are accepted. For example, a,b,c gives null, and so does true, because
    	// split drops the trailing empty part.
    	String[] resArgs = params.split(",");
    	if(resArgs.length == 2){
    		return resArgs;
    	}
    	return null;
    }
	
    public void execute(Activity activity,Boolean backward) {
    	
    }

}
