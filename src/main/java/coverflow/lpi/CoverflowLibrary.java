package coverflow.lpi;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.rensanor.coverflow.Coverflow;
import com.rensanor.coverflow.CoverflowAdapter;
import com.rensanor.coverflow.LPIEnvironment;
import com.rensanor.ui_coverflow.R;

/**
 * Wraps a Coverflow view and its adapter, and forwards selection and click events to the Context
 * when it implements CoverflowListener.
 */
public class CoverflowLibrary implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

	// Log info
	private static final String TAG = "CoverflowLibrary > ";
	/**
	 * Cast to CoverflowListener on every event; if it does not implement it, events are dropped
	 * and only logged in staging mode.
	 */
	private Context gCtx;
	public boolean isItemDisplayed = false;

	/**
	 * Set only by onItemSelected, so it stays 0 until the first selection.
	 */
	private int currentItemIndex;

	private CoverflowAdapter adapter;
	private Coverflow coverflow;

	/** Constructors and initialization methods **/

	public CoverflowLibrary (Context ctx, View parentView, int fallbackRes) {
		this.gCtx = ctx;
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	

		// Inflate view
		View view = inflater.inflate(R.layout.coverflow, (ViewGroup) parentView, true);

		// Instantiate adapter and coverflow
		adapter = new CoverflowAdapter(ctx);
		// inflate with attachToRoot true returns parentView, so this lookup searches the whole
		// parent.
		coverflow = (Coverflow) view.findViewById(R.id.coverflow);

		// Coverflow config
		coverflow.setSpacing(0);
		coverflow.setSelection(0);
		coverflow.setMaxRotationAngle(0);
		coverflow.setAdapter(adapter);
		coverflow.setOnItemClickListener(this);
		coverflow.setOnItemSelectedListener(this);

		// Adapter config
		adapter.setImageFallback(fallbackRes);
		// Refresh after setting the fallback so existing item views are rebuilt with it.
		adapter.notifyDataSetChanged();
	}

	/** Public pass-through interface **/

	// Coverflow visibility
	public void show () {
		this.coverflow.setVisibility(View.VISIBLE);
	}

	public void hide () {
		// INVISIBLE keeps the view's space in the layout.
		this.coverflow.setVisibility(View.INVISIBLE);
	}

	// Enable/disable debug output
	public void debuging (boolean val) {
		// Static flag, so this switches logging for every instance sharing LPIEnvironment.
		LPIEnvironment.staging = val;
	}

	// Scrolling
	public void enabled (boolean val) {
		this.coverflow.scrollingEnabled(val);
	}

	// Maximum rotation angle
	public void setRotation (int degrees) {
		this.coverflow.setMaxRotationAngle(degrees);
	}

	// Spacing between items
	public void setSpacing (int space) {
		this.coverflow.setSpacing(space);
	}

	// Image size
	public void setImageSize (int[] metrics) {
		this.adapter.setImageMetrics(metrics);
	}

	// Items in set
	public void setItemsCount (int images) {
		this.adapter.setImagesNumber(images);
		this.adapter.notifyDataSetChanged();
	}

	// Image name
	public void setItemName (int position, String name) {
		// No refresh here; the new name shows only after the adapter next notifies.
		this.adapter.setImageName(name, position);
	}

	// Image id
	public void setItemId (int position, String id) {
		this.adapter.setImageId(id, position);
	}

	// Background
	public void setBackgroundResource (int resId) {
		this.coverflow.setBackgroundResource(resId);
	}

	// Custom item view
	public void setCustomGlobalItemWrapper (int resource) {
		// No refresh here, so views already shown keep their old wrapper until the adapter next
		// notifies.
		this.adapter.setCustomGlobalItemWrapper(resource);
	}

	// Custom item view
	public void setCustomItemWrapper (int i, int resource) {
		this.adapter.setCustomItemWrapper(i, resource);
		this.adapter.notifyDataSetChanged();
	}

	// Custom item view
	public void removeCustomItemWrapper (int position) {
		this.adapter.removeCustomItemWrapper(position);
		this.adapter.notifyDataSetChanged();
	}

	/* Getters */

	// Get item bitmap
	public Bitmap getItem (int position) {
		return this.adapter.getItem(position);
	}

	// Get image index
	public int getItemPosition (String name) {
		return this.adapter.getImageIndex(name);
	}

	// Get image name by id
	public String getItemName (String id) {
		return this.adapter.getImageName(id);
	}

	// Get image id by name
	public String getItemId(String name) {
		return this.adapter.getImageId(name);
	}

	// Selected view
	public View getSelectedView () {
		return this.coverflow.getSelectedView();
	}

	// Selected position
	public int getSelectedItemPosition () {
		// Cached from the last onItemSelected, not read from the coverflow.
		return currentItemIndex;
	}

	// Get total items count
	public int getCount () {
		return this.coverflow.getCount();
	}

	// Add item to adapter
	public void addItem (String id, String name, Bitmap bm) {
		this.adapter.addImage(id, name, bm);
		this.adapter.notifyDataSetChanged();
	}

	// Check if item exists
	public boolean itemExists (String name) {
		return this.adapter.itemExists(name);
	}

	// Remove items from adapter
	public void removeItem (int location) {
		this.adapter.removeImage(location);
		this.adapter.notifyDataSetChanged();
	}

	// Use Bitmap to update item image
	public void updateItem (int position, Bitmap bm) {
		this.adapter.setImageContent(bm, position);
		this.adapter.notifyDataSetChanged();
	}

	// Use Bitmap to update item image
	public void updateItem (String name, Bitmap bm) {
		this.adapter.setImageContent(bm, name);
		this.adapter.notifyDataSetChanged();
	}

	/** OnItemSelected listener methods **/
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Stored before the callback so the listener sees it through getSelectedItemPosition.
		currentItemIndex = position;

		//Check if interface is implemented
		try {
			((CoverflowListener) gCtx).onCoverflowItemSelected(view, position);
		} catch (ClassCastException e) {
			// This also swallows a ClassCastException thrown inside the listener method itself.
			if (LPIEnvironment.staging) {
				Log.d(TAG, e.toString());
				e.printStackTrace();
			}
		}
	}
	/**
	 * currentItemIndex keeps the last selected position here.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		//Check if interface is implemented
		try {
			((CoverflowListener) gCtx).onCoverflowNothingSelected();
		} catch (ClassCastException e) {
			if (LPIEnvironment.staging) {
				Log.d(TAG, e.toString());
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//Check if interface is implemented
		try {
			((CoverflowListener) gCtx).onCoverflowItemClick(view, position);
		} catch (ClassCastException e) {
			if (LPIEnvironment.staging) {
				Log.d(TAG, e.toString());
				e.printStackTrace();
			}
		}
	}

}
