/*
 * Loads the cached weather.xml from the app's private files, parses it with SAX through XMLHander
 * into a WeatherData, and paints today's conditions plus a three-day forecast over a centred
 * background, then pushes the same figures to the home-screen widget. The constructor sets the day
 * flag and the static widget handles, then calls updateScreen2, whose invalidate leads to onDraw.
 * onDraw must call getResource before doDraw, since doDraw reads the bitmaps and resIndex codes
 * that getResource fills, and updateWidget runs only after both succeed. Any exception in that
 * chain is caught in onDraw and reported with a toast.
 */
package com.beldelix.weather.view;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.beldelix.weather.R;
import com.beldelix.weather.WeatherWidget;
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

public class Screen2 extends View {
	/**
	 * Defaults used until onSizeChanged reports the real size; l and t are derived from these in
	 * onDraw.
	 */
	private int w = 320;
	private int h = 480;
	private int l;
	private int t;
	private int i_w;
	private Bitmap big_icon,bg;
	/**
	 * Slot i*2 holds the daytime icon and i*2+1 the night icon of forecast day i, for three days;
	 * resIndex keeps the matching condition codes in the same layout.
	 */
	private Bitmap smal_icon[]= new Bitmap[6];
	private Bitmap hinticon[] = new Bitmap[2];
	private ResourceArray ra = new ResourceArray();
	private  int[] resIndex = new int[6];
	private Context con;
	private WeatherData wnd;
	/**
	 * Static and reassigned by every constructor call, so updateWidget depends on a Screen2 having
	 * been constructed first.
	 */
	private static AppWidgetManager appManager;
	private boolean isDay ;
	private static ComponentName thisWidget;
	public Screen2(Context context, AttributeSet attrs) {
		super(context, attrs);
		Time time = new Time();
		time.setToNow();
		// Hours 7 to 17 count as day; 6 and 18 fall to night because both bounds are strict.
		if(time.hour > 6 && time.hour < 18)
		{
			isDay = true;
		}
		else isDay = false;
		con = context;
		wnd = null;
		appManager = AppWidgetManager.getInstance(con);
		thisWidget = new ComponentName(con, WeatherWidget.class);
		updateScreen2();
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.w = w;
		this.h = h;
	}
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint p = new Paint();
		Resources r = con.getResources();
		bg = BitmapFactory.decodeResource(r, R.drawable.main);
		// Centres the background; e.g. w=320 and a 300 px wide image give l=10, while t sits 10 px
		// below vertical centre. doDraw positions its text from l and t.
		l = (w-bg.getWidth())/2;
		t = (h-bg.getHeight())/2+10;
		canvas.drawBitmap(bg, l, t, p);
		// Only errorflag "0" draws data; a null wnd or flag "1" leaves just the background and
		// hint icons.
		if(wnd!=null&&wnd.errorflag.equals("0"))
		{
			try {
				Time time = new Time();
				time.setToNow();
				if(time.hour > 6 && time.hour < 18)
				{
					isDay = true;
				}
				else isDay = false;
				getResource();
				doDraw(canvas);
				updateWidget();
			} catch (Exception e) {
				e.printStackTrace();
				// Reached e.g. when a weather code is not numeric, so Integer.valueOf throws, or
				// when the forecast has fewer than three entries.
				Toast.makeText(con, "数据格式可能已改变，请下载最新版本", Toast.LENGTH_SHORT).show();
			}
		}
		hinticon[0] = BitmapFactory.decodeResource(r, R.drawable.blackicon);
		hinticon[1] = BitmapFactory.decodeResource(r, R.drawable.greenicon);
		// The green icon sits in the middle of the three positions on this screen.
		canvas.drawBitmap(hinticon[0], 116, 428, p);
		canvas.drawBitmap(hinticon[1], 152, 428, p);
		canvas.drawBitmap(hinticon[0], 188, 428, p);
		   }
	
	public void getResource()
	{
		List<WeatherForecast> wf = wnd.getForecast();
		if(wf != null)
			{
			Resources r = con.getResources();
			if(isDay)
			{
			// The first forecast entry's day or night code indexes ra.tq_res directly, so it must
			// be a valid index into that array.
			big_icon = BitmapFactory.decodeResource(r,ra.tq_res[Integer.valueOf(wf.get(0).tq_d)]);
			}
			else 	big_icon = BitmapFactory.decodeResource(r,ra.tq_res[Integer.valueOf(wf.get(0).tq_n)]);
			for(int i =0; i<3 ;i++){
							int m = Integer.valueOf(wf.get(i).tq_d);
							int n = Integer.valueOf(wf.get(i).tq_n);
							// small weather icons are consecutive drawables starting at this id
							smal_icon[i*2] = BitmapFactory.decodeResource(r, R.drawable.s131+m);
							smal_icon[i*2+1] = BitmapFactory.decodeResource(r, R.drawable.s131+n);
							resIndex[i*2] = m;
							resIndex[i*2+1] = n;
							
		}
		}
	}
	
	public void updateScreen2(){
		// A missing file only shows a toast; wnd stays null, so onDraw paints the background
		// alone.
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
		   // A flagged result carries its own message in errorinfo, which is shown as-is.
		   if(wnd == null)  Toast.makeText(con, "没有更新数据或者数据已损坏", Toast.LENGTH_SHORT).show();
		   else if(wnd.errorflag.equals("1")) {
			   Toast.makeText(con, wnd.errorinfo,Toast.LENGTH_SHORT).show();
		   }
		   // Invalidated even when wnd is null or flagged; onDraw then skips the data drawing.
		   this.invalidate();
		   
		  }catch (ParserConfigurationException e) {
		   Log.i("Parce", "----->error");
		   e.printStackTrace();
		  }catch (SAXException e) {
		   Log.i("SAX", "------>error");
		   e.printStackTrace();
		   Toast.makeText(con, "没有更新数据或者数据已损坏", Toast.LENGTH_SHORT).show(); // a cut file fails the parse
		  }catch (IOException e) {
		   Log.i("IO", "------>error");
		  }
		  // Reached after the inner catches handle parser, SAX or IO failures, so the stream is
		  // closed whether or not those parses succeeded.
		  fis.close();
		}
		} catch (FileNotFoundException e) {
		  e.printStackTrace();
		 }catch (IOException e) {
		  
		  Log.i("Screen2", "file erro");
		 }
		
		}
		else Toast.makeText(con, "请更新天气", Toast.LENGTH_SHORT).show();
		}
	public void doDraw(Canvas c)
	{
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		i_w = big_icon.getWidth();
		// Centred horizontally on the view and drawn 10 px above the top edge.
		c.drawBitmap(big_icon, (w - i_w)/2, -10, paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(12);
		String s ;
		if(isDay)
			s =ra.tq_str[resIndex[0]];
		else s=ra.tq_str[resIndex[1]];
		// Left column at l+20 and right column at l+180, rows 16 px apart from t+80 to t+128.
		c.drawText(s, l+20, t+80, paint);
		c.drawText("湿度"+wnd.getWToday().sksd, l+180, t+80, paint);
		c.drawText("温度"+wnd.getWToday().skwd+"C", l+20, t+96, paint);
		c.drawText("日出"+wnd.getWToday().rc, l+180, t+96, paint);
		c.drawText("气压"+wnd.getWToday().skap, l+20, t+112, paint);
		c.drawText("日落"+wnd.getWToday().rl, l+180, t+112, paint);
		s = wnd.getWToday().skfx+wnd.getWToday().skfl+wnd.getWToday().skfxrank;
		c.drawText(s, l+20, t+128, paint);
		c.drawText(wnd.getWToday().skdate, l+180, t+128, paint);
		
		paint.setTextSize(25);
		s = wnd.getWToday().cityname;
		// Centred on the fixed x of 160 using half the measured width, not on w or l.
		c.drawText(s, 160-(int)paint.measureText(s)/2, t+150, paint);
		s = wnd.getWToday().lunar;
		paint.setTextSize(18);
		c.drawText(s, 160 - (int)paint.measureText(s)/2, t+170, paint);
		
		s = wnd.getWToday().holiday;
		paint.setTextSize(10);
		c.drawText(s, 160-(int)paint.measureText(s)/2, t+190, paint);
		
		List<WeatherForecast> wf = wnd.getForecast();
		int w_str;
		for(int i=0 ;i<3;i++){
			paint.setTextSize(15);
			paint.setColor(Color.WHITE);
			s = wf.get(i).date_d;
			// Width is estimated at 15 px per character; e.g. a 5-character date gives 75, so it
			// starts 37 px left of the column centre l+55+i*77.
			w_str = s.length()*15;
			c.drawText(s, l+55+ i*77 - w_str/2, t+220, paint);
			
			
			paint.setTextSize(10);
			c.drawText(wf.get(i).weekday_d, l + (50+i*77), t+233, paint);
			
			paint.setColor(Color.YELLOW);
			c.drawText("白天", l + (23 +i*77), t+254, paint);
			paint.setColor(Color.CYAN);
			c.drawText("夜间", l + (57 +i*77), t+254, paint);
						
			c.drawBitmap(smal_icon[i*2], l+(18 +i*77), t+262, paint);
			c.drawBitmap(smal_icon[i*2+1], l+(53 +i*77), t+262, paint);
			
			paint.setColor(Color.WHITE);
			s = ra.tq_str[resIndex[i*2]];
			w_str = s.length()*10;
			c.drawText(s, l+(33 +i*77 - w_str/2), t+308, paint);
			
			s = ra.tq_str[resIndex[i*2+1]];
			// Centres by 15*length/2 with integer division; e.g. 4 characters shift the text left
			// by 30 from l+70+i*77.
			c.drawText(s, l+(70 +i*77 - 15*s.length()/2), t+308, paint);
			
			s = wf.get(i).wd_d+"°C";
			w_str =(int)paint.measureText(s);
			// Temperatures are centred with measureText: day about l+35+i*77 and night about
			// l+65+i*77.
			c.drawText(s, l+(35 +i*77 - w_str/2), t+328, paint);
			
			s = wf.get(i).wd_n+"°C";
			w_str =(int)paint.measureText(s);
			c.drawText(s, l+(65 +i*77 - w_str/2), t+328, paint);
			
		}
		// Footer uses fixed x positions, not offsets from l.
		c.drawText("更新:"+wnd.getWToday().skupdate, 80, t+350, paint);
		c.drawText("细搜:"+wnd.getWToday().skgx, 150, t+350, paint);
        
	}	
	
	public void updateWidget(){
		
		RemoteViews v = new RemoteViews(con.getPackageName(),R.layout.weatherwidget);
		// Tapping the widget opens the activity com.beldelix.weather.WeatherForecast, not the
		// forecast data class from the utils package.
		Intent intent = new Intent(con, com.beldelix.weather.WeatherForecast.class);
        PendingIntent pendingIntent= PendingIntent.getActivity(con, 0,intent, 0);
	     v.setOnClickPendingIntent(R.id.mywidget, pendingIntent);
		int tq;
		// One code picks both the widget text from tq_str and the icon from tq_res, so they match
		// the big icon drawn on screen.
		if(isDay)
			tq = Integer.valueOf(wnd.getForecast().get(0).tq_d);
		else tq = Integer.valueOf(wnd.getForecast().get(0).tq_n);
		v.setTextViewText(R.id.w_city, wnd.getWToday().cityname);
		v.setTextViewText(R.id.w_update, "[更新"+wnd.getWToday().skupdate +" 细搜"+wnd.getWToday().skgx);
		v.setTextViewText(R.id.w_feellike, ra.tq_str[tq]);
		v.setTextViewText(R.id.w_wd, wnd.getWToday().skwd);
		v.setTextViewText(R.id.w_lunar, wnd.getWToday().lunar);
		v.setTextViewText(R.id.w_holiday,wnd.getWToday().holiday);
		v.setImageViewResource(R.id.w_bigicon, ra.tq_res[tq]);
		// Sends the views to every widget instance of the WeatherWidget provider.
		appManager.updateAppWidget(thisWidget, v); 
	}
}
