/*
 * Wraps resume-editing calls to one SOAP web service and reports each outcome to a caller-supplied
 * Handler as a Message whose what is the caller's completeId or failureID. Every method follows
 * the same path: it builds an AsynRequestServiceThread with a callback object that turns the raw
 * reply into a result or a Message, supplies request properties through an InsertSoapObject,
 * points the thread at the EditResumeUrl string resource and the shared namespace, attaches a
 * header from Tools' cached user name and password, names the remote method and starts it. Replies
 * that carry data are split on the "↑" character, and only the second piece goes to the shared
 * EditResumeXmlResolve. The methods return at once, and results arrive only through the Handler.
 */
package com.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.selvotro.R;
import com.selvotro.resume.entity.EducationInfo;
import com.selvotro.resume.entity.JobTargetInfo;
import com.selvotro.resume.entity.ResumePersonalInfo;
import com.selvotro.resume.entity.ResumeSimpleInfo;
import com.selvotro.resume.entity.WorkExperienceInfo;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.kxml2.kdom.Element;

/**
 * 编辑简历的帮助类
 * 
 */
public class EditResumeRequestService {
	/**
	 * Namespace given to every request built in this class, so all operations here address the
	 * same service namespace.
	 */
	public static final String namespace = "http://PersonResume.333job.com/";
	/**
	 * Receives every success and failure Message from all methods; it is set once in the
	 * constructor, and each callback calls sendMessage on it without a null check.
	 */
	private Handler handler = null;
	/**
	 * Used to read the EditResumeUrl string for each request; the single-record loads also pass it
	 * to the parser.
	 */
	private Context mcontext = null;
	/**
	 * One parser instance shared by every request this service starts.
	 */
	private final EditResumeXmlResolve comResolve=new EditResumeXmlResolve();

	/**
	 * Neither argument is checked; a null context fails at the first resources lookup inside any
	 * request method.
	 */
	public EditResumeRequestService(Handler mhandler, Context _mcontext) {
		handler = mhandler;
		mcontext = _mcontext;
	}

	/**
	 * 获取用户的所有简历列表
	 * 
	 * @param soapObject
	 * @param completeId
	 * @param failureID
	 */
	public void getUserResumeList(WebServiceHelper.InsertSoapObject soapObject,final int completeId, final int failureID) {
		// The caller supplies the SOAP parameters through soapObject. Whether the outcome is
		// success depends on how resolveMethod classifies the reply.
		AsynRequestServiceThread<List<ResumeSimpleInfo>> jobrequest = new AsynRequestServiceThread<List<ResumeSimpleInfo>>(false,
				new AsynRequestServiceThread.AsynResolveAndUpdateViewInterface<List<ResumeSimpleInfo>>() {
					public List<ResumeSimpleInfo> resolveMethod(Object data) {
						List<ResumeSimpleInfo> infolist = null;
						// A null or empty reply leaves infolist null, which UpdateView turns into
						// failureID.
						if (data != null && !data.equals(""))
						{	
							// split drops trailing empty strings, so "a↑b" gives ["a","b"] and the
							// parser gets "b". "a↑" or a reply with no separator gives one element
							// and falls to the empty-list branch.
							String[] dataStr=data.toString().split("↑");
							if(dataStr.length>=2)
							{
								try {
									// A parser exception is swallowed and leaves infolist null, so
									// a malformed payload is reported as failureID instead of
									// propagating.
									infolist =comResolve.ResolveResumeList(dataStr[1]);
								} catch (Exception e) {
									e.printStackTrace();									
								}
							}else{
								// An empty list, not null, so a reply with no payload piece still
								// reports completeId with an empty list.
								infolist=new ArrayList<ResumeSimpleInfo>();
							}
						}
						return infolist;
					}

					// Only null means failure; an empty list counts as success and is delivered in
					// msg.obj.
					public void UpdateView(List<ResumeSimpleInfo> obj) {
						Message msg = new Message();
						if (obj == null) {
							msg.what = failureID;
							handler.sendMessage(msg);
						} else {
							msg.obj = obj;
							msg.what = completeId;
							handler.sendMessage(msg);
						}
					}

					// The message text and the timeout flag are ignored, so every request error is
					// reported the same way.
					public void DataErrorOrRequestError(String message,
							boolean isRequestTimeOut) {
						Message msg = new Message();
						msg.what = failureID;
						handler.sendMessage(msg);
					}
				}, soapObject);
		// Each setter below runs before start(), so the thread is fully configured when it begins.
		jobrequest.setUrl(mcontext.getResources().getString(R.string.EditResumeUrl));
		jobrequest.setNamespace(namespace);
		jobrequest.setSoapHeaderContext(new WebServiceHelper.InsertSoapHeader() {

			// Builds the header from the values held in Tools.userdNameCache and
			// Tools.passwordCache at the time this callback runs.
			public void setShopHeader(Element[] elements, String namespace) {
				Tools.addUserDefalutShopHeander(elements, namespace,
						Tools.userdNameCache, Tools.passwordCache);

			}

		});
		jobrequest.setMethodName("GetUserResumeListInfo");
		// Returns without waiting; the caller learns the result only from the handler Message.
		jobrequest.start();
	}


