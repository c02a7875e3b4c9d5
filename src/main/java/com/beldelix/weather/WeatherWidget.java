/*
 * Builds the app widget's view from the weather reply stored in the app-private file weather.xml.
 * onUpdate hands off to updateWidget, which makes the RemoteViews, makes a tap open the
 * WeatherForecast screen, and parses the file with XMLHander into the static wnd. When the parsed
 * errorflag is "0", it fills in the city, update text, condition label, temperature, lunar and
 * holiday fields and the icon, then pushes the view to every given widget id.
 */
package com.beldelix.weather;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;
import android.util.Log;
import android.widget.RemoteViews;

import com.beldelix.weather.utils.ResourceArray;
import com.beldelix.weather.utils.WeatherData;
import com.beldelix.weather.utils.XMLHander;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class WeatherWidget extends AppWidgetProvider {
	/**
	 * Static, so it outlives each update: if weather.xml is missing or parsing throws, the
	 * previous result is shown again, while a parse that ends without the closing root tag sets it
	 * to null.
	 */
	private static  WeatherData wnd;
	public Context context;
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds ) {

		updateWidget(appWidgetManager,context,appWidgetIds);
		
	}
	/**
	 * The view is always pushed at the end, so the widget gets its click handler even when no
	 * weather fields are filled.
	 */
	static void  updateWidget(AppWidgetManager appWidgetManager,Context context,int[] appWidgetIds)
	{
		RemoteViews v = new RemoteViews(context.getPackageName(),
				R.layout.weatherwidget);
		Intent intent = new Intent(context,WeatherForecast.class);
		PendingIntent  pendingIntent = PendingIntent.getActivity(context, 0 , intent, 0);
		v.setOnClickPendingIntent(R.id.mywidget, pendingIntent);
		ResourceArray ra = new ResourceArray();
		// getFileStreamPath resolves the same private file that openFileInput reads, so the
		// existence check decides whether parsing is attempted at all.
		File file = context.getFileStreamPath("weather.xml");
		if (file.exists()) {
			try {
				FileInputStream fis = context.openFileInput("weather.xml");
				InputSource iis = new InputSource(fis);

				if (iis != null) {
					Log.i("WHome", "parceing and store sucess");
					SAXParserFactory spf = SAXParserFactory.newInstance();

					Log.i("WHome", "inbackgroud2");
					SAXParser sp;
					try {
						sp = spf.newSAXParser();
						XMLReader xr = sp.getXMLReader();
						XMLHander whander = new XMLHander();
						xr.setContentHandler(whander);
						xr.parse(iis);

						// Null here when the document ended without closing wservicexml, which
						// then skips the field updates below.
						wnd = whander.getWeather();

					} catch (ParserConfigurationException e) {
						Log.i("Parce", "----->error");
						e.printStackTrace();
					} catch (SAXException e) {
						Log.i("SAX", "------>error");
						e.printStackTrace();
					} catch (IOException e) {
						Log.i("IO", "------>error");
					}
					// Reached after any parser exception has been caught; an IOException from
					// close goes to the outer catch.
					fis.close();
				}
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				Log.i("Screen2", "file erro");
			}
		} 	
		// Only a reply whose errorflag text is exactly "0" fills the views; otherwise the layout's
		// own defaults stay.
		if(wnd!=null&&wnd.errorflag.equals("0")){
			// tq indexes both 32-entry arrays of ResourceArray, e.g. code text "3" picks entry 3
			// of each; text that is not a number, or a value outside 0 to 31, throws.
			int tq;
			Time t = new Time();
			t.setToNow();
			// daytime weather code between 7:00 and 17:59, night code otherwise
			if(t.hour>6&&t.hour<18)tq=Integer.valueOf(wnd.getForecast().get(0).tq_d);
			else tq=Integer.valueOf(wnd.getForecast().get(0).tq_n);
			v.setTextViewText(R.id.w_city, wnd.getWToday().cityname);
			v.setTextViewText(R.id.w_update, "[更新"+wnd.getWToday().skupdate+" 云览"+wnd.getWToday().skgx);
			v.setTextViewText(R.id.w_feellike, ra.tq_str[tq]);
			v.setTextViewText(R.id.w_wd, wnd.getWToday().skwd);
			v.setTextViewText(R.id.w_lunar, wnd.getWToday().lunar);
			v.setTextViewText(R.id.w_holiday, wnd.getWToday().holiday);
			v.setImageViewResource(R.id.w_bigicon,ra.tq_res[tq]);
		}
	    appWidgetManager.updateAppWidget(appWidgetIds, v);
		
	}
}
