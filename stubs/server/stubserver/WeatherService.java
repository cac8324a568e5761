// The project's replacement of the Sina weather service (php.weather.sina.com.cn/xml.php, reached through stubs/hosts), for tests and the start: a day's weather per city from a small table.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * WeatherUtil sends the city name URL-encoded in gb2312, without "市", as the query field city,
 * and decodes the reply as UTF-8. CommXmlResolve.resolveWeather reads status1, status2,
 * temperature1 and temperature2 inside Weather and stops once both temperatures are read, so the
 * two statuses come first. A city not in the table gets Profiles without Weather.
 */
public class WeatherService implements HttpHandler {
	/** city, status1 (day), status2 (night), temperature1 (high), temperature2 (low) */
	private static final String[][] WEATHER = {
			{ "南京", "多云", "晴", "26", "17" },
			{ "北京", "晴", "晴", "24", "11" },
			{ "上海", "小雨", "阴", "22", "16" },
			{ "广州", "阵雨", "多云", "31", "24" },
			{ "深圳", "多云", "多云", "30", "25" },
			{ "苏州", "阴", "小雨", "23", "16" },
			{ "无锡", "晴", "多云", "25", "15" },
			{ "武汉", "晴", "多云", "28", "18" } };

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			InputStream in = ex.getRequestBody();
			while (in.read(new byte[4096]) > 0) {
			}
			if (!ex.getRequestURI().getPath().equals("/xml.php")) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			String city = "";
			String query = ex.getRequestURI().getRawQuery();
			for (String part : (query == null ? "" : query).split("&")) {
				if (part.startsWith("city=")) {
					city = URLDecoder.decode(part.substring(5), "GBK").replace("市", "").trim();
				}
			}
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Profiles>\n");
			for (String[] w : WEATHER) {
				// The table is fixed, so a city gets the same day and night weather on every
				// request, unlike a live weather service, whose readings change from day to day.
				if (w[0].equals(city)) {
					xml.append("<Weather>\n<city>").append(w[0]).append("</city>\n<status1>")
							.append(w[1]).append("</status1>\n<status2>").append(w[2])
							.append("</status2>\n<temperature1>").append(w[3])
							.append("</temperature1>\n<temperature2>").append(w[4])
							.append("</temperature2>\n</Weather>\n");
				}
			}
			ReplacementServer.send(ex, 200, "text/xml; charset=UTF-8",
					xml.append("</Profiles>\n").toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}
}