	/**
	 * 获取简历的教育经历列表
	 * 
	 * @param resumeId
	 */
	public void getEducationList(final String resumeId,final int completeId, final int failureID) {
		// Sends only the resume id as ResumeId. Unlike the resume list, a missing or empty result
		// is reported as success with no payload.
		AsynRequestServiceThread<List<EducationInfo>> jobrequest = new AsynRequestServiceThread<List<EducationInfo>>(false,
				new AsynRequestServiceThread.AsynResolveAndUpdateViewInterface<List<EducationInfo>>() {
					public List<EducationInfo> resolveMethod(Object data) {
						// Only the piece after the first "↑" is parsed, so "a↑b↑c" hands "b" to
						// the parser. With fewer than two pieces, infolist stays null.
						String[] datas=data.toString().split("↑");
						List<EducationInfo> infolist = null;
						if(datas.length>=2){
							try {
								infolist = comResolve.ResolveEducationList(datas[1]);
							} catch (Exception e) {
								e.printStackTrace();								
							}
						}
						return infolist;
					}

					public void UpdateView(List<EducationInfo> obj) {
						Message msg = new Message();
						// Null and empty are treated alike: both still send completeId but leave
						// msg.obj null, so the handler must read a null obj as "no records". For
						// example, "x↑" splits to one piece, infolist stays null, and completeId
						// goes out with a null obj.
						if (obj == null || obj.size()==0) {
							
						} else {
							msg.obj = obj;
						}
						msg.what = completeId;
						handler.sendMessage(msg);
					}

					// Only request or data errors reach failureID for this list.
					public void DataErrorOrRequestError(String message,boolean isRequestTimeOut) {
						Message msg = new Message();
						msg.what = failureID;
						handler.sendMessage(msg);
					}
				}, new WebServiceHelper.InsertSoapObject() {
					// The request carries a single property, ResumeId.
					public void setSoapObjectProperty(SoapObject so) {
						so.addProperty("ResumeId", resumeId);
					}
				});
		jobrequest.setUrl(mcontext.getResources().getString(R.string.EditResumeUrl));
		jobrequest.setNamespace(namespace);
		jobrequest.setSoapHeaderContext(new WebServiceHelper.InsertSoapHeader() {

			public void setShopHeader(Element[] elements, String namespace) {
				Tools.addUserDefalutShopHeander(elements, namespace,
						Tools.userdNameCache, Tools.passwordCache);

			}

		});
		jobrequest.setMethodName("GetEducationList");
		jobrequest.start();
	}

