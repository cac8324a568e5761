/*
 * Wraps the app's remote calls. Each public method builds an AsynRequestServiceThread with three
 * callbacks: resolve the raw reply, update on a result, and report an error. It then sets a
 * service URL from string resources, a namespace and a SOAP method name, and starts the thread.
 * Results reach the caller only as Message objects posted to the Handler given to the constructor.
 * Each message is keyed by an ID the caller passes in, or by fixed codes such as 4626, 3549, 8481
 * and 819. Several methods also store parsed results in static fields of Tools, appending to a
 * list that already exists. Header-bearing calls read Tools.userdNameCache and passwordCache,
 * which requestUserLogin fills.
 */
package com.util;

import static com.util.Tools.addUserDefalutShopHeander;
import static com.util.Tools.applyJobRecordList;
import static com.util.Tools.companyColletionList;
import static com.util.Tools.examineVitaeList;
import static com.util.Tools.jobCollectionList;
import static com.util.Tools.jobComprehensiveInfos;
import static com.util.Tools.jobSort;
import static com.util.Tools.jobdetails;
import static com.util.Tools.jobinfoList;
import static com.util.Tools.passwordCache;
import static com.util.Tools.userdNameCache;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.entity.CompanyDetails;
import com.entity.ExamineVitae;
import com.entity.JobComprehensiveInfo;
import com.entity.JobInfo;
import com.entity.PersonalInfo;
import com.entity.VersionDescription;
import com.selvotro.R;
import com.util.AsynRequestServiceThread.AsynResolveAndUpdateViewInterface;
import com.util.WebServiceHelper.InsertSoapHeader;
import com.util.WebServiceHelper.InsertSoapObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.ksoap2.serialization.SoapObject;
import org.kxml2.kdom.Element;

/**
 * 请求数据类
 */
public class RequestServiceClass {

	/**
	 * Every outcome reaches the caller only through messages posted to this handler; nothing is
	 * returned directly from the public methods.
	 */
	private Handler handler;

	/**
	 * One parser shared by every request started from this instance; ItemNewsDetails is the
	 * exception and creates a new parser on each resolve.
	 */
	private  final CommXmlResolve comResolve = new CommXmlResolve();

	/**
	 * Used only to read the service URLs from string resources before each request starts.
	 */
	private Context mcontext;

	 /**
	  * Shared between the resolve and update steps of GetJobItemDetails. It is set when the
	  * resolve step has already posted the server's own text for a non-XML reply, so the update
	  * step skips its generic error. It is reset at the start of each GetJobItemDetails call.
	  */
	 boolean isErrorShowed = false;

	public RequestServiceClass(Handler mhandler, Context _mcontext) {
		this.handler = mhandler;
		this.mcontext = _mcontext;
	}

	/**
	 * Posts form fields to a fixed HTTP endpoint on a plain thread, bypassing the SOAP helper, and
	 * sends the split reply to the handler under completeId. A non-200 status, an empty body or
	 * any exception produces no message at all, so the caller gets no completion or failure signal
	 * in those cases.
	 */
	public void getNiYu(final int completeId) {
		Thread thread = new Thread(new Runnable() {

			public void run() {
				HttpPost httpPost =  new HttpPost("http://wap.unidust.cn/api/searchout.do");

				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("type", "web"));
				list.add(new BasicNameValuePair("ch", "1006"));
				list.add(new BasicNameValuePair("appid", "YOUR_APP_ID"));
				try {
					HttpClient client = new DefaultHttpClient();
					httpPost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
					HttpResponse response = client.execute(httpPost);
					// Only a 200 response whose body is non-empty reaches the handler; every other
					// path ends silently.
					if (response.getStatusLine().getStatusCode() == 200) {
						String strResult =  EntityUtils.toString(response.getEntity(), "UTF-8");
						if (strResult != null && !strResult.equals("")) {
							Message mesage = new Message();
							mesage.what = completeId;
							// The message object is a String array built by repString, not the raw
							// reply text.
							mesage.obj = repString(strResult);
							handler.sendMessage(mesage);
						}
					}
				} catch ( Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	/**
	 * Cleans the reply and cuts it into pieces. It removes "<br>" and a fixed marker, splits on a
	 * fixed delimiter and keeps only the non-empty pieces. Example, writing D for the delimiter:
	 * "DaDb" splits to ["", "a", "b"], and the result is ["a", "b"] with the leading empty piece
	 * dropped.
	 */
	private String[] repString(String resultString) {
		// replaceAll takes a regex, but "<br>" has no special characters, so it matches literally;
		// the second marker is removed with plain replace.
		String str = resultString.replaceAll("<br>", "").replace("【来自虫洞软件】", "");
		List<String> textNis = new ArrayList<String>();
		String[] nis = null;
		try {
			nis = str.split("【IN语】");
			for (int z = 0; z < nis.length; z++) {
				if (!nis[z].equals("") ) {
					textNis.add(nis[z]);
				}
			}
			// Rebuilds the array from the filtered list so its length equals the number of
			// non-empty pieces, not the raw split count.
			nis =new String[textNis.size()];
			textNis.toArray(nis);
		} catch ( Exception e) {
			e.printStackTrace();
		}
		return nis;
	}

	public void getJobJoke(String jokeType) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
			}
		});
		thread.start();
	}

