/*
 * Shows a resume's work-experience entries in a list loaded from the server through
 * EditResumeRequestService, whose replies reach handleMessage via the base handler. onResume
 * reloads the list each time the activity comes to the front, so changes made in
 * EditResumeWorkExperienceActivity show on return. A long press opens a context menu whose single
 * item sends a delete request. The tapped row is held in currentDelIndex until the reply removes
 * it locally. Leaving by the back view or the back key writes "1" into Tools.resumeStates[3] when
 * entries remain and "0" otherwise.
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
import com.selvotro.resume.entity.WorkExperienceInfo;
import com.util.EditResumeRequestService;
import com.util.SkinUpdateUtil;
import com.util.Tools;
import com.util.WebServiceHelper;

import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class EditResumeWorkExperienceListActivity extends LoadWaitActivity implements LoadWaitActivity.RestLoadInterface
{
	private EditResumeRequestService editResumeService;
	private String workId,resumeId;
	private ListView workListView;
	List<WorkExperienceInfo> workExps;
	/**
	 * currentDelIndex is the row awaiting deletion, or -1 while none is recorded; keyworkcolor is
	 * the skin colour applied to each row's company name.
	 */
	private int currentDelIndex,keyworkcolor;
    private Dialog dialog;
	
	@Override
	public void restLoadDataMethod()
	{
		loadWorkExperienceData();
	}
	@Override
	public void handleMessage(Message msg)
	{
		// completeId carries the list from getWorkExperienceList; 1092 and 1093 are the success
		// and failure codes passed with the delete request in onContextItemSelected.
		if(msg.what == completeId)
		{
			workExps = (List<WorkExperienceInfo>) msg.obj;
			setDataToView();
		}else if(msg.what ==1092){
			// A payload of "1" counts as a successful delete; any other value shows the failure
			// toast.
			if(msg.obj.toString().equals("1")){
				Toast.makeText(this,"删除成功!",2000).show();
				// The row is removed locally rather than reloaded, keeping the list in step
				// without another request; -1 skips removal when no row was recorded.
				if(workExps != null && currentDelIndex !=-1)
				{
					workExps.remove(currentDelIndex);
					((BaseAdapter)workListView.getAdapter()).notifyDataSetChanged();
					//如果数据集合为0的时候需要加上一个空视图
					if(workExps.size()<=0){
						(findViewById(R.id.listViewPanelLayout)).setVisibility(View.GONE);
						(findViewById(R.id.emptyResumeImageview)).setVisibility(View.VISIBLE);
					}
				}
			}else{
				Toast.makeText(this,"删除失败!",2000).show();
			}
		}else if(msg.what ==1093){
			Toast.makeText(this,"请求服务器失败,请稍后重试!",2000).show();
		}
		// Runs for every message, so the delete progress dialog closes whatever the outcome.
		if(dialog!=null)dialog.cancel();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_resume_work_experience_listview_layout);
		
		// Lets the base class call restLoadDataMethod to reload the list.
		setRestLoadMethod(this);
		
		editResumeService = new EditResumeRequestService(baseHanlder,this);
		
		// The starting intent must carry extras with "resumeId"; without extras getExtras()
		// returns null and onCreate throws.
		resumeId = getIntent().getExtras().getString("resumeId");
		
		View.OnClickListener click = new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				if(v.getTag().equals("88")){
					
					// Gives "1" only when workExps is non-null and non-empty, so a list that never
					// loaded counts as "0".
					Tools.resumeStates[3] = ((workExps != null && ((workExps ==null || workExps.size()!=0)))?"1":"0");
					editResumeService = null;
					workExps = null;
					finish();
				}else if(v.getTag().equals("98")){
					
					// The limit of 10 is checked only once the list has loaded; with workExps
					// still null the add screen opens.
					if(workExps!=null && (workExps ==null || workExps.size()>=10)){
						Toast.makeText(EditResumeWorkExperienceListActivity.this,"最多只能添加10个工作经验",2000).show();
					}else{
						
						// The add title and isAddEducation true set this launch apart from the
						// edit launch in onItemClick.
						Intent intent = new Intent(EditResumeWorkExperienceListActivity.this, EditResumeWorkExperienceActivity.class);
						intent.putExtra("workId", workId);
						intent.putExtra("workName", "添加工作经验");
						intent.putExtra("resumeId", resumeId);
						intent.putExtra("isAddEducation", true);
						startActivity(intent);
					}
				}
			}
		};
	    
	    keyworkcolor = SkinUpdateUtil.loadSkinColor(this,1);
	    
		(findViewById(R.id.back_activity_button)).setOnClickListener(click);
		(findViewById(R.id.addEducationLayout)).setOnClickListener(click);
		
		setTitleStyle();
	}
	private void loadWorkExperienceData(){
		(findViewById(R.id.emptyResumeImageview)).setVisibility(View.GONE);
		// The loading view stays up until handleMessage receives the reply.
		loadView.setVisibility(View.VISIBLE);
		dataView.setVisibility(View.GONE);
		editResumeService.getWorkExperienceList(resumeId,completeId, failureID);
	}
	private void setDataToView(){
		
		// A null or empty list shows the empty image in place of the list panel.
		if(workExps != null && workExps.size()>0){
			
			(findViewById(R.id.listViewPanelLayout)).setVisibility(View.VISIBLE);
			(findViewById(R.id.emptyResumeImageview)).setVisibility(View.GONE);
			
			workListView = (ListView) findViewById(R.id.work_exp_listView);

			// A new adapter is built on every reply, because each reload replaces workExps.
			CommAdapter resumeAdapter = new CommAdapter(this, workExps);
			workListView.setAdapter(resumeAdapter);
			resumeAdapter.CustomAdapterView(new CommAdapter.AbstractView() {

				@Override
				public View GetView(int position, View convertView) {

					WorkExperienceInfo model = workExps.get(position);
					// Each row is inflated fresh; convertView is not reused.
					View view = LayoutInflater.from(EditResumeWorkExperienceListActivity.this).inflate(R.layout.edit_resume_education_or_workexp_list_item, null);

					TextView sName = ((TextView)view.findViewById(R.id.rNameTextview));
					sName.setTextColor(keyworkcolor);
					sName.setText(model.getCompanyName());
					((TextView)view.findViewById(R.id.educationDateText)).setText(model.getWorkEndTime());
					((TextView)view.findViewById(R.id.work_exp_company_address)).setText(model.getWorkAdderss());
					
					return view;
				}
				
			});
			workListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					WorkExperienceInfo work = workExps.get(position);
					Intent intent = new Intent(EditResumeWorkExperienceListActivity.this, EditResumeWorkExperienceActivity.class);
					intent.putExtra("workId",work.getWorkId());
					intent.putExtra("workName", "编辑工作经验");
					intent.putExtra("eduName",work.getCompanyName());
					intent.putExtra("resumeId",resumeId);
					intent.putExtra("isAddEducation", false);
					startActivity(intent);
				}
			});
			// Enables the long-press menu built in onCreateContextMenu.
			registerForContextMenu(workListView);
			
		}else{
			(findViewById(R.id.listViewPanelLayout)).setVisibility(View.GONE);
			(findViewById(R.id.emptyResumeImageview)).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// info.position indexes workExps directly, since the adapter is backed by that list.
		String itemText = workExps.get(info.position).getCompanyName();
		menu.setHeaderTitle("删除操作");
		menu.add(0, 1, 1,"要删除 \"" + itemText + "\" ?");
	}
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId())
		{
			case 1:
				// Cleared first, then set to the row once the delete request has been handed to
				// the service.
				currentDelIndex = -1;
				final WorkExperienceInfo Info = workExps.get(info.position);
				if(Info != null){
						dialog = Tools.progressDialogShow(this, "正在删除中...");
						editResumeService.saveAnyDataSubmitMethod(new WebServiceHelper.InsertSoapObject(){
							@Override
							public void setSoapObjectProperty(SoapObject so) {
								so.addProperty("ResumeId", resumeId);
								so.addProperty("WorkId", Info.getWorkId());
							}
							
						}, 1092, 1093, "DeleteWorkExperience");
					currentDelIndex = info.position;
				}
		}
		// Returns true for any item, marking the selection as handled.
		return true;
	}
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Same rule as the back view; the key still goes on to super, so the activity closes
			// as usual.
			Tools.resumeStates[3] = ((workExps != null && ((workExps ==null || workExps.size()!=0)))?"1":"0");
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// Also runs right after onCreate, so the first load happens here.
		loadWorkExperienceData();
	}
}
