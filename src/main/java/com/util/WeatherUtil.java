/*
 * Weather helpers: static methods split a city list and map a weather description to a drawable.
 * getWeather performs a blocking HTTP request and posts the parsed result to the supplied handler
 * with WEATHERCOMPID as its what code. resolveWeatherSituation separately turns a JSON payload
 * into a WeatherInfo.
 */
package com.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.entity.WeatherInfo;
import com.selvotro.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.StringTokenizer;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherUtil {
	private Context mcontext;
	private Handler mHandler;
	/**
	 * The what value a receiving handler must test to recognise getWeather's result.
	 */
	public static int WEATHERCOMPID = 67944;

	public WeatherUtil(Context _context, Handler _handler) {
		mcontext = _context;
		mHandler = _handler;
	}

	/**
	 * 解析天气城市
	 * 
	 * @param content
	 * @return
	 */
	public static String[][] parseCity(String content) {
		if (content == null || content.trim().length() == 0) {
			return null;
		}

		// Splits on commas and then on the first '|', e.g. "a|1,b|2" gives {{"a","1"},{"b","2"}};
		// later '|' characters stay in the second column. A null or blank input returns null
		// instead of an empty array.
		StringTokenizer st = new StringTokenizer(content, ",");
		// countTokens is read before any token is consumed, so it gives the full row count.
		String[][] result = new String[st.countTokens()][2];
		String city = null;
		int i = 0;
		while (st.hasMoreTokens()) {
			city = st.nextToken();
			int index = city.indexOf('|');
			result[i][0] = city.substring(0, index);
			result[i][1] = city.substring(index + 1);
			i++;
		}
		return result;
	}

	/**
	 * 获取天气IP图片的Resource
	 * 
	 * @param weather
	 *            天气类型
	 * @return
	 */
	public static int getWeatherBitmapResource(String weather, boolean useDay) {
		// The first matching test wins, so order decides the result. A description that matches an
		// earlier contains test never reaches a later one. useDay chooses between the _0 and _1
		// drawable variants where both exist, and anything unmatched falls back to
		// weather_default.
		if (weather.equals("晴")) {
			return (useDay ? R.drawable.weather_qing_0
					: R.drawable.weather_qing_1);
		} else if (weather.contains("阴")) {
			return (R.drawable.weather_yin);
		} else if (weather.contains("雾") || weather.contains("大雾")) {
			return (R.drawable.weather_wu);
		} else if (weather.contains("少云")) {
			return (useDay ? R.drawable.weather_shaoyu_0
					: R.drawable.weather_shaoyu_1);
		} else if (weather.equals("多云转晴") || weather.equals("晴转多云")
				|| weather.contains("多云") || weather.equals("阴转多云")) {
			return (useDay ? R.drawable.weather_qing_duoyun_0
					: R.drawable.weather_qing_duoyun_1);
		} else if (weather.contains("沙尘暴")) {
			return R.drawable.weather_fengsha;
		} else if (weather.contains("阵雨") || weather.equals("多云转小雨")
				|| weather.equals("小雨转多云")) {
			return useDay ? R.drawable.weather_zhenyu_0
					: R.drawable.weather_zhenyu_1;
		} else if (weather.contains("小雨") || weather.equals("小到中雨")
				|| weather.contains("雨")) {
			return (R.drawable.weather_xiaoyu);
		} else if (weather.contains("大雨")) {
			return (R.drawable.weather_dayu);
		} else if (weather.contains("雷电")) {
			return (R.drawable.weather_lei_dian);
		} else if (weather.contains("小雪")) {
			return (R.drawable.weather_xiaoxue);
		} else if (weather.contains("大雪")) {
			return (R.drawable.weather_daxue);
		} else if (weather.contains("雨夹雪")) {
			return (R.drawable.weather_yu_xue);
		} else {
			return (R.drawable.weather_default);
		}
	}

	/**
	 * 调用新浪天气API获取天气
	 */
	public void getWeather(String cityName) {
		String cn = null;
		try {
			// The suffix character is stripped before the name is encoded in GB2312 for the query
			// string.
			cityName = cityName.replace("市", "");
			cn = URLEncoder.encode(cityName, "gb2312");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// cn stays null only if the encoding is unsupported; then no request is sent and no
		// message is posted.
		if (cn != null) {
			HttpPost httpPost = new HttpPost(
					"http://php.weather.sina.com.cn/xml.php?city=" + cn
							+ "&password=YOUR_WEATHER_API_PASSWORD&day=0");
			HttpClient client = new DefaultHttpClient();
			try {
				HttpResponse response = client.execute(httpPost);
				// A non-200 status or any exception posts nothing, so the handler never receives a
				// failure message.
				if (response.getStatusLine().getStatusCode() == 200) {
					String responseText = EntityUtils.toString(
							response.getEntity(), "UTF-8");
					CommXmlResolve ppxml = new CommXmlResolve();
					Message ms = new Message();
					ms.obj = ppxml.resolveWeather(responseText);
					ms.what = WEATHERCOMPID;
					mHandler.sendMessage(ms);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs after both success and a caught exception, releasing the client's connections.
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * @Description:解析天气预报JSON
	 * 
	 * @return WeatherInfo
	 */
	public WeatherInfo resolveWeatherSituation(String weatherData) {
		// The object is created before parsing, so the method returns a non-null result even on
		// bad JSON. Fields assigned before the first failing key keep their values, e.g. a missing
		// "ptime" leaves the first five fields set and upTime unset.
		WeatherInfo winfo = null;
		try {
			winfo = new WeatherInfo();
			JSONObject json = new JSONObject(weatherData);
			JSONObject parob = json.getJSONObject("weatherinfo");
			winfo.cityName = parob.getString("city");
			winfo.cityId = parob.getString("cityid");
			winfo.temp1 = parob.getString("temp1");
			winfo.temp2 = parob.getString("temp2");
			winfo.weatherText = parob.getString("weather");
			winfo.upTime = parob.getString("ptime");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return winfo;
	}
}
