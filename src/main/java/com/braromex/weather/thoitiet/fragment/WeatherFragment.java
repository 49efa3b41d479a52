/*
 * Shows the current conditions, a multi-day forecast and a background photo for one stored
 * location, as one page of a larger screen. The host calls bindDatabase first to attach a
 * WeatherDB record; onCreate then derives the photo search term from it, and onCreateView inflates
 * the layout, wires listeners in initViews and lets restoreState either reuse the cached Weather
 * or fetch a fresh one. loadWeather fetches through YahooClient, translates the condition text off
 * the main thread, then displays it and writes the JSON back to the database. loadPhoto picks a
 * random photo from a photo-search service, shows it sharp and blurred, and labels it with its
 * owner's name.
 */
package com.braromex.weather.thoitiet.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.RequestQueue;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.braromex.weather.thoitiet.PaddyApplication;
import com.braromex.weather.thoitiet.ads.AdManager;
import com.braromex.weather.thoitiet.adapter.ForecastAdapter;
import com.braromex.weather.thoitiet.model.PersonResult;
import com.braromex.weather.thoitiet.model.Weather;
import com.braromex.weather.thoitiet.model.WeatherDB;
import com.braromex.weather.thoitiet.utils.AppUtils;
import com.braromex.weather.thoitiet.utils.BitmapBlur;
import com.braromex.weather.thoitiet.utils.LocaleUtils;
import com.braromex.weather.thoitiet.utils.TranslateUtils;
import com.braromex.weather.thoitiet.utils.WeatherDbHelper;
import com.braromex.weather.thoitiet.utils.WeatherRequest;
import com.braromex.weather.thoitiet.utils.YahooClient;
import com.braromex.weather.thoitiet.view.MyScrollView;
import com.braromex.weather.thoitiet.view.TextViewRobotoLight;
import com.braromex.weather.thoitiet.view.TextViewRobotoRegular;
import com.iweather.R;
import com.yalantis.phoenix.PullToRefreshView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also a SwipeRefreshLayout listener, but the layout's pull-to-refresh widget is wired separately
 * in initViews; both paths end in loadWeather.
 */
