/*
 * Drives library widgets from a TabdroidActivity subclass under Robolectric: a coverflow gallery's
 * item list, the drag-and-drop UFO image and the sensor tables behind it, the tab bar the activity
 * adds, and coloured app messages. JUnit builds a new MyCoupons screen for each test. Widgets are
 * placed in the root of its layout through root(), and the screen counts the UFO and message
 * clicks it receives as their listener. The COrientation tables are read from static fields, and
 * reset() is expected to put them back to 45 and -2.
 */
package com.telteza.cineplanetchile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.devspark.lpi.AppMessageHelper;
import com.devspark.lpi.AppMessageOnClickListener;
import com.rensanor.coverflow.CoverflowAdapter;
import com.rensanor.tabdroid.TabdroidActivity;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import coverflow.lpi.CoverflowLibrary;
import ufo.lpi.UFODD;
import ufo.lpi.UFOOnClickListener;
import ufo.lpi.UFOlpi;
import ufo.sensorfusion.helper.COrientation;

/** CoverflowLibrary, UFOlpi's drag-and-drop UFO, TabdroidActivity and AppMessageHelper as callers use them. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	/** A caller screen; its simple name is a tab's, so the tab bar takes it as the current tab. */
	public static class MyCoupons extends TabdroidActivity implements UFOOnClickListener, AppMessageOnClickListener {
		/**
		 * These counters are raised only by onUFOClicked and onAppMessageClick, which the widgets
		 * call because the screen implements their listener interfaces.
		 */
		int ufoClicks, messageClicks;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The tab bar test finds tabbar_wrapper inside this layout's root, so TabdroidActivity
			// places its bar there.
			setContentView(R.layout.my_coupon_wrapper);
		}

		public void onUFOClicked() {
			ufoClicks++;
		}

		public void onAppMessageClick() {
			messageClicks++;
		}
	}

	/**
	 * setup() creates, starts and resumes the screen before each test uses it.
	 */
	private final MyCoupons screen = Robolectric.buildActivity(MyCoupons.class).setup().get();

	private static Bitmap bitmap(int width) {
		return Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
	}

	private ViewGroup root() {
		// The first child of the content frame is the root view of my_coupon_wrapper, where
		// widgets are added and looked up.
		return (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void coverflowAddsUpdatesAndRemovesItemsAndWrapsOne() throws Exception {
		CoverflowLibrary coverflow = new CoverflowLibrary(screen, root(), R.drawable.image_fallback);
		// One slot is reserved, then given the name "a" and the id "1" at index 0. addItem
		// appends, so b lands at position 1 and the count becomes 2.
		coverflow.setItemsCount(1);
		coverflow.setItemName(0, "a");
		coverflow.setItemId(0, "1");
		Bitmap b = bitmap(10), c = bitmap(20);
		coverflow.addItem("2", "b", b);
		assertEquals(2, coverflow.getCount());
		// Lookups work both ways: position and existence by name, and name by id.
		assertEquals(1, coverflow.getItemPosition("b"));
		assertEquals("b", coverflow.getItemName("2"));
		assertTrue(coverflow.itemExists("b"));

		// updateItem finds the item by its name "a" and replaces its bitmap, so getItem(0) returns
		// c.
		coverflow.updateItem("a", c);
		assertEquals(c, coverflow.getItem(0));
		// While the custom wrapper is set for position 1, getView returns the wrapper layout's
		// RelativeLayout; after removal it is a plain ImageView again.
		coverflow.setCustomItemWrapper(1, R.layout.my_coupon_won_wrapper);
		assertTrue(view(1) instanceof RelativeLayout);
		coverflow.removeCustomItemWrapper(1);
		assertTrue(view(1) instanceof ImageView);

		// Removing index 0 shifts b to position 0, and its id "2" stays with it.
		coverflow.removeItem(0);
		assertEquals(1, coverflow.getCount());
		assertEquals(b, coverflow.getItem(0));
		assertEquals("2", coverflow.getItemId("b"));
		// The gallery's adapter holds the one item left, so removing index 0 through it leaves no
		// items and "b" is no longer found.
		CoverflowAdapter adapter = (CoverflowAdapter) gallery().getAdapter();
		adapter.removeItem(0);
		assertEquals(0, adapter.getCount());
		assertFalse(adapter.itemExists("b"));
	}

	private Gallery gallery() {
		// This id comes from the coverflow library's own R class, not the app's.
		return (Gallery) root().findViewById(com.rensanor.ui_coverflow.R.id.coverflow);
	}

	private View view(int position) {
		// A null convertView makes the adapter build a new view, so each call reflects the wrapper
		// set at that moment.
		return gallery().getAdapter().getView(position, null, gallery());
	}

	private void touch(View view, int action, int x, int y) {
		// The down time, event time and meta state are all 0; only the action and position vary
		// between calls.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void dragAndDropUfoFollowsTheFingerAndClicksInTheCorner() throws Exception {
		FrameLayout frame = new FrameLayout(screen);
		root().addView(frame);
		UFOlpi lpi = new UFOlpi(screen, frame, true);
		UFODD ufo = (UFODD) lpi.getView();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap(50).compress(Bitmap.CompressFormat.PNG, 100, png);
		// The image is a 50 by 50 PNG. After it is decoded, CenterX is ScreenWidth / 2 - 25, the
		// left edge that centres a 50-wide image.
		lpi.setByteContent(png.toByteArray());
		assertEquals(50, ufo.BitmapContent.getWidth());
		assertEquals(ufo.ScreenWidth / 2 - 25, ufo.CenterX);

		// the image starts at the corner: a drag moves it, a release away from the corner sends it back
		touch(ufo, MotionEvent.ACTION_DOWN, 25, 25);
		// While the image is held, SensorFusionMotion is off. Releasing it away from the corner
		// turns it back on and gives no click.
		assertFalse(ufo.SensorFusionMotion);
		touch(ufo, MotionEvent.ACTION_MOVE, 200, 300);
		touch(ufo, MotionEvent.ACTION_UP, 200, 300);
		assertTrue(ufo.SensorFusionMotion);
		assertEquals(0, screen.ufoClicks);
		// back in the centre: it is grabbed there and dropped in the top-left corner, a click
		touch(ufo, MotionEvent.ACTION_DOWN, ufo.CenterX + 25, ufo.CenterY + 25);
		assertFalse(ufo.SensorFusionMotion);
		// Dropping at 40, 40, inside the top-left corner, counts one click on the screen.
		touch(ufo, MotionEvent.ACTION_MOVE, 40, 40);
		touch(ufo, MotionEvent.ACTION_UP, 40, 40);
		assertEquals(1, screen.ufoClicks);

		lpi.setBehavior(R.anim.fadein);
		lpi.hide();
		lpi.show();
		// After setBehavior, show() starts that animation on the UFO view, so the running
		// animation is Behavior.
		assertEquals(ufo.Behavior, ufo.getAnimation());

		// Both the octant and the vision band are shifted. reset() must bring octant 1's end back
		// to 45, matching the (0, 45] octant in RulesTest, and the vision entry back to -2.
		ufo.HSensorFusion.translateOctantRight(10);
		ufo.HSensorFusion.translateVisionUp(0.5f);
		lpi.reset();
		assertEquals(45f, COrientation.DYNAMIC_OCTANT[0][1], 0);
		assertEquals(-2f, COrientation.DYNAMIC_VISION[0][1], 0);
	}

	@Test
	public void tabdroidActivityAddsTheTabBarAndItsTabsStartTheirScreens() throws Exception {
		View bar = root().findViewById(R.id.tabbar_wrapper);
		assertNotNull(bar);
		// The bar's layout rules must include ALIGN_PARENT_BOTTOM, so it sits at the bottom of the
		// root.
		assertTrue(((RelativeLayout.LayoutParams) bar.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0);
		// The tab is found by a tag equal to the target activity's simple name. Robolectric
		// records the started intent instead of launching it, and getNextStartedActivity reads
		// that intent back.
		root().findViewWithTag("BillboardCoverflow").performClick();
		assertEquals(BillboardCoverflow.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	private View message() {
		// The message text's parent is the container whose background holds the colour checked
		// below.
		return (View) screen.getWindow().getDecorView().findViewById(android.R.id.message).getParent();
	}

	@Test
	public void appMessagesShowInTheirColoursAndATapReachesTheScreen() throws Exception {
		AppMessageHelper messages = new AppMessageHelper(screen);
		messages.errorMsg("error");
		// Each kind is checked once it is on screen: errors use R.color.error, successes
		// R.color.success and notifications R.color.green.
		Api.waitFor("error", () -> Api.messageShown(screen, "error"));
		assertEquals(screen.getResources().getColor(R.color.error), ((ColorDrawable) message().getBackground()).getColor());
		messages.successMsg("success");
		Api.waitFor("success", () -> Api.messageShown(screen, "success"));
		assertEquals(screen.getResources().getColor(R.color.success), ((ColorDrawable) message().getBackground()).getColor());
		messages.notificationMsg("note");
		Api.waitFor("note", () -> Api.messageShown(screen, "note"));
		assertEquals(screen.getResources().getColor(R.color.green), ((ColorDrawable) message().getBackground()).getColor());

		// A tap on the container reaches MyCoupons.onAppMessageClick; after that, the message
		// leaves the decor view.
		message().performClick();
		assertEquals(1, screen.messageClicks);
		Api.waitFor("gone", () -> screen.getWindow().getDecorView().findViewById(android.R.id.message) == null);
	}
}
