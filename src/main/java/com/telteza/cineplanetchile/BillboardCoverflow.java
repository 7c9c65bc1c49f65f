/*
 * Shows the movie billboard as a coverflow of posters, with a slide-out drawer for choosing a
 * cinema. onCreate wires the drawer, transitions, coverflow and image fetcher, starts an
 * app-version check and issues a Renvalix GET. onRenvalixGetComplete stores the response in
 * billboard, gives the coverflow one slot per movie and starts lazy image fetching, whose bitmaps
 * return through onFetchingImageComplete. Clicking a cover fades in a details panel filled from
 * billboard by position, and both back paths hide it with Scale's in animation. gFilter, set from
 * the drawer, narrows both the movie list and the listed showtimes.
 */
package com.telteza.cineplanetchile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltaria.Fade;
import com.raltaria.Scale;
import com.soldelia.getAppVersionTask;
import com.rensanor.tabdroid.TabdroidController;
import com.devspark.lpi.AppMessageHelper;
import com.google.analytics.tracking.android.EasyTracker;
import com.dorririx.HDateTime;
import com.dorririx.HScreenResolution;
import com.listeners.IAppVersionListener;
import com.listeners.ISwitchViewsListener;
import com.todddavies.components.progressbar.ProgressWheel;

import coverflow.lpi.CoverflowLibrary;
import coverflow.lpi.CoverflowListener;

import imagefetcher.lpi.ImageFetcherLibrary;
import imagefetcher.lpi.ImageFetcherListener;

import net.simonvt.menudrawer.MenuDrawer;

import renvalix.lpi.Renvalix;
import renvalix.lpi.RenvalixGetListener;
import renvalix.lpi.keyholders.AbstractResponse;
import renvalix.lpi.keyholders.Keyholder;
import renvalix.lpi.keyholders.ResponseKeyholder;
import renvalix.lpi.keyholders.ResponseLeaf;

/**
 * Implements the listener interfaces so the version task, image fetcher, coverflow and Renvalix
 * client can call back into this activity; getAppVersionTask casts its context to
 * IAppVersionListener.
 */
