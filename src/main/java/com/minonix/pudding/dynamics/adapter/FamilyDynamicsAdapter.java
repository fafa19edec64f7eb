/*
 * Backs a list of family-dynamics entries with two row kinds, time rows for view type 0 and
 * picture or video rows for view type 1, chosen from each entry's category. getView builds or
 * reuses a row through holders tagged on the view, then wires click, long-click and checkbox
 * handlers that all lead into the same selection path. Selection lives in shared state: a
 * position-to-true map and a parallel list of selected entities. toggleSelection, selectAll and
 * the clear methods change that state, and notifyCheckChanged reports it to a listener. Outside
 * edit mode, a picture tap rebuilds a gallery list from the data and opens the gallery at the
 * tapped item, while the video view launches a video screen.
 */
package com.minonix.pudding.dynamics.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.minonix.pudding.R;
import com.minonix.pudding.dynamics.entity.FamilyDynamicsEntity;
import com.minonix.pudding.gallery.entity.MinonixImageEntity;
import com.minonix.pudding.gallery.helper.MinonixGalleryHepler;
import com.minonix.pudding.statistics.EventAgent;
import com.minonix.pudding.util.DateUtil;
import com.minonix.pudding.util.Holders;
import com.minonix.pudding.util.ImageLoaderUtils;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.util.MLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * Adapter of family dynamics
 *
 */
public class FamilyDynamicsAdapter extends BaseAdapter{
    // Whether to be in the edit mode
    private boolean editMode = false;
    // select the data store
    private List<FamilyDynamicsEntity> selectedList;
    // selected State
    private Map<Integer,Boolean> checkedMap;

    /**
     * Entries shown by the list; checkedMap keys and view types are adapter positions into it.
     */
    private List<FamilyDynamicsEntity> dataList;
    /**
     * Used to get the inflater and as the Activity that launches the gallery and video screens;
     * those launches are skipped when it is not an Activity.
     */
    private Context context;
    /**
     * After each toggleSelection or selectAll, it receives true while at least one item is checked
     * and false when none are.
     */
    private FamilyDynamicsAdapter.OnCheckChangeListener changeListener;
    /**
     * Consulted on a long press outside edit mode; it gets a callback that toggles the pressed
     * item's selection.
     */
    private FamilyDynamicsAdapter.OnItemLongClickListener longClickListener;
    private final LayoutInflater inflater;
    /**
     * Gallery entries rebuilt by findImagePosition on each picture tap and handed to the gallery
     * detail screen together with the start index.
     */
    private ArrayList<MinonixImageEntity> imageList;

    /**
     * The list is held by reference, not copied; the selection map, selected list and image list
     * all start empty.
     */
    public FamilyDynamicsAdapter(Context context, List<FamilyDynamicsEntity> dataList) {
        this.dataList = dataList;
        this.context = context;
        checkedMap = new HashMap<>();
        selectedList = new ArrayList<>();
        imageList = new ArrayList<>();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType can return: 0 for time rows and 1 for picture
        // rows.
        return 2;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return dataList == null ? 0 : dataList.size();
    }

    public int getCheckSize(){
        // Only toggleSelection and selectAll add entries, and both store true, while unchecking
        // removes the key; so this size is the number of checked items.
        return checkedMap.size();
    }

    /**
     * clear the collection and refresh
     */
    public void cancelCheckItem()
    {
        // The refresh makes every rebound row read the now-empty map, so all checkboxes show
        // unchecked.
        clearCollection();
        notifyDataSetChanged();
    }

    /**
     * clear the collection
     */
    public void clearCollection()
    {
        // Only the position map is emptied here; the selected entity list is left as it is and is
        // emptied by clearDataList.
        if (checkedMap != null && !checkedMap.isEmpty())
        {
            checkedMap.clear();
        }
    }

    /**
     * Returns true if the specified item is checked, false otherwise.
     *
     * @param position   Position of the item to check.
     * @return True if the item is checked,false otherwise.
     */
    private boolean isItemChecked(int position)
    {
        // An unchecked position has no map entry, so get returns null and unboxing it throws; the
        // catch turns that into false.
        boolean result = false;
        try
        {
            result = checkedMap.get(position);
        }
        catch (Exception ex)
        {
            result = false;
        }
        return result;
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so an id follows the row position rather than the
        // entity.
        return position;
    }


    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Each row kind keeps its holder under its own tag key, so looking up the wrong kind's key
        // on a view yields null instead of a bad cast.
        int viewType = getItemViewType(position);
        final FamilyDynamicsEntity fdEntity = dataList.get(position);

