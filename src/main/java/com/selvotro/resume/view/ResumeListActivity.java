/*
 * Lists the user's resumes and lets one be chosen as the default. onResume requests the list every
 * time, and replies arrive in handleMessage; only the first load shows the loading view. In normal
 * mode a tap opens EditResumeActivity. After the default button is pressed, rows show check boxes,
 * a tap moves the default mark, and a second press saves through settingDefaultResume with reply
 * codes 3 and 4. The button's tag, isEditState and isEditListView track the mode. Cancel, the back
 * key and a successful save all return to normal mode through setResumeProcess(false).
 */
package com.selvotro.resume.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.CommAdapter;
import com.selvotro.LoadWaitActivity;
import com.selvotro.R;
import com.selvotro.customview.AsyncProcessButton;
import com.selvotro.resume.entity.ResumeSimpleInfo;
import com.util.EditResumeRequestService;
import com.util.SkinUpdateUtil;
import com.util.Tools;

import java.util.List;

public class ResumeListActivity extends LoadWaitActivity implements LoadWaitActivity.RestLoadInterface {

	private ListView resumeListView;
	private AsyncProcessButton setDefaultButton;
	List<ResumeSimpleInfo> resumeInfoList;
	private CommAdapter resumeAdapter;
	private View addResumeView,cancelButton;
	/**
	 * isEditState is true while select mode is on; isEditListView is set once a row is tapped in
	 * that mode and keeps GetView showing check areas on every row.
	 */
	boolean isEditListView,isEditState;
	/**
	 * selectDefaultIndex is the row picked in select mode; dataIndex is the row marked when the
	 * mode ends, and takes selectDefaultIndex only after a save succeeds.
	 */
	int selectDefaultIndex,dataIndex;
	protected String selectResumeId;
	private EditResumeRequestService requestServer;
	/**
	 * Only the first request shows the loading view; later onResume reloads refresh without it.
	 */
	boolean isFristLoadData = true;
	String createResumeId;
	
	@Override
	public void handleMessage(Message msg) {
		
		if(msg.what == completeId){
			
			resumeInfoList = (List<ResumeSimpleInfo>)msg.obj;
			loadSuccessProcess();
			
		}else if(msg.what ==3){
			// A "1" reply means saved: the picked row becomes dataIndex, and select mode ends with
			// that row marked.
			if(msg.obj.equals("1")){
				setDefaultButton.requestCompleteDisplay();
				Toast.makeText(ResumeListActivity.this, "保存成功", 2000).show();
				dataIndex = selectDefaultIndex;
				setResumeProcess(false);
				isEditListView = false;
			}else{
				setDefaultButton.requestCompleteDisplay();
				// On failure select mode stays on, so the pick can be saved again.
				Toast.makeText(ResumeListActivity.this, "设置失败", 2000).show();
			}
		}else if(msg.what ==4){
			setDefaultButton.requestCompleteDisplay();
			Toast.makeText(ResumeListActivity.this, "请求服务器失败,请稍后再试!", 2000).show();
		}
	}

