/*
 * Wraps the Universal Image Loader singleton with prebuilt DisplayImageOptions and helpers that
 * load a URI into an ImageView. The option fields are static and built once when the class
 * initializes, so they capture defaultImageRes as it is at that moment. A later constructor call
 * changes only the placeholder that displayAvatar sets directly for empty URIs. displayAvatar
 * normalises its input before loading: a "default:<resId>" string shows a bundled resource, a
 * non-http string becomes a file URI, and a "/large/" segment is swapped for "/thumb/".
 */
package com.minonix.pudding.util;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.minonix.pudding.R;

import java.io.File;

public class ImageLoaderUtils {
    
    /**
     * Placeholder resource for avatars. The option fields below read it during class
     * initialization, and displayAvatar reads it directly.
     */
    private static int defaultImageRes = R.drawable.avatar_default;
    /**
     * A fixed 60×60 target size for callers; nothing in this class reads it.
     */
    public static ImageSize Size_Guild_Grid = new ImageSize(60, 60);
    
    /**
     * Constructing an instance only updates the shared static placeholder. Option fields that were
     * already built keep the old value.
     */
    public ImageLoaderUtils(int defaultImageRes) {
        setDefaultImageRes(defaultImageRes);
    }
    
    /**
     * A value of 0 for the loading, failure and empty-URI images means no placeholder is shown.
     * resetViewBeforeLoading clears the previous bitmap, so the view stays blank until the image
     * arrives. RGB_565 uses two bytes per pixel and has no alpha channel.
     */
    public static DisplayImageOptions OPTIONS_MEMORY_NO_DEFAULT = new DisplayImageOptions.Builder()
	    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	    .bitmapConfig(Bitmap.Config.RGB_565)
	    .resetViewBeforeLoading(true).showImageOnLoading(0)
	    .showImageOnFail(0).showImageForEmptyUri(0).cacheInMemory(true)
	    .cacheOnDisk(true).build();
    
    /**
     * Uses Options_Memory, which shows defaultImageRes while loading and on failure, and caches
     * both in memory and on disk.
     */
    public static void display(String uri, ImageView imageView) {
	ImageLoader.getInstance().displayImage(uri, imageView, Options_Memory);
    }

    /**
     * Same as OPTIONS_MEMORY_NO_DEFAULT except that bitmaps are cached only on disk, so showing
     * the image again decodes the file instead of reusing a bitmap held in memory.
     */
    public static DisplayImageOptions OPTIONS_DISC_NO_DEFAULT = new DisplayImageOptions.Builder()
	    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	    .bitmapConfig(Bitmap.Config.RGB_565)
	    .resetViewBeforeLoading(true).showImageOnLoading(0)
	    .showImageOnFail(0).showImageForEmptyUri(0).cacheInMemory(false)
	    .cacheOnDisk(true).build();
    
    public static void displayForNoDefault(String uri, ImageView imageView) {
    	ImageLoader.getInstance().displayImage(uri, imageView, OPTIONS_DISC_NO_DEFAULT);
    }

    /**
     * Draws the bitmap as a circle with a fully opaque white (0xFFFFFFFF) stroke of width 5. The
     * default avatar covers loading, failure and empty URIs.
     */
    public static DisplayImageOptions Options_Circle_Avatar = new DisplayImageOptions.Builder()
	    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	    .bitmapConfig(Bitmap.Config.RGB_565)
	    .resetViewBeforeLoading(true).showImageOnLoading(defaultImageRes)
	    .showImageOnFail(defaultImageRes).showImageForEmptyUri(defaultImageRes).cacheInMemory(true)
	    .cacheOnDisk(true).displayer(new CircleBitmapDisplayer(Integer.valueOf(0xFFFFFFFF),5f)).build();
    
