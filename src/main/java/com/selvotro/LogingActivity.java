/*
 * Runs the splash-and-login screen, handing the app on to HomeActivity once startup work settles.
 * onStart starts a background thread that reads the CONFIG preferences, refreshes the bundled
 * database when the version changes, and sets the device id, the auto-login flag and the skin. It
 * then posts code 8738, and the main-thread handler calls startAppProcess. That method starts
 * location lookup and a one-second timer, and whichever finishes first (a location result or the
 * sixth tick) starts the single logingPro thread, guarded by isThreadStarted under the activity's
 * lock. logingPro either calls UserLogin or posts 272 directly, and every handler outcome opens
 * HomeActivity at most once.
 */
package com.selvotro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.entity.LBSInfo;
import com.entity.PersonalInfo;
import com.util.AsynRequestServiceThread;
import com.util.CommXmlResolve;
import com.util.DatabaseHelper;
import com.util.HttpUtil;
import com.util.LocationManager;
import com.util.SkinUpdateUtil;
import com.util.Tools;
import com.util.WebServiceHelper;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.kxml2.kdom.Element;

public class LogingActivity extends Activity implements LocationManager.LBSListenerComplete{
    private boolean autoLogin;
    private SharedPreferences preferencess;
    private Timer timer;
    private Handler hanlder;
    private TextView loginMessage;
    /**
     * Set by the first handler branch that opens HomeActivity, so later result messages only show
     * a toast. It is only read and written on the main thread inside handleMessage.
     */
    boolean markShowMainActivity;
    /**
     * Guards logingPro.start(): a Thread can be started only once, and a second start throws
     * IllegalThreadStateException.
     */
    private boolean isThreadStarted;
    /**
     * The previous fix, stored as "lat,long" by complete().
     */
    private  String locationPoint;
    final String updateFolder="/sdcard/NaJieCache/NaJieUpdate/";
    private final DatabaseHelper database=new DatabaseHelper(this); 
    /**
     * Starts true and is set false by the timer when no location arrives within six ticks, which
     * makes logingPro skip auto-login. locationComplete sets it back to true.
     */
    private boolean isLBSComplete=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loging_layout);
		DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();  
	    LinearLayout processLayout=(LinearLayout) findViewById(R.id.progressLinearLayout);
	    // Pushes the progress area into the bottom sixth of the screen; with heightPixels 1200 the
	    // top padding is 1200 - 200 = 1000.
	    processLayout.setPadding(0, dm.heightPixels-dm.heightPixels/6, 0, 0);
	    loginMessage=(TextView) findViewById(R.id.loging_message);
	    ((TextView)findViewById(R.id.versionText)).setText("V"+getResources().getString(R.string.version));
	    // One intent, reused by every handler branch that opens the home screen.
	    final Intent intent=new Intent(LogingActivity.this,HomeActivity.class);
		// Created in onCreate on the main thread, so handleMessage runs on the UI thread even when
		// the worker threads, the timer or the login callbacks send to it.
		hanlder=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==272){//登录完成
					if(!markShowMainActivity){
						markShowMainActivity=true;
						if(timer !=null){
							timer.cancel();
						}
						startActivity(intent);
					}
				}else if(msg.what==1){
					// A code-1 message with no text is ignored entirely, so the home screen is not
					// opened from it.
					if(msg.obj !=null){//登录失败且有提示信息
						if(!markShowMainActivity){
							markShowMainActivity=true;
							startActivity(intent);
						}
						Toast.makeText(LogingActivity.this, msg.obj.toString(),4000).show();
					}
				}else if(msg.what==4626){//请求超时或出错
					if(!markShowMainActivity){
						markShowMainActivity=true;
						if(timer !=null){
							timer.cancel();
						}
						startActivity(intent);
					}
					Toast.makeText(LogingActivity.this, "请求服务器无响应,登录失败!",3000).show();
				}else if(msg.what==819){//开始自动登录
					loginMessage.setText("正在自动登录...");
				}else if(msg.what==34){//定位成功
					 LBSInfo loc=(LBSInfo) msg.obj;
					 locationComplete(loc);
				}else if(msg.what==8738){//初始化完成
					startAppProcess();
				}
				
			}
			
		};
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		new Thread(new Runnable(){
			public void run() {
				try {
					// preferencess must be assigned before code 8738 is posted, because
					// startAppProcess and logingPro read it without checking.
					preferencess=getSharedPreferences("CONFIG", MODE_PRIVATE); 
					//检查数据库版本
					checkDataBaseVersion(); 
					Tools.deviceId=((TelephonyManager)LogingActivity.this.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
					autoLogin=preferencess.getBoolean("AUTO_LOING_STATE",false);
					//设置皮肤初始
					if (!preferencess.contains("skin")) {
						SharedPreferences.Editor editor = preferencess.edit();
						editor.putInt("skin", 0);
						editor.commit();
					}else{
						SkinUpdateUtil.SkinIndex=preferencess.getInt("skin", 0);
					}
					// Moves on to startAppProcess on the main thread. The database check above
					// finishes first, so logingPro never reads the database mid-copy.
					hanlder.sendMessage(Message.obtain(hanlder,8738));
				} catch (Exception e) {
					e.printStackTrace();
					// 初始化出错时启动照常继续
					hanlder.sendMessage(Message.obtain(hanlder,8738));
				}
			}
		}).start();
		Tools.loginActivity=this;
	}
	 private  void startAppProcess() {
		try { 
			 locationPoint=preferencess.getString("locationPoint", null);
			 if(HttpUtil.checkNet(LogingActivity.this)){
				 LocationManager lm=new LocationManager(LogingActivity.this);
				 lm.setAddressListenerComplete(this);
				 lm.enableMyLocation();
				 
				 // With a saved point, reverse geocoding starts straight away from the stored
				 // coordinates. If parsing fails (no comma gives ArrayIndexOutOfBounds; a
				 // non-numeric part gives NumberFormatException), login starts at once instead.
				 if(locationPoint != null){
					 try {String[] potins=locationPoint.split(",");
					 lm.locationGeocoder(Double.parseDouble(potins[0]), Double.parseDouble(potins[1]), hanlder);
					} catch (Exception e) {
						logingPro.start();
						isThreadStarted=true;
					}
				 }
				 
				 // Daemon timer that ticks every second after a one-second delay, so count reaches
				 // 6 about six seconds after scheduling.
				 timer = new Timer(true);
				 timer.schedule(new TimerTask() {
					int count=0;
					@Override
					public void run() {
						count+=1;
						if(count==6){//如果6秒之内还没定位完成，就不再等待定位
							// The flag is cleared before the start check, so a login thread
							// started here never auto-logs in. If location already started the
							// thread, nothing else happens.
							isLBSComplete=false;
							synchronized (LogingActivity.this) {
								if(!isThreadStarted){
									logingPro.start();
									isThreadStarted=true;
								}
							}
							timer.cancel();
						}
						
					}
				}, 1000, 1000);
			 }else{
				 // Without network no location or timer runs. logingPro's own network check then
				 // fails, so it just posts 272.
				 logingPro.start();
				 isThreadStarted=true;
			 }
			 
				
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
	}

	
	/**
	 * 检查数据库版本，版本变化时重新复制数据库
	 */
	private void checkDataBaseVersion() {
		    try {
		    	File file=new File(updateFolder);
				if(!file.exists()){file.mkdirs();} 
				 String version=getResources().getString(R.string.version);
				 String dataVersion=preferencess.getString("dataBaseVersion", null); 
				 // The copy runs when no version is saved or the saved one differs from
				 // R.string.version. The version is saved only after checkAndCopyDataBase returns;
				 // an IOException skips the save, so the next launch tries again.
				 if(dataVersion == null || (dataVersion !=null &&  !dataVersion.equals(version))){ 
					//检查数据库，更新数据库，完成之后才能继续
					database.checkAndCopyDataBase(); 
					
					//及时存入配置文件，数据库的版本
					synchronized (preferencess) {
						SharedPreferences.Editor editor=preferencess.edit(); 
							editor.putString("dataBaseVersion", version);
							editor.commit();
					}
				}
		    } catch (IOException e) { 
			 e.printStackTrace();
		  }
		
	}
	/**
	 * A single Thread instance, started from the location path, the timer or the fallbacks in
	 * startAppProcess. It loads the search-history caches before deciding on login.
	 */
	private Thread  logingPro = new Thread(new Runnable() { 
		@Override
		public void run() {
			try {
				//获取职位查询条件的历史记录
				Tools.SearchConditionCacheList=database.getSearchConditionCacheToArrayList(false);
				Tools.SchoolSearchConditionCacheList=database.getSearchConditionCacheToArrayList(true);
				
				String name=preferencess.getString("USERNAME", null);
				String pwd=preferencess.getString("PASSWORD", null);
				// Auto-login needs all of these: location done or not timed out, the stored flag,
				// a non-empty name and password, and a network. Otherwise it goes straight to the
				// home screen with 272.
				if(isLBSComplete && autoLogin && name !=null && !name.equals("") && pwd !=null && !pwd.equals("") && HttpUtil.checkNet(LogingActivity.this)){ 
					LogingActivity.this.hanlder.sendMessage(hanlder.obtainMessage(819));
					UserLogin(name,pwd);
				}else{
					Message mesg=new Message();
					mesg.what=272;
					LogingActivity.this.hanlder.sendMessage(mesg);
				}
			} catch (Exception e) {
				// Any failure still posts 272, so startup never stalls on this screen.
				Message mesg=new Message();
				mesg.what=272;
				LogingActivity.this.hanlder.sendMessage(mesg);
			}
			
		}
	});
	

    /**
     * Sends the NewLogin SOAP call on an AsynRequestServiceThread. resolveMethod turns the raw
     * reply into a PersonalInfo, UpdateView reports success (272) or failure (1), and a request
     * error or timeout reports 4626.
     */
    public void UserLogin(final String userName,final String password) {
        AsynRequestServiceThread<PersonalInfo> jobrequest = new AsynRequestServiceThread<PersonalInfo>(
                true, new AsynRequestServiceThread.AsynResolveAndUpdateViewInterface<PersonalInfo>() {

                    @Override
                    public PersonalInfo resolveMethod(Object data) {
                        PersonalInfo pinfo = null;
                        try {
                            String result = (String) data;
                            // The reply is split into a user guid and an XML profile; "g1↑<xml>"
                            // sets UserGuid to "g1". A reply without the separator, or any parse
                            // exception, leaves pinfo null, and UpdateView then posts code 1.
                            if (result.indexOf("↑") >= 0) {
                                String[] datas = result.split("↑");
                                Tools.UserGuid = datas[0];
                                pinfo = new CommXmlResolve()
                                        .ResolveLoginedPersoanlInfo(datas[1]);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return pinfo;
                    }

                    @Override
                    public void UpdateView(PersonalInfo obj) {
                        Message msg = new Message();
                        if (obj != null) {
                            // Credentials are cached in Tools only after a successful login.
                            Tools.loginedPersonalInfo = obj;
                            Tools.userdNameCache = userName;
                            Tools.passwordCache = password;
                            msg.what = 272;
                            hanlder.sendMessage(msg);
                        } else {
                            msg.obj = "自动登录失败！";
                            msg.what = 1;
                            hanlder.sendMessage(msg);
                        }
                    }

                    @Override
                    public void DataErrorOrRequestError(String message,
                            boolean isRequestTimeOut) {
                        Message msg = new Message();
                        msg.obj = message;
                        msg.what = 4626;
                        hanlder.sendMessage(msg);
                    }
                }, null);
        jobrequest.setUrl(getResources().getString(R.string.PersonServicesUrl));
        jobrequest.setNamespace("http://personservices.example/");
        jobrequest.setMethodName("NewLogin");
        jobrequest.setSoapHeaderContext(new WebServiceHelper.InsertSoapHeader() {

            @Override
            public void setShopHeader(Element[] headers, String namespace) {
                // The user name and password travel in the SOAP header built by
                // Tools.addUserDefalutShopHeander.
                Tools.addUserDefalutShopHeander(headers, namespace, userName, password);
            }
        });
        jobrequest.start();
    }


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 boolean result;
		// 监听BACK键，直接退出程序
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back ends the whole process rather than just finishing this activity.
			System.exit(0);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	@Override
	public void complete(LBSInfo info) {
		 // Stores the fix as "lat,long" for the next launch's geocoder; geoLat 31.2 and geoLong
		 // 121.5 give "31.2,121.5".
		 locationComplete(info);
		 //保存定位信息
		  SharedPreferences.Editor e= preferencess.edit();
		  e.putString("locationPoint", info.geoLat+","+info.geoLong);
		  e.commit();
	}
	/**
	 * Reached from complete() and from handler code 34. It publishes the address, the matched city
	 * and the point into Tools before allowing login. It uses the same lock as the timer, so only
	 * one path starts logingPro.
	 */
	private void locationComplete(LBSInfo info) {
		 Tools.currentCityAddress=info.getAddres();
		   //根据定位的城市名查找城市
		   String cityName=info.getAddres().getLocality();
		   // The city lookup is skipped when the address has no locality, leaving
		   // Tools.gpsCityModel unchanged.
		   if(cityName != null){
			   Tools.gpsCityModel=database.findCityObjectByCityNameOrId(cityName,false);
		   }
		   Tools.myLocation=info.getPoint();
		   isLBSComplete=true;
		   try {
			synchronized (this) {
				if(!isThreadStarted){
					logingPro.start();
					isThreadStarted=true;
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}


}
