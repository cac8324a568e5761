/*
 * Shows the account area in one of three screens: a login form, a logged-in dashboard, or a
 * registration panel slid over the login form. currentViewID records which screen is showing (0, 1
 * or 2), and skinning, the back key and onResume all branch on it. Every server request is given
 * the single Handler built in onCreate plus a numeric code, and handleMessage branches on that
 * code to toast, open a list screen or switch screens. Login state is kept in static Tools fields
 * and in the CONFIG preferences. onCreate must run first because it sets the inflater, preferences
 * and handler that every other method uses.
 */
package com.selvotro;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.entity.MyCardInfo;
import com.selvotro.customview.CommPopupWindow;
import com.selvotro.resume.view.EditResumePersonalActivity;
import com.selvotro.resume.view.ResumeListActivity;
import com.selvotro.service.ReadMessageService;
import com.util.AsyncGetUserCarInfo;
import com.util.ChatRequestProcess;
import com.util.EditResumeRequestService;
import com.util.HttpUtil;
import com.util.RequestServiceClass;
import com.util.SkinUpdateUtil;
import com.util.Tools;
import com.util.WebServiceHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ksoap2.serialization.SoapObject;
import org.kxml2.kdom.Element;

/**
 * 我的收藏活动类
 */
public class MyJobActivity extends EmptyActivity {

	/**
	 * Rows of the logged-in dashboard. The click listeners find the clicked row by comparing
	 * references, so these are reassigned each time the dashboard is inflated.
	 */
	RelativeLayout applyLayout = null;
	RelativeLayout jobCollectionLayout = null;
	RelativeLayout companyCollectionLayout = null;
	RelativeLayout refreshVitaeLayout = null;
	RelativeLayout lookVitaeLayout = null;
	RelativeLayout editPasswordLayout = null;
	RelativeLayout getSystemMessageLayout = null;

	private LayoutInflater inflater;
	private Handler handler;
	private Dialog dialog;
	private View contentView;
	private View registerView;
	RequestServiceClass requestUtil = null;
	EditResumeRequestService resumeRequest = null;

	/**
	 * recordName and recordPwd hold what was typed on the login form when the user opened
	 * registration. Once either one is non-empty, LoginViewProcess fills the form from them
	 * instead of from the saved preferences.
	 */
	private String recordName = "";
	private String recordPwd = "";

	/**
	 * Set true when the dashboard is built and false on logout. onResume only repeats the silent
	 * login while this is true.
	 */
	private boolean isLogin;
	/**
	 * Copied from the auto-login checkbox when the user logs in, and passed again on each silent
	 * login from onResume.
	 */
	private boolean isAutoLoginSate;
	private boolean isRememberSate;

	private EditText userName;
	private EditText password;

	/**
	 * Kept after a registration request is sent, so that a successful reply (code 17) can prefill
	 * the login form with the new account.
	 */
	private String regiteredName = "";
	private String registerPwdString = "";
	/**
	 * New password held from the moment the change is sent until reply code 2101 stores it.
	 */
	private String changedPwdString = "";

	private SharedPreferences preferencess;
	private CheckBox autoLoginCheckBox;
	private View shakeLayout;

	/**
	 * 0 means the login form, 1 the dashboard, and 2 the registration overlay. In state 2 the
	 * login form is still the content view underneath.
	 */
	int currentViewID = 0;

	/**
	 * Filled from the card info reply (code 257). While it is null, relatedJobProcess requests the
	 * card again, and the chat screen falls back to Tools.userdNameCache.
	 */
	private String resumeUserName;

	private String sex;

	/**
	 * In states 0 and 2 the login form is the content view, so its skin is reloaded. The
	 * registration panel is reskinned only if it has been inflated at least once.
	 */
	@Override
	protected void onSkinChanged(int skinIndex) {
		if (currentViewID == 0 || currentViewID == 2) {
			loadLoginViewSkin();
			if (registerView != null)
				loadRegisterUserViewSink();
		} else if (currentViewID == 1) {
			loadLoginedViewSkin();
		}
	}

	/**
	 * 加载登陆前的视图皮肤方法
	 */
	private void loadLoginViewSkin() {
		// Each skin is applied by setting the background drawable's level to the current
		// SkinUpdateUtil.SkinIndex.
		contentView.findViewById(R.id.activityTitlePanel).getBackground()
				.setLevel(SkinUpdateUtil.SkinIndex);
		contentView.findViewById(R.id.login_button).getBackground()
				.setLevel(SkinUpdateUtil.SkinIndex);
		userName.getBackground().setLevel(SkinUpdateUtil.SkinIndex);
		password.getBackground().setLevel(SkinUpdateUtil.SkinIndex);
	}

	/**
	 * 加载注册界面皮肤控制方法
	 */
	private void loadRegisterUserViewSink() {
		registerView.findViewById(R.id.back_activity_button)
				.getBackground().setLevel(SkinUpdateUtil.SkinIndex);
		registerView.findViewById(R.id.registerButton).getBackground()
				.setLevel(SkinUpdateUtil.SkinIndex);
		registerView.findViewById(R.id.activityTitlePanel)
				.getBackground().setLevel(SkinUpdateUtil.SkinIndex);
		SkinUpdateUtil
				.foreachEditTextChanageBorderColor((ViewGroup) registerView);
	}

