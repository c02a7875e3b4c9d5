/*
 * Lists the user's saved cities from DBHelper and drives a three-page ViewFlipper that the user
 * moves through with horizontal flings, tracking the page index in state. Searches and weather
 * updates run in PageTask. Its onPreExecute calls hasNet to pick a direct or proxied route.
 * doInBackground then uses state to choose between two branches: parse the XML reply into a
 * WeatherData, or save the raw reply to weather.xml. onPostExecute either offers the search hits
 * for saving or refreshes Screen2 and Screen3. onCreate also hides the splash image after a delay
 * and, when the preference is on, schedules a repeating alarm for UpdateWeatherService.
 */
package com.beldelix.weather;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.beldelix.weather.utils.DBHelper;
import com.beldelix.weather.utils.WeatherData;
import com.beldelix.weather.utils.XMLHander;
import com.beldelix.weather.view.Screen2;
import com.beldelix.weather.view.Screen3;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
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

public class WeatherForecast extends Activity implements View.OnTouchListener,
		GestureDetector.OnGestureListener {

	// 滑动动画
	private GestureDetector mGestureDetector;
	/**
	 * Page indices held in state; onFling cycles through 0, 1 and 2.
	 */
	private static final int screen_one = 0;
	private static final int screen_two = 1;
	private static final int screen_three = 2;
	/**
	 * Menu item ids; only m_two and m_three are added in onPrepareOptionsMenu.
	 */
	private static final int m_one = 1;
	private static final int m_two = 2;
	private static final int m_three = 3;
	private static final int m_four = 4;
	// 显示城市列表
	private DBHelper dbdata;
	private EditText scity;
	private Button search;
	private ListView l;
	private ImageView flash;
	private ViewFlipper fliper;
	private LinearLayout ll;
	private ProgressDialog mProgressDialog;

	private Screen2 screen1;
	private Screen3 screen2;

	/**
	 * Last parsed reply, written in doInBackground and read on the UI thread in onPostExecute and
	 * the search dialog.
	 */
	private WeatherData wnd;
	/**
	 * Index of the entry picked in the search result dialog, used when the user confirms.
	 */
	private int cityPosition;

	// 用于跟踪主城市
	private int mainCity = -1;
	// 用于更新天气，取消更新按钮
	private int currentCity = -1;
	// 更新天气，用户推出，返回状态
	private int currentCity_old = -1;

	/**
	 * Parallel to the list rows: rowId[i] and cid[i] belong to list position i, rebuilt by
	 * onState2.
	 */
	private long[] rowId;
	private String[] cid;
	// 网络参数
	private boolean isDirect = true;
	/**
	 * Set by a failed request and cleared in onPostExecute after the error dialog is shown.
	 */
	private boolean isNetError = false;
	private String proxyIP = null;
	private int proxyPort = 80;

	/**
	 * The running task; the progress dialog's cancel button and onPreExecute cancel it through
	 * this field.
	 */
	private PageTask pt;

	// Device IMEI
	private String imei;

	private int state = screen_one;
	/**
	 * A fling must travel more than 100 px along x and move faster than 200 px/s to change the
	 * page.
	 */
	private float FLING_MIN_DISTANCE = 100;
	// x轴上，移动速度，像素/秒

	private float FLING_MIN_VELOCITY = 200;

	@Override
	protected void onPause() {
		super.onPause();
		// The screen views are dropped here and looked up again by findView in onResume.
		screen1 = null;
		screen2 = null;
		dbdata.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reopens the database closed in onPause so list and city actions work again.
		dbdata.open();
		findView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		dbdata = new DBHelper(this);
		mGestureDetector = new GestureDetector(this);
		findView();

		l = (ListView) findViewById(R.id.list);
		flash = (ImageView) findViewById(R.id.flash);
		Animation ani = AnimationUtils.loadAnimation(this, R.anim.alpha);
		flash.startAnimation(ani);
		onState2();

		l.setOnItemClickListener(click_l);
		l.setOnItemLongClickListener(longClick_l);

		l.setOnTouchListener(this);
		ll.setOnTouchListener(this);

		search.setOnClickListener(search_l);

		// Preferences are read by name, so the same file can be shared with the settings screen.
		SharedPreferences prefs = getSharedPreferences(
				"com.beldelix.weather_preferences", Context.MODE_PRIVATE);
		boolean update = prefs.getBoolean("update_on", false);
		if (update) {
			Intent in = new Intent(this, UpdateWeatherService.class);
			PendingIntent sender = PendingIntent.getService(this, 1000, in,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// 默认同步频率为每10分钟更新一次
			int interval = Integer.valueOf(prefs.getString("list_interval",
					"10"));
			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

			// The list_interval preference is in minutes: the default "10" gives 10 * 60 * 1000 =
			// 600000 ms between runs, starting now. FLAG_UPDATE_CURRENT with request code 1000
			// reuses one pending intent on each launch.
			am.setRepeating(AlarmManager.RTC_WAKEUP, System
					.currentTimeMillis(), interval * 60 * 1000, sender);
		}
		// 获取识别码IMEI
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// A stored "imei" preference wins; the device id is only the fallback.
		imei = prefs.getString("imei", telephonyManager.getDeviceId());
		Message msg = new Message();
		msg.what = 10101;
		// After 2000 ms the handler's 10101 case hides the splash image.
		splashHandler.sendMessageDelayed(msg, 2000);

	}

	// 取得WAP的地址和端口
	public boolean hasNet() {

		// Returns true for a connected Wi-Fi network, or for a connected mobile network whose
		// extra info matches one of the listed strings. Any other case returns false. As a side
		// effect it sets isDirect, proxyIP and proxyPort, which PageTask reads when it builds its
		// client.
		boolean isNetInfo = false;

		// 判断网络连接情况
		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {
			isDirect = true;
			isNetInfo = true;
		} else {
			ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// A mobile network with null extra info, or with an unlisted value, leaves isNetInfo
			// false.
			if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED && ni.getExtraInfo() != null) {
				if (ni.getExtraInfo().equals("cmnet")) {
					this.setTitle("cmnet");
					isDirect = true;
					isNetInfo = true;
				} else if (ni.getExtraInfo().equals("cmwap")) {
					// These values send the request through the given proxy host on port 80.
					isDirect = false;
					proxyIP = "10.0.0.172";
					proxyPort = 80;
					isNetInfo = true;
				} else if (ni.getExtraInfo().equals("uniwap")) {
					proxyIP = "10.0.0.172";
					proxyPort = 80;
					isDirect = false;
					isNetInfo = true;
				} else if (ni.getExtraInfo().equals("uninet")) {
					isDirect = true;
					isNetInfo = true;
				} else if (ni.getExtraInfo().equals("ctwap")) {
					proxyIP = "10.0.0.200";
					proxyPort = 80;
					isDirect = false;
					isNetInfo = true;
				}
			}
		}
		return isNetInfo;
	}

	private Handler splashHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 520:
				// Case 520 reloads both weather pages; it relies on screen1 and screen2 being set,
				// which is not so between onPause and onResume.
				screen1.updateScreen2();
				screen2.updateScreen3();
				break;
			case 10101:
				flash.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 长按一个城市
	private AdapterView.OnItemLongClickListener longClick_l = new AdapterView.OnItemLongClickListener() {

		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Copied to a final local so the dialog's click listener can use it. Choice 0 makes
			// the city the main city and choice 1 deletes it, following the citymenu array order.
			final int position2=position;
			new AlertDialog.Builder(WeatherForecast.this).setItems(
					R.array.citymenu, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0)
								setMainCity(position2);
							if (which == 1)
								delete(position2);
						}
					}).show();
			// Returning false leaves the long press unconsumed.
			return false;
		}

	};
	// 点击城市
	private AdapterView.OnItemClickListener click_l = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			fliper.showNext();
			state = screen_one;
			// The old index is kept so that the progress dialog's cancel button can restore it.
			currentCity_old = currentCity;
			currentCity = position;
			pt = new PageTask();
			// 开始更新天气
			pt.execute(getUpdateURL(cid[currentCity], imei));

		}

	};
	private View.OnClickListener search_l = new View.OnClickListener() {
		public void onClick(View v) {

			// An empty query only shows a toast and starts no request.
			if (scity.getText().length() == 0) {
				Toast.makeText(WeatherForecast.this, "请输入要搜索的城市",
						Toast.LENGTH_SHORT).show();
			} else {
				pt = null;
				pt = new PageTask();
				// 开始 搜索城市
				pt.execute(getSearchURL(scity.getText().toString(), imei));

			}
		}
	};

	// 设置为主城市
	public void setMainCity(int position) {
		dbdata.open();
		// With no known main city, -1 is passed in place of its row id; otherwise the row ids of
		// the old and new main city are passed.
		if (mainCity == -1) {
			dbdata.updateCity(-1, rowId[position]);
		} else {
			dbdata.updateCity(rowId[mainCity], rowId[position]);

		}
		onState2();
	}

	// 删除当前的城市
	public void delete(int position) {
		dbdata.open();
		// 查询所选城市ID，删除
		dbdata.deleteCity(rowId[position]);
		// Deleting a row shifts later rows up by one, so currentCity is adjusted to match: for
		// example, with currentCity 3, deleting position 1 gives 2. Deleting the current city
		// itself clears it to -1.
		if (position == mainCity) {
			mainCity = -1;
		}
		if (position == currentCity) {
			currentCity = -1;
		} else if (position < currentCity) {
			currentCity--;
		}
		// onState2 rebuilds rowId and cid; mainCity is set again only if a remaining row has the
		// main-city flag.
		onState2();
	}

	public void onState2() {
		// Cursor columns are read by position: 0 row id, 1 cid, 2 city name, 3 main-city flag,
		// where 1 marks the main city.
		dbdata = dbdata.open();
		Cursor c = dbdata.getForList();
		startManagingCursor(c);
		int rowCounts = c.getCount();
		List<Map<String, Object>> citylist = new ArrayList<Map<String, Object>>(
				rowCounts);
		// On an empty result only a toast is shown, and rowId and cid are not rebuilt.
		if (rowCounts != 0) {
			rowId = new long[rowCounts];
			cid = new String[rowCounts];
			c.moveToFirst();
			int i = 0;
			do {
				Map<String, Object> map = new HashMap<String, Object>();
				rowId[i] = c.getLong(0);
				cid[i] = c.getString(1);
				if (c.getInt(3) == 1) {
					map.put("maincity", "·主城市");
					mainCity = i;
				} else {
					map.put("maicity", null);
				}
				i++;
				// Labels are numbered from 1, so the first row reads "1 " followed by its name.
				map.put("cname", i + " " + c.getString(2));
				c.moveToNext();
				citylist.add(map);

			} while (!c.isAfterLast());
		} else {
			Toast.makeText(WeatherForecast.this, "请搜索设置城市", Toast.LENGTH_LONG)
					.show();
		}
		// The adapter binds the "cname" and "maincity" keys to the row's two text views; a missing
		// key leaves that view empty.
		l.setAdapter(new SimpleAdapter(this, citylist, R.layout.city_row,
				new String[] { "cname", "maincity" }, new int[] {
						R.id.cityname, R.id.maincity }));
		l.postInvalidate();

	}

	public void findView() {
		// Called from onCreate and onResume so the screen fields point at current views after
		// onPause cleared them.
		fliper = (ViewFlipper) findViewById(R.id.flipper);
		ll = (LinearLayout) findViewById(R.id.fling);
		screen1 = (Screen2) findViewById(R.id.Screen2);
		screen2 = (Screen3) findViewById(R.id.Screen3);
		scity = (EditText) findViewById(R.id.scity);
		search = (Button) findViewById(R.id.search);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		switch (item.getItemId()) {
		case m_two:
			Intent in = new Intent(this, Setting.class);
			startActivity(in);
			break;

		case m_three:
			pt = null;
			pt = new PageTask();
			// A refresh prefers the city opened last, falls back to the main city, and otherwise
			// only asks the user to set one.
			if (currentCity != -1) {
				pt.execute(getUpdateURL(cid[currentCity], imei));
				return true;
			} else {
				if (mainCity == -1) {
					Toast.makeText(this, "请设置主城市", Toast.LENGTH_SHORT).show();
					return true;
				} else {
					pt.execute(getUpdateURL(cid[mainCity], imei));

				}
			}
			break;
		}

		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		// The settings and update items appear only while state is screen_one; on the other pages
		// the menu is left empty.
		if (state == screen_one) {

			menu.add(0, m_two, 0, "软件设置").setIcon(R.drawable.ic_menu_preferences);
			menu.add(0, m_three, 0, "更新天气").setIcon(R.drawable.ic_menu_refresh);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	public String getSearchURL(String city, String imei) {
		return "http://weather.example/d2s.php?action=search&py=" + city
				+ "&clientkey=YOUR_CLIENT_KEY"
				+ "&scrw=320&scrh=480&platform=android&rom=1.5&mcode=" + imei;
	}

	public String getUpdateURL(String cid, String imei) {
		return "http://weather.example/d2s.php?action=update&cid=" + cid
				+ "&clientkey=YOUR_CLIENT_KEY"
				+ "&scrw=320&scrh=480&platform=android&rom=1.5&mcode=" + imei;
	}

	// 滑动动画
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The list and the fling layout both send their touches here, so a swipe over either can
		// turn the page.
		return this.mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// A leftward swipe advances the page with wrap-around: ++state % 3 turns 2 into 0.
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			// 左滑
			state = ++state % 3;
			fliper.showNext();
		} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			// 右滑
			state = --state;
			// A rightward swipe steps back, with 0 wrapping to screen_three (2).
			if (state == -1)
				state = screen_three;
			fliper.showPrevious();
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {

	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		dbdata.close();
	}

	class PageTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			boolean close = false;

			HttpURLConnection conn = null;
			try {
				HttpClient client = new DefaultHttpClient();
				// isDirect and the proxy fields were set by hasNet in onPreExecute, before this
				// runs.
				if (!isDirect) {
					HttpHost proxy = new HttpHost(proxyIP, proxyPort);
					client.getParams().setParameter(
							ConnRoutePNames.DEFAULT_PROXY, proxy);
				}
				// get请求
				HttpGet get = new HttpGet(params[0]);
				// 发送请求
				HttpResponse response = client.execute(get);

				// Any status other than 200 ends the task with "host fail", which onPostExecute
				// reports as a server failure.
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
					return "host fail";

				HttpEntity entity = response.getEntity();
				// 获取相应实体

				InputStream iis = entity.getContent();

				// The branch depends on the page index at the moment the reply arrives. The
				// screen_three branch parses the reply as XML into wnd and returns "retry", the
				// error flag "1", or "sucess".
				if (state == screen_three) {
					InputSource is = new InputSource(iis);

					if (is != null) {
						// SAX Parse
						SAXParserFactory factory = SAXParserFactory
								.newInstance();
						try {
							SAXParser parser = factory.newSAXParser();
							XMLReader xr = parser.getXMLReader();
							XMLHander whander = new XMLHander();
							xr.setContentHandler(whander);
							xr.parse(is);
							wnd = whander.getWeather();

							// A parser exception skips these returns and falls through to return
							// null below, and onPostExecute then only dismisses the dialog.
							if (wnd == null) {
								return "retry";
							} else {
								if (wnd.errorflag.equals("1")) {
									return wnd.errorflag;
								} else {
									return "sucess";
								}
							}
						} catch (ParserConfigurationException e) {
							Log.i("Parce", "----->error");
							e.printStackTrace();
						} catch (SAXException e) {
							Log.i("SAX", "------>error");
							e.printStackTrace();
						} catch (IOException e) {
							Log.i("IO", "------>error");
						}
					}

				}

				// The update branch saves the reply body unparsed to the private file weather.xml,
				// which the weather screens reload in onPostExecute.
				if (state == screen_one) {
					// 写入文件
					BufferedInputStream bis = new BufferedInputStream(iis);
					FileOutputStream fos = openFileOutput("weather.xml",
							Context.MODE_PRIVATE);
					// Copies in 8192-byte blocks until read returns a count of zero or less.
					byte buf[] = new byte[8192];
					int count = 0;
					while (true) {
						count = bis.read(buf);
						if (count <= 0)
							break;
						fos.write(buf, 0, count);

					}
					fos.close();
					bis.close();
					return "sucess";
				}
				iis.close();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (close) {
					conn.disconnect();
				}
			}
			// Reached only after an exception in the request or the copy. The flag makes
			// onPostExecute show the network error dialog, whatever the result string.
			isNetError = true;
			return "connection error";
		}

		@Override
		protected void onCancelled() {

			super.onCancelled();

		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog exists here because the task only runs past onPreExecute when hasNet
			// succeeded and the dialog was shown.
			mProgressDialog.dismiss();

			// A null result, from a parse failure or from a page index that matched neither
			// branch, shows nothing further.
			if (result != null) {
				if (isNetError) {
					isNetError = false;
					new AlertDialog.Builder(WeatherForecast.this).setMessage(
							"网络错误 链接失败").setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create().show();
				} else if (result.equals("host fail")) {
					Toast.makeText(WeatherForecast.this, "服务器访问失败", Toast.LENGTH_SHORT).show();
				}

				else if (result.equals("retry")) {
					Toast.makeText(WeatherForecast.this, "数据读取错误，请重试", Toast.LENGTH_SHORT)
							.show();
				} else if (result.equals("1")) {
					new AlertDialog.Builder(WeatherForecast.this).setTitle("错误")
							.setMessage(wnd.errorinfo).setPositiveButton(
									"确定", new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).create().show();

				}
				// 搜索成功，显示城市列表供选择
				else if (state == screen_three) {
					// A reply with a null or empty city list shows no dialog.
					if (wnd.getCity() != null) {
						if (wnd.getCity().size() == 0)
							return;
					} else {
						return;
					}
					int length = wnd.getCity().size();
					String[] citys = new String[length];
					for (int i = 0; i < length; i++) {
						citys[i] = wnd.getCity().get(i).cname;
					}
					cityPosition = 0; // the list opens on its first entry
					new AlertDialog.Builder(WeatherForecast.this).setTitle(
							"城市列表").setSingleChoiceItems(citys, 0,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									cityPosition = whichButton;
								}
							}).setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									dbdata = dbdata.open();
									// Saves the chosen hit's cid and name with a main-city flag of
									// 0, then reloads the list so rowId and cid include it.
									dbdata.createCity(wnd.getCity().get(
											cityPosition).cid, wnd.getCity()
											.get(cityPosition).cname, 0);
									onState2();
								}
							}).setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).show();
				} else if (state == screen_one) {
					// After a successful update both weather pages are redrawn from the saved
					// file.
					screen1.updateScreen2();
					screen2.updateScreen3();
				}
			} else {
				return;
			}

		}

		@Override
		protected void onPreExecute() {
			String ptitle = "更新...";

			// Only the progress title depends on the page; either way it starts as the update
			// label.
			if (state == screen_three) {
				ptitle = "搜索...";
			}

			else if (state == screen_one) {
				ptitle = "更新...";
			}
			// Without a usable network the task is cancelled before any progress dialog is
			// created.
			if (!hasNet()) {
				Toast.makeText(WeatherForecast.this, "当前没有可用网络！",
						Toast.LENGTH_SHORT).show();
				pt.cancel(true);
			} else {
				// 显示进度对话框
				mProgressDialog = new ProgressDialog(WeatherForecast.this);
				mProgressDialog.setTitle(ptitle);
				mProgressDialog.setButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Cancelling restores the city that was current before the click,
								// so a later refresh uses that city again.
								currentCity = currentCity_old;
								pt.cancel(true);
							}
						});
				mProgressDialog.show();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

	}

}
