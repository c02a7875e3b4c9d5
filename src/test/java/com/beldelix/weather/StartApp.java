package com.beldelix.weather;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import d2s.WeatherService;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

// The start (mvn test -Dtest=StartApp): the host's part only. The weather service stand-in
// serves; Robolectric builds the launcher activity, runs it to resumed, and what its window
// shows goes to target/start.png.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		WeatherService.start();
		Activity a = Robolectric.buildActivity(WeatherForecast.class).setup().get();
		View v = a.getWindow().getDecorView();
		// The window has a size here because setup() ran visible(), which laid it out; NATIVE
		// graphics mode makes the draw give real pixels.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		// target/ must already exist; Maven creates it for the build.
		FileOutputStream out = new FileOutputStream("target/start.png");
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
