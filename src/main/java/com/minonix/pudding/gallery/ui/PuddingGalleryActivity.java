/*
 * Shows a two-page pager with a cloud gallery fragment and a snapshot fragment, plus tab headers,
 * a title-bar Edit/Cancel button, a select-all label and a delete bar. The currentGallery field
 * decides which fragment receives the toolbar actions: delete, select all and edit mode. selectTab
 * changes currentGallery together with the pager page and the tab colors. Each fragment's
 * check-change callback updates the delete bar's enabled state and the select-all label. Switching
 * tabs while editing first cancels edit, so the fragment being left exits edit mode and clears its
 * selection.
 */
package com.minonix.pudding.gallery.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minonix.pudding.BaseActivity;
import com.minonix.pudding.R;
import com.minonix.pudding.adapter.FragmentAdapter;
import com.minonix.pudding.gallery.adapter.PuddingGalleryAdapter;
import com.minonix.pudding.statistics.EventAgent;
import com.minonix.pudding.view.MyViewPage;

public class PuddingGalleryActivity extends BaseActivity {

    /**
     * The fragment that receives deleteMsg, selectAll, setEditMode and clearDataList calls. It
     * starts as the cloud fragment and is reassigned on every tab switch in selectTab.
     */
    private PuddingGalleryInterface currentGallery;

    /** tab view */
    private MyViewPage viewPager;

    private FragmentAdapter pagerAdapter;

    private PuddingCloudFragment cloudFragment;

    private PuddingSnapshotFragment snapshotFragment;

    private TextView cloudTab;

    private TextView snapshotTab;

    private View leftIndicator;

    private View rightIndicator;

    private TextView deleteMsgText;

    private TextView selectAllText;

    private View deleteMsgLayout;

    /**
     * True between enterEditMode and cancelEdit. The edit button and selectTab read it to decide
     * whether to cancel.
     */
    private boolean editMode = false;

    /**
     * Read from the launch intent. The value "EXTRA_FROM_VIDEO" makes the snapshot tab open first.
     */
    private String launcherFrom;

    private TextView editButton;

