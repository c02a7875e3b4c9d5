/*
 * Turns the weather service's XML into a WeatherData object as a SAX content handler. startElement
 * maps each known tag to a state code, or starts a new WeatherForecast or City. characters stores
 * the text that follows into the field chosen by that state. endElement switches between the day
 * and night halves and appends finished forecasts and cities. startDocument must run before the
 * other callbacks because it creates the objects they write to, and getWeather returns the result
 * after parsing.
 */
package com.beldelix.weather.utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

// 解析天气服务返回的XML数据

public class XMLHander extends DefaultHandler {
	/**
	 * Tag code chosen by the last recognised start tag, or -1 once its text has been stored; as an
	 * int field it starts at 0, the same value as cityname.
	 */
	private  int state;
	private  WeatherData wnd;
	private  City wc;
	private  WeatherForecast wf;
	/**
	 * Set when the root wservicexml opens and cleared when it closes; a document with no
	 * wservicexml root never sets it, so its data is still returned.
	 */
	private boolean isDataBroken = false;
	/**
	 * Codes for each tag that carries text, used as switch cases in characters; they only need to
	 * be distinct and never -1.
	 */
	private static final int cityname = 0;
	private static final int skdate = 1;
	private static final int holiday = 2;
	private static final int lunar = 3;
	private static final int skupdate = 4;
	private static final int skgx = 5;
	private static final int skwd = 6;
	private static final int sksd = 7;
	private static final int skap = 8;
	private static final int skfl = 9;
	private static final int skfx = 10;
	private static final int skfxrank =11;  
	private static final int rc = 12;
	private static final int rl = 13;
	private static final int xdate = 14;
	private static final int tq =15;
	private static final int wd =16;
	private static final int fx =17;
	private static final int fl =18;
	private static final int cid=20;
	private static final int cname=21;
	private static final int sum=22;
	private static final int weekday=23;
	private static final int errorinfo = 24;
	private static final int errorflag = 25;
	/**
	 * Chooses between the _d and _n fields of wf: true from a dN start tag until its end tag, then
	 * false until the matching nN end tag.
	 */
	private boolean isday = true;

	// null while the closing wservicexml tag has not been seen
	public WeatherData getWeather() {
		if (isDataBroken)
			return null;
		return wnd;
	}

