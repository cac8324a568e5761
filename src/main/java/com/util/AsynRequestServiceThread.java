/*
 * Makes one SOAP call through WebServiceHelper on its own thread and hands the text reply to a
 * callback. The caller sets url, namespace, method name and an optional header before start().
 * run() sends failures to DataErrorOrRequestError; otherwise it passes the reply to resolveMethod
 * and the result to UpdateView. All callbacks run on this worker thread, not the UI thread.
 */
package com.util;

import android.util.Log;

public class AsynRequestServiceThread<E>  extends Thread {
	private String namespace;
	private String methodName;
	private String url;
	private WebServiceHelper.InsertSoapObject myIso;
	final WebServiceHelper web=new WebServiceHelper();
	AsynResolveAndUpdateViewInterface<E> asyninterface=null;
	private boolean isUserOpera=true;
	/**
	 * 
	 * @param isUserOperating 是否为用户操作
	 */
	public AsynRequestServiceThread(boolean isUserOperating,AsynResolveAndUpdateViewInterface<E> asyninterface, WebServiceHelper.InsertSoapObject iso){
		this.asyninterface=asyninterface;
		web.setInsertSoapObject(iso);
		isUserOpera=isUserOperating;   //是否为用户的相应操作
	}
	public void setSoapHeaderContext(WebServiceHelper.InsertSoapHeader shopHeader){
		web.setSoapHeader(shopHeader);
	}
	@Override
	public void run() {
		String resultData = web.RequestService(namespace, url, methodName) ;
	
	// A null reply and the literal text "Connection timed out" are both errors. The message is the
	// fixed server-failure text when the helper reports a timeout, the generic retry text for
	// null, or else the reply itself.
	if (resultData == null||resultData.equals("Connection timed out")) {
		asyninterface.DataErrorOrRequestError((web.isRequestTimeOut())?"请求服务器失败,请稍候再试！":(resultData==null)?"请求失败,请稍候再试!":resultData ,web.isRequestTimeOut());
		return;
	} 
	// Only replies whose first character is "<" get an XML declaration prepended; any other text
	// reaches resolveMethod unchanged.
	if (resultData.indexOf("<") ==0) {
		resultData = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>" + resultData;
	}
	Log.i("DataString", resultData);
	// The resolver receives the String reply typed as Object.
	E object = asyninterface.resolveMethod(resultData);
	asyninterface.UpdateView(object);
}
		public void setMethodName(String methodName) {
			this.methodName = methodName;
		}
		public void setNamespace(String namespace) {
			this.namespace = namespace;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public interface AsynResolveAndUpdateViewInterface<E>{
			//解析返回的字符串  返回解析后的对象  
			E resolveMethod(Object obj);
			//处理错误与更新UI
			void DataErrorOrRequestError(String errorInformation,boolean isRequestTimeOut);
			void UpdateView(E obj);
		}
		
}
