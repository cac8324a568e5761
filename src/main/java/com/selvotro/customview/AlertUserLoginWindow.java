/*
 * Shows a login form inside a CommPopupWindow dialog, reusing the myjob layout with its title
 * panel, register button and tip message hidden. The constructor inflates and wires the form, and
 * the no-argument showLoingWindow() opens the dialog; the View overload first shows a small tip
 * popup at the bottom, whose confirm button opens it. A tap on the login button checks both
 * fields, puts the AsyncProcessButton into its busy state and passes the credentials and the
 * caller's Handler to RequestServiceClass. The button stays busy until requestBack() is called.
 */
package com.selvotro.customview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.selvotro.R;
import com.util.RequestServiceClass;
import com.util.SkinUpdateUtil;
import com.util.Tools;
import com.util.WebServiceHelper;

import org.kxml2.kdom.Element;

public class AlertUserLoginWindow {
	private CommPopupWindow popwin;
	private View cnotextview;
	private Handler mHanlder;
	private LayoutInflater inflater;
	private SharedPreferences userConfig;
	private CheckBox autoLoginCheckBox;
	private AsyncProcessButton loginLayout;
	private boolean loginState = false;
	private Context context;
	public AlertUserLoginWindow(Context _context,Handler hanlder) {
		inflater = LayoutInflater.from(_context);
		context=_context;
		// These "CONFIG" preferences supply the saved user name, password and auto-login flag
		// shown in the form, and the same object is passed on to the login request.
		userConfig = _context.getSharedPreferences("CONFIG",
				Context.MODE_PRIVATE);
		cnotextview = inflater.inflate(R.layout.myjob, null);
		cnotextview.setBackgroundResource(android.R.color.transparent);
		cnotextview.setPadding(0, 0, 0, 0);
		cnotextview.findViewById(R.id.activityTitlePanel).setVisibility(
				View.GONE);
		cnotextview.findViewById(R.id.register_button)
				.setVisibility(View.GONE);
		cnotextview.findViewById(R.id.tipMessageLayout).setVisibility(
				View.GONE);
		mHanlder=hanlder;
		// A null data list makes CommPopupWindow use its general layout with no list. The button
		// bar is hidden because the form has its own login button.
		popwin = new CommPopupWindow(_context, null, "用户登录", false, false);
		popwin.hideButtonBar(true);
		popwin.setContextShowView(cnotextview);
		LoginViewProcess();
	}


	private void LoginViewProcess() {
		final EditText userName = (EditText) cnotextview
				.findViewById(R.id.username_textview);
		// The background level chooses the skin variant given by SkinUpdateUtil.SkinIndex; the
		// password field and login button do the same.
		userName.getBackground().setLevel(SkinUpdateUtil.SkinIndex);
		final EditText password = (EditText) cnotextview
				.findViewById(R.id.password_textview);
		password.getBackground().setLevel(SkinUpdateUtil.SkinIndex);
		autoLoginCheckBox = (CheckBox) cnotextview
				.findViewById(R.id.auto_login);
		// The key is used as spelled and must match wherever the flag is written.
		autoLoginCheckBox.setChecked(userConfig.getBoolean(
				"AUTO_LOING_STATE", false));

		CheckBox showPwd = (CheckBox) cnotextview.findViewById(R.id.showPassword);
		showPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				// Checked shows the password as plain text; unchecked masks it again.
				password.setInputType(isChecked ? (InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD):(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD));
			}
		});
		// With nothing saved, the default is null, which a TextView shows as empty text.
		userName.setText(userConfig.getString("USERNAME",null));
		password.setText(userConfig.getString("PASSWORD",null));
		loginLayout = (AsyncProcessButton) cnotextview
				.findViewById(R.id.login_button);
		loginLayout.getBackground().setLevel(SkinUpdateUtil.SkinIndex);
		// Because inflating into the AsyncProcessButton returns the button itself, this listener
		// takes the place of the one the button set in its constructor, so a tap calls UserLogin
		// without going through CustomButtonClickListener.
		loginLayout
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						UserLogin(userName, password);
					}
				});

	}

	/**
	 * Restores the login button's label, colour and background and makes it clickable again;
	 * intended to be called once the login response has been handled.
	 */
	public void requestBack() {
		loginLayout.requestCompleteDisplay();
	}

	/**
	 * Shows a focusable tip popup at the bottom of the window that holds parent. Its confirm
	 * button opens the login dialog and then dismisses the tip.
	 */
	public void showLoingWindow(View parent) {
		View loginTipView = inflater.inflate(R.layout.login_tip, null);
		final PopupWindow pw = new PopupWindow(loginTipView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		loginTipView.findViewById(R.id.login_confirm).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						showLoingWindow();
						pw.dismiss();
					}
				});
		pw.setAnimationStyle(R.style.login_tip_anim_style);
		// Giving the popup a transparent background lets it close on an outside touch or the back
		// key.
		pw.setBackgroundDrawable(new ColorDrawable(0));
		pw.setFocusable(true);
		pw.update();
		pw.showAtLocation(parent, Gravity.BOTTOM, 0, loginTipView.getHeight());
	}

	/**
	 * Stops at the first empty field and shows an error tip on it. getText().toString() never
	 * returns null, so in practice only the empty-string check matters. A field that passes has
	 * any earlier error cleared.
	 */
	private void UserLogin(EditText userName, EditText password) {
		final String name = userName.getText().toString();
		final String pwd = password.getText().toString();
		if (name == null || name.equals("")) {
			Tools.InputErrorTip(userName, "请输入用户名");
			return;
		} else
			userName.setError(null);
		if (pwd == null || pwd.equals("")) {
			Tools.InputErrorTip(password, "请输入密码");
			return;
		} else
			password.setError(null);

		// The button is switched to its busy display before the request starts so the user sees
		// progress at once.
		loginLayout.requestLogingDisplay();
		final boolean isAutoLoginSate = autoLoginCheckBox.isChecked();
		// The header callback has Tools add the typed name and password to the outgoing SOAP
		// header. The auto-login choice and preferences are passed along, and the result goes back
		// through the caller's Handler.
		new RequestServiceClass(mHanlder,context)
				.requestUserLogin(null, new WebServiceHelper.InsertSoapHeader() {
					@Override
					public void setShopHeader(Element[] e, String eNs) {
						Tools.addUserDefalutShopHeander(e, eNs, name, pwd);
					}
				}, true, name, pwd, userConfig, isAutoLoginSate, true, 2,
						1);
		loginState = true;
	}

	public void closeLoingWindow() {
        popwin.close();
	}

	public void showLoingWindow() {
        popwin.ShowPopupWindow();
	}
}
