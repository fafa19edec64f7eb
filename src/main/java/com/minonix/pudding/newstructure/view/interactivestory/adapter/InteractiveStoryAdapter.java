/*
 * A RecyclerView adapter for the interactive-story list that mixes story rows with a load-more
 * footer. getItemViewType picks view type 1 for StoryLoadMoreModel items and 0 for all others, and
 * newViewHolder inflates the matching layout. ItemHolder renders a story, marks the one that is
 * playing and opens the play page when tapped. BottomHolder shows the footer state and retries
 * loading after an error. Both holders read the current category id and title from the list biz.
 */
package com.minonix.pudding.newstructure.view.interactivestory.adapter;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.R;
import com.minonix.pudding.home.model.HomePageCenterData;
import com.minonix.pudding.newstructure.http.resultmodel.InteractiveStoryModel;
import com.minonix.pudding.newstructure.view.interactivestory.IInteractiveStoryListBiz;
import com.minonix.pudding.newstructure.view.interactivestory.InteractiveStoryListActivity;
import com.minonix.pudding.newstructure.view.interactivestory.model.StoryLoadMoreModel;
import com.minonix.pudding.playlist.util.PlayUtil;
import com.minonix.pudding.util.DateUtil;
import com.minonix.pudding.util.IntentUtil;

import jc.sky.SKYHelper;
import jc.sky.view.SKYActivity;
import jc.sky.view.adapter.recycleview.SKYHolder;
import jc.sky.view.adapter.recycleview.SKYRVAdapter;

public class InteractiveStoryAdapter extends SKYRVAdapter<InteractiveStoryModel.ListEntity, SKYHolder> {

    public InteractiveStoryAdapter(SKYActivity activity) {
        super(activity);
    }


