/*
 * Backs the message-center list by turning each MsgData into one of eight view types, drawn with
 * five row layouts: the time divider, default text, picture, article and video rows. getView picks
 * the type from the message category, fills a holder and sets click behaviour that depends on
 * editMode. Selection lives in two structures: checkedMap, keyed by row position, and
 * selectedList, which holds the data objects. toggleItem, selectAll and cancelCheckItem change
 * them, and each change of checkedMap reports to the OnCheckChangeListener whether any row is
 * still checked, then redraws. Row images are taken from the MinonixGalleryHepler memory cache
 * first and loaded through ImageLoaderUtils on a miss.
 */
package com.minonix.pudding.adapter;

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
import com.minonix.pudding.gallery.entity.MinonixImageEntity;
import com.minonix.pudding.gallery.helper.MinonixGalleryHepler;
import com.minonix.pudding.model.data.Msg;
import com.minonix.pudding.model.data.MsgArticle;
import com.minonix.pudding.model.data.MsgData;
import com.minonix.pudding.model.data.MsgVideo;
import com.minonix.pudding.statistics.EventAgent;
import com.minonix.pudding.util.Holders;
import com.minonix.pudding.util.ImageLoaderUtils;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.web.ui.MinonixWebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息中心列表适配器
 */
public class MsgAdapter extends BaseAdapter {

    /**
     * Log tag used only by the memory-cache hit and miss messages in loadImage.
     */
    private final static String TAG = "MsgAdapter";

    private final LayoutInflater inflater;
    /**
     * Rows in display order. getCount treats null as empty, but getItem, getView and
     * getItemViewType index into it directly.
     */
    private List<MsgData> showDatas;
    private Context context;
    /**
     * Selection by row position. Only true values are ever stored, because toggleItem removes a
     * key on uncheck. A missing key therefore means unchecked, and the map's size is the number of
     * checked rows.
     */
    private Map<Integer, Boolean> checkedMap;
    /**
     * When true, rows show their checkbox and a row click toggles selection instead of opening
     * content. It is read again at click time inside setItemClickListener.
     */
    private boolean editMode = false;
    private OnCheckChangeListener checkChangeListener;
    /**
     * Kept alongside checkedMap and holding the MsgData objects of the checked rows.
     * getMsgDataList hands out this same list.
     */
    private List<MsgData> selectedList;

