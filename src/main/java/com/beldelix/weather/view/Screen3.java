/*
 * Parses the same weather.xml as Screen2 into a WeatherData and draws a six-day detail chart: per
 * column the weekday, date, day and night conditions with icons, temperatures and wind, plus red
 * and blue polylines of daytime and night temperatures. The constructor calls updateScreen3, which
 * parses and invalidates; onDraw then sets the day flag, calls getResource to fill the per-day
 * codes and bitmaps, then doDraw, which reads them. Failures are only logged, never toasted, and
 * without usable data only the background and hint icons appear.
 */
package com.beldelix.weather.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.beldelix.weather.R;
import com.beldelix.weather.utils.ResourceArray;
import com.beldelix.weather.utils.WeatherData;
import com.beldelix.weather.utils.WeatherForecast;
import com.beldelix.weather.utils.XMLHander;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class Screen3 extends View {
	private Bitmap bg;
	private Bitmap smal_icon_day[]= new Bitmap[6];
	private Bitmap smal_icon_night[]= new Bitmap[6];
	private Bitmap hinticon[] = new Bitmap[2];
	private List<WeatherForecast> wf = null;
	private ResourceArray ra= new ResourceArray();
	/**
	 * Condition codes per forecast day, index i for day i; they index ra.tq_str and select the
	 * s131-based icons.
	 */
	private int[] resIndex_day = new int[6];
	private int[] resIndex_night = new int[6];
	private Bitmap icon_red;
	private Bitmap icon_blue;
	private boolean isDay;
	private Context con;
	private WeatherData wnd;
	public Screen3(Context context, AttributeSet attrs) {
		super(context, attrs);
		con = context;
		wnd=null;
		updateScreen3();
		
	}
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		Time time = new Time();
		time.setToNow();
		// Same 7-to-17 day window as Screen2; here the flag only chooses daytime or night wind
		// fields.
		if (time.hour > 6 && time.hour < 18)
		{
			isDay = true;
		}
		else isDay = false;
		Paint p = new Paint();
		Resources r = con.getResources();
		bg = BitmapFactory.decodeResource(r, R.drawable.detail);
		hinticon[0] = BitmapFactory.decodeResource(r, R.drawable.blackicon);
		hinticon[1] = BitmapFactory.decodeResource(r, R.drawable.greenicon);
		// Centred on the fixed x of 160 rather than on the view width.
		canvas.drawBitmap(bg, 160 - bg.getWidth()/2, 5, p);
		if (wnd != null && wnd.errorflag.equals("0"))
		{
			try {
				getResource();
				doDraw(canvas);
			} catch (Exception e) {
				// Catches e.g. a non-numeric code or temperature, or a forecast list shorter than
				// six entries.
				e.printStackTrace();
			}
		}
		canvas.drawBitmap(hinticon[0], 116, 428, p);
		canvas.drawBitmap(hinticon[0], 152, 428, p);
		// The green icon sits in the right-hand position on this screen.
		canvas.drawBitmap(hinticon[1], 188, 428, p);
	}
	public void getResource(){
		Resources r = con.getResources();
		wf = wnd.getForecast();
		// Needs at least six forecast entries; get(i) throws otherwise, which ends onDraw's try
		// block.
		for(int i =0; i<6 ;i++)
		{
		
			int m = Integer.valueOf(wf.get(i).tq_d);
			int n = Integer.valueOf(wf.get(i).tq_n);
			resIndex_day[i] = m;
			resIndex_night[i] = n;
			// small weather icons are consecutive drawables starting at this id
			smal_icon_day[i] = BitmapFactory.decodeResource(r, R.drawable.s131+m);
			smal_icon_night[i] = BitmapFactory.decodeResource(r, R.drawable.s131+n);
		}
		icon_red = BitmapFactory.decodeResource(r, R.drawable.redpoint);
		icon_blue = BitmapFactory.decodeResource(r, R.drawable.bluepoint);
	}
	
	public void updateScreen3(){
		if((con.getFileStreamPath("weather.xml")).exists()){	
			
			  try {
			   FileInputStream fis = con.openFileInput("weather.xml");
			   InputSource iis = new InputSource(fis);
			   if(iis != null){
			   Log.i("WHome", "parceing and store sucess");
			   SAXParserFactory spf = SAXParserFactory.newInstance();
			   
			   Log.i("WHome", "inbackgroud2");
				  try {
				  SAXParser sp = spf.newSAXParser();
				  XMLReader xr = sp.getXMLReader();
				  XMLHander whander = new XMLHander();
				  xr.setContentHandler(whander); //设置XMLReader持有的内容处理器
				  xr.parse(iis); //通过XMLReader解析XML文档
				   wnd = whander.getWeather(); //获取今日的天气对象
				  }catch (ParserConfigurationException e) {
					   Log.i("Parce", "----->error");
					   e.printStackTrace();
					  }catch (SAXException e) {
					   Log.i("SAX", "------>error");
					   e.printStackTrace();
					  }catch (IOException e) {
					   Log.i("IO", "------>error");
					  }
				  fis.close();
				}
			} catch (FileNotFoundException e) {
				 e.printStackTrace();
				}catch (IOException e) {
					  Log.i("Screen2", "file erro");
				}
			// Invalidates inside the exists check, so a missing file triggers no redraw.
			this.invalidate();
			}
		
	}
	
	public void doDraw(Canvas c) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setTextSize(10);
		int w_str;
		// Columns are 40 px apart, centred near 60+i*40.
		for (int i=0;i<6;i++){
			paint.setColor(Color.WHITE);
			c.drawText(wf.get(i).weekday_d,47+i*40,25,paint);
			c.drawText(wf.get(i).date_d,43+ i*40,38,paint);
			
			paint.setColor(Color.YELLOW);
			String s = ra.tq_str[resIndex_day[i]];
			w_str = s.length()*10;
			c.drawText(s,  60 - w_str/2+i*40, 80, paint);
			c.drawBitmap(smal_icon_day[i], (45+i*40), 90, paint);
			
			paint.setColor(Color.RED);
			s = wf.get(i).wd_d+"°C";
			w_str = (int)paint.measureText(s);
			c.drawText(s, 60 - w_str/2 + i*40, 140, paint);
			
			paint.setColor(Color.BLUE);
			s = wf.get(i).wd_n+"°C";
			w_str = (int)paint.measureText(s);
			c.drawText(s, 60 - w_str/2+i*40, 265, paint);
			
			c.drawBitmap(smal_icon_night[i], (45+i*40), 270, paint);
			
			paint.setColor(Color.YELLOW);
			s = ra.tq_str[resIndex_night[i]];
			w_str = s.length()*10;
			c.drawText(s, 60 - w_str/2+i*40, 315, paint);
			paint.setColor(Color.WHITE);
			if(isDay)
				s = wf.get(i).fx_d;
			else s = wf.get(i).fx_n;
			w_str = s.length();
			// Wind text longer than three characters is split after the third: e.g. five
			// characters draw the first three at y 368 and the last two at y 378, centred about
			// 65+i*40; shorter text sits at y 370.
			if(w_str > 3)
			{
				char[] split1 = new char[3];
				char[] split2 = new char[w_str - 3];
				s.getChars(0, 3, split1, 0);
				s.getChars(3,w_str,split2,0);
				String s1 = new String(split1);
				c.drawText(s1, 47+i*40, 368, paint);
				s = new String(split2);
				c.drawText(s, 65+ i*40 - s.length()*5, 378, paint);
			}
			else  c.drawText(s, 60 - s.length()*5+i*40, 370, paint);
			if(isDay)
			s = wf.get(i).fl_d;
			else s = wf.get(i).fl_n;
			w_str = (int)paint.measureText(s);
			c.drawText(s, 60 - w_str/2+i*40, 396, paint);
			
		}
		// Sentinel values so the first temperature replaces both; t_day holds wd_d parsed as an
		// integer.
		float maxT=-100,minT=100;
		float[] t_day = new float[6];
		for (int i = 0; i<6; i++)
		{
			t_day[i] = Integer.valueOf(wf.get(i).wd_d);
			if(maxT < t_day[i])  maxT =t_day[i];
			if(minT > t_day[i])  minT = t_day[i];
		}
	    paint.setColor(Color.RED);
	    paint.setStyle(Paint.Style.STROKE);
	    paint.setStrokeWidth(2);
	    Path p = new Path();
		// Maps the warmest day to y 155 and the coldest to y 195; e.g. max 30, min 20 and t=25
		// give 155+40*5/10=175.
		p.moveTo(60, 155+40*(maxT - t_day[0])/(maxT-minT));  //第i个点相对于y0点的坐标为40*(max-t_day[i])/(max-min)
		for(int i=1;i<6;i++){
			p.lineTo(i*40+60, 155+40*(maxT - t_day[i])/(maxT-minT));
		}
		c.drawPath(p, paint);
		// Clears the red path so the night polyline does not continue from the day line's last
		// point.
		p.reset();
		for(int i=0;i<6;i++)
		{
			// Each marker is drawn 5 px left of and above its vertex.
			c.drawBitmap(icon_red, 55+i*40, 150+40*(maxT - t_day[i])/(maxT-minT), paint);
		}
		
		
		paint.setColor(Color.BLUE);
		// Night temperatures reuse t_day with their own range, so the blue line spans y 200 to 240
		// independently of the red one.
		maxT=-100;minT=100;
		for (int i = 0; i<6; i++)
		{
			t_day[i] = Integer.valueOf(wf.get(i).wd_n);
			if(maxT < t_day[i])  maxT =t_day[i];
			if(minT > t_day[i])  minT = t_day[i];
		}
		p.moveTo(60, 200+40*(maxT - t_day[0])/(maxT-minT));  //第i个点相对于y0点的坐标为40*(max-t_day[i])/(max-min)
		for(int i=1;i<6;i++){
			p.lineTo(i*40+60, 200+40*(maxT - t_day[i])/(maxT-minT));
		}
		c.drawPath(p, paint);
		for(int i=0;i<6;i++)
		{
			c.drawBitmap(icon_blue, 55+i*40, 195+40*(maxT - t_day[i])/(maxT-minT), paint);
		}
        
	}	
	
	
	
}
