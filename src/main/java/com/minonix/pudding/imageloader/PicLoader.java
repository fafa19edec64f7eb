/*
 * Loads images into ImageViews or callbacks from a shared LruBitmapCache first, and otherwise
 * through Volley's ImageLoader from GlobalApplication. A single lazily created instance is used,
 * and its constructor fills the static cache field. Downloads made for an ImageView go back into
 * the cache, so a later call for the same URL is served without a request. Bitmaps fetched through
 * loadImageFromCacheElseNet are handed to the callback and not cached by this class.
 */
package com.minonix.pudding.imageloader;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.network.others.LruBitmapCache;
import com.minonix.pudding.util.MLog;

public class PicLoader {
	
	private static final String TAG = "PicLoader"; 
	// image cache
	private static LruBitmapCache bitmapCache; 
	
	public static PicLoader getInstance() {
		return getInstanceByDLC();
	}
	
	/**
	 * The zero-length array serves only as the monitor for instance creation.
	 */
	private static final byte[] lock = new byte[0];
	/**
	 * Because initialized is volatile and set after instance is assigned, a thread that reads true
	 * also sees the assigned instance.
	 */
	private volatile static boolean initialized = false;
	private static PicLoader instance = null;

	// 双重检查锁懒加载模式
	private static PicLoader getInstanceByDLC() { 
		if (initialized) {
			return instance;
		}
		synchronized (lock) {
			if (initialized) { 
				return instance; 
			}
			instance = new PicLoader(); 
			initialized = true; 
		} 
		return instance; 
	} 
	
	private PicLoader() {
		bitmapCache = GlobalApplication.getVolleyImageCache();
	}
	
	/**
	 * load image for ImageView
	 * @param imageView your image view
	 * @param url image url
	 */
	public void loadImage(ImageView imageView, String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		Bitmap cacheBitmap = this.bitmapCache.getBitmap(url);
		if (cacheBitmap != null) {
			MLog.logi(TAG, "loadImage cache hit..."); 
			imageView.setImageBitmap(cacheBitmap);
		} else {
			MLog.logi(TAG, "loadImage cache not hit..."); 
			ImageLoader localImageLoader = GlobalApplication.getVolleyImageLoader();
            if (localImageLoader == null) {
                return;
            }
            
            localImageLoader.get(url, new ImageViewListener(imageView));
		}
	}
	
	/**
	 * load image for ImageView, showing a default image until it is loaded
	 * 
	 * @param imageView
	 *            your image view
	 * @param url
	 *            image url
	 * @param defaultImgResId
	 *            default image id
	 */
	public void loadImage(ImageView imageView, String url, int defaultImgResId) {
		if (TextUtils.isEmpty(url)) {
			imageView.setImageResource(defaultImgResId);
			return;
		}
		Bitmap bitmap = this.bitmapCache.getBitmap(url);
		if (bitmap != null) {
			MLog.logi(TAG, "loadImage cache hit..."); 
			imageView.setImageBitmap(bitmap);
		} else {
			MLog.logi(TAG, "loadImage cache not hit..."); 
			imageView.setImageResource(defaultImgResId);
			ImageLoader localImageLoader = GlobalApplication.getVolleyImageLoader();
            if (localImageLoader == null) {
                return;
            }
            
            localImageLoader.get(url, new ImageViewListener(imageView));
		}
	}
	
    /**
     * Errors are only logged, so on failure the view keeps its current image, for example the
     * default one.
     */
    class ImageViewListener implements ImageListener {
        
    	private ImageView imageView;
    	public ImageViewListener(ImageView iv) {
    		this.imageView = iv;
    	}
    	
		@Override
		public void onErrorResponse(VolleyError paramVolleyError) {
			MLog.logi(TAG, "loadImage onErrorResponse paramVolleyError:" + paramVolleyError.getMessage());
		}

		@Override
		public void onResponse(ImageContainer paramImageContainer,
				boolean paramBoolean) {
			String requestUrl = paramImageContainer.getRequestUrl();
			Bitmap localBitmap = paramImageContainer.getBitmap();
			// Volley's ImageLoader can call onResponse with a null bitmap before the download
			// finishes. This check skips that call and acts only on a real bitmap.
			if ((localBitmap != null) && !TextUtils.isEmpty(requestUrl)) {
				this.imageView.setImageBitmap(localBitmap);
				// Caching by request URL makes the next loadImage for the same URL a hit.
				bitmapCache.putBitmap(requestUrl, localBitmap);
			}
		}
    	
    }
    
    /**
     * 从缓存中获取图片，如果没有，从网络下载。
     * @param url
     * @param callback
     */
    public void loadImageFromCacheElseNet(String url, final ImageCallback callback) {
		Bitmap cacheBitmap = getBitmapByUrl(url);
		if (cacheBitmap != null) {
			MLog.logi(TAG, "loadImage cache hit..."); 
			callback.onResult(cacheBitmap);
		} else {
			MLog.logi(TAG, "loadImage cache not hit..."); 
			ImageLoader localImageLoader = GlobalApplication.getVolleyImageLoader();
            if (localImageLoader == null) {
                return;
            }
            
            localImageLoader.get(url, new ImageListener() {
				
				@Override
				public void onResponse(ImageContainer paramImageContainer, boolean paramBoolean) {
					callback.onResult(paramImageContainer.getBitmap());
				}
				
				@Override
				public void onErrorResponse(VolleyError paramVolleyError) {
				}
			});
		}
	}
    
    public interface ImageCallback {
    	public void onResult(Bitmap bitmap);
    }
    
    /**
     * 从缓存中获取一张图片
     * @param url url
     * @return 如果缓存中没有，返回null
     */
	public Bitmap getBitmapByUrl(String url) {
		return bitmapCache.getBitmap(url);
	}

}
