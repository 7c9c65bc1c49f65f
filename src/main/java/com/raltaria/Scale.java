package com.raltaria;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;

import com.listeners.ISwitchViewsListener;

/**
 * Scale-in shows the switch view at its start and hides the trigger at its end; only the out
 * animation calls the listener.
 */
public class Scale {

	private Animation in;
	private Animation out;
	
	private View trigger_view;
	private View switch_view;
	
	/**
	 * listener is used only by the out animation, and only when a switch view is set.
	 */
	public Scale(Context context, final ISwitchViewsListener listener, final int animation_id_in, final int animation_id_out) {
		
		// Create animations instances
		in = AnimationUtils.loadAnimation(context, animation_id_in);
		// The in listener never calls the listener, so no onSwitch follows an in or inAndSwitch.
		in.setAnimationListener(new AnimationListener() {				

			// Listeners
			@Override
			public void onAnimationStart(Animation animation) {
				
				// Shown at the start so it is already visible under the trigger view while that
				// view scales.
				if (switch_view != null)
					// Now is visible
					switch_view.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) { }

			@Override
			public void onAnimationEnd(Animation animation) {
				
				// Now is invisible
				trigger_view.setVisibility(View.INVISIBLE);
			}
		});
		

		out = AnimationUtils.loadAnimation(context, animation_id_out);
		out.setAnimationListener(new AnimationListener() {	
			
			// Listeners
			@Override
			public void onAnimationStart(Animation animation) { }

			@Override
			public void onAnimationRepeat(Animation animation) {}

			// The switch view is handed over only after the trigger view is hidden.
			@Override
			public void onAnimationEnd(Animation animation) {
				
				// Now is invisible
				trigger_view.setVisibility(View.INVISIBLE);
				
				// Only trigger the event listener if we have a valid switch view
				if (switch_view != null) {
				
					// Trigger switch listener method
					listener.onSwitch(null, switch_view);
				}
			}
		});
		
		// Nullify views
		trigger_view = null;
		switch_view = null;
	}
	
	
	// Setter
	public Animation in(View trigger_view) {
		
		// Overwrites the views of any animation still running, whose end handler will then act on
		// these.
		this.trigger_view = trigger_view;
		this.switch_view = null;
		
		return in;
	}
	
	
	// Setter
	public Animation out(View trigger_view) {  
		
		this.trigger_view = trigger_view;
		this.switch_view = null;
		
		return out;
	}
	
	
	// Setter: In and Switch with another view
	public Animation inAndSwitch(View trigger_view, View switch_view) {
		
		this.trigger_view = trigger_view;
		this.switch_view = switch_view;
		
		return in;
	}
	
	
	// Setter: Out and Switch with another view
	public Animation outAndSwitch(View trigger_view, View switch_view) {
		
		this.trigger_view = trigger_view;
		this.switch_view = switch_view;
		
		return out;
	}
}