    private ImageView backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pudding_gallery);
        if (getIntent() != null) {
            launcherFrom = getIntent().getStringExtra("EXTRA_LAUNCHER_FROM");
        }
        // Runs after launcherFrom is read, because initViews uses it to choose the initial tab.
        initViews();
    }

    private void initTitleBar(){
        TextView textView = (TextView) findViewById(R.id.title);
        textView.setText(R.string.pudding_gallery_title);
        textView.setVisibility(View.VISIBLE);

        editButton = (TextView) findViewById(R.id.butn_right);
        editButton.setText(R.string.msg_edit);
        editButton.setVisibility(View.VISIBLE);

        backButton = (ImageView) findViewById(R.id.butn_left);
        backButton.setImageResource(R.drawable.sel_butn_back);
        backButton.setVisibility(View.VISIBLE);

        editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!editMode) {
                    enterEditMode();
                } else {
                    EventAgent.onEvent("150");
                    cancelEdit();
                }
                // Both entering and cancelling edit mode reset the label to the select-all text.
                // This matches the cleared selection that cancelEdit leaves behind.
                selectAllText.setText(getString(R.string.select_all));
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        deleteMsgText = (TextView) findViewById(R.id.layout_delete_msg_tv);
        deleteMsgLayout = findViewById(R.id.layout_delete_msg);
        // The delete bar starts non-clickable. changeDelBtnState enables it only after a fragment
        // reports a checked item.
        deleteMsgLayout.setOnClickListener(toolbarClickListener);
        deleteMsgLayout.setClickable(false);

        selectAllText = (TextView) findViewById(R.id.tv_select);
        selectAllText.setOnClickListener(toolbarClickListener);
    }

    private void initViews() {

        // Assigns the toolbar views (delete bar, select-all label, edit button) that the click
        // listeners and cancelEdit use later.
        initTitleBar();

        cloudTab = (TextView) findViewById(R.id.tv_cloud_gallery);
        snapshotTab = (TextView) findViewById(R.id.tv_snapshot);

        leftIndicator = findViewById(R.id.line_left);
        rightIndicator = findViewById(R.id.line_right);

        RelativeLayout cloudLayout = (RelativeLayout) findViewById(R.id.rl_cloud);
        cloudLayout.setOnClickListener(toolbarClickListener);
        RelativeLayout snapshotLayout = (RelativeLayout) findViewById(R.id.rl_snapshot);
        snapshotLayout.setOnClickListener(toolbarClickListener);
        viewPager = (MyViewPage) findViewById(R.id.viewpage);
        pagerAdapter = new FragmentAdapter(getSupportFragmentManager());
        // Fragments are added before the adapter is set. switchPage only moves the pager once the
        // adapter holds both pages.
        initFragments();
        viewPager.setAdapter(pagerAdapter);
        // The comparison ignores case. A null or any other launch source falls through to the
        // cloud tab.
        if ("EXTRA_FROM_VIDEO".equalsIgnoreCase(launcherFrom)) {
            selectTab(R.id.rl_snapshot);
        } else {
            selectTab(R.id.rl_cloud);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Cloud is added at position 0 and snapshot at position 1, matching switchPage(0) and
     * switchPage(1) in selectTab. Both listeners do the same thing: refresh the delete bar and the
     * select-all label after any check change.
     */
    private void initFragments() {
        cloudFragment = PuddingCloudFragment.newInstance();
        snapshotFragment = PuddingSnapshotFragment.newInstance();
        pagerAdapter.addFragment(cloudFragment);
        pagerAdapter.addFragment(snapshotFragment);
        this.currentGallery = cloudFragment;
        cloudFragment.setOnCheckChangeListener(new PuddingGalleryAdapter.OnCheckChangeListener() {
            @Override
            public void onChang(boolean hasCheck) {
                changeDelBtnState(hasCheck);
                updateSelectAllText();
            }
        });
        snapshotFragment.setOnCheckChangeListener(new PuddingGalleryAdapter.OnCheckChangeListener() {
            @Override
            public void onChang(boolean hasCheck) {
                changeDelBtnState(hasCheck);
                updateSelectAllText();
            }
        });
    }

    /**
     * The tab whose layout id matches gets the selected text color and a colored underline. The
     * other tab gets normal text and the translate color as its underline. For example, with id =
     * rl_snapshot the cloud text is normal, the left underline is translate, and the snapshot text
     * and right underline are selected.
     */
    private void updateTabColors( int id) {
        int selectedColor = getResources().getColor(R.color.collection_selected_color);
        int normalColor = getResources().getColor(R.color.collection_text_normal_color);
        int translateColor = getResources().getColor(R.color.translate);
        cloudTab.setTextColor(id == R.id.rl_cloud ? selectedColor : normalColor);
        snapshotTab.setTextColor(id == R.id.rl_snapshot ? selectedColor : normalColor);
        leftIndicator.setBackgroundColor(id == R.id.rl_cloud ? selectedColor : translateColor);
        rightIndicator.setBackgroundColor(id == R.id.rl_snapshot ? selectedColor : translateColor);
    }

    private void switchPage(int position) {
        // Skips the page change unless exactly two fragments were added.
        if (pagerAdapter.getCount() == 2) {
            viewPager.setCurrentItem(position);
        }
    }

    /**
     * Edit mode is cancelled before currentGallery changes, so the fragment that was editing is
     * the one told to leave edit mode and clear its list. Any other id leaves the page and gallery
     * unchanged but still recolors the tabs, with neither shown as selected.
     */
    private void selectTab( int id) {
        if (editMode) {
            cancelEdit();
        }
        if (id == R.id.rl_cloud) {
            switchPage(0);
            this.currentGallery = cloudFragment;
            EventAgent.onEvent("146");
        } else if (id == R.id.rl_snapshot) {
            switchPage(1);
            this.currentGallery = snapshotFragment;
            EventAgent.onEvent("147");
        }
        updateTabColors(id);
    }

    /**
     * One listener shared by both tab layouts, the delete bar and the select-all label, dispatched
     * by view id.
     */
    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_cloud:
                case R.id.rl_snapshot:
                    selectTab(v.getId());
                    break;
                case R.id.layout_delete_msg:
                    EventAgent.onEvent("151");
                    // Reached only while the delete bar is clickable, which changeDelBtnState
                    // allows only when something is checked.
                    currentGallery.deleteMsg();
                    break;
                case R.id.tv_select:
                    toggleSelectAll();
                    break;
            }
        }
    };

    /**
     * The label is flipped based only on its current text, and then the fragment's selectAll runs.
     * The fragment decides what selecting all actually does to its items.
     */
    private void toggleSelectAll() {
        if (getString(R.string.select_all).equals(selectAllText.getText().toString())) {
            selectAllText.setText(getString(R.string.select_not_all));
        } else {
            selectAllText.setText(getString(R.string.select_all));
        }
        currentGallery.selectAll();
    }

    /**
     * Recomputes the label from the fragment's isSelectAll after each check change. Manually
     * checking the last item, or unchecking one, updates the label to match.
     */
    private void updateSelectAllText() {
        if (currentGallery.isSelectAll()) {
            selectAllText.setText(getString(R.string.select_not_all));
        } else {
            selectAllText.setText(getString(R.string.select_all));
        }
    }

    /**
     * When hasCheck is true, the delete bar becomes clickable and turns red. Otherwise it is
     * disabled and grayed.
     */
    public void changeDelBtnState(boolean hasCheck) {
        if (hasCheck) {
            deleteMsgLayout.setClickable(true);
            deleteMsgText.setTextColor(getResources().getColor(R.color.red_diy));
        } else {
            deleteMsgLayout.setClickable(false);
            deleteMsgText.setTextColor(getResources().getColor(R.color.gray_disable));
        }
    }

    /**
     * Does nothing if no gallery is set. While editing, the back button is hidden and the
     * select-all label and delete bar are shown.
     */
    private void enterEditMode() {
        if (null != this.currentGallery) {
            editMode = true;
            deleteMsgLayout.setVisibility(View.VISIBLE);
            editButton.setText(R.string.butn_cancel);
            currentGallery.setEditMode(true);
            backButton.setVisibility(View.INVISIBLE);
            selectAllText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clearing the fragment's list leaves nothing checked, so the delete bar is also reset to
     * disabled here.
     */
    public void cancelEdit() {
        if (null != this.currentGallery) {
            editMode = false;
            deleteMsgLayout.setVisibility(View.GONE);
            editButton.setText(R.string.msg_edit);
            currentGallery.setEditMode(false);
            currentGallery.clearDataList();
            changeDelBtnState(false);
            backButton.setVisibility(View.VISIBLE);
            selectAllText.setVisibility(View.GONE);
        }
    }
}
