package com.devspark.lpi;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.devspark.appmsg.AppMsg;
import com.devspark.appmsg.R;

/**
 * Shows one message at a time and forwards taps to the context when it implements
 * AppMessageOnClickListener. The context must be an Activity, because every message method casts
 * it.
 */
public class AppMessageHelper implements View.OnClickListener{

	 /**
	  * A value of 0 means no parent is set, so messages use the default placement.
	  */
	 int parentId = 0;
	 Context ctx; 
	
	public AppMessageHelper(Context ctx){		
		 
		this.ctx   = ctx;		
	}
	 
	public AppMessageHelper(Context ctx, int parentId){		
		
		//set parent view id (from calling activity / fragment or any)		
		this.parentId = parentId;	
		//set context
		this.ctx = ctx;
		
	}
	
	// set an error message
	public void errorMsg(String msg){
		
		// Dismisses any message still showing, so at most one is visible.
		AppMsg.cancelAll();
		// Error and notification messages are sticky, while success messages last LENGTH_LONG.
		AppMsg appMsg = AppMsg.makeText( (Activity)ctx, msg, new AppMsg.Style(AppMsg.LENGTH_STICKY,R.color.error), R.layout.sticky);
        
		//set parent view if it is set
		if(parentId > 0)
		if(ctx.getResources().getResourceName(parentId) != null) appMsg.setParent(parentId);
		//attach Listener
		appMsg.getView().setOnClickListener(this);
		appMsg.show();
		
	}
	
	// set a success message
	public void successMsg(String msg){		
		AppMsg.cancelAll();
		AppMsg appMsg = AppMsg.makeText( (Activity)ctx,msg, new AppMsg.Style(AppMsg.LENGTH_LONG,R.color.success),  R.layout.sticky );
        		
		//set parent view if it is set
		if(parentId > 0)
		if(ctx.getResources().getResourceName(parentId) != null) appMsg.setParent(parentId);
		//attach Listener
		appMsg.getView().setOnClickListener(this);
		appMsg.show();
		
	}
	
	// set a notification message
	public void notificationMsg(String msg){		
		AppMsg.cancelAll();
		AppMsg appMsg = AppMsg.makeText( (Activity)ctx,msg, new AppMsg.Style(AppMsg.LENGTH_STICKY,R.color.green),  R.layout.sticky );
        		
		//set parent view if it is set
		if(parentId > 0)
		if(ctx.getResources().getResourceName(parentId) != null) appMsg.setParent(parentId);
		//attach Listener
		appMsg.getView().setOnClickListener(this);
		appMsg.show();
		
	}


	/**
	 * Taps on any message dismiss every message. The callback is then invoked only if the context
	 * implements AppMessageOnClickListener, and any other context is silently skipped.
	 */
	@Override
	public void onClick(View v) {
		
		AppMsg.cancelAll();	
		//check if Context wants to handle the click 
		try{
			
			((AppMessageOnClickListener) ctx).onAppMessageClick();
			
		}catch(ClassCastException e){
			//do nothing
		}
		
	}
	
	
}
