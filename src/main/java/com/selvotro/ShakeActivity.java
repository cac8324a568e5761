/*
 * Runs a shake-to-discover screen for recommended jobs. An accelerometer spike picks a random page
 * number and page size, then animates the two halves of a shake graphic apart. When that animation
 * ends it requests that page, and a Handler shows the returned `Tools.jobinfoList` in a list. The
 * user can tick jobs in the list, which slides up a menu bar for applying to or collecting them.
 * The `isShakeed` flag blocks further shakes until the reshake button or a failed request clears
 * it and the halves animate closed.
 */
package com.selvotro;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.SearchJobResultAdapter;
import com.adapter.SimpleAnimationListener;
import com.entity.JobInfo;
import com.util.RequestServiceClass;
import com.util.SkinUpdateUtil;
import com.util.Tools;
import com.util.WebServiceHelper;

import java.util.Random;

import org.ksoap2.serialization.SoapObject;

/**
 * `loadView`, `dataView`, `completeId` and `failureID` are inherited from `LoadWaitActivity`; the
 * handler swaps the two views on those two message codes.
 */
public class ShakeActivity extends LoadWaitActivity {
	private View shakeUpView;
	private View shakeDownView;
	private SensorManager sensorManager;
	private Vibrator vibrator;
	private static final int SENSOR_SHAKE = 10;
	/**
	 * Set once a shake is accepted. While true, the sensor callback ignores every event, so one
	 * shake produces one request.
	 */
	boolean isShakeed = false;
	protected Dialog dialog;
	private TextView jobJokeTextView;
	private RequestServiceClass requestUtil;
	private View menuBarLayout;
	private TextView selectedJobNumbarLabel;
	/**
	 * Running count of ticked checkboxes, shown in `selectedJobNumbarLabel`. It is reset to 0
	 * after each apply or collect reply and on cancel.
	 */
	private int selectJobNumbar;
	private TextView shakeCountLabel;
	private View shakeTotalView;
	/**
	 * True while the menu bar is hidden, so only the first tick slides it in. `hideMenuBar` sets
	 * it back to true.
	 */
	boolean lastCheck = true;

	private View rightButton;
	private View upLineLayout;
	private View downLineLayout;
	
	/**
	 * Sent as `currentPage` and `pageSize` in the recommendation request; `calculatePageIndex`
	 * overwrites both on every shake.
	 */
	private int nowpage = 1;
	private int pageSize = 5;
	private int jokeIndex = 0;
	
	private ListView jobListview;
	private SearchJobResultAdapter jobadapter;
	private boolean isShowJoked = true;

	/**
	 * Kept as a field because the anonymous SOAP callbacks read it after `ApplyJobOrCollectionJob`
	 * builds it.
	 */
	private String jobIds;

