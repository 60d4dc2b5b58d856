/*
 * Supplies Universal Image Loader display options for several image kinds, each built on first
 * request and kept in a static field for later calls. All of them keep disk caching and honour
 * EXIF orientation; they differ in placeholder drawable, memory caching and corner rounding.
 */
package org.selrivo.imageview;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.star.weiyoushejiao.R;

public class ImageLoaderUtil {
	
	static DisplayImageOptions optMemberIcon;
	static DisplayImageOptions optIcon;
	static DisplayImageOptions optScreenLock;
	static DisplayImageOptions optPortrait;
	static DisplayImageOptions optRoundPortrait;
	
	public static DisplayImageOptions getDspOptionMember() 
	{
		if (optMemberIcon==null)
		{
			// Member icons use default_member for loading, empty and failed images, keep memory
			// caching on, and round corners with a 3-pixel radius.
			optMemberIcon = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_member) 
				.showImageForEmptyUri(R.drawable.default_member) 
				.showImageOnFail(R.drawable.default_member) 
				.cacheInMemory(true) 
				.cacheOnDisc(true) 
				.considerExifParams(true) 
				.displayer(new RoundedBitmapDisplayer(3)) 
				.build(); 
		}
		return optMemberIcon;
	}
	
	public static DisplayImageOptions getDspOptionIcon() 
	{
		if (optIcon==null)
		{
			// Icons use default_mark placeholders and skip the memory cache, so they are not held
			// in memory between displays.
			optIcon = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_mark) 
				.showImageForEmptyUri(R.drawable.default_mark) 
				.showImageOnFail(R.drawable.default_mark) 
				.cacheInMemory(false) 
				.cacheOnDisc(true) 
				.considerExifParams(true) 
				.build(); 
		}
		return optIcon;
	}
	
	public static DisplayImageOptions getDspOptionScreenLock() 
	{
		if (optScreenLock==null)
		{
			// No placeholders; RGB_565 stores 2 bytes per pixel instead of 4, halving memory at
			// the cost of alpha.
			optScreenLock = new DisplayImageOptions.Builder()
				.cacheInMemory(true) 
				.cacheOnDisc(true) 
				.considerExifParams(true) 
				.bitmapConfig(Bitmap.Config.RGB_565) 
				.build(); 
		}
		return optScreenLock;
	}
	
	public static DisplayImageOptions getDspOptionPortrait() 
	{
		if (optPortrait==null)
		{
			// Same placeholders as member icons but without rounding or memory caching.
			optPortrait = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_member) 
				.showImageForEmptyUri(R.drawable.default_member) 
				.showImageOnFail(R.drawable.default_member) 
				.cacheInMemory(false) 
				.cacheOnDisc(true) 
				.considerExifParams(true) 
				.build(); 
		}
		return optPortrait;
	}
	
	public static DisplayImageOptions getDspOptionRoundPortrait() 
	{
		if (optRoundPortrait==null)
		{
			// Like the portrait options, with a 10-pixel corner radius added.
			optRoundPortrait = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_member) 
				.showImageForEmptyUri(R.drawable.default_member) 
				.showImageOnFail(R.drawable.default_member) 
				.cacheInMemory(false) 
				.cacheOnDisc(true) 
				.considerExifParams(true) 
				.displayer(new RoundedBitmapDisplayer(10)) 
				.build(); 
		}
		return optRoundPortrait;
	}
}