	/**
	 * Fetches one page of job listings from the job service, appends it to Tools.jobinfoList and
	 * keeps that list sorted with jobSort. Supplying any value in mark adds the credential header.
	 * Only the presence of a value matters; its content is never read.
	 */
	public void searchJobList(InsertSoapObject soapObject, final int timeOutId, final int failureID, final int completeId, String methodName, int... mark) {
		AsynRequestServiceThread<List<JobInfo>> jobrequest = new AsynRequestServiceThread<List<JobInfo>>(false, new AsynResolveAndUpdateViewInterface<List<JobInfo>>() {

			public List<JobInfo> resolveMethod(Object data)

			{
				// A parse exception is caught and yields null, which UpdateView handles the same
				// way as an empty page.
				List<JobInfo> infolist = null;
				try {
					infolist = comResolve.ResolveJobInfoListOrCollectionJobOrApplyJob(data);
				} catch ( Exception e) {
					e.printStackTrace();
				}
				return infolist;
			}

			public void UpdateView(List<JobInfo> obj) {
				Message msg = new Message();
				// A null or empty page sends no message, so the caller receives nothing for a page
				// with no rows.
				if (obj != null && obj.size() != 0) {
					// The first page is stored by reference as the shared list, and later pages
					// are appended to it. The list therefore only grows until something else
					// resets Tools.jobinfoList.
					if (jobinfoList == null)
						jobinfoList = obj;
					else
						jobinfoList.addAll(obj);
					msg.what = completeId;
					handler.sendMessage(msg);
				}
				// Sorting runs after the completion message is posted. It also runs when the page
				// was empty, which re-sorts whatever list already exists.
				if(jobinfoList!=null)
					Collections.sort(jobinfoList, jobSort);
			}

			public void DataErrorOrRequestError(String message, boolean isRequestTimeOut) {
				Message msg = new Message();
				// Only a timeout carries the error text in msg.obj; other failures post failureID
				// with no text.
				if (isRequestTimeOut) {
					msg.what = timeOutId;
					msg.obj = message;
					handler.sendMessage(msg);
				} else {
					msg.what = failureID;
					handler.sendMessage(msg);
				}
			}

		}, soapObject);
		jobrequest.setUrl(mcontext.getResources().getString(R.string.JobServicesUrl));
		// Called with no mark argument, the request goes out without the user name and password
		// header.
		if (mark.length > 0) {
			jobrequest.setSoapHeaderContext(new InsertSoapHeader() {
				public void setShopHeader(Element[] elements, String namespace) {
					addUserDefalutShopHeander(elements, namespace, userdNameCache, passwordCache);
				}
			});

		}
		jobrequest.setNamespace("http://PersonJobs.jobsite.example/");
		jobrequest.setMethodName(methodName);
		jobrequest.start();

	}

