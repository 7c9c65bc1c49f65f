/*
 * Lists coupons from a web service in a coverflow carousel and opens a details panel when an item
 * is tapped. On start it takes a network location, either the last known fix or the first new
 * update, and onLocationChanged sends the coupon GET with latitude and longitude. The parsed list
 * is kept in AppEnv.responseKeyholders, and every later callback looks coupons up by their
 * carousel position in it. Images are queued by name and put into the carousel as the fetcher
 * reports each one. Opening a coupon marked as won starts its destruction countdown and, unless it
 * is already marked active, POSTs the win; the reply stores the activation code on that coupon.
 */
package com.telteza.cineplanetchile;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.raltaria.Fade;
import com.raltaria.Scale;
import com.rensanor.tabdroid.TabdroidController;
import com.devspark.lpi.AppMessageHelper;
import com.google.analytics.tracking.android.EasyTracker;
import com.dorririx.HDevice;
import com.dorririx.HScreenResolution;
import com.listeners.ISwitchViewsListener;
import com.zalriren.lpi.Tempo;
import com.zalriren.lpi.TempoCountdownListener;
import com.todddavies.components.progressbar.ProgressWheel;

import coverflow.lpi.CoverflowLibrary;
import coverflow.lpi.CoverflowListener;

import imagefetcher.lpi.ImageFetcherLibrary;
import imagefetcher.lpi.ImageFetcherListener;

import renvalix.lpi.Renvalix;
import renvalix.lpi.RenvalixGetListener;
import renvalix.lpi.RenvalixPostListener;
import renvalix.lpi.keyholders.AbstractResponse;
import renvalix.lpi.keyholders.Keyholder;
import renvalix.lpi.keyholders.ResponseKeyholder;

/**
 * Lint's API-level check is silenced for the whole class; the only guard is the NoSuchMethodError
 * fallback around each setBackground call.
 */
@SuppressLint("NewApi")
public class MyCoupons extends FacebookController implements RenvalixGetListener, RenvalixPostListener, CoverflowListener, ImageFetcherListener, TempoCountdownListener, LocationListener {

	/**
	 * Picks which message showConnectionError shows.
	 */
	private enum CONNECTION_ERROR { NETWORK, LOCATION };
	/**
	 * Picks the flipper child in loadCouponDetails: 0 for NORMAL, 1 for WIN.
	 */
	private enum DETAILS_TYPE { NORMAL, WIN };

	private ProgressDialog 		Dloading;
	private Renvalix			renvalix;
	/**
	 * Runs at most one countdown at a time: loadCouponDetails cancels any running one before it
	 * starts another, and onClickDetailsBack cancels it.
	 */
	private Tempo				tempo;
	private Scale				scale;
	private Fade				fade;
	private LocationManager		locationManager;
	private ViewFlipper			gDetailsViewFlipper;
	private CoverflowLibrary	coverflow;
	private ImageFetcherLibrary	imageFetcher;
	private ISwitchViewsListener switch_views_listener;

