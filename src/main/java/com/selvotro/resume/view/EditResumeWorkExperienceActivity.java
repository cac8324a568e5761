/*
 * Screen for adding or editing one work-experience entry of a resume. In add mode, chosen by the
 * intent flag isAddEducation, onStart creates an empty WorkExperienceInfo; in edit mode it asks
 * EditResumeRequestService to load the entry by workId, and handleMessage receives the result
 * under completeId. setDataToView then fills the widgets and installs listeners that write back
 * into workInfo. Leaving through the back button or back key asks whether to save when text fields
 * changed. Saving validates the form, copies the text fields into workInfo and submits it, with
 * this activity passed as the InsertSoapObject whose setSoapObjectProperty fills the request; the
 * reply comes back as message 3.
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
import com.selvotro.LoadWaitActivity;
import com.selvotro.R;
import com.selvotro.customview.CommPopupWindow;
import com.selvotro.resume.entity.TextListener;
import com.selvotro.resume.entity.WorkExperienceInfo;
import com.util.DatabaseHelper;
import com.util.EditResumeRequestService;
import com.util.SkinUpdateUtil;
import com.util.Tools;
import com.util.WebServiceHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * 功能描述：编辑个人简历工作经验界面.
 * 
 */
public class EditResumeWorkExperienceActivity extends LoadWaitActivity
	implements LoadWaitActivity.RestLoadInterface, WebServiceHelper.InsertSoapObject {

	/** 从网络加载的信息实体. */
	private WorkExperienceInfo workInfo;
	
	/** 编辑工作经验的ID/添加时没有值. */
	private String workId;
	
	/** 当前编辑的简历ID. */
	private String resumeId;
	
	/** 保存按钮. */
	private View savebutton;
	
	/** 编辑工作经验界面的公司名称框. */
	private EditText companyNameEdit,
	/** 编辑工作经验界面的工作地址框. */
	workAreaEdit,
	/** 编辑工作经验界面的部门名称框. */
	departmentNameEdit,
	/** 编辑工作经验界面的职位名称框. */
	jobNameEdit;

	/** 数据库辅助类. */
	private DatabaseHelper databaseHelper;
	
	/** 编辑简历数据网络请求处理类. */
	private EditResumeRequestService editResumeService;
	
	/** 当其为True是添加，否则是编辑. */
	private boolean isAddEducation;
	
	/** 确认提示弹出窗口. */
	private CommPopupWindow cwindow;
	
	/**
	 * 调用网络请求加载异步数据.
	 */
	@Override
	public void restLoadDataMethod() {
		// Registered in onCreate through setRestLoadMethod, it reloads the same entry by workId.
		loadEducationData();
	}
	
	/** 修改/添加数据等待弹出框. */
	private Dialog waitDialog;
	
	/**网络请求完成进行控件数据加载重写. */
	@Override
	public void handleMessage(Message msg) {
		// completeId carries the loaded entity; 3 and 4 are the success and failure ids given to
		// saveAnyDataSubmitMethod, and a save counts as done only when the reply text is "1", in
		// which case the screen closes.
		if(msg.what == completeId){							
			workInfo = (WorkExperienceInfo)msg.obj;
			setDataToView();
		}else if(msg.what == 3) {
			if(msg.obj.toString().equals("1")) {
				this.exitSuccess();
				Toast.makeText(this, "工作经验保存成功", 2000).show();
			}else
				Toast.makeText(this, "保存失败,请重试!", 2000).show();
		}else if(msg.what == 4) {
					
		}
		
		// Runs after every message; for a plain load no wait dialog was created, hence the null
		// check.
		if(waitDialog != null)
			waitDialog.cancel();
	}	
	
	/**
	 * 初始化界面控件及事件.
	 *
	 * @param savedInstanceState the saved instance state
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_resume_work_experience);
		setRestLoadMethod(this);
		
		// The handler and the ids passed with each request are what route replies back into
		// handleMessage.
		editResumeService = new EditResumeRequestService(baseHanlder, this);
		databaseHelper = new DatabaseHelper(this);
		
		// The extras bundle must be present; workId is absent when adding, and a missing
		// isAddEducation reads as false, which means edit mode.
		resumeId = this.getIntent().getExtras().getString("resumeId");
		workId = this.getIntent().getExtras().getString("workId");
		isAddEducation = this.getIntent().getExtras().getBoolean("isAddEducation");
		String companyName = this.getIntent().getExtras().getString("workName");

		View.OnClickListener click = new View.OnClickListener() {
			public void onClick(View v) {//回退、保存事件处理
				// The button tags decide the action: "88" goes back, "99" saves, and any other tag
				// does nothing.
				if(v.getTag().equals("88"))
					exitEditViewProcess();
				else if(v.getTag().equals("99"))
					saveEducationData();
			}
		};
		this.findViewById(R.id.back_activity_button).setOnClickListener(click);
		savebutton = this.findViewById(R.id.right_button);
		// The background drawable level follows the current skin index so the save button matches
		// the skin.
		savebutton.getBackground().setLevel(SkinUpdateUtil.SkinIndex);
		savebutton.setOnClickListener(click);
		
		((TextView)this.findViewById(R.id.titleLabe)).setText(companyName);
		setTitleStyle();
		
		SkinUpdateUtil.foreachEditTextChanageBorderColor((ViewGroup)getWindow().getDecorView(),1);
		SkinUpdateUtil.foreachTextViewChanageColor((ViewGroup)getWindow().getDecorView(), SkinUpdateUtil.loadSkinColor(this));
	}

	/**
	 * 功能描述：退出编辑页面判断数据是否进行修改，如果有修改询问是否保存显示提示信息
	 */
	private void exitEditViewProcess(){
		// workInfo is still null while the first load is running, so back then exits at once.
		// Confirming saves and the screen closes only after the save reply; cancelling exits
		// without saving.
		if(workInfo != null && workInfo.isChange()){ //判断数据是否有修改
			cwindow = Tools.NJDialog(this, "确认信息", "当前信息有修改,是否要保存？", new View.OnClickListener() {
				public void onClick(View v) {
					cwindow.close();
					saveEducationData();
				}
			},false, false);
			cwindow.setOnCancelClick(new CommPopupWindow.ItemClick() {
				public void Click(TreeElementModel data) {
					exitSuccess();
				}
			});
		}else
			exitSuccess();
	}
	
	/**
	 * 功能描述：保存编辑工作经验数据
	 */
	protected void saveEducationData() {
		// Exceptions are printed and swallowed, so a failed save leaves the user on the screen.
		try {
			if(verificationWriteEducation()) {
				waitDialog = Tools.progressDialogShow(this, "信息保存中...");
				// Only the four text fields are copied here; dates, company nature, size and
				// description were already written into workInfo by their own listeners.
				workInfo.setCompanyName(companyNameEdit.getText().toString());
				workInfo.setWorkAdderss(workAreaEdit.getText().toString());
				workInfo.setDepartment(departmentNameEdit.getText().toString());
				workInfo.setJobName(jobNameEdit.getText().toString());
				
				// The same remote operation serves both adding and editing; the Type property set
				// in setSoapObjectProperty tells them apart.
				editResumeService.saveAnyDataSubmitMethod(this, 3, 4,"ModifyWorkExperienceInfo");
			}
		}catch(Exception e) {e.printStackTrace();}
	}
	
	/**
	 * 功能描述：退出时销毁一些关键数据
	 */
	private void exitSuccess() {
		cwindow = null;
		editResumeService = null;
		this.finish();
	}
	
	
	/**
	 * 首次显示时加载数据.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs again when returning from the description editor, so this flag stops a
		// second load or a fresh entity from overwriting edits in progress.
		if(isFristLoad) {
			try {
				if(isAddEducation){ //根据是否是编辑，编辑从网络加载，否则新建对象
					workInfo = new WorkExperienceInfo(this);
					this.setDataToView();
				}else
					loadEducationData();
				isFristLoad = false;
			}catch(Exception e) {e.printStackTrace();}
		}
	}

	/**
	 * 功能描述：调用网络请求加载工作经验数据
	 */
	private void loadEducationData(){
		// The loading view stays visible until setDataToView hides it.
		loadView.setVisibility(View.VISIBLE);
		dataView.setVisibility(View.GONE);
		editResumeService.loadWorkExperienceData(workId, completeId, failureID);
	}
	
	/**
	 * 功能描述：将网络加载的数据显示到各控件中
	 */
	private void setDataToView(){
		loadView.setVisibility(View.GONE);
		savebutton.setVisibility(View.VISIBLE);
		// Change tracking is reset first, and each EditText gets its text before its listener is
		// attached, so filling the form does not count as a change.
		workInfo.changeInit();
		//文本框值改变事件处理，也用于检测数据是否改变
		TextListener tw = new TextListener(){
			public void textChanged(CharSequence s) {
				workInfo.setChange(true);
			}
		};
		companyNameEdit = (EditText)findViewById(R.id.companyNameEdit);
		companyNameEdit.setText(workInfo.getCompanyName());		
		companyNameEdit.addTextChangedListener(tw);

		View stratTimeLayout = this.findViewById(R.id.startTimeLinearLayout);
		final TextView startTimeLabel = (TextView)this.findViewById(R.id.startTimeTextView);
		startTimeLabel.setText(workInfo.getWorkStartTime());		
		stratTimeLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				String[] dataStr;
				// A stored "Y-M" splits into year Y and month M; the picker takes M-1 because its
				// months start at 0, with the day fixed to 1. Without a stored value it opens on
				// today. A pick is saved back unpadded, so monthOfYear 2 becomes "Y-3".
				if(workInfo.getWorkStartTime() != null && !workInfo.getWorkStartTime().equals(""))//编辑时使用，
					dataStr = workInfo.getWorkStartTime().split("-");
				else
					dataStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date()).split("-"); 
				
				int year = Integer.parseInt(dataStr[0]);
				int month = Integer.parseInt(dataStr[1]);
				
				new DatePickerDialog(EditResumeWorkExperienceActivity.this,
						new DatePickerDialog.OnDateSetListener() {
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								int month = monthOfYear + 1;
								String dateStr = new StringBuilder().append(year).append("-").append(month).toString();
								startTimeLabel.setText(dateStr);
								workInfo.setWorkStartTime(dateStr);
							}
						}, year, month-1,1).show();
			}
		});
		
		final View endTimeLayout = this.findViewById(R.id.endTimeLinearLayout);
		final TextView endTimeLabel = (TextView)this.findViewById(R.id.endTimeTextView);
		endTimeLabel.setText(workInfo.getWorkEndTime());
		endTimeLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String[] dataStr;
				// The end time may also hold the literal "至今", which cannot be parsed, so the
				// picker opens on today; setSoapObjectProperty sends that marker as end year and
				// month 0.
				if(workInfo.getWorkEndTime() != null && !workInfo.getWorkEndTime().equals("") && !workInfo.getWorkEndTime().equals("至今"))
					dataStr = workInfo.getWorkEndTime().split("-");
				else dataStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date()).split("-");
				
				int year = Integer.parseInt(dataStr[0]);
				int month = Integer.parseInt(dataStr[1]);
				
				new DatePickerDialog(EditResumeWorkExperienceActivity.this,
						new DatePickerDialog.OnDateSetListener() {
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								int month = monthOfYear + 1;
								String dateStr = new StringBuilder().append(year).append("-").append(month).toString();
								endTimeLabel.setText(dateStr);																
								workInfo.setWorkEndTime(dateStr);
							}
						}, year, month-1,1).show();
			}
		});
		
		workAreaEdit = (EditText)this.findViewById(R.id.workAreaEdit);
		workAreaEdit.setText(workInfo.getWorkAdderss());
		workAreaEdit.addTextChangedListener(tw);
			
		final View companyNatureLayout = findViewById(R.id.companyNatureLayout);
		final TextView natureLabel = (TextView)findViewById(R.id.natureTextView);
		// Attached before setText below, so the initial fill also fires it; the label's tag, when
		// one is set, becomes the company nature. Choices made through these pickers update
		// workInfo but do not call setChange.
		natureLabel.addTextChangedListener(new TextListener(){
			public void textChanged(CharSequence s) {
				if(natureLabel.getTag() != null)
					workInfo.setCompanyNature(natureLabel.getTag().toString());
			}
		});
		natureLabel.setText(workInfo.getCompanyNature());
		companyNatureLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Tools.initSearchCondition(new AsynInterface() {
					public List<TreeElementModel> LoadComplete(Context _context) {
						// Options come from the local data dictionary under the "CTYPE" key.
						return databaseHelper.GetDataDictionary("CTYPE");
					}
					}, EditResumeWorkExperienceActivity.this, natureLabel, "选择公司性质", false, new CommPopupWindow.ItemClick() {
						public void Click(TreeElementModel data) {
							workInfo.setCompanyNature(data.getName());							
						}
					}, null, true);
			}
		});
			
		final View companySizeLayout = this.findViewById(R.id.companySizeLinearLayout);	
		final TextView sizeLabel = (TextView)this.findViewById(R.id.companySizeTextView);
		sizeLabel.addTextChangedListener(new TextListener(){
			public void textChanged(CharSequence s) {
				if(sizeLabel.getTag() != null)
					workInfo.setCompanySize(sizeLabel.getTag().toString());
			}
		});
		sizeLabel.setText(workInfo.getCompanySize());
		companySizeLayout.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				Tools.initSearchCondition(new AsynInterface() {
					public List<TreeElementModel> LoadComplete(Context _context) {
						// Options come from the local data dictionary under the "CSIZE" key.
						return databaseHelper.GetDataDictionary("CSIZE");
					}
					}, EditResumeWorkExperienceActivity.this, sizeLabel, "选择公司规模", false, new CommPopupWindow.ItemClick() {
						public void Click(TreeElementModel data) {
							workInfo.setCompanySize(data.getName());								
						}
					}, null, true);
			}
		});
		
		departmentNameEdit = (EditText)findViewById(R.id.departmentNameEdit);
		departmentNameEdit.setText(workInfo.getDepartment());
		departmentNameEdit.addTextChangedListener(tw);
		
		jobNameEdit = (EditText)findViewById(R.id.jobNameEdit);
		jobNameEdit.setText(workInfo.getJobName());
		jobNameEdit.addTextChangedListener(tw);
			
		View companyDescView = findViewById(R.id.companyDescLayout);
		companyDescView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Request code 2 is the one onActivityResult checks; the current description is
				// passed in so the editor opens pre-filled.
				EditResumeWorkExperienceActivity.this.startActivityForResult(new Intent(
						EditResumeWorkExperienceActivity.this, EditResumeOtherContentActivity.class)
						.putExtra("aTitle", "工作描述").putExtra("hint", "介绍公司最多500字")
						.putExtra("contentText", workInfo.getWorkDescription()), 2);
			}
		});
		TextView bDesc = (TextView)findViewById(R.id.comapnyDescByteCount);
		// Shows the description's character count, or 0 when there is none yet.
		bDesc.setText("已写 "+(workInfo.getWorkDescription() == null?"0":workInfo.getWorkDescription().length())+" 字");
	}
	
	/**
	 * 功能描述：编辑工作描述窗口关闭ActivityForResult回调事件..
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for request 2 is handled; a null content leaves the description as it
		// was, while the counter is refreshed whenever content arrives.
		if(resultCode == RESULT_OK){
			if(requestCode == 2){
				String content = data.getExtras().getString("content");
				if(content != null) {
					if(!content.equals(workInfo.getWorkDescription()))
						workInfo.setWorkDescription(content);
					TextView bDesc = (TextView)this.findViewById(R.id.comapnyDescByteCount);
					bDesc.setText("已写 "+content.length()+" 字");
				}
			}
		}
	}
	
	//验证数据有效性
	private boolean verificationWriteEducation() {
		// Fields are checked in screen order, and only the first failure is reported before
		// returning false. Dates, nature and size are read from workInfo because they have no text
		// fields. Error marks are cleared only once every check passes.
		boolean result = false;
		if(companyNameEdit.getText().toString().equals("")) {
			Tools.InputErrorTip(companyNameEdit,"请填写您的公司名称");
		}else if(workInfo.getWorkStartTime() == null || workInfo.getWorkStartTime().equals("")) {
			Tools.NJDialog(this, "提示", "请选择工作开始日期",null,false, true);
		}else if(workInfo.getWorkEndTime() == null || workInfo.getWorkEndTime().equals("")) {
			Tools.NJDialog(this, "提示", "请选择工作结束日期",null,false, true);
		}else if(workAreaEdit.getText().toString().equals("")) {
			Tools.InputErrorTip(workAreaEdit,"请填写工作的所在位置");
		}else if(workInfo.getCompanyNature() == null || workInfo.getCompanyNature().equals("")) {
			Tools.NJDialog(this, "提示", "请选择公司性质",null,false, true);
		}else if(workInfo.getCompanySize() == null || workInfo.getCompanySize().equals("")) {
			Tools.NJDialog(this, "提示", "请选择公司规模",null,false, true);
		}else if(departmentNameEdit.getText().toString().equals("")) {
			Tools.InputErrorTip(departmentNameEdit,"请填写您所在的部门");
		}else if(jobNameEdit.getText().toString().equals("")) {
			Tools.InputErrorTip(jobNameEdit,"请填写职位名称");
		}else {
			companyNameEdit.setError(null);
			workAreaEdit.setError(null);
			departmentNameEdit.setError(null);
			jobNameEdit.setError(null);
			
			result = true;
		}
		return result;
	}
	
	/**
	 * 功能描述：点按下事件处理..
	 * @param keyCode
	 * @param event
	 * @return false/true
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through the same unsaved-change prompt as the back button and is
		// consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitEditViewProcess();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 功能描述：网络请求保存编辑或者添加时向SoapObject的 addProperty 添加值  InsertSoapObject的实现方法
	 * @param so
	 */
	public void setSoapObjectProperty(SoapObject so) {
		// Id is the resume id when adding, so the new entry is attached to that resume, and the
		// entry's own id when editing. Type below is 1 for add and 0 for edit.
		so.addProperty("Id",isAddEducation?resumeId:workId);
		// Validation has already ensured a start time; "Y-M" yields StartYear Y and StartMonth M.
		String[] stratTimes = workInfo.getWorkStartTime().split("-");
		so.addProperty("StartYear", stratTimes[0]);
		so.addProperty("StartMonth", stratTimes[1]);
		if(workInfo.getWorkEndTime().equals("至今")){
			so.addProperty("EndYear", "0");
			so.addProperty("EndMonth", "0");
		}else {
			String[] endTimes = workInfo.getWorkEndTime().split("-");
			so.addProperty("EndYear", endTimes[0]);
			so.addProperty("EndMonth", endTimes[1]);			
		}
		so.addProperty("CorpName", workInfo.getCompanyName());
		so.addProperty("CorpArea", workInfo.getWorkAdderss());
		so.addProperty("CompanyProp", workInfo.getCompanyNature());
		so.addProperty("CompanySize", workInfo.getCompanySize());
		so.addProperty("Department", workInfo.getDepartment());
		so.addProperty("Office", workInfo.getJobName());
		so.addProperty("Description", workInfo.getWorkDescription());
		so.addProperty("Type", isAddEducation?1:0);
	}
	
}
