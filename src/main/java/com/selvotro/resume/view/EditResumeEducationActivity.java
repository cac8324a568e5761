/*
 * Lets the user create one education entry of a resume or edit an existing one. On the first
 * onStart it either builds an empty EducationInfo (when the intent's isAddEducation flag is set)
 * or asks EditResumeRequestService to fetch the entry by eduId. The fetched entry arrives in
 * handleMessage under completeId, and setDataToView binds it to the fields and pickers. Saving
 * validates the input, copies the edit fields into eduInfo and submits ModifyEducationInfo,
 * passing this activity as the InsertSoapObject whose setSoapObjectProperty fills the request; the
 * reply comes back as message 3. Leaving by the back button or back key first offers to save when
 * eduInfo reports a change.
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
import com.selvotro.resume.entity.EducationInfo;
import com.selvotro.resume.entity.TextListener;
import com.util.DatabaseHelper;
import com.util.EditResumeRequestService;
import com.util.SkinUpdateUtil;
import com.util.Tools;
import com.util.WebServiceHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class EditResumeEducationActivity extends LoadWaitActivity implements LoadWaitActivity.RestLoadInterface,WebServiceHelper.InsertSoapObject{

	/**
	 * Holds the unsaved-changes popup so its confirm handler can close it; exitSuccess clears it.
	 */
	private CommPopupWindow cwindow;
	/**
	 * The entry being edited; it stays null until a load completes or an add starts, and
	 * exitEditViewProcess treats null as unchanged.
	 */
	private EducationInfo eduInfo;
	private View saveButton;
	private String resumeId;
	private String eduId;

	private EditText schoolNameEdit;
	private EditText schoolAddressEdit;
	private EditText specialtyNameEdit;
	private EditText specialtyDescEdit;
	private TextView specialtyLabel;
	private DatabaseHelper databaseHelper;
	private EditResumeRequestService editResumeService;
	/**
	 * Chooses between adding and editing, which decides the Id and type values sent by
	 * setSoapObjectProperty.
	 */
	private boolean isAddEducation ;
	/**
	 * Progress dialog shown during a save; it is null until the first save.
	 */
	private Dialog waitDialog;
	
	@Override
	public void restLoadDataMethod() {
		this.loadEducationData();
		
	}
	
	@Override
	public void handleMessage(Message msg) {
		// A completeId message carries the EducationInfo requested by loadEducationData.
		if (msg.what == completeId) { // 加载数据成功!
			eduInfo = (EducationInfo) msg.obj;
			this.setDataToView();
		} 
		else if (msg.what == 3) { // 保存教育背景结果
			// The save reply is compared as a string, and only "1" counts as success; anything
			// else shows the failure toast and keeps the screen open so the user can retry.
			if (msg.obj.toString().equals("1")) {
				exitSuccess();
				Toast.makeText(this, "教育背景保存成功", 2000).show();
			} else {
				Toast.makeText(this, "保存失败,请重试!", 2000).show();
			}
		} 
		// Runs for every message, load results included, so the save progress dialog is dismissed
		// whatever the outcome.
		if (waitDialog != null) {
			waitDialog.cancel();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_resume_education);
		setRestLoadMethod(this);
		
		editResumeService = new EditResumeRequestService(baseHanlder,this);
		databaseHelper = new DatabaseHelper(this);
		// getExtras() is dereferenced directly, so the starting intent must carry extras; eduId is
		// used for editing, and resumeId is the Id when adding.
		resumeId = this.getIntent().getExtras().getString("resumeId");
		eduId = this.getIntent().getExtras().getString("eduId");
		isAddEducation = this.getIntent().getExtras().getBoolean("isAddEducation");
		final String eduName = this.getIntent().getExtras().getString("eduName");
		
		//全局点击事件处理
		View.OnClickListener click = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The back and save buttons share this listener and are told apart only by their
				// tag strings.
				if (v.getTag().equals("88")){
					exitEditViewProcess();
				}
				else if (v.getTag().equals("99")){	
					saveEducationData();
				}
			}
		};
		this.findViewById(R.id.back_activity_button).setOnClickListener(click);
		saveButton = this.findViewById(R.id.right_button);
		saveButton.getBackground().setLevel(SkinUpdateUtil.SkinIndex);
		saveButton.setOnClickListener(click);
		
		((TextView)this.findViewById(R.id.titleLabe)).setText(eduName);
		this.setTitleStyle();
		
		// Tints every EditText border and TextView in the window with the current skin colour.
		SkinUpdateUtil.foreachEditTextChanageBorderColor((ViewGroup)this.getWindow().getDecorView(),1);
		SkinUpdateUtil.foreachTextViewChanageColor((ViewGroup)this.getWindow().getDecorView(),SkinUpdateUtil.loadSkinColor(this));
	}
	
	private void exitEditViewProcess(){
		// Prompts only when eduInfo exists and reports a change. Confirm starts a save, and the
		// screen closes only after a successful reply; cancel leaves and discards the edits.
		if (eduInfo != null && eduInfo.isChange()){ 
			cwindow = Tools.NJDialog(this, "确认信息", "当前信息有修改,是否要保存？", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cwindow.close();	
					saveEducationData();
				}
			}, false, false);
			cwindow.setOnCancelClick(new CommPopupWindow.ItemClick() {
				@Override
				public void Click(TreeElementModel data) {
					exitSuccess();
				}
			});
		} else exitSuccess();
	}
	
	protected void saveEducationData(){
		// Validation shows its own prompt on failure, so nothing is copied or submitted and no
		// progress dialog opens.
		if (verificationWriteEducation()){
			waitDialog = Tools.progressDialogShow(this, "信息保存中...");
			
			// The text fields are copied into eduInfo only here; dates, specialty type and degree
			// were written into eduInfo when they were picked.
			eduInfo.setSchoolName(schoolNameEdit.getText().toString());
			eduInfo.setSpecialtyName(specialtyNameEdit.getText().toString());
			eduInfo.setSchoolCity(schoolAddressEdit.getText().toString());
			eduInfo.setSpecialtyDesc(specialtyDescEdit.getText().toString());
			
			// 3 is the message code for the reply, handled in handleMessage. Code 4 has no branch
			// of its own there, so on that code only the progress dialog is dismissed.
			editResumeService.saveAnyDataSubmitMethod(this, 3, 4, "ModifyEducationInfo");
		}
		
	}
	
	private void exitSuccess(){
		cwindow = null;
		editResumeService = null;
		finish();
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		try {
			// onStart runs again whenever the activity returns to the foreground, for example
			// after CityActivity closes. The inherited flag keeps that from reloading or resetting
			// the user's edits.
			if (isFristLoad){
				// Adding starts from a blank EducationInfo with no server round trip.
				if (isAddEducation){
					eduInfo = new EducationInfo(this);
					setDataToView();
				} else this.loadEducationData();
				isFristLoad = false;
			}
			
		} catch (Exception e){ e.printStackTrace(); }
	}
	
	private void loadEducationData() {
		// Shows the loading view until the result is posted to the handler under completeId or
		// failureID.
		loadView.setVisibility(View.VISIBLE);
		dataView.setVisibility(View.GONE);
		editResumeService.loadEducationData(eduId, completeId, failureID);
	}
	
	/**
	 * 设置数据到UI中
	 */
	private void setDataToView(){
		saveButton.setVisibility(View.VISIBLE);
		// changeInit runs before the fields are filled; afterwards the shared textListener marks
		// eduInfo changed on any text edit.
		eduInfo.changeInit();
		TextListener textListener = new TextListener() { @Override public void textChanged(CharSequence s) { eduInfo.setChange(true); } };
		
		View stratTimeLayout = this.findViewById(R.id.startTimeLinearLayout);
		final TextView startTimeLabel = (TextView)this.findViewById(R.id.startTimeTextView);
		startTimeLabel.setText(eduInfo.getStartTime());	
		stratTimeLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
				// Opens the picker on the stored start time, or on today when none is stored. For
				// a stored "2015-9", the split gives year 2015 and month 9, and the picker
				// receives month index 8 because DatePicker months are zero-based; the day is
				// always 1.
				String dataStr =  (eduInfo.getStartTime() == null || eduInfo.getStartTime().equals("") ? simpleDateFormat.format(new Date()) :eduInfo.getStartTime());
				String[] strs = dataStr.split("-");
				int year=Integer.parseInt(strs[0]);
				int month=Integer.parseInt(strs[1]);
				new DatePickerDialog(EditResumeEducationActivity.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
						// Turns the zero-based month back into a calendar month. The stored value
						// has no day and no zero padding: year 2015 with index 8 becomes "2015-9".
						monthOfYear=monthOfYear+1;
						String dateStr = year+"-"+monthOfYear;
						startTimeLabel.setText(dateStr);
						eduInfo.setStartTime(dateStr);
					}}, year, month-1, 1).show();
			}
		});
		View endTimeLayout = this.findViewById(R.id.endTimeLinearLayout);
		final TextView endTimeLabel = (TextView)this.findViewById(R.id.endTimeTextView);
		endTimeLabel.setText(eduInfo.getEndTime());
		endTimeLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
				// The 至今 end value, which setSoapObjectProperty sends as year and month 0, also
				// opens the picker on today.
				String dataStr =  (eduInfo.getEndTime() == null || eduInfo.getEndTime().equals("") || eduInfo.getEndTime().equals("至今") ? simpleDateFormat.format(new Date()) :eduInfo.getEndTime());
				String[] strs = dataStr.split("-");
				int year=Integer.parseInt(strs[0]);
				int month=Integer.parseInt(strs[1]);
				new DatePickerDialog(EditResumeEducationActivity.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
						monthOfYear=monthOfYear+1;
						String dateStr = year+"-"+monthOfYear;
						endTimeLabel.setText(dateStr);
						eduInfo.setEndTime(dateStr);
					}}, year, month-1, 1).show();
				
			}
		});
		
		schoolNameEdit = (EditText)this.findViewById(R.id.schoolNameEdit);
		// The text is set before the listener is attached, so filling the field does not mark
		// eduInfo as changed.
		schoolNameEdit.setText(eduInfo.getSchoolName());
		schoolNameEdit.addTextChangedListener(textListener);
		
		View specialtyLayout = this.findViewById(R.id.specialtyLinearLayout);
		specialtyLabel = (TextView)this.findViewById(R.id.specialtyTextView);
		specialtyLabel.addTextChangedListener(new TextListener() {
			@Override
			public void textChanged(CharSequence s) {
				// The specialty type comes from the label's tag, not its text; a text change while
				// the tag is null leaves the type as it was.
				if  (specialtyLabel.getTag() != null)
						eduInfo.setSpecialtyType(specialtyLabel.getTag().toString());
			}
		});
		// This listener is attached before setText, so this initial display also passes through
		// it.
		specialtyLabel.setText(eduInfo.getSpecialtyTypeDisplay());
		
		specialtyLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The static Tools.changeTextView hands this label to CityActivity, and the extras
				// select the specialty-type list without the all-areas entry.
				Tools.changeTextView = specialtyLabel;
				Intent intnet=new Intent(EditResumeEducationActivity.this, CityActivity.class);
				intnet.putExtra("Operat", "STYPE");
				intnet.putExtra("DataViewTitle", "选择专业类别");
				intnet.putExtra("isHideAllArae", "removeAllArea");
				EditResumeEducationActivity.this.startActivity(intnet);
			}
		});
		specialtyNameEdit = (EditText)this.findViewById(R.id.specialtyEdit);
		specialtyNameEdit.setText(eduInfo.getSpecialtyName());
		specialtyNameEdit.addTextChangedListener(textListener);
		
		schoolAddressEdit = (EditText)this.findViewById(R.id.schoolAddressEdit);
		schoolAddressEdit.setText(eduInfo.getSchoolCity());
		schoolAddressEdit.addTextChangedListener(textListener);
		
		View degreeLayout = this.findViewById(R.id.degreeLinearLayout);
		final TextView degreeLabel = (TextView)this.findViewById(R.id.degreeTextView);
		degreeLabel.setText(eduInfo.getEduLevelDisplay());	
		 
		degreeLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Tools.initSearchCondition(new AsynInterface() {
					@Override
					public List<TreeElementModel> LoadComplete(Context _context ){
						return databaseHelper.GetDataDictionary("DEGREE");
					}
				},EditResumeEducationActivity.this,degreeLabel,"选择学历",false,new CommPopupWindow.ItemClick(){
					@Override
					public void Click(TreeElementModel data) {
						// Choosing the item named 不限 stores "0" as the degree instead of the
						// item's value.
						eduInfo.setEduLevel(data.getName().equals("不限") ? "0" : data.getValue());
					}
				},null,true);
			}
		});
		
		specialtyDescEdit = (EditText)EditResumeEducationActivity.this.findViewById(R.id.otherDescEditText);
		specialtyDescEdit.setText(eduInfo.getSpecialtyDesc());
		specialtyDescEdit.addTextChangedListener(textListener);
	}
	
	
	/**
	 * The checks run in order (start date, end date, school name, degree), and only the first
	 * failure is reported: dates and degree through a dialog, school name as an inline error.
	 * Success clears the field errors.
	 */
	private boolean verificationWriteEducation(){
		boolean flag =false;
		if (eduInfo.getStartTime() == null || eduInfo.getStartTime().equals(""))
			Tools.NJDialog(EditResumeEducationActivity.this, "提示", "请选择教育开始日期",null, false,true);
		else if (eduInfo.getEndTime() == null || eduInfo.getEndTime().equals(""))
			Tools.NJDialog(EditResumeEducationActivity.this, "提示", "请选择教育结束日期",null, false,true);
		else if (schoolNameEdit.getText().toString().equals(""))
			Tools.InputErrorTip(schoolNameEdit, "请填写您的学校名称");
		else if (eduInfo.getEduLevel() == null || eduInfo.getEduLevel().equals(""))
			Tools.NJDialog(EditResumeEducationActivity.this, "提示", "请选择您的学历",null, false,true);
		else{
			schoolNameEdit.setError(null);
			schoolAddressEdit.setError(null);
			flag = true;
		}
		return flag;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The back key runs the same unsaved-changes check as the back button and is consumed, so
		// super never finishes the activity here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitEditViewProcess();
			flag = true;
		}
		else flag =  super.onKeyDown(keyCode, event);
		
		return flag;
	}
	@Override
	public void setSoapObjectProperty(SoapObject so) {
		// Adding sends the resume id as Id with type "1"; editing sends the education id with type
		// "0".
		so.addProperty("Id",isAddEducation ? resumeId : eduId);
		// Times must have the form year-month, and validation ensures they are non-empty; "2015-9"
		// gives StartYear 2015 and StartMonth 9.
		String[] stratTimes = eduInfo.getStartTime().split("-");
		so.addProperty("StartYear",stratTimes[0]);
		so.addProperty("StartMonth",stratTimes[1]);
		
		// An ongoing period is sent as end year 0 and end month 0.
		if (eduInfo.getEndTime().equals("至今")) {
			so.addProperty("EndYear","0");
			so.addProperty("EndMonth","0");
		} else {
			String[] endTimes = eduInfo.getEndTime().split("-");
			so.addProperty("EndYear",endTimes[0]);
			so.addProperty("EndMonth",endTimes[1]);
		}
		so.addProperty("Specialty",eduInfo.getSpecialtyType());//专业类别
		so.addProperty("Degree",eduInfo.getEduLevel());//学历
		so.addProperty("Academy",eduInfo.getSchoolName());//学校名称
		so.addProperty("SpecialName",eduInfo.getSpecialtyName());//专业名称
		so.addProperty("City",eduInfo.getSchoolCity());//学校所在城市
		so.addProperty("Description",eduInfo.getSpecialtyDesc()); //课程描述
		so.addProperty("type", isAddEducation ? "1" : "0");
	}
}
