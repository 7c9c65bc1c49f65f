/*
 * Shares a post (name, picture and a description chosen by SHARING_TYPE) to Facebook from any
 * activity built on this class. share() stores the post fields and a params bundle, then opens the
 * active session. Once the session is open, the status callback fetches the current user and
 * presents the native share dialog if it can, or else the web feed dialog built from params. The
 * native dialog's result returns through onActivityResult and the feed dialog's through its
 * listener, and both show a success message and send an analytics event only when a post was made.
 * The lifecycle overrides forward to uiHelper, which exists only once onCreate has run.
 */
package com.telteza.cineplanetchile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.devspark.lpi.AppMessageHelper;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.google.analytics.tracking.android.EasyTracker;

public class FacebookController extends Activity {

	/**
	 * Runs on each session status change; whenever the session is open it requests the user and
	 * presents a share, so it relies on the fields share() sets.
	 */
	private Session.StatusCallback callback;
	private UiLifecycleHelper uiHelper;
	private String picture, name;
	/**
	 * Read by both result handlers, which switch on it, so share() must run before any share
	 * result arrives.
	 */
	private SHARING_TYPE type;
	private Bundle params;
	protected ProgressDialog facebookLoading;

	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		facebookLoading = new ProgressDialog(this);

		final FacebookController controller = this;
		callback = new Session.StatusCallback() {

			@Override
			public void call(Session session, SessionState state, Exception exception) {
				if (session.isOpened()) {
					Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {

						@Override
						public void onCompleted(GraphUser user, Response response) {
							if (user != null) {
								if (FacebookDialog.canPresentShareDialog(getApplicationContext(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
									// Publish the post using the Share Dialog
									FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(controller).setLink(getString(R.string.google_play_url)).setName(name).setPicture(picture).build();
									// Hands the helper the state captured by the enclosing
									// onCreate before the dialog's pending call is tracked, so
									// onActivityResult can match the result to it.
									uiHelper.onCreate(savedInstanceState);
									uiHelper.trackPendingDialogCall(shareDialog.present());
								} else {
									// Fallback: publish the post using the Feed Dialog
									publishFeedDialog();
								}
							}
						}
					});
				}
			}
		};
		uiHelper = new UiLifecycleHelper(this, callback);

	}

	/**
	 * Rebuilds params from scratch on each call. With allowLoginUI true, a login screen may open
	 * first, and its result reaches callback through onActivityResult.
	 */
	protected void share(String name, String picture, SHARING_TYPE type) {
		this.type = type;

		this.name = name;
		this.picture = picture;

		params = new Bundle();

		params.putString("name", this.name);
		params.putString("picture", this.picture);

		switch (type) {
		case BILLBOARD:
			params.putString("description", getString(R.string.fb_share_billboard_description));
			break;
		case COUPON:
			params.putString("description", getString(R.string.fb_share_coupon_description));
			break;
		default:
			break;
		}

		Session.openActiveSession(this, true, callback);
	}

	protected void onResume() {
		super.onResume();
		uiHelper.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	/**
	 * The loading dialog is hidden on every result, whether it came from login or from the share
	 * dialog.
	 */
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		try{
			facebookLoading.hide();	
		}catch(NullPointerException npe){}
		
		// The session, if any, gets the result first so a pending login can complete and reach
		// callback. uiHelper then handles the share dialog's result.
		if (Session.getActiveSession() != null)
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		final FacebookController controller = this;
		uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
			@Override
			public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
				new AppMessageHelper(controller).errorMsg(getString(R.string.fb_share_fail_message));
			}

			@Override
			public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
				// Only the "post" completion gesture counts as a share; any other gesture shows
				// nothing and sends no event.
				String publishId = FacebookDialog.getNativeDialogCompletionGesture(data);
				if (publishId.equals("post")) {
					String message = null;
					switch (type) {
					case BILLBOARD:
						message = getString(R.string.fb_share_billboard_success_message);
						EasyTracker.getTracker().sendEvent("Facebook Share", "Billboard", name, 1L);
						break;
					case COUPON:
						message = getString(R.string.fb_share_coupon_success_message);
						EasyTracker.getTracker().sendEvent("Facebook Share", "Coupon", name, 1L);
						break;
					default:
						break;
					}
					new AppMessageHelper(controller).successMsg(message);
				}
			}
		});
	}

	/**
	 * Adds caption and link to the bundle share() built, so it needs share() to have run first.
	 */
	protected void publishFeedDialog() {
		params.putString("caption", "Cineplanet Chile App");
		params.putString("link", getString(R.string.google_play_url));

		final FacebookController controller = this;
		WebDialog feedDialog = new WebDialog.FeedDialogBuilder(this, Session.getActiveSession(), params).setOnCompleteListener(new WebDialog.OnCompleteListener() {

			@Override
			public void onComplete(Bundle values, FacebookException error) {
				try{
					facebookLoading.hide();	
				}catch(NullPointerException npe){}
				
				// Success needs a post_id in the result; with no error and no post_id, nothing is
				// shown.
				if (error == null) {
					final String postId = values.getString("post_id");
					if (postId != null) {
						String message = null;
						switch (type) {
						case BILLBOARD:
							message = getString(R.string.fb_share_billboard_success_message);
							EasyTracker.getTracker().sendEvent("Facebook Share", "Billboard", name, 1L);
							break;
						case COUPON:
							message = getString(R.string.fb_share_coupon_success_message);
							EasyTracker.getTracker().sendEvent("Facebook Share", "Coupon", name, 1L);
							break;
						default:
							break;
						}

						new AppMessageHelper(controller).successMsg(message);
					}
				} else {
					if (!(error instanceof FacebookOperationCanceledException)) {
						// Any error other than the user cancelling
						new AppMessageHelper(controller).errorMsg(getString(R.string.fb_share_fail_message));
					}
				}
			}
		}).build();
		feedDialog.show();
	}

	/**
	 * Picks the description, the success message and the analytics label of a share.
	 */
	protected enum SHARING_TYPE {
		BILLBOARD, COUPON
	}
}
