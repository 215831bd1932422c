/*
 * DataLoadHandler preset with one shared NdDataParser; the Looper constructor also passes a chosen
 * looper on.
 */
package com.tormelin.common.data;

import android.os.Looper;

public class DefaultDataLoader extends DataLoadHandler
{
	public static final NdDataParser DEFAULT_PARSER = new NdDataParser();

	public DefaultDataLoader()
	{
		super(DEFAULT_PARSER);
	}
	public DefaultDataLoader(Looper looper) 
	{
		super(looper,DEFAULT_PARSER);
	}

}