	/**
	 * Set by onClickPlay to the chosen item's bitmap just before TransitionGame starts.
	 */
	public static Bitmap couponForGame;
	View activation_button;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_coupons);

		Dloading = new ProgressDialog(this);
		Dloading.setCancelable(false);

		// Reads the fade field when it is called, not when it is created, so fade must be assigned
		// before any Fade or Scale switch runs.
		switch_views_listener = new ISwitchViewsListener() {
			@Override
			public void onSwitch(View triggerV, View switchV) {
				switchV.startAnimation(fade.in(switchV));
			}
		};
		fade = new Fade(this, switch_views_listener, R.anim.fadein, R.anim.fadeout);
		scale = new Scale(this, switch_views_listener, R.anim.scale_in, R.anim.scale_out);

		gDetailsViewFlipper = (ViewFlipper) findViewById(R.id.my_coupon_details_flipper);

		// The first child of the window's content frame is the root inflated from my_coupons; the
		// coverflow and the tab controller both attach to it.
		View content_view = ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);

		tempo = new Tempo();
		tempo.setCountDownListener(this);

		// The same fallback drawable is what loadCouponDetails shows for an item that has no
		// bitmap.
		coverflow = new CoverflowLibrary(this, content_view, R.drawable.img_fallback_coupons);
		coverflow.debuging(true);
		coverflow.setBackgroundResource(R.drawable.bg_zone);
		coverflow.setCustomGlobalItemWrapper(R.layout.my_coupon_wrapper);

		// Called after the coverflow is set up, so planet_zone is drawn last within its parent.
		findViewById(R.id.planet_zone).bringToFront();

		imageFetcher = new ImageFetcherLibrary();
		imageFetcher.debuging(false);
		imageFetcher.setListener(this);
		imageFetcher.turnOnCache(this, Bitmap.CompressFormat.PNG);

		TabdroidController tabdroid_controller = new TabdroidController(this);
		// With REORDER_TO_FRONT, an activity already in the task is brought forward instead of
		// being started again.
		tabdroid_controller.setIntentFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		tabdroid_controller.turnOn(content_view);

		renvalix = new Renvalix(this);
		renvalix.debuging(false);
		renvalix.setParser(Renvalix.PARSER.LEAF);
		renvalix.cache(true);
		renvalix.addHeader("X-API-KEY", "YOUR_API_KEY");

		// Define the attributes to serialize
		Keyholder keyholder_coupon = new Keyholder();
		// destruction_time is later passed to Long.parseLong, so the server must send it as
		// numeric text; image_url carries a "#Q#" marker that is filled with a density suffix.
		keyholder_coupon.setName("coupon");
		keyholder_coupon.put("id",					Keyholder.TYPE.STRING);
		keyholder_coupon.put("name", 				Keyholder.TYPE.STRING);
		keyholder_coupon.put("description", 		Keyholder.TYPE.STRING);
		keyholder_coupon.put("use_acode", 			Keyholder.TYPE.BOOL);
		keyholder_coupon.put("destruction_time", 	Keyholder.TYPE.STRING);
		keyholder_coupon.put("game_countdown", 		Keyholder.TYPE.STRING);
		keyholder_coupon.put("image_url",			Keyholder.TYPE.STRING);

		Keyholder keyholder_brand = new Keyholder();
		keyholder_brand.setName("brand");
		keyholder_brand.put("id",					Keyholder.TYPE.STRING);
		keyholder_brand.put("name", 				Keyholder.TYPE.STRING);

		// Both stay registered until loadCouponDetails clears them to register the fields of the
		// POST reply.
		renvalix.addKeyholder(keyholder_coupon);
		renvalix.addKeyholder(keyholder_brand);


		/**
		 * 	Get the last known location, this way we speed up the request,
		 *	no need to wait until we get a new location from the network provider
		 **/
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// The carousel stays hidden behind the loading view until the GET completes or fails.
		showLoadingInBg();
		try {
			// If there is no cached fix, the request uses 0 ms and 0 m, so the first update calls
			// onLocationChanged, which unregisters this listener after sending the GET.
			Location last_location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if( last_location != null ) { onLocationChanged(last_location); }
			else { locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this); }
		} catch (Exception e) {
			// Any exception from either location call leads to the location error screen, and
			// onClickConnectionLost repeats these steps.
			showConnectionError(CONNECTION_ERROR.LOCATION);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop, so analytics sees when this activity is visible.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including when the tab controller brings this activity back to the
		// front.
		overridePendingTransition(R.anim.fadein_transition, R.anim.fadeout_transition);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A fix that has not come yet is no longer wanted.
		locationManager.removeUpdates(this);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open details panel; it leaves the activity only while the carousel
		// is showing.
		if( coverflow.isItemDisplayed ) { onClickDetailsBack(null); }
		else { super.onBackPressed(); }
	}

	@Override
	public void onRenvalixGetComplete(AbstractResponse responseKeyholders, boolean fromCache) {
		// Item i of the carousel matches keyholder i, because the loop below assigns positions in
		// the list's iteration order.
		AppEnv.responseKeyholders = responseKeyholders;
		coverflow.setItemsCount(responseKeyholders.size());
		imageFetcher.setGroupName("coupons");

		String dpi = null;
		HScreenResolution res = new HScreenResolution();
		DisplayMetrics metric = res.getMetrics(this);
		switch ( metric.densityDpi )
		{
			// Density picks the image suffix that replaces "#Q#". DENSITY_XXXHIGH reuses the
			// "AXXH" images, and other densities take those of the next listed density up.
			case DisplayMetrics.DENSITY_MEDIUM:		dpi = "AM"; break;
			case DisplayMetrics.DENSITY_HIGH:		dpi = "AH"; break;
			case DisplayMetrics.DENSITY_XHIGH:		dpi = "AXH"; break;
			case DisplayMetrics.DENSITY_XXHIGH:		dpi = "AXXH"; break;
			case DisplayMetrics.DENSITY_XXXHIGH:	dpi = "AXXH"; break;
			// For example, 280 dpi is above 240 but not above 320, so it gets "AXH", and 120 dpi
			// is not above 160, so it gets "AM".
			default:	dpi = metric.densityDpi > DisplayMetrics.DENSITY_XHIGH ? "AXXH" : metric.densityDpi > DisplayMetrics.DENSITY_HIGH ? "AXH" : metric.densityDpi > DisplayMetrics.DENSITY_MEDIUM ? "AH" : "AM"; break;
		}

		int index = 0;
		for ( ResponseKeyholder k : responseKeyholders )
		{
			// The resulting string is both the carousel item name and the fetcher key, which lets
			// onFetchingImageComplete find the item; for example, "x#Q#.png" becomes "xAXH.png" at
			// 320 dpi.
			String image_name = k.get("image_url").replace("#Q#", dpi);
			coverflow.setItemName(index, image_name);
			coverflow.setItemId(index, k.get("id"));
			imageFetcher.addImage(image_name);
			index++;
		}
		// Won wrappers are applied before the images arrive and before the carousel is shown.
		updateWonCouponsUI();

		// Runs only after every name is queued; each bitmap comes back through
		// onFetchingImageComplete.
		imageFetcher.fetchImages();
		showCoverflow();
	}
	@Override
	public void onRenvalixGetFail(String error) {
		System.out.println(error);
		showConnectionError(CONNECTION_ERROR.NETWORK);
	}

	@Override
	public void onRenvalixPostComplete(ResponseKeyholder responseKeyholder) {
		// The reply's object_id is the coupon id; its position is found from the item name set in
		// the GET loop.
		String coupon_id = responseKeyholder.get("object_id");
		int index = coverflow.getItemPosition(coverflow.getItemName(coupon_id));

		// The panel is updated only if that coupon is still open; otherwise only the stored state
		// below changes.
		if ( coverflow.getSelectedItemPosition() == index && coverflow.isItemDisplayed )
		{
			((ProgressWheel) findViewById(R.id.pw_loading_activating)).stopSpinning();
			((ProgressWheel) findViewById(R.id.pw_loading_activating)).setVisibility(ProgressWheel.INVISIBLE);

			try
			{
				((TextView) findViewById(R.id.coupon_won_activation_code)).setBackground(getResources().getDrawable(R.drawable.img_coupon_txt_bottom_green));
			}
			catch(NoSuchMethodError err)
			{
				((TextView) findViewById(R.id.coupon_won_activation_code)).setBackgroundDrawable(getResources().getDrawable(R.drawable.img_coupon_txt_bottom_green));
			}
			TextView t = ((TextView) findViewById(R.id.coupon_won_activation_code));
			// The server can send the literal text "null" as the code; in that case a generic
			// activated message is shown.
			if ( !responseKeyholder.get("acode").equals("null") )
			{
				t.setText(responseKeyholder.get("acode"));
			}
			else
			{
				t.setText(getString(R.string.coupon_activated_msg));
			}

		}

		// Once the coupon is marked active, reopening it takes the already-activated branch of
		// loadCouponDetails and does not post again.
		ResponseKeyholder k = AppEnv.responseKeyholders.getKeyholder(coupon_id);
		k.addBooleanLocalProperty(this, "active", true);
		k.addStringLocalProperty(this, "acode", responseKeyholder.get("acode"));
	}
	@Override
	public void onRenvalixPostFail(String code, String error, String objectId) {
		// A null code means no server reply. Codes 2002 and 2003 show the server's text only if
		// that coupon is open on screen. Any other code is ignored.
		if ( code == null ) new AppMessageHelper(this).errorMsg(getString(R.string.error_connection_lost));
		else if ( code.equals("2002") || code.equals("2003") )
		{
			int index = coverflow.getItemPosition(coverflow.getItemName(objectId));
			if ( coverflow.getSelectedItemPosition() == index && coverflow.isItemDisplayed ) new AppMessageHelper(this).errorMsg(error);
		}
	}

	@Override
	public void onCoverflowItemSelected(View itemView, int itemPosition) {
		TextView t = ((TextView) findViewById(R.id.coupon_title));
		// The title comes from the keyholder at the same position as the selected item.
		t.setText(formatCouponTitle(AppEnv.responseKeyholders.get(itemPosition).get("name")));
		t.bringToFront();

		// A won coupon saved locally whose destruction time has passed loses its won state
		ResponseKeyholder keyholder = AppEnv.responseKeyholders.get(itemPosition);
		long time_elapsed = tempo.getTimeUntilToday(keyholder.getLongLocalProperty(this, "activation_date"));
		// For example, destruction_time 3600 with 3600 elapsed leaves 0, which already counts as
		// expired, so the won state and its wrapper are removed.
		long destruction_time = Long.parseLong(keyholder.get("destruction_time"));
		if ( keyholder.getBooleanLocalProperty(this, "win") && (destruction_time - time_elapsed) <= 0 )
		{
			keyholder.removeLocalProperty(this, "win");
			coverflow.removeCustomItemWrapper(itemPosition);
		}
	}
	@Override
	public void onCoverflowItemClick(View itemView, int itemPosition) {
		if ( coverflow.getItem(itemPosition) != null ) // Item is not a placeholder
		{
			// The item wrapper holds the image view as its first child
			((ViewGroup) itemView).getChildAt(0).startAnimation(scale.outAndSwitch(((ViewGroup) itemView).getChildAt(0), findViewById(R.id.my_coupons_details_wrapper)));
			// Brought to the front so the panel draws over the carousel; the local win flag then
			// decides which details layout to load.
			findViewById(R.id.my_coupons_details_wrapper).bringToFront();
			if ( AppEnv.responseKeyholders.get(itemPosition).getBooleanLocalProperty(this, "win") )
			{
				loadCouponDetails(itemPosition, DETAILS_TYPE.WIN);
			}
			else
			{
				loadCouponDetails(itemPosition, DETAILS_TYPE.NORMAL);
			}
		}
	}
	@Override
	public void onCoverflowNothingSelected() {}

	@Override
	public void onFetchingImageComplete(String name, Bitmap content) {
		// name is the image_name queued in onRenvalixGetComplete, so it matches the carousel
		// item's name.
		coverflow.updateItem(name, content);
	}

	@Override
	public void onTempoCountdownTimeElapsed(String id, long timeElapsed) {
		TextView t = (TextView) findViewById(R.id.details_coupon_countdown_text);
		t.setText(""); t.setText(tempo.secondsToHMSFormat(timeElapsed));
	}

	@Override
	public void onTempoCountdownFinish(String id) { onClickDelete(findViewById(R.id.details_button_delete)); }

	@Override
	public void onLocationChanged(Location location) {
		// The base URL is item 1 of R.array.api in production and item 0 otherwise, followed by
		// the fetch path.
		renvalix.addGetParam("latitude", String.valueOf(location.getLatitude()));
		renvalix.addGetParam("longitude", String.valueOf(location.getLongitude()));
		renvalix.get(getResources().getStringArray(R.array.api)[(AppEnv.production ? 1 : 0)] + getString(R.string.ws_coupons_fetch));
		// Unregistered after the GET, so later fixes do not send the request again.
		locationManager.removeUpdates(this);
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}
	@Override
	public void onProviderEnabled(String provider) {}
	@Override
	public void onProviderDisabled(String provider) {
		// Fires while the listener is registered, that is, while the app is still waiting for a
		// first fix.
		showConnectionError(CONNECTION_ERROR.LOCATION);
	}

	private void updateWonCouponsUI()
	{
		// Walks the list in the same order as the GET loop, so index matches carousel positions.
		int index = 0;
		for ( ResponseKeyholder keyholder : AppEnv.responseKeyholders )
		{
			if ( keyholder.getBooleanLocalProperty(this, "win") )
			{
				coverflow.setCustomItemWrapper(index, R.layout.my_coupon_won_wrapper);
			}
			index++;
		}
	}

	private void loadCouponDetails(int coupon_index, DETAILS_TYPE type) {
		// Read by onBackPressed and by both POST callbacks to tell whether a details panel is
		// open.
		coverflow.isItemDisplayed = true;
		findViewById(R.id.coupon_title).setVisibility(View.INVISIBLE);
		ResponseKeyholder response_keyholder = AppEnv.responseKeyholders.get(coupon_index);

		// Placeholder items have no bitmap yet, so the fallback drawable is shown.
		if ( coverflow.getItem(coupon_index) != null ) ((ImageView) findViewById(R.id.details_coupon_img_cellphone)).setImageBitmap(coverflow.getItem(coupon_index));
		else ((ImageView) findViewById(R.id.details_coupon_img_cellphone)).setImageResource(R.drawable.img_fallback_coupons);

		((TextView) findViewById(R.id.details_coupon_title)).setText(response_keyholder.get("name"));
		((TextView) findViewById(R.id.details_coupon_description)).setText(response_keyholder.get("description"));
		((TextView) findViewById(R.id.details_coupon_brand_name)).setText(response_keyholder.get("brand_name"));


		// Resets to the plain background each time; the green one is set again only for coupons
		// that are active. setBackground is missing before API 16, so NoSuchMethodError falls back
		// to setBackgroundDrawable.
		try
		{
			((TextView) findViewById(R.id.coupon_won_activation_code)).setBackground(getResources().getDrawable(R.drawable.img_coupon_txt_bottom));
		}
		catch(NoSuchMethodError err)
		{
			((TextView) findViewById(R.id.coupon_won_activation_code)).setBackgroundDrawable(getResources().getDrawable(R.drawable.img_coupon_txt_bottom));
		}

		switch (type) {
		case NORMAL:
			// Child 0 is the normal layout; there is no delete button, and no countdown starts.
			gDetailsViewFlipper.setDisplayedChild(0);
			findViewById(R.id.details_button_delete).setVisibility(View.INVISIBLE);
			((TextView) findViewById(R.id.details_coupon_instructions)).setText(getString(R.string.coupon_instructions, response_keyholder.get("game_countdown")));
			
			// onClickPlay turns this tag back into the index with toString and parseInt.
			findViewById(R.id.details_coupon_button_play).setTag(coupon_index);

			break;
		case WIN:
			// Sends an analytics event each time a won coupon's details are opened.
			EasyTracker.getInstance().setContext(this);
			EasyTracker.getTracker().sendEvent("Coupons", "WIN", response_keyholder.get("name"), 1L);
			
			gDetailsViewFlipper.setDisplayedChild(1);
			findViewById(R.id.details_button_delete).setVisibility(View.VISIBLE);
			// Both buttons carry the index that onClickDelete and onClickFacebookButton parse.
			findViewById(R.id.details_button_delete).setTag(coupon_index);
			findViewById(R.id.details_coupon_button_share).setTag(coupon_index);

			// Coupon won and shown now, start the countdown to its destruction
			tempo.cancelCountDown();
			long elapsed_time = tempo.getTimeUntilToday(response_keyholder.getLongLocalProperty(this, "activation_date"));
			long destruction_time = Long.parseLong(response_keyholder.get("destruction_time"));

			// Caps the time left at destruction_time: 3600 with -100 elapsed gives 3700, which is
			// capped to 3600, while 600 elapsed gives 3000.
			long time_left = (destruction_time - elapsed_time) > destruction_time ? destruction_time : destruction_time - elapsed_time;
			// Keyed by coupon id; ticks go to onTempoCountdownTimeElapsed and the end goes to
			// onTempoCountdownFinish.
			tempo.startCountDown(response_keyholder.get("id"), time_left);

			((TextView) findViewById(R.id.coupon_won_activation_code)).setText("");
			// The coupon was previously activated
			if ( response_keyholder.getBooleanLocalProperty(this, "active") )
			{
				try
				{
					((TextView) findViewById(R.id.coupon_won_activation_code)).setBackground(getResources().getDrawable(R.drawable.img_coupon_txt_bottom_green));
				}
				catch(NoSuchMethodError err)
				{
					((TextView) findViewById(R.id.coupon_won_activation_code)).setBackgroundDrawable(getResources().getDrawable(R.drawable.img_coupon_txt_bottom_green));
				}

				((ProgressWheel) findViewById(R.id.pw_loading_activating)).setVisibility(ProgressWheel.INVISIBLE);
				TextView t = ((TextView) findViewById(R.id.coupon_won_activation_code));
				// The stored code can also be the text "null", and is checked the same way as in
				// onRenvalixPostComplete.
				if ( !response_keyholder.getStringLocalProperty(this, "acode").equals("null") )
				{
					t.setText(response_keyholder.getStringLocalProperty(this, "acode"));
				}
				else
				{
					t.setText(getString(R.string.coupon_activated_msg));
				}
			}
			else
			{
				((ProgressWheel) findViewById(R.id.pw_loading_activating)).setVisibility(ProgressWheel.VISIBLE);
				((ProgressWheel) findViewById(R.id.pw_loading_activating)).stopSpinning();
				((ProgressWheel) findViewById(R.id.pw_loading_activating)).spin();

				// Notify to server, this device has won this coupon

				// Clean the previous saved Keyholder POST
				renvalix.clearKeyholders();
				// Define the server response Keyholder
				Keyholder k = new Keyholder();
				// These are the fields onRenvalixPostComplete reads from the reply.
				k.put("acode",		Keyholder.TYPE.STRING);
				k.put("object_id",	Keyholder.TYPE.STRING);
				// Send the coupon id and the device information
				renvalix.addKeyholder(k);
				renvalix.addPostParam("coupon_id", response_keyholder.get("id"));		// Coupon id
				renvalix.addPostParam("uuid",		(new HDevice()).UUID(this));
				renvalix.addPostParam("device_model",(new HDevice()).deviceName());
				// Posts again each time the panel opens, until onRenvalixPostComplete marks the
				// coupon active; the result arrives in onRenvalixPostComplete or
				// onRenvalixPostFail.
				renvalix.post(getResources().getStringArray(R.array.api)[(AppEnv.production ? 1 : 0)] + getString(R.string.ws_coupons_activate));

			}

			break;
		}
	}


	public void onClickDelete(View v)
	{
		// Clearing both win and active returns the coupon to its normal state, so it opens in the
		// NORMAL layout next time.
		int index = Integer.parseInt(v.getTag().toString());
		AppEnv.responseKeyholders.get(index).removeLocalProperty(this, "win");
		AppEnv.responseKeyholders.get(index).removeLocalProperty(this, "active");
		coverflow.removeCustomItemWrapper(index);
		onClickDetailsBack(null);
	}

	public void onClickDetailsBack(View v) {
		coverflow.enabled(true);
		coverflow.isItemDisplayed = false;
		findViewById(R.id.coupon_title).setVisibility(View.VISIBLE);

		View wrapper = findViewById(R.id.my_coupons_details_wrapper);
		// The panel scales back in place of the selected item's first child, the image view that
		// was scaled out on click.
		wrapper.startAnimation(scale.inAndSwitch(wrapper, ((ViewGroup) coverflow.getSelectedView()).getChildAt(0)));
		// Cancelled so a running countdown cannot call onClickDelete after the panel has closed.
		tempo.cancelCountDown();
	}

	public void onClickPlay(View v) {
		Intent i = new Intent(MyCoupons.this, TransitionGame.class);
		// next 0 sends TransitionGame on to Game; couponIndex is passed as a String because
		// TransitionGame reads it with getString.
		i.putExtra("next", 0);
		i.putExtra("couponIndex", v.getTag().toString());
		// Set before startActivity, so it is already in place when the next activity starts.
		couponForGame = coverflow.getItem(Integer.parseInt(v.getTag().toString()));
		startActivity(i);
	}

	public void onClickFacebookButton(View v) {
		ResponseKeyholder keyholder = AppEnv.responseKeyholders.get(Integer.parseInt(v.getTag().toString()));
		facebookLoading.setMessage(getString(R.string.fb_loading));
		facebookLoading.show();
		// Always shares the "AM" image, whatever the screen density.
		super.share(keyholder.get("name"), keyholder.get("image_url").replace("#Q#", "AM"), SHARING_TYPE.COUPON);
	}

	public void onClickConnectionLost(View v) {
		// Repeats the onCreate location steps and hides the error view while it waits.
		showLoadingInBg();
		// As in onCreate, a provider that can't be reached shows the location error again.
		try {
			Location last_location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if( last_location != null ) { onLocationChanged(last_location); } 
			else { locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this); }
		} catch (Exception e) {
			showConnectionError(CONNECTION_ERROR.LOCATION);
		}
	}

	private void showLoadingInBg() {
		coverflow.hide();
		findViewById(R.id.connection_lost).setVisibility(View.INVISIBLE);
		findViewById(R.id.loading_in_backgroud).setVisibility(View.VISIBLE);
		((ProgressWheel) findViewById(R.id.loading)).spin();
	}

	private void showCoverflow() {
		coverflow.show();
		findViewById(R.id.connection_lost).setVisibility(View.INVISIBLE);
		findViewById(R.id.loading_in_backgroud).setVisibility(View.INVISIBLE);
		((ProgressWheel) findViewById(R.id.loading)).stopSpinning();
	}

	/**
	 * Hides the carousel and the loading view so that only the error view and its message are
	 * shown.
	 */
	private void showConnectionError(CONNECTION_ERROR error) {
		coverflow.hide();
		findViewById(R.id.loading_in_backgroud).setVisibility(View.INVISIBLE);
		((ProgressWheel) findViewById(R.id.loading)).stopSpinning();
		findViewById(R.id.connection_lost).setVisibility(View.VISIBLE);
		String msj = null;
		switch ( error ) {
		case NETWORK: 	msj = getString(R.string.error_connection_lost); 	break;
		case LOCATION:	msj = getString(R.string.error_location_lost);
		}
		new AppMessageHelper(this).errorMsg(msj);
	}

	private String formatCouponTitle(String title)
	{
		// Returns the title unchanged.
		return title;
	}
}
