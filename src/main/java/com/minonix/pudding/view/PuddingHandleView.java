/*
 * An input bar that sends typed text to a text-to-speech service and hosts switchable panels
 * (habit, emotion, response, voice change, play list, history) in a container sized to the soft
 * keyboard height. The constructor opens a local history database, inflates the layout and routes
 * the clicks of each registered button to onClick, which swaps fragments through switchFragment
 * and updates the button images. setFragmentManager must be called before any panel is shown,
 * because it installs the first habit fragment and every transaction uses that manager. sendText
 * posts a master command; on success it stores the text in the history table and tells the
 * OnSendTTSListener, and on failure it puts the text back. The database is opened on construction
 * and on attach, and closed on detach.
 */
package com.minonix.pudding.view;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.R;
import com.minonix.pudding.activity.NearTTSActivity;
import com.minonix.pudding.activity.MinonixVideoActivity;
import com.minonix.pudding.dao.DaoMaster;
import com.minonix.pudding.dao.DaoSession;
import com.minonix.pudding.dao.TTSContentDao;
import com.minonix.pudding.fragment.EmotionFragment;
import com.minonix.pudding.fragment.HabitFragment;
import com.minonix.pudding.fragment.ResponseFragment;
import com.minonix.pudding.fragment.TTSHistoryFragment;
import com.minonix.pudding.fragment.TTSVoiceBreakFragment;
import com.minonix.pudding.home.manager.HomePageDataManager;
import com.minonix.pudding.home.model.HomePageCenterData;
import com.minonix.pudding.model.SendTTSTextData;
import com.minonix.pudding.model.data.ErrorCodeData;
import com.minonix.pudding.model.data.JuanHttpMasterCmd;
import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.model.data.TTSContent;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.network.exception.ApiException;
import com.minonix.pudding.playlist.ui.PlayListFragment;
import com.minonix.pudding.playlist.util.PlayUtil;
import com.minonix.pudding.statistics.EventAgent;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.DBUtil;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.SharedPreferencesUtil;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.util.Util;

import java.util.ArrayList;
import java.util.List;

public class PuddingHandleView extends LinearLayout implements View.OnClickListener {
    /**
     * Threshold in pixels (200dp). A gap between the root view height and the visible frame that
     * is larger than this counts as the soft keyboard; it is also the smallest height the content
     * container will take.
     */
    public static final int SOFTKEYWORDDAYU = Util.dip2px(GlobalApplication.mApp, 200);
    /**
     * Gap measured on the previous layout pass; a drop of more than 50px from it is only logged as
     * the keyboard being dismissed.
     */
    private int lastKeyboardOffset = 0;

    private ApiHelper apiHelper;
    private FrameLayout contentContainer;
    private FragmentManager fragmentManager;

    private HabitFragment habitFragment;
    private EmotionFragment emotionFragment;
    private ResponseFragment responseFragment;
    private TTSVoiceBreakFragment voiceBreakFragment;
    private PlayListFragment playListFragment;

    private ImageView historyButton;
    private EditText inputView;
    private ImageView moreButton;
    private View clearButton;
    private ImageView habitButton;
    private ImageView enjoyButton;
    private ImageView funnyButton;
    private ImageView musicButton;
    private ImageView changeVoiceButton;

    /**
     * Fragment currently shown in content_container. switchFragment hides it on the next switch
     * and compares against it to skip switching to the same fragment.
     */
    private Fragment currentFragment;

    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private TTSContentDao ttsContentDao;
    private TTSHistoryFragment historyFragment;
    private SQLiteDatabase database;
    private OnSendTTSListener sendSuccessListener;

    /**
     * Mirrors whether inputView is non-empty, kept by textWatcher; moreButton sends only while it
     * is true.
     */
    private boolean hasInputText;
    private OnClickListener clickListener;
    private View layoutInput;

