package com.rensanor.coverflow;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds three parallel lists (content, names, ids) that must stay index-aligned, and images_number
 * is the count reported to the view, so it must match their size.
 */
public class CoverflowAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<Bitmap> mImagesContent;
	private List<String> mImagesNames;
	private List<String> mImagesIds;
	private int [] dimensions;
	private int images_number;
	private int image_fallback;
	/** Moving = true if coverflow is touched, 
	 *  false if touched item are released and set to idle,
	 *  CoverflowAdapter by default, scaling should not take center view when scroll is on going.
	 */
	private boolean moving = false;

	/**
	 * This Map register if an item has a custom wrapper
	 * (int where = idx of the item, int wrapperId = resource id of the associated layout)
	 */
	private SparseIntArray customItemsWrapperRes;
	/**
	 * Resource id of the layout which applies to all items
	 */
	private int customGlobalItemWrapperRes = 0;


	/**
	 * The lists stay null until setImagesNumber is called, so addImage and the setImage* methods
	 * need that call first.
	 */
	public CoverflowAdapter(Context c)
	{
		mContext = c;
	}
	
	public void setImageMetrics(int [] dim){
		dimensions = dim;
	}

	/**
	 * Appends after any slots made by setImagesNumber, e.g. after setImagesNumber(3) the first add
	 * lands at index 3 and the count becomes 4.
	 */
	public void addImage(String id,String name,Bitmap content){
		mImagesIds.add(id);
		mImagesNames.add(name);
		mImagesContent.add(content);
		images_number++;
	}
	
	/**
	 * Replaces all three lists with size null slots so positions can be filled in any order;
	 * earlier content is dropped. A null content slot is drawn with the fallback resource.
	 */
	public void setImagesNumber(int size){
		mImagesContent = new ArrayList(size);
		mImagesNames = new ArrayList(size);
		mImagesIds = new ArrayList(size);
		for (int i = 0; i< size;i++){
			mImagesContent.add(null);
			mImagesNames.add(null);
			mImagesIds.add(null);
		}
		images_number = size;
	}
	
	public void setImageFallback(int res_fallback){
		image_fallback=res_fallback;
	}
	
	/** Moving = true if coverflow is touched, 
	 *  false if touched item are released and set to idle,
	 *  CoverflowAdapter by default, scaling should not take center view when scroll is on going.
	 */
	public void setMoving(boolean m){
		moving = m;
	}
	
	public void setImageContent(Bitmap b,int position){
		
		mImagesContent.set(position, b);	
	}
	
	/**
	 * Sets content at every index whose name matches, not only the first one. Each slot needs a
	 * name set beforehand, because every stored name is compared with equals.
	 */
	public void setImageContent(Bitmap b,String name){
		
		int cont = 0;
		for (String n:mImagesNames){
			if (n.equals(name))
				mImagesContent.set(cont, b);	
			++cont;
		}
	}
	
	public void setImageId(String id,int position){
		
		mImagesIds.set(position, id);	
	}
		
	public void setImageName(String name,int position){
		
		mImagesNames.set(position, name);	
	}
	
	/**
	 * registers a custom layout for all items
	 * @param wrapperId : resource id of the layout to apply
	 */
	public void setCustomGlobalItemWrapper(int wrapperId){
		this.customGlobalItemWrapperRes = wrapperId;
	}
	/**
	 * registers a custom layout for an item
	 * @param where	: idx of the target item
	 * @param wrapperId : resource id of the layout to apply
	 */
	public void setCustomItemWrapper(int where, int wrapperId){
		if ( this.customItemsWrapperRes == null )
			this.customItemsWrapperRes = new SparseIntArray();
		
		this.customItemsWrapperRes.put(where, wrapperId);
	}
	/**
	 * Remove any custom layout according to an item.
	 * @param where : idx of the target item
	 */
	public void removeCustomItemWrapper(int where ){
		// Needs a prior setCustomItemWrapper call, since that call creates the map.
		this.customItemsWrapperRes.delete(where);
	}
	
	
	/**
	 * When names repeat, the first match wins; null when the name is absent.
	 */
	public String getImageId(String name){
		int idx = mImagesNames.indexOf(name);
		if ( idx == -1)
			return null;
		else
			return mImagesIds.get(idx);	
	}

	public String getImageName(String id){
		int idx = mImagesIds.indexOf(id);
		if ( idx == -1)
			return null;
		else
			return mImagesNames.get(idx);	
	}

	public int getImageIndex(String name){
		return mImagesNames.indexOf(name);
	}
	
	public boolean itemExists(String name){
		return ( mImagesNames.indexOf(name) != -1 );
	}
	
	public int getCount() {
		return this.images_number;
	}
	
	public boolean isMoving(){
		return moving;
	}
	
	public Bitmap getItem(int position) {
		
		return mImagesContent.get(position);
	}
	
	public void removeItem(int position){
		
		removeImage(position);
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Keeps the three lists and the count in step, so the indexes after location shift down by
	 * one.
	 */
	public void removeImage(int location){
		mImagesContent.remove(location);
		mImagesNames.remove(location);
		mImagesIds.remove(location);
		--this.images_number;
	}

	/**
	 * Priority is per-item wrapper, then global wrapper, then a plain ImageView. A wrapper id of 0
	 * means none, since SparseIntArray.get returns 0 for missing keys. A wrapper layout must have
	 * a RelativeLayout root whose first child is an ImageView. convertView is not reused, so each
	 * call builds a new view.
	 */
	public View getView(int position, View convertView, ViewGroup container) {

		View v=null;
		
		/* At first check if the item is a custom one */
		if ( this.customItemsWrapperRes != null 
				&& this.customItemsWrapperRes.get(position) != 0 ){
			RelativeLayout i=(RelativeLayout)((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(this.customItemsWrapperRes.get(position),container, false);
			v= i;

			if ( mImagesContent.get(position) != null )
				((ImageView)i.getChildAt(0)).setImageBitmap(mImagesContent.get(position));
			else
				((ImageView)i.getChildAt(0)).setImageResource(image_fallback);
		}
		/* Or a global one ? */
		else if ( customGlobalItemWrapperRes != 0 ){
			RelativeLayout i=(RelativeLayout)((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(this.customGlobalItemWrapperRes,container, false);
			v= i;

			if ( mImagesContent.get(position) != null )
				((ImageView)i.getChildAt(0)).setImageBitmap(mImagesContent.get(position));
			else
				((ImageView)i.getChildAt(0)).setImageResource(image_fallback);
		}
		/* Or a standard one ... */
		else {
			ImageView i = new ImageView(mContext);

			if ( mImagesContent.get(position) != null )
				i.setImageBitmap(mImagesContent.get(position));
			else
				i.setImageResource(image_fallback);

			// Without metrics the ImageView keeps its default layout params and scale type.
			if (dimensions != null){
				i.setLayoutParams(new Gallery.LayoutParams(dimensions[0], dimensions[1]));
				i.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}
			v = i;
		}
		
		return v;
	}

	
	/**
	 * Halves per step away from the center: offset 0 gives 1, ±1 gives 0.5, ±2 gives 0.25. focused
	 * has no effect.
	 */
	public float getScale(boolean focused, int offset) {
		/* Formula: 1 / (2 ^ offset) */
		return Math.max(0, 1.0f / (float)Math.pow(2, Math.abs(offset)));
	}
	
	private class Tunis extends AsyncTask<Void, Void, Void>{
		
		@Override
		protected Void doInBackground(Void... params) {

			return null;
		}
	}

}
