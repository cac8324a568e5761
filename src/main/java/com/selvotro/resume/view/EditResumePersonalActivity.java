/*
 * Lets the user edit the personal section of a resume, or fill it in for a new resume. In "edit"
 * state the existing record is fetched through the request service and arrives in handleMessage
 * under completeId; in any other state a blank ResumePersonalInfo is built in onStart.
 * setValueToViewDispaly then fills the views and wires the pickers, the date dialog and the city
 * screen, and each of these writes the user's choices into the shared personal object. Saving
 * validates the form, copies the edit texts into personal and asks the service to update or
 * create; setSoapObjectProperty supplies the request fields, and handleMessage reports the outcome
 * by what code.
 */
package com.selvotro.resume.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.entity.AsynInterface;
import com.entity.TreeElementModel;
import com.selvotro.CityActivity;
import com.selvotro.LoadWaitActivity;
import com.selvotro.R;
import com.selvotro.customview.CommPopupWindow;
import com.selvotro.resume.entity.ResumePersonalInfo;
import com.selvotro.resume.entity.TextListener;
import com.util.DatabaseHelper;
import com.util.EditResumeRequestService;
import com.util.SkinUpdateUtil;
import com.util.Tools;
import com.util.WebServiceHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class EditResumePersonalActivity extends LoadWaitActivity implements
		WebServiceHelper.InsertSoapObject, LoadWaitActivity.RestLoadInterface{
	
	/**
	 * The one model every listener reads and writes; it stays null until the load result arrives
	 * or onStart creates it, and exitSuccess clears it.
	 */
	ResumePersonalInfo personal;
	private TextView cityLable;
	private CommPopupWindow cwindow;
	private DatabaseHelper databaseHelper;
	private Dialog waitDialog;
	private EditText resumeNameEdit;
	private EditText phoneNumbarEdit;
	private EditText identityNumbarEdit;
	private EditText emailEdit;
	private TextView workLabel;
	/**
	 * Both extras come from the launching intent; markState is compared with "edit" to choose
	 * between loading and updating or creating a new record.
	 */
	private String resumeId;
	private EditResumeRequestService editResumeService;
	private View savebutton;
	private String markState;
	@Override
	public void handleMessage(Message msg) {
		// completeId carries the loaded ResumePersonalInfo; a null object leaves the loading view
		// as it is.
		if(msg.what==completeId){
			if(msg.obj!=null){
			    personal=(ResumePersonalInfo) msg.obj;
			    setValueToViewDispaly();
			}
		}
		else if(msg.what==3){
			// The update reply is the string "1" on success; any other value is treated as a
			// failed save.
			if(msg.obj.toString().equals("1")){
				exitSuccess();
				Toast.makeText(EditResumePersonalActivity.this, "个人信息保存成功", 2000).show();
			}
			else
				Toast.makeText(EditResumePersonalActivity.this, "保存失败,请重试!", 2000).show(); 
		}
		else if(msg.what==4){
			Toast.makeText(EditResumePersonalActivity.this, "请求服务器失败,请稍后重试!", 2000).show();
		}
		else if(msg.what==5){
			Toast.makeText(EditResumePersonalActivity.this, "简历创建成功", 2000).show();
			exitSuccess();
			// The id of the newly created resume comes back in msg.obj and is handed on with state
			// "add", so the user continues to the job target step of the same resume.
			Intent createResume=new Intent(EditResumePersonalActivity.this,EditResumeJobTargetActivity.class);
			createResume.putExtra("state", "add");
			createResume.putExtra("resumeId", msg.obj.toString());
			startActivity(createResume);
		}
		else if(msg.what==6){
			Toast.makeText(EditResumePersonalActivity.this, msg.obj.toString(), 2000).show();
		}
		// This runs after every message, so the save progress dialog closes whatever the outcome;
		// waitDialog is only set by savePersonalData.
		if(waitDialog!=null){
			waitDialog.cancel();
		}
	}

	@Override
	public void restLoadDataMethod() {
		// Retry hook for LoadWaitActivity: it swaps the failure view for the loading view and
		// requests the data again.
		loadFailureView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		loadPersonalData();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_resume_personal_info_layou);
		setRestLoadMethod(this);
		// The service gets baseHanlder together with the what codes passed to each of its calls,
		// and those codes are the ones handleMessage switches on.
		editResumeService=new EditResumeRequestService(baseHanlder, this);
		databaseHelper=new DatabaseHelper(this);
		resumeId=getIntent().getExtras().getString("resumeId");
		markState=getIntent().getExtras().getString("state");
		// One listener serves both title buttons, which are told apart by their tags: "88" goes
		// through the exit prompt and "99" saves.
		View.OnClickListener click=new View.OnClickListener() {
			public void onClick(View v) {
				if(v.getTag().equals("88"))
				exitEditViewProcess();
				else if(v.getTag().equals("99"))
				{
					savePersonalData();
				}
			}
		};
		findViewById(R.id.back_activity_button).setOnClickListener(click);
		savebutton=findViewById(R.id.right_button);
		savebutton.setOnClickListener(click);
		// The drawable level picks the background that matches the current skin index.
		savebutton.getBackground().setLevel(SkinUpdateUtil.SkinIndex);
		//重新设置标题文字
		setTitleStyle();
		//遍历当前视图识别和更改软件皮肤颜色
		SkinUpdateUtil.foreachEditTextChanageBorderColor((ViewGroup)getWindow().getDecorView(), 1);
		SkinUpdateUtil.foreachTextViewChanageColor((ViewGroup)getWindow().getDecorView(), SkinUpdateUtil.loadSkinColor(this));
	}
	
	/**
	 * Unsaved edits bring up a confirm popup. Confirm saves, and the activity then closes from
	 * handleMessage once the save succeeds; cancel leaves without saving. With no changes, or
	 * before any data has loaded, it exits at once.
	 */
	private void exitEditViewProcess() {
		if(personal!=null&&personal.isChange()){
			EditResumePersonalActivity.this.cwindow=Tools.NJDialog(this,"确认信息","当前信息有修改,是否要保存？",new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EditResumePersonalActivity.this.cwindow.close();
						savePersonalData();
					}
				},false,false);
				EditResumePersonalActivity.this.cwindow.setOnCancelClick(new CommPopupWindow.ItemClick() {
					@Override
					public void Click(TreeElementModel data) {
						exitSuccess();
					}
			});
		}
		else
			exitSuccess();
	}
	
	/**
	 * Drops the helper, model and service references before finishing the activity.
	 */
	private void exitSuccess() {
		databaseHelper=null;
		personal=null;
		editResumeService=null;
		finish();
	}

	/**
	 * The edit-text values are copied into personal only here, after validation passes, because
	 * their text watchers only raise the change flag.
	 */
	private void savePersonalData(){
		try {
			if(verificationWritePersonal()){
				waitDialog=Tools.progressDialogShow(this, "信息保存中...");
				personal.setName(resumeNameEdit.getText().toString());
				personal.setPhoneNumber(phoneNumbarEdit.getText().toString());
				personal.setCredentialsNumber(identityNumbarEdit.getText().toString());
				personal.setEmailAddress(emailEdit.getText().toString());
				// Edit mode updates the existing resume through "UpdateUserBasicinformation" and
				// reports with codes 3 and 4; any other state creates the resume and reports with
				// 5 and 6.
				if(markState.equals("edit"))
				  editResumeService.saveAnyDataSubmitMethod(this, 3, 4, "UpdateUserBasicinformation");
				else
				  editResumeService.createFirstResumeAndSavePersonal(this, 5, 6);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		try {
			// onStart also runs when the user comes back from CityActivity, so isFristLoad makes
			// the load or creation happen once and keeps the user's edits from being wiped.
			if(markState.equals("edit")){
			   if(isFristLoad){
				 loadPersonalData();
				 isFristLoad=false;
			   }
			}
			else{
				if(isFristLoad){
					// A new record needs no server call, so the data view is shown straight away.
					this.dataView.setVisibility(View.VISIBLE);
					this.loadView.setVisibility(View.GONE);
					personal=new ResumePersonalInfo(this);
					// "2" is the value of the third job-status option, so a new resume starts as
					// actively looking for work.
					personal.setPersonalSate("2");
					personal.setStateDispaly("2");
					// If a GPS city is known, it is used as both the stored value and the shown
					// value for the current city.
					if(Tools.gpsCityModel!=null){
						personal.setNowCity(Tools.gpsCityModel.getValue());
						personal.setCityDispalyValue(Tools.gpsCityModel.getValue());
					}
					setValueToViewDispaly();
					isFristLoad=false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadPersonalData(){
		// The data view stays hidden until handleMessage gets the result under completeId; a
		// failure goes to failureID.
		this.loadView.setVisibility(View.VISIBLE);
		this.dataView.setVisibility(View.GONE);
		editResumeService.loadPersonalInfoData(resumeId, completeId, failureID);
	}
	
	private void setValueToViewDispaly() {
		this.savebutton.setVisibility(View.VISIBLE);
		// changeInit runs before any watcher is attached, and every edit text is filled before its
		// watcher is added, so filling the form does not count as a user change.
		personal.changeInit();
		TextListener tw=new TextListener() {
			@Override
			public void textChanged(CharSequence s) {
				personal.setChange(true);
			}
		};
		resumeNameEdit=(EditText) findViewById(R.id.resume_userNmae);
		resumeNameEdit.setText(personal.getName());
		resumeNameEdit.addTextChangedListener(tw);
		
		View sexView=findViewById(R.id.SexLinearLayout);
		final TextView sexLabel=(TextView) findViewById(R.id.SexTextView);
		if(personal.getSex()!=null)
		  sexLabel.setText(personal.getSex().equals("0")?"男":"女");
		sexView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Tools.initSearchCondition lists the items returned by LoadComplete in a popup
				// titled with the given text, puts the chosen name into sexLabel, and passes the
				// chosen item to Click.
				Tools.initSearchCondition(new AsynInterface() {
					
					@Override
					public List<TreeElementModel> LoadComplete(Context _context) {
						List<TreeElementModel> model=new ArrayList<TreeElementModel>();
						model.add(new TreeElementModel("男", "0"));
						model.add(new TreeElementModel("女", "1"));
						return model;
					}
				}, EditResumePersonalActivity.this,sexLabel, "选择性别",false, new CommPopupWindow.ItemClick() {
					@Override
					public void Click(TreeElementModel data) {
						personal.setSex(data.getValue());
					}
				},null,true);
			}
		});
		View birthDateView=findViewById(R.id.shengRiLinearLayout);
		final TextView birthDateLabel=(TextView) findViewById(R.id.resume_shengriLabel);
		birthDateLabel.setText(personal.getBirthDate());
	    birthDateView.setOnClickListener(new View.OnClickListener() {
		  public void onClick(View v) {
			 String[] dataStr;
			 // A stored date is expected as yyyy-MM-dd, and today is used when there is none. For
			 // example, "1990-05-07" splits into 1990, 5 and 7.
			 if(personal.getBirthDate()!=null&&!personal.getBirthDate().equals(""))
			  dataStr=personal.getBirthDate().split("-");
			 else
			  dataStr=new SimpleDateFormat("yyyy-MM-dd").format(new Date()).split("-");
			 int year=Integer.parseInt(dataStr[0]);
			 int month=Integer.parseInt(dataStr[1]);
			 int day=Integer.parseInt(dataStr[2]);
			 // DatePickerDialog counts months from zero, so month-1 is passed: 5 becomes 4 for
			 // May.
			 DatePickerDialog datePicker=new DatePickerDialog(EditResumePersonalActivity.this, new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
					// This reverses that step and pads to two digits: year 1990, monthOfYear 4 and
					// day 7 give "1990-05-07", the same format that is parsed above.
					int month=monthOfYear+1;
					String dateStr=String.valueOf(year)+"-"+(month<10?"0"+month:month)+"-"+(dayOfMonth<10?"0"+dayOfMonth:dayOfMonth);
					birthDateLabel.setText(dateStr);
					personal.setBirthDate(dateStr);
				}
			}, year, month-1, day);
		    datePicker.show();
		  }
		});
		this.phoneNumbarEdit=(EditText) findViewById(R.id.phoneNumbarEdit);
		this.phoneNumbarEdit.setText(personal.getPhoneNumber());
		this.phoneNumbarEdit.addTextChangedListener(tw);
		
		View targetJobView=findViewById(R.id.targetJobLinearLayout);
		final TextView targetLabel=(TextView) findViewById(R.id.targetJobTextView);
		targetLabel.setText(personal.getStateDispaly());
		targetJobView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Tools.initSearchCondition(new AsynInterface() {
					
					@Override
					public List<TreeElementModel> LoadComplete(Context _context) {
						List<TreeElementModel> model=new ArrayList<TreeElementModel>();
						model.add(new TreeElementModel("不想找工作", "0"));
						model.add(new TreeElementModel("有更好的可以考虑", "1"));
						model.add(new TreeElementModel("正在找工作", "2"));
						return model;
					}
				}, EditResumePersonalActivity.this, targetLabel, "求职状态", false,new CommPopupWindow.ItemClick() {
					@Override
					public void Click(TreeElementModel data) {
						personal.setPersonalSate(data.getValue());
					}
				},null,true,"hideDialog");
			}
		});
		
		View workExpView=findViewById(R.id.workNumbarLinearLayout);
		workLabel=(TextView) findViewById(R.id.workNumbarTextview);
		workLabel.setText(personal.getWorkExpDispaly());	
		workExpView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Tools.initSearchCondition(new AsynInterface() {
					
					@Override
					public List<TreeElementModel> LoadComplete(Context _context) {
						// Work-year choices come from the local data dictionary under the key
						// "WORK_YEARS", not from a fixed list.
						return EditResumePersonalActivity.this.databaseHelper.GetDataDictionary("WORK_YEARS");
					}
				}, EditResumePersonalActivity.this,workLabel, "工作经验", false, new CommPopupWindow.ItemClick() {
					@Override
					public void Click(TreeElementModel data) {
						// An item named 不限 is stored as "0"; any other item stores its own value.
						personal.setWorkExperience(data.getName().equals("不限")?"0":data.getValue());
					}
				},null,true);
			}
		});
		
		View eduExpView=findViewById(R.id.educationalLinearLayout);
		final TextView eduLabel=(TextView) findViewById(R.id.educationalTextView);
		eduLabel.setText(personal.getEduLevelDispaly());
		eduExpView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Tools.initSearchCondition(new AsynInterface() {
					
					@Override
					public List<TreeElementModel> LoadComplete(Context _context) {
						// Education levels come from the dictionary under the key "DEGREE", and 不限
						// maps to "0" in the same way.
						return EditResumePersonalActivity.this.databaseHelper.GetDataDictionary("DEGREE");
					}
				}, EditResumePersonalActivity.this, eduLabel, "教育程度", false, new CommPopupWindow.ItemClick() {
					@Override
					public void Click(TreeElementModel data) {
						personal.setEducationLevel(data.getName().equals("不限")?"0":data.getValue());
					}
				},null,true);
			}
		});
		View identityTypeView=findViewById(R.id.identityTypeLinearLayout);
		final TextView identityLable=(TextView) findViewById(R.id.identityTypeTextView);
		identityLable.setText(personal.getCredentialsType());
		identityTypeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Tools.initSearchCondition(new AsynInterface() {
					
					@Override
					public List<TreeElementModel> LoadComplete(Context _context) {
						List<TreeElementModel> model=new ArrayList<TreeElementModel>();
						model.add(new TreeElementModel("身份证", "0"));
						model.add(new TreeElementModel("军官证", "1"));
						model.add(new TreeElementModel("学生证", "2"));
						return model;
					}
				}, EditResumePersonalActivity.this,identityLable, "证件类型", false, new CommPopupWindow.ItemClick() {
					@Override
					public void Click(TreeElementModel data) {
						// Unlike the other pickers, the credential type stores the item's display
						// name rather than its value code.
						personal.setCredentialsType(data.getName());
					}
				},null,true);
			}
		});
		
		this.identityNumbarEdit=(EditText) findViewById(R.id.resume_linkNumbar);
		this.identityNumbarEdit.setText(personal.getCredentialsNumber());
		this.identityNumbarEdit.addTextChangedListener(tw);
		
		this.emailEdit=(EditText) findViewById(R.id.emailEditText);
		this.emailEdit.setText(personal.getEmailAddress());
		this.emailEdit.addTextChangedListener(tw);
		
		View residenceView=findViewById(R.id.residenceLinearLayout);
		final TextView residenceLable=(TextView) findViewById(R.id.residenceTextView);
		// CityActivity reports its choice by changing the text of Tools.changeTextView. This
		// watcher then copies the label's tag into personal, and only when a tag is set, so
		// filling in the display text alone changes nothing.
		residenceLable.addTextChangedListener(new TextListener() {
			@Override
			public void textChanged(CharSequence s) {
				if(residenceLable.getTag()!=null){
				    personal.setResidence(residenceLable.getTag().toString());
				}
			}
		});
		residenceLable.setText(personal.getResidenceDispalyValue());
		residenceView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The label is handed to CityActivity through a static field on Tools, so the
				// picked city lands in this label.
				Tools.changeTextView=residenceLable;
				Intent intnet=new Intent(EditResumePersonalActivity.this,CityActivity.class);
				intnet.putExtra("DataViewTitle", "户口所在地");
				intnet.putExtra("Operat", "Provincial");
				startActivity(intnet);
			}
		});
		
		View nowCityView=findViewById(R.id.nowCityLinearLayout);
		cityLable=(TextView) findViewById(R.id.nowCityTextView);
		cityLable.addTextChangedListener(new TextListener() {
			@Override
			public void textChanged(CharSequence s) {
				if(cityLable.getTag()!=null){
				  personal.setNowCity(cityLable.getTag().toString());
				}
			}
		});
		cityLable.setText(personal.getCityDispalyValue());
		nowCityView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Tools.changeTextView=cityLable;
				Intent intnet=new Intent(EditResumePersonalActivity.this,CityActivity.class);
				intnet.putExtra("DataViewTitle", "现居住地");
				intnet.putExtra("Operat", "CITY");
				// Only the current-city picker sends this extra; the residence picker does not.
				intnet.putExtra("isHideAllArae", "removeAllArea");
				startActivity(intnet);
			}
		});
	}

	//个人信息页验证
	private boolean verificationWritePersonal() {
		  // The checks run in form order, and only the first failure is shown, either as an error
		  // on the field or as a dialog; result stays false in that case.
		  boolean result=false;
		  if(this.resumeNameEdit.getText().toString().equals("")){
			  Tools.InputErrorTip(resumeNameEdit,"姓名不能为空");
		  }
		  else if(personal.getSex()==null||personal.getSex().equals("")){
			  Tools.NJDialog(this, "提示", "请选择您的性别", null, false,true);
		  }
		  else if(personal.getBirthDate()==null||personal.getBirthDate().equals("")){
			  Tools.NJDialog(this, "提示", "请选择您的出生日期", null, false,true);
		  }
		  else if(!Tools.VerificationPhoneNumber(phoneNumbarEdit.getText().toString())){
			  Tools.InputErrorTip(phoneNumbarEdit,"请输入正确的电话号码");
		  }
		  else if(this.phoneNumbarEdit.getText().toString().equals("")){
			  Tools.InputErrorTip(phoneNumbarEdit,"请填写您的手机号");
		  }
		  else if(personal.getWorkExperience()==null||personal.getWorkExperience().equals("")){
			  Tools.NJDialog(this, "提示", "请选择您的工作年限", null, false,true);
		  }
		  else if(personal.getEducationLevel()==null||personal.getEducationLevel().equals("")){
			  Tools.NJDialog(this, "提示", "请选择教育程度", null, false,true);
		  }
		  else if(this.emailEdit.getText().toString().equals("")){
			  Tools.InputErrorTip(emailEdit,"请填写邮箱地址");
		  }
		  else if(!Tools.isEmail(emailEdit.getText().toString())){
			  Tools.InputErrorTip(emailEdit,"邮箱地址不合法");
		  }
		  else if(personal.getResidence()==null||personal.getResidence().equals("")){
			  Tools.NJDialog(this, "提示", "请选择您的户口所在地", null, false,true);
		  }
		  else if(personal.getNowCity()==null||personal.getNowCity().equals("")){
			  Tools.NJDialog(this, "提示", "请选择您现居住地,这样才可以方便的找工作", null, false,true);
		  }
		  else {
			// Errors left from earlier failed attempts are cleared once every check passes.
			this.resumeNameEdit.setError(null);
			this.emailEdit.setError(null);
			this.phoneNumbarEdit.setError(null);
		    result=true;
		  }
		  return result;
	}

	@Override
	public void setSoapObjectProperty(SoapObject so) {
		// Only the update call names the resume by ResumeId; the create request sends the personal
		// fields alone.
		if(markState.equals("edit"))
		so.addProperty("ResumeId", resumeId);
		// The property names are the request fields the service expects, and the values come from
		// personal as filled in by savePersonalData and the pickers.
		so.addProperty("UserName", personal.getName());
		so.addProperty("WorkAge", personal.getWorkExperience());
		so.addProperty("Birthday", personal.getBirthDate());
		so.addProperty("Sex", personal.getSex());
		so.addProperty("NativeCity", personal.getResidence());
		so.addProperty("LocusCity", personal.getNowCity());
		so.addProperty("EduLevel", personal.getEducationLevel());
		so.addProperty("State", personal.getPersonalSate());
		so.addProperty("MobilePhone", personal.getPhoneNumber());
		so.addProperty("Email", personal.getEmailAddress());
		so.addProperty("IdentityType", personal.getCredentialsType());
		so.addProperty("Identity", personal.getCredentialsNumber());
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled=false;
		// Back is consumed so it goes through the unsaved-changes prompt instead of finishing at
		// once.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			exitEditViewProcess();
			handled=true;
		}else{
			// Keys other than Back keep the default handling.
			handled=super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
}