    /**
     * Height last applied to the content container; stays 0 until a value above SOFTKEYWORDDAYU is
     * applied, and is what getContentViewHeight returns.
     */
    private int keyboardHeight;
    private TTSVoiceBreakFragment.RecorderListener recorderListener;
    /**
     * Set once in initViews from the hosting context's type; chooses which analytics event ids are
     * sent.
     */
    private boolean isNearTTS;

    public PuddingHandleView(Context context) {
        this(context, null);
    }

    public PuddingHandleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only collapses the panel container; the input row stays visible.
     */
    public void hide() {
        if (contentContainer != null && contentContainer.getVisibility() == VISIBLE) {
            contentContainer.setVisibility(GONE);
        }
    }

    public void setViewEnable(boolean enable) {
        inputView.setEnabled(enable);
    }

    public boolean isShow() {
        return contentContainer.getVisibility() == VISIBLE;
    }

    public EditText getInputView() {
        return inputView;
    }

    public View getLayoutInput() {
        return layoutInput;
    }

    /**
     * The database is opened before the views exist; if opening fails, ttsContentDao stays null
     * and the later failure inside saveContent is caught and only printed.
     */
    public PuddingHandleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        apiHelper = ApiHelper.getInstance();
        initDatabase();
        initViews(context);
    }

    private void initViews(Context context) {
        // inflate attaches the layout with this view as parent, so lookups on this and on view
        // reach the same children.
        View view = inflate(context, R.layout.item_pudding_handle, this);
        View root_container = this.findViewById(R.id.root_container);
        contentContainer = (FrameLayout) view.findViewById(R.id.content_container);

        // Applies the stored keyboard height up front so the panel opens at keyboard size; a
        // stored value at or below 200dp is ignored and the container keeps its layout size.
        int height = SharedPreferencesUtil.getKeyboardHeight();
        applyKeyboardHeight(height);

        historyButton = (ImageView) view.findViewById(R.id.btn_tts_history);
        historyButton.setOnClickListener(this);
        layoutInput = this.findViewById(R.id.layout_input);
        inputView = (EditText) view.findViewById(R.id.btn_tts_input);
        // Input starts disabled; show() and showSoftInput() are what enable it.
        inputView.setEnabled(false);
        inputView.addTextChangedListener(textWatcher);
        inputView.setOnTouchListener(touchListener);
        moreButton = (ImageView) view.findViewById(R.id.btn_tts_more);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int padding = Util.dip2px(getContext(), 7);
        // without the TTS guide the spacing goes into margins, otherwise into padding
        if (!DBUtil.isTTSGuide()) {
            layoutParams.topMargin = padding;
            layoutParams.bottomMargin = padding;
            layoutParams.leftMargin = padding;
            layoutParams.rightMargin = padding;
            moreButton.setLayoutParams(layoutParams);
        } else {
            moreButton.setPadding(padding, padding, padding, padding);
        }
        moreButton.setOnClickListener(this);
        clearButton = this.findViewById(R.id.btn_clear);
        clearButton.setOnClickListener(this);
        habitButton = (ImageView) findViewById(R.id.im_habit);
        habitButton.setOnClickListener(this);
        enjoyButton = (ImageView) findViewById(R.id.im_enjoy);
        enjoyButton.setOnClickListener(this);
        funnyButton = (ImageView) findViewById(R.id.im_funny);
        funnyButton.setOnClickListener(this);
        changeVoiceButton = (ImageView) findViewById(R.id.im_change_voice);
        changeVoiceButton.setOnClickListener(this);
        musicButton = (ImageView) findViewById(R.id.im_music);
        musicButton.setOnClickListener(this);
        addKeyboardListener(root_container);
        isNearTTS = isNearTTSActivity();
        // The Send action or IME_NULL (such as a hardware enter key) sends the current text.
        // Returning true consumes every editor action, including ones that send nothing.
        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_NULL) {
                    String content = inputView.getText().toString();
                    sendText(content);
                }
                return true;
            }
        });
    }

    /**
     * Resets to the idle state: keyboard hidden, all buttons unselected (id 0 matches no button in
     * updateButtonStates), panel collapsed.
     */
    public void backInitStatus() {
        hideSoftInput();
        updateButtonStates(0);
        changeHistoryHide();
        hide();
    }

    /**
     * Measures the keyboard only while the stored height is exactly the 270dp value or not above
     * 200dp; any other stored value is treated as an already measured height and no listener is
     * added.
     */
    private void addKeyboardListener(final View view) {
        final int keyboardHeight = SharedPreferencesUtil.getKeyboardHeight();
        if (keyboardHeight != Util.dip2px(getContext(), 270) &&
                keyboardHeight > SOFTKEYWORDDAYU) {
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                Rect r = new Rect();
                // Gap = root view height minus the bottom of the visible frame. For example, root
                // 1920px and visible bottom 1100px give 820px, which exceeds 200dp at 3x density
                // (600px) and is applied.
                view.getWindowVisibleDisplayFrame(r);
                int screenHeight = view.getRootView().getHeight();
                int heightDifference = screenHeight - r.bottom;
                if (lastKeyboardOffset - heightDifference > 50) {
                    MLog.logd("PuddingHandleView", "key board dismiss");
                }
                lastKeyboardOffset = heightDifference;
                // Once a keyboard-sized gap is seen, it is applied, persisted for later launches,
                // and the listener removes itself, so the measurement happens once.
                if (heightDifference > SOFTKEYWORDDAYU) {
                    applyKeyboardHeight(heightDifference);
                    SharedPreferencesUtil.setKeyboardHeight(heightDifference);
                    // removeOnGlobalLayoutListener exists from API 16; older devices use the
                    // deprecated name.
                    if (Build.VERSION.SDK_INT >= 16) {
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            }
        });
    }

    /**
     * Values at or below the threshold are ignored, so a hidden or partly shown keyboard never
     * shrinks the panel. LayoutParams here is LinearLayout's, and the new params replace any set
     * in the layout file.
     */
    private void applyKeyboardHeight(int heightDifference) {
        if (heightDifference > SOFTKEYWORDDAYU) {
            keyboardHeight = heightDifference;
            Log.d("TAG", "keyboard height  is :" + keyboardHeight);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, keyboardHeight);
            contentContainer.setLayoutParams(layoutParams);
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty text shows the inactive send icon, clears hasInputText and hides the clear
            // button; any text does the opposite.
            if (TextUtils.isEmpty(s)) {
                moreButton.setImageResource(R.drawable.btn_video_send_d);
                hasInputText = false;
                setClearButtonVisible(false);
            } else {
                moreButton.setImageResource(R.drawable.sel_butn_video_send);
                hasInputText = true;
                setClearButtonVisible(true);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Must run before any panel is opened or switchFragment is called, since it installs the habit
     * fragment and every transaction goes through this manager.
     */
    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        initCurrentFragment();
    }

    /**
     * Does nothing when to is already current. The first showing of a fragment adds it to
     * content_container; later showings just unhide it. The previous fragment is hidden, not
     * removed, so each panel keeps its state.
     */
    public void switchFragment(Fragment from, Fragment to) {
        if (currentFragment != to) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (!to.isAdded()) {
                // commitAllowingStateLoss lets the commit happen even after the host has saved its
                // state, at the cost of that transaction possibly not being restored.
                transaction.hide(from).add(R.id.content_container, to).commitAllowingStateLoss();
            } else {
                transaction.hide(from).show(to).commitAllowingStateLoss();
            }
            // currentFragment changes immediately, although the commit itself runs later.
            currentFragment = to;
        }
    }

    /**
     * Lets the play list code switch away from whatever fragment is current without knowing which
     * one it is.
     */
    public void switchFromPlayListFragment(Fragment toFragment) {
        switchFragment(currentFragment, toFragment);
    }

    /**
     * Removes the fragment only if it was added; currentFragment is not touched.
     */
    public void remoeFragmentFromPlayListFragmet(Fragment fragment) {
        if (fragment != null && fragment.isAdded()) {
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    public void initCurrentFragment() {
        initHabitFragment();
    }

    /**
     * Creates the habit fragment only once. Its replace clears anything else in the container, and
     * it becomes currentFragment, so the initial panel needs no hide step.
     */
    private void initHabitFragment() {
        if (habitFragment == null) {
            habitFragment = new HabitFragment();
            habitFragment.setInputView(inputView);
            fragmentManager.beginTransaction().replace(R.id.content_container, habitFragment).commitAllowingStateLoss();
            currentFragment = habitFragment;
        }
    }

    public void hideMusic() {
        musicButton.setVisibility(GONE);
    }

    /**
     * Switches the fragment first, then resets every button image, highlights the music button and
     * hides the keyboard, and reveals the container last.
     */
    private void showMusicPanel(int id) {
        showPlayListPanel();
        changeHistoryHide();
        updateButtonStates(id);
        show();
    }

    @Override
    public void onClick(View v) {
        // Inside MinonixVideoActivity, every button is blocked with a toast until the video is
        // connected.
        if (getContext() != null && getContext() instanceof MinonixVideoActivity) {
            MinonixVideoActivity minonixVideoActivity = (MinonixVideoActivity) getContext();
            if (minonixVideoActivity != null && !minonixVideoActivity.isVideoConnected()) {
                Toaster.show(R.string.wait_for_video_connected);
                return;
            }
        }
        // Reached only when the host is not a video screen or its video is connected.
        int i = v.getId();
        switch (i) {
            case R.id.btn_clear:
                inputView.setText("");
                break;

            case R.id.btn_tts_more:
                // Sends only while text is present; sendText also rejects whitespace-only text.
                if (hasInputText) {
                    sendText(inputView.getText().toString());
                }
                break;
            // History skips changeHistoryHide because updateButtonStates already sets every button
            // image.
            case R.id.btn_tts_history:
                show();
                showHistoryStatus();
                updateButtonStates(v.getId());
                notifyClickListener();
                break;
            case R.id.im_habit:
                showHabitPanel();
                changeHistoryHide();
                updateButtonStates(v.getId());
                show();
                notifyClickListener();
                break;
            case R.id.im_enjoy:
                showEmotionPanel();
                changeHistoryHide();
                updateButtonStates(v.getId());
                show();
                notifyClickListener();
                break;
            case R.id.im_funny:
                showResponsePanel();
                changeHistoryHide();
                updateButtonStates(v.getId());
                show();
                notifyClickListener();
                break;
            case R.id.im_change_voice:
                showVoiceBreakPanel();
                changeHistoryHide();
                updateButtonStates(v.getId());
                show();
                notifyClickListener();
                break;
            case R.id.im_music:
                showMusicPanel(v.getId());
                notifyClickListener();
                break;
            default:
                break;
        }
    }

    /**
     * Each button gets its pressed image when its id matches resId, otherwise its normal one; 0 or
     * an unrelated id leaves all of them normal. The voice button shows a keyboard icon while
     * selected. It always hides the soft keyboard.
     */
    private void updateButtonStates(int resId) {
        habitButton.setImageResource(resId == R.id.im_habit ?
                R.drawable.btn_habit_p : R.drawable.btn_habit_n);
        enjoyButton.setImageResource(resId == R.id.im_enjoy ?
                R.drawable.btn_emoji_p : R.drawable.btn_emoji_n);
        funnyButton.setImageResource(resId == R.id.im_funny ?
                R.drawable.btn_funny_p : R.drawable.btn_funny_n);
        changeVoiceButton.setImageResource(resId == R.id.im_change_voice ?
                R.drawable.sel_btn_keyboard : R.mipmap.icon_voice);
        musicButton.setImageResource(resId == R.id.im_music ?
                R.drawable.btn_music_p : R.drawable.btn_music_n);
        historyButton.setImageResource(resId == R.id.btn_tts_history ?
                R.mipmap.icon_history_choose : R.mipmap.icon_history);
        hideSoftInput();
    }

    /**
     * Puts every button back to its normal image without touching the keyboard or the current
     * fragment.
     */
    public void changeHistoryHide() {
        habitButton.setImageResource(R.drawable.btn_habit_n);
        enjoyButton.setImageResource(R.drawable.btn_emoji_n);
        funnyButton.setImageResource(R.drawable.btn_funny_n);
        musicButton.setImageResource(R.drawable.btn_music_n);
        historyButton.setImageResource(R.mipmap.icon_history);
        changeVoiceButton.setImageResource(R.mipmap.icon_voice);
    }

    /**
     * If the habit fragment is created here, it already becomes currentFragment, so the following
     * switch is a no-op.
     */
    private void showHabitPanel() {
        initHabitFragment();
        switchFragment(currentFragment, habitFragment);
    }

    private void showEmotionPanel() {
        // Created lazily once and reused afterwards, so its state survives later switches.
        if (emotionFragment == null) {
            emotionFragment = new EmotionFragment();
        }
        switchFragment(currentFragment, emotionFragment);
    }


    private void showResponsePanel() {
        if (responseFragment == null) {
            responseFragment = new ResponseFragment();
            responseFragment.setInputView(inputView);
        }
        switchFragment(currentFragment, responseFragment);
    }

    /**
     * The recorder listener is handed over only when the fragment is first created, so
     * setRecorderListener must be called before the voice panel is opened the first time.
     */
    private void showVoiceBreakPanel() {
        if (voiceBreakFragment == null) {
            voiceBreakFragment = new TTSVoiceBreakFragment();
            voiceBreakFragment.setRecorderListener(recorderListener);
            voiceBreakFragment.setOnBackPressedListener(new TTSVoiceBreakFragment.OnBackPressedListener() {
                @Override
                public void onBackPressed() {
                    if (voiceBreakFragment != null) {
                        // The fragment's back action pops this manager's back stack.
                        fragmentManager.popBackStack();
                    }
                }
            });
        }
        switchFragment(currentFragment, voiceBreakFragment);
    }

    /**
     * Built once: root items are loaded from file, filtered, and wrapped in a new root item.
     * Clicking an item pushes a child PlayListFragment page, and going back returns to the page
     * before it.
     */
    private void showPlayListPanel() {
        if (playListFragment == null) {
            List<HomePageCenterData> playListRootDatas = HomePageDataManager.getInstance()
                    .loadAllHomePageCenterDatasFromFile(null);
            HomePageCenterData rootData = new HomePageCenterData();
            List<HomePageCenterData> childList = filterChildData(playListRootDatas);
            rootData.setChilds(childList);
            playListFragment = PlayListFragment.newInstance(rootData);
            playListFragment.setPuddingHandleView(this);
            playListFragment.setOnPlayListFragmentInteractionListener(new PlayListFragment.OnPlayListFragmentInteractionListener() {
                @Override
                public void onPlayListFramentItemClick(HomePageCenterData dataList) {
                    playListFragment.addFragment(PlayListFragment.newInstance(dataList, true));
                }

                @Override
                public void onBackBeforeFreament() {
                    playListFragment.backBeforeFragment();
                }
            });
        }
        // The target is the page the play list fragment reports as current, so reopening the panel
        // returns to the deepest page opened so far.
        switchFragment(currentFragment, playListFragment.getCrurntFragment());
    }

    /**
     * Uses the playing category, or the stopped one when nothing is playing; -1 means there is
     * none. For example, playing -1 and stopped 7 open the music panel and push the page for
     * category 7, unless that page is already showing or no data exists for 7.
     */
    public void showCLickPlayStatus() {
        int categoryid = PlayUtil.getPlayingCategoryId();
        if(categoryid == -1){
            categoryid = PlayUtil.getStopedCategoryId();
        }
        if(categoryid != -1){
            showMusicPanel(R.id.im_music);
            HomePageCenterData dataList = HomePageDataManager.getInstance().
                    getHomePageCenterDataFromCategoryId(categoryid);
            // showMusicPanel above makes sure playListFragment exists before it is read here.
            PlayListFragment fragment = (PlayListFragment)playListFragment.getCrurntFragment();
            if(dataList != null && fragment.getCategoryId() != categoryid) {
                playListFragment.addFragment(PlayListFragment.newInstance(dataList, true));
            }
        }
    }

    /**
     * Drops entries whose act is play, morningcall, bedtime or inter_story and keeps the rest in
     * order, including entries with a null act. A null input list gives an empty list.
     */
    private List<HomePageCenterData> filterChildData(List<HomePageCenterData> playListRootDatas) {
        List<HomePageCenterData> childList = new ArrayList<>();
        if (playListRootDatas != null) {
            for (HomePageCenterData dataList : playListRootDatas) {
                String act = dataList.getAct();
                if (!"play".equals(act) && !"morningcall".equals(act) && !"bedtime".equals(act)
                        && !"inter_story".equals(act)) {
                    childList.add(dataList);
                }
            }
        }
        return childList;
    }


    /**
     * Blank text is rejected with a toast before anything else. The input is cleared before the
     * request goes out; only the error path puts the text back, with the cursor at its end.
     */
    private void sendText(final String text) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
            Toaster.show(R.string.content_can_not_null);
            return;
        }
        if (sendSuccessListener != null) {
            sendSuccessListener.preSend();
        }
        Toaster.show(R.string.sending_tts);
        inputView.setText("");
        // The analytics event id depends on whether the host is the NearTTS screen.
        if (isNearTTS) {
            EventAgent.onEvent("14");
        } else {
            EventAgent.onEvent("28");
        }
        JuanHttpMasterCmd cmd = new JuanHttpMasterCmd();
        SendTTSTextData data = new SendTTSTextData();
        // The command is addressed to the current account's master device and carries the raw,
        // untrimmed text.
        data.setMainctl(AccountUtil.getCurrentMasterId());
        data.setText(text);
        cmd.setAction("VoiceServer/textToSpeech");
        cmd.setData(data);
        apiHelper.sendMasterCmd(cmd, "PuddingHandleView",false, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleSuccess((JuanRspData) response);
            }

            // The response is cast to JuanRspData. On success the text is saved to history and an
            // existing history panel is refreshed to show it.
            public void handleSuccess(JuanRspData rspData) {
                Toaster.show(R.string.send_success);
                saveContent(text);
                if (historyFragment != null) {
                    historyFragment.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                inputView.setText(text);
                inputView.setSelection(text.length());
                // A recognised API error code shows its mapped message. An unknown code, or an
                // error with no API exception, shows the generic send failure.
                ApiException apiError = Util.getApiException(error);
                if (apiError != null) {
                    String errorMsg = ErrorCodeData.getErrorMsg(apiError.getErrorCode());
                    if (!TextUtils.isEmpty(errorMsg)) {
                        Toaster.show(errorMsg);
                    } else {
                        Toaster.show(R.string.send_fail);
                    }
                } else {
                    Toaster.show(R.string.send_fail);
                }
            }
        });
    }

    /**
     * Enables the input first because it starts disabled, then focuses it so the keyboard attaches
     * to it.
     */
    public void showSoftInput() {
        inputView.setEnabled(true);
        inputView.requestFocus();
        Util.showInputMethod(getContext(), inputView);
    }

    public void hideSoftInput() {
        Util.hideInputMethod(getContext(), inputView);
    }

    /**
     * The history event is logged only when history is not already the current panel, so repeated
     * taps are not counted again.
     */
    public void showHistoryStatus() {
        if (currentFragment != historyFragment) {
            if(isNearTTS){
                EventAgent.onEvent("18");
            }else{
                EventAgent.onEvent("33");
            }
        }
        showHistoryPanel();
    }

    /**
     * Picking a history item copies its text into the input and moves the cursor to the end; empty
     * content skips setSelection.
     */
    private void showHistoryPanel() {
        if (historyFragment == null) {
            historyFragment = new TTSHistoryFragment();
            historyFragment.setOnItemSelectedListener(new TTSHistoryFragment.OnItemSelectedListener() {
                @Override
                public void onItemSelected(TTSContent content) {
                    inputView.setText(content.getContent());
                    if (!TextUtils.isEmpty(content.getContent())) {
                        inputView.setSelection(content.getContent().length());
                    }
                }
            });
        }
        switchFragment(currentFragment, historyFragment);
    }

    /**
     * Enables the input only on the change from hidden to visible.
     */
    public void show() {
        if (contentContainer.getVisibility() != View.VISIBLE) {
            contentContainer.setVisibility(View.VISIBLE);
            inputView.setEnabled(true);
        }
    }

    /**
     * Highlights only the habit button and leaves the other button images as they are.
     */
    public void initShow() {
        show();
        habitButton.setImageResource(R.drawable.btn_habit_p);
    }

    private void setClearButtonVisible(boolean visible) {
        clearButton.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * On touch down, opens the panel container, raises the keyboard, unselects every button and
     * notifies the click listener. Returning false lets the EditText still handle the touch and
     * place its cursor. This path does not check the video connection state that onClick checks.
     */
    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    contentContainer.setVisibility(VISIBLE);
                    showSoftInput();
                    changeHistoryHide();
                    notifyClickListener();
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Opens or creates the database named tts_db and builds the DAO chain on it. Any exception is
     * printed and swallowed, which can leave the fields null.
     */
    private void initDatabase() {
        try {
            database = new DaoMaster.DevOpenHelper(getContext(), "tts_db", null).getWritableDatabase();
            daoMaster = new DaoMaster(database);
            daoSession = daoMaster.newSession();
            ttsContentDao = daoSession.getTTSContentDao();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reopens the database when the view is attached again after a detach closed it.
        if (database == null || !database.isOpen()) {
            initDatabase();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Closing on detach leaves the session and DAO holding the closed database until
        // onAttachedToWindow rebuilds them.
        if (database != null && database.isOpen()) {
            database.close();
        }
    }

    /**
     * Empty text is skipped. deleteLast runs first, then any existing row with the same text is
     * deleted, then the text is inserted, so it appears once as a fresh entry. The listener hears
     * about success only after the insert. Exceptions, including a null DAO, are caught and only
     * printed.
     */
    private void saveContent(String text) {
        try {
            if (TextUtils.isEmpty(text)) {
                return;
            }
            deleteLastContent();
            TTSContent content = new TTSContent();
            content.setContent(text);
            ttsContentDao.deleteByContent(text);
            ttsContentDao.insert(content);
            if (sendSuccessListener != null) {
                sendSuccessListener.sendSuccess(content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteLastContent() {
        ttsContentDao.deleteLast();
    }

    public void setOnSendSuccessListener(OnSendTTSListener l) {
        sendSuccessListener = l;
    }

    /**
     * preSend runs before the request is built; sendSuccess runs only after the text has been
     * stored in history.
     */
    public interface OnSendTTSListener {

        void preSend();

        void sendSuccess(TTSContent content);
    }

    public void setOnClickListenrer(OnClickListener clickListenrer) {
        this.clickListener = clickListenrer;
    }

    /**
     * Passes a null view, so a registered listener must not use its argument.
     */
    private void notifyClickListener() {
        if (clickListener != null) {
            clickListener.onClick(null);
        }
    }

    public void setRecorderListener(TTSVoiceBreakFragment.RecorderListener recorderListener) {
        this.recorderListener = recorderListener;
    }

    private boolean isNearTTSActivity() {
        return getContext() != null && getContext() instanceof NearTTSActivity;
    }

    /**
     * Returns 0 until a keyboard-sized height has been applied.
     */
    public int getContentViewHeight() {
        return keyboardHeight;
    }

    public ImageView getBtnMore() {
        return moreButton;
    }

    /**
     * True only while the panel is visible and the voice-change fragment is the current one.
     */
    public boolean isChangeVoiceShow() {
        if (isShow()) {
            if (currentFragment != null && currentFragment instanceof TTSVoiceBreakFragment) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

}