	/**
	 * Calls NewLogin on the person service. On success it stores the parsed profile in
	 * Tools.loginedPersonalInfo and posts loginSuccessMsgID; a null result posts
	 * loginFailureMsgId. When isLoginCallback is true, it also caches the credentials in Tools and
	 * persists them to _userConfig.
	 */
	public void requestUserLogin(InsertSoapObject soapObject, InsertSoapHeader header, final boolean isLoginCallback, final String userName, final String password,final SharedPreferences _userConfig,final boolean isAutoLoginSate,final boolean isRememberSate,final int loginSuccessMsgID,final int loginFailureMsgId) {
		AsynRequestServiceThread<PersonalInfo> jobrequest = new AsynRequestServiceThread<PersonalInfo>(true, new AsynResolveAndUpdateViewInterface<PersonalInfo>() {

			public PersonalInfo resolveMethod(Object data)

			{
				PersonalInfo pinfo = null;
				// The reply is expected as a GUID and profile XML joined by the separator.
				// Example: "abc↑<xml>" sets Tools.UserGuid to "abc" and parses "<xml>". A reply
				// without the separator returns null and is reported as a login failure.
				if (data.toString().indexOf("↑") >= 0) {
					try {
						String[] datas = ((String) data).split("↑");
						// UserGuid is assigned before parsing, so it keeps the new value even when
						// parsing the second part throws.
						Tools.UserGuid = datas[0];
						pinfo = comResolve.ResolveLoginedPersoanlInfo(datas[1]);
					} catch ( Exception e) {

						e.printStackTrace();
					}
				}

				return pinfo;
			}

			public void UpdateView(PersonalInfo obj) {
				Message msg = new Message();
				if (obj != null) {
					// Only a login with isLoginCallback true writes credentials; otherwise the
					// call only refreshes loginedPersonalInfo.
					if(isLoginCallback){
						Tools.userdNameCache = userName;
						Tools.passwordCache = password;
						// Locks on the preferences object so writers that synchronize on the same
						// object cannot interleave their edits.
						synchronized (_userConfig) {
							SharedPreferences.Editor editor = _userConfig.edit();
							editor.putBoolean("AUTO_LOING_STATE",isAutoLoginSate);
							// The saved values are the Tools caches assigned just above, that is,
							// the userName and password arguments.
							editor.putString("USERNAME", userdNameCache);
							editor.putString("PASSWORD", passwordCache);
							editor.commit();

						}
					}
					Tools.loginedPersonalInfo = obj;
					msg.what = loginSuccessMsgID;
					// The success message carries isLoginCallback so the receiver can tell which
					// kind of login succeeded.
					msg.obj = isLoginCallback;
					handler.sendMessage(msg);
				}else{
					msg.what = loginFailureMsgId;
					handler.sendMessage(msg);
				}
			}

			public void DataErrorOrRequestError(String message, boolean isRequestTimeOut) {

				Message msg = new Message();
				// Errors and timeouts go out under the fixed code 4626 with the error text;
				// neither login message ID is used on this path.
				msg.what = 4626;
				msg.obj =message;
				handler.sendMessage(msg);
			}

		}, soapObject);
		jobrequest.setUrl(mcontext.getResources().getString(R.string.PersonServicesUrl));
		jobrequest.setNamespace("http://PersonSeavices.jobsite.example/");
		jobrequest.setMethodName("NewLogin");
		jobrequest.setSoapHeaderContext(header);
		jobrequest.start();

	}

	/**
	 * Loads a page of records from the person service with the credential header.
	 * isCollectionCompany selects both the parser mode and which Tools list receives the rows:
	 * companyColletionList when true, examineVitaeList when false.
	 */
	public void requestExamineVitaeOrCollectionCompany(InsertSoapObject soapObject, String methodName, final int messageID, final boolean isCollectionCompany) {
		AsynRequestServiceThread<List<ExamineVitae>> jobrequest = new AsynRequestServiceThread<List<ExamineVitae>>(true, new AsynResolveAndUpdateViewInterface<List<ExamineVitae>>() {

			public List<ExamineVitae> resolveMethod(Object data)

			{
				List<ExamineVitae> list = null;
				try {
					// Only the text after the first separator is parsed. A reply without one
					// throws inside the try, and the method returns null.
					String[] datas = ((String) data).split("↑");
					list = comResolve.RecsolveExamineVitaeOrCollectionCompany(datas[1], isCollectionCompany);
				} catch ( Exception e) {
					e.printStackTrace();
				}
				return list;
			}

			public void UpdateView(List<ExamineVitae> obj) {
				if (handler != null) {
					Message msg = new Message();
					// Existing lists are appended to rather than replaced, matching the paging
					// pattern of searchJobList.
					if (obj != null && obj.size() != 0) {
						if (isCollectionCompany) {
							if (companyColletionList == null)
								companyColletionList = obj;
							else
								companyColletionList.addAll(obj);
						} else {
							if (examineVitaeList == null)
								examineVitaeList = obj;
							else
								examineVitaeList.addAll(obj);
						}
						msg.what = messageID;
						handler.sendMessage(msg);
					} else {
						// An empty or unparsable result is reported under 4626 with a fixed text.
						// This is separate from a request failure, which posts 3549 with no text.
						msg.what = 4626;
						msg.obj = "暂无记录";
						handler.sendMessage(msg);
					}
				}
			}

			public void DataErrorOrRequestError(String message, boolean isRequestTimeOut) {
				Message msg = new Message();
				msg.what = 3549;
				handler.sendMessage(msg);
			}

		}, soapObject);
		jobrequest.setUrl(mcontext.getResources().getString(R.string.PersonServicesUrl));
		jobrequest.setNamespace("http://PersonSeavices.jobsite.example/");
		jobrequest.setSoapHeaderContext(new InsertSoapHeader() {
			public void setShopHeader(Element[] elements, String namespace) {
				addUserDefalutShopHeander(elements, namespace, userdNameCache, passwordCache);
			}
		});
		jobrequest.setMethodName(methodName);
		jobrequest.start();
	}

