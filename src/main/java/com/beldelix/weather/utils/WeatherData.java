/*
 * Holds one parsed weather reply, filled in by XMLHander: the error flag and message, current
 * conditions in WToday, a list of forecasts and a list of cities. The getters return the live
 * lists and WToday object, so callers read and change the same instances.
 */
package com.beldelix.weather.utils;

import java.util.List;
import java.util.Vector;

public class WeatherData {
	public String errorflag = null;
	public String errorinfo;
	private List<WeatherForecast> forecast = new Vector<WeatherForecast>(0);
	private List<City> citys = new Vector<City>(0);
	private WToday wt;

	/**
	 * WToday is an inner class, so it can only be created through this instance.
	 */
	public WeatherData() {
		wt = new WToday();

	}

	public WToday getWToday() {
		return wt;
	}

	public List<WeatherForecast> getForecast() {
		return forecast;
	}

	public List<City> getCity() {
		return citys;
	}

	public void addCity(City c) {
		citys.add(c);
	}

	public void addForecast(WeatherForecast f) {
		forecast.add(f);
	}

	public class WToday {
		public String cityname;
		public String skdate;
		public String holiday;
		public String lunar;
		public String skupdate;
		public String skgx;
		public String skwd;
		public String sksd;
		public String skap;
		public String skfl;
		public String skfx;
		public String skfxrank;
		public String rl;
		public String rc;
	}

}
