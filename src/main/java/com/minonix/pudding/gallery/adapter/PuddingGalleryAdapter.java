/*
 * Feeds a RecyclerView grid that mixes date title rows (type 0) with image or video cells (type
 * 1), and each entity's type chooses both its holder and how it is bound. Thumbnails come from a
 * shared memory cache first; otherwise the image loader fetches them and fills that cache when it
 * completes. Tapping a cell toggles its selection in edit mode, or else opens the detail viewer
 * with the list of all type-1 entities and the tapped one's index. Selection is held in a
 * position-keyed map plus an entity list, and each change tells an optional listener whether
 * anything is selected.
 */
package com.minonix.pudding.gallery.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.minonix.pudding.AppConfig;
import com.minonix.pudding.R;
import com.minonix.pudding.gallery.entity.MinonixImageEntity;
import com.minonix.pudding.gallery.helper.MinonixGalleryHepler;
import com.minonix.pudding.gallery.viewholder.LocalImageImageHolder;
import com.minonix.pudding.gallery.viewholder.LocalImageTitleHolder;
import com.minonix.pudding.statistics.EventAgent;
import com.minonix.pudding.util.ImageLoaderUtils;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 布丁相册图片空间 图片浏览器适配器
 */
public class PuddingGalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String   TAG = "PuddingGalleryAdapter";
    /**
     * Backing list set by setData. It may be null until then; getItemCount maps that to zero rows.
     */
    private List<MinonixImageEntity> imageEntities;

    /**
     * Rebuilt by indexOfPhoto on each non-edit tap so it holds only type-1 entities; this same
     * list instance is handed to the detail activity.
     */
    private ArrayList<MinonixImageEntity> photoEntities = new ArrayList<>();
    private LayoutInflater inflater;

    /**
     * Side length in pixels of each square cell, computed once in the constructor.
     */
    private int imageSize = 0;

    public static final int IMAGE_PADDING = 2;
    private Context context;

    public PuddingGalleryAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        // The window width may still be unset at this point, so ViewUtil.initSize is called before
        // the width is read.
        if (AppConfig.WINDOW_WIDTH <= 0) {
            ViewUtil.initSize();
        }
        // Four cells per row: a 1080-pixel window gives 1080 / 4 = 270 pixels per cell, and
        // integer division drops any remainder.
        imageSize = (AppConfig.WINDOW_WIDTH / 4) * (1);
        checkedStates = new HashMap<>();
        checkedEntities = new ArrayList<>();
    }

    /**
     * Replaces the list reference and redraws every row. Checked states keyed by position are not
     * touched here; cancelCheckItem or setEditMode clears them.
     */
    public void setData(List<MinonixImageEntity> imageEntities) {
        this.imageEntities = imageEntities;
        notifyDataSetChanged();
    }

    public List<MinonixImageEntity> getData() {
        return imageEntities;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        View view = null;
        // View types match getItemViewType, which returns entity.getType(): 0 inflates a title row
        // and 1 an image cell. Any other value leaves holder null.
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.item_local_image_select_title, parent, false);
                holder = new LocalImageTitleHolder(view);
                break;
            case 1:
                view = inflater.inflate(R.layout.item_local_image_select_image, parent, false);
                holder = new LocalImageImageHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast in each branch relies on onCreateViewHolder having built the holder from this
        // same type value.
        final MinonixImageEntity entity = imageEntities.get(position);
        final int type = entity.getType();
        switch (type) {
            case 0:
                LocalImageTitleHolder titleHolder = (LocalImageTitleHolder) holder;
                titleHolder.title.setText(entity.getDateTitleE());
                break;
            case 1:
                LocalImageImageHolder imageHolder = (LocalImageImageHolder) holder;
                // Fresh square params on every bind, so a recycled cell always takes the imageSize
                // computed in the constructor.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageSize, imageSize);
                imageHolder.image.setLayoutParams(layoutParams);

                // The checkbox state is reset on every bind because holders are recycled between
                // positions. The box is shown only in edit mode.
                imageHolder.checkMsg.setChecked(isItemChecked(position));
                if (editMode) {
                    imageHolder.checkMsg.setVisibility(View.VISIBLE);
                } else {
                    imageHolder.checkMsg.setVisibility(View.GONE);
                }
                // Category 1 loads from the local image path, and its videos show their duration.
                // Category 0 loads from the thumb URL, and its videos show the icon without a
                // duration. Other categories skip both blocks, so the image is not reloaded.
                if (1 == entity.getCategory()) {
                    if (entity.isVideo()) {
                        imageHolder.itemRl.setVisibility(View.VISIBLE);
                        imageHolder.itemIv1.setVisibility(View.VISIBLE);
                        imageHolder.itemTv1.setVisibility(View.VISIBLE);
                        imageHolder.itemTv1.setText(entity.getVideoDuration());
                    } else {
                        imageHolder.itemRl.setVisibility(View.GONE);
                    }
                    loadThumb(entity.getImagePath(), imageHolder.image);

                } else if (entity.getCategory() == 0) {// 云端照片
                    if (entity.isVideo()) {
                        imageHolder.itemRl.setVisibility(View.VISIBLE);
                        imageHolder.itemIv1.setVisibility(View.VISIBLE);
                        imageHolder.itemTv1.setVisibility(View.GONE);
                    } else {
                        imageHolder.itemRl.setVisibility(View.GONE);
                    }
                    loadThumb(entity.getThumb(), imageHolder.image);
                }

                // Listeners are rebound on each bind because they capture this entity and this
                // position.
                bindCheckClick(imageHolder.checkMsg, entity, position);
                bindItemClick(imageHolder.image, entity, imageHolder.checkMsg, position);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return imageEntities == null ? 0 : imageEntities.size();
    }

    @Override
    public int getItemViewType(int position) {
        return imageEntities.get(position).getType();
    }

    private void bindItemClick(View view, final MinonixImageEntity entity, final CheckBox checkBox, final int position) {
        if (view == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap does nothing in either mode unless the adapter was built with an
                // Activity context.
                if (context == null || !(context instanceof Activity)) {
                    return;
                }
                if (editMode) {
                    // The checkbox is flipped directly for immediate feedback. The selection model
                    // is then updated, and all rows are rebound so they agree with it.
                    boolean checked = isItemChecked(position);
                    checkBox.setChecked(!checked);
                    toggleCheck(position, entity);
                    notifyDataSetChanged();
                } else {
                    // Example: for the list [title, A, B, title, C], tapping C rebuilds
                    // photoEntities as [A, B, C] and passes index 2 to the viewer.
                    int puddingchoosePosition = indexOfPhoto(entity);
                    // The logged event ID and the extra string differ by category: category 1 gets
                    // one pair, every other category gets the other.
                    if (1 == entity.getCategory()) {
                        EventAgent.onEvent("149");
                        IntentUtil.showPuddingGalleryDetailActivity((Activity) context, puddingchoosePosition,
                                photoEntities, "EXTRA_FROM_VIDEO_SNAPSHOT");
                    } else {
                        EventAgent.onEvent("148");
                        IntentUtil.showPuddingGalleryDetailActivity((Activity) context, puddingchoosePosition,
                                photoEntities, "EXTRA_FROM_CLOUD_GALLERY");
                    }
                }

            }
        });
    }

    /**
     * Returns 0 without rebuilding when the list or the entity is null. Otherwise the result comes
     * from indexOf on the filtered list, so it is -1 when the entity is not among the type-1
     * items.
     */
    private int indexOfPhoto(MinonixImageEntity minonix) {
        if (imageEntities == null || minonix == null) {
            return 0;
        }

        photoEntities.clear();
        for (MinonixImageEntity entity : imageEntities) {
            if (entity != null && entity.getType() == 1) {
                photoEntities.add(entity);
            }
        }
        return photoEntities.indexOf(minonix);
    }


    /**
     * 加载缩略图
     */
    private void loadThumb(final String thumbPath, final ImageView imageView) {
        // An empty path or a null view returns without touching the view, so a recycled cell keeps
        // whatever bitmap it showed before.
        if (TextUtils.isEmpty(thumbPath) || imageView == null) {
            return;
        }
        imageView.setVisibility(View.VISIBLE);
        //优先查找内存缓存
        Bitmap bitmapMemCache = MinonixGalleryHepler.getInstance().getBitmapFromMemCache(thumbPath);
        if (null == bitmapMemCache) {
            MLog.logi(TAG, "PuddingGalleryAdapter memory cache not hit...");

            // On a miss the image loader does the display. Its completion callback stores the
            // bitmap in the memory cache under the same path, so later binds of that path take the
            // hit branch. The failure and cancel callbacks do nothing.
            ImageLoaderUtils.displayAvatar(thumbPath, imageView, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    imageView.setImageResource(R.drawable.fig_placeholder);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {
                    MinonixGalleryHepler.getInstance().addBitmapToMemoryCache(thumbPath, loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            }, ImageLoaderUtils.getFamilyDynamicsImageOptions(R.drawable.fig_placeholder));

        } else {
            MLog.logi(TAG, "PuddingGalleryAdapter memory cache hit...");
        }
        // Only a memory-cache hit sets the bitmap directly; on a miss the loader call above is
        // responsible for the view.
        if (null != bitmapMemCache) {
            imageView.setImageBitmap(bitmapMemCache);
        }
    }

    // ------------------------------------------------
    // region 编辑模式多选功能

    private OnCheckChangeListener checkChangeListener;
    /**
     * While false, checkboxes are hidden and cell taps open the viewer instead of toggling
     * selection.
     */
    private boolean editMode = false;
    /**
     * Keys are adapter positions of image rows. A position missing from the map counts as
     * unchecked. The map is kept in step with checkedEntities by toggleCheck, selectAll and
     * clearCollection.
     */
    private Map<Integer, Boolean> checkedStates;
    private List<MinonixImageEntity> checkedEntities;

    /**
     * Entering or leaving edit mode always drops the current selection and redraws.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        cancelCheckItem();
    }

    public void cancelCheckItem() {
        clearCollection();
        notifyDataSetChanged();
    }

    /**
     * Clears both selection structures and tells the listener nothing is selected, without
     * redrawing; cancelCheckItem adds the redraw.
     */
    public void clearCollection() {
        if (checkedStates != null && !checkedStates.isEmpty()) {
            checkedStates.clear();
        }
        clearDataList();
        notifyCheckChange();
    }

    private void bindCheckClick(CheckBox view, final MinonixImageEntity entity, final int position) {
        if (view == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCheck(position, entity);
                notifyDataSetChanged();
            }
        });
    }

    private boolean isItemChecked(int position) {
        try {
            // For an unknown position the map returns a null Boolean, and unboxing it throws
            // NullPointerException; the catch turns that into false.
            return checkedStates.get(position);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * If the position is checked, its entity and position are removed; if not, it is stored as
     * true and the entity is appended. In both cases the listener is told afterwards.
     */
    private void toggleCheck(int position, MinonixImageEntity entity) {
        boolean isChecked = isItemChecked(position);
        if (isChecked) {
            checkedEntities.remove(entity);
            checkedStates.remove(position);

        } else {
            checkedStates.put(position, !isChecked);
            checkedEntities.add(entity);
        }
        notifyCheckChange();
    }

    /**
     * 全选
     */
    public void selectAll() {
        if (imageEntities != null) {
            int index = 0;
            // Works as a toggle. If the checked count equals the number of image rows, everything
            // is cleared; otherwise the selection is rebuilt as every non-title row. Example: 5
            // items with 2 titles leave 3 images, so when 3 are checked this call clears them all.
            if (checkedStates.size() == getItemCount() - getTimeItemCount()) {
                checkedStates.clear();
                checkedEntities.clear();
            } else {
                checkedStates.clear();
                checkedEntities.clear();
                for (MinonixImageEntity entity : imageEntities) {
                    if (getItemViewType(index) != 0) {
                        checkedStates.put(index, true);
                        checkedEntities.add(entity);
                    }
                    index++;
                }
            }
            notifyCheckChange();
            notifyDataSetChanged();
        }
    }

    /**
     * The listener receives true while at least one item is checked, and false when none is.
     */
    private void notifyCheckChange() {
        if (checkChangeListener != null) {
            if (checkedStates.size() > 0) {
                checkChangeListener.onChang(true);
            } else {
                checkChangeListener.onChang(false);
            }
        }
    }

    /**
     * Compares counts only. For example, 3 image rows with 3 checked positions gives true.
     */
    public boolean isSelectAll() {
        return checkedStates.size() == getItemCount() - getTimeItemCount();
    }

    /**
     * Counts the non-null type-0 (title) entities; returns 0 when there is no data.
     */
    public int getTimeItemCount() {
        if (imageEntities == null) {
            return 0;
        }
        int count = 0;
        for (MinonixImageEntity entity : imageEntities) {
            if (entity != null && entity.getType() == 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the live selection list, so later toggles change what the caller holds.
     */
    public List<MinonixImageEntity> getMsgDataList() {
        return checkedEntities;
    }

    public void clearDataList() {
        if (checkedEntities != null) {
            checkedEntities.clear();
        }
    }

    public void setOnCheckChangeListener(OnCheckChangeListener listener) {
        checkChangeListener = listener;
    }

    public interface OnCheckChangeListener {
        void onChang(boolean isCheck);
    }
    // endregion
}