	/**
	 * Calls ReturnJobRecommend without a credential header and passes the raw reply string to the
	 * caller unparsed.
	 */
	public void shareJobOrCompany(InsertSoapObject soapObject, final int messageID) {
		AsynRequestServiceThread<String> jobrequest = new AsynRequestServiceThread<String>(true, new AsynResolveAndUpdateViewInterface<String>() {

			public String resolveMethod(Object data)

			{
				return data.toString();
			}

			public void UpdateView(String obj) {
				if (handler != null) {
					Message msg = new Message();
					msg.obj = obj;
					msg.what = messageID;
					handler.sendMessage(msg);
				}
			}

			public void DataErrorOrRequestError(String message, boolean isRequestTimeOut) {
				if (handler != null) {
					Message msg = new Message();
					msg.what = 4626;
					msg.obj = message;
					handler.sendMessage(msg);
				}
			}
		}, soapObject);
		jobrequest.setUrl(mcontext.getResources().getString(R.string.PersonServicesUrl));
		jobrequest.setNamespace("http://PersonSeavices.jobsite.example/");
		jobrequest.setMethodName("ReturnJobRecommend");
		jobrequest.start();
	}

	/**
	 * Runs the caller-named person-service method with the credential header and posts only the
	 * text after the first separator. Example: "x↑ok↑y" yields "ok".
	 */
	public void JobOperatingReturnString(InsertSoapObject soapObject, String methodName, final int messageID) {
		AsynRequestServiceThread<String> jobrequest = new AsynRequestServiceThread<String>(true, new AsynResolveAndUpdateViewInterface<String>() {
			public String resolveMethod(Object data)
			{
				return ((String) data).split("↑")[1];
			}

			public void UpdateView(String obj) {
				if (handler != null) {
					Message msg = new Message();
					msg.obj = obj;
					msg.what = messageID;
					handler.sendMessage(msg);
				}

			}

			public void DataErrorOrRequestError(String message, boolean isRequestTimeOut) {
				if (handler != null) {
					Message msg = new Message();
					msg.what = 4626;
					msg.obj = message;
					handler.sendMessage(msg);
				}
			}
		}, soapObject);
		jobrequest.setUrl(mcontext.getResources().getString(R.string.PersonServicesUrl));
		jobrequest.setNamespace("http://PersonSeavices.jobsite.example/");
		jobrequest.setSoapHeaderContext(new InsertSoapHeader() {
			public void setShopHeader(Element[] elements, String namespace) {
				addUserDefalutShopHeander(elements, namespace, userdNameCache, passwordCache);
			}
		});
		jobrequest.setMethodName(methodName);
		jobrequest.start();
	}

	/**
	 * Works in two modes. With isLookCompany true, the parser fills Tools.jobComprehensiveInfos in
	 * place, resolve returns null, and UpdateView posts messageID whatever was parsed. With
	 * isLookCompany false, the parsed job list is posted as msg.obj, and a null or empty list
	 * posts 4626 with no text.
	 */
	public void PageLoadCompanyOtherJobList(InsertSoapObject soapObject, final boolean isLookCompany, String methodName, final int messageID) {
		AsynRequestServiceThread<List<JobInfo>> jobrequest = new AsynRequestServiceThread<List<JobInfo>>(false, new AsynResolveAndUpdateViewInterface<List<JobInfo>>() {
			@SuppressWarnings("unchecked")
			public List<JobInfo> resolveMethod(Object data)
			{
				List<JobInfo> jobs = null;
				try {
					// In this branch jobs stays null, so the update step must not rely on obj when
					// isLookCompany is true.
					if (isLookCompany) // 查看公司
						comResolve.ResolveCompanyOther(data, jobComprehensiveInfos);
					else
						// 返回集合
						jobs = comResolve.ResolveCompanyOther(data, null);
				} catch ( Exception e) {
					e.printStackTrace();
				}
				return jobs;
			}

			@SuppressWarnings("unchecked")
			public void UpdateView(List<JobInfo> obj) {
				Message msg = new Message();
				// The look-company path reports success without checking the parse result; the
				// receiver reads Tools.jobComprehensiveInfos instead.
				if (isLookCompany) {
					msg.what = messageID;
					handler.sendMessage(msg);
				} else {
					if (obj != null && obj.size() > 0) {
						msg.obj = obj;
						msg.what = messageID;
						handler.sendMessage(msg);
					} else {
						msg.what = 4626;
						handler.sendMessage(msg);
					}

				}
			}

			public void DataErrorOrRequestError(String message, boolean isRequestTimeOut) {
				if (handler != null) {
					Message msg = new Message();
					msg.what = 4626;
					msg.obj = message;
					handler.sendMessage(msg);
				}
			}

		}, soapObject);
		jobrequest.setUrl(mcontext.getResources().getString(R.string.JobServicesUrl));
		jobrequest.setNamespace("http://PersonJobs.jobsite.example/");
		jobrequest.setMethodName(methodName);
		jobrequest.start();
	}

