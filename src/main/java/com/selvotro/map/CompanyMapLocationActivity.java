/*
 * Shows a company's location on a map and lets the user search its address, pick a start point,
 * and draw a bus or driving route to it. onCreate reads the company's coordinates, name and
 * address from the intent extras, renders an info popup into a bitmap and places that bitmap as
 * the company marker. Geocoding and route requests run on worker threads and post results to
 * routeHandler, which updates overlays and closes the progress dialog on the UI thread. The route
 * origin myPoint comes from Tools.myLocation or from a tap through MapPointOverlay, and searchLine
 * needs it set.
 */
package com.selvotro.map;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.mapapi.core.AMapException;
import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.geocoder.Geocoder;
import com.amap.mapapi.map.MapActivity;
import com.amap.mapapi.map.MapController;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.Overlay;
import com.amap.mapapi.map.PoiOverlay;
import com.amap.mapapi.map.RouteOverlay;
import com.amap.mapapi.route.Route;
import com.selvotro.R;
import com.selvotro.customview.NJMapView;
import com.util.SkinUpdateUtil;
import com.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class CompanyMapLocationActivity extends MapActivity {
	private MapController mapController;
	private Geocoder coder;
	/**
	 * Company latitude and longitude in degrees, read from the "let" and "log" extras; they become
	 * microdegree GeoPoints only in createCompanyInfoOverlay.
	 */
	Double geoLet, geoLong;
	private String cName, cAddress;
	private EditText searchText;
	protected PoiOverlay poiOverlay;
	protected Dialog dialog;
	private RouteOverlay routeOverlay;
	private NJMapView mapview;
	private TextView setPointText;
	private View searchCompanyLayout, mapTipsLayout;
	private LinearLayout companyPoupView;
	/**
	 * companyOverlay holds the current company marker and startPointOverlay the user-chosen start
	 * marker; each is removed before it is replaced, so at most one of each stays on the map.
	 */
	private JobOverlayItem companyOverlay, startPointOverlay;
	private MapPointOverlay pointerOverlay;
	private Bitmap popBit;
	/**
	 * companyPoint is rebuilt by every createCompanyInfoOverlay call; myPoint is the route origin
	 * and stays null until a location or a tapped start point is known.
	 */
	private GeoPoint companyPoint, myPoint;
	/**
	 * Dispatches on the clicked view's tag string, so this one listener serves every button
	 * registered in onCreate.
	 */
	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getTag().equals("bus")) {
				// The bus button passes route mode 0 and the taxi button passes mode 10;
				// searchLine shows the bus wording in its dialog only for 0.
				searchLine(0);
			} else if (v.getTag().equals("taxi")) {
				searchLine(10);
			} else if (v.getTag().equals("clear")) {
				if (routeOverlay != null) {
					routeOverlay.removeFromMap(mapview);
					mapview.invalidate();
				}
			} else if (v.getTag().equals("back")) {
				mapview = null;
				finish();
			} else if (v.getTag().equals("setPoint")) {
				// The label doubles as the toggle state: while it reads the set-start text, a
				// press enters picking mode by adding a MapPointOverlay that catches map taps;
				// otherwise that overlay and any popup it placed are removed.
				if (setPointText.getText().equals("设定起点")) {
					setPointText.setText("取消设定");
					pointerOverlay = new MapPointOverlay(v.getContext());
					Toast.makeText(v.getContext(), "请点击屏幕设定\"起点\" ", 2000).show();
					mapview.getOverlays().add(pointerOverlay);
				}
				else{
					setPointText.setText("设定起点");
					if(pointerOverlay!=null) 
					{
						mapview.getOverlays().remove(pointerOverlay);
						if (pointerOverlay.getPopupView() != null)
							mapview.removeView(pointerOverlay.getPopupView());
						mapview.invalidate();
					}
						
				}
			} else if (v.getTag().equals("mapTips")) {
				// Hides the tips strip and slides the address search bar in from the top in its
				// place.
				mapTipsLayout.setVisibility(View.GONE);
				searchCompanyLayout.setVisibility(View.VISIBLE);
				searchCompanyLayout.startAnimation(AnimationUtils.loadAnimation(
						v.getContext(), R.anim.top_to_down_in));
			} else if (v.getTag().equals("searchCompany")) {
				// Blank input is refused with a toast, so no geocode thread starts for an empty
				// query.
				if (!searchText.getText().toString().equals("")) {
					getLatlon(searchText.getText().toString());
				} else {
					Toast.makeText(v.getContext(), "公司地址不能为空", 2000).show();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_map_location);
		findViewById(R.id.activityTitlePanel).getBackground()
				.setLevel(SkinUpdateUtil.SkinIndex);
		mapview = (NJMapView) findViewById(R.id.main_mapView);
		mapview.setBuiltInZoomControls(false);
		coder = new Geocoder(this);
		// The intent must carry extras, because the result of getExtras() is used without a null
		// check.
		Bundle b = getIntent().getExtras();
		geoLet = b.getDouble("let");
		geoLong = b.getDouble("log");
		cName = b.getString("cName");
		cAddress = b.getString("cAddress");
		TextView currentAddressTextView = (TextView) findViewById(R.id.currentAddressTextView);
		if (Tools.currentCityAddress != null)
			currentAddressTextView
					.setText(Tools.currentCityAddress.getAddressLine(1)
							+ Tools.currentCityAddress.getAddressLine(2));
		else
			currentAddressTextView.setText("未知");
		companyPoupView = (LinearLayout) findViewById(R.id.company_poup_view);
		mapTipsLayout = findViewById(R.id.map_tip_layout);
		searchCompanyLayout = findViewById(R.id.searchCompanyLayout);
		searchText = (EditText) findViewById(R.id.company_add_textview); // 地图搜索地址栏
		searchText.getBackground().setLevel(SkinUpdateUtil.SkinIndex);
		mapTipsLayout.setOnClickListener(click);
		findViewById(R.id.searchCompanyAddressBnt).setOnClickListener(click);
		findViewById(R.id.imageViewBus).setOnClickListener(click);
		findViewById(R.id.imageViewTaxi).setOnClickListener(click);
		findViewById(R.id.clearImageView).setOnClickListener(click);
		View backBnt = findViewById(R.id.back_activity_button);
		backBnt.getBackground().setLevel(SkinUpdateUtil.SkinIndex);
		backBnt.setOnClickListener(click);
		mapController = mapview.getController();
		mapController.setZoom(14);
		View settingPointView = findViewById(R.id.settingPoint);
		settingPointView.getBackground().setLevel(SkinUpdateUtil.SkinIndex);
		// The set-start button is offered only when no current location is known; otherwise
		// myPoint is taken from that location below.
		settingPointView.setVisibility(Tools.myLocation != null ? View.GONE : View.VISIBLE);
		settingPointView.setOnClickListener(click);
		setPointText = (TextView)settingPointView.findViewById(R.id.pointBntText);
		// Runs after the map controller exists, because it centres the map on the company.
		showCompanyInfoPoupView(cName, cAddress);
		 myPoint = Tools.myLocation;
	}

	private void showCompanyInfoPoupView(String companyName, String comAdd) {
		searchText.setText(comAdd);
		TextView comapny_name_textView = (TextView) companyPoupView
				.findViewById(R.id.comapny_name_textView);
		comapny_name_textView.setText(companyName);
		TextView company_addresss_textView = (TextView) companyPoupView
				.findViewById(R.id.company_addresss_textView);
		company_addresss_textView.setText(comAdd);
		// A zero size with mode UNSPECIFIED lets the popup take its natural size. Without the
		// measure and layout steps the drawing cache would be empty and the marker bitmap would
		// have no size.
		companyPoupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		companyPoupView.layout(0, 0, companyPoupView.getMeasuredWidth(),
				companyPoupView.getMeasuredHeight());
		companyPoupView.buildDrawingCache();
		popBit = companyPoupView.getDrawingCache();
		// createCompanyInfoOverlay must run first because it assigns companyPoint, which setCenter
		// then uses.
		createCompanyInfoOverlay(geoLet, geoLong);
		mapController.setCenter(companyPoint);
	}

	private void createCompanyInfoOverlay(double lat, double lon){
		// The popup bitmap becomes the marker image; bounds equal to the bitmap's own size let
		// boundCenterBottom anchor its bottom centre on the point.
		Drawable marker = new BitmapDrawable(popBit);
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),
				marker.getIntrinsicHeight());
		companyOverlay = new JobOverlayItem(marker, this);
		// GeoPoint takes integer microdegrees, e.g. latitude 31.2304 becomes 31230400; the cast
		// drops any finer fraction.
		companyPoint = new GeoPoint((int) (lat * 1E6),(int)(lon * 1E6));
		companyOverlay.addOverlay(new NJOverlayItem(companyPoint, "", ""));
		mapview.getOverlays().add(companyOverlay);
	}

	/**
	 * Geocodes the typed address off the UI thread, asking for at most 3 matches and keeping the
	 * first; routeHandler receives message 1365 carrying the Address, or 1092 when nothing matched
	 * or the geocoder threw.
	 */
	public void getLatlon(final String name) {
		dialog = Tools.progressDialogShow(this, "搜索中...");
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					java.util.List<Address> addressList = coder
							.getFromLocationName(name, 3);
					if (addressList != null && addressList.size() > 0) {
						Address address = addressList.get(0);
						Message mesage = new Message();
						mesage.obj = address;
						mesage.what = 1365;
						routeHandler.sendMessage(mesage);
					} else {
						routeHandler.sendMessage(Message.obtain(routeHandler,
								1092));
					}
				} catch (AMapException e) {
					routeHandler.sendMessage(Message.obtain(routeHandler, 1092));
				}
			}
		});
		t.start();
	}

	/**
	 * Requests a route from myPoint to companyPoint in the given mode on a worker thread; success
	 * posts 273 with the route list, while an empty result or an AMapException posts 819.
	 */
	private void searchLine(final int mode) {
		if(myPoint!=null){
			dialog = Tools.progressDialogShow(this, mode == 0 ? "获取公交线路中..."
				: "获取驾车线路中...");
		final Route.FromAndTo fromAndTo = new Route.FromAndTo(myPoint, companyPoint);
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					java.util.List<Route> routes = Route.calculateRoute(
							CompanyMapLocationActivity.this, fromAndTo, mode);
					if (routes != null && routes.size() > 0) {
						Message msg = new Message();
						msg.what = 273;
						msg.obj = routes;
						routeHandler.sendMessage(msg);
					} else {
						routeHandler.sendMessage(Message.obtain(routeHandler,
								819));
					}
				} catch (AMapException e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 819;
					// The error text rides along in obj, but routeHandler shows a fixed message
					// for 819 and does not read it.
					msg.obj = e.getErrorMessage();
					routeHandler.sendMessage(msg);
				}
			}
		});
		t.start();
		}
		else
			Toast.makeText(this, "您的位置获取失败,请 \"设定起点\" ", 2000).show();
	}

	/**
	 * Created as a field while the activity is constructed, so it is bound to the main thread and
	 * handleMessage can touch views and overlays.
	 */
	private Handler routeHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			MapActivity activity = CompanyMapLocationActivity.this;
			if (msg.what == 273) {
				java.util.List<Route> routes = (List<Route>) msg.obj;
				// The previous route is removed first, so only the newest route stays on the map.
				if (routeOverlay != null) {
					routeOverlay.removeFromMap(mapview);
				}

				// Only the first route is drawn; 273 is posted only for a non-empty list, so
				// get(0) has an element.
				Route route = routes.get(0);
				routeOverlay = new RouteOverlay(CompanyMapLocationActivity.this,
						route);
				routeOverlay.addToMap(mapview);
				ArrayList<GeoPoint> pts = new ArrayList<GeoPoint>();
				pts.add(route.getLowerLeftPoint());
				pts.add(route.getUpperRightPoint());
				// Zooms and pans so the box spanned by the route's lower-left and upper-right
				// corners fits the view.
				mapController.setFitView(pts);
				mapview.invalidate();
			} else if (msg.what == 819 || msg.what == 1092) {
				Toast.makeText(activity,
						msg.what == 819 ? "线路获取失败,请重试" : "搜索位置信息失败,请重试", 2000)
						.show();
			} else if (msg.what == 1365) {
				final Address address = (Address) msg.obj;
				if (address != null) {
					searchText.setHint(cAddress);
					if (companyOverlay != null) {
						mapview.getOverlays().remove(companyOverlay);
						mapview.invalidate();
					}
					// The new marker reuses popBit built in onCreate, so it still shows the
					// original name and address text at the geocoded point.
					createCompanyInfoOverlay(address.getLatitude(), address.getLongitude());
					mapController.animateTo(companyPoint);
				} else {
					Toast.makeText(activity, "搜索位置信息失败,请重试", 2000).show();
				}
			}
			// Runs for every message kind, so a failed request closes the progress dialog as well.
			if (dialog != null)
				dialog.cancel();
		}
	};

	/**
	 * Collects a map tap as a candidate start point: each tap shows a popup at the tapped spot,
	 * and clicking that popup commits it as myPoint, swaps in a blue start marker and leaves
	 * picking mode.
	 */
	public class MapPointOverlay extends Overlay {
		public View getPopupView() {
			return popUpView;
		}

		private View popUpView;
		private LayoutInflater inflater;
		private Context context;
		public MapPointOverlay(Context context) {
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);
		}

		@Override
		public boolean onTap(final GeoPoint point, final MapView view) {
			// Any earlier popup is removed first, so only the latest tap shows one.
			if (popUpView != null)
				view.removeView(popUpView);
			popUpView = inflater.inflate(R.layout.pointer_popup, null);
			// Anchored at the tapped GeoPoint with bottom-centre gravity, so the popup sits just
			// above the spot and moves with the map.
			MapView.LayoutParams lp = new MapView.LayoutParams(
					MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
					point, 0, 0, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			view.addView(popUpView, lp);
			popUpView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myPoint = point;
					view.removeView(popUpView);
					// Removing the pointer overlay stops further taps from creating popups until
					// picking mode is entered again.
					view.getOverlays().remove(pointerOverlay);
					if(startPointOverlay!=null)
					view.getOverlays().remove(startPointOverlay);
					startPointOverlay = new JobOverlayItem(context.getResources().getDrawable(R.drawable.blue_location), MapPointOverlay.this.context);
					startPointOverlay.addOverlay(new NJOverlayItem(point, "", ""));
					view.getOverlays().add(startPointOverlay);
					view.invalidate();
					// Resetting the label puts the toggle back, so the next press starts a new
					// pick.
					setPointText.setText("设定起点");
				}
			});
			return super.onTap(point, view);
		}
	}
}