    public MsgAdapter(Context context, List<MsgData> showDatas) {
        super();
        this.showDatas = showDatas;
        this.context = context;
        checkedMap = new HashMap<Integer, Boolean>();
        selectedList = new ArrayList<MsgData>();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 得到item的个数
     *
     * @return
     */
    @Override
    public int getCount() {
        // A null list counts as zero rows, so the ListView draws nothing.
        return showDatas == null ? 0 : showDatas.size();
    }

    /**
     * 得到选择中item的个数
     *
     * @return
     */
    public int getCheckSize() {
        // Equals the number of checked rows, since checkedMap never keeps false entries.
        return checkedMap.size();
    }

    /**
     * 取消选择item(所有)
     */
    public void cancelCheckItem() {
        // Clears only checkedMap; selectedList keeps its entries until clearDataList is called. No
        // OnCheckChangeListener call is made here.
        clearCollection();
        notifyDataSetChanged();
    }

    /**
     * 清空选中的Map
     */
    public void clearCollection() {
        if (checkedMap != null && !checkedMap.isEmpty())
            checkedMap.clear();
    }

    /**
     * item是否被选中
     *
     * @return
     */
    private boolean isItemChecked(int position) {
        // Map.get returns null for a position that was never checked, and unboxing that null
        // throws a NullPointerException. The catch turns this into false, so a row at position 5
        // that was never toggled reads as unchecked.
        try {
            return checkedMap.get(position);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public Object getItem(int position) {
        return showDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        View view = convertView;
        // The data and its Msg are read first, because the click closures below capture msg.
        final MsgData datas = showDatas.get(position);
        final Msg msg = datas.getMsg();

        // The view type comes from the message category through getItemViewType, so the category
        // alone decides the layout and holder.
        final int itemType = getItemViewType(position);
        MinonixImageEntity entity = null;
        String articleUrl = null;
        Holders.MsgCenterHavePicHolder mHavePicHolder = null;
        Holders.MsgCenterDefaultHolder mDefaultHolder = null;
        Holders.MsgCenterTimeHolder mTimeHolder = null;
        Holders.MsgWeCha mWechaHolder = null;

        // Fresh-view path: inflate the layout for the type, bind it, then store the holder on the
        // view under a type-specific string resource key. The reuse branch below looks up that
        // key.
        if (view == null) {
            switch (itemType) {
                // Types 1, 3, 4 and 7 are categories with no special mapping, 78, 2003 and 1032,
                // and all of them use the default text layout.
                case 1:
                case 3:
                case 4:
                case 7:

                    view = inflater.inflate(R.layout.item_msg_default, null);
                    mDefaultHolder = new Holders.MsgCenterDefaultHolder(view);
                    mDefaultHolder.msgTime.setText(msg.getTime());

                    String content = msg.getContent();

                    // Type 4 (category 2003) shows the nested data content. Type 7 (category 1032)
                    // shows the content of the first url entry, a MsgOperate. All
                    // other rows keep the message content.
                    if (itemType == 4 && msg.getData() != null) {
                        content = msg.getData().getContent();
                    } else if (itemType == 7 &&
                            msg.getUrls() != null && !msg.getUrls().isEmpty() && msg.getUrls().get(0) != null) {
                        content = msg.getUrls().get(0).getContent();
                    }

                    mDefaultHolder.msgContent.setText(content);

                    // INVISIBLE rather than GONE keeps the space of the timeline segments, so rows
                    // line up whether or not a line is drawn.
                    mDefaultHolder.lineTop.setVisibility(datas.isShowTopLine() ? View.VISIBLE : View.INVISIBLE);
                    mDefaultHolder.lineBottom.setVisibility(datas.isShowBottomLine() ? View.VISIBLE : View.INVISIBLE);
                    // The checkbox state is re-read from checkedMap on every bind, so a recycled
                    // view never keeps the previous row's tick.
                    mDefaultHolder.checkMsg.setChecked(isItemChecked(position));

                    if (editMode) {
                        mDefaultHolder.checkMsg.setVisibility(View.VISIBLE);
                    } else {
                        mDefaultHolder.checkMsg.setVisibility(View.GONE);
                    }

                    // A View holds a single OnClickListener, so the listener set by either branch
                    // below replaces this empty one.
                    setNoOpClick(mDefaultHolder.layoutItem);
                    setIconByCategory(mDefaultHolder.iconType, msg);
                    setCheckClickListener(mDefaultHolder.checkMsg, datas, position);
                    // Type 7 with a first url entry opens that url in the web view whether or not
                    // editMode is on. Every other default row goes through setItemClickListener
                    // with showPic false, which toggles the row in edit mode and does nothing
                    // otherwise.
                    if (itemType == 7 &&
                            msg.getUrls() != null && !msg.getUrls().isEmpty() && msg.getUrls().get(0) != null) {
                        mDefaultHolder.layoutItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The url is read from msg again at click time, not copied at bind
                                // time.
                                MinonixWebViewActivity.startActivity(context, msg.getUrls().get(0).getUrl());
                            }
                        });
                    } else {
                        setItemClickListener(mDefaultHolder.layoutItem, mDefaultHolder.checkMsg, datas, position, false);
                    }
                    // This key is the one the reuse branch reads for types 1, 3, 4 and 7.
                    view.setTag(R.string.msg_type_default_tip_text, mDefaultHolder);
                    break;
                case 2:

                    // Type 2 is category 9, a text message with a picture.
                    view = inflater.inflate(R.layout.item_msg_have_pic, null);
                    mHavePicHolder = new Holders.MsgCenterHavePicHolder(view);

                    mHavePicHolder.msgTime.setText(msg.getTime());
                    mHavePicHolder.msgContent.setText(msg.getContent());

                    // Only the first entry of the message's image list is shown in the row.
                    loadFirstImage(msg.getImages(), mHavePicHolder);

                    mHavePicHolder.lineTop.setVisibility(datas.isShowTopLine() ? View.VISIBLE : View.INVISIBLE);
                    mHavePicHolder.lineBottom.setVisibility(datas.isShowBottomLine() ? View.VISIBLE : View.INVISIBLE);
                    mHavePicHolder.checkMsg.setChecked(isItemChecked(position));

                    // In edit mode a tap anywhere on the row toggles it. Otherwise only the image
                    // is clickable, where it opens the picture viewer, and the row's own listener
                    // is cleared.
                    if (editMode) {
                        mHavePicHolder.checkMsg.setVisibility(View.VISIBLE);
                        setItemClickListener(mHavePicHolder.layoutItem, mHavePicHolder.checkMsg, datas, position, true);
                    } else {
                        mHavePicHolder.checkMsg.setVisibility(View.GONE);
                        setItemClickListener(mHavePicHolder.showImageOne, mHavePicHolder.checkMsg, datas, position, true);
                        mHavePicHolder.layoutItem.setOnClickListener(null);
                    }
                    setIconByCategory(mHavePicHolder.iconType, msg);
                    setCheckClickListener(mHavePicHolder.checkMsg, datas, position);
                    view.setTag(R.string.msg_type_have_pic, mHavePicHolder);
                    break;
                case 0:

                    // Type 0 is the category -1 divider. Its content is shown as the time text,
                    // and it gets no checkbox, icon or listener.
                    view = inflater.inflate(R.layout.item_msg_time, null);
                    mTimeHolder = new Holders.MsgCenterTimeHolder(view);
                    mTimeHolder.msgTime.setText(msg.getContent());
                    view.setTag(R.string.msg_type_time_tip_text, mTimeHolder);
                    break;
                case 5:
                    // Type 5 is category 1030, an article row fed from the message's article list.
                    view = inflater.inflate(R.layout.item_msg_wecha, null);

                    mWechaHolder = new Holders.MsgWeCha(view);
                    mWechaHolder.msgTime.setText(msg.getTime());
                    mWechaHolder.lineTop.setVisibility(datas.isShowTopLine() ? View.VISIBLE : View.INVISIBLE);
                    mWechaHolder.lineBottom.setVisibility(datas.isShowBottomLine() ? View.VISIBLE : View.INVISIBLE);
                    mWechaHolder.checkMsg.setChecked(isItemChecked(position));

                    // Only the first article is used. articleUrl stays null when the list is null
                    // or empty, and a click then does nothing.
                    List<MsgArticle> articles = msg.getArticles();
                    if (articles != null && !articles.isEmpty()) {
                        MsgArticle article = articles.get(0);
                        articleUrl = article.getUrl();
                        ArrayList<String> list = new ArrayList<String>();
                        // The single image URL is wrapped in a one-element list so loadFirstImage
                        // can be reused. The MsgWeCha holder is passed where a
                        // MsgCenterHavePicHolder is expected.
                        list.add(article.getImgurl());
                        loadFirstImage(list, mWechaHolder);
                        mWechaHolder.msgContent.setText(article.getContent());
                        mWechaHolder.msgTitle.setText(article.getTitle());
                    }
                    if (editMode) {
                        mWechaHolder.checkMsg.setVisibility(View.VISIBLE);
                        setItemClickListener(mWechaHolder.layoutItem, mWechaHolder.checkMsg, datas, position, true);
                    } else {
                        mWechaHolder.checkMsg.setVisibility(View.GONE);
                        // Captured as a final copy because the anonymous listener cannot read the
                        // reassigned local.
                        final String clickUrl = articleUrl;
                        mWechaHolder.layoutItem.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // An empty or null URL makes the click a no-op instead of opening
                                // an empty page.
                                if (!TextUtils.isEmpty(clickUrl)) {
                                    MinonixWebViewActivity.startActivity(context, clickUrl);
                                }
                            }
                        });
                    }
                    setIconByCategory(mWechaHolder.iconType, msg);
                    setCheckClickListener(mWechaHolder.checkMsg, datas, position);
                    view.setTag(R.string.msg_type_wecha, mWechaHolder);
                    break;
                case 6:
                    // Type 6 is category 1031, a video row whose thumbnail and text come from the
                    // first MsgVideo.
                    view = inflater.inflate(R.layout.item_msg_have_video, null);
                    mHavePicHolder = new Holders.MsgCenterHavePicHolder(view);
                    mHavePicHolder.msgTime.setText(msg.getTime());

