/*
 * Callbacks that CoverflowLibrary sends to its Context for item selection, clearing and clicks.
 */
package coverflow.lpi;

import android.view.View;

public interface CoverflowListener {
	public abstract void onCoverflowItemSelected(View v, int position);
	public abstract void onCoverflowNothingSelected();
	public abstract void onCoverflowItemClick(View v, int position);
}
