/*
 * Static helpers and app-wide shared state for a job-search Android client: SOAP request building
 * for job searches, popup and progress dialogs, bitmap and file utilities, and input validation.
 * The public static fields hold session data, result lists and search conditions that any screen
 * can read or replace. setSoapObject and checkObjectIsExist both compare conditions through the
 * same searchConditionString key, so a field added to one should also be added to the key.
 * NJDialog keeps its most recent popup in a static field that NJDialogClose closes. exitSystem
 * saves both search caches and ends the session, logged in or not.
 */
package com.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.mapapi.core.GeoPoint;
import com.entity.AsynInterface;
import com.entity.ExamineVitae;
import com.entity.JobComprehensiveInfo;
import com.entity.JobInfo;
import com.entity.PersonalInfo;
import com.entity.RecruitmentNews;
import com.entity.SearchCondition;
import com.entity.TreeElementModel;
import com.entity.WorkplaceNews;
import com.selvotro.R;
import com.selvotro.customview.CommPopupWindow;
import com.selvotro.service.ReadMessageService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ksoap2.serialization.SoapObject;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class Tools {
	/**
	 * addUserDefalutShopHeander sends this as the Enckey header text whenever UserGuid is null.
	 */
	public static final String NullGuid="00000000-0000-0000-0000-000000000000";

	public static final String sdcard = "";

	public static final String NJ_CONFIG = "CONFIG";

	public static final String INDUSTRY = "INDUSTRY";

	public static final String FUNCTIONS = "FUNCTIONS";

	public static final String DATE = "DATE";

	public static final String ADDRESS = "ADDRESS";

	public static final String U_NAME = "USERNAME";

	public static final String PWD = "PASSWORD";

	public static final String REMEMBER_STATE = "REMEMBER_STATE";

	public static final String AUTO_LOING_STATE = "AUTO_LOING_STATE";

	/**
	 * exitSystem finishes this activity, when it is set, after finishing the activity it was
	 * called from.
	 */
	public static Activity loginActivity = null;
	
	public static String messageIndex = "0";
	
	public static TextView changeTextView = null;
	
	public static boolean isShowUpdateWindow = false;

	// 选职列表
	public static ArrayList<String> selectJobIds = new ArrayList<String>();
	
	public static String deviceId="";
	
	public static final String myCardPath="/sdcard/JobAppCache/handImage/mycard.jpg";
	
	//搜索条件缓存
	public static NJContentResolverArrayList<SearchCondition> SearchConditionCacheList = new NJContentResolverArrayList<SearchCondition>(3);
	
	//校园招聘搜索条件缓存
	public static NJContentResolverArrayList<SearchCondition> SchoolSearchConditionCacheList = new NJContentResolverArrayList<SearchCondition>(3);

	/**
	 * exitSystem uses this to choose its path: when it is non-null, logout and chat-module
	 * shutdown run; when it is null, the process is exited.
	 */
	public static PersonalInfo loginedPersonalInfo = null;

	/**
	 * exitSystem passes this, together with ModuleId, to outChatModule when leaving the chat
	 * module.
	 */
	public static String userdNameCache = null;

	public static String passwordCache = null;
	
	public static String[] resumeStates;
	
	public static int pageSize=8;
	
	public static String ModuleId="0";

	// 招聘会列表
	public static List<RecruitmentNews> recruitments = null;

	// 排序
	public static final JobListSort jobSort = new JobListSort();

	// 职场资讯列表
	public static List<WorkplaceNews> groupNewsList = null;

	// 职位列表
	public static List<JobInfo> jobinfoList = null;

	// 申请职位记录
	public static List<JobInfo> applyJobRecordList = null;

	// 职位收藏列表
	public static List<JobInfo> jobCollectionList = null;

	// 企业收藏列表
	public static List<ExamineVitae> companyColletionList = null;

	// 查看简历的企业列表
	public static List<ExamineVitae> examineVitaeList = null;

	// 职位综合信息
	public static JobComprehensiveInfo jobComprehensiveInfos = null;

	// 职位详情
	public static JobInfo jobdetails = null;
	
	/**
	 * When this is null, the SOAP security header falls back to NullGuid.
	 */
	public static String UserGuid=null;

	/**
	 * 搜索条件
	 */
	public static SearchCondition historySchoolSearchCondition = new SearchCondition();
	/**
	 * This one instance is shared and changed in place; for example, setSoapObject writes the
	 * requested page into whatever condition it is given.
	 */
	public static final SearchCondition searchCondition = new SearchCondition();
	public static final SearchCondition schoolSearchCondition = new SearchCondition();
	public static SearchCondition historySearchCondition = new SearchCondition();
	public static GeoPoint myLocation = null;

	// 上一次请求的搜索条件
	private static String searchMessage = null;
	public static final String ALL = "全部";
	
	public static TreeElementModel gpsCityModel=null;
	public static Address currentCityAddress=null;
	
	/**
	 * Only checks that something exists at the path, so any existing file or directory gives true.
	 */
	public static Boolean IsImage(String path)
	{
		File myFile=new File(path);
		Boolean boo=false;
		if (myFile.exists()) boo=true;
		return boo;
	}

	/**
	 * Keeps the result at most number characters long. Example: "abcdefghij" with number 6 gives
	 * "abc" plus "...", six characters in all. Text no longer than number comes back unchanged.
	 */
	public static String GetShortContent(String text, int number) {
		String tmp;

		if (text.length() > number) {
			tmp = text.substring(0, number - 3);
			tmp = tmp + "...";
		} else {
			tmp = text;
		}
		return tmp;
	}

	/**
	 * The three colours run from the top-right corner to the bottom-left corner.
	 */
	public static GradientDrawable Gradient(int color1, int color2, int color3) {
        return new GradientDrawable
        (GradientDrawable.Orientation.TR_BL,
         new int[] {color1, color2, color3});
	}
	
	// 缩放位图
	public static Bitmap zoomImage(Bitmap bgimage, int newWidth, int newHeight) {
		// 获取这个图片的宽和高
		int width = bgimage.getWidth();
		int height = bgimage.getHeight();
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		// Example: a 200x100 source scaled to 100x100 gives scaleWidth 0.5 and scaleHeight 1.0, so
		// the aspect ratio is not kept.
		float scaleHeight = ((float) newHeight) / height;
		// 设置缩放比例
		matrix.postScale(scaleWidth, scaleHeight);
		// 产生缩放后的Bitmap对象
		Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, width, height,
				matrix, true);
		return bitmap;
	
	}
	
    /**
     * Returns null for null or whitespace-only input; otherwise the bytes use the platform default
     * charset.
     */
    public static InputStream getStringStream(String sInputString) { 
        if (sInputString != null && !sInputString.trim().equals("")) { 
            try { 
                return new ByteArrayInputStream(sInputString.getBytes()); 
            } catch (Exception ex) { 
                ex.printStackTrace(); 
            } 
        } 
        return null; 
    } 

	/**
	 * The url is wrapped in a Bundle stored under the EXTRA_INTENT key, so the target activity has
	 * to read that Bundle rather than a plain "url" extra.
	 */
	public static Intent setDefaultWeb(String url, Context context, Class classs) {
		Intent it = new Intent();
		Bundle b = new Bundle();
		b.putString("url", url);
		it.putExtra(Intent.EXTRA_INTENT, b);
		it.setClass(context, classs);
		return it;
	}

	/**
	 * Copies the stream in 1024-byte chunks and closes it, so the caller must not use is
	 * afterwards; the bytes are decoded once at the end, so multi-byte characters split across
	 * chunks stay intact.
	 */
	public static String InputStreamToString(InputStream is, String encoding) throws Exception
	{
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = is.read(buffer)) != -1) {
			output.write(buffer, 0, len);
		}
		output.close();
		is.close();
		return new String(output.toByteArray(), encoding);
	}
	
	/**
	 * Shows the shared progress dialog with the default loading message.
	 */
	public static Dialog progressDialogShow(Context context) {
		return progressDialogShow(context, "数据加载中,请稍等...");
	}
	
	public static Dialog progressDialogShow(Context context, String message) {
		ProgressDialog dialog = null;
		try {
			dialog = new ProgressDialog(context);
			// Dialog creation runs inside show(), so the custom layout is set afterwards and
			// replaces the stock ProgressDialog view.
			dialog.show();
			Window window = dialog.getWindow();
			window.setContentView(R.layout.progress_dialog_layout);
			TextView progressTextView = (TextView) window
					.findViewById(R.id.progressTextView);
			progressTextView.setText(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dialog;
	}
	
	/**
	 * Unlike GetShortContent, the result can be two characters longer than length: "abcdefg" with
	 * length 5 gives "abcde..". A null res is returned as null.
	 */
	public static String subValue(String res,int length){
		if(res != null&&res.length()>length)
			return res.substring(0, length)+"..";
		else
			return res;
	}

	/**
	 * This is an instance method, so callers need a Tools object. Missing parent directories are
	 * created first, and any existing file is overwritten.
	 */
	public void SaveFile(String fname, InputStream stream) {
		try {
			int len = 0;
			byte[] buff = new byte[1024];
			File filetest = new File(fname);
			File parent = filetest.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			FileOutputStream out = new FileOutputStream(filetest);

			// Copies until read reports no more bytes, then closes the input stream as well as the
			// file.
			while ((len = stream.read(buff)) > 0) {
				out.write(buff, 0, len);
			}
			stream.close();
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Returns null when the file is missing or cannot be decoded as an image.
	 */
	public static Bitmap readSdcardImage(File file) {
		Bitmap headImg = null;
		try {
			if(file.exists()){
				FileInputStream input = new FileInputStream(file);
				headImg = BitmapFactory.decodeStream(input);
				input.close();
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return headImg;
	}
	
	/**
	 * Loads the tree data on a worker thread through asyninterface, then builds and shows a
	 * CommPopupWindow bound to text_view on the UI thread.
	 */
	public static void initSearchCondition(final AsynInterface asyninterface,
			final Context _context, final TextView text_view,final String title,
			final boolean multiLevel, final CommPopupWindow.ItemClick _itemclick,
			final View.OnClickListener listeneer, final boolean isHideSelectButton, final String ...isShow ) {
		// The loading dialog appears only when isShow is null, which takes an explicit null
		// argument; calling with no trailing arguments passes an empty array, so no dialog is
		// shown.
		final Dialog dialog = isShow==null?progressDialogShow(_context):null;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<TreeElementModel> city_contents = asyninterface
						.LoadComplete(_context);
				// Posting through the view moves the dialog dismissal and popup creation onto the
				// UI thread, because the worker thread must not touch views.
				text_view.post(new Runnable() {
					@Override
					public void run() {
						if (dialog != null) {
							dialog.dismiss();
						}
						final CommPopupWindow popwin = new CommPopupWindow(
								_context, city_contents, title,multiLevel, isHideSelectButton);
						popwin.setOnItemClick(_itemclick);
						popwin.setOnButtonClick(listeneer);
						popwin.setDisplaySelectValueView(text_view);
						popwin.ShowPopupWindow();
					}
				});
			}
		}).start();
	}

	/**
	 * Writes every search field of condition into rpc and returns false only when the resulting
	 * key equals the key from the previous call. The last key is shared by school and normal
	 * searches.
	 */
	public static boolean setSoapObject(SoapObject rpc, String pageIndex, boolean isSchoolSearch,SearchCondition condition) {
		boolean isChangeSearchCondition=true;
		// The page goes into the condition and therefore into the key, so a request for a
		// different page counts as a changed condition.
		condition.setCurrentPage(pageIndex);
		rpc.addProperty("jobStation", condition.getJobStation(true)); 				//岗位分类
		rpc.addProperty("area", condition.getArea(true)); 							//地区
		rpc.addProperty("jobIndustry", condition.getJobIndustry(true)); 			//行业
		String keyword = condition.getJobKey();
		rpc.addProperty("jobKey", keyword);											//关键字
		// The search type is sent only when a keyword exists; getJobKey must not return null, or
		// equals throws.
		rpc.addProperty("wordType",keyword.equals("") ? "" : condition.getSearchType());// 职位名称或企业名称
		rpc.addProperty("jobProperty", condition.getJobProperty());					//岗位性质
		rpc.addProperty("jobExperience", condition.getJobExperience());				//工作经验
		rpc.addProperty("pubdate", condition.getPubdate(true));						//更新时间
		rpc.addProperty("companySize", condition.getCompanySize());					//公司规模
		rpc.addProperty("jobDegree", condition.getJobDegree());						//学历要求
		rpc.addProperty("jobSalaryRange", condition.getJobSalaryRange());			//薪水范围
		rpc.addProperty("corpProp", condition.getCorpProp());						//公司性质
		rpc.addProperty("notJobName", condition.getNotJobName());					//不包含职位名称
		rpc.addProperty("notCompanyName", condition.getNotCompanyName());			//不包含公司名称
		rpc.addProperty("jobStree", condition.getJobStree());
		rpc.addProperty("currentPage", condition.getCurrentPage());
		rpc.addProperty("pageSize", condition.getPageSize());
		rpc.addProperty("showOrder", condition.getShowOrder());
		if (isSchoolSearch) {
			rpc.addProperty("special", condition.getSpecial(true));
		}
		// School searches append special to the key, so the same fields with a different special
		// value count as a change.
		String message=searchConditionString(condition);
		if(isSchoolSearch){
			message=new StringBuilder().append(message).append("special=").append(condition.getSpecial(true)).toString();
		}
		Log.w("搜索请求条件", "jobStation=" + message);
		if(message.equals(searchMessage)){
			isChangeSearchCondition=false;
		}
		// Stored even when unchanged, so the next call compares against this request.
		searchMessage=message;
		return isChangeSearchCondition;
	}

	/**
	 * Builds the comparison key for a condition. The first value has no "jobStation=" label, which
	 * is why the log in setSoapObject adds it in front.
	 */
	private static String searchConditionString(SearchCondition condition){
		return new StringBuilder()
		.append(condition.getJobStation(true)).append(
		"area=").append(condition.getArea(true)).append(
		"jobIndustry=").append(
		condition.getJobIndustry(true)).append(
		"jobKey=")
		.append(condition.getJobKey())
		.append("wordType=")
		.append(
				condition.getJobKey().equals("") ? "" : condition.getSearchType())
		.append("jobProperty=").append( condition.getJobProperty())
		.append("jobExperience=").append(condition.getJobExperience())				//工作经验
		.append("pubdate=").append(condition.getPubdate(true))						//更新时间
		.append("companySize=").append(condition.getCompanySize())					//公司规模
		.append("jobDegree=").append(condition.getJobDegree())						//学历要求
		.append("jobSalaryRange=").append(condition.getJobSalaryRange())			//薪水范围
		.append("corpProp=").append(condition.getCorpProp())						//公司性质
		.append("notJobName=").append(condition.getNotJobName())					//不包含职位名称
		.append("notCompanyName=").append(condition.getNotCompanyName())			//不包含公司名称
		.append("jobStree=").append(condition.getJobStree())
		.append("currentPage=").append(condition.getCurrentPage())
		.append("pageSize=").append(condition.getPageSize())
		.append("showOrder=").append(condition.getShowOrder())
		.toString();
	}
	/**
	 * Shows the message as the field's error marker and moves focus there so the user sees which
	 * input failed.
	 */
	public static void InputErrorTip(final EditText showLoaction, String mesg) {
		showLoaction.setError(mesg);
		showLoaction.requestFocus();
	}

	/**
	 * Asks for confirmation through NJDialog with the default confirm button. Confirming saves
	 * both search caches, clears the image cache, and then either logs out and closes or exits the
	 * process.
	 */
	public static void exitSystem(final Activity activity, final Handler _hanlder) {
		NJDialog(activity, "退出", "你要退出星海招聘？", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Later readers of selectJobIds must cope with null after this.
					selectJobIds = null;
					//存储缓存
					DatabaseHelper database=new DatabaseHelper(activity);
					// The boolean tells the database which cache is being saved: false for normal
					// searches, true for school searches.
					database.insertSearchCondition(false, SearchConditionCacheList);
					database.insertSearchCondition(true, SchoolSearchConditionCacheList);
					clearImageCache();
					if (loginedPersonalInfo != null) {
						// When logged in the process is not exited here; the chat shutdown request
						// and the two activity finishes end the app instead.
						new RequestServiceClass(null, activity).LoginOut(0);
						// 停止服务
						Intent intent = new Intent(activity,
								ReadMessageService.class);
						activity.stopService(intent);
						// 中断通信服务
						new ChatRequestProcess(activity, _hanlder).outChatModule(
								userdNameCache, ModuleId, 2185, 2192);
						activity.finish();
						if (loginActivity != null) {
							loginActivity.finish();
						}
					}else{
						activity.finish();
						if (loginActivity != null) {
							loginActivity.finish();
						}
						// Only the not-logged-in path kills the process straight away.
						System.exit(0);
					}
				} catch (Exception e) {
					// Any failure in the exit steps is reported to the handler as message 2192
					// instead of being thrown.
					_hanlder.sendMessage(Message.obtain(_hanlder, 2192));
				}
			}
		}, false, false);
	}
	
	/**
	 * 清除图片缓存
	 */
	public static void clearImageCache(){
		try{
			// The head and card images live here, so both are deleted. Only direct children are
			// removed.
			File head = new File("/sdcard/NaJieCache/handImage/");
			if (head.exists() && head.isDirectory()) {
				File[] file = head.listFiles();
				// Nested directories are not descended into; delete on a non-empty one has no
				// effect.
				for(File f:file){
					f.delete();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Holds the most recent NJDialog popup so NJDialogClose can reach it; each call replaces it,
	 * so only the latest one can be closed that way.
	 */
	private static CommPopupWindow popwin = null;
	/**
	 * Only the first entry of buttonText is used, as the confirm-button label; when none is given
	 * the label defaults to "确认".
	 */
	public static CommPopupWindow NJDialog(Context activity, String title,String message, View.OnClickListener listener,boolean isBackClose,boolean isHideAllButton,final String... buttonText) {
		popwin = new CommPopupWindow(activity, null, title, false, isHideAllButton);
		if (buttonText!=null&&buttonText.length>0) {
			popwin.setFristButtonText(buttonText[0]);
		}else{
			popwin.setFristButtonText("确认");
		}
		TextView mesg=new TextView(activity);
		mesg.setPadding(20, 10, 20, 15);
		mesg.setTextSize(18);
		mesg.setTextColor(Color.BLACK);
		mesg.setText(message);
		popwin.setContextShowView(mesg);
		popwin.setOnButtonClick(listener);
		popwin.ShowPopupWindow();
		return popwin;
	}

	public static CommPopupWindow NJDialog(Context activity, String title,
			String message, View.OnClickListener listener,boolean isHideAllButton) {
		popwin = new CommPopupWindow(activity, null, title, false, isHideAllButton);
		TextView mesg = new TextView(activity);
		mesg.setPadding(20, 10, 20, 15);
		mesg.setTextSize(18);
		mesg.setTextColor(Color.BLACK);
		mesg.setText(message);
		popwin.setFristButtonText("确认");
		popwin.setContextShowView(mesg);
		// This overload also hides the cancel button, leaving one confirm action.
		popwin.setCancelButtonHide(true);
		popwin.setOnButtonClick(listener);
		popwin.ShowPopupWindow();
		return popwin;
	}

	/**
	 * Closes only the popup from the last NJDialog call; does nothing if none was ever shown.
	 */
	public static void NJDialogClose() {
		if (popwin != null) {
			popwin.close();
		}
	}

	/**
	 * Fills elements[0] with a SecurityContexts header holding UserName, PassWord and Enckey
	 * children, all in the url namespace. The array must have at least one slot, and anything
	 * already there is replaced.
	 */
	public static void addUserDefalutShopHeander(Element[] elements,String url,String username,String pwd) {
		elements[0] = new Element().createElement(url,
				"SecurityContexts");
		Element elementName = new Element().createElement(url, "UserName");
		elementName.addChild(Node.TEXT, username);
		elements[0].addChild(Node.ELEMENT, elementName);

		Element elementPwd = new Element().createElement(url, "PassWord");
		elementPwd.addChild(Node.TEXT, pwd);
		elements[0].addChild(Node.ELEMENT, elementPwd);

		Element elementKey = new Element().createElement(url, "Enckey");
		elementKey.addChild(Node.TEXT, UserGuid == null ? NullGuid : UserGuid);
		elements[0].addChild(Node.ELEMENT, elementKey);
	}
	
	/**
	 * Shows a popup with two email fields; on confirm it validates them and, if both pass, sends a
	 * share request for a job or a company with the given id, reporting back under messageId.
	 */
	public static CommPopupWindow shareJobProcess(
			final RequestServiceClass requestUtil, final Context context,
			final boolean isJob, final int messageId, final String id) {
		// 填写email
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.share_job_layout, null);
		final EditText friendemail = (EditText) contentView
				.findViewById(R.id.friend_email);
		final EditText myEmail = (EditText) contentView
				.findViewById(R.id.myemail);
		final CommPopupWindow popwin = new CommPopupWindow(context, null,
				isJob ? "分享职位给好友" : "分享公司给您的好友", false, false);
		popwin.setFristButtonText("确认");
		popwin.setContextShowView(contentView);
		popwin.setOnButtonClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in a fixed order: friend empty, own empty, friend format, own format.
				// Only the first failure is flagged, and each field that passes has its earlier
				// error cleared.
				if (friendemail.getText().toString() == null
						|| friendemail.getText().toString().equals("")) {
					Tools.InputErrorTip(friendemail, "请输入您朋友的邮箱");
				} else {
					friendemail.setError(null);
					if (myEmail.getText().toString() == null
							|| myEmail.getText().toString().equals("")) {
						Tools.InputErrorTip(myEmail, "请输入您自己的邮箱");
					} else {
						myEmail.setError(null);

						if (!Tools
								.isEmail(friendemail.getText().toString())) {
							Tools.InputErrorTip(friendemail, "不正确的邮箱地址");
						} else {
							friendemail.setError(null);
							if (!Tools.isEmail(myEmail.getText().toString())) {
								Tools.InputErrorTip(myEmail, "不正确的邮箱地址");
							} else {
								myEmail.setError(null);
								Dialog dialog = Tools.progressDialogShow(
										context, "正在分享,请稍候...");
								// The progress dialog is kept as the popup's tag so it can be
								// fetched later through the popup.
								popwin.setTag(dialog);
								// Jobs are sent with a "jobid" property and companies with
								// "corpid"; the sender and receiver properties are the same in
								// both branches.
								if (isJob) {
									requestUtil
											.shareJobOrCompany(
													new WebServiceHelper.InsertSoapObject() {
														@Override
														public void setSoapObjectProperty(
																SoapObject so) {
															so.addProperty(
																	"jobid",
																	id);
															so.addProperty(
																	"sender",
																	myEmail
																			.getText()
																			.toString());
															so.addProperty(
																	"recevier",
																	friendemail
																			.getText()
																			.toString());
														}
													}, messageId);
								} else {
									requestUtil
											.shareJobOrCompany(
													new WebServiceHelper.InsertSoapObject() {
														@Override
														public void setSoapObjectProperty(
																SoapObject so) {
															so.addProperty(
																	"corpid",
																	id);
															so.addProperty(
																	"sender",
																	myEmail
																			.getText()
																			.toString());
															so.addProperty(
																	"recevier",
																	friendemail
																			.getText()
																			.toString());
														}
													}, messageId);
								}
							}
						}
					}
				}
			}
		});
		popwin.ShowPopupWindow();
		return popwin;
	}

	/**
	 * Creates the directory if needed and writes name inside it, replacing any existing file of
	 * that name.
	 */
	public static void saveImageToScard(String path, String name, Bitmap bitmap) {
		try {
			File photo = new File(path);
			if (!photo.exists()) {
				photo.mkdirs();
			}
			File photoPath = new File(photo, name);
			photoPath.createNewFile();
			FileOutputStream fos = new FileOutputStream(photoPath);
			// Saved as JPEG at quality 100 whatever the source format, so any transparency is
			// lost.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Bitmap 圆角
	 * @param bitmap
	 * @param roundPx
	 */
	public static Bitmap drawRoundedBitmap(Bitmap bitmap, float roundPx) {
	    // Draws an opaque rounded rectangle, then draws the bitmap over it with SRC_IN, so the
	    // bitmap shows only where the rectangle was drawn and the corners stay transparent.
	    Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
	        Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(output);
	    Paint paint = new Paint();
	    Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	    RectF rectF = new RectF(rect);
	    paint.setAntiAlias(true);
	    canvas.drawARGB(0, 0, 0, 0);
	    paint.setColor(0xff424242);
	    canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
	    // Under SRC_IN only the alpha of the rectangle matters, which is why its grey colour never
	    // shows.
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    canvas.drawBitmap(bitmap, rect, rect, paint);
	    return output;
	    }
	
	/**
	 * Returns null when the URL is malformed, the connection fails, the response is not 200, or
	 * the body cannot be decoded as an image.
	 */
	public static Bitmap downloadImage(String url){
		URL myFileUrl = null;
		Bitmap bitmap = null;
		InputStream is= null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		HttpURLConnection conn=null;
		try{
			// For a malformed URL myFileUrl is still null here, and the resulting exception is
			// caught below, so the method returns null.
			conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK){
				is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
			}
		}catch (Exception e){
			e.printStackTrace();
		}finally{
			if (is != null) {
				try {
					is.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

		return bitmap;
	}
	
	/**
	 * Compares through the searchConditionString key, not object identity. On a match the stored
	 * entry is removed and sc is appended at the end, moving it to the newest position. Without a
	 * match it returns false, leaves the list unchanged, and the caller must add sc itself.
	 */
	public static boolean  checkObjectIsExist(SearchCondition sc,NJContentResolverArrayList<SearchCondition> source){
		boolean isExist=false;
		for(int i=0;i<source.size();i++){
			SearchCondition s=source.get(i);
			if(searchConditionString(sc).equals(searchConditionString(s))){
				source.remove(i);
				source.add(sc);
				isExist=true;
				break;
			}
		}
		return isExist;
	}

	public static boolean isEmail(String email) {
		String regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(email);
		return m.find();
	}

	/**
	 * 手机号验证
	 * @param pNumber	手机号	
	 * @return	返回检测布尔值
	 */
	public static boolean VerificationPhoneNumber(String pNumber){
		// Anchored at both ends, so exactly 11 characters are required. Example: "13812345678" is
		// 1, then 3, then 8, then eight more digits, and passes.
		String regexp = "^1[3|4|5|8][0-9]\\d{8}$";
		Pattern p = Pattern.compile(regexp);
		Matcher m = p.matcher(pNumber);
		return m.find();
	}
}