                    // A new entity is built on each bind. It stays unfilled when the message has
                    // no videos, yet it is still what a click passes to showVideoDetail.
                    entity = new MinonixImageEntity();
                    List<MsgVideo> videos = msg.getVideos();

                    if (videos != null && !videos.isEmpty()) {
                        MsgVideo video = videos.get(0);
                        ArrayList<String> list = new ArrayList<String>();
                        list.add(video.getImg());
                        loadFirstImage(list, mHavePicHolder);
                        mHavePicHolder.msgContent.setText(video.getContent());

                        if (video != null) {
                            // The gallery entity carries the message id, the thumbnail as thumb,
                            // the video address as content, the video flag and category 3.
                            entity.setId(datas.getMsgId());
                            entity.setThumb(video.getImg());
                            entity.setContent(video.getVideo());
                            entity.setIsVideo(true);
                            entity.setCategory(3);
                        }
                    }
                    // A final alias so the click closure can reach the entity built for this bind.
                    final MinonixImageEntity videoEntity = entity;
                    mHavePicHolder.lineTop.setVisibility(datas.isShowTopLine() ? View.VISIBLE : View.INVISIBLE);
                    mHavePicHolder.lineBottom.setVisibility(datas.isShowBottomLine() ? View.VISIBLE : View.INVISIBLE);
                    mHavePicHolder.checkMsg.setChecked(isItemChecked(position));

