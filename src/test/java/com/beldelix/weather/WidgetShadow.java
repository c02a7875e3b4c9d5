package com.beldelix.weather;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

// Robolectric's AppWidgetManager lacks updateAppWidget(ComponentName, RemoteViews), which the
// today screen and the update service call: it updates every widget of that provider.
@Implements(AppWidgetManager.class)
public class WidgetShadow extends ShadowAppWidgetManager {
	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		// Looks up every widget id of the provider; when there is none, the empty array updates
		// nothing.
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
