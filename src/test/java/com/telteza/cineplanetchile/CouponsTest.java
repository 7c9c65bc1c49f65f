/*
 * Robolectric tests of the coupons screen, reached through the billboard's coupons tab with the
 * phone at a fixed network location: which coupons show, their details, location errors, density
 * fallback, and a won coupon's life through play, activation, countdown, expiry and deletion.
 * Before each test the API is up, the device gets a new ANDROID_ID, and GameTest prepares media
 * and sensors for the game. Helpers wait on the main looper for every screen change. A coupon's
 * won state is read from the child count of its item view and from its local "win" property.
 */
package com.telteza.cineplanetchile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.rensanor.coverflow.CoverflowAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

import renvalix.lpi.keyholders.ResponseKeyholder;

@RunWith(RobolectricTestRunner.class)
public class CouponsTest {

	private MyCoupons coupons;
	private Gallery coverflow;

	@Before
	public void api() throws Exception {
		Api.up();
		// A different ANDROID_ID each test, so activations made on an earlier test's device are
		// not counted against this one.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + System.nanoTime());
		GameTest.mediaAndSensors(true);
	}

	private void open() throws Exception {
		// Set before opening, since the screen reads the last known network location to choose its
		// coupons.
		Api.here();
		coupons = Api.openCoupons();
		// Two coupons, each with its image loaded.
		coverflow = Api.coverflow(coupons, 2);
	}

	private TextView text(int id) {
		return (TextView) coupons.findViewById(id);
	}

	private View details() {
		return coupons.findViewById(R.id.my_coupons_details_wrapper);
	}

	private void openDetails(int position) throws Exception {
		coverflow.setSelection(position);
		// Waits for the selection to settle, so the click targets that position.
		Api.waitFor("selection", () -> coverflow.getSelectedItemPosition() == position);
		coverflow.performItemClick(coverflow.getSelectedView(), position, position);
		Api.waitFor("details", () -> details().isShown());
	}

	private void closeDetails() throws Exception {
		coupons.onBackPressed();
		Api.waitFor("details closed", () -> !details().isShown());
	}

	private boolean wonWrapper(int position) {
		// A fresh item view with two children marks a won coupon; any other count means not won.
		return ((ViewGroup) coverflow.getAdapter().getView(position, null, coverflow)).getChildCount() == 2;
	}

	/** Plays coupon 0 and takes the win screen's button, back to a new coupons screen. */
	private void winCoupon0() throws Exception {
		openDetails(0);
		coupons.findViewById(R.id.details_coupon_button_play).performClick();
		TransitionGame transition = Api.next(coupons, TransitionGame.class);
		// The transition screen starts the game only as the looper runs, so wait for its next
		// activity.
		Api.waitFor("game", () -> shadowOf(transition).peekNextStartedActivity() != null);
		Game game = Api.next(transition, Game.class);
		((ViewGroup) ((ViewFlipper) game.findViewById(R.id.game_end_wrapper)).getChildAt(0)).getChildAt(1).performClick();
		TransitionGame end = Api.next(game, TransitionGame.class);
		Api.waitFor("coupons", () -> shadowOf(end).peekNextStartedActivity() != null);
		// A new MyCoupons instance, so the coverflow is looked up again on it.
		coupons = Api.next(end, MyCoupons.class);
		coverflow = Api.coverflow(coupons, 2);
	}

	@Test
	public void couponsNearTheLocationShowWithTheirImages() throws Exception {
		open();
		// coupon 203 is far from here
		assertEquals("201", AppEnv.responseKeyholders.get(0).get("id"));
		assertEquals("202", AppEnv.responseKeyholders.get(1).get("id"));
		// The first coupon is selected at start, so its title shows.
		assertEquals("Cabritas gratis", text(R.id.coupon_title).getText().toString());
		assertFalse(wonWrapper(0));
	}

	@Test
	public void detailsShowTheInstructionsAndPlayAndBackClosesThem() throws Exception {
		open();
		openDetails(0);
		assertEquals("Cabritas gratis", text(R.id.details_coupon_title).getText().toString());
		assertEquals("Dulcería Centro", text(R.id.details_coupon_brand_name).getText().toString());
		assertTrue(text(R.id.details_coupon_instructions).getText().toString().contains("antes de 30 segundos"));
		// Page 0 of the flipper is the play page of a coupon not won; a won one shows page 1 with
		// the delete button.
		assertEquals(0, ((ViewFlipper) coupons.findViewById(R.id.my_coupon_details_flipper)).getDisplayedChild());
		assertTrue(coupons.findViewById(R.id.details_coupon_button_play).isShown());
		assertFalse(coupons.findViewById(R.id.details_button_delete).isShown());
		closeDetails();
		assertTrue(text(R.id.coupon_title).isShown());
		assertFalse(coupons.isFinishing());
	}

	@Test
	public void noLocationProviderShowsTheLocationErrorAndATapRetries() throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Without the network provider there is no location, so the error panel and its AppMsg
		// show.
		shadowOf(lm).removeProvider(LocationManager.NETWORK_PROVIDER);
		coupons = Api.openCoupons();
		Api.waitFor("location error", () -> coupons.findViewById(R.id.connection_lost).isShown());
		assertTrue(Api.messageShown(coupons, "No pudimos obtener tu ubicación"));