                    if (editMode) {
                        mHavePicHolder.checkMsg.setVisibility(View.VISIBLE);
                        setItemClickListener(mHavePicHolder.layoutItem, mHavePicHolder.checkMsg, datas, position, true);
                    } else {
                        mHavePicHolder.checkMsg.setVisibility(View.GONE);
                        mHavePicHolder.layoutItem.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                showVideoDetail(videoEntity);
                            }
                        });
                    }
                    setIconByCategory(mHavePicHolder.iconType, msg);
                    setCheckClickListener(mHavePicHolder.checkMsg, datas, position);
                    view.setTag(R.string.msg_type_have_video, mHavePicHolder);
                    break;
                default:
                    break;
            }
        } else {
            // Reuse path. The ListView hands back a convertView of the same view type, so each
            // case reads its holder from the key it was stored under and inflates a new view only
            // if that tag is missing.
            switch (itemType) {
                case 1:
                case 3:
                case 4:
                case 7:

                    mDefaultHolder = (Holders.MsgCenterDefaultHolder) view.getTag(R.string.msg_type_default_tip_text);
                    if (mDefaultHolder == null) {
                        view = inflater.inflate(R.layout.item_msg_default, null);
                        mDefaultHolder = new Holders.MsgCenterDefaultHolder(view);
                    }
                    mDefaultHolder.msgTime.setText(msg.getTime());

                    String content = msg.getContent();

                    // The same content choice as the fresh path: nested data content for type 4,
                    // the first url entry's content for type 7, and the message content otherwise.
                    if (itemType == 4 && msg.getData() != null) {
                        content = msg.getData().getContent();
                    } else if (itemType == 7 &&
                            msg.getUrls() != null && !msg.getUrls().isEmpty() && msg.getUrls().get(0) != null) {
                        content = msg.getUrls().get(0).getContent();
                    }

                    mDefaultHolder.msgContent.setText(content);

                    mDefaultHolder.lineTop.setVisibility(datas.isShowTopLine() ? View.VISIBLE : View.INVISIBLE);
                    mDefaultHolder.lineBottom.setVisibility(datas.isShowBottomLine() ? View.VISIBLE : View.INVISIBLE);
                    mDefaultHolder.checkMsg.setChecked(isItemChecked(position));

                    if (editMode) {
                        mDefaultHolder.checkMsg.setVisibility(View.VISIBLE);
                    } else {
                        mDefaultHolder.checkMsg.setVisibility(View.GONE);
                    }

                    // As on the fresh path, the empty listener is replaced by the one set below.
                    setNoOpClick(mDefaultHolder.layoutItem);
                    setCheckClickListener(mDefaultHolder.checkMsg, datas, position);
                    if (itemType == 7 &&
                            msg.getUrls() != null && !msg.getUrls().isEmpty() && msg.getUrls().get(0) != null) {
                        mDefaultHolder.layoutItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MinonixWebViewActivity.startActivity(context, msg.getUrls().get(0).getUrl());
                            }
                        });
                    } else {
                        setItemClickListener(mDefaultHolder.layoutItem, mDefaultHolder.checkMsg, datas, position, false);
                    }

                    setIconByCategory(mDefaultHolder.iconType, msg);
                    break;
                case 2:

                    // Holder for the picture row, stored under msg_type_have_pic when the view was
                    // created.
                    mHavePicHolder = (Holders.MsgCenterHavePicHolder) view.getTag(R.string.msg_type_have_pic);
                    if (mHavePicHolder == null) {
                        view = inflater.inflate(R.layout.item_msg_have_pic, null);
                        mHavePicHolder = new Holders.MsgCenterHavePicHolder(view);
                    }

                    mHavePicHolder.msgTime.setText(msg.getTime());
                    mHavePicHolder.msgContent.setText(msg.getContent());

                    mHavePicHolder.lineTop.setVisibility(datas.isShowTopLine() ? View.VISIBLE : View.INVISIBLE);
                    mHavePicHolder.lineBottom.setVisibility(datas.isShowBottomLine() ? View.VISIBLE : View.INVISIBLE);
                    mHavePicHolder.checkMsg.setChecked(isItemChecked(position));

                    if (editMode) {
                        mHavePicHolder.checkMsg.setVisibility(View.VISIBLE);
                        setItemClickListener(mHavePicHolder.layoutItem, mHavePicHolder.checkMsg, datas, position, true);
                        // In edit mode both the row and the image toggle selection, because the
                        // image would otherwise keep its viewer listener from an earlier non-edit
                        // bind.
                        setItemClickListener(mHavePicHolder.showImageOne, mHavePicHolder.checkMsg, datas, position, true);
                    } else {
                        mHavePicHolder.checkMsg.setVisibility(View.GONE);
                        setItemClickListener(mHavePicHolder.showImageOne, mHavePicHolder.checkMsg, datas, position, true);
                        mHavePicHolder.layoutItem.setOnClickListener(null);
                    }

                    // The first image is loaded after the listeners. The order has no effect,
                    // since loadImage only touches the ImageView.
                    loadFirstImage(msg.getImages(), mHavePicHolder);

                    setIconByCategory(mHavePicHolder.iconType, msg);
                    setCheckClickListener(mHavePicHolder.checkMsg, datas, position);
                    break;
                case 0:

                    // The time divider only rebinds its text.
                    mTimeHolder = (Holders.MsgCenterTimeHolder) view.getTag(R.string.msg_type_time_tip_text);
                    if (mTimeHolder == null) {
                        view = inflater.inflate(R.layout.item_msg_time, null);
                        mTimeHolder = new Holders.MsgCenterTimeHolder(view);
                    }
                    mTimeHolder.msgTime.setText(msg.getContent());
                    break;
                case 5:
                    mWechaHolder = (Holders.MsgWeCha) view.getTag(R.string.msg_type_wecha);
                    if (mWechaHolder == null) {
                        view = inflater.inflate(R.layout.item_msg_have_pic, null);
                        mWechaHolder = new Holders.MsgWeCha(view);
                    }

                    List<MsgArticle> articles = msg.getArticles();
                    // article is null for a missing or empty list, and then title, content and
                    // image keep whatever the recycled view last showed.
                    MsgArticle article = (articles != null && !articles.isEmpty()) ? articles.get(0) : null;
                    if (article != null) {
                        mWechaHolder.msgContent.setText(article.getContent());
                        mWechaHolder.msgTitle.setText(article.getTitle());

                        ArrayList<String> list = new ArrayList<String>();
                        list.add(article.getImgurl());
                        loadFirstImage(list, mWechaHolder);
                        articleUrl = article.getUrl();
                    }
                    mWechaHolder.msgTime.setText(msg.getTime());
                    mWechaHolder.lineTop.setVisibility(datas.isShowTopLine() ? View.VISIBLE : View.INVISIBLE);
                    mWechaHolder.lineBottom.setVisibility(datas.isShowBottomLine() ? View.VISIBLE : View.INVISIBLE);
                    mWechaHolder.checkMsg.setChecked(isItemChecked(position));

                    if (editMode) {
                        mWechaHolder.checkMsg.setVisibility(View.VISIBLE);
                        setItemClickListener(mWechaHolder.layoutItem, mWechaHolder.checkMsg, datas, position, true);
                    } else {
                        mWechaHolder.checkMsg.setVisibility(View.GONE);
                        // Final copy of this bind's URL for the closure. It is null when there was
                        // no article.
                        final String clickUrl = articleUrl;
                        mWechaHolder.layoutItem.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (!TextUtils.isEmpty(clickUrl)) {
                                    MinonixWebViewActivity.startActivity(context, clickUrl);
                                }
                            }
                        });
                    }

                    setIconByCategory(mWechaHolder.iconType, msg);
                    setCheckClickListener(mWechaHolder.checkMsg, datas, position);
                    break;
                case 6:
                    // Video rows reuse MsgCenterHavePicHolder under their own key, so picture and
                    // video rows never share a holder.
                    mHavePicHolder = (Holders.MsgCenterHavePicHolder) view.getTag(R.string.msg_type_have_video);
                    if (mHavePicHolder == null) {
                        view = inflater.inflate(R.layout.item_msg_have_video, null);
                        mHavePicHolder = new Holders.MsgCenterHavePicHolder(view);
                    }
                    mHavePicHolder.msgTime.setText(msg.getTime());
                    entity = new MinonixImageEntity();

                    List<MsgVideo> videos = msg.getVideos();
                    if (videos != null && !videos.isEmpty()) {
                        MsgVideo video = videos.get(0);
                        ArrayList<String> list = new ArrayList<String>();
                        list.add(video.getImg());
                        loadFirstImage(list, mHavePicHolder);
                        mHavePicHolder.msgContent.setText(video.getContent());

                        if (video != null) {
                            entity.setId(datas.getMsgId());
                            entity.setThumb(video.getImg());
                            entity.setContent(video.getVideo());
                            entity.setIsVideo(true);
                            entity.setCategory(3);
                        }
                    }

                    final MinonixImageEntity videoEntity = entity;
                    mHavePicHolder.lineTop.setVisibility(datas.isShowTopLine() ? View.VISIBLE : View.INVISIBLE);
                    mHavePicHolder.lineBottom.setVisibility(datas.isShowBottomLine() ? View.VISIBLE : View.INVISIBLE);
                    mHavePicHolder.checkMsg.setChecked(isItemChecked(position));

                    if (editMode) {
                        mHavePicHolder.checkMsg.setVisibility(View.VISIBLE);
                        setItemClickListener(mHavePicHolder.layoutItem, mHavePicHolder.checkMsg, datas, position, true);
                    } else {
                        mHavePicHolder.checkMsg.setVisibility(View.GONE);
                        mHavePicHolder.layoutItem.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                showVideoDetail(videoEntity);
                            }
                        });
                    }
                    setIconByCategory(mHavePicHolder.iconType, msg);
                    setCheckClickListener(mHavePicHolder.checkMsg, datas, position);
                    // The holder is stored again, so a view inflated in this branch can be reused
                    // next time.
                    view.setTag(R.string.msg_type_have_video, mHavePicHolder);
                    break;
                default:
                    break;

            }
        }
        // For a type that matches no case the view is returned untouched, either the convertView
        // or null. getItemViewType only yields 0 to 7.
        return view;
    }

    /**
     * 选择框监听事件，加值选中的集合中
     *
     * @param checker
     */
    private void setCheckClickListener(final CheckBox checker, final MsgData data, final int position) {
        // Time rows have no checkbox, so a null checker just leaves nothing to wire.
        if (null == checker) {
            return;
        }
        // An OnClickListener, unlike an OnCheckedChangeListener, does not fire on the setChecked
        // calls made while binding. Rebinding a row therefore never toggles selection.
        checker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The CheckBox has already flipped its own look by this point. toggleItem brings
                // the model into line, and the redraw rebinds every row from checkedMap.
                toggleItem(position, data);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * 切换item的选中状态
     *
     * @param position
     * @param data
     */
    private void toggleItem(int position, MsgData data) {
        // Flips the row: a checked row is removed from both structures, and an unchecked one is
        // added to both. checkedMap and selectedList always change together here.
        boolean checked = isItemChecked(position);
        if (checked) {
            // List.remove(Object) removes the first element equal to data, so duplicates of equal
            // data would lose only one entry.
            selectedList.remove(data);
            checkedMap.remove(position);
        } else {
            // checked is false on this branch, so the stored value is always true.
            checkedMap.put(position, !checked);
            selectedList.add(data);
        }
        // The listener hears after every flip whether at least one row remains checked.
        notifyCheckChange();
    }


    /**
     * Works as a toggle between all and none. For example, with 10 rows of which 2 are dividers, 8
     * checked rows clear everything, while 5 checked rows rebuild the selection to all 8
     * non-divider rows.
     */
    public void selectAll() {
        if (showDatas == null) {
            return;
        }
        // Divider rows can never be checked, so "all" means the row count minus the count of
        // category -1 rows.
        if (checkedMap.size() == (getCount() - getTimeItemCount())) {
            checkedMap.clear();
            selectedList.clear();
        } else {
            // index follows the loop so each MsgData is stored under the position the ListView
            // uses for it.
            int index = 0;
            checkedMap.clear();
            selectedList.clear();
            for (MsgData data : showDatas) {
                int itemViewType = getItemViewType(index);
                // 分割时间Item不需要进入选择列表
                if (itemViewType != 0) {
                    checkedMap.put(index, true);
                    selectedList.add(data);
                }
                index++;
            }
        }
        // The listener is told first, then the rows redraw with their checkboxes set from the new
        // map.
        notifyCheckChange();
        notifyDataSetChanged();
    }


    /**
     * Uses the same comparison as selectAll. An empty list, or one holding only dividers, gives 0
     * equal to 0 and reports true.
     */
    public boolean isSelectAll() {
        if (checkedMap.size() == (getCount() - getTimeItemCount())) {
            return true;
        }
        return false;
    }

    /**
     * 中心时间Item的个数
     *
     * @return
     */
    public int getTimeItemCount() {
        // Counts rows with category -1, the same value getItemViewType maps to the divider type 0,
        // so this matches the rows selectAll skips.
        int count = 0;
        if (showDatas == null) {
            return count;
        }

        for (MsgData data : showDatas) {
            if (data.getMsg().getCategory() == -1) {
                count++;
            }

        }
        return count;
    }

    /**
     * Returns the field itself, not a copy, so the caller sees later toggles and clears.
     */
    public List<MsgData> getMsgDataList() {
        return selectedList;
    }

    /**
     * Empties only selectedList. checkedMap and the checkboxes are left as they are.
     */
    public void clearDataList() {
        if (null != selectedList) {
            selectedList.clear();
        }
    }

    /**
     * 提醒item的选择框状态改变
     */
    private void notifyCheckChange() {
        // With no listener set, changes are recorded silently. Otherwise the listener gets true
        // while checkedMap is non-empty and false once it is empty.
        if (checkChangeListener != null) {
            if (checkedMap.size() > 0) {
                checkChangeListener.onChang(true);
            } else {
                checkChangeListener.onChang(false);
            }
        }

    }

    /**
     * 为item设置空的点击事件
     *
     * @param view
     */
    private void setNoOpClick(View view) {
        // A null view is skipped, since there is nothing to attach to.
        if (null == view) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * 根据是否是编辑模式设置item点击事件
     *
     * @param view
     * @param checkBox
     * @param msgData
     * @param position
     */
    private void setItemClickListener(View view, final CheckBox checkBox,
                                      final MsgData msgData, final int position, final boolean showPic) {
        // Without a view or data there is nothing to bind, so no listener is set.
        if (view == null || msgData == null) {
            return;
        }
        // The Msg is captured at bind time, and its image list is read when the click happens.
        final Msg msg = msgData.getMsg();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // editMode is read when the click happens, so a row bound before a mode switch
                // still acts on the current mode.
                if (editMode) {
                    boolean isChecked = isItemChecked(position);
                    // A row tap does not reach the CheckBox, so it is flipped by hand before
                    // toggleItem updates checkedMap and selectedList to match.
                    checkBox.setChecked(!isChecked);
                    toggleItem(position, msgData);
                    notifyDataSetChanged();
                } else {
                    // Only picture-style rows open the viewer. The image list must be non-empty
                    // and hold no empty URL, otherwise a toast is shown instead.
                    if (showPic) {
                        ArrayList<String> images = msg.getImages();
                        if (!hasEmptyUrl(images)) {
                            // A statistics event is sent before the picture viewer opens.
                            EventAgent.onEvent("41");
                            IntentUtil.showPicReviewActivity(context, images);
                        } else {
                            Toaster.show(R.string.picture_null);
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns true for a null list, an empty list or any empty entry. For example, a list holding
     * "a" and "" returns true on the second entry.
     */
    private boolean hasEmptyUrl(List<String> lists) {
        if (lists == null || lists.isEmpty()) {
            return true;
        }
        for (String url : lists) {
            if (TextUtils.isEmpty(url)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Swaps the backing list without redrawing and without touching checkedMap or selectedList.
     * Positions already stored there now index into the new list.
     */
    public void setShowDatas(List<MsgData> showDatas) {
        this.showDatas = showDatas;
    }

    /**
     * 设置编辑模式
     *
     * @param editMode
     */
    public void setEditModle(boolean editMode) {
        // Entering or leaving edit mode clears checkedMap and redraws, so checkboxes appear or
        // vanish with no stale ticks.
        this.editMode = editMode;
        cancelCheckItem();
    }

    /**
     * 从 list 中加载出第一张图片,设置给 imageview
     *
     * @param html
     * @param mHavePicHolder
     */
    private void loadFirstImage(ArrayList<String> html, final Holders.MsgCenterHavePicHolder mHavePicHolder) {

        // Does nothing for a null or empty list. Otherwise only index 0 is handed to loadImage.
        if (null != html && !html.isEmpty()) {
            String imgSrc = html.get(0);
            loadImage(imgSrc, mHavePicHolder.showImageOne);
        }
    }

    /**
     * 设置图片，优先使用内存缓存
     *
     * @param imgSrc
     * @param imageView
     */
    private void loadImage(final String imgSrc, final ImageView imageView) {
        // An empty URL or a missing ImageView leaves the view exactly as it was bound before.
        if (TextUtils.isEmpty(imgSrc) || imageView == null) {
            return;
        }
        // The image view is made visible before loading, so rows reused after a missing image show
        // the new one.
        imageView.setVisibility(View.VISIBLE);
        // The memory cache is keyed by the image URL string, the same key that onLoadingComplete
        // fills.
        Bitmap cachedBitmap = MinonixGalleryHepler.getInstance().getBitmapFromMemCache(imgSrc);
        if (cachedBitmap == null) {
            MLog.logi(TAG, "MsgAdapter memory cache not hit...");
            // On a miss the loader shows the placeholder while loading. Once loading finishes, the
            // bitmap is put in the memory cache, so the next bind of this URL takes the hit path.
            ImageLoaderUtils.displayAvatar(imgSrc,
                    imageView,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            imageView.setImageResource(R.drawable.img_message_pic);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            MinonixGalleryHepler.getInstance().addBitmapToMemoryCache(imgSrc, loadedImage);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }
                    },
                    ImageLoaderUtils.getFamilyDynamicsImageOptions(R.drawable.img_message_pic));
        } else {
            MLog.logi(TAG, "MsgAdapter memory cache hit...");
        }
        // On a hit the cached bitmap is set directly, and the loader is not used for this bind.
        if (cachedBitmap != null) {
            imageView.setImageBitmap(cachedBitmap);
        }
    }

    /**
     * 根据消息类型设置图标
     *
     * @param iconType
     * @param messageData
     */
    private void setIconByCategory(ImageView iconType, Msg messageData) {
        // Null inputs leave the icon as it is.
        if (iconType == null || messageData == null) {
            return;
        }
        try {
            int category = messageData.getCategory();
            // The icon follows the category, not the view type: 9, 89, 78, 2003, 1030 and 1031
            // have their own icons, and any other category, 1032 included, gets the default.
            switch (category) {
                case 9:
                    iconType.setImageResource(R.drawable.icon_message_motion);
                    break;
                case 89://设备相关（电量，充电状态等）
                    iconType.setImageResource(R.drawable.icon_message_battery);
                    break;
                case 78:// 闹钟 有未读消息和无未读消息两种
                    // An unread count of 0 shows the normal clock, and any other value shows the
                    // disabled clock.
                    if (messageData.getUnread() == 0)//已读
                        iconType.setImageResource(R.drawable.icon_message_clock);
                    else//未读
                        iconType.setImageResource(R.drawable.icon_message_clock_disable);
                    break;
                case 2003:
                    iconType.setImageResource(R.drawable.icon_message_video);
                    break;
                case 1030:{
                    //微信推送
                    iconType.setImageResource(R.drawable.icon_message_wecha);
                }break;
                case 1031:{
                    //家动态视频
                    iconType.setImageResource(R.drawable.icon_message_baby_video);
                }break;
                default: {// 默认
                    iconType.setImageResource(R.drawable.icon_message_default);
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // If the lookup throws, for example on a null Msg, the default 0 treats the row as a time
        // divider.
        int msgType = 0;
        try {
            int category = showDatas.get(position).getMsg().getCategory();
            // Maps the category to a view type: -1 gives 0, 9 gives 2, 78 gives 3, 2003 gives 4,
            // 1030 gives 5, 1031 gives 6, 1032 gives 7, and any other category gives 1.
            switch (category) {
                case -1:
                    // 分割时间Item
                    msgType = 0;
                    break;
                case 9:
                    msgType = 2;
                    break;
                case 78:
                    msgType = 3;
                    break;
                case 2003:
                    msgType = 4;
                    break;
                case 1030:
                    msgType = 5;
                    break;
                case 1031:
                    msgType = 6;
                    break;
                case 1032:
                    msgType = 7;
                    break;
                default:
                    msgType = 1;
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return msgType;
    }

    @Override
    public int getViewTypeCount() {
        // viewTypes has length 8, covering types 0 to 7. The ListView keeps a separate recycle
        // pool per type and needs every getItemViewType result below this count.
        return viewTypes.length;
    }


    public static interface OnCheckChangeListener {

        /**
         * Called with true while at least one row is checked and false once none are.
         */
        void onChang(boolean hasChecked);
    }

    public void setOnCheckChangeListener(OnCheckChangeListener checkChangeListener) {
        this.checkChangeListener = checkChangeListener;
    }

    /**
     * Every internal redraw, from toggles, selectAll and setEditModle, goes through this override,
     * so a call off the main thread is dropped and only logged.
     */
    @Override
    public void notifyDataSetChanged() {
        // 非主线程调用时直接返回
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MLog.loge("call notifyDataSetChanged() in not main thread,break");
            return;
        }
        super.notifyDataSetChanged();
    }

    // ! 长度即item类型的个数
    private static final int[] viewTypes = new int[8];

    /**
     * 显示视频详情页
     *
     * @param entity
     */
    private void showVideoDetail(final MinonixImageEntity entity) {
        // The gallery gets a one-element list opened at index 0 with a marker telling where the
        // call came from. The context is cast to Activity, so the adapter must be built with an
        // Activity context for this to work.
        ArrayList<MinonixImageEntity> list = new ArrayList<MinonixImageEntity>();
        list.add(entity);
        IntentUtil.showPuddingGalleryDetailActivity((Activity) context, 0, list, "EXTRA_FROM_MSGCENTER");
    }
}
