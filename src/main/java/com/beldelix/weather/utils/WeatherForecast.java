/*
 * One forecast day as filled by XMLHander: each _d field holds the day-half value and each _n
 * field the night-half value of the same tag.
 */
package com.beldelix.weather.utils;

public class WeatherForecast {
	public String weekday_d;
	public String weekday_n;
	public String date_d;
	public String date_n;
	public String tq_d;
	public String wd_d;
	public String fx_d;
	public String fl_d;
	public String tq_n;
	public String wd_n;
	public String fx_n;
	public String fl_n;

	public WeatherForecast() {
	}
}