	/**
	 * Same paging and append pattern as requestExamineVitaeOrCollectionCompany. Here isApplyRecord
	 * selects applyJobRecordList or jobCollectionList, and the list parser is the same one
	 * searchJobList uses.
	 */
	public void JobApplyRecordOrJobCollectionRecord(final boolean isApplyRecord, InsertSoapObject soapObject, String methodName, final int messageID) {

		AsynRequestServiceThread<List<JobInfo>> jobrequest = new AsynRequestServiceThread<List<JobInfo>>(true, new AsynResolveAndUpdateViewInterface<List<JobInfo>>() {

			public List<JobInfo> resolveMethod(Object data)

			{
				List<JobInfo> list = null;
				try {
					String[] datas = ((String) data).split("↑");
					// Logs the full raw reply, including the part before the separator, on every
					// call.
					Log.i("RequestData", data.toString());
					list = comResolve.ResolveJobInfoListOrCollectionJobOrApplyJob(datas[1]);

				} catch ( Exception e) {
					e.printStackTrace();
				}
				return list;
			}

			public void UpdateView(List<JobInfo> obj) {
				Message msg = new Message();
				if (obj != null && obj.size() != 0) {
					if (isApplyRecord) {
						if (applyJobRecordList != null) {
							applyJobRecordList.addAll(obj);
						} else {
							applyJobRecordList = obj;
						}
					} else {
						if (jobCollectionList != null)
							jobCollectionList.addAll(obj);
						else
							jobCollectionList = obj;
					}
					msg.what = messageID;
					handler.sendMessage(msg);
				} else {
					// Empty results post 4626 with a fixed text, while transport or data errors
					// post 3549 with no text; the two are kept apart.
					msg.what = 4626;
					msg.obj = "暂无记录";
					handler.sendMessage(msg);
				}
			}

			public void DataErrorOrRequestError(String message, boolean isRequestTimeOut) {
				Message msg = new Message();
				msg.what = 3549;
				handler.sendMessage(msg);
			}

		}, soapObject);
		jobrequest.setUrl(mcontext.getResources().getString(R.string.PersonServicesUrl));
		jobrequest.setNamespace("http://PersonSeavices.jobsite.example/");
		jobrequest.setMethodName(methodName);
		jobrequest.setSoapHeaderContext(new InsertSoapHeader() {
			public void setShopHeader(Element[] elements, String namespace) {
				addUserDefalutShopHeander(elements, namespace, userdNameCache, passwordCache);
			}
		});

		jobrequest.start();
	}

	/**
	 * Requests GetJobInfo for one job ID and stores the result in Tools.jobdetails. A reply
	 * containing "<root>" is parsed; any other non-empty reply is posted as is under 4626 from the
	 * resolve step. A null or empty reply leads to the generic retry text in UpdateView.
	 */
	public void GetJobItemDetails(final int messageID, final String jobID) {
		isErrorShowed = false;
		AsynRequestServiceThread<JobInfo> jobrequest = new AsynRequestServiceThread<JobInfo>(false, new AsynResolveAndUpdateViewInterface<JobInfo>() {

			public JobInfo resolveMethod(Object data)

			{
				JobInfo info = null;
				// The check runs before toString, so a null reply skips both the parse and the
				// direct error post.
				if (data != null && !data.equals("")) {
					String dataStr = data.toString();
					if (dataStr.indexOf("<root>") >= 0) {
						try {
							info = comResolve.ResolveJobInfo(data);
						} catch ( Exception e) {
							e.printStackTrace();
						}

					} else {
						Message msg = new Message();
						msg.obj = dataStr;
						msg.what = 4626;
						handler.sendMessage(msg);
						// This flag tells UpdateView that the server text was already posted, so
						// the user does not receive two error messages for one request.
						isErrorShowed = true;
					}

				}
				return info;
			}

			public void UpdateView(JobInfo obj) {

				Message msg = new Message();
				// Clearing jobdetails first means a failed request never leaves the previous job's
				// details in place.
				jobdetails = null;
				if (obj != null) {
					jobdetails = obj;
					msg.what = messageID;
					handler.sendMessage(msg);
				} else if (!isErrorShowed) {
					msg.obj = "请求失败,请重试!";
					msg.what = 4626;
					handler.sendMessage(msg);
				}
			}

			public void DataErrorOrRequestError(String message, boolean isRequestTimeOut) {

				Message msg = new Message();
				msg.what = 4626;
				msg.obj = "请求服务器失败,请稍候再试!";
				handler.sendMessage(msg);
			}

		}, new InsertSoapObject() {

			public void setSoapObjectProperty(SoapObject so) {
				so.addProperty("jid", jobID);

			}
		});
		jobrequest.setUrl(mcontext.getResources().getString(R.string.JobServicesUrl));
		jobrequest.setNamespace("http://PersonJobs.jobsite.example/");
		jobrequest.setMethodName("GetJobInfo");
		jobrequest.start();

	}