	private View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Every view given this listener must carry a tag, since `equals` is called on the tag
			// directly.
			Object tag = v.getTag();
			if(tag.equals("88")){
				Tools.jobinfoList = null;
				finish();
			} 
			else if(tag.equals("77")){
				ApplyJobOrCollectionJob(false);
			}
			else if(tag.equals("66")){
				ApplyJobOrCollectionJob(true);
			}
			else if(tag.equals("55")){
				selectJobNumbar = 0;
				hideMenuBar();
				cancelSelectedJob();
			}
			else if (tag.equals("99")) {
				// Acts only when a result is showing. It closes the halves, drops the shared list
				// and re-arms the sensor.
				if(isShakeed){
					rightButton.setVisibility(View.GONE);
					startAnim(false);
					Tools.jobinfoList = null;
					isShakeed = false;
				}
			}
		}
	};
	/**
	 * Joins the ids of all ticked jobs into a comma list and unticks them. It then sends one apply
	 * or collect request, whose reply arrives as message 17493 or 13124.
	 */
	public void ApplyJobOrCollectionJob(boolean isapply){
		jobIds = "";
		for(JobInfo _job : jobadapter.getData()){
			if(_job.isChecked()){
				jobIds += _job.getJobId()+",";
				_job.setChecked(false);//把选择置false
			}
		}
		// A trailing comma exists only if at least one job was ticked; for example, "12,34,"
		// becomes "12,34" after the substring.
		int index = jobIds.lastIndexOf(",");
		if(index > 0){
			dialog = Tools.progressDialogShow(this, "正在处理中,请稍候");
			jobIds = jobIds.substring(0, index);
			if(isapply){
				// The number passed last is the `what` code the handler matches to show the
				// returned text.
				requestUtil.JobOperatingReturnString(new WebServiceHelper.InsertSoapObject() {
					
					@Override
					public void setSoapObjectProperty(SoapObject so) {
						so.addProperty("jobsid", jobIds);
					}
				}, "ReturnJobApp", 17493);
			}
			else{
				requestUtil.JobOperatingReturnString(new WebServiceHelper.InsertSoapObject() {
					
					@Override
					public void setSoapObjectProperty(SoapObject so) {
						so.addProperty("jobsid", jobIds);
					}
				}, "ReturnJobFavorite", 13124);
			}
		}
		
		else
			Toast.makeText(this, "请勾选需要操作的职位!", 2000).show();
	}
	
	/**
	 * Unticks every job without sending anything. The adapter refresh makes the checkboxes redraw.
	 */
	private void cancelSelectedJob(){
		for(JobInfo _job : jobadapter.getData()){
			if(_job.isChecked()){
				_job.setChecked(false);//把选择置false
			}
		}
		jobadapter.notifyDataSetChanged();
	}
	/**
	 * 摇一摇的事件
	 */
	private SensorEventListener sensorEventListener = new SensorEventListener() {
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		public void onSensorChanged(SensorEvent event) {
			// Guard keeps the vibration and page choice from repeating while a result is pending
			// or shown.
			if(isShakeed)return;
			// 传感器信息改变时执行该方法
			float[] values = event.values;
			float x = Math.abs(values[0]);
			float y = Math.abs(values[1]);
			float z = Math.abs(values[2]);
			int medumValue = 13;
			// Any axis beyond the threshold counts as a shake; z is allowed a higher limit of 19
			// instead of 13.
			if (x > medumValue || y > medumValue || z > 19) {
				vibrator.vibrate(200);
				float max1 = Math.max(x, y);
				float max2 = Math.max(y, z);
				float max = Math.max(max1, max2);
				
				// The largest axis value, truncated to int, caps the random page size chosen
				// below.
				calculatePageIndex((int)max);
				Log.i("最大值",max+"页数"+nowpage+"行数"+pageSize);
				Message msg = new Message();
				msg.what = SENSOR_SHAKE;
				handler.sendMessage(msg);
				isShakeed = true;
			}
		}
	};

	/**
	 * Handles the shake trigger, the list-request outcomes and the replies of job detail, apply
	 * and collect requests. It cancels any progress dialog after every message.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == SENSOR_SHAKE) {
				startAnim(true);
			}
			else if(msg.what == completeId){//请求摇一摇结束后
				loadView.setVisibility(View.GONE);// 关闭进度条
				dataView.setVisibility(View.VISIBLE);
				setChangeListviewData();
				
			}
			else if(msg.what == failureID){
				Tools.jobinfoList = null;
				startAnim(false);
				isShakeed = false;
				loadView.setVisibility(View.VISIBLE);
				dataView.setVisibility(View.GONE);
				Toast.makeText(ShakeActivity.this, "没用摇到合适的,请重试!", 2000).show();
			}
			
			// A separate if chain from the one above, so each message is checked against both.
			if(msg.what == 2457){
				Intent intent = new Intent(ShakeActivity.this,JobInfoDetailsActivity.class);
				intent.putExtra("Jump", "1");
				intent.putExtra("actionText", "申请");
				startActivity(intent);
			}
			else if(msg.what == 17493){//操作结束结束后
				String str = msg.obj.toString();
				hideMenuBar();
				selectJobNumbar = 0;
				jobadapter.notifyDataSetChanged();
				Toast.makeText(ShakeActivity.this, str, 2000).show();
			}
			else if(msg.what == 13124){//操作收藏结束后
				String str = msg.obj.toString();
				hideMenuBar();
				selectJobNumbar = 0;
				jobadapter.notifyDataSetChanged();
				Toast.makeText(ShakeActivity.this, str, 2000).show();
			}
			else if(msg.what == 4626){
				jobadapter.notifyDataSetChanged();
				// A null `obj` falls back to a generic server-failure text.
				String str = msg.obj!=null?msg.obj.toString():"请求服务器失败,请稍候再试！";
				Toast.makeText(ShakeActivity.this, str, 2000).show();
			}
			if (dialog != null)
				dialog.cancel();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shake_layout);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		shakeUpView = findViewById(R.id.shakeUpLayout);
		shakeDownView = findViewById(R.id.shakeDownLayout);
		jobListview = (ListView)findViewById(R.id.jobRecommendListView);
		requestUtil = new RequestServiceClass(handler, this);
		jobJokeTextView = (TextView) findViewById(R.id.jobJokeTextview);
		menuBarLayout = findViewById(R.id.menuBarLayout);
		menuBarLayout.getBackground().setLevel(SkinUpdateUtil.SkinIndex);// 选择皮肤
		selectedJobNumbarLabel = (TextView)findViewById(R.id.selectTotalLabel);
		shakeCountLabel = (TextView)findViewById(R.id.shakeCountLabel);
		shakeTotalView = findViewById(R.id.shakeTotalView);
		findViewById(R.id.back_activity_button).setOnClickListener(click);
		
		View applyView = findViewById(R.id.apply_job_button); 
		applyView.getBackground().setLevel(SkinUpdateUtil.SkinIndex);
		applyView.setOnClickListener(click);
		View shouchangView = findViewById(R.id.shoucang_button); 
		shouchangView.getBackground().setLevel(SkinUpdateUtil.SkinIndex);
		shouchangView.setOnClickListener(click);
		
		rightButton = findViewById(R.id.right_button);
		rightButton.getBackground().setLevel(SkinUpdateUtil.SkinIndex);
		rightButton.setOnClickListener(click);
		
		upLineLayout = findViewById(R.id.upLine);
		downLineLayout = findViewById(R.id.downLine);
		findViewById(R.id.cancelSelectedLayout).setOnClickListener(click);
		
		// Posted so `loadView` has been laid out and has a height. The upper half is then sized to
		// half of it.
		loadView.post(new Runnable() {
			
			@Override
			public void run() {
				ViewGroup.LayoutParams params = shakeUpView.getLayoutParams();
				params.height = loadView.getHeight()/2;
				shakeUpView.setLayoutParams(params);
				shakeUpView.invalidate();
			}
		});
		
		setTitleStyle();
	}

	/**
	 * The listener is registered on resume and removed on stop, so it keeps receiving events while
	 * the activity is paused but still visible.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (sensorManager != null) {// 注册监听器
			sensorManager.registerListener(sensorEventListener, sensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (sensorManager != null) {// 取消监听器
			sensorManager.unregisterListener(sensorEventListener);
		}
	}
	
	/**
	 * Example: 30 recommended jobs, `Tools.pageSize` 10 and a shake max of 15 give a range of 9 to
	 * 16. A pageSize of 12 then gives 3 pages (2 plus 1 for the remainder of 6), and nowpage is
	 * drawn from 1 to 3.
	 */
	private void calculatePageIndex(int max){
		int totalRecrod = Integer.parseInt(Tools.loginedPersonalInfo.getRecommendJobCount());
		int minLineNum = totalRecrod < Tools.pageSize ? totalRecrod:Tools.pageSize;
		int maxLineNum = max < totalRecrod ? max : totalRecrod;
		minLineNum -= 1;
		maxLineNum += 1;
		// If a range is empty, or pageSize comes out 0, the exception is swallowed and the
		// previous `nowpage` and `pageSize` stay in effect.
		try{
			pageSize = Math.abs(getRandom(minLineNum, maxLineNum));
			int pageCount = totalRecrod/pageSize;
			if(totalRecrod%pageSize != 0){
				pageCount += 1;//有尾数的情况下多加一页
			}
			if(pageCount <= 0)pageCount = 1;
			nowpage = Math.abs(getRandom(1, pageCount+1));
		}catch (Exception e) {
			
		}
		// With fewer jobs than `Tools.pageSize`, the random values are discarded and the whole
		// list is requested as a single page.
		if(totalRecrod < Tools.pageSize){
			pageSize = totalRecrod;
			nowpage = 1;
		}
	}
	
	/**
	 * Returns a value from min inclusive to max exclusive; `nextInt` throws if max is not greater
	 * than min.
	 */
	public int getRandom(int min,int max){
	    Random random = new Random();
	    return random.nextInt(max - min) + min;
	}
	
	/**
	 * `isOpen` true slides the halves apart and, at the end, requests data. False slides them back
	 * together and shows `loadView` again.
	 */
	private void startAnim(final boolean isOpen) {
		if(!isOpen){
			shakeUpView.setVisibility(View.VISIBLE);
			shakeDownView.setVisibility(View.VISIBLE);
			shakeTotalView.setVisibility(View.GONE);
		}
		downLineLayout.setVisibility(View.VISIBLE);
		upLineLayout.setVisibility(View.VISIBLE);
		Animation downanim = AnimationUtils.loadAnimation(this, isOpen?R.anim.slide_down_out:R.anim.slide_down_in);
		downanim.setInterpolator(isOpen?new AccelerateInterpolator():new DecelerateInterpolator());
		downanim.setDuration(1000);
		Animation upanim = AnimationUtils.loadAnimation(this, isOpen?R.anim.top_to_up_out:R.anim.top_to_down_in);
		upanim.setDuration(1000);
		if(!isOpen)upanim.setInterpolator(new AccelerateInterpolator());
		
		upanim.setAnimationListener(new SimpleAnimationListener() {
			
			@Override
			public void animationEnd() {
				// Only the end of the upper animation is listened to; both animations last 1000
				// ms, so they finish together.
				if(isOpen){
					PageJobList();
					shakeTotalView.setVisibility(View.VISIBLE);
					shakeUpView.setVisibility(View.GONE);
					shakeDownView.setVisibility(View.GONE);
					//请求摇完结束来数据
				}
				else{
					loadView.setVisibility(View.VISIBLE);
					dataView.setVisibility(View.GONE);
				}
				downLineLayout.setVisibility(View.GONE);
				upLineLayout.setVisibility(View.GONE);
				
			}
		});
		shakeUpView.startAnimation(upanim);
		shakeDownView.startAnimation(downanim);
	}
	
	/**
	 * Both failure codes are `failureID`. Success posts `completeId`, after which
	 * `setChangeListviewData` reads `Tools.jobinfoList`.
	 */
	private void PageJobList(){
		try {
			requestUtil.searchJobList(new WebServiceHelper.InsertSoapObject() {
				public void setSoapObjectProperty(SoapObject so) {
					so.addProperty("currentPage", nowpage);
					so.addProperty("pageSize", pageSize);
				}}, failureID, failureID, completeId,
					"GetJobRecommendationList", 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Tools.jobinfoList = null;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Rebuilds the adapter and listeners for each new result. An empty or null list leaves the
	 * previous list view untouched.
	 */
	private void setChangeListviewData(){
		if(isShakeed)
			rightButton.setVisibility(View.VISIBLE);
		
		if(Tools.jobinfoList != null && Tools.jobinfoList.size() > 0){
			shakeCountLabel.setText("共摇出"+Tools.jobinfoList.size()+"条好职位");
			jobadapter = new SearchJobResultAdapter(Tools.jobinfoList,this,true,false);
			jobadapter.setCheckBoxchange(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Never drops below 0, even when unticks outnumber ticks.
					selectJobNumbar = isChecked ? ++selectJobNumbar : --selectJobNumbar;
					if(selectJobNumbar < 0){
						selectJobNumbar = 0;
					}
					selectedJobNumbarLabel.setText("已选 "+selectJobNumbar+" 项");
					// Shows the bar only on the transition from no ticks to some ticks; it hides
					// once every box is unticked again.
					if(checkSelectItem() && lastCheck){
						menuBarLayout.setVisibility(View.VISIBLE);
						Animation inanim = AnimationUtils.loadAnimation(ShakeActivity.this, R.anim.slide_down_in);
						inanim.setAnimationListener(new ListViewAnimListener(true));
						inanim.setDuration(400);
						menuBarLayout.startAnimation(inanim);
						lastCheck = false;
					}
					else if(!checkSelectItem() && !lastCheck){
						hideMenuBar();
					}
				}
			});
			jobListview.setAdapter(jobadapter);
			AnimationSet set = new AnimationSet(true);  
	         
	        Animation animation = new AlphaAnimation(0.0f, 1.0f);  
	        animation.setDuration(100);  
	        set.addAnimation(animation);  
	        // Each row fades in while sliding down from one row-height above its place.
	        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,  0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f );  
	        animation.setDuration(200);  
	        set.addAnimation(animation);  
	         
	        // Each row starts 0.4 of the animation length after the previous one.
	        LayoutAnimationController controller = new LayoutAnimationController(set, 0.4f);  
	       
	        jobListview.setLayoutAnimation(controller);  
	        jobListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					JobInfo job = jobadapter.getItem(position);
					if(job !=  null){
						// The detail reply arrives as message 2457, which opens
						// `JobInfoDetailsActivity`.
						requestUtil.GetJobItemDetails(2457,job.getJobId());
						dialog = Tools.progressDialogShow(ShakeActivity.this);
					}
				}
			});
	        
	        // Posted so `dataView` has its laid-out height before the list is sized to fill it.
	        dataView.post(new Runnable() {
				
				@Override
				public void run() {
					ViewGroup.LayoutParams params = jobListview.getLayoutParams();
					params.height = dataView.getHeight();
					jobListview.setLayoutParams(params);
					jobListview.invalidate();
				}
			});
			
		}
	}
	
	private boolean checkSelectItem(){
		for(JobInfo _job : jobadapter.getData()){
			if(_job.isChecked()){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Uses a 2000 ms slide-out. The list grows back at its start and the bar becomes GONE at its
	 * end.
	 */
	private void hideMenuBar(){
		Animation outanim = AnimationUtils.loadAnimation(ShakeActivity.this, R.anim.slide_down_out);
		outanim.setAnimationListener(new ListViewAnimListener(false));
		outanim.setDuration(2000);
		menuBarLayout.startAnimation(outanim);
		lastCheck = true;
	}

	private class ListViewAnimListener implements Animation.AnimationListener {
		boolean isShow;

		public ListViewAnimListener(boolean _isShow) {
			isShow = _isShow;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (isShow) {
				ViewGroup.LayoutParams params = jobListview.getLayoutParams();
				// Shrinks the list by the bar height once the bar has slid in, so the bar does not
				// cover the last rows.
				params.height = jobListview.getHeight() - menuBarLayout.getHeight();
				jobListview.setLayoutParams(params);
				jobListview.postInvalidate();
			} else {
				menuBarLayout.setVisibility(View.GONE);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
			if (!isShow) {
				ViewGroup.LayoutParams params = jobListview.getLayoutParams();
				// Restores the list height as soon as the hide begins, undoing the shrink made on
				// show.
				params.height = jobListview.getHeight()+ menuBarLayout.getHeight();
				jobListview.setLayoutParams(params);
				jobListview.postInvalidate();
			}
		}
	}

}