	/**
	 * 获取简历的工作经历列表
	 * 
	 * @param resumeId
	 */
	public void getWorkExperienceList(final String resumeId,final int completeId, final int failureID) {
		// Follows the same flow as getEducationList, for the work experience records under
		// ResumeId.
		AsynRequestServiceThread<List<WorkExperienceInfo>> jobrequest = new AsynRequestServiceThread<List<WorkExperienceInfo>>(false,
				new AsynRequestServiceThread.AsynResolveAndUpdateViewInterface<List<WorkExperienceInfo>>() {
					public List<WorkExperienceInfo> resolveMethod(Object data) {
						String[] datas=data.toString().split("↑");
						List<WorkExperienceInfo> infolist = null;
						if(datas.length>=2)
						{
							try {
								infolist = comResolve.ResolveWorkExperienceList(datas[1]);
							} catch (Exception e) {
								e.printStackTrace();								
							}
						}
						return infolist;
					}

					public void UpdateView(List<WorkExperienceInfo> obj) {
						Message msg = new Message();
						// As with the education list, an empty or unparsable result is reported as
						// completeId with a null obj.
						if (obj == null || obj.size()==0) {
							
						} else {
							msg.obj = obj;
						}
						msg.what = completeId;						
						handler.sendMessage(msg);
					}

					public void DataErrorOrRequestError(String message,boolean isRequestTimeOut) {
						Message msg = new Message();
						msg.what = failureID;
						handler.sendMessage(msg);
					}
				}, new WebServiceHelper.InsertSoapObject() {
					public void setSoapObjectProperty(SoapObject so) {
						so.addProperty("ResumeId", resumeId);
					}
				});
		jobrequest.setUrl(mcontext.getResources().getString(R.string.EditResumeUrl));
		jobrequest.setNamespace(namespace);
		jobrequest.setSoapHeaderContext(new WebServiceHelper.InsertSoapHeader() {

			public void setShopHeader(Element[] elements, String namespace) {
				Tools.addUserDefalutShopHeander(elements, namespace,
						Tools.userdNameCache, Tools.passwordCache);

			}

		});
		jobrequest.setMethodName("GetWorkExperienceList");
		jobrequest.start();
	}

	/**
	 * 加载教育经历的信息
	 * 
	 * @param Id
	 * @param completeId
	 * @param failureID
	 */
	public void loadEducationData(final String Id, final int completeId,final int failureID) {
		// Fetches one education record by its own id. Unlike the list loads, a missing record is
		// treated as a failure.
		AsynRequestServiceThread<EducationInfo> jobrequest = new AsynRequestServiceThread<EducationInfo>(false,
				new AsynRequestServiceThread.AsynResolveAndUpdateViewInterface<EducationInfo>() {
					public EducationInfo resolveMethod(Object data) {
						String[] edus=data.toString().split("↑");
						EducationInfo education=null;
						if(edus.length>=2)
						{
							try {
								// The context goes to the parser with the payload; any parse
								// exception yields null and so failureID.
								education =comResolve.ResolveEducationInfo(edus[1],mcontext);
							} catch (Exception e) {
								e.printStackTrace();								
							}
						}
						return education;
					}

					public void UpdateView(EducationInfo obj) {
						Message msg = new Message();
						// A null result, whether from a reply without a second piece or from a
						// parse error, is reported as failureID.
						if (obj != null) {
							msg.obj = obj;
							msg.what = completeId;
						} else {
							msg.what = failureID;
						}
						handler.sendMessage(msg);
					}

					public void DataErrorOrRequestError(String message,
							boolean isRequestTimeOut) {
						Message msg = new Message();
						msg.what = failureID;
						handler.sendMessage(msg);
					}
				}, new WebServiceHelper.InsertSoapObject() {
					public void setSoapObjectProperty(SoapObject so) {
						// The record id is sent under EduId, not ResumeId.
						so.addProperty("EduId", Id);
					}
				});
		jobrequest.setUrl(mcontext.getResources().getString(R.string.EditResumeUrl));
		jobrequest.setNamespace(namespace);
		jobrequest.setSoapHeaderContext(new WebServiceHelper.InsertSoapHeader() {

			public void setShopHeader(Element[] elements, String namespace) {
				Tools.addUserDefalutShopHeander(elements, namespace,
						Tools.userdNameCache, Tools.passwordCache);

			}

		});
		jobrequest.setMethodName("GetEducationInfo");
		jobrequest.start();
	}