	/**
	 * Requests GetJobCorpInfo for one company and posts the parsed CompanyDetails as msg.obj. A
	 * parse failure and a request error both post 8481 with the tag "companyDetails".
	 * GetCompanyOtherListJob posts 8481 with "companyJob", so the tag tells the receiver which
	 * request failed.
	 */
	public void GetJobCompanyInfo(final int messageID, final String corpId) {
		AsynRequestServiceThread<CompanyDetails> jobrequest = new AsynRequestServiceThread<CompanyDetails>(false, new AsynResolveAndUpdateViewInterface<CompanyDetails>() {

			public CompanyDetails resolveMethod(Object data)

			{
				CompanyDetails info = null;
				try {
					info = comResolve.ResolveCompanyDetails(data);

				} catch ( Exception e) {

					e.printStackTrace();
				}
				return info;
			}

			public void UpdateView(CompanyDetails obj) {
				Message msg = new Message();
				if (obj != null) {
					msg.obj = obj;
					msg.what = messageID;
					handler.sendMessage(msg);
				} else {
					msg.what = 8481;
					msg.obj = "companyDetails";
					handler.sendMessage(msg);
				}
			}

			public void DataErrorOrRequestError(String message, boolean isRequestTimeOut) {

				Message msg = new Message();
				msg.what = 8481;
				msg.obj = "companyDetails";
				handler.sendMessage(msg);
			}

		}, new InsertSoapObject() {
			public void setSoapObjectProperty(SoapObject so) {
				so.addProperty("orgId", corpId);
			}
		});
		jobrequest.setUrl(mcontext.getResources().getString(R.string.JobServicesUrl));
		jobrequest.setNamespace("http://PersonJobs.jobsite.example/");
		jobrequest.setMethodName("GetJobCorpInfo");
		jobrequest.start();
	}

	/**
	 * Requests GetCorpOthertJobList for one company. Unlike PageLoadCompanyOtherJobList, an empty
	 * but non-null list counts as success here; only null or an error posts 8481 with
	 * "companyJob".
	 */
	public void GetCompanyOtherListJob(final int messageID, final String corpId) {
		AsynRequestServiceThread<List<JobInfo>> jobrequest = new AsynRequestServiceThread<List<JobInfo>>(false, new AsynResolveAndUpdateViewInterface<List<JobInfo>>() {

			public List<JobInfo> resolveMethod(Object data)

			{
				List<JobInfo> info = null;
				try {
					info = comResolve.ResolveCompanyOther(data, null);

				} catch ( Exception e) {

					e.printStackTrace();
				}
				return info;
			}

			public void UpdateView(List<JobInfo> obj) {
				Message msg = new Message();
				if (obj != null) {
					msg.obj = obj;
					msg.what = messageID;
					handler.sendMessage(msg);
				} else {
					msg.what = 8481;
					msg.obj = "companyJob";
					handler.sendMessage(msg);
				}
			}

			public void DataErrorOrRequestError(String message, boolean isRequestTimeOut) {

				Message msg = new Message();
				msg.what = 8481;
				msg.obj = "companyJob";
				handler.sendMessage(msg);
			}

		}, new InsertSoapObject() {

			public void setSoapObjectProperty(SoapObject so) {
				// The property name is sent exactly as written and differs in case from the
				// "orgId" used by the other company requests.
				so.addProperty("orgid", corpId);

			}
		});
		jobrequest.setUrl(mcontext.getResources().getString(R.string.JobServicesUrl));
		jobrequest.setNamespace("http://PersonJobs.jobsite.example/");
		jobrequest.setMethodName("GetCorpOthertJobList");
		jobrequest.start();
	}