public class WeatherFragment extends Fragment implements
		SwipeRefreshLayout.OnRefreshListener {
	private TextViewRobotoLight tempText, lowTempText, highTempText,
			statusTempText, dateText;
	private TextViewRobotoRegular locationText;
	private ImageView statusImage, statusDetailImage;
	private RecyclerView dayList;

    /**
     * Record supplied by bindDatabase; it is the source of woeid, the cached content, the time
     * zone and the row id used when saving refreshed weather.
     */
    private WeatherDB weatherDb;
	private View rootView;
	private WeatherRequest photoRequest;
	private ForecastAdapter forecastAdapter;
	private Bitmap background;
	/**
	 * woeid identifies the location for YahooClient; searchQuery is the photo tag and also gates
	 * listener setup in initViews; locationName is the label shown on screen.
	 */
	private String woeid, searchQuery, locationName;
	/**
	 * Weather parsed from the cached JSON in bindDatabase; restoreState shows it before any
	 * network reply arrives.
	 */
	private Weather weather;
	private ImageView blurImage, nonBlurImage;
	private MyScrollView scrollView;
	private RelativeLayout currentPage, shareButton;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private PullToRefreshView pullToRefresh;

	private AdManager nativeAds;
	private Toolbar toolbar;
	private Tracker tracker;
	private RequestQueue requestQueue;
	/**
	 * Optional callback for the navigation button; clicks are ignored while it is null.
	 */
	private NavigationListener navigationListener;

	/**
	 * Looks up the views and, only when searchQuery is set (bindDatabase ran before onCreate),
	 * attaches the scroll, navigation, share and pull-to-refresh handlers.
	 */
	private void initViews(View rootView) {
		toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

		TypedValue tv = new TypedValue();
		int actionBarHeight = 0;
		((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
		// Resolves the theme's action bar height to pixels; it stays 0 if the attribute is
		// missing, so visibleHeight is then the whole screen height.
		if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(
					tv.data, getResources().getDisplayMetrics());
		}
		((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

		toolbar.setTitle("");

		blurImage = (ImageView) rootView.findViewById(R.id.blur);
		nonBlurImage = (ImageView) rootView.findViewById(R.id.nonBlur);
		scrollView = (MyScrollView) rootView.findViewById(R.id.scroll);
		currentPage = (RelativeLayout) rootView.findViewById(R.id.page_current);
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		// Example: a 1920 px tall screen with a 168 px action bar gives 1752, so the page scrolls
		// to 584 px below the top.
		final int visibleHeight = metrics.heightPixels - actionBarHeight;
		// Must come after the pull-to-refresh lookup is reached when its delayed runnable fires,
		// since it reads that view's size.
		syncPageSize();

		tempText = (TextViewRobotoLight) rootView.findViewById(R.id.temp);
		lowTempText = (TextViewRobotoLight) rootView.findViewById(R.id.lowTemp);
		highTempText = (TextViewRobotoLight) rootView
				.findViewById(R.id.hightTemp);

		statusTempText = (TextViewRobotoLight) rootView
				.findViewById(R.id.statusTemp);

		locationText = (TextViewRobotoRegular) rootView
				.findViewById(R.id.location);
		dateText = (TextViewRobotoLight) rootView.findViewById(R.id.date);

		nativeAds = new AdManager(getActivity());
		nativeAds.addNativeAd(
				(LinearLayout) rootView.findViewById(R.id.adsNative),
				(LinearLayout) rootView.findViewById(R.id.layoutAdsNative));

		dayList = (RecyclerView) rootView.findViewById(R.id.lvWeatherDay);

		background = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg_start);

		// Looked up on every path: syncPageSize reads it, also on a page that the system
		// recreated without bindDatabase.
		pullToRefresh = (PullToRefreshView) rootView
				.findViewById(R.id.pull_to_refresh);

		if (searchQuery != null) {

			scrollView.setOnScrollChangeListenner(new MyScrollView.OnScrollChangeListener() {

				@Override
				public void onScrollChange(int l, int t, int oldl, int oldt) {
					Log.e("scrollY  ", l + " t: " + t + "oldl: "
							+ oldl + "oldt: " + oldt + "");
					int scrollYMin = 100;
					int scrollYMax = 600;

					// Fade the blurred background in while scrolling down
					float alpha;
					// Example: t = 350 gives (350 - 100) / 500 = 0.5; at t <= 100 the value is 1,
					// and from t = 600 up it is 1 or more.
					if (t > scrollYMin) {
						alpha = (float) (t - scrollYMin) / (float) (scrollYMax-scrollYMin);
					} else {
						alpha = 1f;
					}
					// Alpha is only written while it is below 1, that is for scroll offsets
					// strictly between 100 and 600; outside that band the blurred image keeps its
					// last alpha.
					if (alpha < 1) {
						Log.e("SCROLL  ", alpha + "");
						blurImage.setAlpha(alpha);
					}
				}
			});

			// Posted so the scroll runs after the view is attached and laid out, opening the page
			// a third of the way down.
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					scrollView.smoothScrollTo(0, visibleHeight / 3);
				}
			});

			RelativeLayout navigation = (RelativeLayout) rootView
					.findViewById(R.id.btnNavigation);
			navigation.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (navigationListener != null) {
						navigationListener.onNavigate();
					}
				}
			});

			shareButton = (RelativeLayout) rootView.findViewById(R.id.btnShare);
			shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hidden before the screenshot so the button is not captured; onResume makes
					// it visible again when the user returns from the chooser.
					shareButton.setVisibility(View.INVISIBLE);
					// Analytics failures are swallowed so they never block sharing.
					try {
						tracker.send(new HitBuilders.EventBuilder()
								.setCategory("Action").setAction("btnShare").build());
					} catch (Exception ex) {
					}

					Uri screenshotUri = Uri.fromFile(AppUtils
							.saveScreenshot(getActivity()));

					Intent sharingIntent = new Intent();
					sharingIntent.setAction(Intent.ACTION_SEND);
					sharingIntent.setType("image/*");
					sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "");
					sharingIntent.putExtra(Intent.EXTRA_TEXT, "");
					sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
					startActivity(Intent.createChooser(sharingIntent,
							"Share Cover Image"));
				}
			});

			pullToRefresh.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
				@Override
				public void onRefresh() {

					// Refetches the bound location; the spinner is cleared after a fixed 2 s
					// whether or not the fetch has finished.
					loadWeather(weatherDb.getWoeid());
					pullToRefresh.postDelayed(new Runnable() {
						@Override
						public void run() {
							pullToRefresh.setRefreshing(false);
						}
					}, 2000);
				}

			});

		}
	}

	/**
	 * Runs from onCreateView; preferences is only non-null after onCreate, and without a woeid
	 * from bindDatabase nothing is loaded.
	 */
	private void restoreState() {
		if (preferences != null) {
			if (woeid == null) {
				return;
			}
			// A stale cache fetches new weather, which also calls loadPhoto; a fresh cache only
			// loads the photo. Either way loadPhoto runs first, and it assigns the status image
			// views that showWeather needs.
			boolean expired = AppUtils.isExpired(weatherDb.getDate());

			if (expired) {

				loadWeather(woeid);
			} else {
				loadPhoto();
			}

			// Shows the cached copy at once; a later network reply replaces it through showWeather
			// in loadWeather.
			if (this.weather != null)
				this.showWeather(weather);
		}
	}

	/**
	 * Sizes the current-conditions page to the pull-to-refresh container so it fills one screen;
	 * the 200 ms delay gives layout time to run, since a view reports width and height 0 before
	 * layout.
	 */
	public void syncPageSize() {
		nonBlurImage.postDelayed(new Runnable() {

			@Override
			public void run() {
				currentPage.setLayoutParams(new LinearLayout.LayoutParams(
						pullToRefresh.getWidth(), pullToRefresh.getHeight()));
			}
		}, 200);
	}

	public void setNavigationListener(NavigationListener navigationListener) {
		this.navigationListener = navigationListener;
	}

	/**
	 * Implemented by the host to react to the navigation button.
	 */
	public interface NavigationListener {
		public void onNavigate();
	}

	/**
	 * Fills every weather view from the model; any exception, for example from a missing forecast
	 * entry, stops at the failing field and leaves the rest unchanged.
	 */
	public void showWeather(Weather weather) {

		try {
			tempText.setText(weather.item.condition.temp + "°");
			lowTempText.setText(weather.item.forecast.get(0).low + "°");
			highTempText.setText(weather.item.forecast.get(0).high + "°");
			locationText.setText(locationName);
			locationText.postInvalidate();

			String statusText = weather.item.condition.text;

			// Capitalises the first letter, so "partly cloudy" becomes "Partly cloudy"; an empty
			// string throws here and the catch skips the remaining fields.
			statusText = statusText.substring(0, 1).toUpperCase()
					+ statusText.substring(1);

			statusTempText.setText(statusText);

			int idDrawbleCode = Weather.getIdDrawbleCode(weather.item.condition.code);

			// Both image fields are assigned in loadPhoto, so this needs loadPhoto to have run
			// first.
			statusImage.setImageResource(idDrawbleCode);
			statusDetailImage.setImageResource(idDrawbleCode);
			currentPage.postInvalidate();

			forecastAdapter = new ForecastAdapter(getActivity(),
					weather.item.forecast, null);

			int heightItemForeCast = BitmapFactory.decodeResource(
					getResources(), R.drawable.ic_weather_small).getHeight();
			// Fixed height so the list shows all rows inside the scroll view: 5 forecasts with a
			// 48 px icon give 5 * 48 * 2 = 480 px.
			int heightForeCast = (int) (forecastAdapter.getItemCount()
					* heightItemForeCast * 2f);
			dayList.getLayoutParams().height = heightForeCast;
			dayList.setAdapter(forecastAdapter);

			// Clock shows the current time in the location's own zone, e.g. "03:45 PM", not the
			// device's zone.
			TimeZone tZone = TimeZone.getTimeZone(weatherDb.getTimeZone());
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
			sdf.setTimeZone(tZone);

			String formattedTime = sdf.format(date);
			dateText.setText(formattedTime);

			((TextViewRobotoRegular) rootView.findViewById(R.id.temp_detail))
					.setText(weather.item.condition.temp + " °"
							+ weather.units.temperature);

			((TextViewRobotoRegular) rootView.findViewById(R.id.humidity))
					.setText(weather.atmosphere.humidity + " %");

			((TextViewRobotoRegular) rootView.findViewById(R.id.distance))
					.setText(String.format("%.2f",
							weather.atmosphere.visibility) + " " + weather.units.distance);

			((TextViewRobotoRegular) rootView.findViewById(R.id.pressure))
					.setText(weather.atmosphere.pressure + " "
							+ weather.units.pressure);
			((TextViewRobotoRegular) rootView.findViewById(R.id.wind))
					.setText(String.format("%.2f",
									YahooClient.miToKm(weather.wind.speed))
									+ " " + weather.units.speed);

		} catch (Exception ex) {
		}

	}

	/**
	 * Must be called before onCreate, which reads weatherDb to build searchQuery; the stored
	 * content is parsed with Gson into the Weather shown by restoreState.
	 */
	public void bindDatabase(WeatherDB weatherDb) {
		this.weatherDb = weatherDb;
		this.woeid = weatherDb.getWoeid();

		this.weather = new Gson().fromJson(weatherDb.getContent(),
				Weather.class);
		this.locationName = weatherDb.getLocal();

		// Prefers the local name for display and falls back to the city, the opposite order from
		// the photo search term chosen in onCreate.
		if (this.locationName == null) {
			this.locationName = weatherDb.getCity();
		}

	}


	/**
	 * Starts the weather fetch and, in the same call, a new photo fetch; the weather reply is
	 * handled asynchronously, so loadPhoto runs before any weather arrives.
	 */
	public void loadWeather(String woeid) {
		try {
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory("Action").setAction("get_weather").build());
		} catch (Exception ex) {
		}
		// On failure only a "not connected" dialog is shown; the displayed and stored weather stay
		// as they were.
		YahooClient.getWeather(getActivity(), woeid, requestQueue, new YahooClient.WeatherClientListener() {
			@Override
			public void onError() {
				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setMessage(getActivity().getString(
							R.string.not_connected));
					builder.setPositiveButton("OK", null);
					builder.show();
				} catch (Exception ex) {

				}
			}

			@Override
			public void onWeatherResponse(final Weather weather) {

				// Translation from English into the device language runs off the main thread;
				// onPostExecute then updates the views and the database on the main thread.
				new AsyncTask<Void, Void, String>(){

					@Override
					protected String doInBackground(Void... params) {

						String result="";
						try {
							result = TranslateUtils.translate(weather.item.condition.text, "en", LocaleUtils
									.getLanguage(getActivity()));
							// Replaced only after translate returns, so on an IOException or
							// JSONException the English text is kept.
							weather.item.condition.text=result;
						} catch (IOException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}

						return result;
					}

					@Override
					protected void onPostExecute(String s) {
						super.onPostExecute(s);
						try {
							showWeather(weather);

							WeatherDbHelper dbHelper = new WeatherDbHelper(
									getActivity());

							String json = new Gson().toJson(weather);

							// Saves the translated weather with the current time, which
							// restoreState later passes to AppUtils.isExpired to decide whether to
							// refetch.
							dbHelper.updateWeather(
									weatherDb.get_id(), json,
									System.currentTimeMillis());
						} catch (Exception ex) {

						}
					}
				}.execute();

			}
		});

		loadPhoto();
	}

	/**
	 * Fetches up to 20 photos tagged with the location, picks one at random, loads it into both
	 * background layers, then looks up its owner for the credit line. It also sets up the forecast
	 * list's layout manager and the status image views.
	 */
	public void loadPhoto() {
		String encodedQuery = searchQuery;
		// If encoding fails the raw search term is used in the URL.
		try {
			encodedQuery = URLEncoder.encode(searchQuery,
					"utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		String url = "https://api.flickr.com/services/rest/?method=flickr.photos.search&api_key=YOUR_FLICKR_API_KEY&per_page=20&format=json&nojsoncallback=1&tags="
				+ encodedQuery + "&group_id=1463451@N25";

		photoRequest = new WeatherRequest(url);
		photoRequest.setJsonListener(new WeatherRequest.JsonCallback() {
			@Override
			public void onJsonReceived(JSONObject result) {
				try {
					JSONArray array = result.getJSONObject("photos").getJSONArray(
							"photo");

					// A random index spreads the backgrounds over the results; an empty result
					// makes nextInt(0) throw, which is caught below and leaves the start
					// background in place.
					JSONObject photoInfo = array.getJSONObject(new Random()
							.nextInt(array.length()));
					String secret = photoInfo.getString("secret");
					String server = photoInfo.getString("server");
					String farm = photoInfo.getString("farm");
					String owner = photoInfo.getString("owner");
					// Builds the photo's direct image URL from its farm, server, id and secret.
					String photoUrl = "https://farm"
							+ farm
							+ ".staticflickr.com/"
							+ server
							+ "/"
							+ photoInfo.getString("id")
							+ "_"
							+ secret
							+ "_b.jpg";

					WeatherRequest imageRequest = new WeatherRequest(photoUrl);
					imageRequest.setBitmapListener(new WeatherRequest.BitmapCallback() {

						@Override
						public void onBitmapReceived(Bitmap result) {

							if (result != null) {
								nonBlurImage.setImageBitmap(result);
								// The sharp copy sits under the blurred one, whose alpha the
								// scroll listener changes.
								blurImage.setImageBitmap(BitmapBlur.blur(
										getActivity(), result, 25));
							}

						}
					});
					imageRequest.requestImage(2000, 1000);

					String userUrl = "https://api.flickr.com/services/rest/?method=flickr.people.getInfo&api_key=YOUR_FLICKR_API_KEY&user_id="
							+ owner + "&nojsoncallback=1&format=json";
					WeatherRequest userRequest = new WeatherRequest(userUrl);
					userRequest
							.setJsonListener(new WeatherRequest.JsonCallback() {

								@Override
								public void onJsonReceived(JSONObject result) {

									try {
										PersonResult person = new Gson()
												.fromJson(result.toString(),
														PersonResult.class);
										String ownerName = person.person.realname._content;
										// Real name first; an empty or missing one falls back to
										// the username.
										if (ownerName == null
												|| ownerName.equals("")) {
											ownerName = person.person.username._content;
										}
										((TextViewRobotoRegular) rootView
												.findViewById(R.id.tvOwner))
												.setText(ownerName);
									} catch (Exception ex) {
									}

								}
							});
					userRequest.requestJson();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		photoRequest.requestJson();

		// Done here rather than in initViews, so the list has a layout manager only after
		// loadPhoto has run.
		LinearLayoutManager layoutManager = new LinearLayoutManager(
				getActivity());
		dayList.setLayoutManager(layoutManager);

		statusImage = (ImageView) rootView.findViewById(R.id.imgStatus);
		statusDetailImage = (ImageView) rootView
				.findViewById(R.id.imgStatusDetail);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("SwA", "onCreate");
		super.onCreate(savedInstanceState);

		// Lets the fragment receive options-menu callbacks.
		setHasOptionsMenu(true);

		tracker = ((PaddyApplication) getActivity().getApplication())
				.getTracker();

		requestQueue = ((PaddyApplication) getActivity().getApplication())
				.getRequestQueue();

		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		editor = preferences.edit();

		// weatherDb is null unless bindDatabase ran first; the exception is swallowed and
		// searchQuery stays null, which disables the listeners in initViews.
		try {
			searchQuery = weatherDb.getCity();
			if (searchQuery == null) {
				searchQuery = weatherDb.getLocal();
			}
		} catch (Exception ex) {

		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.layout_weather, container, false);
		initViews(rootView);

		restoreState();

		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Check if the action was chosen
		if (item.getItemId() == R.id.action_share) {

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * This reloads the bound location.
	 */
	@Override
	public void onRefresh() {
		// Uses the woeid copied in bindDatabase, the same value the pull-to-refresh handler reads
		// from weatherDb.
		loadWeather(woeid);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restores the share button hidden for the screenshot; it is null when initViews skipped
		// listener setup.
		if (shareButton != null)
			shareButton.setVisibility(View.VISIBLE);
		try {

			// Reports this fragment's class name as the analytics screen; errors are ignored.
			String name = this.getClass().getName();
			tracker.setScreenName(name);
			tracker.send(new HitBuilders.ScreenViewBuilder()
					.build());
		} catch (Exception ex) {
		}
	}

}
