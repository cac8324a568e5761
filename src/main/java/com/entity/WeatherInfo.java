/*
 * Holds weather fields as public strings. The six-argument constructor fills every field except
 * weatherText1, which stays null until a caller assigns it directly.
 */
package com.entity;

public class WeatherInfo {

	public String weatherText;
	public String weatherText1;
	public String cityName;
	public String cityId;
	public String temp1;
	public String temp2;

	public String upTime;

	public WeatherInfo(String cityName, String cityId, String temp1,
			String temp2, String weatherText, String upTime) {
		super();
		this.cityName = cityName;
		this.cityId = cityId;
		this.temp1 = temp1;
		this.temp2 = temp2;
		this.weatherText = weatherText;
		this.upTime = upTime;
	}

	public WeatherInfo() {
		super();
	}

}
