/*
 * Lazily created singleton that hands each link to the shared ActionRouter and returns its Action,
 * or null.
 */
package com.ralmetix.protocol.action;

public class ActionFacade {
	private static ActionFacade instance;
	
	public static ActionFacade getInstance(){
		if(instance == null)
		     instance = new ActionFacade();
		return instance;
	}
	
	public Action resolve(String url){
		return ActionRouter.getInstance().resolve(url);
	}
	
	
}