	/**
	 * Queries the news service. isNewsDetails selects ResolveNewsList or RecsolveRecruitment, and
	 * only the first parsed element is posted under successId. An empty result or an error posts
	 * 819.
	 */
	public void ItemNewsDetails(final InsertSoapObject soapObject, final int successId, String methodName, final boolean isNewsDetails) {
		AsynRequestServiceThread<List<?>> jobrequest = new AsynRequestServiceThread<List<?>>(false, new AsynResolveAndUpdateViewInterface<List<?>>() {

			public List<?> resolveMethod(Object data)

			{
				List<?> newslist = null;

				try {
					if (isNewsDetails) {
						// A new parser is created on each call instead of reusing comResolve.
						newslist = new CommXmlResolve().ResolveNewsList(data, true);
					} else {
						newslist = new CommXmlResolve().RecsolveRecruitment(data, false);
					}

				} catch ( Exception e) {
					e.printStackTrace();
				}
				return newslist;

			}

			public void UpdateView(List<?> obj) {

				Message msg = new Message();
				if (obj != null && obj.size() > 0) {
					// Any elements after the first are dropped; the receiver gets a single item,
					// not the list.
					msg.obj = obj.get(0);
					msg.what = successId;
					handler.sendMessage(msg);
				} else {
					msg.what = 819;
					msg.obj = "请求失败,请 重试!";
					handler.sendMessage(msg);
				}
			}

			public void DataErrorOrRequestError(String message, boolean isRequestTimeOut) {
				Message msg = new Message();
				msg.what = 819;
				msg.obj = message;
				handler.sendMessage(msg);
			}

		}, soapObject);
		jobrequest.setUrl(mcontext.getResources().getString(R.string.JobNewsUrl));
		jobrequest.setNamespace("http://PersonNews.jobsite.example/");
		jobrequest.setMethodName(methodName);
		jobrequest.start();

	}

	/**
	 * Requests CorpDetails and stores the combined company and job data in
	 * Tools.jobComprehensiveInfos. It counts as success only when companyDetalis is present.
	 * Success, missing company data and errors all post the same messageID; only success leaves
	 * msg.obj null, so the receiver must tell the cases apart by obj.
	 */
	public void GetCompanyInfoAndJobList(final int messageID, final String cordId) {
		AsynRequestServiceThread<JobComprehensiveInfo> jobrequest = new AsynRequestServiceThread<JobComprehensiveInfo>(false, new AsynResolveAndUpdateViewInterface<JobComprehensiveInfo>() {

			public JobComprehensiveInfo resolveMethod(Object data)

			{
				JobComprehensiveInfo corp = null;
				try {
					corp = comResolve.ResolveJobXml(data, true, true);
				} catch ( Exception e) {

					e.printStackTrace();
				}
				return corp;
			}

			public void UpdateView(JobComprehensiveInfo obj) {
				Message msg = new Message();
				// A parse that succeeds but has no company section takes the same path as a failed
				// parse and posts a fixed text.
				if (obj != null && obj.companyDetalis != null) {
					jobComprehensiveInfos = obj;
					msg.what = messageID;
					handler.sendMessage(msg);
				} else {
					msg.obj = "该公司服务已结束";
					msg.what = messageID;
					handler.sendMessage(msg);
				}
			}

			public void DataErrorOrRequestError(String message, boolean isRequestTimeOut) {
				Message msg = new Message();
				msg.what = messageID;
				msg.obj = message;
				handler.sendMessage(msg);
			}

		}

		, new InsertSoapObject() {

			public void setSoapObjectProperty(SoapObject so) {
				so.addProperty("orgId", cordId);

			}
		});
		jobrequest.setUrl(mcontext.getResources().getString(R.string.JobServicesUrl));
		jobrequest.setNamespace("http://PersonJobs.jobsite.example/");
		jobrequest.setMethodName("CorpDetails");
		jobrequest.start();
	}

	/**
	 * Same pipeline as JobOperatingReturnString: calls the caller-named person-service method with
	 * the credential header and posts the text after the first separator under messageID, or the
	 * error text under 4626.
	 */
	public void JobOrCompanyOperating(InsertSoapObject soapObject, String methodName, final int messageID) {
		AsynRequestServiceThread<String> jobrequest = new AsynRequestServiceThread<String>(true, new AsynResolveAndUpdateViewInterface<String>() {
			public String resolveMethod(Object data)
			{
				return ((String) data).split("↑")[1];
			}

			public void UpdateView(String obj) {
				if (handler != null) {
					Message msg = new Message();
					msg.obj = obj;
					msg.what = messageID;
					handler.sendMessage(msg);
				}

			}


			public void DataErrorOrRequestError(String message, boolean isRequestTimeOut) {
				if (handler != null) {
					Message msg = new Message();
					msg.what = 4626;
					msg.obj = message;
					handler.sendMessage(msg);
				}
			}
		}, soapObject);
		jobrequest.setUrl(mcontext.getResources().getString(R.string.PersonServicesUrl));
		jobrequest.setNamespace("http://PersonSeavices.jobsite.example/");
		jobrequest.setSoapHeaderContext(new InsertSoapHeader() {
			public void setShopHeader(Element[] elements, String namespace) {
				addUserDefalutShopHeander(elements, namespace, userdNameCache, passwordCache);
			}
		});
		jobrequest.setMethodName(methodName);
		jobrequest.start();
	}

