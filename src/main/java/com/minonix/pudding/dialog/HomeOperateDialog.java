/*
 * Fetches home page promotion data, caches it through SerialUtil and shows it as a full-screen
 * image pager once its saved time has passed. The next show time is kept in seconds under
 * SP_SHOW_DIGLOG_TIME_KEY, where 0 means now and -1 means never. The close button postpones it
 * three days and the background one day. Tapping an image sets -1 and opens its link, until a new
 * server id resets the time to 0. A static flag guarded by LOCK stops two instances showing at
 * once.
 */
package com.minonix.pudding.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.minonix.pudding.R;
import com.minonix.pudding.adapter.BasePagerAdapter;
import com.minonix.pudding.gallery.helper.MinonixGalleryHepler;
import com.minonix.pudding.model.HomePageOperateRsp;
import com.minonix.pudding.model.data.JuanReqData;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.ImageLoaderUtils;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.SerialUtil;
import com.minonix.pudding.util.SharedPreferencesUtil;
import com.minonix.pudding.web.ui.MinonixWebViewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页运营活动dialog
 * <br>
 */
public class HomeOperateDialog extends Dialog implements View.OnClickListener {

    /**
     * Zero-length array used only as the monitor around reads and writes of mIsShow.
     */
    private static byte LOCK[] = new byte[0];

    /**
     * Shared by all instances, so show() lets at most one of these dialogs be up at a time. It is
     * cleared only in dismiss().
     */
    public static boolean mIsShow;

    private static final String TAG = "HomeOperateDialog";

    private Activity activity;

    private View windowView;

    private View pagerContainer;

    private List<HomePageOperateRsp.HomePageOperateImg> operateImages;

    private ViewPager viewPager;

    private ImageView[] dotViews;

    private ImageView currentDot;

    private View indexContainer;

    private ViewGroup indexLayout;

    private ImageView closeButton;

    private MyViewPageAdapter pagerAdapter;

    /**
     * The activity is kept so that an image tap can open its link from it.
     */
    public HomeOperateDialog(Activity activity) {
        super(activity, R.style.HomeOperateDialog);
        this.activity = activity;
    }

    /**
     * Nothing is shown until the request answers, and nothing is shown on a request error even
     * when older data is cached.
     */
    public static void showDialog(final Activity activity) {
        loadOperateInfo(activity);
    }