	/**
	 * 加载登陆后的视图皮肤方法
	 */
	private void loadLoginedViewSkin() {
		contentView.findViewById(R.id.activityTitlePanel).getBackground()
				.setLevel(SkinUpdateUtil.SkinIndex);
		SkinUpdateUtil.foreachTextViewChanageColor((ViewGroup) contentView,
				SkinUpdateUtil.loadSkinColor(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The CONFIG preferences hold the USERNAME, PASSWORD and AUTO_LOING_STATE keys read in
		// this class.
		inflater = LayoutInflater.from(this);
		preferencess = getSharedPreferences("CONFIG", MODE_PRIVATE);
		// Created in onCreate, so messages are handled on the main thread. Both request helpers
		// report every reply here as msg.what plus msg.obj.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The head image has finished downloading. card is null until relatedJobProcess
				// has run.
				if (msg.what == AsyncGetUserCarInfo.DOWNSUCCESS) {
					if (card != null) {
						card.showHeadImage(headImage);
					}
				} else if (msg.what == 257) {
					MyCardInfo cardInfo = (MyCardInfo) msg.obj;
					resumeUserName = cardInfo.getUserName();
					sex = cardInfo.getSex();
				}

				// Codes 2 and 1 are the two codes handed to requestUserLogin. The error toast for
				// code 1 is skipped while the dashboard is already showing, so a failed silent
				// login from onResume stays quiet.
				if (msg.what == 1) {
					if (Tools.loginedPersonalInfo == null
							|| currentViewID != 1) {
						Toast.makeText(MyJobActivity.this, "用户名或密码错误,请检查！",
								3000).show();
						userName.requestFocus();
						Selection.setSelection(userName.getText(),
								userName.length());
					}
				} else if (msg.what == 4626) {
					Toast.makeText(MyJobActivity.this, msg.obj.toString(), 3000)
							.show();
				}

				else if (msg.what == 2) {
					// A true result rebuilds the whole dashboard. A false result while already
					// logged in on the dashboard only rebuilds the related-job section, which
					// refreshes the counts and the head image.
					boolean isLoginSuccess = (Boolean) msg.obj;
					if (isLoginSuccess) {
						LoginSuccessViewProcess();
					} else {
						if (Tools.loginedPersonalInfo != null
								&& currentViewID == 1) {
							relatedJobProcess();
						}
					}
				} else if (msg.what == 273) {
					// The list replies are stored in static Tools lists, and this handler only
					// checks whether they are empty. The "action" extra tells the list screen
					// which one to show: 3 for resume views, 2 for applications, 1 for job
					// favourites and 4 for company favourites.
					if (Tools.examineVitaeList != null
							&& Tools.examineVitaeList.size() != 0) {
						Intent intent = new Intent(MyJobActivity.this,
								UserInformationCommListViewActivity.class);
						intent.putExtra("activityTitle", "谁看过我的简历");
						intent.putExtra("action", "3");
						startActivity(intent);
					} else {
						Toast.makeText(MyJobActivity.this, "暂无浏览记录!", 3000)
								.show();
					}
				} else if (msg.what == 1911) {
					Toast.makeText(MyJobActivity.this, msg.obj.toString(), 2000)
							.show();
				} else if (msg.what == 2101) {
					// The server has answered the change: the next check and login take the new
					// password.
					Tools.passwordCache = changedPwdString;
					preferencess.edit().putString("PASSWORD", changedPwdString).commit();
					Toast.makeText(MyJobActivity.this, msg.obj.toString(), 2000)
							.show();
				} else if (msg.what == 819) {
					if (Tools.applyJobRecordList != null
							&& Tools.applyJobRecordList.size() != 0) {
						Intent intent = new Intent(MyJobActivity.this,
								UserInformationCommListViewActivity.class);
						intent.putExtra("activityTitle", "我申请的工作");
						intent.putExtra("action", "2");
						startActivity(intent);
					} else {
						Toast.makeText(MyJobActivity.this, "获取数据失败!", 2000)
								.show();
					}
				} else if (msg.what == 1092) {
					if (Tools.jobCollectionList != null
							&& Tools.jobCollectionList.size() != 0) {
						Intent intent = new Intent(MyJobActivity.this,
								UserInformationCommListViewActivity.class);
						intent.putExtra("activityTitle", "职位收藏夹");
						intent.putExtra("action", "1");
						startActivity(intent);
					} else {
						Toast.makeText(MyJobActivity.this, "获取数据失败!", 2000)
								.show();
					}
				} else if (msg.what == 1365) {
					if (Tools.companyColletionList != null
							&& Tools.companyColletionList.size() != 0) {
						Intent intent = new Intent(MyJobActivity.this,
								UserInformationCommListViewActivity.class);
						intent.putExtra("activityTitle", "公司收藏夹");
						intent.putExtra("action", "4");
						startActivity(intent);
					}
				}

				else if (msg.what == 35192) {
					String str = msg.obj.toString();

					if (str.equals("1")) {
						LoginOutProcess();
						Toast.makeText(MyJobActivity.this, "注销成功!", 2000)
								.show();
					} else if (str.equals("0")) {
						Toast.makeText(MyJobActivity.this, "注销失败,请稍候再试!", 2000)
								.show();
					} else {
						Toast.makeText(MyJobActivity.this, msg.obj.toString(),
								2000).show();
					}
				} else if (msg.what == 17) {
					if (msg.obj == null) {
						Toast.makeText(MyJobActivity.this, "请求服务器失败,请稍候再试！",
								2000).show();
					} else {
						String str = msg.obj.toString();
						if (str.equals("注册成功")) {
							backLoginView();
							Toast.makeText(MyJobActivity.this, "赶快登录新注册的帐号吧",
									6000).show();
							if (userName != null)
								userName.setText(regiteredName);
							if (password != null)
								password.setText(registerPwdString);
						} else {
							Toast.makeText(MyJobActivity.this, str, 2000)
									.show();
						}
					}
				}
				// Runs after every branch, including unknown codes, so any progress dialog opened
				// before a request is always closed by its reply.
				if (dialog != null)
					dialog.dismiss();
			}
		};
		// Both helpers get the same handler, so all replies go through the single switch above.
		requestUtil = new RequestServiceClass(handler, this);
		resumeRequest = new EditResumeRequestService(handler, this);
		// The static login info decides the first screen. A session started elsewhere in the app
		// opens straight onto the dashboard.
		if (Tools.loginedPersonalInfo == null) {
			LoginViewProcess();
		} else {
			LoginSuccessViewProcess();
		}
	}

