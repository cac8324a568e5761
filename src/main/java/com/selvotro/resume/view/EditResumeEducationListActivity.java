/*
 * Lists a resume's education entries and lets the user open, add or delete them. onResume reloads
 * the list by resumeId each time the screen becomes visible, so changes made in
 * EditResumeEducationActivity show up on return. The list arrives in handleMessage under
 * completeId, and setDataToView builds the adapter or shows the empty image. Long-pressing a row
 * opens a context menu whose item submits DeleteEducation; reply 1092 removes the row at delIndex
 * locally, and 1093 reports a request failure. On leaving, slot 2 of the shared Tools.resumeStates
 * becomes "1" when entries exist and "0" otherwise.
 */
package com.selvotro.resume.view;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.CommAdapter;
import com.selvotro.LoadWaitActivity;
import com.selvotro.R;
import com.selvotro.resume.entity.EducationInfo;
import com.util.EditResumeRequestService;
import com.util.SkinUpdateUtil;
import com.util.Tools;
import com.util.WebServiceHelper;

import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class EditResumeEducationListActivity extends LoadWaitActivity implements LoadWaitActivity.RestLoadInterface{
	
	private EditResumeRequestService editResumeService;
	private String resumeId;
	private String eduId;
	private ListView eduListView;
	
	/**
	 * The latest list from the server, replaced on every load; it is null before the first load.
	 */
	List<EducationInfo> educations;
	private Dialog dialog;
	/**
	 * Row position of the pending delete, or -1 when none is pending.
	 */
	private int delIndex = -1;
	private int keyworkcolor;
	
	@Override
	public void restLoadDataMethod() {
		this.loadEducationData();
		
	}
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == completeId) { // 加载数据成功!
			educations = (List<EducationInfo>) msg.obj;
			this.setDataToView();
		} else if (msg.what == 1092) { //删除单个教育背景信息成功
			// On success the row is removed locally instead of reloading the list.
			if (msg.obj.toString().equals("1")) {
				Toast.makeText(this, "删除成功!", 2000).show();
				if (educations != null){
					if (delIndex != -1){
						educations.remove(delIndex);
						((BaseAdapter)eduListView.getAdapter()).notifyDataSetChanged();
						// Removing the last entry switches to the empty image.
						if (educations.size() <= 0) {
							this.findViewById(R.id.listViewPanelLayout).setVisibility(View.GONE);
							this.findViewById(R.id.emptyResumeImageview).setVisibility(View.VISIBLE);
						}
					}
				}
			} else {
				Toast.makeText(this, "删除失败!", 2000).show();
			}
		} else if (msg.what == 1093) { // 删除数据失败
			Toast.makeText(this, "请求服务器失败,请稍后重试!", 2000).show();
		}
		// The delete progress dialog is cancelled after any message.
		if (dialog != null)
			dialog.cancel();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_resume_education_listview_layout);
		setRestLoadMethod(this);
		editResumeService = new EditResumeRequestService(baseHanlder,this);
		resumeId = this.getIntent().getExtras().getString("resumeId");
		
		View.OnClickListener click = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (v.getTag().equals("88")){
					// The condition reduces to educations being non-null and non-empty.
					Tools.resumeStates[2] = educations != null && (educations == null || educations.size() != 0) ? "1" : "0";
					
					editResumeService = null;
					educations = null;
					finish();
				}
				else if (v.getTag().equals("98")){
					// The condition reduces to non-null with 10 or more entries, so adding is
					// allowed while the list is still null.
					if (educations != null && (educations == null || educations.size() >= 10))
						Toast.makeText(EditResumeEducationListActivity.this,"最多只能添加10个教育背景",2000).show();
					else{
						Intent intent = new Intent(EditResumeEducationListActivity.this,EditResumeEducationActivity.class);
						// eduId is not assigned anywhere in this class, so it is passed as null;
						// the edit screen uses resumeId when adding.
						intent.putExtra("eduId", eduId);
						intent.putExtra("resumeId", resumeId);
						intent.putExtra("eduName", "添加教育背景");
						intent.putExtra("isAddEducation", true);
						EditResumeEducationListActivity.this.startActivity(intent);
					}
				}
			}
		};
		
		keyworkcolor = SkinUpdateUtil.loadSkinColor(this,1);
		
		this.findViewById(R.id.back_activity_button).setOnClickListener(click);
		this.findViewById(R.id.addEducationLayout).setOnClickListener(click);
		setTitleStyle();
	}
	
	private void loadEducationData() {
		loadView.setVisibility(View.VISIBLE);
		dataView.setVisibility(View.GONE);
		editResumeService.getEducationList(resumeId, completeId, failureID);
	}
	
	private void setDataToView(){
	if (educations != null && educations.size() > 0){
			this.findViewById(R.id.listViewPanelLayout).setVisibility(View.VISIBLE);
			this.findViewById(R.id.emptyResumeImageview).setVisibility(View.GONE);
			eduListView = (ListView) this.findViewById(R.id.education_listView);
			CommAdapter resumeAdapter = new CommAdapter(this, educations);
			eduListView.setAdapter(resumeAdapter);
			// Each row shows the school name in the skin colour and the end time, and hides the
			// address field of the shared list item layout.
			resumeAdapter.CustomAdapterView(new CommAdapter.AbstractView() {
				@Override
				public View GetView(int position, View convertView) {
					EducationInfo model = educations.get(position);
					View view = LayoutInflater.from(EditResumeEducationListActivity.this).inflate(R.layout.edit_resume_education_or_workexp_list_item, null);
					TextView sName = (TextView) view.findViewById(R.id.rNameTextview);
					sName.setTextColor(keyworkcolor);
					sName.setText(model.getSchoolName());
					((TextView)view.findViewById(R.id.educationDateText)).setText(model.getEndTime());
					
					view.findViewById(R.id.work_exp_company_address).setVisibility(View.GONE);
					return view;
				}
			  });
			eduListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					EducationInfo education = educations.get(position);
					Intent intent=new Intent(EditResumeEducationListActivity.this,EditResumeEducationActivity.class);
					intent.putExtra("eduId", education.getEduId());
					intent.putExtra("resumeId", resumeId);
					intent.putExtra("eduName", education.getSchoolName());	
					intent.putExtra("isAddEducation", false);
					EditResumeEducationListActivity.this.startActivity(intent);
				}
			});
			// Enables the long-press context menu that onCreateContextMenu fills.
			registerForContextMenu(eduListView);
		} else {
			this.findViewById(R.id.listViewPanelLayout).setVisibility(View.GONE);
			this.findViewById(R.id.emptyResumeImageview).setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		String itemText = educations.get(info.position).getSchoolName();
		
		menu.setHeaderTitle("删除操作");
		
		// Item id 1 is the only id onContextItemSelected acts on.
		menu.add(0, 1,1,"要删除 \"" + itemText + "\" ?");
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		if (item.getItemId() == 1) {
			// delIndex is set only after the request is submitted, and handleMessage removes that
			// position on a "1" reply.
			delIndex = -1;
			final EducationInfo eduInfo = educations.get(info.position);
			if (eduInfo != null){
				dialog = Tools.progressDialogShow(this, "正在删除中...");
				editResumeService.saveAnyDataSubmitMethod(new WebServiceHelper.InsertSoapObject() {
					
					@Override
					public void setSoapObjectProperty(SoapObject so) {
						so.addProperty("ResumeId",resumeId);
						so.addProperty("EduId",eduInfo.getEduId());
						
					}
				}, 1092, 1093, "DeleteEducation");
				delIndex = info.position;
			}
		}		
		// Returns true for every item, so the selection is always consumed.
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Records the state but still lets super handle the key, unlike the back button, which
		// calls finish itself.
		if (keyCode == KeyEvent.KEYCODE_BACK && Tools.resumeStates != null)
			Tools.resumeStates[2] = educations != null && (educations == null || educations.size() != 0) ? "1" : "0";
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, including the first, so the list reflects any add or edit just
		// made.
		loadEducationData();
	}
}
