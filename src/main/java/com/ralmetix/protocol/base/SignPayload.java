/*
 * Supplies the payload text and signature that SignedRequest folds into a request.
 */
package com.ralmetix.protocol.base;

public interface SignPayload {

	public String getPayload();

	public String getSign();
	
	public String toString();

}
