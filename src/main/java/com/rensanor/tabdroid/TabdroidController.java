package com.rensanor.tabdroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

/**
 * Tabdroid TabdroidController interface (JAVA)
 */

public class TabdroidController {        
	
	/*
	 * Tabdroid debug
	 */	
	private static final String TAG_CLASS = "tabdroid >";	
	
	
	/*
	 * Tabdroid params
	 */	
	//tabbar main layout (XML @xmlres)	
	private static final String LAYOUT = "tabbar";	
		//tab bar xml id identifier
		private static final String WRAPPER = LAYOUT + "_wrapper";
		//tab bar xml color code identifier
		private static final String BG_ACTIVE = LAYOUT + "_bg_active";		
	/**
	 * "%" is replaced by the loop index, e.g. 0 gives "tabbar_0_activity".
	 */
	private static final String SEED = LAYOUT + "_%_activity";
	
			
	
	//transition flag
	private static final String TRANSITION = LAYOUT + "_transition_activity";
	
	/**
	 * After turnOn this is the view passed in, because inflate with attachToRoot true returns the
	 * parent. Tag lookups still reach the tab bar inside it.
	 */
	private View tabbar;
	/**
	 * Only a click on the tab whose name equals this is routed through the transition activity.
	 */
	private String transition_to_activity = "";
	private Context ctx;
	/**
	 * 0 means targets are started without setting flags.
	 */
	private int intentFlags;
	
	/**
	 * ctx must be an Activity. Tab clicks cast it, and its simple class name picks the active tab.
	 */
	public TabdroidController(Context ctx) {
		this.ctx = ctx;
	}
	
	/**
	 * Setting transition activity
	 * @param String
	 */
	public void setTransitionToActivityWithTagIdentifier(String activity) {
		this.transition_to_activity = activity;
	}
	