	@Override
	public void restLoadDataMethod() {
		requestLoadData(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_resume_resumelist_layout);
		setRestLoadMethod(this);
		
		requestServer = new EditResumeRequestService(baseHanlder,this);
		resumeListView = (ListView)findViewById(R.id.resume_listView);
		
		setDefaultButton = (AsyncProcessButton)findViewById(R.id.setDefaultResumeButton);
		setDefaultButton.getBackground().setLevel(SkinUpdateUtil.SkinIndex);
		addResumeView = findViewById(R.id.addResumeLayout);
		addResumeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				createReesume();
			}
		});
		cancelButton = findViewById(R.id.right_button);
		cancelButton.getBackground().setLevel(SkinUpdateUtil.SkinIndex);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResumeProcess(false);
				isEditListView = false;
			}
		});
		findViewById(R.id.back_activity_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resumeInfoList =null;
				finish();
			}
		});
		setTitleStyle();
	}
	private void createReesume() {
		
		Intent createResume;
		
		// A missing or empty list opens EditResumePersonalActivity, any other list
		// EditResumeJobTargetActivity, both with state "add".
		if(resumeInfoList==null || (resumeInfoList!=null&&(resumeInfoList !=null && resumeInfoList.size()==0))){
			 createResume = new Intent(this, EditResumePersonalActivity.class); 
			 createResume.putExtra("state", "add");
		}else {
			 createResume = new Intent(this, EditResumeJobTargetActivity.class); 
			 createResume.putExtra("state", "add");
		}
		
		startActivity(createResume);
	 }
	private void loadSuccessProcess() {
		if(resumeInfoList != null && resumeInfoList.size()>0){
			(findViewById(R.id.setDefaultLayout)).setVisibility(View.VISIBLE);
			(findViewById(R.id.emptyResumeImageview)).setVisibility(View.GONE);
			
			loadResumeData();
			
			// The default button appears only with two or more resumes; with one it is hidden.
			setDefaultButton.setVisibility(resumeInfoList.size()>1?View.VISIBLE:View.GONE);
			setDefaultButton.addClickListener(new AsyncProcessButton.CustomButtonClickListener() {
				@Override
				public void onClick(View v) {
					// A null tag means normal mode, so the first press enters select mode; the
					// "edit" tag set by setResumeProcess(true) makes the next press send the save.
					if(v.getTag() == null){
						setResumeProcess(true);
					}else{
						setDefaultButton.requestLogingDisplay();
						requestServer.settingDefaultResume(selectResumeId, 3, 4);
					}
				}
			});
			// The add row is shown for up to two resumes and hidden from three on.
			addResumeView.setVisibility(resumeInfoList.size()<3?View.VISIBLE:View.GONE);
			resumeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View converView, int postion, long id) {
					
					ResumeSimpleInfo sInfo = resumeInfoList.get(postion);
					// In select mode a tap only moves the mark; isEditListView covers rows whose
					// edit flag cleanDefaultResuneState cleared.
					if(sInfo.isEditModel || (!sInfo.isEditModel && isEditListView)){
						
						cleanDefaultResuneState();
						sInfo.setDefaultResume(true);
						selectDefaultIndex = postion;
						selectResumeId = sInfo.getResumeId();
						resumeAdapter.notifyDataSetChanged();
					}else{
						Intent intent = new Intent(ResumeListActivity.this, EditResumeActivity.class);
						intent.putExtra("heandImageUrl",sInfo.getUserImgUrl());
						intent.putExtra("resumeId",sInfo.getResumeId());
						intent.putExtra("resumeName", sInfo.getResumeName());
						intent.putExtra("publicStateText", sInfo.getResumePubliclevel());
						intent.putExtra("pubMode", sInfo.getPublicStateIndex());
						// The array reference itself is shared, so writes to Tools.resumeStates
						// from the edit screens land in this ResumeSimpleInfo.
						Tools.resumeStates = sInfo.rsumeWriteStates; 
						startActivity(intent);
					}
				}
			});			
		}else{
			(findViewById(R.id.setDefaultLayout)).setVisibility(View.GONE);
			(findViewById(R.id.emptyResumeImageview)).setVisibility(View.VISIBLE);
		}
	}
	private void cleanDefaultResuneState(){
		
		// Set before the flags are cleared so GetView keeps the check areas visible.
		isEditListView = true;
		for (ResumeSimpleInfo resumeSimpleInfo : resumeInfoList) {
			resumeSimpleInfo.setDefaultResume(false);
			resumeSimpleInfo.setEditModel(false);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		requestLoadData(isFristLoadData);
	}

	private void setResumeProcess(boolean isEdit) {
		 isEditState = isEdit;
		 // Entering the mode preselects the current default: a default at row 2 sets
		 // selectResumeId, dataIndex and selectDefaultIndex to row 2.
		 for(int i=0;i<resumeInfoList.size();i++){
			 ResumeSimpleInfo rs = resumeInfoList.get(i);
			 rs.setEditModel(isEdit);
			 if(rs.isDefaultResume &&isEdit){
				 selectResumeId = rs.getResumeId();
				 dataIndex = i;
				 selectDefaultIndex = i;
			 }
		 }
		 setDefaultButton.setTag(isEdit?"edit":null);
		 setDefaultButton.setButtonText(isEdit?"保存设置":"设置默认申请简历");
		 cancelButton.setVisibility(isEdit?View.VISIBLE:View.GONE);
		 // Leaving restores the mark to dataIndex, dropping an unsaved pick: with row 0 default,
		 // picking row 1 then cancelling marks row 0 again.
		 if(!isEdit){
			 for (ResumeSimpleInfo sm : resumeInfoList) {sm.setDefaultResume(false);}
			 resumeInfoList.get(dataIndex).setDefaultResume(true);
		 }else{
			 cancelButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left_in));
		 }
		 resumeAdapter.notifyDataSetChanged();
	}
	private void requestLoadData(boolean firstLoad) {
		if(firstLoad){ loadView.setVisibility(View.VISIBLE);
		 				dataView.setVisibility(View.GONE);
		 				isFristLoadData = false;
		}
		// firstLoad only controls the loading view; the request is sent every time.
		requestServer.getUserResumeList(null, completeId, failureID);
	}
	private void loadResumeData() {
		// The adapter is rebuilt on each reply, around the new list.
		resumeAdapter = new CommAdapter(this, resumeInfoList);
		resumeListView.setAdapter(resumeAdapter);
		resumeAdapter.CustomAdapterView(new CommAdapter.AbstractView() {

			@Override
		public View GetView(int position, View convertView) {
				ResumeSimpleInfo model = resumeInfoList.get(position);
				View view = LayoutInflater.from(ResumeListActivity.this).inflate(R.layout.edit_resumelist_item, null);
				
				TextView resumeName = ((TextView)view.findViewById(R.id.rNameTextview));
				resumeName.setText(model.getResumeName());
				if(model.isDefaultResume()){
					resumeName.setTextColor(SkinUpdateUtil.loadSkinColor(ResumeListActivity.this,1));
				}else{
					resumeName.setTextColor(Color.parseColor("#555555"));
				}
				((TextView)view.findViewById(R.id.isDefaultResumeText)).setText(model.isDefaultResume()?"默认申请":"");
				
				CheckBox defaultRsCheck = (CheckBox)view.findViewById(R.id.setResumeCheckBox);
				defaultRsCheck.setChecked(model.isDefaultResume());
				
				String updateTimeAndpublicLevel = "更新时间: "+model.getResumeUpdateTime()+"  |  公开程度: "+model.getResumePubliclevel();
				((TextView)view.findViewById(R.id.resumeUpdateDetaText)).setText(updateTimeAndpublicLevel);
				
				// parseInt throws if the completeness value is not an integer string.
				int resumeProgress = Integer.parseInt(model.getResumeComplete());
				((ProgressBar)view.findViewById(R.id.resume_progressBar)).setProgress(resumeProgress);
				((TextView)view.findViewById(R.id.resumeLevelNumbar)).setText(model.getResumeComplete()+"%");
				View arrowView = view.findViewById(R.id.arrowLayout);
				View setResumeView = view.findViewById(R.id.setResumeLayout);
				// Rows still flagged for editing animate in, rows shown only because of
				// isEditListView appear without animation, and all others show the arrow.
				if(model.isEditModel){
					
					arrowView.setVisibility(View.GONE);
					setResumeView.setVisibility(View.VISIBLE);
					setResumeView.startAnimation(AnimationUtils.loadAnimation(ResumeListActivity.this, R.anim.slide_left_in));
					
				}else if(!isEditListView){
					arrowView.setVisibility(View.VISIBLE);
					setResumeView.setVisibility(View.GONE);
				}else{
					arrowView.setVisibility(View.GONE);
					setResumeView.setVisibility(View.VISIBLE);
				}
				
				return view;
		}
			
		});
	}
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event) {
		boolean key = false;
		// In select mode back leaves the mode and consumes the key instead of closing the
		// activity.
		if(keyCode == KeyEvent.KEYCODE_BACK && isEditState){
			isEditListView = false;
			setResumeProcess(false);
			key = true;
		}else{
			key = super.onKeyDown(keyCode, event);
		}
		return key;
	}
}
