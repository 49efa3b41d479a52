/*
 * Shows the stored favourite weather as a custom-layout notification. showNotification parses the
 * row's JSON content with Gson into a Weather object, fills the layout's views with temperature,
 * place, update time, condition text, icon and today's low/high, and posts it under id 0.
 * cancelNotification removes that same id, so both methods depend on it staying 0. Nothing is
 * posted for a null row or a null parse result.
 */
package com.braromex.weather.thoitiet.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.braromex.weather.thoitiet.model.Weather;
import com.braromex.weather.thoitiet.model.WeatherDB;
import com.braromex.weather.thoitiet.ui.MainActivity;
import com.iweather.R;

import java.text.SimpleDateFormat;

public class WeatherNotifier {

	/**
	 * Hiển thị notification
	 * 
	 * @param context
	 * @param weatherDB
	 */
	public static void showNotification(Context context, WeatherDB weatherDB) {
		if (weatherDB != null) {
			// Gson returns null for null or empty content, which the next check catches.
			Weather weather = new Gson().fromJson(weatherDB.getContent(), Weather.class);
			if (weather != null) {
				// Notification
				RemoteViews contentView = new RemoteViews(
						context.getPackageName(), R.layout.action_notification);
				NotificationCompat.Builder builder = new NotificationCompat.Builder(
						context).setSmallIcon(R.mipmap.ic_launcher).setContent(contentView);
				Intent intent = new Intent(context, MainActivity.class);
				// open MainActivity when the notification is tapped
				contentView.setOnClickPendingIntent(R.id.root,
						PendingIntent.getActivity(context, 2, intent,
								Intent.FLAG_ACTIVITY_NEW_TASK));
				// For example, temp 30 with unit "C" reads "30°C".
				contentView.setTextViewText(R.id.temp, new StringBuilder()
						.append(weather.item.condition.temp).append("\u00B0")
						.append(weather.units.temperature));
				
				// address
				String address = weatherDB.getLocal();
				// A stored address of three characters or fewer is replaced by the city name.
				if (address == null || address.length() <= 3) {
					address = weatherDB.getCity();
				}
				// Formats the row's millisecond date as a 12-hour clock with AM/PM in the default
				// locale.
				SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
				String updated = sdf.format(weatherDB.getDate());

				contentView.setTextViewText(R.id.address, address);
				contentView.setTextViewText(
						R.id.date,
						new StringBuilder(context.getString(R.string.updated))
								.append(" ").append(updated));

				StringBuilder description = new StringBuilder();
				description.append(weather.item.condition.text);
				contentView.setTextViewText(R.id.description,
						description.toString());

				contentView.setImageViewResource(R.id.imgStatus, Weather
						.getIdDrawbleCode(weather.item.condition.code));

				String temp = "\u00B0" + weather.units.temperature;
				// A null or empty forecast throws here, and the low/high field then keeps its
				// layout default. Otherwise it reads like "24°C / 31°C".
				try {
					contentView.setTextViewText(
							R.id.lowHightTemp,
							new StringBuilder().append(
									weather.item.forecast.get(0).low)
									.append(temp).append(" / ")
									.append(weather.item.forecast.get(0).high)
									.append(temp));
				} catch (Exception e) {
					// ignore Exception
				}

				((NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE))
						.notify(0, builder.build());
			}
		}
	}

	/**
	 * Hủy notification
	 */
	public static void cancelNotification(Context context) {
		final NotificationManager mNotifyMgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Uses id 0, the same id showNotification posts under.
		mNotifyMgr.cancel(0);
	}

}
