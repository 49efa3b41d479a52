/*
 * Static Android helpers with no shared state: capturing the current window as a JPEG on external
 * storage, with an optional shutter sound and a media-scan broadcast; sharing text, opening a URL
 * and composing a feedback email through intents; age checks on millisecond timestamps; reading
 * the SIM country; and loading bundled fonts. isVietnamese builds on getSimCountry. Every other
 * method stands alone and can be called in any order.
 */
package com.braromex.weather.thoitiet.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Toast;

import com.iweather.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Locale;

public class AppUtils {

	/**
	 * Chụp màn hình và lưu lại
	 * 
	 * @param activity
	 * @return File ảnh
	 */
	public static File saveScreenshot(final Activity activity) {
		// The target folder is created on demand before any file is written into it.
		File file = new File(Environment.getExternalStorageDirectory().getPath() + "/iWeather");
        if (!file.exists()) {
            file.mkdirs();
        }
		Date now = new Date();
		// The name has only second resolution, so two captures in the same second get the same
		// name and the later one overwrites the earlier.
		CharSequence date = DateFormat.format("yyyy-MM-dd_HH-mm-ss", now);
		// Stays null only if a failure happens before the File object is built. A failure after
		// that still returns the File, because the catch swallows every Throwable.
		File imageFile = null;
		try {
			// The file name is the formatted date plus ".jpg", with no colons, which some external
			// storage does not allow.
			String filePath = Environment.getExternalStorageDirectory()
					.getPath() + "/iWeather/" + date + ".jpg";
			View rootView = activity.getWindow().getDecorView().getRootView();
			// The drawing cache is switched on only for the capture and switched off again once
			// the bitmap copy is taken.
			rootView.setDrawingCacheEnabled(true);
			Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
			rootView.setDrawingCacheEnabled(false);
			imageFile = new File(filePath);
			FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
			// Nén ảnh và lưu lại ảnh
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
			fileOutputStream.flush();
			fileOutputStream.close();
			// The toast shows the full absolute path, so the user can find the image.
			Toast.makeText(activity, "Đã lưu vào: " + filePath,
					Toast.LENGTH_SHORT).show();
			// The sound plays unless the "enable_sound" preference is set to false, because a
			// missing preference counts as true.
			if (PreferenceManager.getDefaultSharedPreferences(activity)
					.getBoolean("enable_sound", Boolean.TRUE)) {
				AudioManager audioManager = (AudioManager) activity
						.getSystemService(Context.AUDIO_SERVICE);
				int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						volume, 0);
				MediaPlayer player = MediaPlayer.create(activity, R.raw.camera_sound);
				// The player releases itself when playback ends, so no reference to it needs to be
				// kept.
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				player.start();
			}
			// Hiển thị ảnh
			activity.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile)));
		} catch (Throwable e) {
			// Ignore Exception
			e.printStackTrace();
		}
		// Returns null when capture failed early. Otherwise it returns the target file.
		return imageFile;
	}

	/**
	 * Share text
	 * 
	 * @param context
	 * @param sub
	 */
	public static void shareText(Context context, String sub) {
		Intent share = new Intent();
		share.setAction(Intent.ACTION_SEND);
		share.putExtra(Intent.EXTRA_TEXT, sub);
		share.setType("text/plain");
		// No chooser is wrapped around the intent, so the system resolves the plain-text
		// ACTION_SEND itself.
		context.startActivity(share);
	}

	/**
	 * Kiểm tra dữ liệu về thời tiết đã quá cũ chưa?
	 * 
	 * @param date
	 * @return quá cũ trả về true
	 */
	public static boolean isExpired(long date) {
		// The limit is 5*24*60*60*1000 = 432,000,000 ms, which fits in an int. For example, data
		// saved 6 days ago gives 518,400,000, which is at least the limit, so it returns true. A
		// timestamp in the future gives a negative difference and counts as fresh.
		return (System.currentTimeMillis() - date >= 5 * 24 * 60 * 60 * 1000);
	}

	/**
	 * kiểm tra có kết nối đến internet
	 * 
	 * @param context
	 * @return luôn trả về true
	 */
	public static boolean isOnline(Context context) {
		return true;
	}

	/**
	 * @param context
	 * @return Country Code
	 */
	public static String getSimCountry(Context context) {
		// Defaults to "" rather than null, so callers can compare without a null check. Any
		// exception, such as a null ISO string, also leaves "". A value such as "vn" comes back as
		// "VN".
		String countryCode = "";
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			countryCode = tm.getSimCountryIso().toUpperCase();
		} catch (Exception e) {
			// Ignore Exception
		}
		return countryCode;
	}

	/**
	 * 
	 * @param timestamp
	 * @return Cũ hơn 2h
	 */
	public static boolean isOlderThanTwoHours(long timestamp) {
		// Two hours is 2*60*60*1000 = 7,200,000 ms. A timestamp exactly that old already counts as
		// older.
		return System.currentTimeMillis() - timestamp >= 2 * 60 * 60 * 1000;
	}

	/**
	 * Each font loader reads one file under assets/fonts on every call, with no caching. It falls
	 * back to Typeface.DEFAULT if loading throws or yields null, so callers always get a usable
	 * typeface.
	 */
	public static Typeface getRobotoRegularFont(Context context) {
		Typeface typeface = null;
		try {
			typeface = Typeface.createFromAsset(context.getAssets(),
					"fonts/Roboto-Regular.ttf");
			if (typeface == null) {
				typeface = Typeface.DEFAULT;
			}
		} catch (Exception e) {
			typeface = Typeface.DEFAULT;
		}
		return typeface;
	}

	public static Typeface getRobotoMediumFont(Context context) {
		Typeface typeface = null;
		try {
			typeface = Typeface.createFromAsset(context.getAssets(),
					"fonts/Roboto-Medium.ttf");
			if (typeface == null) {
				typeface = Typeface.DEFAULT;
			}
		} catch (Exception e) {
			typeface = Typeface.DEFAULT;
		}
		return typeface;
	}

	public static Typeface getBreeSerifFont(Context context) {
		Typeface typeface = null;
		try {
			typeface = Typeface.createFromAsset(context.getAssets(),
					"fonts/BreeSerif-Regular.ttf");
			if (typeface == null) {
				typeface = Typeface.DEFAULT;
			}
		} catch (Exception e) {
			typeface = Typeface.DEFAULT;
		}
		return typeface;
	}

	public static Typeface getRobotoLightFont(Context context) {
		Typeface typeface = null;
		try {
			typeface = Typeface.createFromAsset(context.getAssets(),
					"fonts/Roboto-Light.ttf");

			if (typeface == null) {
				typeface = Typeface.DEFAULT;
			}
		} catch (Exception e) {
			typeface = Typeface.DEFAULT;
		}
		return typeface;
	}

	public static boolean isVietnamese(Context c) {
		String simCountry = getSimCountry(c);
		boolean isLocal = Locale.getDefault().getLanguage().equalsIgnoreCase("vi");
		// True when either the device language is "vi" or the SIM country is "VN". Without a SIM
		// the country is "", so only the language decides.
		return isLocal || simCountry.equalsIgnoreCase("VN");
	}

	/**
	 * opens a URL passed to it
	 */
	public static void openUrl(Context context, String url) {
		// Uri.parse does no validation. If no app can handle the URL, startActivity throws to the
		// caller.
		Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(browse);
	}

	/**
	 * Sends a feedback email to the app's contact address
	 */
	public static void sendFeedbackEmail(Context context) {
		String emailaddress = context.getString(R.string.braromex_contact);
		Intent sendEmail = new Intent(android.content.Intent.ACTION_SEND);
		sendEmail.setType("plain/text");
		// EXTRA_EMAIL takes a String array, so the single address is wrapped in one.
		sendEmail.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { emailaddress });

		try {
			PackageManager manager = context.getPackageManager();
			manager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		sendEmail.putExtra(android.content.Intent.EXTRA_SUBJECT,
				context.getString(R.string.app_name));

		sendEmail
				.putExtra(
						android.content.Intent.EXTRA_TEXT,
						"");
		// The chooser lets the user pick the mail app. The subject is the app name and the body
		// starts empty.
		context.startActivity(Intent.createChooser(sendEmail, "Send mail..."));

	}

}
