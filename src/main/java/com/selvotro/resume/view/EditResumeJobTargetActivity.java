/*
 * Lets the user fill in a new job target or edit an existing one: work type, industry, jobs, work
 * area, salary and other benefits. The "state" extra picks the mode. "edit" loads the stored
 * record on first start. Other values build a fresh JobTargetInfo with full-time and the GPS city
 * as defaults. setDataToView binds the model to the views and installs listeners that write
 * choices back into jobTarget. EditResumeRequestService does the loading and saving and reports
 * back by posting messages, which handleMessage dispatches on msg.what. setSoapObjectProperty
 * copies the model into a SoapObject, and the activity passes itself to the service's save calls.
 */
package com.selvotro.resume.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.entity.AsynInterface;
import com.entity.TreeElementModel;
import com.selvotro.CityActivity;
import com.selvotro.LoadWaitActivity;
import com.selvotro.R;
import com.selvotro.customview.CommPopupWindow;
import com.selvotro.resume.entity.JobTargetInfo;
import com.selvotro.resume.entity.TextListener;
import com.util.EditResumeRequestService;
import com.util.SkinUpdateUtil;
import com.util.Tools;
import com.util.WebServiceHelper;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class EditResumeJobTargetActivity extends LoadWaitActivity implements
		LoadWaitActivity.RestLoadInterface, WebServiceHelper.InsertSoapObject {

	/**
	 * Model being edited. It is null until a load completes or onStart creates it, and exitSuccess
	 * sets it back to null, so every handler that touches it assumes one of those has happened.
	 */
	JobTargetInfo jobTarget;

	/**
	 * Kept in a field so the dialog's own save callback can close it.
	 */
	protected CommPopupWindow cwindow;// 对话框

	private EditText salaryEdit;// 月期望薪资

	private EditText otherTareatEdit;// 福利待遇

	private EditResumeRequestService editResumeService;// 业务处理类

	private String resumeId;

	/**
	 * Shown only while saving. It is cancelled after whatever message arrives next.
	 */
	private Dialog waitDialog;
	/**
	 * Value of the "state" extra. onStart and saveJobTargetData test for "edit", while
	 * setSoapObjectProperty tests for "add".
	 */
	private String markState;
	private View rightButton;

	@Override
	public void restLoadDataMethod() {
		loadData();
	}

	@Override
	public void handleMessage(Message msg) {
		// Message codes: completeId carries the loaded JobTargetInfo. 3 and 4 are the update reply
		// and update failure, where 3's obj "1" means saved. 5 and 6 are create success and create
		// failure, where 6's obj is the text to show.
		if (msg.what == completeId) {// 处理加载完成的数据
			this.jobTarget = (JobTargetInfo) msg.obj;
			setDataToView();
		} else if (msg.what == 3) {
			if (msg.obj.toString().equals("1")) {
				Tools.resumeStates[1] = "1";
				exitSuccess();
				Toast.makeText(EditResumeJobTargetActivity.this, "求职意向保存成功", 2000)
						.show();
			} else {
				Toast.makeText(EditResumeJobTargetActivity.this, "保存失败,请重试!",
						2000).show();

			}
		} else if (msg.what == 4) {
			Toast.makeText(this, "请求服务器失败", 2000).show();
		} else if (msg.what == 5) {
			if (Tools.resumeStates != null) {
				Tools.resumeStates[1] = "1";
			}
			Toast.makeText(EditResumeJobTargetActivity.this, "创建成功", 2000).show();
			exitSuccess();
		} else if (msg.what == 6) {
			Toast.makeText(EditResumeJobTargetActivity.this, msg.obj.toString(),
					2000).show();
		}
		// Runs after every code, including load completion where no wait dialog was shown, so the
		// null check matters.
		if (waitDialog != null) {
			waitDialog.cancel();
		}

	}

	/**
	 * 是否不限薪资
	 */
	boolean isSalaryUnlimited = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.edit_resume_job_target_info_layou);
		setRestLoadMethod(this);
		// The service posts its results to baseHanlder, which is where handleMessage receives
		// them.
		editResumeService = new EditResumeRequestService(baseHanlder, this);
		// The launching Intent must carry extras with "resumeId" and "state"; getExtras() is
		// dereferenced without a check.
		resumeId = getIntent().getExtras().getString("resumeId");
		markState = getIntent().getExtras().getString("state");
		View.OnClickListener click = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both title buttons share this listener and are told apart by view tag: "88"
				// takes the exit path, "99" saves.
				if (v.getTag().equals("88")) {
					exitEditViewProcess();
				} else if (v.getTag().equals("99")) {
					saveJobTargetData();
				}

			}
		};
		this.findViewById(R.id.back_activity_button).setOnClickListener(click);
		this.rightButton = this.findViewById(R.id.right_button);
		rightButton.getBackground().setLevel(SkinUpdateUtil.SkinIndex);
		rightButton.setOnClickListener(click);
		this.setTitleStyle();
		SkinUpdateUtil.foreachEditTextChanageBorderColor(
				(ViewGroup) getWindow().getDecorView(), 1);
		SkinUpdateUtil.foreachTextViewChanageColor(
				(ViewGroup) getWindow().getDecorView(),
				SkinUpdateUtil.loadSkinColor(this));
	}

	private void exitEditViewProcess() {
		// Asks only when a model exists and reports a change. Confirm saves, and cancel leaves
		// without saving.
		if (jobTarget != null && jobTarget.isChange()) {
			this.cwindow = Tools.NJDialog(this, "确认信息", "当前信息有修改,是否要保存？",
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							cwindow.close();
							saveJobTargetData();
						}
					}, false, false);
			cwindow.setOnCancelClick(new CommPopupWindow.ItemClick() {

				@Override
				public void Click(TreeElementModel _treemodel) {
					exitSuccess();
				}
			});
		} else {
			exitSuccess();
		}
	}

	/**
	 * 保存求职意向数据
	 */
	private void saveJobTargetData() {
		try {
			if (verificationWriteInfo()) {
				waitDialog = Tools.progressDialogShow(this, "信息保存中...");
				// Salary rule: "0" when the unlimited box is checked or the field is empty,
				// otherwise the typed text. For example "8000" is sent as "8000" and "" is sent as
				// "0".
				jobTarget
						.setSalary(isSalaryUnlimited ? "0" : salaryEdit.getText()
								.toString());
				if (salaryEdit.getText().toString().equals("")) {
					jobTarget.setSalary("0");
				}
				jobTarget.setOtherTreat(otherTareatEdit.getText().toString());
				// Edit mode calls UpdateWorkIntent with reply codes 3 and 4. Any other mode
				// creates the resume together with the job target, replying with 5 and 6.
				if (markState.equals("edit")) {
					editResumeService.saveAnyDataSubmitMethod(this, 3, 4,
							"UpdateWorkIntent");
				} else {
					editResumeService.createResumeAndSaveJobTarget(this, 5, 6);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called after a successful save or when the user leaves without saving.
	 */
	private void exitSuccess() {
		cwindow = null;
		editResumeService = null;
		jobTarget = null;
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// isFristLoad makes this body run once, so coming back from CityActivity neither reloads
		// the record nor resets a new one.
		if (markState.equals("edit")) {
			if (isFristLoad) {
				loadData();
				isFristLoad = false;
			}
		} else {
			if (isFristLoad) {
				Toast.makeText(EditResumeJobTargetActivity.this, "请填写求职意向",
						2000).show();
				// A new record has nothing to fetch, so the form is shown at once in place of the
				// loading view.
				this.dataView.setVisibility(View.VISIBLE);
				this.loadView.setVisibility(View.GONE);
				this.jobTarget = new JobTargetInfo(this);
				this.jobTarget.setWorkType("全职");
				// When a GPS city is known, its value is used as both the work-area code and its
				// display text.
				if (Tools.gpsCityModel != null) {
					this.jobTarget.setWorkArea(Tools.gpsCityModel.getValue());
					this.jobTarget.setWorkAreaDisplay(Tools.gpsCityModel
							.getValue());
				}

				setDataToView();
				isFristLoad = false;
			}
		}
	}

	private void loadData() {
		loadView.setVisibility(View.VISIBLE);
		dataView.setVisibility(View.GONE);
		try {
			// The result arrives later in handleMessage: completeId on success, failureID
			// otherwise.
			editResumeService.loadJobTargetInfoData(resumeId, completeId,
					failureID);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 把数据设置到控件。
	 */
	private void setDataToView() {
		try {
			rightButton.setVisibility(View.VISIBLE);
			// Shared by the benefits and salary fields; any edit marks the model changed for the
			// exit prompt.
			TextListener tw = new TextListener() {

				@Override
				public void textChanged(CharSequence s) {
					jobTarget.setChange(true);
				}
			};
			View workTypeLayout = this
					.findViewById(R.id.workTypeLinearLayout);
			final TextView workTypeLabel = (TextView) this
					.findViewById(R.id.workTypeTextView);
			workTypeLabel.setText(jobTarget.getWorkType());
			workTypeLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The work-type list is built inline. The chosen name, such as "兼职", is stored
					// in the model, not its code "1".
					Tools.initSearchCondition(new AsynInterface() {

						@Override
						public List<TreeElementModel> LoadComplete(
								Context _context) {
							List<TreeElementModel> model = new ArrayList<TreeElementModel>();
							model.add(new TreeElementModel("全职", "0"));
							model.add(new TreeElementModel("兼职", "1"));
							model.add(new TreeElementModel("临时", "2"));
							model.add(new TreeElementModel("实习", "3"));
							model.add(new TreeElementModel("全职或兼职", "4"));
							return model;
						}
					}, EditResumeJobTargetActivity.this, workTypeLabel, "工作性质",
							false, new CommPopupWindow.ItemClick() {

								@Override
								public void Click(TreeElementModel _treemodel) {
									jobTarget.setWorkType(_treemodel.getName());

								}
							}, null, true);
				}
			});
			View industryLayout = this
					.findViewById(R.id.industryLinearLayout);
			final TextView industryLabel = (TextView) this
					.findViewById(R.id.industryTextView);
			String jobIndustry = jobTarget.getIndustryDisplay();
			// A missing industry is shown as "不限" only on the label; the model's industry stays as
			// it was.
			if (jobIndustry == null || jobIndustry.equals("")) {
				jobIndustry = "不限";
			}
			industryLabel.setText(jobIndustry);
			industryLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Tools.changeTextView = industryLabel;
					Intent intnet = new Intent(
							EditResumeJobTargetActivity.this,
							CityActivity.class);
					intnet.putExtra("DataViewTitle", "期望从事行业");
					intnet.putExtra("Operat", "HANGYE");
					intnet.putExtra("isHideAllArae", "removeAllArea");
					intnet.putExtra("multipleChoice", true);
					intnet.putExtra("mulitpleData", jobTarget.getIndustry());
					// Request code 1 sends the multi-choice result to onActivityResult, which
					// stores it according to the returned "Operat".
					startActivityForResult(intnet, 1);
				}
			});
			View tarJobLayout = this
					.findViewById(R.id.tarJobLinearLayout);
			final TextView tarJobLabel = (TextView) this
					.findViewById(R.id.tarJobTextView);
			tarJobLabel.setText(jobTarget.getJobsDisplay());
			tarJobLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Tools.changeTextView = tarJobLabel;
					Intent intnet = new Intent(
							EditResumeJobTargetActivity.this,
							CityActivity.class);
					intnet.putExtra("DataViewTitle", "期望从事职业");
					intnet.putExtra("Operat", "ZHINENG");
					intnet.putExtra("parentContainType", "parentContainType ");
					intnet.putExtra("isHideAllArae", "removeAllArea");
					intnet.putExtra("multipleChoice", true);
					intnet.putExtra("mulitpleData", jobTarget.getJobs());
					startActivityForResult(intnet, 1);
				}
			});
			View workAreaLayout = this
					.findViewById(R.id.workAreaLinearLayout);
			final TextView workAreaLabel = (TextView) this
					.findViewById(R.id.workAreaTextView);
			// Work area has no result callback. The model takes its value from the label's tag
			// whenever the label text changes, so whatever updates the label must set the tag
			// first. If the tag is null the model is left alone.
			workAreaLabel.addTextChangedListener(new TextListener() {

				@Override
				public void textChanged(CharSequence s) {
					if (workAreaLabel.getTag() != null) {
						jobTarget.setWorkArea(workAreaLabel.getTag()
								.toString());
					}
				}
			});
			workAreaLabel.setText(jobTarget.getWorkAreaDisplay());
			workAreaLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Tools.changeTextView = workAreaLabel;
					Intent intnet = new Intent(
							EditResumeJobTargetActivity.this,
							CityActivity.class);
					intnet.putExtra("DataViewTitle", "期望工作地区");
					intnet.putExtra("Operat", "CITY");
					intnet.putExtra("isHideAllArae", "removeAllArea");
					// Plain startActivity, so no result comes back here. The chosen area reaches
					// the model only through the label listener above.
					startActivity(intnet);
				}
			});
			otherTareatEdit = (EditText) this
					.findViewById(R.id.otherTreatEditText);
			otherTareatEdit.setText(jobTarget.getOtherTreat());
			otherTareatEdit.addTextChangedListener(tw);
			salaryEdit = (EditText) this.findViewById(R.id.salaryEditText);
			CheckBox isMian = (CheckBox) findViewById(R.id.checkBox1);
			// Checking clears and disables the salary field and sets salary to "0". Unchecking
			// only re-enables the field and leaves the salary value to be read at save time.
			isMian.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					isSalaryUnlimited = isChecked;
					if (isChecked) {
						salaryEdit.setEnabled(false);
						jobTarget.setSalary("0");
						salaryEdit.setText("");
					} else {
						salaryEdit.setEnabled(true);
					}
				}
			});
			// A stored "0" means unlimited. setChecked(true) also fires the listener above, which
			// empties the field.
			if (jobTarget.getSalary() != null) {
				if (jobTarget.getSalary().equals("0")) {
					salaryEdit.setEnabled(false);
					isMian.setChecked(true);
				} else {
					salaryEdit.setText(jobTarget.getSalary());
					isMian.setChecked(false);
				}
			}
			// Added after the stored values are put into the fields, so filling them does not
			// count as a user change.
			salaryEdit.addTextChangedListener(tw);
			jobTarget.changeInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 验证用户填写信息
	 */
	private boolean verificationWriteInfo() {
		// Checks run in order: work type, jobs, work area. The first one that is empty shows a
		// hint and stops. Industry, salary and benefits are not required.
		if (jobTarget.getWorkType() == null
				|| jobTarget.getWorkType().equals("")) {
			Tools.NJDialog(this, "提示", "请选择工作性质", null, false, true);
			return false;
		}
		if (jobTarget.getJobs() == null || jobTarget.getJobs().equals("")) {
			Tools.NJDialog(this, "提示", "请选择希望工作的职位", null, false, true);
			return false;
		}
		if (jobTarget.getWorkArea() == null
				|| jobTarget.getWorkArea().equals("")) {
			Tools.NJDialog(this, "提示", "选择您希望在那里工作", null, false, true);
			return false;
		}
		otherTareatEdit.setError(null);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean back = false;
		// The back key follows the same exit path as the back button, including the
		// unsaved-changes prompt, and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitEditViewProcess();
			back = true;
		} else {
			back = super.onKeyDown(keyCode, event);
		}
		return back;
	}

	@Override
	public void setSoapObjectProperty(SoapObject so) {
		// The id goes under "resumeId" only in "add" mode. Any other mode sends it as "WorkId".
		if (markState.equals("add")) {
			so.addProperty("resumeId", resumeId);
		} else
			so.addProperty("WorkId", resumeId);
		so.addProperty("WorkMode", jobTarget.getWorkType());
		so.addProperty("Industry", jobTarget.getIndustry());
		so.addProperty("Jobs", jobTarget.getJobs());
		so.addProperty("WorkArea", jobTarget.getWorkArea());
		so.addProperty("Salary", jobTarget.getSalary());
		so.addProperty("OtherTreat", jobTarget.getOtherTreat());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 with RESULT_OK is handled. Selected values are joined with commas:
		// values a, b, c become "a,b,c", and an empty list gives "". The returned "Operat" decides
		// whether the string becomes the industry or the jobs.
		if (resultCode == RESULT_OK && requestCode == 1) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				ArrayList<TreeElementModel> models = bundle
						.getParcelableArrayList("multipleArray");
				String mString = "";
				for (int i = 0; i < models.size(); i++) {
					mString += models.get(i).getValue();
					if (i < models.size() - 1)
						mString += ",";
				}
				if (bundle.getString("Operat").equals("HANGYE")) {
					jobTarget.setIndustry(mString);
				} else if (bundle.getString("Operat").equals("ZHINENG")) {
					jobTarget.setJobs(mString);
				}
				Log.i("log", mString);
			}
		}
	}
}
