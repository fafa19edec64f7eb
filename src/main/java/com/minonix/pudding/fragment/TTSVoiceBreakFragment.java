/*
 * Records a voice clip while the user holds a container, lets them preview it through one of four
 * pitch presets, and uploads the chosen transformed clip. A touch-down posts a delayed handler
 * message that starts recording. Release either cancels that pending message or stops recording. A
 * clip of at least one second is kept in resultPath, and the record area is replaced by a menu
 * with back and send buttons. Tapping a preset image or tag stores the type, restyles the tags and
 * replays the stored clip with that preset; send converts the clip with the same preset and
 * uploads it. The preset is read from preferences in onCreate and written back in onDestroy,
 * defaulting to 4.
 */
package com.minonix.pudding.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonix.pudding.BaseFragment;
import com.minonix.pudding.R;
import com.minonix.pudding.activity.NearTTSActivity;
import com.minonix.pudding.activity.MinonixVideoActivity;
import com.minonix.pudding.dialog.RecordeChangeVoiceDialog;
import com.minonix.pudding.lib.voicechange.VoiceChangeManager;
import com.minonix.pudding.model.data.ErrorCodeData;
import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.network.exception.ApiException;
import com.minonix.pudding.statistics.EventAgent;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.SharedPreferencesUtil;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.util.Util;
import com.minonix.pudding.view.TTSMenu;

import java.util.HashMap;
import java.util.Map;

/**
 * description：变声
 *
 */