	/**
	 * 加载工作经历的信息
	 * 
	 * @param Id
	 * @param completeId
	 * @param failureID
	 */
	public void loadWorkExperienceData(final String Id, final int completeId,final int failureID) {
		// Mirrors loadEducationData for one work record, keyed by WorkId.
		AsynRequestServiceThread<WorkExperienceInfo> jobrequest = new AsynRequestServiceThread<WorkExperienceInfo>(false,
				new AsynRequestServiceThread.AsynResolveAndUpdateViewInterface<WorkExperienceInfo>() {
					public WorkExperienceInfo resolveMethod(Object data) {
						String[] edus=data.toString().split("↑");
						WorkExperienceInfo workInfo=null;
						if(edus.length>=2)
						{
							try {
								workInfo =comResolve.ResolveWorkExperienceInfo(edus[1],mcontext);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						return workInfo;
					}

					public void UpdateView(WorkExperienceInfo obj) {
						Message msg = new Message();
						// As with education records, null from resolveMethod becomes failureID and
						// any parsed object becomes completeId.
						if (obj != null) {
							msg.obj = obj;
							msg.what = completeId;
						} else {
							msg.what = failureID;
						}
						handler.sendMessage(msg);
					}

					public void DataErrorOrRequestError(String message,boolean isRequestTimeOut) {
						Message msg = new Message();
						msg.what = failureID;
						handler.sendMessage(msg);
					}
				}, new WebServiceHelper.InsertSoapObject() {
					public void setSoapObjectProperty(SoapObject so) {
						so.addProperty("WorkId", Id);
					}
				});
		jobrequest.setUrl(mcontext.getResources().getString(R.string.EditResumeUrl));
		jobrequest.setNamespace(namespace);
		jobrequest.setSoapHeaderContext(new WebServiceHelper.InsertSoapHeader() {

			public void setShopHeader(Element[] elements, String namespace) {
				Tools.addUserDefalutShopHeander(elements, namespace,
						Tools.userdNameCache, Tools.passwordCache);

			}

		});
		jobrequest.setMethodName("GetWorkExperienceInfo");
		jobrequest.start();
	}
	
	/**
	 * 加载个人基本信息
	 * 
	 * @param resumeId
	 * @param completeId
	 * @param failureID
	 */
	public void loadPersonalInfoData(final String resumeId, final int completeId,final int failureID) {
		// Loads the personal details of one resume. As with the single-record loads, a null parse
		// result maps to failureID.
		AsynRequestServiceThread<ResumePersonalInfo> jobrequest=new AsynRequestServiceThread<ResumePersonalInfo>(false,
				new AsynRequestServiceThread.AsynResolveAndUpdateViewInterface<ResumePersonalInfo>()
				{

					public ResumePersonalInfo resolveMethod(Object data) {
						// A reply "h↑p" parses "p"; a reply without the separator skips parsing
						// and ends as failureID.
						String[] personals=data.toString().split("↑");
						ResumePersonalInfo personal=null;
						if(personals.length>=2){
							try {
								personal=comResolve.ResolvePersonalInfo(personals[1],mcontext);
							} catch (Exception e) {	
								e.printStackTrace();
							}
						}
						return personal;
					}

					public void UpdateView(ResumePersonalInfo obj) {
						Message msg=new Message();
						if(obj!=null){
							msg.obj=obj;
							msg.what=completeId;
						}else{
							msg.what=failureID;
						}
						handler.sendMessage(msg);
					}

					public void DataErrorOrRequestError(String message,
							boolean isRequestTimeOut) {
						Message msg=new Message();
						msg.what=failureID;
						handler.sendMessage(msg);
					}					
				},new WebServiceHelper.InsertSoapObject(){

		
					public void setSoapObjectProperty(SoapObject so) {
						so.addProperty("ResumeId",resumeId);
						}
				});
						jobrequest.setUrl(mcontext.getResources().getString(R.string.EditResumeUrl));
						jobrequest.setNamespace(namespace);
						jobrequest.setSoapHeaderContext(
										new WebServiceHelper.InsertSoapHeader()
										{
				
											public void setShopHeader(Element[] elements,String namespace)
											{
												Tools.addUserDefalutShopHeander(elements, namespace, Tools.userdNameCache, Tools.passwordCache);
				
											}
				
										});
						jobrequest.setMethodName("GetUserBasicinformation");
						jobrequest.start();		
	}

	/**
	 * 加载求职意向的信息
	 * @param resumeId
	 * @param completeId
	 * @param failureID
	 */
	public void loadJobTargetInfoData(final String resumeId, final int completeId,final int failureID) {
		// Loads the job target of one resume, keyed by ResumeId.
		AsynRequestServiceThread<JobTargetInfo> jobrequest = new AsynRequestServiceThread<JobTargetInfo>(false,
				new AsynRequestServiceThread.AsynResolveAndUpdateViewInterface<JobTargetInfo>() {
					public JobTargetInfo resolveMethod(Object data) {
						String[] personals=data.toString().split("↑");
						JobTargetInfo personal=null;
						// A reply with no second piece throws on personals[1]. The catch absorbs
						// that like a parse error, personal stays null, and UpdateView sends
						// failureID.
						try {							
							personal=comResolve.ResolveJobTargetInfo(personals[1],mcontext);
						} catch (Exception e) {							
							e.printStackTrace();
						}
						return personal;
					}

					public void UpdateView(JobTargetInfo obj) {
						Message msg = new Message();
						if (obj != null) {
							msg.obj = obj;
							msg.what = completeId;
						} else {
							msg.what = failureID;
						}
						handler.sendMessage(msg);
					}

					public void DataErrorOrRequestError(String message,
							boolean isRequestTimeOut) {
						Message msg = new Message();
						msg.what = failureID;
						handler.sendMessage(msg);
					}
				}, new WebServiceHelper.InsertSoapObject() {
					public void setSoapObjectProperty(SoapObject so) {
						so.addProperty("ResumeId", resumeId);
					}
				});
		jobrequest.setUrl(mcontext.getResources().getString(R.string.EditResumeUrl));
		jobrequest.setNamespace(namespace);
		jobrequest.setSoapHeaderContext(new WebServiceHelper.InsertSoapHeader() {

			public void setShopHeader(Element[] elements, String namespace) {
				Tools.addUserDefalutShopHeander(elements, namespace,
						Tools.userdNameCache, Tools.passwordCache);

			}

		});
		jobrequest.setMethodName("GetWorkIntent");
		jobrequest.start();
	}

	/**
	 * 保存任何简历的数据信息到服务器
	 * @param soapObject
	 * @param completeId
	 * @param failureID
	 */
	public void saveAnyDataSubmitMethod(WebServiceHelper.InsertSoapObject soapObject,final int completeId,final int failureID,final String methodName)
	{
		// Generic save: the caller chooses both the SOAP parameters and the remote methodName, and
		// receives the raw reply text in msg.obj.
		AsynRequestServiceThread<String> jobrequest = new AsynRequestServiceThread<String>(false, new AsynRequestServiceThread.AsynResolveAndUpdateViewInterface<String>() {

					public String resolveMethod(Object data) {
						// No splitting or parsing is done; the whole reply string goes to the
						// handler, which must interpret it.
						return data.toString();
					}

					// Any reply that arrives is sent under completeId, including one whose text
					// signals a refusal by the server.
					public void UpdateView(String obj) {
						Message msg = new Message();
						msg.obj=obj;
						msg.what = completeId;
						handler.sendMessage(msg);
					}

					public void DataErrorOrRequestError(String message,boolean isRequestTimeOut) {
						Message msg = new Message();
						msg.what = failureID;
						handler.sendMessage(msg);
					}
				}, soapObject);
		jobrequest.setUrl(mcontext.getResources().getString(R.string.EditResumeUrl));
		jobrequest.setNamespace(namespace);
		jobrequest.setSoapHeaderContext(new WebServiceHelper.InsertSoapHeader() {
			
			public void setShopHeader(Element[] elements, String namespace) {
				Tools.addUserDefalutShopHeander(elements, namespace, Tools.userdNameCache, Tools.passwordCache);
				
			}

		});
		// The remote name comes from the argument, so this one method serves any save operation on
		// the same endpoint.
		jobrequest.setMethodName(methodName);
		jobrequest.start();		
	}
	
	/**
	 * 上传图片（头像）至服务器
	 * @param dataByte
	 * @param headImage
	 * @param completeId
	 * @param failureID
	 */
	public void uploadImageToWebService(final String dataByte,final Bitmap headImage,final int completeId,final int failureID)
	{
		// Sends image data already encoded as a string under bytestr. headImage is not sent; it is
		// used only for the local copy.
		AsynRequestServiceThread<String> jobrequest = new AsynRequestServiceThread<String>(false, new AsynRequestServiceThread.AsynResolveAndUpdateViewInterface<String>() {

					public String resolveMethod(Object data) {
						
						// A cast rather than toString(), so the reply object must be a String.
						return (String)data;
					}

					public void UpdateView(String obj) {
						Message msg = new Message();
						msg.obj=obj;
						msg.what = completeId;
						handler.sendMessage(msg);
						// The handler is notified first. Only a reply of exactly "1" with a
						// non-null bitmap writes it as head.jpg in a fixed external-storage
						// directory; any other reply leaves local storage untouched.
						if(obj.toString().equals("1")&&headImage!=null)
						{
							Tools.saveImageToScard("/sdcard/NaJieCache/handImage/", 
									"head"+".jpg", headImage);	
						}
					}

					public void DataErrorOrRequestError(String message,boolean isRequestTimeOut) {
						Message msg = new Message();
						msg.what = failureID;
						handler.sendMessage(msg);
					}
				}, new WebServiceHelper.InsertSoapObject() {
					public void setSoapObjectProperty(SoapObject so) {
						// dataByte is passed unchanged as the only property.
						so.addProperty("bytestr", dataByte);						
					}
				});
		jobrequest.setUrl(mcontext.getResources().getString(R.string.EditResumeUrl));
		jobrequest.setNamespace(namespace);
		jobrequest.setSoapHeaderContext(new WebServiceHelper.InsertSoapHeader() {
			
			public void setShopHeader(Element[] elements, String namespace) {
				Tools.addUserDefalutShopHeander(elements, namespace, Tools.userdNameCache, Tools.passwordCache);
				
			}

		});
		jobrequest.setMethodName("FileUploadImage");
		jobrequest.start();	
	}
	

	/**
	 * 保存简历的名称和状态(公开 or 不公开)
	 * @param soapObject
	 * @param completeId
	 * @param failureID
	 */
	public void saveResumeNameAndStateEdit(WebServiceHelper.InsertSoapObject soapObject,final int completeId,final int failureID)
	{
		// Sends caller-built parameters to UpdateResumeNameAndPubMode and passes the raw reply
		// string back under completeId.
		AsynRequestServiceThread<String> jobrequest = new AsynRequestServiceThread<String>(false, new AsynRequestServiceThread.AsynResolveAndUpdateViewInterface<String>() {

					public String resolveMethod(Object data) {
						
						return (String)data;
					}

					// The reply is not inspected; the caller decides whether its text means
					// success.
					public void UpdateView(String obj) {
						Message msg = new Message();
						msg.obj=obj;
						msg.what = completeId;
						handler.sendMessage(msg);
					}

					public void DataErrorOrRequestError(String message,boolean isRequestTimeOut) {
						Message msg = new Message();
						msg.what = failureID;
						handler.sendMessage(msg);
					}
				}, soapObject);
		jobrequest.setUrl(mcontext.getResources().getString(R.string.EditResumeUrl));
		jobrequest.setNamespace(namespace);
		jobrequest.setSoapHeaderContext(new WebServiceHelper.InsertSoapHeader() {
			
			public void setShopHeader(Element[] elements, String namespace) {
				Tools.addUserDefalutShopHeander(elements, namespace, Tools.userdNameCache, Tools.passwordCache);
				
			}

		});
		jobrequest.setMethodName("UpdateResumeNameAndPubMode");
		jobrequest.start();	
	}
	
	/**
	 * 创建第一份简历并保存个人信息
	 * @param soapObject
	 * @param completeId
	 * @param failureID
	 */
	public void createFirstResumeAndSavePersonal(WebServiceHelper.InsertSoapObject soapObject,final int completeId,final int failureID)
	{
		// Creates the first resume. Unlike most methods here, the success-or-failure decision and
		// the Message are both made inside resolveMethod.
		AsynRequestServiceThread<String> jobrequest = new AsynRequestServiceThread<String>(false, new AsynRequestServiceThread.AsynResolveAndUpdateViewInterface<String>() {

					public String resolveMethod(Object data) {
						Message msg=new Message();
						// Looks for the separator before splitting, so a reply without it is
						// passed through whole as failure text.
						int index=data.toString().indexOf("↑");
						if(index>=0)
						{
							String[] dataStr=data.toString().split("↑");
							// For "ok↑123", the handler gets "123" with completeId. A reply of
							// just "↑" splits to an empty array, because trailing empties are
							// dropped, and gets the fixed retry text with failureID.
							if(dataStr.length>=2)
							{
								msg.obj=dataStr[1];
								msg.what=completeId;
							}else{
								msg.obj="创建简历失败,请重试!";
								msg.what=failureID;
							}
						}else{
							// The raw reply itself becomes the error text delivered to the
							// handler.
							msg.obj=data;
							msg.what=failureID;
						}
						handler.sendMessage(msg);
						// The Message has already been sent above; the raw reply is returned only
						// to satisfy the callback's return type.
						return (String)data;
					}

					// 结果已在 resolveMethod 中发送
					public void UpdateView(String obj) {
						
					}

					// Every request error, timeout or not, is reported with the same fixed retry
					// text in msg.obj.
					public void DataErrorOrRequestError(String message,boolean isRequestTimeOut) {
						Message msg = new Message();
						msg.obj="请求服务器超时,请重试!";
						msg.what = failureID;
						handler.sendMessage(msg);
					}
				}, soapObject);
		jobrequest.setUrl(mcontext.getResources().getString(R.string.EditResumeUrl));
		jobrequest.setNamespace(namespace);
		jobrequest.setSoapHeaderContext(new WebServiceHelper.InsertSoapHeader() {
			
			public void setShopHeader(Element[] elements, String namespace) {
				Tools.addUserDefalutShopHeander(elements, namespace, Tools.userdNameCache, Tools.passwordCache);
				
			}

		});
		jobrequest.setMethodName("UserFirstCreateResume");
		jobrequest.start();	
	}
	
	/**
	 * 创建另一份简历并且保存求职意向
	 * @param soapObject
	 * @param completeId
	 * @param failureID
	 */
	public void createResumeAndSaveJobTarget(WebServiceHelper.InsertSoapObject soapObject,final int completeId,final int failureID)
	{
		// Uses the same decision flow as createFirstResumeAndSavePersonal but calls
		// CreateNewResume; on success, msg.obj holds the second piece of the reply.
		AsynRequestServiceThread<String> jobrequest = new AsynRequestServiceThread<String>(false, new AsynRequestServiceThread.AsynResolveAndUpdateViewInterface<String>() {

					public String resolveMethod(Object data) {
						Message msg=new Message();
						int index=data.toString().indexOf("↑");
						if(index>=0)
						{
							String[] dataStr=data.toString().split("↑");
							if(dataStr.length>=2)
							{
								msg.obj=dataStr[1];
								msg.what=completeId;
							}else{
								// A shorter fixed failure text, used when the separator is present
								// but splitting yields fewer than two pieces.
								msg.obj="创建失败!";
								msg.what=failureID;
							}
						}else{
							msg.obj=data;
							msg.what=failureID;
						}
						handler.sendMessage(msg);
						return (String)data;
					}

					// 结果已在 resolveMethod 中发送
					public void UpdateView(String obj) {
						
					}

					public void DataErrorOrRequestError(String message,boolean isRequestTimeOut) {
						Message msg = new Message();
						msg.obj="请求服务器超时,请重试!";
						msg.what = failureID;
						handler.sendMessage(msg);
					}
				}, soapObject);
		jobrequest.setUrl(mcontext.getResources().getString(R.string.EditResumeUrl));
		jobrequest.setNamespace(namespace);
		jobrequest.setSoapHeaderContext(new WebServiceHelper.InsertSoapHeader() {
			
			public void setShopHeader(Element[] elements, String namespace) {
				Tools.addUserDefalutShopHeander(elements, namespace, Tools.userdNameCache, Tools.passwordCache);
				
			}

		});
		jobrequest.setMethodName("CreateNewResume");
		jobrequest.start();	
	}
	
	/**
	 * 设置默认简历
	 * @param resumeId
	 * @param completeId
	 * @param failureID
	 */
	public void settingDefaultResume(final String resumeId,final int completeId,final int failureID)
	{
		// Marks the given resume as default by ResumeId and passes the raw reply to the handler
		// without inspecting it.
		AsynRequestServiceThread<String> jobrequest = new AsynRequestServiceThread<String>(false, new AsynRequestServiceThread.AsynResolveAndUpdateViewInterface<String>() {

					public String resolveMethod(Object data) {
						return (String)data;
					}

					// completeId is sent for any reply that arrives, so the handler must check obj
					// to tell whether the server accepted the change.
					public void UpdateView(String obj) {
						Message msg = new Message();
						msg.what = completeId;
						msg.obj=obj;
						handler.sendMessage(msg);
					}

					// Unlike the plain save methods above, failures here carry a fixed retry text
					// in msg.obj, whatever isRequestTimeOut says.
					public void DataErrorOrRequestError(String message,boolean isRequestTimeOut) {
						Message msg = new Message();
						msg.obj="请求服务器超时,请重试!";
						msg.what = failureID;
						handler.sendMessage(msg);
					}
				}, new WebServiceHelper.InsertSoapObject() {
					public void setSoapObjectProperty(SoapObject so) {
						so.addProperty("ResumeId", resumeId);						
					}
				});
		jobrequest.setUrl(mcontext.getResources().getString(R.string.EditResumeUrl));
		jobrequest.setNamespace(namespace);
		jobrequest.setSoapHeaderContext(new WebServiceHelper.InsertSoapHeader() {
			
			public void setShopHeader(Element[] elements, String namespace) {
				Tools.addUserDefalutShopHeander(elements, namespace, Tools.userdNameCache, Tools.passwordCache);
				
			}

		});
		jobrequest.setMethodName("SetDefaultResume");
		jobrequest.start();	
		
	}
}
