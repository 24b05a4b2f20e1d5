/*
 * Base class for a component driven by a host, which calls set, get and call; the helper methods
 * send requests back to a host peer object through reflection. The host must pass a
 * ComponentContext to _sys_initComponent before init or any helper runs. On first helper use,
 * initPeerClassMethod looks up nine peer methods by name and caches them in that context. Each
 * helper then invokes its cached Method, logs any failure and returns a fallback such as null,
 * false or an empty string instead of throwing. init passes the context, app id and project name
 * to the ResManager singleton.
 */
package com.zenvinex.uartBleComponent.stub;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

public abstract class Component{

	/**
	 * Null until _sys_initComponent runs, and every helper dereferences it.
	 */
	private ComponentContext componentContext_;
	
	public abstract View getView();
	
	/**
	 * 实现set
	 */
	public abstract void set(String name,String value);
	/**
	 * 实现 get
	 */
	public abstract String get(String name);
	
	/**
	 * 实现call
	 */
	public abstract String call(String functionName,String argv1, String argv2, String argv3,String argv4, String argv5, String argv6, String argv7);
	
	public void addChildElement(String id, Object element){}

	public void onActivityResult(Integer requestCode,Object attatchObj){
	}
	public String helper_getAppId(){
		return componentContext_.appId;
	}
	
	public Context helper_getAndroidContext(){
		return componentContext_.androidContext;
	}
	
	/**
	 * Returns true when the peer methods are already cached or when all lookups succeed now. If
	 * any lookup fails, methodLoaded stays false, so the next helper call repeats all nine
	 * lookups, and the current caller returns its fallback value.
	 */
	private boolean initPeerClassMethod(){
		boolean success = true;
		
		if(!componentContext_.methodLoaded){
			Class peerClass = componentContext_.peer.getClass();
			Class[] arglist = new Class[]{String.class};
		
			try{
				componentContext_.method_helper_getImage = peerClass.getMethod("helper_getImage", arglist);
				// getMethod finds only public methods; setAccessible lets invoke skip the access
				// check, which would still apply if the peer's class itself is not public.
				componentContext_.method_helper_getImage.setAccessible(true);
				arglist = new Class[]{String.class};
				componentContext_.method_helper_getRealpathOfUri = peerClass.getMethod("helper_getRealpathOfUri", arglist);
				componentContext_.method_helper_getRealpathOfUri.setAccessible(true);
				arglist = new Class[]{String.class,String.class};
				componentContext_.method_helper_setCacheItem = peerClass.getMethod("helper_setCacheItem", arglist);
				componentContext_.method_helper_setCacheItem.setAccessible(true);
				arglist = new Class[]{String.class};
				componentContext_.method_helper_getCacheItem = peerClass.getMethod("helper_getCacheItem", arglist);
				componentContext_.method_helper_getCacheItem.setAccessible(true);
				arglist = new Class[]{String.class};
				componentContext_.method_helper_removeCacheItem = peerClass.getMethod("helper_removeCacheItem", arglist);
				componentContext_.method_helper_removeCacheItem.setAccessible(true);
				arglist = new Class[]{String.class};
				componentContext_.method_helper_callJsScript = peerClass.getMethod("helper_callJsScript", arglist);
				componentContext_.method_helper_callJsScript.setAccessible(true);
				arglist = new Class[]{String.class};
				componentContext_.method_helper_setValue = peerClass.getMethod("helper_setValue", arglist);
				componentContext_.method_helper_setValue.setAccessible(true);
				arglist = new Class[]{};
				componentContext_.method_helper_getValue = peerClass.getMethod("helper_getValue", arglist);
				componentContext_.method_helper_getValue.setAccessible(true);
				// Looked up with Integer, not int, so the peer must declare an Integer parameter;
				// invoke boxes the int that helper_setRequestCode passes.
				arglist = new Class[]{Integer.class};
				componentContext_.method_helper_setRequestCode = peerClass.getMethod("helper_setRequestCode", arglist);
				componentContext_.method_helper_setRequestCode.setAccessible(true);
	
				componentContext_.methodLoaded = true;
			}catch(Throwable t){
				Log.e("Component","Connect peer component class method fail ",t);
				t.printStackTrace();
				success = false;
			}
		}
		
		return success;
	}
	
