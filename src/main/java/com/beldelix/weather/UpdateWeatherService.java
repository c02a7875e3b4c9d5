/*
 * Fetches the main city's weather XML, saves it to private storage and redraws the home-screen
 * widget from it. onCreate takes a partial wake lock, reads the main city and preferences, then
 * starts a worker thread. The thread picks direct or proxied routing through hasNet, downloads the
 * file, calls updateWidget, may post a failure notification (id 1001) and ends with stopSelf,
 * after which onDestroy releases the lock and closes the database. The isFail field carries the
 * outcome from the download steps to the notification step.
 */
package com.beldelix.weather;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.Log;
import android.widget.RemoteViews;

import com.beldelix.weather.utils.DBHelper;
import com.beldelix.weather.utils.ResourceArray;
import com.beldelix.weather.utils.WeatherData;
import com.beldelix.weather.utils.XMLHander;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class UpdateWeatherService extends Service{

	/**
	 * Static, so the last parsed result survives between calls; if a later parse fails,
	 * updateWidget redraws from this earlier data.
	 */
	private static WeatherData wnd;
	private DBHelper dbhelp;
	private String imei=null,proxyIP=null,mainCityID=null;
	private Thread t;
	private NotificationManager nm;
	/**
	 * Routing is set by hasNet; proxyIP and proxyPort are used only when isDirect is false.
	 */
	private boolean notice=false, isDirect=true;
	private static AppWidgetManager appManager;
	private static ComponentName thisWidget;
	private int proxyPort=80,isFail=-1;//-1 success, 1 no main city, 2 no network, 3 bad HTTP status, 4 connect failed
	private PowerManager pm;
	private PowerManager.WakeLock wl;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// Held from creation until onDestroy so the device stays awake while the worker thread
		// runs.
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Tag");
		wl.acquire();
		
		nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		dbhelp = new DBHelper(this);
		mainCityID = findMainCity();
		
		SharedPreferences prefs = getSharedPreferences("com.beldelix.weather_preferences",Context.MODE_PRIVATE);
		notice = prefs.getBoolean("notice_on", false);
		
		// A stored "imei" preference takes priority, and the device ID is only the fallback.
		imei = prefs.getString("imei", ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
		appManager = AppWidgetManager.getInstance(this);
		// Set here and read by the static updateWidget, so that method needs the service to have
		// been created at least once.
		thisWidget = new ComponentName(this,WeatherWidget.class);
		
		t = new Thread(td);
		t.start();
	}
	
	public String findMainCity(){
		String mainCityID=null;
		
		// The helper returned by open replaces the field. The database stays open until onDestroy
		// closes it, while the cursor is closed here.
		dbhelp = dbhelp.open();
		Cursor c = dbhelp.getForList();
    	int rowCounts = c.getCount();
    	
    	if(rowCounts!=0){
    		c.moveToFirst();
    		for(int i=0 ; !c.isAfterLast(); c.moveToNext(), i++){
    			// Column 3 equal to 1 marks the main city, and column 1 holds its ID. The first
    			// such row wins, and null is returned when no row matches or the table is empty.
    			if(c.getInt(3) == 1){
    				mainCityID = c.getString(1);
    				break;
    			}
    		}
    	}
    	c.close();
    	return mainCityID;
	}
	
	private Runnable td = new Runnable(){

		@Override
		public void run() {
			// The checks run in order, so a missing main city is reported before a missing
			// network.
			if(mainCityID==null){
				isFail = 1; 
			}else if(!hasNet()){
				isFail = 2;
			}else{
				HttpURLConnection conn = null;
		        InputStream fis;
				try{
		        	HttpClient client = new DefaultHttpClient();
		        	// hasNet must already have run, since it sets isDirect and the proxy address
		        	// used here.
		        	if(!isDirect){
		        		HttpHost proxy = new HttpHost(proxyIP,proxyPort);
		        		client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,proxy);
		        	}
		        	HttpGet get = new HttpGet("http://api.example/d2s.php?action=update&cid="
		        			+mainCityID+"&clientkey=YOUR_CLIENT_KEY&scrw=320&scrh=480"
		        			+"&platform=android&rom=1.5&mcode="+imei);
		        	HttpResponse response = client.execute(get);
		        	if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
		        		isFail = 3;
		        	}else{
			        	fis = response.getEntity().getContent();
						BufferedInputStream bis = new BufferedInputStream(fis);
						FileOutputStream fos = openFileOutput("weather.xml", MODE_PRIVATE);
						byte[] buffer = new byte[8192];
						// Copies the body in 8 KB chunks until read returns -1 at end of stream,
						// overwriting any earlier weather.xml.
						while (true) {
							int count = bis.read(buffer);
							if (count <= 0)
								break;
							fos.write(buffer, 0, count);
						}
						fos.close();
						bis.close();
						fis.close();
						// A successful download clears any earlier failure notification before the
						// widget is redrawn.
						nm.cancel(1001);
						updateWidget(appManager,UpdateWeatherService.this);
		        	}
		        }catch(Exception e){
		        	e.printStackTrace();
		        	isFail = 4;
		        }finally{
		        	if(conn != null)
		        		conn.disconnect();
		        }
			}
			// Both branches end in stopSelf, so each started service handles one update. A
			// notification is posted only when the notice preference is on and isFail is no longer
			// -1.
			if(!notice){
				stopSelf();
			}else{
				if(isFail != -1){
					String s=null;
					switch(isFail){
					case 1:s="未设置主城市";break;
					case 2:s="无网络";break;
					case 3:s="访问服务器失败";break;
					case 4:s="网络连接失败";break;
					}
					Notification noti = new Notification(R.drawable.icon, "天气更新失败", System.currentTimeMillis());
					// Tapping the notification opens WeatherForecast in a new task.
					PendingIntent pIntent = PendingIntent.getActivity(UpdateWeatherService.this, 0, new Intent(UpdateWeatherService.this,WeatherForecast.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_UPDATE_CURRENT);
					noti.setLatestEventInfo(UpdateWeatherService.this, "天气更新失败", s, pIntent);
					nm.notify(1001, noti);
				}
				stopSelf();
			}
		}
	};
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		dbhelp.close();
		wl.release();
	}

	public boolean hasNet(){
		ConnectivityManager connectivity = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isOk = false;
        
        // Wi-Fi wins and is always direct. Otherwise a connected mobile network is accepted only
        // if its extra info (the APN name) matches one of the listed values. Some of these are
        // direct and the rest go through a fixed proxy on port 80; any other name, or null extra
        // info, gives false and so failure code 2.
        if(info != null && info.getState() == NetworkInfo.State.CONNECTED){
        	isOk = true;
        	isDirect = true;
        	return isOk;
        }else{
        	info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        	if(info != null && info.getState() == NetworkInfo.State.CONNECTED && info.getExtraInfo() != null){
        		if(info.getExtraInfo().equals("cmnet")){//中国移动
        			isDirect= true;
        		}else if(info.getExtraInfo().equals("cmwap")){
        			isDirect = false;
        			proxyIP = "10.0.0.172";
        			proxyPort = 80;
        		}else if(info.getExtraInfo().equals("uniwap")){//中国联通
        			proxyIP = "10.0.0.172";
        			proxyPort = 80;
        			isDirect = false;
        		}else if(info.getExtraInfo().equals("uninet")){
        			isDirect = true;
        		}else if(info.getExtraInfo().equals("ctwap")){//中国电信
        			proxyIP = "10.0.0.200";
        			proxyPort = 80;
        			isDirect = false;
        		}else{
        			return false;
        		}
        		isOk = true;
        	}
        }
        return isOk;
	}
	
	static void updateWidget(AppWidgetManager appWidgetManager,Context context){
		RemoteViews v = new RemoteViews(context.getPackageName(),R.layout.weatherwidget);
		
		File f = context.getFileStreamPath("weather.xml");
		// Nothing is drawn when weather.xml has never been downloaded.
		if(f.exists()){
			try{
				FileInputStream fis = context.openFileInput("weather.xml");
				InputSource iis = new InputSource(fis);
				if(iis!=null){
					Log.i("WHome","parceing and store sucess");
					SAXParserFactory spf = SAXParserFactory.newInstance();
					Log.i("WHome","inbackgroud2");

					try{
						SAXParser sp = spf.newSAXParser();
						XMLReader xr = sp.getXMLReader();
						XMLHander whander = new XMLHander();
						xr.setContentHandler(whander);
						// Parse errors are only logged and leave wnd as it was.
						xr.parse(iis);
						wnd = whander.getWeather();

					}catch(ParserConfigurationException e){
						Log.i("Parce","----->error");
						e.printStackTrace();
					}catch(SAXException e2){
						Log.i("SAX","------>error");
						e2.printStackTrace();
					}catch(IOException e3){
						Log.i("IO","------>error");
					}
					fis.close();
				}
			}catch(FileNotFoundException e){
				e.printStackTrace();
			}catch(IOException e){
				Log.i("Screen2", "file erro");
			}
			
			if(wnd!=null){
				// An errorflag of "0" is the only value that leads to a redraw.
				if(wnd.errorflag.equals("0")){
					Log.i("widget","get wnd");
					
					Intent i = new Intent(context,WeatherForecast.class);
					PendingIntent pIntent = PendingIntent.getActivity(context, 0, i, 0);
					v.setOnClickPendingIntent(R.id.mywidget, pIntent);
					
					ResourceArray ra = new ResourceArray();
					Time t = new Time();
					t.setToNow();
					int tq;
					// Hours 7 to 17 use the day code (tq_d) and other hours use the night code
					// (tq_n); at 6:59 the night code is used and at 7:00 the day code.
					if(t.hour > 6 && t.hour < 18)
						tq = Integer.valueOf(wnd.getForecast().get(0).tq_d);
					else
						tq = Integer.valueOf(wnd.getForecast().get(0).tq_n);
					
					v.setTextViewText(R.id.w_city, wnd.getWToday().cityname);
					v.setTextViewText(R.id.w_update, "["+"更新"+wnd.getWToday().skupdate+" 细搜"+wnd.getWToday().skgx);
					// tq indexes the parallel arrays tq_str and tq_res, so the code must lie
					// within their length.
					v.setTextViewText(R.id.w_feellike,ra.tq_str[tq]);
					v.setTextViewText(R.id.w_wd, wnd.getWToday().skwd);
					v.setTextViewText(R.id.w_lunar, wnd.getWToday().lunar);
					v.setTextViewText(R.id.w_holiday, wnd.getWToday().holiday);
					v.setImageViewResource(R.id.w_bigicon,ra.tq_res[tq]);
					
					appWidgetManager.updateAppWidget(thisWidget, v);
				}
					
			}
		}
	}
}