public class TTSVoiceBreakFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Log tag, also passed to uploadVoiceFun as its tag argument.
     */
    private static final String TAG = "TTSVoiceBreakFragment";

    //萝莉
    private static final int[] LOLI_PARAMS = new int[] { 0, 8, 22 };
    //怪兽
    private static final int[] MONSTER_PARAMS = new int[] { -20, 0, 30 };
    //大叔
    private static final int[] UNCLE_PARAMS = new int[] { 0, -5, 0 };
    //非变声
    private static final int[] NATIVE_PARAMS = new int[] { 0, 0, 0 };

    /**
     * Selected preset: 1 loli, 2 monster, 3 uncle, and any other value is treated as native
     * (unchanged) by every branch below. onClick only ever sets 1 to 4. Each preset's three values
     * are passed in order as the three leading arguments of startPlayChangeVoice and
     * getChangeVoicePath.
     */
    private int voiceChangeType = 4;
    /**
     * Its visibility decides in onBackClick whether back returns to record mode or is forwarded to
     * the listener.
     */
    private View voiceBreakContainer;
    /**
     * Press-and-hold target for recording; showSendPrompt hides it and showRecordPrompt shows it
     * again.
     */
    private View recordContainer;
    private TTSMenu menu;
    private TextView tipsView;
    private TextView loliTag;
    private TextView monsterTag;
    private TextView uncleTag;
    private TextView nativeTag;
    private ImageView loliImage;
    private ImageView monsterImage;
    private ImageView nativeImage;
    private ImageView uncleImage;

    private VoiceChangeManager voiceChangeManager;
    private RecordeChangeVoiceDialog recordDialog;
    private OnBackPressedListener backPressedListener;
    /**
     * Path of the last kept recording. It is set only by the stop callback in stopRecording when
     * the dialog measured at least 1000 ms. Every other stop, back, and showRecordPrompt clear it.
     * While it is null or empty, preset taps change the selection but play nothing.
     */
    private String resultPath;
    /**
     * Non-null only when the host is a MinonixVideoActivity; recording is gated on it and a
     * successful upload refreshes it.
     */
    private MinonixVideoActivity videoActivity;
    /**
     * Preset currently being previewed, or -1 when none, so a second tap on the same preset acts
     * as a stop.
     */
    private int playingType = -1;
    /**
     * Hold the replay drawable on the active preset image and its animated second layer.
     */
    private LayerDrawable layerDrawable;
    private AnimationDrawable animationDrawable;
    /**
     * Set by a recorder error so that the following stopRecording does not also show the too-short
     * toast.
     */
    private boolean recordFailed = false;
    /**
     * Chooses the statistics event id reported on send.
     */
    private boolean isNearTts;

    public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
        this.backPressedListener = onBackPressedListener;
    }

    /**
     * >>目前是直接退出，没有增加拦截
     */
    @Override
    public boolean onBackPressed() {
        // Any recording is stopped with its path dropped and any preview is stopped, so nothing
        // keeps playing or recording once back leaves this screen.
        if (voiceChangeManager != null) {
            voiceChangeManager.stopRecordVoice(new VoiceChangeManager.ResultCallback() {
                @Override
                public void onResult(String s) {
                    resultPath = null;
                }
            });
            voiceChangeManager.stopPlayChangeVoice();
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the views exist; voiceChangeType must be restored here because initViews
        // styles the tags from it.
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A recording dialog still on screen when the fragment comes back is closed.
        if (recordDialog != null) {
            recordDialog.dimissDialog();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters on the layout root are not resolved
        // against the container.
        return inflater.inflate(R.layout.fragment_voice_break, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initData() {
        voiceChangeManager = new VoiceChangeManager();
        recordDialog = new RecordeChangeVoiceDialog(getActivity());
        // Restores the preset saved in onDestroy, or 4 (no voice change) when none was saved.
        voiceChangeType = SharedPreferencesUtil.getIntValue("VOICE_CHANGE_TYPE", 4);
        if (getActivity() != null && getActivity() instanceof MinonixVideoActivity) {
            videoActivity = (MinonixVideoActivity) getActivity();
        }
        // Checked once here; onSendClick reports event 17 under NearTTSActivity and 32 otherwise.
        isNearTts = checkNearTtsActivity();
    }

    private void initViews(View rootView) {
        tipsView = (TextView) rootView.findViewById(R.id.voice_break_tips);
        loliTag = (TextView) rootView.findViewById(R.id.btn_voice_loli_tag);
        loliTag.setOnClickListener(this);
        monsterTag = (TextView) rootView.findViewById(R.id.btn_voice_monster_tag);
        monsterTag.setOnClickListener(this);
        uncleTag = (TextView) rootView.findViewById(R.id.btn_voice_uncle_tag);
        uncleTag.setOnClickListener(this);
        nativeTag = (TextView) rootView.findViewById(R.id.btn_voice_native_tag);
        nativeTag.setOnClickListener(this);
        rootView.findViewById(R.id.btn_voice_monster_tag).setOnClickListener(this);
        rootView.findViewById(R.id.btn_voice_uncle_tag).setOnClickListener(this);
        rootView.findViewById(R.id.btn_voice_native_tag).setOnClickListener(this);

        loliImage = (ImageView) rootView.findViewById(R.id.btn_voice_loli);
        loliImage.setOnClickListener(this);
        monsterImage = (ImageView) rootView.findViewById(R.id.btn_voice_monster);
        monsterImage.setOnClickListener(this);
        uncleImage = (ImageView) rootView.findViewById(R.id.btn_voice_uncle);
        uncleImage.setOnClickListener(this);
        nativeImage = (ImageView) rootView.findViewById(R.id.btn_voice_native);
        nativeImage.setOnClickListener(this);

        recordContainer = rootView.findViewById(R.id.record_container);
        voiceBreakContainer = rootView.findViewById(R.id.voice_break_container);
        menu = (TTSMenu) rootView.findViewById(R.id.tts_menu);
        // Tags are styled from the restored preset, then the screen starts in record mode with the
        // menu hidden.
        updateTagBackgrounds();
        showRecordPrompt();
        // The menu's back and send buttons only appear in send mode, after showSendPrompt.
        menu.setBackClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MLog.logi(TAG, "back");
                onBackClick();
            }
        });
        menu.setBtnsendClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MLog.logi(TAG, "send");
                onSendClick();
            }
        });
        // Long-clickable so the container keeps receiving the gesture while held; the listener
        // returns false to leave that handling in place.
        recordContainer.setLongClickable(true);
        recordContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only DOWN starts a recording; UP or CANCEL stops it, or drops a start still
                // pending. Returning false leaves the event to the view's own handling.
                if (v instanceof LinearLayout) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            onRecordPress();
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // Example: with the 100 ms delay from onRecordPress, a release after
                            // 50 ms only removes the message, so no recording, dialog or too-short
                            // toast ever happens.
                            if (handler.hasMessages(0)) {
                                handler.removeMessages(0);
                            } else {
                                stopRecording();
                            }
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Exactly one tag gets the _p background and white text and the other three get _n and
     * voice_txt_color. Any type other than 1, 2 or 3 highlights the native tag.
     */
    private void updateTagBackgrounds() {
        if (voiceChangeType == 1) {
            loliTag.setBackgroundResource(R.drawable.bg_voice_txt_oval_p);
            monsterTag.setBackgroundResource(R.drawable.bg_voice_txt_oval_n);
            uncleTag.setBackgroundResource(R.drawable.bg_voice_txt_oval_n);
            nativeTag.setBackgroundResource(R.drawable.bg_voice_txt_oval_n);

            loliTag.setTextColor(getResources().getColor(R.color.white));
            monsterTag.setTextColor(getResources().getColor(R.color.voice_txt_color));
            uncleTag.setTextColor(getResources().getColor(R.color.voice_txt_color));
            nativeTag.setTextColor(getResources().getColor(R.color.voice_txt_color));


        } else if (voiceChangeType == 2) {
            loliTag.setBackgroundResource(R.drawable.bg_voice_txt_oval_n);
            monsterTag.setBackgroundResource(R.drawable.bg_voice_txt_oval_p);
            uncleTag.setBackgroundResource(R.drawable.bg_voice_txt_oval_n);
            nativeTag.setBackgroundResource(R.drawable.bg_voice_txt_oval_n);

            loliTag.setTextColor(getResources().getColor(R.color.voice_txt_color));
            monsterTag.setTextColor(getResources().getColor(R.color.white));
            uncleTag.setTextColor(getResources().getColor(R.color.voice_txt_color));
            nativeTag.setTextColor(getResources().getColor(R.color.voice_txt_color));


        } else if (voiceChangeType == 3) {
            loliTag.setBackgroundResource(R.drawable.bg_voice_txt_oval_n);
            monsterTag.setBackgroundResource(R.drawable.bg_voice_txt_oval_n);
            uncleTag.setBackgroundResource(R.drawable.bg_voice_txt_oval_p);
            nativeTag.setBackgroundResource(R.drawable.bg_voice_txt_oval_n);

            loliTag.setTextColor(getResources().getColor(R.color.voice_txt_color));
            monsterTag.setTextColor(getResources().getColor(R.color.voice_txt_color));
            uncleTag.setTextColor(getResources().getColor(R.color.white));
            nativeTag.setTextColor(getResources().getColor(R.color.voice_txt_color));


        } else {
            loliTag.setBackgroundResource(R.drawable.bg_voice_txt_oval_n);
            monsterTag.setBackgroundResource(R.drawable.bg_voice_txt_oval_n);
            uncleTag.setBackgroundResource(R.drawable.bg_voice_txt_oval_n);
            nativeTag.setBackgroundResource(R.drawable.bg_voice_txt_oval_p);

            loliTag.setTextColor(getResources().getColor(R.color.voice_txt_color));
            monsterTag.setTextColor(getResources().getColor(R.color.voice_txt_color));
            uncleTag.setTextColor(getResources().getColor(R.color.voice_txt_color));
            nativeTag.setTextColor(getResources().getColor(R.color.white));


        }
    }

    /**
     * Puts the replay layer drawable on the current preset's image and starts the
     * AnimationDrawable at layer index 1, clearing the other three images with resource 0. The
     * casts require layer_voice_recording_replay to be a LayerDrawable whose second layer is an
     * AnimationDrawable.
     */
    private void startImageAnim() {
        if (voiceChangeType == 1) {
            loliImage.setImageResource(R.drawable.layer_voice_recording_replay);
            layerDrawable = (LayerDrawable) loliImage.getDrawable();
            animationDrawable = (AnimationDrawable) layerDrawable.getDrawable(1);
            animationDrawable.start();
            monsterImage.setImageResource(0);
            uncleImage.setImageResource(0);
            nativeImage.setImageResource(0);

        } else if (voiceChangeType == 2) {
            loliImage.setImageResource(0);
            monsterImage.setImageResource(R.drawable.layer_voice_recording_replay);
            layerDrawable = (LayerDrawable) monsterImage.getDrawable();
            animationDrawable = (AnimationDrawable) layerDrawable.getDrawable(1);
            animationDrawable.start();
            uncleImage.setImageResource(0);
            nativeImage.setImageResource(0);

        } else if (voiceChangeType == 3) {
            loliImage.setImageResource(0);
            monsterImage.setImageResource(0);
            uncleImage.setImageResource(R.drawable.layer_voice_recording_replay);
            layerDrawable = (LayerDrawable) uncleImage.getDrawable();
            animationDrawable = (AnimationDrawable) layerDrawable.getDrawable(1);
            animationDrawable.start();
            nativeImage.setImageResource(0);

        } else {
            loliImage.setImageResource(0);
            monsterImage.setImageResource(0);
            uncleImage.setImageResource(0);
            nativeImage.setImageResource(R.drawable.layer_voice_recording_replay);
            layerDrawable = (LayerDrawable) nativeImage.getDrawable();
            animationDrawable = (AnimationDrawable) layerDrawable.getDrawable(1);
            animationDrawable.start();
        }
    }

    /**
     * Resource 0 removes each image's drawable, taking any replay animation off screen.
     */
    private void clearImages() {
        loliImage.setImageResource(0);
        monsterImage.setImageResource(0);
        uncleImage.setImageResource(0);
        nativeImage.setImageResource(0);

    }

    /**
     * In send mode back discards the clip, stops recording and preview, and returns to record
     * mode. Otherwise back is handed to the listener, and nothing happens when none is set.
     */
    private void onBackClick() {
        // Cleared before the branch, so the clip is dropped in both cases.
        resultPath = null;
        clearImages();
        if (voiceBreakContainer.getVisibility() == View.VISIBLE) {
            if (voiceChangeManager != null) {
                voiceChangeManager.stopRecordVoice(null);
                voiceChangeManager.stopPlayChangeVoice();
            }
            showRecordPrompt();
        } else if (backPressedListener != null) {
            backPressedListener.onBackPressed();
        }
    }

    /**
     * Stops recording and preview, reports the preset as a zero-based index, then asks the manager
     * to convert resultPath with the preset's three values and uploads the path given to the
     * callback.
     */
    private void onSendClick() {
        if (voiceChangeManager != null) {
            voiceChangeManager.stopRecordVoice(null);
            voiceChangeManager.stopPlayChangeVoice();
        }
        Map<String, String> eventInfo = new HashMap<>();
        // Example: type 1 is reported as "0" and type 4 as "3".
        eventInfo.put("index", "" + (voiceChangeType - 1));
        if (isNearTts) {
            EventAgent.onEvent("17", eventInfo);
        } else {
            EventAgent.onEvent("32", eventInfo);
        }
        if (voiceChangeManager != null) {
            if (voiceChangeType == 1) {
                voiceChangeManager.getChangeVoicePath(LOLI_PARAMS[0], LOLI_PARAMS[1], LOLI_PARAMS[2], new VoiceChangeManager.ResultCallback() {
                    @Override
                    public void onResult(String path) {
                        MLog.logi(TAG, "onResult: " + path);
                        uploadVoice(path);
                    }
                }, resultPath);

            } else if (voiceChangeType == 2) {
                voiceChangeManager.getChangeVoicePath(MONSTER_PARAMS[0], MONSTER_PARAMS[1], MONSTER_PARAMS[2], new VoiceChangeManager.ResultCallback() {
                    @Override
                    public void onResult(String path) {
                        MLog.logi(TAG, "onResult: " + path);
                        uploadVoice(path);
                    }
                }, resultPath);

            } else if (voiceChangeType == 3) {
                voiceChangeManager.getChangeVoicePath(UNCLE_PARAMS[0], UNCLE_PARAMS[1], UNCLE_PARAMS[2], new VoiceChangeManager.ResultCallback() {
                    @Override
                    public void onResult(String path) {
                        MLog.logi(TAG, "onResult: " + path);
                        uploadVoice(path);
                    }
                }, resultPath);

            } else {
                voiceChangeManager.getChangeVoicePath(NATIVE_PARAMS[0], NATIVE_PARAMS[1], NATIVE_PARAMS[2], new VoiceChangeManager.ResultCallback() {
                    @Override
                    public void onResult(String path) {
                        MLog.logi(TAG, "onResult: " + path);
                        uploadVoice(path);
                    }
                }, resultPath);

            }
            // Returns to record mode, which nulls resultPath. The call above already received the
            // path as an argument value, so clearing the field does not change what is converted.
            showRecordPrompt();
        }

    }

    /**
     * Sends the converted file through ApiHelper. Success shows a toast and refreshes the video
     * host; failure shows the server's mapped message when one exists, else the generic send_fail
     * text.
     */
    private void uploadVoice(String localPath) {
        ApiHelper.getInstance().uploadVoiceFun(localPath, TAG,
                new Response.Listener<JuanRspData>() {
                    @Override
                    public void onResponse(JuanRspData response) {
                        onUploadSuccess(response);
                    }

                    private void onUploadSuccess(JuanRspData response) {
                        Toaster.show(R.string.send_success);
                        // Only refreshes the host while the fragment is still attached and was
                        // created under a MinonixVideoActivity.
                        if (getActivity() != null && videoActivity != null) {
                            videoActivity.refreshMasterStatus();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // When the error carries no ApiException, or its code maps to an empty
                        // message, the generic failure text is shown instead.
                        ApiException ex = Util.getApiException(error);
                        if (ex != null) {
                            String msg = ErrorCodeData.getErrorMsg(ex.getErrorCode());
                            if (TextUtils.isEmpty(msg)) {
                                Toaster.show(R.string.send_fail);
                            } else {
                                Toaster.show(msg);
                            }
                        } else {
                            Toaster.show(R.string.send_fail);
                        }
                    }
                });
    }

    /**
     * When RECORD_AUDIO is missing it is requested with request code 1 and this press starts
     * nothing; the user has to press again after granting.
     */
    private void onRecordPress() {
        // Recording needs a MinonixVideoActivity host. Under any other activity the press is
        // ignored.
        if (videoActivity == null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(videoActivity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(videoActivity, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        } else {
            int delayMillis = 0;
            // A running call animation is stopped first and recording is delayed by 100 ms;
            // otherwise the delay is 0 and recording starts on the next handler turn.
            if (videoActivity != null && videoActivity.isCallEnabled()) {
                videoActivity.stopCallAnim();
                delayMillis = 100;
            }
            // Removes a start still queued from an earlier press so that at most one start is
            // pending.
            if (handler.hasMessages(0)) {
                handler.removeMessages(0);
            }
            handler.sendEmptyMessageDelayed(0, delayMillis);
        }
    }

    /**
     * Runs startRecording on the looper of the thread that constructed the fragment; what 0 is the
     * only message used here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                startRecording();
            }
        }
    };

    /**
     * Order matters: the listener and background show recording state first, then any preview and
     * earlier recording are stopped, and the old path is dropped before a new recording and its
     * dialog start.
     */
    private void startRecording() {
        MLog.logi(TAG, "按下");
        if (recorderListener != null) {
            recorderListener.recorderChanged(true);
        }
        recordContainer.setBackgroundResource(R.drawable.bg_recording_p);
        clearImages();
        // When a preview ends by itself, the images are cleared and playingType is reset, so the
        // next tap on that preset plays again instead of acting as a stop.
        voiceChangeManager.setOnPlayCompleteCallback(new VoiceChangeManager.PlayCompleteCallback() {
            @Override
            public void onPlayComplete(boolean isStopByUser) {
                MLog.logi(TAG, "--------------onPlayComplete---------------isStopByUser:" + isStopByUser);
                if (!isStopByUser) {
                    clearImages();
                    playingType = -1;
                }
            }
        });
        voiceChangeManager.stopPlayChangeVoice();
        voiceChangeManager.stopRecordVoice(new VoiceChangeManager.ResultCallback() {
            @Override
            public void onResult(String s) {
                resultPath = null;
            }
        });

        // Reset before starting so that a failure on an earlier recording does not hide the
        // too-short toast for this one.
        recordFailed = false;
        voiceChangeManager.startRecordVoice(new VoiceChangeManager.ErrorCallback() {
            @Override
            public void onError(Throwable error) {
                // The failure is handled on the UI thread because it touches views and toasts;
                // nothing is done if the fragment is detached.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recordFailed = true;
                            //录音机故障
                            Toaster.show(R.string.recorder_failed_for_exception);
                            stopRecording();
                        }
                    });
                }
            }
        });
        // When the dialog reports the maximum duration reached, recording is stopped just as if
        // the finger had been lifted.
        recordDialog.setMaxRecordeDurationCallback(new RecordeChangeVoiceDialog.MaxRecordeDurationCallback() {
            @Override
            public void onResult() {
                //录音时间过长
                Toaster.show(R.string.recorder_duration_toolong);
                stopRecording();
            }
        });
        recordDialog.showRecordingDialog();
    }

    /**
     * Called on release, on cancel, on a recorder error and at the maximum duration; it clears the
     * recording state before checking the length.
     */
    private void stopRecording() {
        MLog.logi(TAG, "松开");
        if (recorderListener != null) {
            recorderListener.recorderChanged(false);
        }
        recordContainer.setBackgroundResource(R.drawable.bg_recording_n);
        voiceChangeManager.stopPlayChangeVoice();
        recordDialog.dimissDialog();
        // Duration in milliseconds measured by the dialog. Example: 999 ms discards the clip with
        // the too-short toast, while 1000 ms keeps the path and switches to send mode.
        if (recordDialog.getRecordeDuration() >= 1000) {
            //时间不少于1s 才显示可发送
            voiceChangeManager.stopRecordVoice(new VoiceChangeManager.ResultCallback() {
                @Override
                public void onResult(String path) {
                    resultPath = path;
                }
            });
            showSendPrompt();
        } else {
            // After a recorder error the failure toast has already been shown, so the too-short
            // toast is skipped.
            if (!recordFailed) {
                //录音时间太短
                Toaster.show(R.string.recorder_duration_tooshort);
            }
            voiceChangeManager.stopRecordVoice(new VoiceChangeManager.ResultCallback() {
                @Override
                public void onResult(String s) {
                    resultPath = null;
                }
            });
        }
    }

    /**
     * Record mode: the record area is visible, the menu and both its buttons are hidden, and any
     * kept clip is dropped.
     */
    private void showRecordPrompt() {
        clearImages();
        resultPath = null;
        recordContainer.setVisibility(View.VISIBLE);
        menu.setVisibility(View.GONE);
        menu.setSendVisibility(View.GONE);
        menu.setBackVisibility(View.GONE);
        tipsView.setText(getString(R.string.select_chnageed_voice_effect));
    }

    /**
     * Send mode keeps resultPath so presets can preview it and send can convert it.
     */
    private void showSendPrompt() {
        recordContainer.setVisibility(View.GONE);
        menu.setVisibility(View.VISIBLE);
        menu.setSendVisibility(View.VISIBLE);
        menu.setBackVisibility(View.VISIBLE);
        tipsView.setText(getString(R.string.click_avatar_try_listing));
    }

    /**
     * Stops recording and playback, then records the new preset and restyles the tags. It plays
     * the clip only when a clip exists and this preset is not the one already playing. Example:
     * with playingType 2, tapping monster just stops (playingType becomes -1), while tapping uncle
     * plays with UNCLE_PARAMS and sets playingType to 3.
     */
    private void selectVoiceType(int type) {
        voiceChangeManager.stopRecordVoice(null);
        voiceChangeManager.stopPlayChangeVoice();
        clearImages();
        MLog.logi(TAG, "---:" + playingType + "  voiceChangeType:" + type);
        voiceChangeType = type;
        updateTagBackgrounds();
        if (playingType != type && !TextUtils.isEmpty(resultPath)) {
            if (type == 1) {
                voiceChangeManager.startPlayChangeVoice(LOLI_PARAMS[0], LOLI_PARAMS[1], LOLI_PARAMS[2], resultPath);

            } else if (type == 2) {
                voiceChangeManager.startPlayChangeVoice(MONSTER_PARAMS[0], MONSTER_PARAMS[1], MONSTER_PARAMS[2], resultPath);

            } else if (type == 3) {
                voiceChangeManager.startPlayChangeVoice(UNCLE_PARAMS[0], UNCLE_PARAMS[1], UNCLE_PARAMS[2], resultPath);

            } else if (type == 4) {
                voiceChangeManager.startPlayChangeVoice(NATIVE_PARAMS[0], NATIVE_PARAMS[1], NATIVE_PARAMS[2], resultPath);

            }
            // Set after playback starts so the next tap on the same preset is recognised as a
            // stop.
            playingType = type;
            startImageAnim();
        } else {
            playingType = -1;
        }
    }

    @Override
    public void onClick(View v) {
        MLog.logi(TAG, "onClick: " + v.getId());
        // Each preset's image and tag map to the same type; the two action ids only log.
        switch (v.getId()) {
            case R.id.btn_voice_loli:
            case R.id.btn_voice_loli_tag:
                selectVoiceType(1);
                break;
            case R.id.btn_voice_monster:
            case R.id.btn_voice_monster_tag:
                selectVoiceType(2);
                break;
            case R.id.btn_voice_uncle:
            case R.id.btn_voice_uncle_tag:
                selectVoiceType(3);
                break;
            case R.id.btn_voice_native:
            case R.id.btn_voice_native_tag:
                selectVoiceType(4);
                break;
            case R.id.voice_break_action:
                MLog.logi(TAG, "voice_break_action pressed");
                break;
            case R.id.voice_break_record:
                MLog.logi(TAG, "voice_break_record pressed");
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any recording, dropping its path, and any preview, then closes the dialog so
        // nothing outlives the fragment.
        if (voiceChangeManager != null) {
            voiceChangeManager.stopRecordVoice(new VoiceChangeManager.ResultCallback() {
                @Override
                public void onResult(String s) {
                    resultPath = null;
                }
            });
            voiceChangeManager.stopPlayChangeVoice();
        }
        if (recordDialog != null) {
            recordDialog.dimissDialog();
        }
        // Saved here so that the next initData restores the last selected preset.
        SharedPreferencesUtil.setIntValue("VOICE_CHANGE_TYPE", voiceChangeType);
    }

    /**
     * Receives back presses that arrive while the screen is already in record mode.
     */
    public interface OnBackPressedListener {
        void onBackPressed();
    }

    /**
     * Told true each time a recording starts and false each time stopRecording runs.
     */
    public interface RecorderListener {
        void recorderChanged(boolean isRecording);
    }

    private RecorderListener recorderListener;

    public void setRecorderListener(RecorderListener recorderListener) {
        this.recorderListener = recorderListener;
        MLog.logd(TAG, "------------------setRecorderListener------------------");
    }

    /**
     * Called from initData; true only when the host activity is a NearTTSActivity.
     */
    private boolean checkNearTtsActivity() {
        return getActivity() != null && getActivity() instanceof NearTTSActivity;
    }
}
