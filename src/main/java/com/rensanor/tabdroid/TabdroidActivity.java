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
 * Tabdroid TabdroidActivity extends Activity to add a new DRY "tab-bar" component.  
 */

public class TabdroidActivity extends Activity {      	
	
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
	
	//view builder	
	private static final String SEED = LAYOUT + "_%_activity";
	/**
	 * Holds the content root, not the inflated tab bar, because inflate with attachToRoot true
	 * returns the parent. Tag lookups still reach the tab bar inside it.
	 */
	private View tabbar;
	
   	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
    }
    
    
    /**
     * Android... my setContentView needs to be DRY!
     */
    @Override
    public void setContentView(int layoutResID) {
    	// Must run first so the new layout's root exists as child 0 of android.R.id.content.
    	super.setContentView(layoutResID);    	    	    	    	    	
    	
    	//XML layout identifier
    	int tabbar_layout_identifier = getResources().getIdentifier(
    			LAYOUT, "layout", getPackageName());
    	//XML id identifier
    	int tabbar_wrapper_identifier = getResources().getIdentifier(
    			WRAPPER, "id", getPackageName());
    	
    	// Without a "tabbar" layout and a "tabbar_wrapper" id, the layout is shown with no tab
    	// bar.
    	if (tabbar_layout_identifier != 0 && tabbar_wrapper_identifier != 0) {
    		//parsing internal layout
        	ViewGroup content_view = (ViewGroup) ((ViewGroup) this.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        	// The root of layoutResID must be a ViewGroup; the tab bar is added to it as its last
        	// child.
        	this.tabbar = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(tabbar_layout_identifier, content_view, true); 
        	ViewGroup tabbar_wrapper = (ViewGroup) this.tabbar.findViewById(tabbar_wrapper_identifier);
        	
        	//just a rules
        	try {   
            	// The cast only succeeds when the wrapper sits in a RelativeLayout. Otherwise the
            	// failure is logged and the bar keeps its layout position.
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
                	// The child count only bounds the index; tabs are matched by string resources,
                	// not by child position. This call always returns true, so every index is
                	// tried.
                	if (!this.setViewChildsClickEvents(i)) break;
                }
        	}
    	}
    }  
    
    
    /**
     * Set current activtiy and focus state
     * @return boolean
     */
    private boolean setCurrentState() {
    	//getting caller class name
    	View button;
		try {
			// The current tab is the view tagged with this activity's simple class name.
			button = this.tabbar.findViewWithTag(getClass().getSimpleName());
		
    	} catch (NullPointerException e) {
    		Log.d(TAG_CLASS, e.toString());
    		return false;
    	}
    	
    	//switching innerview of ViewFlipper
    	try {
        	ViewFlipper vf = ViewFlipper.class.cast(button);
        	// Tabs that are not ViewFlippers skip the flip but still get the active background. A
        	// missing tab returns false, and then no click events are set.
        	vf.showNext();
    	} catch (ClassCastException e) {
    		Log.d(TAG_CLASS, e.toString());
    	} catch (NullPointerException e) {
    		Log.d(TAG_CLASS, e.toString());
    		return false;
    	}        	              
    	              
    	//changing focus 
    	int bg_button_identifier = getResources().getIdentifier(BG_ACTIVE, "drawable", getPackageName());
    	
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
    	// Index 2 looks up the string resource "tabbar_2_activity".
    	int activity_tag_identifier = getResources()
    			.getIdentifier(activity_code, "string", getApplicationInfo().packageName);
		
		if (activity_tag_identifier != 0) {
			//getting the string to parse class . . . only names
			final String activity_name = getString(activity_tag_identifier);
			
			//adding listener to corresponding tab
	    	try {
	    		// The string value is both the tab's tag and an activity class name directly under
	    		// the app package. A missing tab is logged and skipped.
	    		this.tabbar.findViewWithTag(activity_name).setOnClickListener(new View.OnClickListener() {               
	                // Brings an existing instance of the target to the front instead of stacking a
	                // new one. An unknown class name is only logged.
	                @Override
	                public void onClick(View v) { 
	                	    	                    	    	    	    	
	                	//listening whatever event.
	                    try {		                			                        	          	
	                		//Assigned intent with corresponding tag name
	                    	TabdroidActivity.this.startActivity(new Intent(v.getContext(), Class.forName(getPackageName() + "." + activity_name)).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
	                    
	        		        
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