	/**
	 * Every case resets state to -1, so only the first chunk of text after a recognised start tag
	 * is kept, and text arriving while state is -1 falls through to default and is dropped. If a
	 * parser splits one value across several calls, only the first piece is stored.
	 */
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String dataStr = new String(ch, start, length);
		super.characters(ch, start, length);
		switch (state) {
		case cityname:
			wnd.getWToday().cityname = dataStr;
			state = -1;
			break;
		case skdate:
			wnd.getWToday().skdate = dataStr;
			state = -1;
			break;
		case holiday:
			wnd.getWToday().holiday = dataStr;
			state = -1;
			break;
		case errorinfo:
			wnd.errorinfo = dataStr;
			state = -1;
			break;
		case errorflag:

			wnd.errorflag = dataStr;
			state = -1;
			break;

		case lunar:
			wnd.getWToday().lunar = dataStr;
			state = -1;
			break;
		case skupdate:
			wnd.getWToday().skupdate = dataStr;
			state = -1;
			break;

		case skgx:
			wnd.getWToday().skgx = dataStr;
			state = -1;
			break;
		case skwd:
			wnd.getWToday().skwd = dataStr;
			state = -1;
			break;
		case sksd:
			wnd.getWToday().sksd = dataStr;
			state = -1;
			break;
		case skap:
			wnd.getWToday().skap = dataStr;
			state = -1;
			break;
		case skfl:
			wnd.getWToday().skfl = dataStr;
			state = -1;
			break;
		case skfx:
			wnd.getWToday().skfx = dataStr;
			state = -1;
			break;
		case skfxrank:
			wnd.getWToday().skfxrank = dataStr;
			state = -1;
			break;
		case rc:
			wnd.getWToday().rc = dataStr;
			state = -1;
			break;
		case rl:
			wnd.getWToday().rl = dataStr;
			state = -1;
			break;
		// Forecast tags share one case each and pick the field by isday, e.g. tq inside d1 fills
		// tq_d and tq inside n1 fills tq_n of the same forecast.
		case xdate:
			if (isday)
				wf.date_d = dataStr;
			else
				wf.date_n = dataStr;
			state = -1;
			break;
		case tq:
			if (isday)
				wf.tq_d = dataStr;
			else
				wf.tq_n = dataStr;
			state = -1;
			break;
		case wd:
			if (isday)
				wf.wd_d = dataStr;
			else
				wf.wd_n = dataStr;
			state = -1;
			break;
		case fx:
			if (isday)
				wf.fx_d = dataStr;
			else
				wf.fx_n = dataStr;
			state = -1;
			break;
		case fl:
			if (isday)
				wf.fl_d = dataStr;
			else
				wf.fl_n = dataStr;
			state = -1;
			break;
		// City text goes to wc, which startElement replaces at each city tag; the citiesnum text
		// lands in total.
		case cid:
			wc.cid = dataStr;
			state = -1;
			break;
		case cname:
			wc.cname = dataStr;
			state = -1;
			break;
		case sum:
			wc.total = dataStr;
			state = -1;
			break;
		case weekday:
			if (isday)
				wf.weekday_d = dataStr;
			else
				wf.weekday_n = dataStr;
			state = -1;
			break;
		default:
			break;
		}
	}

	public void endDocument() throws SAXException {
		super.endDocument();
	};

	/**
	 * Closing a dN tag moves to the night half of the current forecast, and closing nN switches
	 * back to day and appends wf. A forecast is therefore added once per nN, so a dN with no
	 * following nN is never added.
	 */
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (localName.length() == 0) localName = qName; // parser not namespace-aware
		if (localName.equals("d1")) {
			isday = false;
		} else if (localName.equals("d2")) {
			isday = false;
		} else if (localName.equals("d3")) {
			isday = false;
		} else if (localName.equals("d4")) {
			isday = false;
		} else if (localName.equals("d5")) {
			isday = false;
		} else if (localName.equals("d6")) {
			isday = false;
		} else if (localName.equals("d7")) {
			isday = false;
		} else if (localName.equals("n1")) {
			isday = true;
			// Appends the same object that the dN start created; the next dN start replaces wf, so
			// entries already in the list are not overwritten.
			wnd.addForecast(wf);
		} else if (localName.equals("n2")) {
			isday = true;
			wnd.addForecast(wf);
		} else if (localName.equals("n3")) {
			isday = true;
			wnd.addForecast(wf);
		} else if (localName.equals("n4")) {
			isday = true;
			wnd.addForecast(wf);
		} else if (localName.equals("n5")) {
			isday = true;
			wnd.addForecast(wf);
		} else if (localName.equals("n6")) {
			isday = true;
			wnd.addForecast(wf);
		} else if (localName.equals("n7")) {
			isday = true;
			wnd.addForecast(wf);
		} else if (localName.equals("city")) {
			wnd.addCity(wc);
		} else if (localName.equals("wservicexml")) {
			isDataBroken = false;
		}
	};

	/**
	 * Creates the objects every other callback writes into; the initial wf and wc also catch
	 * forecast or city text that appears before any dN or city tag.
	 */
	public void startDocument() throws SAXException {
		super.startDocument();
		wnd = new WeatherData();
		wf = new WeatherForecast();
		wc = new City();
	}

	/**
	 * Unknown tags leave state as it is, so text inside an unknown child of a recognised tag is
	 * still stored under that tag's code.
	 */
	public void startElement(String uri, String localName, String qName,
			Attributes attrs) throws SAXException {
		super.startElement(uri, localName, qName, attrs);
		if (localName.length() == 0) localName = qName; // parser not namespace-aware
		if (localName.equals("wservicexml")) {
			isDataBroken = true;

		} else if (localName.equals("cityname")) {
			state = cityname;
		} else if (localName.equals("skdate")) {
			state = skdate;
		} else if (localName.equals("holiday")) {
			state = holiday;
		} else if (localName.equals("lunar")) {
			state = lunar;
		} else if (localName.equals("skupdate")) {
			state = skupdate;
		} else if (localName.equals("skgx")) {
			state = skgx;
		} else if (localName.equals("skwd")) {
			state = skwd;
		} else if (localName.equals("sksd")) {
			state = sksd;
		} else if (localName.equals("skap")) {
			state = skap;
		} else if (localName.equals("skfl")) {
			state = skfl;
		} else if (localName.equals("skfx")) {
			state = skfx;
		} else if (localName.equals("skfxrank")) {
			state = skfxrank;
		} else if (localName.equals("rc")) {
			state = rc;
		} else if (localName.equals("rl")) {
			state = rl;
		} else if (localName.equals("d1")) {
			wf = new WeatherForecast();
			isday = true;
		} else if (localName.equals("d2")) {
			wf = new WeatherForecast();
			isday = true;
		} else if (localName.equals("d3")) {
			wf = new WeatherForecast();
			isday = true;
		} else if (localName.equals("d4")) {
			wf = new WeatherForecast();
			isday = true;
		} else if (localName.equals("d5")) {
			wf = new WeatherForecast();
			isday = true;
		} else if (localName.equals("d6")) {
			wf = new WeatherForecast();
			isday = true;
		} else if (localName.equals("d7")) {
			wf = new WeatherForecast();
			isday = true;
		} else if (localName.equals("n1")) {
			isday = false;
		} else if (localName.equals("xdate")) {
			state = xdate;
		} else if (localName.equals("weekday")) {
			state = weekday;
		} else if (localName.equals("tq")) {
			state = tq;
		} else if (localName.equals("wd")) {
			state = wd;
		} else if (localName.equals("fx")) {
			state = fx;
		} else if (localName.equals("fl")) {
			state = fl;
		} else if (localName.equals("city")) {
			// A new City for each city element, filled through cid, cname and citiesnum and
			// appended at its end tag.
			wc = new City();
		} else if (localName.equals("cid")) {
			state = cid;
		} else if (localName.equals("cname")) {
			state = cname;
		} else if (localName.equals("citiesnum")) {
			state = sum;
		}else if (localName.equals("errorflag")) {
			state = errorflag;
		}else if (localName.equals("errorinfo")) {
			state = errorinfo;
		}

	};

}
