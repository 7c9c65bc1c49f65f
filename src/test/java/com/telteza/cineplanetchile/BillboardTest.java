/*
 * Robolectric tests of the billboard screen against the local API that the Api helper brings up:
 * launch and header, poster caching, title cutting, movie details and showtimes, the cinema filter
 * in the drawer, trailer links, a lost connection, the forced update dialog, density fallback and
 * the tabs. Most tests start the screen with start, which waits until the coverflow shows the
 * expected number of movies. They then drive views by id or tag and wait on the main looper with
 * Api.waitFor before asserting. Tests that take the API down bring it up again in finally, so
 * later tests find it running.
 */
package com.telteza.cineplanetchile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensanor.coverflow.CoverflowAdapter;

import net.simonvt.menudrawer.MenuDrawer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import imagefetcher.lpi.cache.FileCache;

@RunWith(RobolectricTestRunner.class)
public class BillboardTest {

	/**
	 * Kept so a test can drive the lifecycle itself, as the update test does when it destroys the
	 * screen.
	 */
	private ActivityController<BillboardCoverflow> screen;
	private BillboardCoverflow activity;
	private Gallery coverflow;

	@Before
	public void api() throws Exception {
		// Starts the API only once per JVM; later calls find its stop already stored and do
		// nothing.
		Api.up();
	}

	private void start(int movies) throws Exception {
		screen = Robolectric.buildActivity(BillboardCoverflow.class).setup();
		activity = screen.get();
		coverflow = (Gallery) activity.findViewById(com.rensanor.ui_coverflow.R.id.coverflow);
		// Counts the coverflow's items, not their images, which load later.
		Api.waitFor("billboard", () -> coverflow.getCount() == movies && coverflow.isShown());
	}

	private TextView text(int id) {
		return (TextView) activity.findViewById(id);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private View details() {
		return activity.findViewById(R.id.billboard_details);
	}

	private void openDetails(int position) throws Exception {
		coverflow.setSelection(position);
		// The selection is set first, so the clicked view is the one at that position.
		coverflow.performItemClick(coverflow.getSelectedView(), position, position);
		Api.waitFor("details", () -> details().isShown());
	}

	private String times() {
		LinearLayout wrapper = (LinearLayout) activity.findViewById(R.id.details_time_wrapper);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < wrapper.getChildCount(); i++)
			s.append(((TextView) wrapper.getChildAt(i)).getText()).append('\n');
		return s.toString();
	}