    /**
     * The request is made for the current master id and tagged with TAG. The success callback
     * writes the response to the cache before deciding whether to show, so the decision sees the
     * data just written.
     */
    private static void loadOperateInfo(final Activity activity) {
        ApiHelper apiHelper = ApiHelper.getInstance();
        JuanReqData reqData = new JuanReqData();
        reqData.setMainctl(AccountUtil.getCurrentMasterId());
        apiHelper.getHomeOperateInfo(reqData, TAG, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                HomePageOperateRsp rsp = (HomePageOperateRsp) o;
                cacheAndShow(rsp);
            }

            public void cacheAndShow(HomePageOperateRsp rsp) {
                cacheOperateData(rsp);
                showIfNeeded(activity);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MLog.loge(TAG, "loadOperateInfoFromNet volleyError:" + volleyError);
            }
        });
    }

    /**
     * Checks the saved time before the activity, which may have finished while the request was in
     * flight; show() repeats the finishing check.
     */
    private static void showIfNeeded(Activity activity) {
        if (shouldShowOperate()) {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            HomeOperateDialog dialog = new HomeOperateDialog(activity);
            dialog.show();
        }
    }

    /**
     * Compares now, in seconds, with the saved time. With nothing saved the default 0 passes at
     * once. After a close at 1,000,000 the saved 1,259,200 holds it back until then, and -1 always
     * fails. No cached data always gives false.
     */
    private static boolean shouldShowOperate() {
        HomePageOperateRsp.HomePageOperateData operateData = SerialUtil.readHomePageOperateData();
        if (operateData != null) {
            long showTime = SharedPreferencesUtil.getLongValue("SP_SHOW_DIGLOG_TIME_KEY", 0);
            long nowTime = System.currentTimeMillis() / 1000;
            return (nowTime >= showTime) && (showTime != -1);
        }
        return false;
    }

    /**
     * A response without data leaves the cache and the saved time untouched. The local id is read
     * before saveAndPreload overwrites the cache; in the other order the two ids would always
     * match and a new promotion would never reset the time.
     */
    private static void cacheOperateData(HomePageOperateRsp rsp) {
        HomePageOperateRsp.HomePageOperateData operateData = rsp.getData();
        if (operateData == null) {
            return;
        }
        HomePageOperateRsp.HomePageOperateData localOperateData = SerialUtil.readHomePageOperateData();
        if (localOperateData == null) {
            saveAndPreload(operateData);
        } else {
            if (operateData != null) {
                String serverId = operateData.getId();
                String localId = getLocalId();
                MLog.logi(TAG, "serverId:" + serverId + "   localId:" + localId);
                /*
                1.如果id相等，不处理（展示状态不变）
                2.如果id不等，将展示时间戳重置为0
                 */
                boolean isSame = TextUtils.equals(serverId, localId);
                if (!isSame) {
                    // A different id, for example server b against cached a, sets the time to 0,
                    // so the new promotion shows even if the old one was postponed or set to
                    // never.
                    SharedPreferencesUtil.setLongValue("SP_SHOW_DIGLOG_TIME_KEY", 0);
                }
                saveAndPreload(operateData);
            }
        }
    }

    /**
     * The data is written first because shouldShowOperate reads it back. Images are fetched into
     * the image loader ahead of time only when the dialog is not due yet; when it is due, they
     * load as the pager binds its pages.
     */
    private static void saveAndPreload(HomePageOperateRsp.HomePageOperateData operateData) {
        SerialUtil.writeHomePageOperateData(operateData);
        if (!shouldShowOperate() && (operateData != null)) {
            List<HomePageOperateRsp.HomePageOperateImg> operateImages = operateData.getImgs();
            if (operateImages != null && operateImages.size() > 0) {
                for (HomePageOperateRsp.HomePageOperateImg operateImg : operateImages) {
                    if (!TextUtils.isEmpty(operateImg.getPic())) {
                        ImageLoader.getInstance().loadImage(operateImg.getPic(), null);
                    }
                }
            }
        }
    }

    /**
     * Reads the cached copy again rather than taking it from the caller.
     */
    private static String getLocalId() {
        HomePageOperateRsp.HomePageOperateData data = SerialUtil.readHomePageOperateData();
        if (data != null) {
            return data.getId();
        }
        return "";
    }

    /**
     * Views must be found before listeners are attached, and loadOperateData must run before the
     * pager and dots are set up, since both read operateImages and rely on it being non-null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_home_operate);
        ImageLoader.getInstance().resume();
        setupWindow();
        bindViews();
        bindClickListeners();
        loadOperateData();
        setupViewPager();
        setupIndicators();//设置底部导航指示
    }

    private void bindViews() {
        windowView = findViewById(R.id.window);
        pagerContainer = findViewById(R.id.layout_viewpage);
        indexContainer = findViewById(R.id.home_operate_index);
        closeButton = (ImageView) findViewById(R.id.home_operate_close);
    }

    private void bindClickListeners() {
        windowView.setOnClickListener(this);
        pagerContainer.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    /**
     * Makes the window fill the screen so the window view can catch taps outside the pager.
     */
    private void setupWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    /**
     * Falls back to an empty list, giving an empty pager and no dots, when nothing is cached or
     * the cached data has no images.
     */
    private void loadOperateData() {
        HomePageOperateRsp.HomePageOperateData operateData = SerialUtil.readHomePageOperateData();
        if (operateData != null) {
            operateImages = operateData.getImgs();
        }
        if (operateImages == null) {
            operateImages = new ArrayList<HomePageOperateRsp.HomePageOperateImg>();
        }
        if (operateImages != null && operateImages.size() <= 0) {
        }
    }

    private void setupViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpage);
        pagerAdapter = new MyViewPageAdapter(getContext(), operateImages);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        viewPager.setCurrentItem(0);
    }

    /**
     * Builds one dot per image with the first blue, matching setCurrentItem(0), and hides the row
     * for zero or one image. indexLayout is the same view as indexContainer, found by the same id,
     * and its old dots are removed first.
     */
    private void setupIndicators() {
        if (operateImages.size() <= 1) {
            indexContainer.setVisibility(View.GONE);
        } else {
            indexContainer.setVisibility(View.VISIBLE);
        }
        dotViews = new ImageView[operateImages.size()];
        indexLayout = (ViewGroup) findViewById(R.id.home_operate_index);
        indexLayout.removeAllViews();
        for (int i = 0; i < operateImages.size(); i++) {
            currentDot = new ImageView(getContext());
            dotViews[i] = currentDot;
            if (i == 0) {
                dotViews[i].setBackgroundResource(R.drawable.bluedot);
            } else {
                dotViews[i].setBackgroundResource(R.drawable.greydot);
            }
            indexLayout.addView(dotViews[i]);
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            updateIndicators(arg0);
        }
    }

    /**
     * Marks the dot at position blue and all others grey; with three dots and position 1, dot 1
     * turns blue and dots 0 and 2 grey. position must be less than the number of dots.
     */
    private void updateIndicators(int position) {
        if (dotViews == null || dotViews.length == 0) {
            return;
        }
        for (int i = 0; i < dotViews.length; i++) {
            ImageView cur = dotViews[position];
            ImageView other = dotViews[i];
            if (cur != null) {
                cur.setBackgroundResource(R.drawable.bluedot);
            }
            if (other != null && position != i) {
                other.setBackgroundResource(R.drawable.greydot);
            }
        }
    }

    /**
     * Does nothing when the owning activity is finishing, this instance is already showing, or
     * another instance has set mIsShow. The flag is set only after super.show() returns, and any
     * throwable is swallowed, so a failed show leaves no dialog and no error.
     */
    @Override
    public void show() {
        try {
            //判断调用页面是否存活
            Context context = getContext();
            if (context != null && context instanceof Activity) {
                if (((Activity) context).isFinishing()) {
                    return;
                }
            }
            //判断是否正在显示
            if (isShowing()) {
                return;
            }
            synchronized (LOCK) {
                if (!mIsShow) {
                    super.show();
                    mIsShow = true;
                }
            }

        } catch (Throwable t) {

        }

    }

    /**
     * When the activity is finishing, only the flag is cleared and super.dismiss() is skipped;
     * otherwise both happen, but only if this dialog is showing. Clearing the flag is what lets a
     * later instance show.
     */
    @Override
    public void dismiss() {
        try {
            //判断调用页面是否存活
            Context context = getContext();
            if (context != null && context instanceof Activity) {
                if (((Activity) context).isFinishing()) {
                    synchronized (LOCK) {
                        mIsShow = false;
                    }
                    return;
                }
            }

            //判断是否正在显示
            if (isShowing()) {
                synchronized (LOCK) {
                    mIsShow = false;
                    super.dismiss();
                }
            }
        } catch (Throwable t) {

        }

    }

    /**
     * Sets the next show time, then closes. The close button adds 3 days, 259,200 seconds, so a
     * close at 1,000,000 gives 1,259,200. The window or pager container adds 1 day, 86,400
     * seconds. Taps on an image go to onImageClicked instead.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.home_operate_close) {
            SharedPreferencesUtil.setLongValue("SP_SHOW_DIGLOG_TIME_KEY", System.currentTimeMillis() / 1000 + 60 * 60 * 24 * 3);
            dismiss();
        } else if (id == R.id.layout_viewpage || id == R.id.window) {
            SharedPreferencesUtil.setLongValue("SP_SHOW_DIGLOG_TIME_KEY", System.currentTimeMillis() / 1000 + 60 * 60 * 24);
            dismiss();
        }
    }

    /**
     * Sets -1 so shouldShowOperate stays false until a response with a new id resets the time to
     * 0, then closes and opens the item's link in the web view activity when it has one.
     */
    private void onImageClicked(HomePageOperateRsp.HomePageOperateImg item) {
        SharedPreferencesUtil.setLongValue("SP_SHOW_DIGLOG_TIME_KEY", -1);
        dismiss();
        if (item != null) {
            if (!TextUtils.isEmpty(item.getUrl())) {
                if (activity != null) {
                    MinonixWebViewActivity.startActivity(activity, item.getUrl());
                }
            }
        }

    }

    /**
     * Pages over the same list object as operateImages, so its count matches the number of dots.
     */
    public class MyViewPageAdapter extends BasePagerAdapter<HomePageOperateRsp.HomePageOperateImg> {

        private LayoutInflater inflater;

        private List<HomePageOperateRsp.HomePageOperateImg> images;

        public MyViewPageAdapter(final Context mContext, List<HomePageOperateRsp.HomePageOperateImg> operateImgList) {
            super(mContext);
            inflater = LayoutInflater.from(mContext);
            images = operateImgList;
        }

        /**
         * Reuses the ViewHolder stored in the view's tag when a view is recycled; the click
         * listener is set on every call so it points at the item now bound to this position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_home_operate, null);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final HomePageOperateRsp.HomePageOperateImg item = getItem(position);

            if (item != null) {
                loadPicture(item.getPic(), holder.imageView);
            }
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onImageClicked(item);

                }
            });
            return convertView;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public HomePageOperateRsp.HomePageOperateImg getItem(int position) {
            return images.get(position);
        }
    }

    /**
     * Tries the shared memory cache first. On a miss it shows the homepage_fig placeholder when
     * loading starts and, on completion, stores the bitmap in that cache for next time. An empty
     * url leaves the image view as it is.
     */
    private void loadPicture(final String url, final ImageView imageView) {
        if (TextUtils.isEmpty(url) || imageView == null) {
            return;
        }
        imageView.setVisibility(View.VISIBLE);
        Bitmap bitmap = MinonixGalleryHepler.getInstance().getBitmapFromMemCache(url);
        if (bitmap == null) {
            MLog.logi(TAG, "HomeOperateDialog memory cache not hit...");
            ImageLoaderUtils.displayAvatar(url, imageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    imageView.setImageResource(R.drawable.homepage_fig);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap2) {
                    MinonixGalleryHepler.getInstance().addBitmapToMemoryCache(url, bitmap2);
                    if (bitmap2 != null) {
                        imageView.setImageBitmap(bitmap2);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            }, ImageLoaderUtils.getFamilyDynamicsImageOptions(R.drawable.homepage_fig));
        } else {
            MLog.logi(TAG, "HomeOperateDialog memory cache hit...");
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Holds the item's image view so recycled page views skip the findViewById lookup.
     */
    static class ViewHolder {
        public ImageView imageView;

        private ViewHolder() {
        }
    }

}
