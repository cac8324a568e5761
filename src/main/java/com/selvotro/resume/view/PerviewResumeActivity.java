/*
 * Fetches a resume's display HTML with a SOAP call on an AsynRequestServiceThread and shows it in
 * a WebView. The worker's resolveMethod strips the XML declaration and wraps the remainder in an
 * html body. UpdateView then posts the result to mhanlder as message 1, and errors post message 2.
 * The handler configures and loads the WebView only for message 1, and closes the progress dialog
 * opened in onCreate in both cases.
 */
package com.selvotro.resume.view;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;

import com.selvotro.BaseActivity;
import com.selvotro.R;
import com.util.AsynRequestServiceThread;
import com.util.Tools;
import com.util.WebServiceHelper;

import org.ksoap2.serialization.SoapObject;
import org.kxml2.kdom.Element;

/**
 * 预览个人资料
 *
 */
public class PerviewResumeActivity extends BaseActivity
{
	private WebView webView;
    private Dialog dialog;
	private Handler mhanlder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.periew_resumeinfo_layout);
		
		// The Handler is created on the main thread, so results posted from the request thread
		// update views there.
		mhanlder = new Handler(){
			
			@Override
			public void handleMessage(Message msg)
			{
				// The back button drops webView, so a reply that comes after it is not shown.
				if(msg.what == 1 && webView != null){
					webView.setVerticalScrollBarEnabled(true);
					webView.setHorizontalScrollBarEnabled(true);
					webView.getSettings().setJavaScriptEnabled(true);
			        webView.getSettings().setSupportZoom(true); 
			        webView.getSettings().setSavePassword(true); 
					webView.requestFocus();
					// The string is loaded as HTML content, not fetched as a URL.
					webView.loadDataWithBaseURL("about:blank",msg.obj.toString(), "text/html", "utf-8", null);
				}
				if(dialog!=null)dialog.cancel();
			}
			
		};
		
		(findViewById(R.id.back_activity_button)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				webView=null;
				finish();
			}
		});
		// The handler closes this dialog on either message.
		dialog = Tools.progressDialogShow(this);
		webView = (WebView)findViewById(R.id.perview_webView);
		final String resumeId = getIntent().getExtras().getString("resumeId");
		@SuppressWarnings("unchecked")
		AsynRequestServiceThread<String> jobrequest = new AsynRequestServiceThread<String>(false, new AsynRequestServiceThread.AsynResolveAndUpdateViewInterface<String>() {
			
			@Override
			public String resolveMethod(Object data) {
				// Only that exact declaration text is removed; any other prolog stays in the body.
				String html = data.toString().replace("<?xml version=\"1.0\" encoding=\"utf-8\" ?>","");
				html = "<html><head></head><body>"+html+"</body></html>";
				return html;
			}
			@Override
			public void UpdateView(String obj) {
				Message msg = new Message();
				msg.obj = obj;
				msg.what=1;
				mhanlder.sendMessage(msg);
			}
			@Override
			public void DataErrorOrRequestError(String message,boolean isRequestTimeOut) {
				// The message text and timeout flag are dropped; message 2 only closes the dialog.
				Message msg = new Message();
				msg.what=2;
				mhanlder.sendMessage(msg);
			}
		},new WebServiceHelper.InsertSoapObject() {
			
			@Override
			public void setSoapObjectProperty(SoapObject so) {
				so.addProperty("Resumeid",resumeId);
			}
		});
		jobrequest.setUrl(getResources().getString(R.string.EditResumeUrl));
		jobrequest.setNamespace("http://PersonResume.jobsite.example/");
		jobrequest.setSoapHeaderContext(new WebServiceHelper.InsertSoapHeader(){

			@Override
			public void setShopHeader(Element[] e, String nameSpace){
				// The user name and password cached in Tools go into the SOAP header.
				Tools.addUserDefalutShopHeander(e,nameSpace,Tools.userdNameCache,Tools.passwordCache);
			}
			
		});
		jobrequest.setMethodName("GetResumeShowHtml");
		// URL, namespace, header and method name are all set before start().
		jobrequest.start();
		
		setTitleStyle();
	}
}