    /**
     * Returns silently for a null view. An empty URI sets the placeholder directly and does not
     * call the listener.
     */
    public static void displayAvatar(String uri, ImageView imageView, ImageLoadingListener imageLoadingListener){
	if(imageView == null)
	    return;
	if(TextUtils.isEmpty(uri)){
	    imageView.setImageResource(defaultImageRes);
	    return;
	}
	
	// 判断是否是默认头像
	// 如果是本地路径，转为file URI；然后将大图地址转为缩略图地址
	try{
	    // For "default:123" the prefix is removed and 123 is used as a resource id, then the
	    // listener gets a null bitmap. If the remainder is not an integer, parseInt throws, the
	    // trace is printed, and the string continues down the normal path.
	    if(uri.startsWith("default:")){
		imageView.setImageResource(Integer.parseInt(uri.replaceFirst("default:", "")));
		if(imageLoadingListener != null)
		    imageLoadingListener.onLoadingComplete(uri, imageView, null);
		return;
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	
	try {
	    if (!uri.toLowerCase().startsWith("http")) {
		uri = Uri.fromFile(new File(uri)).toString();
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	
	try {
	    uri = toSmall(uri);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	ImageLoader.getInstance().displayImage(uri, imageView, Options_Circle_Avatar, imageLoadingListener);
    }
    
    /**
     * Applies the same normalisation as the three-argument overload; only the final display call
     * differs.
     */
    public static void displayAvatar(String uri, ImageView imageView, ImageLoadingListener imageLoadingListener, DisplayImageOptions options){
	if(imageView == null)
	    return;
	if(TextUtils.isEmpty(uri)){
	    imageView.setImageResource(defaultImageRes);
	    return;
	}
	
	//判断是否是默认头像
	//如果是本地路径，转为file URI；然后将大图地址转为缩略图地址
	try{
	    if(uri.startsWith("default:")){
		imageView.setImageResource(Integer.parseInt(uri.replaceFirst("default:", "")));
		if(imageLoadingListener!=null)
		    imageLoadingListener.onLoadingComplete(uri, imageView, null);
		return;
	    }
	}catch (Exception e) {
	    e.printStackTrace();
	}
	
	try{
	    if(!uri.toLowerCase().startsWith("http")){
		uri = Uri.fromFile(new File(uri)).toString();
	    }
	}
	catch (Exception e) {
	    e.printStackTrace();
	}
	
	try {
	    uri = toSmall(uri);
	}
	catch (Exception e) {
	    e.printStackTrace();
	}
	
	// With null options the loader uses the default options from its global configuration, not the
	// circle avatar style.
	if (options != null) {
	    ImageLoader.getInstance().displayImage(uri, imageView, options, imageLoadingListener);
	}
	else{
	    ImageLoader.getInstance().displayImage(uri, imageView, imageLoadingListener);
	}
    }


    /**
     * Passes no listener, so the circle options are used and no callbacks fire.
     */
    public static void displayAvatar(String uri, ImageView imageView){
	displayAvatar(uri, imageView, null);
    }
    
    public static void displayAvatarOptions(String uri, ImageView imageView, DisplayImageOptions options){
	displayAvatar(uri, imageView, null, options);
    }

    /**
     * IN_SAMPLE_POWER_OF_2 downsamples only by powers of two (1, 2, 4…). This decodes faster but
     * can leave the bitmap larger than the view. Corners are rounded by the value
     * Util.dip2pxInt(5) returns.
     */
    public static DisplayImageOptions Options_Round_Memory = new DisplayImageOptions.Builder()
	    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
	    .bitmapConfig(Bitmap.Config.RGB_565)
	    .resetViewBeforeLoading(true).showImageOnLoading(defaultImageRes)
	    .showImageOnFail(defaultImageRes).showImageForEmptyUri(defaultImageRes).cacheInMemory(true)
	    .cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(Util.dip2pxInt(5))).build();
    public static void displayRound(String uri, ImageView imageView) {
	ImageLoader.getInstance().displayImage(uri, imageView, Options_Round_Memory);
    }
    
    public static DisplayImageOptions Options_Memory = new DisplayImageOptions.Builder()
	    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	    .bitmapConfig(Bitmap.Config.RGB_565)
	    .resetViewBeforeLoading(true).showImageOnLoading(defaultImageRes)
	    .showImageOnFail(defaultImageRes).showImageForEmptyUri(defaultImageRes)
	    .cacheInMemory(true)
	    .cacheOnDisk(true).build();

    /**
     * Delegates with a corner value of 5, which is passed through Util.dip2pxInt.
     */
    public static DisplayImageOptions getImageOptions(int defaultImageRes){
	return getImageOptions(defaultImageRes, 5);
    }
    
    /**
     * Builds a fresh options object on each call with a placeholder the caller supplies.
     * cacheInMemory is never set here, so only disk caching is requested.
     */
    public static DisplayImageOptions getImageOptions(int defaultImageRes, int pixel){
	return new DisplayImageOptions.Builder()
	    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	    .bitmapConfig(Bitmap.Config.RGB_565)
	    .resetViewBeforeLoading(true).showImageOnLoading(defaultImageRes)
	    .showImageOnFail(defaultImageRes).showImageForEmptyUri(defaultImageRes)
	    .cacheOnDisk(true)
	    .displayer(new RoundedBitmapDisplayer(Util.dip2pxInt(pixel))).build();
    }
    
	/**
	 * Like getImageOptions, but without the rounded-corner displayer.
	 */
	public static DisplayImageOptions getFamilyDynamicsImageOptions(int defaultImageRes) {
		return new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
				.showImageOnLoading(defaultImageRes)
				.showImageOnFail(defaultImageRes)
				.showImageForEmptyUri(defaultImageRes).cacheOnDisk(true).build();
	}

    /**
     * Turns a thumbnail URL ("/thumb/") into the large image URL ("/large/").
     */
    public static String toLarge(String uri){
	// A null or empty input yields null, not an empty string. Only the first "/thumb/" is
	// replaced; the regex pattern has no special characters.
	if(TextUtils.isEmpty(uri))
	    return null;
	return uri.replaceFirst("/thumb/", "/large/");
    }
    
    public static String toSmall(String uri){
	// Mirror of toLarge. A URI without "/large/" is returned unchanged.
	if(TextUtils.isEmpty(uri))
	    return null;
	return uri.replaceFirst("/large/", "/thumb/");
    }
    
    /**
     * Private, and called only from the constructor.
     */
    private static void setDefaultImageRes(int defaultImageRes){
    	ImageLoaderUtils.defaultImageRes = defaultImageRes;
    }
}
