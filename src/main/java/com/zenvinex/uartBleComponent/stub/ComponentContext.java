/*
 * Holds one host binding (the peer object, app id and Android context) plus the peer Method
 * objects that Component resolves once and then reuses; the fields are package-private, so only
 * this package reads or writes them.
 */
package com.zenvinex.uartBleComponent.stub;

import android.content.Context;

import java.lang.reflect.Method;

public class ComponentContext {
	Object peer;
	String appId;
	Context androidContext;
	boolean methodLoaded = false;
	
	public ComponentContext(Object obj, String appId, Context context) {
		this.peer = obj;
		this.appId = appId;
		this.androidContext = context;
		
	}
	
	Method method_helper_getImage;
	Method method_helper_getRealpathOfUri;
	Method method_helper_setCacheItem;
	Method method_helper_getCacheItem;
	Method method_helper_removeCacheItem;
	Method method_helper_callJsScript;
	Method method_helper_setValue;
	Method method_helper_getValue;
	Method method_helper_setRequestCode;
}