	@Test
	public void launcherShowsBillboardTabBarAndDrawer() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(BillboardCoverflow.class.getName(), launch.getComponent().getClassName());
		start(4);
		assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof MenuDrawer);
		assertTrue(activity.getWindow().getDecorView().findViewWithTag("MyCoupons").isShown());
		assertTrue(activity.findViewById(R.id.three_bars).isShown());
		// The first movie is the selected item at start, so its title heads the screen.
		assertEquals("Galaxia Perdida", text(R.id.header_title).getText().toString());
		// the version is supported: no update dialog
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void postersAreDownloadedCachedAndLoadedFromTheCacheWithoutTheApi() throws Exception {
		start(4);
		Api.waitFor("posters", () -> {
			for (int i = 0; i < 4; i++)
				if (((CoverflowAdapter) coverflow.getAdapter()).getItem(i) == null)
					return false;
			// Five keys must be cached before the API goes down, so the second start has to get
			// everything it shows from files.
			return FileCache.getFileCache(activity).getAllCacheKeys().size() == 5;
		});
		Api.down();
		try {
			// With the API down, the count of 4 can only come from cached data, and item 3's image
			// must load from a file.
			start(4);
			Api.waitFor("posters from the cache", () -> ((CoverflowAdapter) coverflow.getAdapter()).getItem(3) != null);
		} finally {
			// Restored even when a wait times out, so later tests find the API running.
			Api.up();
		}
	}

	@Test
	public void headerCutsLongTitles() throws Exception {
		start(4);
		coverflow.setSelection(1);
		// Waits for the new title rather than a fixed time, since the header follows the selection
		// through the main looper.
		Api.waitFor("selection", () -> text(R.id.header_title).getText().toString().startsWith("La"));
		assertEquals("La Increíble Historia del...", text(R.id.header_title).getText().toString());
	}

	@Test
	public void detailsShowTodaysShowtimesOrTheReleaseDate() throws Exception {
		start(4);
		openDetails(0);
		assertEquals("Galaxia Perdida", text(R.id.details_title).getText().toString());
		assertEquals("Ciencia ficción", text(R.id.details_gender).getText().toString());
		assertEquals("Título original: Lost Galaxy", text(R.id.details_title_orig).getText().toString());
		assertEquals("Director: Ana Ríos", text(R.id.details_director).getText().toString());
		assertEquals("Reparto: Pedro Soto, Lucía Vera", text(R.id.details_actors).getText().toString());
		assertEquals("124 min", text(R.id.details_duration).getText().toString());
		// Today's showtimes start with a ">> Hoy" line, followed by one line per cinema with its
		// times.
		assertTrue(times().startsWith(">> Hoy "));
		assertTrue(times().endsWith("Cine Centro: 15:30 18:00 21:15\nCine Norte: 16:45 20:30\n"));
		// The drawer button hides while the details are open and shows again once they close.
		assertFalse(activity.findViewById(R.id.three_bars).isShown());

		click(R.id.details_back);
		Api.waitFor("details closed", () -> !details().isShown());
		assertTrue(activity.findViewById(R.id.three_bars).isShown());

		openDetails(2);
		// Movie 2 has no showtimes, so the release date is the only line.
		assertEquals("Estreno: 15/01/2027\n", times());
		activity.onBackPressed();
		Api.waitFor("details closed by back", () -> !details().isShown());
		// Back closes the details first and leaves the activity running.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void cinemaRowKeepsThatCinemasMoviesAndShowtimes() throws Exception {
		start(4);
		click(R.id.three_bars);
		MenuDrawer drawer = (MenuDrawer) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		Api.waitFor("drawer", () -> drawer.getDrawerState() == MenuDrawer.STATE_OPEN);

		// Drawer rows are found by content description: "2" selects a single cinema's row and
		// "all" the unfiltered list.
		View norte = find(drawer.getMenuContainer(), "2");
		norte.performClick();
		// Filtering by cinema rebuilds the coverflow with two movies, and their details list only
		// that cinema's times.
		Api.waitFor("Cine Norte's movies", () -> coverflow.getCount() == 2);
		openDetails(1);
		assertEquals("La Increíble Historia del Faro del Fin del Mundo", text(R.id.details_title).getText().toString());
		assertTrue(times().endsWith("\nCine Norte: 14:00 19:10\n"));
		activity.onBackPressed();

		find(drawer.getMenuContainer(), "all").performClick();
		Api.waitFor("every movie", () -> coverflow.getCount() == 4);
	}

	private View find(ViewGroup group, String description) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (description.equals(String.valueOf(v.getContentDescription())))
				return v;
			// Depth-first: the first match wins, and a subgroup holding a match is searched twice,
			// once to test and once to return.
			if (v instanceof ViewGroup && find((ViewGroup) v, description) != null)
				return find((ViewGroup) v, description);
		}
		return null;
	}

	@Test
	public void trailerOpensTheUrlOrShowsTheToastAndReports() throws Exception {
		start(4);
		openDetails(0);
		click(R.id.details_button_youtube);
		// The first movie has a trailer URL, so the click starts a VIEW intent for it.
		Intent trailer = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, trailer.getAction());
		assertEquals("https://www.youtube.com/watch?v=galaxia", trailer.getDataString());
		activity.onBackPressed();
		Api.waitFor("details closed", () -> !details().isShown());

		openDetails(1);
		click(R.id.details_button_youtube);
		// The second movie's click starts nothing; a toast shows instead and the click is logged
		// under the EasyTracker tag.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("No pudimos abrir el tráiler", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowLog.getLogsForTag("EasyTracker").stream().anyMatch(l -> l.msg.contains("billboard_coverflow_onClickYoutube")));
	}

	@Test
	public void lostConnectionShowsThePanelAndATapRetries() throws Exception {
		// Down before the screen is built, so its first request fails.
		Api.down();
		try {
			activity = Robolectric.buildActivity(BillboardCoverflow.class).setup().get();
			Api.waitFor("connection lost", () -> activity.findViewById(R.id.connection_lost).isShown());
			assertTrue(Api.messageShown(activity, "Se perdió la conexión con el servidor"));
		} finally {
			Api.up();
		}
		// The API is back, so tapping the panel reloads the billboard and hides the panel.
		click(R.id.connection_lost);
		coverflow = (Gallery) activity.findViewById(com.rensanor.ui_coverflow.R.id.coverflow);
		Api.waitFor("billboard", () -> coverflow.getCount() == 4 && coverflow.isShown());
		assertFalse(activity.findViewById(R.id.connection_lost).isShown());
	}

	@Test
	public void unsupportedVersionGetsADialogThatOnlyUpdates() throws Exception {
		// Lowers the installed version name so that the app's version check asks for an update.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "0.9";
		start(4);
		Api.waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Not cancelable: back leaves it showing, and the positive button opens the app_url
		// address.
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the posted click work so the store intent is started before it is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(activity.getString(R.string.app_url), store.getDataString());

		// a reply that comes once the screen is gone shows no dialog
		screen.pause().stop().destroy();
		// Called directly after destroy to model a late reply; the latest dialog stays the earlier
		// one.
		activity.onAppUpdateNeeded();
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	@Config(qualifiers = "420dpi")
	public void aDensityOutsideTheListGetsTheNearestPosters() throws Exception {
		// 420dpi is not one of the listed densities, so the adapter picks the poster name of the
		// nearest one.
		start(4);
		Api.coverflow(activity, 4);
		assertTrue(((CoverflowAdapter) coverflow.getAdapter()).getImageName("101").endsWith("poster1_AXH.png"));
	}

	@Test
	public void couponsTabStartsMyCouponsAndBillboardTabDoesNothing() throws Exception {
		start(4);
		// The billboard's own tab starts nothing.
		activity.getWindow().getDecorView().findViewWithTag("BillboardCoverflow").performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		activity.getWindow().getDecorView().findViewWithTag("MyCoupons").performClick();
		assertEquals(MyCoupons.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