        switch(viewType) {
            // time msg
            case 0:
            {
                if (view != null){
                    // A recycled view with no holder under this key gets a fresh layout and
                    // holder.
                    Holders.FamilyDynamicsTimeHolder timeHolder = (Holders.FamilyDynamicsTimeHolder) view.getTag(R.string.msg_type_time_tip_text);

                    if(timeHolder == null){
                        view = inflater.inflate(R.layout.item_family_dynamics_time, null);
                        timeHolder = new Holders.FamilyDynamicsTimeHolder(view);
                    }

                    if(editMode){
                        // Hide the time item's checkBox but keep its space
                        timeHolder.checkMsg.setVisibility(View.INVISIBLE);
                    }else{
                        timeHolder.checkMsg.setVisibility(View.GONE);
                    }
                    long time = fdEntity.getTime();
                    String dataStr = DateUtil.getDate2(time);
                    timeHolder.msgTime.setText(dataStr);
                }else{
                    // First use of a time row: inflate and fill it, then tag the holder so a later
                    // recycle of this view can reuse it.
                    view = inflater.inflate(R.layout.item_family_dynamics_time, null);
                    Holders.FamilyDynamicsTimeHolder timeHolder = new Holders.FamilyDynamicsTimeHolder(view);
                    long time = fdEntity.getTime();
                    String dataStr = DateUtil.getDate2(time);
                    MLog.logi("FamilyDynamicsAdapter","dataTime:" + time + "   dataStr:" + dataStr);
                    timeHolder.msgTime.setText(dataStr);

                    if(editMode){
                        timeHolder.checkMsg.setVisibility(View.INVISIBLE);
                    }else{
                        timeHolder.checkMsg.setVisibility(View.GONE);
                    }
                    view.setTag(R.string.msg_type_time_tip_text, timeHolder);
                }
                break;
            }
            // picture msg
            case 1:
            {
                if(view != null){
                    // Same reuse rule as the time row, under the picture holder's own tag key.
                    Holders.FamilyDynamicsPicHolder picHolder = (Holders.FamilyDynamicsPicHolder) view.getTag(R.string.msg_type_have_pic);
                    if(picHolder == null){
                        view = inflater.inflate(R.layout.item_family_dynamics_pic, null);
                        picHolder = new Holders.FamilyDynamicsPicHolder(view);
                    }
                    picHolder.msgTime.setText(DateUtil.getDate2(fdEntity.getTime()));

                    // Controls the display lines
                    picHolder.lineTop.setVisibility(fdEntity.isShowTopLine()?View.VISIBLE:View.INVISIBLE);
                    picHolder.lineBottom.setVisibility(fdEntity.isShowBottomLine()?View.VISIBLE:View.INVISIBLE);
                    // The check state is set from the map on every bind, because a recycled row
                    // still shows the previous item's state.
                    picHolder.checkMsg.setChecked(isItemChecked(position));

                    // Outside edit mode checkMsgFalse is INVISIBLE, so it still takes layout space
                    // while the real checkbox is GONE; in edit mode the two swap.
                    if(editMode)
                    {
                        picHolder.checkMsgFalse.setVisibility(View.GONE);
                        picHolder.checkMsg.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        picHolder.checkMsg.setVisibility(View.GONE);
                        picHolder.checkMsgFalse.setVisibility(View.INVISIBLE);
                    }

                    // Only the row at adapter position 1 shows the video view and the half-rounded
                    // background; every other picture row gets the fully rounded one.
                    if(position == 1){
                        picHolder.viewVideo.setVisibility(View.VISIBLE);
                        picHolder.imageRoundView.setBackgroundResource(R.drawable.icon_family_halfroundcornew);
                    }else{
                        picHolder.viewVideo.setVisibility(View.GONE);
                        picHolder.imageRoundView.setBackgroundResource(R.drawable.icon_family_roundcornew);
                    }

                    // The divider shows when the next row is a time row; see hasImageLine.
                    if(hasImageLine(position)){
                        picHolder.showImageLine.setVisibility(View.VISIBLE);
                    }else{
                        picHolder.showImageLine.setVisibility(View.GONE);
                    }

                    if(fdEntity.isVideo()){
                        picHolder.iconVideo.setVisibility(View.VISIBLE);
                    }else{
                        picHolder.iconVideo.setVisibility(View.GONE);
                    }

                    // Listeners are set again on each bind, so the closures capture this row's
                    // position and entity, not those of the item the view showed before.
                    bindPicHolder(fdEntity, picHolder);
                    bindVideoClick(picHolder.viewVideo);
                    // The image and the row container each get a click and a long-click handler;
                    // in edit mode each of them toggles this item's selection.
                    bindItemClick(picHolder.showImageOne, picHolder.checkMsg, fdEntity, position, true);
                    bindClickListener(picHolder.layoutItem, picHolder.checkMsg, fdEntity, position, true);
                    bindItemLongClick(picHolder.layoutItem, picHolder.checkMsg, fdEntity, position, true);
                    bindPicLongClick(picHolder.showImageOne, picHolder.checkMsg, fdEntity, position, true);
                    setTypeIcon(picHolder.iconType, fdEntity);
                    // Taps on the checkbox itself go through bindCheckBox instead of
                    // onCheckBoxClick, because the CheckBox has already flipped its own state.
                    bindCheckBox(picHolder.checkMsg, fdEntity, position);
                }else{
                    view = inflater.inflate(R.layout.item_family_dynamics_pic, null);
                    Holders.FamilyDynamicsPicHolder picHolder = new Holders.FamilyDynamicsPicHolder(view);
                    picHolder.msgTime.setText(DateUtil.getDate2(fdEntity.getTime()));

                    // Controls the display lines
                    picHolder.lineTop.setVisibility(fdEntity.isShowTopLine()?View.VISIBLE:View.INVISIBLE);
                    picHolder.lineBottom.setVisibility(fdEntity.isShowBottomLine()?View.VISIBLE:View.INVISIBLE);

                    picHolder.checkMsg.setChecked(isItemChecked(position));

                    if(editMode)
                    {
                        picHolder.checkMsg.setVisibility(View.VISIBLE);
                        picHolder.checkMsgFalse.setVisibility(View.GONE);
                    }
                    else
                    {
                        picHolder.checkMsg.setVisibility(View.GONE);
                        picHolder.checkMsgFalse.setVisibility(View.INVISIBLE);
                    }

                    if(position == 1){
                        picHolder.viewVideo.setVisibility(View.VISIBLE);
                        picHolder.imageRoundView.setBackgroundResource(R.drawable.icon_family_halfroundcornew);
                    }else{
                        picHolder.viewVideo.setVisibility(View.GONE);
                        picHolder.imageRoundView.setBackgroundResource(R.drawable.icon_family_roundcornew);
                    }

                    if(hasImageLine(position)){
                        picHolder.showImageLine.setVisibility(View.VISIBLE);
                    }else{
                        picHolder.showImageLine.setVisibility(View.GONE);
                    }

                    if(fdEntity.isVideo()){
                        picHolder.iconVideo.setVisibility(View.VISIBLE);
                    }else{
                        picHolder.iconVideo.setVisibility(View.GONE);
                    }

                    bindPicHolder(fdEntity, picHolder);
                    bindVideoClick(picHolder.viewVideo);
                    bindItemClick(picHolder.showImageOne, picHolder.checkMsg, fdEntity, position, true);
                    bindClickListener(picHolder.layoutItem, picHolder.checkMsg, fdEntity, position, true);
                    bindItemLongClick(picHolder.layoutItem, picHolder.checkMsg, fdEntity, position, true);
                    bindPicLongClick(picHolder.showImageOne, picHolder.checkMsg, fdEntity, position, true);
                    setTypeIcon(picHolder.iconType, fdEntity);
                    bindCheckBox(picHolder.checkMsg, fdEntity, position);
                    // Tagging the holder lets the reuse branch above find it when this view is
                    // recycled.
                    view.setTag(R.string.msg_type_have_pic, picHolder);
                }
                break;
            }
        }
        return view;
    }

    private void bindCheckBox(CheckBox checkMsg, final FamilyDynamicsEntity fdEntity, final int position){
        if(checkMsg == null){
            return;
        }

        // The tap has already flipped the CheckBox, so only the stored selection is toggled; the
        // refresh then re-reads it into every visible row.
        checkMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSelection(position, fdEntity);
                notifyDataSetChanged();
            }
        });
    }


    private void toggleSelection(int position, FamilyDynamicsEntity fdEntity){
        // Example: position 3 unchecked adds 3→true to the map and appends the entity; a second
        // toggle removes both again.
        boolean isSelect = isItemChecked(position);
        if (isSelect)
        {
            selectedList.remove(fdEntity);
            checkedMap.remove(position);
        }
        else
        {
            checkedMap.put(position,!isSelect);
            selectedList.add(fdEntity);
        }
        // Runs after either branch, so the listener learns whether any item is still checked.
        notifyCheckChanged();
    }

    /**
     * selectAll click event
     */
    public void selectAll()
    {
        // Only view type 1 rows can be checked, so "all selected" means the checked count equals
        // the row count minus time rows. Example: 5 entries, 2 of category -1 and 3 of category
        // -2: 3 checks clears everything, while 2 checks selects all 3 picture rows.
        if (dataList != null)
        {
            // All items already selected: deselect all
            if (checkedMap.size() == getCount() - getTimeItemCount())
            {
                checkedMap.clear();
                selectedList.clear();
            }
            // select all views
            else
            {
                // position counts alongside the for-each loop, so map keys match adapter
                // positions.
                int position = 0;
                checkedMap.clear();
                selectedList.clear();
                for (FamilyDynamicsEntity entity : dataList)
                {
                    if (getItemViewType(position) != 0)
                    {
                        checkedMap.put(position,true);
                        selectedList.add(entity);
                    }
                    position++;
                }
            }
            notifyCheckChanged();
            notifyDataSetChanged();
        }
    }

    public boolean isSelectAll()
    {
        // Same test as selectAll; with a null or empty list both sides are 0, so this returns
        // true.
        return (checkedMap.size() == getCount()-getTimeItemCount());
    }

    /**
     * Get the number of time items
     */
    public int getTimeItemCount(){
        int count = 0;
        if (dataList == null)
        {
            return count;
        }
        for (FamilyDynamicsEntity entity : dataList)
        {
            // Time rows are counted by category -1, while getItemViewType picks picture rows by
            // category -2; selectAll and isSelectAll depend on both counts covering the same rows.
            if (entity.getCategory() == -1)
            {
                count ++;
            }
        }

        return count;
    }

    /**
     * Gets the selected data
     */
    public List<FamilyDynamicsEntity> getFamilyDynamicsDataList()
    {
        // Returns the live list, so later toggles and clears change what the caller holds.
        return selectedList;
    }

    public void clearDataList()
    {
        if (selectedList != null)
        {
            selectedList.clear();
        }
    }

    /**
     * Check state change notice
     */
    private void notifyCheckChanged()
    {
        if (changeListener != null)
        {
            // Example: one toggle on reports true; toggling that item off again, or a selectAll
            // that deselects everything, reports false.
            if (checkedMap.size() > 0)
            {
                changeListener.onChang(true);
            }
            else
            {
                changeListener.onChang(false);
            }
        }
    }

    /**
     * A tap on the row container only acts in edit mode, where it toggles selection; outside edit
     * mode it does nothing.
     */
    private void bindClickListener(View view, CheckBox cb, FamilyDynamicsEntity fdEntity, int position, boolean isGallery)
    {
        if(view == null || fdEntity == null){
            return;
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editMode)
                {
                    FamilyDynamicsAdapter.this.onCheckBoxClick(position, cb, fdEntity);
                }
            }
        });
    }

    // Handle pictures, video item content click event
    private void bindItemClick(View view, final CheckBox cb, final FamilyDynamicsEntity fdEntity, final int position, final boolean isGallery){
        // In edit mode a tap selects. Otherwise, for gallery rows whose context is an Activity, it
        // sends a statistics event that depends on the media kind and opens the gallery at this
        // item.
        if(view == null){
            return;
        }

        view.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View view) {
                if(editMode)
                {
                    FamilyDynamicsAdapter.this.onCheckBoxClick(position, cb, fdEntity);
                }
                else if (isGallery && context != null && context instanceof Activity)
                {
                    if(fdEntity.isVideo()){
                        EventAgent.onEvent("137");//statistics of family_dynamics click event
                    }else{
                        EventAgent.onEvent("120");//statistics of family_dynamics click event
                    }

                    // This local position hides the row position: it is the index in the rebuilt
                    // image list, which leaves out time rows. Example: data [time, A, B, time, C];
                    // tapping C gives 2, not adapter position 4.
                    int position = findImagePosition(fdEntity.getThumb());
                    // The gallery opens only when the list has entries; findImagePosition skips
                    // the rebuild for an empty thumb or data list, which leaves the list as it
                    // was.
                    if(imageList != null && imageList.size()>0){
                        IntentUtil.showPuddingGalleryDetailActivity((Activity)context,position,imageList, "EXTRA_FROM_FAMILYDYNAMICS");
                    }

                }
            }
        });
    }

    private void bindItemLongClick(final View view, final CheckBox cb, final FamilyDynamicsEntity fdEntity, final int position, final boolean isGallery)
    {
        if (view == null || fdEntity == null)
        {
            return;
        }


        view.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(final View view)
            {
                // In edit mode a long press just toggles selection.
                if (FamilyDynamicsAdapter.this.editMode)
                {
                    FamilyDynamicsAdapter.this.onCheckBoxClick(position, cb, fdEntity);
                    return true;
                }
                if (FamilyDynamicsAdapter.this.longClickListener != null)
                {
                    // Outside edit mode the listener decides what happens; the Runnable it
                    // receives toggles this item's selection if the listener runs it.
                    FamilyDynamicsAdapter.this.longClickListener.onItemLongClick(fdEntity, new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            FamilyDynamicsAdapter.this.onCheckBoxClick(position, cb, fdEntity);
                        }
                    });
                }
                // Returning true on every path consumes the press, so a long press never also
                // fires the click handler.
                return true;
            }
        });
    }


    private void bindPicLongClick(final View view, final CheckBox cb, final FamilyDynamicsEntity fdEntity, final int position, final boolean isGallery)
    {
        // The image gets the same long-press handling as the row container.
        bindItemLongClick(view, cb, fdEntity, position, isGallery);
    }

    private void bindVideoClick(final View viewVideo){
        if(viewVideo == null){
            return;
        }

        viewVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored in edit mode; otherwise the video screen opens only when the context is
                // an Activity.
                if(!editMode){
                    if(context != null && context instanceof Activity) {
                        EventAgent.onEvent("119");//statistics of video click event
                        IntentUtil.startMinonixVideoActivity((Activity)context, "LAUNCHER_FROM_FAMILY_DYNAMICS");
                    }
                }
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void onCheckBoxClick(int position, CheckBox cb, FamilyDynamicsEntity fdEntity)
    {
        // The box is set to the opposite of the stored state before toggleSelection flips that
        // state, so both end up agreeing; the refresh then redraws all rows.
        cb.setChecked(!isItemChecked(position));
        toggleSelection(position, fdEntity);
        notifyDataSetChanged();
    }

    public void setShowDatas(List<FamilyDynamicsEntity> dataList)
    {
        // Only swaps the reference: no refresh is triggered and checked positions stay in the map,
        // so callers must refresh and clear the selection themselves.
        this.dataList = dataList;
    }

    public void setEditModle(boolean edit)
    {
        // Switching mode in either direction drops all checked positions and refreshes, so rows
        // redraw with or without checkboxes; the selected entity list is not cleared here.
        this.editMode = edit;
        cancelCheckItem();
    }

    private void bindPicHolder(FamilyDynamicsEntity fdEntity, Holders.FamilyDynamicsPicHolder picHolder) {
        loadThumb(fdEntity, picHolder.showImageOne);
    }

    private void loadThumb(final FamilyDynamicsEntity entity, final ImageView imageView) {

        if(entity == null){
            return;
        }
        final String thumb = entity.getThumb();
        if (TextUtils.isEmpty(thumb) || imageView == null)
        {
            return;
        }
        imageView.setVisibility(View.VISIBLE);

        // The memory cache is keyed by the thumb string.
        Bitmap bitmap = MinonixGalleryHepler.getInstance().getBitmapFromMemCache(thumb);

        if(bitmap == null){
            MLog.logi("FamilyDynamicsAdapter", "FamilyDynamicsAdapter memory cache not hit...");
            // On a cache miss the loader shows the placeholder when loading starts and stores the
            // finished bitmap under the same key, so the next bind of this thumb hits the cache;
            // failures and cancellations are not handled here.
            ImageLoaderUtils.displayAvatar(thumb, imageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    imageView.setImageResource(getPlaceholderRes(entity));
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    MinonixGalleryHepler.getInstance().addBitmapToMemoryCache(thumb,loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            }, ImageLoaderUtils.getFamilyDynamicsImageOptions(getPlaceholderRes(entity)));
        }else{
            MLog.logi("FamilyDynamicsAdapter","FamilyDynamicsAdapter memory cache hit...");
        }

        // On a hit the cached bitmap is set directly, without going through the loader.
        if(bitmap != null){
            imageView.setImageBitmap(bitmap);
        }
    }



    /**
     * Placeholder image for a video or a photo
     */
    private int getPlaceholderRes(FamilyDynamicsEntity fdEntity)
    {

        return fdEntity.isVideo() ? R.drawable.fd_video_fig_default : R.drawable.fd_photo_fig_default;
    }

    private void setTypeIcon(ImageView imageView, FamilyDynamicsEntity fdEntity)
    {
        if(imageView == null || fdEntity == null){
            return;
        }

        try
        {
            int imageResId = -1;
            // Type 0 and any unknown type show the camera icon; only type 1 shows the video icon.
            switch(fdEntity.getType())
            {
                case 0:
                    imageResId = R.drawable.camera;
                    break;
                case 1:
                {
                    imageResId = R.drawable.icon_message_video;
                    break;
                }
                default:
                    imageResId = R.drawable.camera;
                    break;
            }
            imageView.setImageResource(imageResId);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Defaults to 0, so a null list or an out-of-range position gives a time row instead of an
        // exception; only category -2 gives a picture row.
        int type = 0;
        try{
            FamilyDynamicsEntity fdEntity = dataList.get(position);
            if(fdEntity.getCategory() == -2){
                type = 1;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return type;
    }

    @Override
    public boolean hasStableIds(){
        return true;
    }

    public void setOnCheckChangeListener(FamilyDynamicsAdapter.OnCheckChangeListener onCheckChangeListener)
    {
        this.changeListener = onCheckChangeListener;
    }

    public void setOnItemLongClickListener(FamilyDynamicsAdapter.OnItemLongClickListener listener)
    {
        this.longClickListener = listener;
    }

    public interface OnCheckChangeListener
    {
        void onChang(boolean isExistCheck);
    }

    public interface OnItemLongClickListener
    {
        /**
         * When run, the Runnable toggles the selection of the pressed entry, which is passed as
         * folder.
         */
        void onItemLongClick(FamilyDynamicsEntity folder, Runnable checkCallback);
    }

    @Override
    public void notifyDataSetChanged()
    {
        // Calls off the main thread are logged and dropped, so every refresh has to be requested
        // from the main thread.
        if (Looper.myLooper() != Looper.getMainLooper())
        {
            MLog.loge("call notifyDataSetChanged() in not main thread,break");
            return;
        }
        super.notifyDataSetChanged();
    }

    /**
     * Rebuilds the gallery image list and finds the index of the given thumb in it
     */
    private int findImagePosition(String thumb){
        // Returns 0 without rebuilding, so imageList keeps its earlier contents.
        if(dataList == null || dataList.size() == 0 || TextUtils.isEmpty(thumb)){
            return 0;
        }
        imageList.clear();
        for(FamilyDynamicsEntity fdEntity : dataList){
            // Skips null entries and category -1 entries; each gallery entry gets category 2.
            if(fdEntity != null && fdEntity.getCategory() != -1){
                MinonixImageEntity imageEntity = new MinonixImageEntity();
                imageEntity.setId(fdEntity.getId());
                imageEntity.setThumb(fdEntity.getThumb());
                imageEntity.setContent(fdEntity.getContent());
                imageEntity.setIsVideo(fdEntity.isVideo());
                imageEntity.setLength(fdEntity.getLength());
                imageEntity.setCategory(2);
                imageList.add(imageEntity);
            }
        }

        if(imageList != null && imageList.size() != 0){
            for(int i = 0 ; i < imageList.size() ; i++){
                // Thumbs are matched case-insensitively and the first match wins; with no match
                // the result is 0, the first gallery entry.
                if(thumb.equalsIgnoreCase(imageList.get(i).getThumb())){
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Whether to show Image divider
     */
    private boolean hasImageLine(int index){
        // True when a next row exists and it is a time row. Example: with 5 rows, index 2 is true
        // if index 3 is a time row; index 4 is false because 5 < 5 fails.
        return index + 1 < dataList.size() && getItemViewType(index + 1) == 0;
    }

}
