package com.raltaria;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;

import com.listeners.ISwitchViewsListener;

/**
 * Plays a pair of view animations loaded from resources and, when a switch view is set, passes
 * that view to the listener once an animation ends.
 */
public class Fade {

	/**
	 * Each animation is loaded once and reused for every call below.
	 */
	private Animation in;
	private Animation out;
	
	/**
	 * Shared by both animations, so every setter call replaces the views that any pending
	 * animation will touch when it ends.
	 */
	private View trigger_view;
	private View switch_view;
	
	/**
	 * listener may be null as long as only in() and out() are used, since it is only called when a
	 * switch view is set.
	 */
	public Fade(Context context, final ISwitchViewsListener listener, final int animation_id_in, final int animation_id_out) {
		
		// Create animations instances
		in = AnimationUtils.loadAnimation(context, animation_id_in);
		// When it ends, the trigger view becomes visible and the switch view, if any, goes to the
		// listener with a null trigger argument.
		in.setAnimationListener(new AnimationListener() {				

			// Listeners
			@Override
			public void onAnimationStart(Animation animation) { }

			@Override
			public void onAnimationRepeat(Animation animation) { }

			@Override
			public void onAnimationEnd(Animation animation) {
				
				// Now is visible
				trigger_view.setVisibility(View.VISIBLE);
				
				// Only trigger the event listener if we have a valid switch view
				if (switch_view != null) {
					
					// Trigger switch listener method
					listener.onSwitch(null, switch_view);
				}
			}
		});

		out = AnimationUtils.loadAnimation(context, animation_id_out);
		// Same as the in listener, but the trigger view ends invisible.
		out.setAnimationListener(new AnimationListener() {	
			
			// Listeners
			@Override
			public void onAnimationStart(Animation animation) { }

			@Override
			public void onAnimationRepeat(Animation animation) {}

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
		
		// Must be set before the returned animation ends, because both end handlers dereference
		// trigger_view.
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