		// The location is back before the tap, so the retry finds it and the two coupons load.
		Api.here();
		coupons.findViewById(R.id.connection_lost).performClick();
		coverflow = Api.coverflow(coupons, 2);
		assertFalse(coupons.findViewById(R.id.connection_lost).isShown());
	}

	@Test
	public void aLocationProviderThatThrowsShowsTheLocationErrorAndATapRetries() throws Exception {
		BillboardCoverflow billboard = Robolectric.buildActivity(BillboardCoverflow.class).setup().get();
		billboard.getWindow().getDecorView().findViewWithTag("MyCoupons").performClick();
		// Built but not set up, so the location service can be replaced before onCreate asks for
		// it.
		ActivityController<MyCoupons> screen = Robolectric.buildActivity(MyCoupons.class, shadowOf(billboard).getNextStartedActivity());
		LocationManager real = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		ShadowContextImpl context = Shadow.extract(screen.get().getBaseContext());
		// A LocationManager built on the real manager's internal service, whose
		// getLastKnownLocation always throws SecurityException.
		context.setSystemService(Context.LOCATION_SERVICE, new LocationManager(RuntimeEnvironment.getApplication(), ReflectionHelpers.getField(real, "mService")) {
			@Override
			public Location getLastKnownLocation(String provider) {
				throw new SecurityException("no location");
			}
		});
		coupons = screen.setup().get();
		Api.waitFor("location error", () -> Api.messageShown(coupons, "No pudimos obtener tu ubicación"));
		assertTrue(coupons.findViewById(R.id.connection_lost).isShown());
		// The loading indicator is gone once the error shows.
		assertFalse(coupons.findViewById(R.id.loading_in_backgroud).isShown());

		coupons.findViewById(R.id.connection_lost).performClick();
		// The service still throws, so the retry fails again and the panel stays.
		assertTrue(coupons.findViewById(R.id.connection_lost).isShown());
	}

	@Test
	@Config(qualifiers = "ldpi")
	public void aDensityOutsideTheListGetsTheNearestImages() throws Exception {
		open();
		// ldpi is outside the list, so the image name of the nearest listed density is chosen.
		assertTrue(((CoverflowAdapter) coverflow.getAdapter()).getImageName("201").endsWith("coupon1_AM.png"));
	}

	@Test
	public void wonCouponIsActivatedOnceKeptAndDeleted() throws Exception {
		open();
		winCoupon0();
		assertTrue(wonWrapper(0));

		openDetails(0);
		assertEquals(1, ((ViewFlipper) coupons.findViewById(R.id.my_coupon_details_flipper)).getDisplayedChild());
		assertTrue(coupons.findViewById(R.id.details_button_delete).isShown());
		// The activation code arrives from the API later and has eight characters.
		Api.waitFor("activation code", () -> text(R.id.coupon_won_activation_code).length() == 8);
		String acode = text(R.id.coupon_won_activation_code).getText().toString();
		// Coupon 201 lasts 3600 s, so a fresh activation counts down from 01:00:00 and reads
		// 00:59:5x within seconds.
		Api.waitFor("countdown", () -> text(R.id.details_coupon_countdown_text).getText().toString().matches("00:59:5\\d"));
		closeDetails();

		// opened again: the stored code, with no second activation (which the API would refuse)
		openDetails(0);
		assertEquals(acode, text(R.id.coupon_won_activation_code).getText().toString());
		// Gives any second activation request time to come back, so the wait below would see its
		// message.
		Thread.sleep(300);
		Api.waitFor("no message", () -> !Api.messageShown(coupons, "Este cupón ya fue activado en este teléfono"));

		coupons.findViewById(R.id.details_button_delete).performClick();
		Api.waitFor("deleted", () -> !details().isShown());
		assertFalse(wonWrapper(0));
		// Deleting clears the stored win flag as well as the item's won layout.
		assertFalse(AppEnv.responseKeyholders.get(0).getBooleanLocalProperty(coupons, "win"));

		// won again on this device: the API refuses a second activation, and the error shows
		winCoupon0();
		openDetails(0);
		// This time the API refuses the activation, and its error 2002 shows as the AppMsg.
		Api.waitFor("error 2002", () -> Api.messageShown(coupons, "Este cupón ya fue activado en este teléfono"));
	}

	@Test
	public void wonCouponLosesItsWinWhenItsTimeIsUp() throws Exception {
		open();
		long now = SystemClock.elapsedRealtime();
		ResponseKeyholder popcorn = AppEnv.responseKeyholders.get(0), tickets = AppEnv.responseKeyholders.get(1);
		// coupon 201 was won 4000 s ago (it lasts 3600 s); coupon 202 has 5 s left of its 7200 s
		popcorn.addBooleanLocalProperty(coupons, "win", true);
		// Example: 4000 s since activation against a 3600 s life leaves it 400 s past its end.
		popcorn.addLongLocalProperty(coupons, "activation_date", now - 4000_000);
		tickets.addBooleanLocalProperty(coupons, "win", true);
		// 7195 s of its 7200 s are used, so its countdown ends about 5 s later.
		tickets.addLongLocalProperty(coupons, "activation_date", now - 7195_000);
		open();
		// Still within its time, coupon 202 keeps its won layout.
		assertTrue(wonWrapper(1));

		// the expired one, selected first, has lost its win
		Api.waitFor("expired win removed", () -> !wonWrapper(0));
		assertFalse(AppEnv.responseKeyholders.get(0).getBooleanLocalProperty(coupons, "win"));

		// the other one counts down in its details, shows "activated" (it has no code), and ends
		openDetails(1);
		Api.waitFor("activated", () -> text(R.id.coupon_won_activation_code).getText().toString().equals("Cupón activado"));
		// The countdown reaching zero closes the details and drops the win.
		Api.waitFor("countdown end", () -> !details().isShown());
		assertFalse(wonWrapper(1));
		assertFalse(AppEnv.responseKeyholders.get(1).getBooleanLocalProperty(coupons, "win"));
	}
}