    /**
     * Type 0 gives a story row and type 1 the footer; any other type leaves holder null and
     * returns it.
     */
    @Override
    public SKYHolder newViewHolder(ViewGroup parent, int type) {
        SKYHolder holder = null;
        switch (type) {
            case 0:
                View view0 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_interactivestory, parent, false);
                holder = new ItemHolder(view0);
                break;
            case 1:
                View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_interactivestory_loadmore, parent, false);
                holder = new BottomHolder(view1);
                break;
        }
        return holder;
    }

    /**
     * The footer is stored in the same item list as the stories and is told apart only by its
     * runtime type.
     */
    @Override
    public int getItemViewType(int position) {
        if (getItem(position) instanceof StoryLoadMoreModel) {
            return 1;
        }
        return 0;
    }

    /**
     * Holds one story row; its view fields are filled by the matching view binding.
     */
    public class ItemHolder extends SKYHolder<InteractiveStoryModel.ListEntity> {
        ImageView ivContent;

        ImageView ivPlayStop;

        RelativeLayout rlAgeBackground;
        ImageView ivPlay;
        TextView tvTitle;
        TextView tvAge;
        TextView tvTime;
        TextView tvContent;
        TextView tvDegree;

        public ItemHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(InteractiveStoryModel.ListEntity data, int pos) {
            // Glide loads the cover as a bitmap, cropped to fill the view, and shows the
            // placeholder until the image arrives.
            Glide.with(ivContent.getContext()).load(data.detail.story_img).asBitmap().placeholder(R.mipmap.bg_story_placeholder).centerCrop().into(ivContent);
            tvTitle.setText(data.name);

            // Joins the interaction types with "、" and then drops the trailing separator:
            // ["A","B"] gives "A、B、", then "A、B". An empty list gives an empty string.
            StringBuilder builder = new StringBuilder();
            for (String story : data.detail.inter_type) {
                builder.append(story);
                builder.append("、");
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.toString().length() - 1);
            }
            tvContent.setText(builder.toString());

            int degree = data.detail.inter_degree;
            // The degree is shown as a percentage, e.g. 80 becomes "80%".
            tvDegree.setText(degree + "%");

            // A minimum age below 4 shows a range on orange, e.g. min 2, max 6 gives "2-6" plus
            // the age word. Age 4 and up shows only the minimum plus the age and "above" words, on
            // blue.
            if (data.detail.min_age < 4) {
                String age = GlobalApplication.mApp.getString(R.string.age);
                tvAge.setText(data.detail.min_age + "-" + data.detail.max_age + age);
                rlAgeBackground.setBackgroundResource(R.mipmap.bg_story_oranger);
            } else {
                String age = GlobalApplication.mApp.getString(R.string.age);
                String above = GlobalApplication.mApp.getString(R.string.the_above);
                tvAge.setText(data.detail.min_age + age + above);
                rlAgeBackground.setBackgroundResource(R.mipmap.bg_story_blue);
            }

            tvTime.setText(DateUtil.formatPlayTotalTime(data.detail.duration));

            // Checks whether this story in the list's current category is the one now playing; if
            // so, the animated icon replaces the static play/stop icon.
            if (PlayUtil.isPlaying(SKYHelper.biz(IInteractiveStoryListBiz.class).getCategoryId(), data.id)) {
                ivPlay.setVisibility(View.VISIBLE);
                ivPlayStop.setVisibility(View.GONE);
                // The cast assumes the ivPlay drawable is an AnimationDrawable; setOneShot(false)
                // makes it loop until the row rebinds as stopped.
                AnimationDrawable drawable = (AnimationDrawable) ivPlay.getDrawable();
                if (drawable != null) {
                    drawable.setOneShot(false);
                    drawable.start();
                }
            } else {
                ivPlay.setVisibility(View.GONE);
                ivPlayStop.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Reads the item at the current adapter position instead of a captured one, so the tap
         * opens the row's current data after any list changes.
         */
        public void onItem() {
            InteractiveStoryModel.ListEntity entity = InteractiveStoryAdapter.this.getItem(getAdapterPosition());
            if (entity == null) {
                return;
            }
            HomePageCenterData data = new HomePageCenterData();
            // Builds the page data for a single playable entry, using the list biz's category id
            // as the parent id.
            data.setAct("leaf");
            data.setId(entity.id);
            data.setPid(SKYHelper.biz(IInteractiveStoryListBiz.class).getCategoryId());
            data.setTitle(entity.name);
            data.setUrl(entity.content);
            data.setLength(entity.length);
            // The play page is launched from the InteractiveStoryListActivity instance held by the
            // screen helper, with the list's title.
            IntentUtil.startPlayPageActivityInterStoroy((Activity) SKYHelper.screenHelper().getActivityOf(InteractiveStoryListActivity.class),
                    data, InteractiveStoryAdapter.this.biz(IInteractiveStoryListBiz.class).getTitle(), false, true, false);
        }
    }

    /**
     * Footer row whose type field selects loading (1), all loaded (2) or load error (3).
     */
    public class BottomHolder extends SKYHolder<StoryLoadMoreModel> {
        ProgressBar progressLoad;
        TextView tvValue;

        public BottomHolder(View itemView) {
            super(itemView);
        }

        /**
         * Any type other than 1, 2 or 3 leaves the progress bar and text as they were.
         */
        @Override
        public void bindData(StoryLoadMoreModel data, int pos) {
            switch (data.type) {
                case 1:
                    progressLoad.setVisibility(View.VISIBLE);
                    tvValue.setText(tvValue.getContext().getString(R.string.loading_more));
                    break;
                case 2:
                    progressLoad.setVisibility(View.GONE);
                    tvValue.setText(tvValue.getContext().getString(R.string.loaded_all));
                    break;
                case 3:
                    progressLoad.setVisibility(View.GONE);
                    tvValue.setText(tvValue.getContext().getString(R.string.loading_error));
                    break;
            }
        }

        /**
         * Only the error state (3) reacts to a tap. Taps while loading or after everything has
         * loaded do nothing, which keeps a load from running twice.
         */
        public void onReload() {
            StoryLoadMoreModel model = (StoryLoadMoreModel) InteractiveStoryAdapter.this.getItem(getAdapterPosition());
            if (model == null) {
                return;
            }
            // Switches the footer to loading first and redraws it, then asks the list biz to fetch
            // the next page.
            if (model.type == 3) {
                model.type = 1;
                InteractiveStoryAdapter.this.notifyItemChanged(getAdapterPosition());
                SKYHelper.biz(IInteractiveStoryListBiz.class).loadMoreStory();
            }
        }
    }
}
