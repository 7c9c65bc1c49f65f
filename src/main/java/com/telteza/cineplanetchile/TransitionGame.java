/*
 * Shows a short start-game or end-game screen chosen by the "next" extra, then after 400 ms opens
 * the next activity with fade transitions. With next 0 it starts Game and forwards couponIndex and
 * couponBitmap; otherwise it returns to MyCoupons.
 */
package com.telteza.cineplanetchile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;

public class TransitionGame extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getInt returns 0 when "next" is absent, so an intent without it takes the start-game
		// path.
		if(getIntent().getExtras().getInt("next") == 0){

			setContentView(R.layout.activity_transition_start_game);
		} else {

			setContentView(R.layout.activity_transition_end_game);
		} 

		// Wait briefly, then move on to the next screen
		Handler handler = new Handler();

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if(getIntent().getExtras().getInt("next") == 0){
					Intent i = new Intent(TransitionGame.this,Game.class);
					// Forwarded as a String, matching the type MyCoupons.onClickPlay uses when it
					// adds it.
					i.putExtra("couponIndex", getIntent().getExtras().getString("couponIndex"));
					i.putExtra("couponBitmap",(Bitmap)getIntent().getParcelableExtra("couponBitmap"));
					startActivity(i);
					overridePendingTransition(R.anim.fadein_transition, R.anim.fadeout_transition);
				}
				else {
					Intent i = new Intent(TransitionGame.this,MyCoupons.class);
					startActivity(i);
					overridePendingTransition(R.anim.fadein_transition, R.anim.fadeout_transition);
				}

			}
		}, 400);


	}

}
