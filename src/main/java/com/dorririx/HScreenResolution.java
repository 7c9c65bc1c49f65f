package com.dorririx;

import android.content.Context;
import android.util.DisplayMetrics;

public class HScreenResolution {

	// return the screen metrics (size in pixels and density) of the given context
	public DisplayMetrics getMetrics(Context ctx) {

		DisplayMetrics metrics = new DisplayMetrics();
		metrics.setTo(ctx.getResources().getDisplayMetrics());
		return metrics;
	}
}