@SuppressLint("NewApi")
public class BillboardCoverflow extends FacebookController implements IAppVersionListener, ImageFetcherListener, CoverflowListener,
																	    RenvalixGetListener{

	private MenuDrawer mDrawer;
	private DisplayMetrics metrics;
	private Fade fade;
	private Scale scale;
	/**
	 * Starts fade's in animation on the view it is given; scale's out animation calls it when it
	 * ends, if a switch view is set.
	 */
	private ISwitchViewsListener switch_scale_listener;
	private CoverflowLibrary coverflow;
	private ImageFetcherLibrary imageFetcher;
	/**
	 * Response currently on screen, either the full fetch or the subset filtered by gFilter;
	 * coverflow positions and the Facebook button tag index into it.
	 */
	private AbstractResponse billboard;
	private Renvalix renvalix;
	/**
	 * Set in onResume and cleared in onDestroy; updateDialog shows nothing while it is false.
	 */
	private boolean activity_running = false;
	/**
	 * Cinema id taken from the chosen drawer row, or null for every cinema; it filters movies by
	 * their movieTimes leaf id and picks which showtimes loadMovieDetails lists.
	 */
	private String gFilter = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Create DrawerMenu
		mDrawer = MenuDrawer.attach(this, MenuDrawer.Type.OVERLAY);				
		mDrawer.setContentView(R.layout.billboard_coverflow);
		mDrawer.setMenuView(R.layout.billboard_choose);
		
		// Create transition effects
		fade = new Fade(this, null, R.anim.fadein, R.anim.fadeout);
		switch_scale_listener = new ISwitchViewsListener() {

			@Override
			public void onSwitch(View triggerV, View switchV) {
				
				switchV.startAnimation(fade.in(switchV));
			}
		};
		
		scale = new Scale(this, switch_scale_listener, R.anim.scale_in, R.anim.fadeout);
		
		
		// Init coverflow
		metrics = new HScreenResolution().getMetrics(this);
		// Each cover is sized to half the screen, e.g. 1080x1920 pixels gives 540x960.
		final int[] screen_dim = {metrics.widthPixels/2, metrics.heightPixels/2};
		// The coverflow and the tabdroid controller both attach to the first child of the drawer's
		// content container.
		coverflow = new CoverflowLibrary(this, mDrawer.getContentContainer().getChildAt(0), R.drawable.image_fallback);
		coverflow.debuging(BuildConfig.DEBUG);
		coverflow.setBackgroundResource(R.drawable.bg_billboard);
		coverflow.setRotation(50);
		coverflow.setSpacing(-30);
		coverflow.setImageSize(screen_dim);

		TabdroidController tabdroid_controller = new TabdroidController(this);
        tabdroid_controller.setIntentFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        tabdroid_controller.turnOn(mDrawer.getContentContainer().getChildAt(0));
        
        // Instanciate Image Fecther Library
		imageFetcher = new ImageFetcherLibrary();
		imageFetcher.debuging(BuildConfig.DEBUG);
		imageFetcher.setListener(this);
		imageFetcher.turnOnCache(this, Bitmap.CompressFormat.PNG);
				
		// Check for update
		try {
		
			// App version
	        String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;    
	        
			// From Honeycomb on, AsyncTask.execute runs tasks one at a time, so the check uses the
			// thread pool to run alongside other tasks. Entry 1 of the api array is used in
			// production and entry 0 otherwise. The version parameter is named version here but v
			// on the older path, and any exception, such as a failed package lookup, silently
			// skips the check.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				new getAppVersionTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getResources().getStringArray(R.array.api)[AppEnv.production ? 1 :  0] + getString(R.string.ws_app_version, "&version="+version));	
			else
				new getAppVersionTask(this).execute(getResources().getStringArray(R.array.api)[AppEnv.production ? 1 :  0] + getString(R.string.ws_app_version, "&v="+version));
			
		} catch (Exception e) { }
				
		// Connect to server
		renvalix = new Renvalix(this);
		renvalix.debuging(BuildConfig.DEBUG);
		renvalix.cache(true);
		renvalix.addHeader("X-API-KEY", "YOUR_API_KEY");
		renvalix.setParser(Renvalix.PARSER.BRANCH);
		
		// Declares each field a movie entry is expected to carry and its type; later code reads
		// these keys by name, so a rename here must match loadMovieDetails,
		// onCoverflowItemSelected and the Facebook share.
		Keyholder movieKeyholder = new Keyholder();
		movieKeyholder.put("movieID", Keyholder.TYPE.STRING);
		movieKeyholder.put("movieTitle", Keyholder.TYPE.STRING);
		movieKeyholder.put("movieGender", Keyholder.TYPE.STRING);
		movieKeyholder.put("movieCensorship", Keyholder.TYPE.STRING);
		movieKeyholder.put("movieDuration", Keyholder.TYPE.STRING);
		movieKeyholder.put("movieVersion", Keyholder.TYPE.STRING);
		movieKeyholder.put("movieYear", Keyholder.TYPE.STRING);
		movieKeyholder.put("movieReleaseDate", Keyholder.TYPE.STRING);
		movieKeyholder.put("movieDirector", Keyholder.TYPE.STRING);
		movieKeyholder.put("movieCast", Keyholder.TYPE.STRING);
		movieKeyholder.put("movieCountry", Keyholder.TYPE.STRING);
		movieKeyholder.put("movieSynopsis", Keyholder.TYPE.STRING);
		movieKeyholder.put("movieReleased", Keyholder.TYPE.BOOL);
		movieKeyholder.put("movieOriginalTitle", Keyholder.TYPE.STRING);
		movieKeyholder.put("movieImageLocalURL", Keyholder.TYPE.STRING);
		movieKeyholder.put("movieYoutubeURL", Keyholder.TYPE.STRING);
		movieKeyholder.put("movieTimes", Keyholder.TYPE.LEAF_ARRAY);
		// movieTimes is a leaf array; loadMovieDetails reads each leaf's id, name and times, and
		// the cinema filter matches on id.
		String[] leafs = {"id%s","name%s","date%s","times%s"}; movieKeyholder.addLeafs("movieTimes", leafs);
		renvalix.addKeyholder(movieKeyholder);
		
		// The reply arrives in onRenvalixGetComplete or onRenvalixGetFail; the spinner shown next
		// stays until one of them swaps the view.
		renvalix.get(getResources().getStringArray(R.array.api)[AppEnv.production ? 1 :  0] + getString(R.string.ws_billboard_fetch));
		showLoadingInBg();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Analytics start and stop are paired with the activity's visible lifetime.
		EasyTracker.getInstance().activityStart(this);
	}
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		activity_running = true;
		this.overridePendingTransition(R.anim.fadein_transition, R.anim.fadeout_transition);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		activity_running = false;
	}
	
	@Override
	public void onBackPressed() {
      
		// If details is showing we need to hide it
    	if (findViewById(R.id.billboard_details).isShown()) {
    		
    		// The details panel is open: restore the menu button and hide the panel instead of
    		// leaving the activity.
    		findViewById(R.id.three_bars).setVisibility(View.VISIBLE);
    		// Scale's in animation makes the selected cover visible when it starts and the details
    		// panel invisible when it ends.
    		findViewById(R.id.billboard_details).startAnimation(scale.inAndSwitch(findViewById(R.id.billboard_details) , coverflow.getSelectedView()));
    		
    	} else
    		super.onBackPressed();    	
    	return;
    }
	
	
	/*
	 * 	
	 * 	P	U	B	L	I	C		M	E	T	H	O	D	S
	 * 
	 * ===================================================
	 */
	
	@Override
	public void onRenvalixGetComplete(AbstractResponse responseKeyholders, boolean cached) {

		// Check if that cinema is available
		if (gFilter != null)
			 billboard = responseKeyholders.filterByLeaf("movieTimes", "id", gFilter);
		else billboard = responseKeyholders;
		
		// Feed coverflow
		coverflow.setItemsCount(billboard.size());	
		
		// billboard is now the full response or, with gFilter set, filterByLeaf's result for
		// movieTimes leaves with that id; the coverflow has been sized to its entries.
		imageFetcher.setGroupName("billboard");
		
		// Generate resolutions
		String resolution = null;
		// Density code substituted into image URLs; XXHIGH and XXXHIGH reuse the XHIGH set, and
		// other densities take the set of the next listed density up.
		switch(metrics.densityDpi) {
			case DisplayMetrics.DENSITY_MEDIUM : 	resolution = "AM";	break;
			case DisplayMetrics.DENSITY_HIGH : 		resolution = "AH";	break;
			case DisplayMetrics.DENSITY_XHIGH : 	resolution = "AXH"; break;
			case DisplayMetrics.DENSITY_XXHIGH: 	resolution = "AXH"; break;
			case DisplayMetrics.DENSITY_XXXHIGH: 	resolution = "AXH"; break;
			// For example densityDpi 400 exceeds HIGH (240) and gets AXH, 213 exceeds MEDIUM (160)
			// and gets AH, and LOW (120) gets AM.
			default : 	resolution = metrics.densityDpi > DisplayMetrics.DENSITY_HIGH ? "AXH" : metrics.densityDpi > DisplayMetrics.DENSITY_MEDIUM ? "AH" : "AM";	break;
		}
		
		// i counts slots in the response's iteration order, so slot i matches the billboard.get(i)
		// used by the selection and click handlers.
		int i = 0;
		for (ResponseKeyholder keyholder: billboard) {
			
			String img_local_url 	 = keyholder.get("movieImageLocalURL");
			// The stored URL carries a #Q# token for the density code; on a HIGH screen it becomes
			// AH.
			String real_image_url 	 = img_local_url.replace("#Q#", resolution);			
			// The same resolved URL names the coverflow slot and is queued in the fetcher;
			// onFetchingImageComplete hands the fetched file name to coverflow.updateItem.
			coverflow.setItemName(i, real_image_url);	
			coverflow.setItemId(i, keyholder.get("movieID"));
			imageFetcher.addImage(real_image_url);
			i++;
		}

		// Activate lazy loading images
		imageFetcher.fetchImages();
		
		// Display coverflow
		showCoverflow();
	}
	
	@Override
	public void onRenvalixGetFail(String error) {
		
		// Shows the connection-lost panel; tapping it calls onClickConnectionLost, which repeats
		// the same GET.
		showConnectionLost();
	}
	
	@Override
	public void onFetchingImageComplete(String fileName, Bitmap bm) {
		
		// Called once per fetched image after fetchImages, so the coverflow can replace that
		// slot's picture.
		coverflow.updateItem(fileName, bm);
	}

	@Override
	public void onCoverflowItemSelected(View view, int pos) {
		
		try {
			
			TextView t = (TextView)findViewById(R.id.header_title);
			String title = "";
			
			// Titles over 28 characters keep the first 25 plus three dots, so a 30-character title
			// shows as 28 characters. Any exception, such as billboard still being null before the
			// first response, leaves the header unchanged.
			if (billboard.get(pos).get("movieTitle").length() > 28)
				title = billboard.get(pos).get("movieTitle").substring(0, 25) + "...";
			else
				title = billboard.get(pos).get("movieTitle");
			
			t.setText(title);
		
		} catch (Exception e) { }
	}

	@Override
	public void onCoverflowNothingSelected() { }

	@Override
	public void onCoverflowItemClick(View v, int pos) {
		
		// Hide the menu button while the details panel is open; both back paths restore it.
		findViewById(R.id.three_bars).setVisibility(View.INVISIBLE);
		final View details = findViewById(R.id.billboard_details);
		// The position is stored as the Facebook button's tag, which onClickFacebookButton parses
		// back to look up the movie.
		details.findViewById(R.id.details_button_facebook).setTag(pos);
		
		Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein_long);
		fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {						

			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The panel is set visible only once the fade-in ends, and bringToFront places it
				// above its siblings.
				details.bringToFront();
				details.setVisibility(View.VISIBLE);
			}
		});
		
		details.startAnimation(fadeInAnimation);
		
		// Details are filled right away, so the content is already in place while the panel fades
		// in.
		loadMovieDetails(pos);
	}
	
	@Override
	public void onAppUpdateNeeded() {

		// updateDialog shows this only while the activity is running.
		updateDialog("filmhall", "Esta versión ha dejado de ser soportada. Por favor actualízate para que puedas mejorar tu experiencia digital");
	}

		
	
	/*
	 * 	
	 * 	P	R	I	V	A	T	E		M	E	T	H	O	D	S
	 * 
	 * ===================================================
	 */
	
	@SuppressWarnings("unused")
	private void showLoadingInBg() {
		
		// Hides the coverflow and error panel, shows the background loading view and restarts the
		// wheel.
		coverflow.hide();
		findViewById(R.id.connection_lost).setVisibility(View.INVISIBLE);
		findViewById(R.id.loading_in_backgroud).setVisibility(View.VISIBLE);
		((ProgressWheel)findViewById(R.id.loading)).stopSpinning();
		((ProgressWheel)findViewById(R.id.loading)).spin();
	}
	
	@SuppressWarnings("unused")
	private void showCoverflow() {
		
		// State after a successful load: coverflow visible, spinner stopped, no error panel.
		coverflow.show();
		findViewById(R.id.connection_lost).setVisibility(View.INVISIBLE);
		findViewById(R.id.loading_in_backgroud).setVisibility(View.INVISIBLE);
		((ProgressWheel)findViewById(R.id.loading)).stopSpinning();
	}
	
	@SuppressWarnings("unused")
	private void showConnectionLost() {
		
		// Error state: coverflow and spinner hidden, error panel shown and an error message raised
		// through AppMessageHelper.
		coverflow.hide();
		findViewById(R.id.loading_in_backgroud).setVisibility(View.INVISIBLE);
		((ProgressWheel)findViewById(R.id.loading)).stopSpinning();
		findViewById(R.id.connection_lost).setVisibility(View.VISIBLE);
		new AppMessageHelper(this).errorMsg(getString(R.string.error_connection_lost));
	}
	
	@SuppressWarnings("unused")
	private void loadMovieDetails(int i) {
		
		// Uses the slot's fetched bitmap when the coverflow already has one, otherwise the
		// fallback drawable; all text below reads billboard entry i, so i must be a position in
		// the current response.
		if (coverflow.getItem(i) != null)
			((ImageView)findViewById(R.id.details_img)).setImageBitmap(coverflow.getItem(i));
		else
			((ImageView)findViewById(R.id.details_img)).setImageResource(R.drawable.image_fallback); 
		((TextView)findViewById(R.id.details_title)).setText(billboard.get(i).get("movieTitle"));		
		((TextView)findViewById(R.id.details_gender)).setText(billboard.get(i).get("movieGender"));											
		((TextView)findViewById(R.id.details_year)).setText(billboard.get(i).get("movieYear"));											
		((TextView)findViewById(R.id.details_duration)).setText(billboard.get(i).get("movieDuration"));										
		((TextView)findViewById(R.id.details_censorship)).setText(billboard.get(i).get("movieCensorship"));								
		((TextView)findViewById(R.id.details_type)).setText(billboard.get(i).get("movieVersion"));											
		((TextView)findViewById(R.id.details_synopsis)).setText(billboard.get(i).get("movieSynopsis"));										
		((TextView)findViewById(R.id.details_title_orig)).setText(Html.fromHtml(String.format(getString(R.string.title_orig), billboard.get(i).get("movieOriginalTitle")))); 		
		((TextView)findViewById(R.id.details_country)).setText(billboard.get(i).get("movieCountry"));										
		((TextView)findViewById(R.id.details_director)).setText(Html.fromHtml(String.format(getString(R.string.director), billboard.get(i).get("movieDirector"))));				
		((TextView)findViewById(R.id.details_actors)).setText(Html.fromHtml(String.format(getString(R.string.actors), billboard.get(i).get("movieCast"))));				

		// The URL is kept as the button's content description, which onClickYoutubeButton opens;
		// a movie without one clears it, so no earlier movie's trailer opens.
		if (!billboard.get(i).get("movieYoutubeURL").equals(""))
		((ImageView)findViewById(R.id.details_button_youtube)).setContentDescription(billboard.get(i).get("movieYoutubeURL"));			
		else ((ImageView)findViewById(R.id.details_button_youtube)).setContentDescription(null);
		
			// Clear showtimes
			((LinearLayout)findViewById(R.id.details_time_wrapper)).removeAllViews();															
			// Not released yet: show the release date
			if (billboard.get(i).get("movieReleased").equals("false")) {

				// Unreleased movies get one line with the release date and no showtimes.
				TextView t = (TextView)getLayoutInflater().inflate(R.layout.billboard_time_detail, null, false);	
				t.setText(Html.fromHtml(String.format(getString(R.string.release_date_scape), billboard.get(i).get("movieReleaseDate"))));								
				((LinearLayout)findViewById(R.id.details_time_wrapper)).addView(t);
			
			} else {
					// Today header
					TextView x_day_text = (TextView)getLayoutInflater().inflate(R.layout.billboard_time_detail, null, false);	
					// Released movies start with a white header naming today's date from
					// HDateTime.
					x_day_text.setTextColor(android.graphics.Color.WHITE);
					x_day_text.setText(">> "+ getString(R.string.today) +" " + new HDateTime().getToday());	
					((LinearLayout)findViewById(R.id.details_time_wrapper)).addView(x_day_text);
					
					// With gFilter set, only leaves whose id equals it are listed; with no filter,
					// every leaf becomes a line of name and times.
					for (ResponseLeaf times: billboard.get(i).leafs) {
					
						// Check if it has a valid filter
						if (gFilter != null) {
						
							if (times.get("id").equals(gFilter)) {
								
								TextView t = (TextView)getLayoutInflater().inflate(R.layout.billboard_time_detail, null, false);	
								t.setText(Html.fromHtml(String.format(getString(R.string.time_details), times.get("name"), times.get("times"))));								
								((LinearLayout)findViewById(R.id.details_time_wrapper)).addView(t);
							}
							
						} else {
							
							TextView t = (TextView)getLayoutInflater().inflate(R.layout.billboard_time_detail, null, false);	
							t.setText(Html.fromHtml(String.format(getString(R.string.time_details), times.get("name"), times.get("times"))));								
							((LinearLayout)findViewById(R.id.details_time_wrapper)).addView(t);
						}
					}
			}
	}
	
	
	
	
	
	/*
	 * 	
	 * 	O	N	C	L	I	C	K		E	V	E	N	T	S	
	 * 
	 * ===================================================
	 */
	
	public void onClickConnectionLost(View v) {
		
		// Retry after a failure: spinner back on, same billboard GET, gFilter left as it is.
		showLoadingInBg();
		renvalix.get(getResources().getStringArray(R.array.api)[AppEnv.production ? 1 :  0] + getString(R.string.ws_billboard_fetch));
	}
	
	/**
	 * Highlights the tapped cinema row, closes the menu and, 100 ms later, reloads the billboard
	 * with that row's filter.
	 */
	public void onClickChooseCinema(final View view) {
		
		// This will allow the user to see some feedback on the object clicked
		// For that, we need to clear all childs from its parent and then 
		// change the background color
		TableLayout table = ((TableLayout)view.getParent());
		// A transparent background clears the highlight from every row.
		for (int i=0; i<table.getChildCount(); i++) { table.getChildAt(i).setBackgroundColor(android.graphics.Color.TRANSPARENT); }
		
		// Now we can apply a fake background to activate feedback
		view.setBackgroundColor(android.graphics.Color.BLACK);
	
		// Close the menuview
		mDrawer.closeMenu();
		
		// Wait a bit and trigger the change of location
		new Handler().postDelayed(new Runnable() {
			
			// Runs 100 ms later through a Handler created on the UI thread, after closeMenu has
			// been called.
			public void run() {

				showLoadingInBg();
				renvalix.get(getResources().getStringArray(R.array.api)[AppEnv.production ? 1 :  0] + getString(R.string.ws_billboard_fetch));
				
				// The row's content description holds the cinema id, and a row whose description
				// equals all_id clears the filter. gFilter is read by onRenvalixGetComplete and
				// loadMovieDetails, not by the request itself.
				if (view.getContentDescription().toString().equals(getString(R.string.all_id))) {
					
					gFilter = null;
				} else {
					
					// Filtered by ...
					gFilter = view.getContentDescription().toString();
				}
			}
		}, 100);
	}
			
	public void onClickThreeBars(View view) {
		
		mDrawer.openMenu();
	}
	
	public void onClickDetailsBack(View button) {
		
		findViewById(R.id.three_bars).setVisibility(View.VISIBLE);
		// The button's parent is the panel that gets scaled away; the selected cover becomes
		// visible as the animation starts.
		View v = (View)button.getParent();
		v.startAnimation(scale.inAndSwitch(v, coverflow.getSelectedView()));
	}
	
	public void onClickYoutubeButton(View button) {
		
		try {
			
			// The trailer URL comes from the content description set by loadMovieDetails; when it
			// is null, toString throws and control goes to the catch.
			Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(button.getContentDescription().toString()));    
			startActivity(in);
		
		} catch (Exception e) {

			// Any failure, whether a missing URL or no activity to open it, shows the broken-link
			// toast and reports the exception to analytics.
			showToast(getString(R.string.youtube_broken_link), Gravity.BOTTOM);				// Show notification					
			EasyTracker.getTracker().sendEvent("exception", "billboard_coverflow_onClickYoutube", e.toString(), 1L);	// Report
		}
	}
	
	public void onClickFacebookButton(View button) {
		
		// The tag holds the position stored by onCoverflowItemClick.
		ResponseKeyholder keyholder  = billboard.get(Integer.parseInt(button.getTag().toString()));
		
		facebookLoading.setMessage(getString(R.string.fb_loading));
		facebookLoading.show();
		// Shares the original title and the poster URL with #Q# resolved to AM, whatever the
		// screen density.
		super.share(keyholder.get("movieOriginalTitle"), keyholder.get("movieImageLocalURL").replace("#Q#", "AM"), SHARING_TYPE.BILLBOARD);
	}
	
	
	
	/*
	 * 	
	 * 	U	T	I	L	S
	 * 
	 * ===================================================
	 */
	
	private void updateDialog(String title, String msj) {
		
		// Nothing is shown while activity_running is false; the dialog cannot be cancelled, and
		// its only button opens app_url.
		if (activity_running) {
			
			final String url = getString(R.string.app_url);
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);			 
	        alertDialog.setTitle(title);
	        alertDialog.setMessage(msj);        
	        alertDialog.setPositiveButton(getString(R.string.update_button_ok), new DialogInterface.OnClickListener() {
	        	 
	            public void onClick(DialogInterface dialog,int which) {
		
					Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));    
					startActivity(in);
	            }
	        });
	        alertDialog.setCancelable(false);
	        alertDialog.show();
		}
	}
	private void showToast(String msj, int position) {
	   
		Toast toast = Toast.makeText(this, msj, Toast.LENGTH_SHORT);
		toast.setGravity(position, 0, 0);
		toast.show();
	}
}
