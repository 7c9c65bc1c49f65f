/*
 * Drives Facebook sharing from the billboard and coupon screens. A share click must show the
 * loading dialog and start the SDK's LoginActivity. A cancelled result must then hide the dialog
 * and leave the active session CLOSED_LOGIN_FAILED. wonCoupons() prepares a coupon screen whose
 * share button shows. The feed-dialog test installs an opened session so that publishFeedDialog()
 * loads its web page, checks that page's URL, and feeds redirects back through the page's
 * WebViewClient. The tests set and read the SDK's static active session.
 */
package com.telteza.cineplanetchile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Gallery;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.LoginActivity;
import com.facebook.NonCachingTokenCachingStrategy;
import com.facebook.Session;
import com.facebook.SessionState;

import java.net.URLDecoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Sharing runs up to what this machine allows: Facebook's servers can't be reached, so the login
 * step is answered here and the feed dialog's answer is the redirect its page would make.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

	@Before
	public void api() throws Exception {
		// Run before each test; the billboard's four-row wait and the coupon helpers below depend
		// on it.
		Api.up();
	}

	/** The share's loading dialog, the SDK's login step, and its result handed to the session. */
	private void shareGoesToTheLogin(FacebookController screen, View share) {
		share.performClick();
		assertTrue(screen.facebookLoading.isShowing());
		// getNextStartedActivityForResult() takes the started activity off Robolectric's queue, so
		// a second call would see the next one, not this login.
		ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());

		// RESULT_CANCELED with no data is what a user backing out of the login hands back; the
		// screen must then hide its dialog, and the session must end as CLOSED_LOGIN_FAILED.
		shadowOf(screen).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		assertFalse(screen.facebookLoading.isShowing());
		assertEquals(SessionState.CLOSED_LOGIN_FAILED, Session.getActiveSession().getState());
	}

	private MyCoupons wonCoupons() throws Exception {
		Api.here();
		MyCoupons coupons = Api.openCoupons();
		Api.coverflow(coupons, 2);
		// A local boolean 'win' is set to true through the first response keyholder, and the
		// coupons are opened again so their coverflow is built with it.
		AppEnv.responseKeyholders.get(0).addBooleanLocalProperty(coupons, "win", true);
		coupons = Api.openCoupons();
		Gallery coverflow = Api.coverflow(coupons, 2);
		// Clicking the selected item at position 0 opens that coupon's details, where the share
		// button must appear.
		coverflow.performItemClick(coverflow.getSelectedView(), 0, 0);
		// A final copy for the lambda, since coupons is reassigned above and so cannot be
		// captured.
		MyCoupons screen = coupons;
		Api.waitFor("won coupon", () -> screen.findViewById(R.id.details_coupon_button_share).isShown());
		return coupons;
	}

	@Test
	public void movieShareOpensTheLoginStep() throws Exception {
		BillboardCoverflow billboard = Robolectric.buildActivity(BillboardCoverflow.class).setup().get();
		Gallery coverflow = (Gallery) billboard.findViewById(com.rensanor.ui_coverflow.R.id.coverflow);
		// The billboard loads asynchronously, so the click waits until the coverflow holds four
		// movies.
		Api.waitFor("billboard", () -> coverflow.getCount() == 4);
		coverflow.performItemClick(coverflow.getSelectedView(), 0, 0);
		shareGoesToTheLogin(billboard, billboard.findViewById(R.id.details_button_facebook));

		// a result that comes with no active session, as after the process was restarted
		Session.setActiveSession(null);
		// onActivityResult is called directly with the SDK's default authorize code; with no
		// active session to hand it to, the screen must still hide its loading dialog.
		billboard.onActivityResult(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, Activity.RESULT_CANCELED, null);
		assertFalse(billboard.facebookLoading.isShowing());
	}

	@Test
	public void wonCouponShareOpensTheLoginStep() throws Exception {
		MyCoupons coupons = wonCoupons();
		shareGoesToTheLogin(coupons, coupons.findViewById(R.id.details_coupon_button_share));
	}

	@Test
	public void feedDialogPostsTheCouponAndTellsHowItWent() throws Exception {
		MyCoupons coupons = wonCoupons();
		// The click starts the login step as in shareGoesToTheLogin; its result is never
		// delivered, and the session built next takes over.
		coupons.findViewById(R.id.details_coupon_button_share).performClick();
		// a logged-in session, as after the login step
		Session session = new Session.Builder(coupons).setTokenCachingStrategy(new NonCachingTokenCachingStrategy()).build();
		// Opening with an existing token moves the session to an opened state without any login
		// activity.
		session.open(AccessToken.createFromExistingAccessToken("token", null, null, AccessTokenSource.TEST_USER, null), null);
		Session.setActiveSession(session);

		coupons.publishFeedDialog();
		// The feed dialog is Robolectric's latest dialog, and its WebView is found by searching
		// the decor view tree.
		WebView page = find((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView());
		// The loaded URL is decoded so the checks below can match the coupon's name, picture and
		// description as plain text.
		String post = URLDecoder.decode(shadowOf(page).getLastLoadedUrl(), "UTF-8");
		assertTrue(post, post.contains("name=Cabritas gratis"));
		assertTrue(post, post.contains("picture=http://127.0.0.1:8089/images/coupon1_AM.png"));
		assertTrue(post, post.contains("description=" + coupons.getString(R.string.fb_share_coupon_description)));

		// No page is served, so the redirect a posted feed would make goes straight to the
		// WebViewClient; a post_id must bring the success message.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "fbconnect://success?post_id=42");
		Api.waitFor("success", () -> Api.messageShown(coupons, coupons.getString(R.string.fb_share_coupon_success_message)));
		assertFalse(coupons.facebookLoading.isShowing());

		coupons.publishFeedDialog();
		page = find((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView());
		// A second dialog gets a redirect carrying error_code and error_msg, which must bring the
		// failure message instead.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "fbconnect://success?error_code=100&error_msg=refused");
		Api.waitFor("failure", () -> Api.messageShown(coupons, coupons.getString(R.string.fb_share_fail_message)));
	}

	/**
	 * Depth-first search for the first WebView under group; a ViewGroup child holding one is
	 * searched twice, once to test and once to return, and null means the tree has none.
	 */
	private static WebView find(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof WebView)
				return (WebView) v;
			if (v instanceof ViewGroup && find((ViewGroup) v) != null)
				return find((ViewGroup) v);
		}
		return null;
	}
}