	/**
	 * Setting intent flags
	 * @param int
	 */
	public void setIntentFlags(int flags) {
		this.intentFlags = flags;
	}	
	
	
	/**
     * Activating tabbar
     * @param View
     */
    public boolean turnOn(View view) { 
    	    	
    	//XML layout identifier
    	int tabbar_layout_identifier = this.ctx.getResources().getIdentifier(
    			LAYOUT, "layout", this.ctx.getPackageName());
    	//XML id identifier
    	int tabbar_wrapper_identifier = this.ctx.getResources().getIdentifier(
    			WRAPPER, "id", this.ctx.getPackageName());
    	
    	// If the "tabbar" layout or the "tabbar_wrapper" id is missing, nothing is inflated and
    	// false is returned.
    	if (tabbar_layout_identifier == 0) return false;
    	if (tabbar_wrapper_identifier == 0) return false;
    	
		//parsing internal layout        	
    	this.tabbar = ((LayoutInflater) this.ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
    			.inflate(tabbar_layout_identifier, ViewGroup.class.cast(view), true); 
    	
    	// view must be a ViewGroup, or the cast above throws.
    	ViewGroup tabbar_wrapper = ViewGroup.class.cast(this.tabbar.findViewById(tabbar_wrapper_identifier));
    	
    	//just a rules
    	try {   
        	// Succeeds only when the wrapper's parent is a RelativeLayout. Otherwise the failure
        	// is logged and the bar keeps its layout position.
        	RelativeLayout.LayoutParams params = RelativeLayout.LayoutParams.class.cast(tabbar_wrapper.getLayoutParams());
        	
        	params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        	//Setting bottom rule to bottom tabbar view
        	tabbar_wrapper.setLayoutParams(params);
    	
    	} catch (Exception e) {
        	Log.d(TAG_CLASS, e.toString());        		
    	}
    	    	        	
    	//childrens
    	int size = tabbar_wrapper.getChildCount();        	
    	     	               
    	//getting caller class name and assigning identifier colors
    	if (this.setCurrentState() == true) {
    		//and assigning clicks events
            for (int i = 0; i < size; i++) {
            	// setViewChildsClickEvents always returns true, so every index up to the child
            	// count is tried. Tabs are matched by string resources, not by child position.
            	if (!this.setViewChildsClickEvents(i)) {
            		return false;
            	}            	
            }            
            
    	} else {
    		// No tab is tagged with the activity's name, so no click events are set.
    		return false;
    	}    	
    	
    	return true;
    }
    
    
    /**
     * Set current activiy and focus state
     * @return boolean
     */
    private boolean setCurrentState() {
    	//getting caller class name
    	View button;
		try {
			button = this.tabbar.findViewWithTag(this.ctx.getClass().getSimpleName());
		
    	} catch (NullPointerException e) {
    		Log.d(TAG_CLASS, e.toString());
    		return false;
    	}
    	
    	//switching innerview of ViewFlipper
    	try {
        	ViewFlipper vf = ViewFlipper.class.cast(button);
        	// Tabs that are not ViewFlippers skip the flip but still get the active background.
        	vf.showNext();
    	} catch (ClassCastException e) {
    		Log.d(TAG_CLASS, e.toString());
    	} catch (NullPointerException e) {
    		Log.d(TAG_CLASS, e.toString());
    		return false;
    	}        	              
    	              
    	//changing focus
    	int bg_button_identifier = this.ctx.getResources().getIdentifier(
    			BG_ACTIVE, "drawable", this.ctx.getPackageName());    	 
    	
    	if (bg_button_identifier != 0) {
	    	button.setBackgroundResource(
	    			bg_button_identifier);
    	}    	    	
        	
        return true;
	}
    
    
    /**
     * Paring XML id's with String identifiers and setting events 
     * @param int
     * @return boolean
     */
    private boolean setViewChildsClickEvents(int i) {
    	//asigning click event foreach button
    	//searching the XML id identifier
    	String activity_code = SEED.replace("%", String.valueOf(i));
    	
    	int activity_tag_identifier = this.ctx.getResources()
    			.getIdentifier(activity_code, "string", this.ctx.getApplicationInfo().packageName);
		
		if (activity_tag_identifier != 0) {
			//getting the string to parse class . . . only names
			final String activity_name = this.ctx.getString(activity_tag_identifier);
			
			//adding listener to corresponding tab
	    	try {
	    		this.tabbar.findViewWithTag(activity_name).setOnClickListener(new View.OnClickListener() {               
	                @Override
	                public void onClick(View v) {	                                    	    	                    	    	    	    	
	                    
	                	//Skipping the tab of the current activity
	                	String[] classComponents = ((Activity)ctx).getComponentName().getClassName().split("\\.");
	                	
	                	// Compares the last segment of the class name, e.g. "com.app.Home" gives
	                	// "Home", so clicking the current tab does nothing.
	                	if (classComponents[classComponents.length - 1].equals(activity_name)) return;
	                	
	                	try {		                			                        	          	
	                		
	                		// The transition path needs both a matching tab and the
	                		// "tabbar_transition_activity" string. Otherwise the target is started
	                		// directly.
	                		int activity_transition_tag_identifier = ctx.getResources()
	                    			.getIdentifier(TRANSITION, "string", ctx.getApplicationInfo().packageName);
	                    	
	                		//Checking transition tag
	                		if (transition_to_activity.equals(activity_name) && activity_transition_tag_identifier != 0) {
	                			
	                			String transition_activity_name = ctx.getString(activity_transition_tag_identifier);
	                			
	                			//Assigned intent with corresponding tag name								            	
                            	Intent transitionIntent = new Intent(v.getContext(), Class.forName(ctx.getPackageName() + "." + transition_activity_name));
                            	
                            	//transition activity is not kept in history
                            	transitionIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            	
                            	//putting target and flags
                            	Bundle b = new Bundle();
                            	// The transition activity receives the real target under
                            	// "activity" and intentFlags under "flags". NO_HISTORY keeps it
                            	// off the back stack.
                            	b.putInt("flags", intentFlags);
                            	b.putString("activity", activity_name);
                            	transitionIntent.putExtras(b);
                            	
                            	//fire intent
                            	ctx.startActivity(transitionIntent);
                            
	                		} else {
		                		
	                			//Assigned intent with corresponding tag name
		                		if (intentFlags == 0) {
		                			// Activity classes must sit directly under the app package. An
		                			// unknown name is only logged.
		                			ctx.startActivity(new Intent(v.getContext(), Class.forName(ctx.getPackageName() + "." + activity_name)));
		                		} else { 
		                			ctx.startActivity(new Intent(v.getContext(), Class.forName(ctx.getPackageName() + "." + activity_name)).setFlags(intentFlags));
		                        }            			                		
	                		}
		        		
	                    } catch (ClassNotFoundException e) {
	                    	Log.d(TAG_CLASS, e.toString());
	                    
	                    } catch (NullPointerException e) {
	                    	Log.d(TAG_CLASS, e.toString());
	                    }
	                }
	            });
	    	
	    	} catch (NullPointerException e) {
	    		Log.d(TAG_CLASS, e.toString());
	    	}
		}
		
		return true;
	}
    
}