	/**
	 * Yields null when the lookup fails, when the call throws, or when the peer returns something
	 * other than a Drawable, because the failed cast is caught as well.
	 */
	public Drawable helper_getImage(String filename){
		Drawable result = null;
		if(!initPeerClassMethod()){
			return result;
		}
		
		try{
			result = (Drawable)componentContext_.method_helper_getImage.invoke(componentContext_.peer, filename);
		}catch(Throwable t){
			Log.e("Component","Invoke peer getImage fail",t);
			return null;
		}
		return result;
	}
	
	
	public String helper_getRealpathOfUri(String uri){
		String result = null;
		if(!initPeerClassMethod()){
			return result;
		}
		
		try{
			result = (String)componentContext_.method_helper_getRealpathOfUri.invoke(componentContext_.peer, uri);
		}catch(Throwable t){
			Log.e("Component","Invoke peer helper_getRealpathOfUri fail",t);
			return null;
		}
		return result;
	}
	
	public void helper_setCacheItem(String key,String value){
		if(!initPeerClassMethod()){
			return ;
		}
		
		try{
			componentContext_.method_helper_setCacheItem.invoke(componentContext_.peer, key, value);
		}catch(Throwable t){
			Log.e("Component","Invoke peer helper_setCacheItem fail",t);
			return ;
		}
	}
	
	public String helper_getCacheItem(String key){
		String result = null;
		if(!initPeerClassMethod()){
			return result;
		}
		
		try{
			result = (String)componentContext_.method_helper_getCacheItem.invoke(componentContext_.peer, key);
		}catch(Throwable t){
			Log.e("Component","Invoke peer helper_getCacheItem fail",t);
			return null;
		}
		return result;
	}
	
	public void helper_removeCacheItem(String key){
		if(!initPeerClassMethod()){
			return ;
		}
		
		try{
			componentContext_.method_helper_removeCacheItem.invoke(componentContext_.peer, key);
		}catch(Throwable t){
			Log.e("Component","Invoke peer helper_removeCacheItem fail",t);
			return ;
		}
	}
	
	/**
	 * A null from the peer passes the Boolean cast but fails when it is unboxed to boolean; that
	 * NullPointerException is caught and reported as false.
	 */
	public boolean helper_callJsScript(String script){
		if(!initPeerClassMethod()){
			return false;
		}
		
		boolean result = false;
		try{
			Log.d("Component","Call script:"+script);
			result = (Boolean)componentContext_.method_helper_callJsScript.invoke(componentContext_.peer, script);
		}catch(Throwable t){
			Log.e("Component","Invoke peer helper_callJsScript fail, script:"+script,t);
			return false;
		}
		return result;
	}
	
	public void helper_setValue(String value){
		if(!initPeerClassMethod()){
			return ;
		}
		try{
			Log.d("Component","setValue:"+value);
			componentContext_.method_helper_setValue.invoke(componentContext_.peer, value);
	
		}catch(Throwable t){
			Log.e("Component","Invoke peer helper_setValue fail, value:"+value,t);
		}
	}
	
	public void helper_setRequestCode(int value){
		if(!initPeerClassMethod()){
			return ;
		}
		try{
			componentContext_.method_helper_setRequestCode.invoke(componentContext_.peer, value);
	
		}catch(Throwable t){
			Log.e("Component","Invoke peer helper_setRequestCode fail, value:"+value,t);
		}
	}
	/**
	 * Unlike the other getters, this one falls back to an empty string, not null, when the lookup
	 * fails, when the call throws, or when the peer returns null.
	 */
	public String helper_getValue(){
		String value = "";
		if(!initPeerClassMethod()){
			return value;
		}
		try{
			Log.d("Component","getValue:");
			Object ret = componentContext_.method_helper_getValue.invoke(componentContext_.peer);
			if(ret!=null){
				value = (String)ret;
			}
		}catch(Throwable t){
			Log.e("Component","Invoke peer helper_getValue fail, value:",t);
		}
		return value;
	}
	// -------------------
	public boolean _sys_initComponent(Object componentContext){
		// Throws ClassCastException for an argument that is not a ComponentContext; otherwise it
		// returns true.
		componentContext_ = (ComponentContext)componentContext;
	
		return true;
	}
	
	public abstract void release();
	
	/**
	 * Public and set by the host before init; init forwards it unchanged, so a null here replaces
	 * ResManager's default project name.
	 */
	public String projectName_;
	public void setProjectName(String projectName) {
		projectName_ = projectName;
	}
	
	/**
	 * Calls helper_getAndroidContext and helper_getAppId, so it throws NullPointerException unless
	 * _sys_initComponent has run first.
	 */
	public void init(){
		ResManager.getInstance().init(helper_getAndroidContext(), helper_getAppId(), projectName_);
	}
}