	/**
	 * Calls OutLogin with no request body and with the credential header. Success and error both
	 * post messageID with a string, so the receiver can only tell them apart by content. The shown
	 * code does not clear the Tools credential caches or the profile.
	 */
	public void LoginOut(final int messageID) {
		AsynRequestServiceThread<String> jobrequest = new AsynRequestServiceThread<String>(true, new AsynResolveAndUpdateViewInterface<String>() {
			public String resolveMethod(Object data)
			{
				return data.toString();
			}

			public void UpdateView(String obj) {
				if (handler != null) {
					Message msg = new Message();
					msg.obj = obj;
					msg.what = messageID;
					handler.sendMessage(msg);
				}
			}

			public void DataErrorOrRequestError(String message, boolean isRequestTimeOut) {

				if (handler != null) {
					Message msg = new Message();
					msg.obj = message;
					msg.what = messageID;
					handler.sendMessage(msg);
				}
			}
		}, null);
		jobrequest.setUrl(mcontext.getResources().getString(R.string.PersonServicesUrl));
		jobrequest.setNamespace("http://PersonSeavices.jobsite.example/");
		jobrequest.setSoapHeaderContext(new InsertSoapHeader() {
			public void setShopHeader(Element[] elements, String namespace) {
				addUserDefalutShopHeander(elements, namespace, userdNameCache, passwordCache);
			}
		});
		jobrequest.setMethodName("OutLogin");
		jobrequest.start();
	}

	/**
	 * Calls ReturnRegUser with the three registration fields and explicitly no header. The reply,
	 * or the error text, is posted under messageId.
	 */
	public void UserRegister(final int messageId,final String email,final String loginname,final String pwd ) {

		AsynRequestServiceThread<String> jobrequest = new AsynRequestServiceThread<String>(true, new AsynResolveAndUpdateViewInterface<String>() {
			public String resolveMethod(Object data)

			{
				String mesData = data.toString();
				// Strips the prefix only when the separator sits after position 0. Example: "1↑ok"
				// becomes "ok", while "↑x" and replies without a separator are returned whole.
				if(mesData.indexOf("↑")>0){

					 mesData =mesData.split("↑")[1];
				}
				return mesData;
			}

			public void UpdateView(String obj) {
				if (handler != null) {
					Message msg = new Message();
					msg.obj= obj;
					msg.what = messageId;
					handler.sendMessage(msg);
				}

			}

			public void DataErrorOrRequestError(String message, boolean isRequestTimeOut) {
				if (handler != null) {
					Message msg = new Message();
					msg.obj =message;
					msg.what = messageId;
					handler.sendMessage(msg);
				}
			}
		}, new InsertSoapObject() {
			public void setSoapObjectProperty(SoapObject so) {
				so.addProperty("email", email);
				so.addProperty("loginname", loginname);
				so.addProperty("password", pwd);

			}
		});
		jobrequest.setUrl(mcontext.getResources().getString(R.string.PersonServicesUrl));
		jobrequest.setNamespace("http://PersonSeavices.jobsite.example/");
		jobrequest.setSoapHeaderContext(null);
		jobrequest.setMethodName("ReturnRegUser");
		jobrequest.start();
	}

	/**
	 * Calls GetCheckVersion on the job service with no request body and posts the parsed
	 * VersionDescription under messageID. A parse failure is caught and posts a null obj under the
	 * same ID, so the receiver must handle null. Request errors post 4626 with the error text.
	 */
	public void getVersionInfo(final int messageID)
	{
			AsynRequestServiceThread<VersionDescription> jobrequest = new AsynRequestServiceThread<VersionDescription>(true, new AsynResolveAndUpdateViewInterface<VersionDescription>() {

				public VersionDescription resolveMethod(Object data)

				{
					VersionDescription vd = null;
					try {
						vd = comResolve.RecsolveVersionInfo(data);
					} catch ( Exception e) {

						e.printStackTrace();
					}
					return vd;
				}

				public void UpdateView(VersionDescription obj) {
					if (handler != null) {
						Message msg = new Message();
						msg.obj = obj;
						msg.what = messageID;
						handler.sendMessage(msg);

					}

				}


				public void DataErrorOrRequestError(String message, boolean isRequestTimeOut) {
					if (handler != null) {
						Message msg = new Message();
						msg.what = 4626;
						msg.obj = message;
						handler.sendMessage(msg);

					}
				}
			}, null);
			jobrequest.setUrl(mcontext.getResources().getString(R.string.JobServicesUrl));
			jobrequest.setNamespace("http://PersonJobs.jobsite.example/");
			jobrequest.setMethodName("GetCheckVersion");
			jobrequest.start();

	}
}
