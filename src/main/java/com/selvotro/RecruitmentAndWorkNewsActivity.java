/*
 * Hosts a three-page ViewPager (urgent jobs, job fairs, work news) under a title bar whose label
 * colours and sliding selector follow the selected page. Job fairs and news load their data only
 * the first time their page is selected. A background thread waits until Tools.gpsCityModel is
 * set, then posts a message so the located city is shown, and asks WeatherUtil for the weather;
 * the result comes back through the same handler and fills the weather panel. Skin changes redraw
 * the title background, the three list adapters, the scroll bar and the selected label.
 * showViewpostion records the visible page so onResume can re-apply that page's list layout.
 */
package com.selvotro;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.adapter.ViewPageAdapter;
import com.entity.WeatherInfo;
import com.selvotro.customview.SelectedScrollView;
import com.util.SkinUpdateUtil;
import com.util.Tools;
import com.util.WeatherUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecruitmentAndWorkNewsActivity extends EmptyActivity {
	private UrgentJobView jiPin;
	private RecruitmentActivity jobFairs;
	private WorkInformationActivity workNews;
	private SelectedScrollView selectedView;
	private ViewPager viewPager;
	private View scrollBarView, areaLine;
	private TextView jipinLable, zhaopinLable, xinwenLable, areaText,
			currentSelectTextView;
	/**
	 * Main skin colour from loadSkinColor(this, 1), used for the selected label; onSkinChanged
	 * reloads it so later highlights use the new skin.
	 */
	private int topBarColor;
	/**
	 * 标示新闻是否已经被查询
	 */
	private boolean newsDataIsLoaded = false;
	/**
	 * 标示招聘会是否已经被查询
	 */
	private boolean jobFairsDataIsLoaded = false;
	/**
	 * 选取城市标示
	 */
	private boolean isSetingArea = false;
	/**
	 * 标题栏单个选项的宽度
	 */
	int newsBarWidth;

	/**
	 * 皮肤更新后刷新列表和标题栏颜色
	 */
	@Override
	protected void onSkinChanged(int skinIndex) {
		// Setting the background level picks the drawable that matches the current skin index.
		findViewById(R.id.activityTitlePanel).getBackground()
				.setLevel(SkinUpdateUtil.SkinIndex);
		if (workNews != null && workNews.adapter != null)
			workNews.adapter.notifyDataSetChanged();
		if (jobFairs != null && jobFairs.adapter != null)
			jobFairs.adapter.notifyDataSetChanged();
		if (jiPin != null && jiPin.adapter != null) {
			jiPin.adapter.notifyDataSetChanged();
		}
		scrollBarView.setBackgroundColor(SkinUpdateUtil.scrollBarBgColor());
		// 皮肤更新后，把当前选中栏标题的字体颜色换成主色调
		if (currentSelectTextView != null) {
			// Reloading topBarColor here also means later calls to setTextViewHighlight use the
			// new skin's colour.
			topBarColor = SkinUpdateUtil.loadSkinColor(this, 1);
			currentSelectTextView.setTextColor(topBarColor);
		}

	}

	/**
	 * 招聘信息主界面，该界面包括：紧急招聘、最新招聘会、就业资讯
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_activity_group_layout);
		// 设置根据皮肤索引值的背景图片
		findViewById(R.id.activityTitlePanel).getBackground()
				.setLevel(SkinUpdateUtil.SkinIndex);
		topBarColor = SkinUpdateUtil.loadSkinColor(this, 1);
		areaText = (TextView) findViewById(R.id.action_textview);
		jipinLable = (TextView) findViewById(R.id.jipintextView);
		jipinLable.setTextColor(topBarColor);
		currentSelectTextView = jipinLable;
		zhaopinLable = (TextView) findViewById(R.id.zhaopinTextView);
		xinwenLable = (TextView) findViewById(R.id.xinwenTextView);
		scrollBarView = findViewById(R.id.scrollbar);
		scrollBarView.setBackgroundColor(SkinUpdateUtil.scrollBarBgColor());
		areaLine = findViewById(R.id.areaLine);
		// 初始化当前的viewpager
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		selectedView = (SelectedScrollView) findViewById(R.id.selected_view);
		selectedView.smoothScrollTo(0, 0);
		viewPager.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
		List<View> viewArray = new ArrayList<View>();
		// 实例化3个tab的动态视图
		workNews = new WorkInformationActivity(this);
		View workNewsView = workNews.create();
		jobFairs = new RecruitmentActivity(this);
		View zhaoPinHuiView = jobFairs.create();
		// areaCode is still the field default "114" at this point; a later change made by
		// setShowCurrentLocationCity is not passed to this view.
		jiPin = new UrgentJobView(this, areaCode);
		View urgentJobView = jiPin.create();

		// The order added here fixes the page indexes (0 urgent, 1 job fairs, 2 news) that
		// onResume, setSelectedBarScroll and the click listener all rely on.
		viewArray.add(urgentJobView);
		viewArray.add(zhaoPinHuiView);
		viewArray.add(workNewsView);

		// 设置适配器
		ViewPageAdapter slideAdapter = new ViewPageAdapter(viewArray);
		viewPager.setAdapter(slideAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Swiping updates showViewpostion here, so onResume restores the correct page.
				showViewpostion = position;
				setSelectedBarScroll(position);
			}
		});
		final View hotJobView = findViewById(R.id.urgentButtonLayout);
		// Posting defers the read until after layout, when getWidth is no longer 0; until the
		// runnable runs, newsBarWidth stays 0 and every selector offset is 0.
		hotJobView.post(new Runnable() {
			@Override
			public void run() {
				newsBarWidth = hotJobView.getWidth();
			}
		});
		hotJobView.setOnClickListener(newTbarClick);
		View jobfairsView = findViewById(R.id.jobfairsNewsLayout);
		jobfairsView.setOnClickListener(newTbarClick);
		findViewById(R.id.workNewsLayout).setOnClickListener(newTbarClick);

		// 获取天气
		weather = new WeatherUtil(this, hanlder);
		loadWeather();
	}

	String areaCode = "114";
	int showViewpostion = 0;
	int viewIndex = 1;
	private WeatherUtil weather;
	private Thread weatherThread;

	/**
	 * 查询当前位置的天气
	 */
	private void loadWeather() {
		// The thread polls once per second. An interrupt during sleep ends it, which is how
		// onDestroy stops it. Once a city exists, the weather request runs on this thread, not the
		// UI thread.
		weatherThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// 如果没有设置城市一直休眠,界面销毁时结束
				while (Tools.gpsCityModel == null) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						return;
					}
				}
				// This message is sent before the weather request, so the city name appears
				// without waiting for the weather result.
				hanlder.sendMessage(Message.obtain(hanlder, 10537));
				weather.getWeather(Tools.gpsCityModel.getName());
			}
		});
		weatherThread.start();
	}

	private Handler hanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A WEATHERCOMPID message carries a WeatherInfo in obj.
			if (msg.what == WeatherUtil.WEATHERCOMPID) {
				WeatherInfo winfo = (WeatherInfo) msg.obj;
				showWeatherView(winfo);
			} else if (msg.what == 10537) {
				setShowCurrentLocationCity();
			}
		}
	};

	/**
	 * 显示天气信息
	 * 
	 * @param info
	 */
	private void showWeatherView(WeatherInfo info) {
		Date nowDate = new Date();
		// getHours gives the local hour from 0 to 23. At 19, for example, isDaytime stays false
		// and only weatherText1 is shown.
		int hour = nowDate.getHours();
		boolean isDaytime = false;
		// Hours 6 to 18 inclusive count as daytime. isDaytime also picks the day or night icon below.
		if (hour >= 6 && hour <= 18)
			isDaytime = true;
		String weatherText = "";
		if (isDaytime) {
			// During the day, matching texts are shown once; otherwise both are joined with "转",
			// so "A" and "B" give "A转B".
			if (info.weatherText.equals(info.weatherText1))
				weatherText = info.weatherText;
			else
				weatherText = info.weatherText + "转" + info.weatherText1;
		} else {
			weatherText = info.weatherText1;
		}
		View wPanel = findViewById(R.id.weatherPanel);
		wPanel.setVisibility(View.VISIBLE);
		TextView tv_weatherText = (TextView) findViewById(R.id.weatherTmepTo);
		// temp2 is shown first, then temp1, separated by " / ".
		tv_weatherText.setText(info.temp2 + "℃ / " + info.temp1 + "℃");
		// 设置天气描述
		tv_weatherText = (TextView) findViewById(R.id.weatherTextView);
		tv_weatherText.setText(weatherText);
		// 显示对应的图片
		ImageView iconImageView = (ImageView) findViewById(R.id.weatherIcon);
		// The icon is chosen from the combined text and the day or night flag.
		iconImageView.setImageResource(WeatherUtil.getWeatherBitmapResource(
				weatherText, isDaytime));
		Animation exitAnim = AnimationUtils.loadAnimation(this,
				R.anim.anim_scale_in);
		wPanel.startAnimation(exitAnim);
	}

	/**
	 * 把GPS定位到的城市设为当前显示的地区
	 */
	private void setShowCurrentLocationCity() {
		// isSetingArea makes this run only once; any later message of the same kind changes
		// nothing.
		if (Tools.gpsCityModel != null && !isSetingArea) {
			areaCode = Tools.gpsCityModel.getValue();
			final String areaName = Tools.gpsCityModel.getName();
			areaLine.post(new Runnable() {
				@Override
				public void run() {
					// Names of four or more characters widen the underline by 15 px. The post
					// ensures getWidth returns the laid-out width.
					if (areaName.length() >= 4) {
						ViewGroup.LayoutParams params = areaLine.getLayoutParams();
						params.width = areaLine.getWidth() + 15;
						areaLine.setLayoutParams(params);
						areaLine.invalidate();
					}
				}
			});
			// Codes outside these five fall back to "114", the default, while areaText still shows
			// the GPS city name.
			if (!areaCode.equals("114") && !areaCode.equals("259")
					&& !areaCode.equals("124") && !areaCode.equals("4")
					&& !areaCode.equals("240"))
				areaCode = "114";
			areaText.setText(areaName);
			isSetingArea = true;
		}
	}

	@Override
	protected void onDestroy() {
		// Interrupting ends the polling sleep, so the thread stops if no city was ever set.
		weatherThread.interrupt();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// 恢复时重新设置当前显示页的列表布局
		switch (showViewpostion) {
		case 0:
			jiPin.setListViewLayoutparams();
			break;
		case 1:
			jobFairs.setListViewLayoutparams();
			break;
		case 2:
			workNews.setListViewLayoutparams();
			break;
		}
		super.onResume();
	}

	/**
	 * 设置滚动条动画
	 * 
	 * @param position
	 */
	private void setSelectedBarScroll(int position) {
		setTextViewHighlight(position);
		if (position == 0) {
			jiPin.setListViewLayoutparams();
			selectedView.smoothScrollTo(0, 0);
		} else if (position == 1) {
			// The flags limit loadData to once per activity; revisiting a page only re-applies its
			// layout.
			if (!jobFairsDataIsLoaded) {
				jobFairs.loadData();
				jobFairsDataIsLoaded = true;
			}
			jobFairs.setListViewLayoutparams();
			// Offsets are negative multiples of one bar item's width. With newsBarWidth 120, page
			// 1 scrolls to -120 and page 2 to -240.
			selectedView.smoothScrollTo(-newsBarWidth, 0);
		} else if (position == 2) {
			if (!newsDataIsLoaded) {
				workNews.loadData();
				newsDataIsLoaded = true;
			}
			workNews.setListViewLayoutparams();
			selectedView.smoothScrollTo(-(newsBarWidth * 2), 0);
		}

	}

	/**
	 * 设置标题栏被选中的TextView并把之前的恢复默认值
	 * 
	 * @param postion
	 */
	private void setTextViewHighlight(int postion) {
		// All three labels are reset to gray first, so only the chosen one keeps topBarColor; a
		// position outside 0 to 2 leaves all of them gray.
		int defaultColor = Color.parseColor("#808080");
		jipinLable.setTextColor(defaultColor);
		zhaopinLable.setTextColor(defaultColor);
		xinwenLable.setTextColor(defaultColor);
		switch (postion) {
		case 0: {
			jipinLable.setTextColor(topBarColor);
			currentSelectTextView = jipinLable;
			break;
		}
		case 1: {
			zhaopinLable.setTextColor(topBarColor);
			currentSelectTextView = zhaopinLable;
			break;
		}
		case 2: {
			xinwenLable.setTextColor(topBarColor);
			currentSelectTextView = xinwenLable;
			break;
		}
		}
	}

	/**
	 * 设置标题栏的点击事件
	 */
	View.OnClickListener newTbarClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tags "hotjob", "zph" and "news" select pages 0, 1 and 2; any other tag does nothing.
			// When the page actually changes, setCurrentItem also fires onPageSelected, which
			// performs the lazy loading that this path does not do itself.
			if (v.getTag().equals("hotjob")) {
				showViewpostion = 0;
				jiPin.setListViewLayoutparams();
				viewPager.setCurrentItem(0);
				setTextViewHighlight(0);
				selectedView.smoothScrollTo(0, 0);
			} else if (v.getTag().equals("zph")) {
				showViewpostion = 1;
				viewPager.setCurrentItem(1);
				setTextViewHighlight(1);
				selectedView.smoothScrollTo(-newsBarWidth, 0);
				jobFairs.setListViewLayoutparams();
			} else if (v.getTag().equals("news")) {
				showViewpostion = 2;
				workNews.setListViewLayoutparams();
				viewPager.setCurrentItem(2);
				setTextViewHighlight(2);
				selectedView.smoothScrollTo(-(newsBarWidth * 2), 0);
			}
		}
	};

}