	/**
	 * 用户注销后的处理方法
	 */
	private void LoginOutProcess() {
		// Cached images and the static login info are cleared before the login form is rebuilt.
		// resumeUserName is reset so the next login fetches the card again.
		Tools.clearImageCache();
		isLogin = false;
		Tools.loginedPersonalInfo = null;
		resumeUserName = null;
		LoginViewProcess();
	}

	/**
	 * 登陆前视图处理方法
	 */
	private void LoginViewProcess() {
		// The form is inflated fresh on each call. userName, password and autoLoginCheckBox then
		// point into the new view, and every listener must be set again.
		contentView = inflater.inflate(R.layout.myjob, null);
		contentView.setTag("loginview");
		setContentView(contentView);
		currentViewID = 0;
		userName = (EditText) contentView.findViewById(R.id.username_textview);
		password = (EditText) contentView.findViewById(R.id.password_textview);
		autoLoginCheckBox = (CheckBox) contentView.findViewById(R.id.auto_login);
		autoLoginCheckBox.setChecked(preferencess.getBoolean(
				"AUTO_LOING_STATE", false));
		((CheckBox) contentView.findViewById(R.id.showPassword))
		.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Switching the input type between the visible and hidden password variations
				// shows or masks the typed password.
				password.setInputType(isChecked ? (InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
						: (InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD));
			}
		});
		// On first entry both records are "", so the saved USERNAME and PASSWORD are used. If the
		// user typed "abc" and then opened registration, a later rebuild of this form (for example
		// after logout) shows "abc" instead.
		if (recordName.equals("") && recordPwd.equals("")) {
			userName.setText(preferencess.getString("USERNAME", null));
			password.setText(preferencess.getString("PASSWORD", null));
		} else {
			userName.setText(recordName);
			password.setText(recordPwd);
		}

		((TextView) contentView.findViewById(R.id.registrTextLabel))
				.setText(Html
						.fromHtml("<font color='#C44046'>免费注册</font>找工作"));
		((TextView) contentView.findViewById(R.id.tipLable))
				.setText(Html
						.fromHtml("忘记密码请访问示例官方网站<font color='#C44046'>www.jobsite.example</font>找回密码"));

		contentView.findViewById(R.id.login_button).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Login and registration both need the network. Without it, only a toast
						// is shown.
						if (HttpUtil.checkNet(MyJobActivity.this)) {
							UserLogin();
						} else {
							Toast.makeText(MyJobActivity.this, "当前没有网络连接,无法登录！",
									3000).show();
						}

					}
				});
		contentView.findViewById(R.id.register_button).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (HttpUtil.checkNet(MyJobActivity.this)) {
							// What was typed is saved before the overlay opens. A successful
							// registration later overwrites the fields with the new account.
							recordName = userName.getText().toString();
							recordPwd = password.getText().toString();
							RegisterViewProcess();
						} else {
							Toast.makeText(MyJobActivity.this, "当前没有网络连接,无法注册！",
									3000).show();
						}
					}
				});
		loadLoginViewSkin();
	}

	/**
	 * 用户登陆成功后的视图处理方法
	 */
	private void LoginSuccessViewProcess() {
		// Sets the dashboard as the content view and binds its three sections. It is also called
		// again after every successful login reply.
		isLogin = true;
		contentView = inflater.inflate(R.layout.myjob_userlogined_layout, null);
		contentView.setTag("logined");
		setContentView(contentView);
		currentViewID = 1;
		((TextView) contentView.findViewById(R.id.userId_textview))
				.setText("您好," + Tools.userdNameCache);
		contentView.findViewById(R.id.exit_login_button)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Confirming logout stops ReadMessageService, leaves the chat module,
						// resets Tools.ModuleId to "0", sends the logout with reply code 35192,
						// and opens a progress dialog that the reply will close.
						Tools.NJDialog(MyJobActivity.this, "提示", "你确定要注销登录？",
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent(
												MyJobActivity.this,
												ReadMessageService.class);
										stopService(intent);
										new ChatRequestProcess(
												MyJobActivity.this, handler)
												.outChatModule(
														Tools.userdNameCache,
														Tools.ModuleId, 2185,
														2192);
										Tools.ModuleId = "0";

										requestUtil
												.LoginOut(35192);
										Tools.NJDialogClose();
										dialog = Tools.progressDialogShow(
												MyJobActivity.this, "正在注销...");
									}
								}, true, false);
					}
				});

		// card is created by relatedJobProcess, which runs just below, so the click uses that
		// instance.
		contentView.findViewById(R.id.myJobCardLayout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						card.getUesrCarInfoShowView(contentView);
					}
				});
		// All three sections bind to the contentView that was just inflated, so they must run
		// after it is set.
		relatedJobProcess();
		resumeManagerProcess();
		accountProcess();
		loadLoginedViewSkin();

	}

	/**
	 * 注册视图处理方法
	 */
	private void RegisterViewProcess() {
		// The panel is added to the window's decor view on top of the login form instead of
		// replacing it, so the form keeps its state. backLoginView removes the panel again.
		registerView = inflater.inflate(R.layout.user_register_layout, null);
		registerView.setTag("register");
		ViewGroup content = (ViewGroup) getWindow().getDecorView();
		content.addView(registerView);
		registerView.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.slide_down_in));
		currentViewID = 2;
		registerView.findViewById(R.id.back_activity_button)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						backLoginView();
					}
				});

		final EditText emial = (EditText) registerView
				.findViewById(R.id.register_emial);
		final EditText username = (EditText) registerView
				.findViewById(R.id.register_username);
		final EditText registerPwd = (EditText) registerView
				.findViewById(R.id.register_pwd);
		final EditText comfirmPwd = (EditText) registerView
				.findViewById(R.id.register_comfrimpwd);
		final CheckBox check = (CheckBox) registerView
				.findViewById(R.id.use_emailToname);
		// Checking the box copies the email into the user name, and unchecking clears it.
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					username.setText(emial.getText().toString());
				} else {
					username.getText().clear();
				}
			}
		});
		emial.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// While the box is checked, s is the whole new email text, so the user name
				// mirrors every edit.
				if (check.isChecked()) {
					username.setText(s);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		registerView.findViewById(R.id.registerButton)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						UserRegister(emial, username, registerPwd, comfirmPwd);
					}
				});

		loadRegisterUserViewSink();
	}

	/**
	 * 用户注册方法
	 * 
	 * @param emial
	 *            email输入框
	 * @param username
	 *            用户名输入框
	 * @param registerPwd
	 *            密码输入框
	 * @param comfirmPwd
	 *            重复密码输入框
	 */
	private void UserRegister(final EditText emial, final EditText username,
			final EditText registerPwd, final EditText comfirmPwd) {
		// Checks the fields in a fixed order and stops at the first failure, showing an error tip
		// and a shake on that field. Each passing check clears that field's error, so only the
		// failing field is marked.
		String emailStr = emial.getText().toString();
		String usernameStr = username.getText().toString();
		String registerPwdStr = registerPwd.getText().toString();
		String comfirmPwdStr = comfirmPwd.getText().toString();

		if (emailStr == null || emailStr.equals("")) {
			Tools.InputErrorTip(emial, "请输入邮箱地址");
			starEditAnim(emial);
			return;
		}
		emial.setError(null);
		if (!Tools.isEmail(emailStr)) {
			Tools.InputErrorTip(emial, "邮箱地址不合法");
			starEditAnim(emial);
			return;
		}
		emial.setError(null);
		if (usernameStr == null || usernameStr.equals("")) {
			Tools.InputErrorTip(username, "请输入用户名");
			starEditAnim(username);
			return;
		}
		username.setError(null);
		// Because the pattern is anchored, the whole name must be 4 to 30 letters, digits, '.',
		// '_' or '@'. For example, "ab_1" passes, "abc" fails for length, and "a bc" fails because
		// of the space.
		if (!Verification("^([a-zA-Z0-9]|[._@]){4,30}$", usernameStr)) {
			Tools.InputErrorTip(username, "用户名为最短4位的字母,数字和下划线的组合");
			starEditAnim(username);
			return;
		}
		username.setError(null);
		if (registerPwdStr == null || registerPwdStr.equals("")) {
			Tools.InputErrorTip(registerPwd, "请输入密码");
			starEditAnim(registerPwd);
			return;
		}
		registerPwd.setError(null);
		// The password must be 6 to 20 letters, digits or underscores. "pass12" passes and "pass
		// 12" fails.
		if (!Verification("^([a-z]|[A-Z]|[0-9]|[_]){6,20}$", registerPwdStr)) {
			Tools.InputErrorTip(registerPwd, "密码为最短6位最多20位的区分大小写字母");
			starEditAnim(registerPwd);
			return;
		}
		registerPwd.setError(null);
		if (comfirmPwdStr == null || comfirmPwdStr.equals("")) {
			Tools.InputErrorTip(comfirmPwd, "请输入确认密码");
			starEditAnim(comfirmPwd);
			return;
		}
		comfirmPwd.setError(null);
		if (!registerPwdStr.equals(comfirmPwdStr)) {
			Tools.InputErrorTip(comfirmPwd, "两次输入密码不一致");
			starEditAnim(comfirmPwd);
			return;
		}
		comfirmPwd.setError(null);
		// The dialog is opened before the request, and the reply arrives as code 17. The name and
		// password are remembered so the success branch can prefill the login form.
		dialog = Tools.progressDialogShow(this, "注册中,请稍候...");
		requestUtil.UserRegister(17, emailStr, usernameStr,
				comfirmPwdStr);
		regiteredName = usernameStr;
		registerPwdString = comfirmPwdStr;
	}

	/**
	 * 用户登陆方法
	 */
	private void UserLogin() {
		// The name and password are final locals so the header callback below can read them.
		final String name = userName.getText().toString();
		final String pwd = password.getText().toString();
		if (name == null || name.equals("")) {
			Tools.InputErrorTip(userName, "请输入用户名");
			starEditAnim(userName);
			return;
		}
		userName.setError(null);
		if (pwd == null || pwd.equals("")) {
			Tools.InputErrorTip(password, "请输入密码");
			starEditAnim(password);
			return;
		}
		password.setError(null);
		// The auto-login state is read at submit time and then reused by later silent logins.
		dialog = Tools.progressDialogShow(this, "登录中...");
		isAutoLoginSate = autoLoginCheckBox.isChecked();
		// The callback puts the typed credentials into the SOAP header. The reply arrives as code
		// 2 or code 1.
		requestUtil.requestUserLogin(null, new WebServiceHelper.InsertSoapHeader() {

			@Override
			public void setShopHeader(Element[] header, String shopNameSpace) {
				Tools.addUserDefalutShopHeander(header, shopNameSpace, name,
						pwd);
			}
		}, true, name, pwd, preferencess, isAutoLoginSate, isRememberSate, 2, 1);
	}

	/**
	 * isTipCreateResume limits the create-resume prompt to once per activity instance.
	 */
	private RelativeLayout editVitaeLayout;
	private ImageView headImage;
	private AsyncGetUserCarInfo card;
	private boolean isTipCreateResume;

	/**
	 * 相应工作视图处理方法
	 */
	private void relatedJobProcess() {
		// Searches the activity's content view, which is the dashboard at this point.
		headImage = (ImageView) findViewById(R.id.resumeHeadimageView);
		card = new AsyncGetUserCarInfo(this);
		// The card is requested only while no name is cached; its reply is code 257.
		if (resumeUserName == null)
			card.getUesrCarInfo(handler);

		// A non-empty URL starts a download that reports DOWNSUCCESS. Otherwise the default icon
		// is shown straight away.
		if (Tools.loginedPersonalInfo.getHeadImageUrl() != null
				&& !Tools.loginedPersonalInfo.getHeadImageUrl().equals("")) {
			card.downloadHeadImage(
				Tools.loginedPersonalInfo.getHeadImageUrl(), handler);
		} else {
			headImage.setImageResource(R.drawable.account_default_icon);
		}
		// The counts are captured once per build. The listener compares these snapshots with "0"
		// and shows a toast instead of sending a request; they only change when this method runs
		// again.
		final String applyCount = Tools.loginedPersonalInfo == null ? "0"
				: Tools.loginedPersonalInfo.getApplyJobCount();

		final String jobCollectionCount = Tools.loginedPersonalInfo == null ? "0"
				: Tools.loginedPersonalInfo.getCollectionCount();

		final String companyCollectionCount = Tools.loginedPersonalInfo == null ? "0"
				: Tools.loginedPersonalInfo.getCompanyCollectionCount();

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v == applyLayout) {
					if (applyCount.equals("0")) {
						Toast.makeText(MyJobActivity.this, "暂无职位申请记录", 3000)
								.show();
					} else {
						dialog = Tools.progressDialogShow(MyJobActivity.this);
						// The first argument, true, asks for application records; false further
						// down asks for job favourites. Only page 1 is requested, and the reply
						// code picks the handler branch.
						requestUtil.JobApplyRecordOrJobCollectionRecord(true,
								new WebServiceHelper.InsertSoapObject() {

									@Override
									public void setSoapObjectProperty(
											SoapObject so) {
										so.addProperty("Pageindex", 1);
									}
								}, "ReturnJobAppList", 819);
					}
				} else if (v == jobCollectionLayout) {
					if (jobCollectionCount.equals("0")) {
						Toast.makeText(MyJobActivity.this, "暂无职位收藏记录", 3000)
								.show();
					} else {
						dialog = Tools.progressDialogShow(MyJobActivity.this);

						requestUtil.JobApplyRecordOrJobCollectionRecord(false,
								new WebServiceHelper.InsertSoapObject() {

									@Override
									public void setSoapObjectProperty(
											SoapObject so) {
										so.addProperty("Pageindex", 1);

									}
								}, "ReturnJobFavoriteList", 1092);
					}
				} else if (v == companyCollectionLayout) {
					if (companyCollectionCount.equals("0")) {
						Toast.makeText(MyJobActivity.this, "暂无公司收藏记录", 2000)
								.show();
					} else {
						dialog = Tools.progressDialogShow(MyJobActivity.this);
						requestUtil.requestExamineVitaeOrCollectionCompany(
								new WebServiceHelper.InsertSoapObject() {

									@Override
									public void setSoapObjectProperty(
											SoapObject so) {
										so.addProperty("Pageindex", 1);
									}
								}, "ReturnCorpFavoriteList",
								1365, true);

					}
				} else if (v == shakeLayout) {
					// A recommended-job count of "0" shows a toast instead of opening the shake
					// screen.
					if (!Tools.loginedPersonalInfo.getRecommendJobCount()
							.equals("0")) {
						Intent intent = new Intent(MyJobActivity.this,
								ShakeActivity.class);
						startActivity(intent);
					} else {
						Toast.makeText(
								MyJobActivity.this,
								"您的期望的职位太偏没有合适的职位推荐或者你还没有创建简历",
								3000).show();
					}
				}
			}
		};

		applyLayout = (RelativeLayout) contentView
				.findViewById(R.id.applyjob_collection_layout);
		applyLayout.setOnClickListener(listener);
		((TextView) applyLayout.findViewById(R.id.search_item_value))
				.setText("共" + applyCount + "条");
		jobCollectionLayout = (RelativeLayout) contentView
				.findViewById(R.id.jobcollection_layout);
		jobCollectionLayout.setOnClickListener(listener);
		shakeLayout= contentView.findViewById(R.id.shakeClickLayout);
		shakeLayout.setOnClickListener(listener);
		((TextView) jobCollectionLayout.findViewById(R.id.search_item_value))
				.setText("共" + jobCollectionCount + "条");
		companyCollectionLayout = (RelativeLayout) contentView
				.findViewById(R.id.companycollection_layout);
		companyCollectionLayout.setOnClickListener(listener);
		((TextView) companyCollectionLayout.findViewById(R.id.search_item_value))
				.setText("共" + companyCollectionCount + "条");
		// The completeness value must be a decimal integer string, or parseInt throws
		// NumberFormatException.
		int progressResume = Integer
				.parseInt(Tools.loginedPersonalInfo.getResumeComplete());
		// Any value other than 15 shows the bar. For example, "60" sets the progress to 60 and the
		// text to "60%". Exactly 15 hides the bar and offers to create a resume, once.
		if (progressResume != 15) {
			contentView.findViewById(R.id.compleprogresslayout).setVisibility(
					View.VISIBLE);

			((ProgressBar) contentView
					.findViewById(R.id.personalResumeProgressBar1))
					.setProgress(progressResume);
			((TextView) contentView.findViewById(R.id.progressTextView))
					.setText(Tools.loginedPersonalInfo
							.getResumeComplete() + "%");
		} else {
			contentView.findViewById(R.id.compleprogresslayout).setVisibility(
					View.GONE);
			if (!isTipCreateResume) {
				isTipCreateResume = true;
				Tools.NJDialog(MyJobActivity.this, "创建新的简历",
						"你还没有自己的个人简历,是否要创建?", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The clicked button's tag is cast to CommPopupWindow so the
								// prompt can close itself.
								startActivity(new Intent(MyJobActivity.this,
										EditResumePersonalActivity.class).putExtra("state", "add"));
								((CommPopupWindow) v.getTag()).close();
							}
						}, false, false);
			}
		}
		((TextView) contentView.findViewById(R.id.lookNumbarTextView))
				.setText(Tools.loginedPersonalInfo.getLoockNumbarText());

	}

	/**
	 * 简历管理视图处理方法
	 */
	private void resumeManagerProcess() {

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v == refreshVitaeLayout) {
					// This local contentView holds the popup's own layout and hides the field,
					// which still refers to the dashboard.
					View contentView = inflater.inflate(
							R.layout.refresh_vitae_layout, null);
					((TextView) contentView.findViewById(R.id.upatedate_textview))
							.setText(new SimpleDateFormat("yyyy-MM-dd")
									.format(new Date()));
					final EditText phone_number = ((EditText) contentView
							.findViewById(R.id.phone_number));
					phone_number.getBackground().setLevel(
							SkinUpdateUtil.SkinIndex);
					phone_number.setText(Tools.loginedPersonalInfo
							.getPhoneNumbar());
					Selection.setSelection(phone_number.getText(),
							phone_number.length());

					final CommPopupWindow popwin = new CommPopupWindow(
							MyJobActivity.this, null, "刷新简历", false, false);

					popwin.setContextShowView(contentView);
					popwin.setOnButtonClick(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// An invalid number keeps the popup open with an error. A valid number
							// is sent as Sphone with reply code 1911, stored locally before the
							// reply arrives, and the popup then closes whether or not the network
							// was available.
							if (!Tools.VerificationPhoneNumber(phone_number
									.getText().toString())) {
								Tools.InputErrorTip(phone_number, "请输入正确的手机号码");
							} else {
								if (HttpUtil.checkNet(MyJobActivity.this)) {
									requestUtil
											.JobOperatingReturnString(
													new WebServiceHelper.InsertSoapObject() {

														@Override
														public void setSoapObjectProperty(
																SoapObject so) {
															so.addProperty(
																	"Sphone",
																	phone_number
																			.getText()
																			.toString());
														}
													}, "ReturnResumeRefresh",
													1911);
									Tools.loginedPersonalInfo
											.setPhoneNumbar(phone_number
													.getText().toString());
								} else {
									Toast.makeText(MyJobActivity.this,
											"当前没有网络连接,无法刷新简历！", 2000).show();
								}
								popwin.close();
							}
						}
					});
					popwin.setFristButtonText("刷新简历");
					popwin.ShowPopupWindow();
				} else if (v == lookVitaeLayout) {
					// false selects the resume-views request here, while the company-favourites
					// call passes true. The reply arrives as code 273.
					dialog = Tools.progressDialogShow(MyJobActivity.this);
					requestUtil.requestExamineVitaeOrCollectionCompany(
						new WebServiceHelper.InsertSoapObject() {

							@Override
							public void setSoapObjectProperty(SoapObject so) {
								so.addProperty("Pageindex", 1);
							}
						}, "ReturnResumeViews",
						273, false);
				} else if (v == editVitaeLayout) {

					startActivity(new Intent(MyJobActivity.this,
							ResumeListActivity.class));
				}
			}
		};

		editVitaeLayout = (RelativeLayout) contentView
				.findViewById(R.id.edit_resume);
		editVitaeLayout.setOnClickListener(listener);
		refreshVitaeLayout = (RelativeLayout) contentView
				.findViewById(R.id.refreshvitae_layout);
		refreshVitaeLayout.setOnClickListener(listener);
		lookVitaeLayout = (RelativeLayout) contentView
				.findViewById(R.id.lookvitae_layout);
		lookVitaeLayout.setOnClickListener(listener);

	}

	/**
	 * 界面恢复时的处理方法
	 */
	@Override
	protected void onResume() {
		// If login happened elsewhere while the login form was showing, this switches to the
		// dashboard. That sets currentViewID to 1 and isLogin to true, so the silent login below
		// also runs in the same call.
		if (currentViewID == 0 && Tools.loginedPersonalInfo != null) {
			LoginSuccessViewProcess();
			Log.i("登录", "登录成功界面");
		}
		if (HttpUtil.checkNet(MyJobActivity.this)) {
			if (Tools.loginedPersonalInfo != null && currentViewID == 1
					&& isLogin) {
				// Repeats the login with the cached credentials, passing false where UserLogin
				// passes true. Replies come back as codes 2 and 1 like a normal login.
				requestUtil.requestUserLogin(null, new WebServiceHelper.InsertSoapHeader() {

					@Override
					public void setShopHeader(Element[] header,
							String shopNameSpace) {
						Tools.addUserDefalutShopHeander(header, shopNameSpace,
								Tools.userdNameCache, Tools.passwordCache);
					}
				}, false, Tools.userdNameCache, Tools.passwordCache,
						preferencess, isAutoLoginSate, isRememberSate, 2, 1);
			} else if(currentViewID == 0){
				// On the login form, the checkbox is refreshed from the saved preference in case
				// it changed elsewhere.
				boolean isCheck = preferencess.getBoolean("AUTO_LOING_STATE", false);
				autoLoginCheckBox.setChecked(isCheck);
				
			}
		}
		super.onResume();
	}

	/**
	 * Binds the password-change and message rows of the dashboard.
	 */
	private void accountProcess() {
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v == editPasswordLayout) {
					if (HttpUtil.checkNet(MyJobActivity.this)) {
						updatePassword();
					} else {
						Toast.makeText(MyJobActivity.this, "当前没有网络连接,无法修改密码！",
								2000).show();
					}
				} else if (v == getSystemMessageLayout) {
					Intent intent = new Intent(MyJobActivity.this,
							ChatModuleListActivity.class);
					// The chat screen gets the resume name if the card has arrived, otherwise the
					// login name. sex stays null until code 257 has been handled.
					intent.putExtra("userName", resumeUserName == null ? Tools.userdNameCache
							: resumeUserName);
					intent.putExtra("sex", sex);
					startActivity(intent);
				}
			}
		};
		editPasswordLayout = (RelativeLayout) contentView
				.findViewById(R.id.editpassword_layout);
		editPasswordLayout.setOnClickListener(listener);
		getSystemMessageLayout = (RelativeLayout) contentView
				.findViewById(R.id.getSystemMeg_layout);
		getSystemMessageLayout.setOnClickListener(listener);
	}

	/**
	 * Builds a popup with three password fields and checks them in order: old password present,
	 * old password matches, new password present, confirmation present, and both new entries
	 * equal. Each failure shows an error tip, shakes the field and returns without closing the
	 * popup.
	 */
	private void updatePassword() {
		View contentView = inflater.inflate(R.layout.eidt_password_layout,
				null);
		final EditText nowPassword = (EditText) contentView
				.findViewById(R.id.nowPwd_editText);
		nowPassword.getBackground().setLevel(SkinUpdateUtil.SkinIndex);
		final EditText newPassword = (EditText) contentView
				.findViewById(R.id.newPwd_editText);
		newPassword.getBackground().setLevel(SkinUpdateUtil.SkinIndex);
		final EditText comfirmPassword = (EditText) contentView
				.findViewById(R.id.comfirmPwd_eidtText);
		comfirmPassword.getBackground().setLevel(SkinUpdateUtil.SkinIndex);
		final CommPopupWindow popwin = new CommPopupWindow(this, null, "更改密码",
				false, false);
		popwin.setFristButtonText("确认");
		popwin.setContextShowView(contentView);
		popwin.setOnButtonClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (nowPassword.getText().toString() == null
						|| nowPassword.getText().toString().equals("")) {
					Tools.InputErrorTip(nowPassword, "请输入您的旧密码");
					starEditAnim(nowPassword);
					Selection.setSelection(nowPassword.getText(),
							nowPassword.length());
					return;
				}
				nowPassword.setError(null);
				// The old password is checked locally against the saved PASSWORD preference, not
				// by the server. Without a saved entry every old password is refused.
				if (!nowPassword.getText().toString().equals(
						preferencess.getString("PASSWORD", null))) {
					Tools.InputErrorTip(nowPassword, "输入的旧密码错误！");
					starEditAnim(nowPassword);
					return;
				}
				nowPassword.setError(null);
				if (newPassword.getText().toString() == null
						|| newPassword.getText().toString().equals("")) {
					Tools.InputErrorTip(newPassword, "请输入新的密码");
					starEditAnim(newPassword);
					Selection.setSelection(newPassword.getText(),
							newPassword.length());
					return;
				}
				newPassword.setError(null);
				if (comfirmPassword.getText().toString() == null
						|| comfirmPassword.getText().toString().equals("")) {
					Tools.InputErrorTip(comfirmPassword, "请确认新的密码");
					starEditAnim(comfirmPassword);
					Selection.setSelection(comfirmPassword.getText(),
							comfirmPassword.length());
					return;
				}
				comfirmPassword.setError(null);
				if (!newPassword.getText().toString()
						.equals(comfirmPassword.getText().toString())) {
					Tools.InputErrorTip(comfirmPassword, "两次输入的密码必须一致");
					starEditAnim(comfirmPassword);
					Selection.setSelection(comfirmPassword.getText(),
							comfirmPassword.length());
					return;
				}
				comfirmPassword.setError(null);
				changedPwdString = newPassword.getText().toString();
				// The reply (code 2101) is shown as a toast and keeps the new password as the
				// saved one. The popup closes as soon as the request is sent.
				requestUtil.JobOperatingReturnString(new WebServiceHelper.InsertSoapObject() {

					@Override
					public void setSoapObjectProperty(SoapObject so) {
						// Both the old and new passwords are sent to the server.
						so.addProperty("oldPwd", nowPassword.getText()
								.toString());
						so.addProperty("newPwd", newPassword.getText()
								.toString());
					}
				}, "ReturnChangePassWord", 2101);
				popwin.close();
			}
		});
		popwin.ShowPopupWindow();
	}

	/**
	 * 编辑框抖动动画
	 * 
	 * @param edit
	 *            编辑框
	 */
	private void starEditAnim(EditText edit) {
		// Shaking is how every validation failure in this class marks the field at fault.
		edit.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
	}

	/**
	 * While the registration overlay is open, Back closes it instead of leaving the activity;
	 * returning true consumes the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& currentViewID == 2) {
			backLoginView();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 退回登陆前界面方法
	 */
	private void backLoginView() {
		Animation anim = AnimationUtils.loadAnimation(MyJobActivity.this,
				R.anim.slide_down_out);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				currentViewID = 0;
				((ViewGroup) getWindow().getDecorView())
						.removeView(registerView);
			}
		});
		registerView.startAnimation(anim);
	}

	/**
	 * The pattern is compiled on each call. find() only matches the whole value because the
	 * patterns passed in are anchored with ^ and $; an unanchored pattern would accept any
	 * matching substring.
	 */
	public boolean Verification(String regex, String value) {
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(value);
		return m.find();
	}

}
