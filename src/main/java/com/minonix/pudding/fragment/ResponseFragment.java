/*
 * Shows a set of quick-reply tags in a flow layout and acts on the one tapped. When the view is
 * created, it builds seven default replies from string resources and binds them through a
 * TagAdapter. The update button asks the server for replies through ApiHelper and swaps them into
 * the same adapter. A tapped reply whose type is "1" is sent as a master command for the current
 * master id, with a toast on success or failure; any other reply is written into the EditText
 * given through setInputView. displayedResponses must match the adapter's list, because both the
 * tag views and the click handler read it by position.
 */
package com.minonix.pudding.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonix.pudding.BaseFragment;
import com.minonix.pudding.R;
import com.minonix.pudding.model.ChatResponseRsp;
import com.minonix.pudding.model.GetChatResponseReq;
import com.minonix.pudding.model.SendTTSTextData;
import com.minonix.pudding.model.data.ChatResponseData;
import com.minonix.pudding.model.data.ErrorCodeData;
import com.minonix.pudding.model.data.JuanHttpMasterCmd;
import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.network.exception.ApiException;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.Holders;
import com.minonix.pudding.util.ImageLoaderUtils;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.util.Util;
import com.minonix.pudding.view.FlowLayout;
import com.minonix.pudding.view.TagAdapter;
import com.minonix.pudding.view.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description ：emotion text fragment
 */
public class ResponseFragment extends BaseFragment implements View.OnClickListener{



    /**
     * Used as the log tag and passed to ApiHelper with each request.
     */
    private static final String TAG = "ResponseFragment";

    /**
     * Cache of the seven default replies, filled by the first buildDefaultResponses call and
     * reused after that.
     */
    private ArrayList<ChatResponseData> defaultResponses;

    /**
     * Replies from the last successful request; updateTags sets this to null once they are shown,
     * so null means nothing is waiting to be shown.
     */
    private List<ChatResponseData> fetchedResponses;
    /**
     * The list the flow layout currently shows; a tag click's position is an index into this list.
     */
    private List<ChatResponseData> displayedResponses;

    /**
     * Created in showTags; updateTags does nothing while this is still null.
     */
    private TagAdapter<ChatResponseData> tagAdapter;

    private TagFlowLayout flowLayout;
    /**
     * Kept from onCreateView so the adapter can inflate tag views later.
     */
    private LayoutInflater inflater;
    /**
     * fetched responses are kept until the next update click
     */
    private boolean hasPendingUpdate;
    /**
     * ApiHelper singleton, taken in onCreateView before any request can be made.
     */
    private ApiHelper apiHelper;
    // input view
    private EditText inputView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        this.apiHelper = ApiHelper.getInstance();
        // Inflated with a null root, so the layout's root params are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.item_emotions_text, null);
        return view;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        flowLayout = (TagFlowLayout) view.findViewById(R.id.flow_layout);
        view.findViewById(R.id.update).setOnClickListener(this);
        // displayedResponses is set before showTags builds the adapter, because the tag views and
        // the click handler read it by position; both calls return the same cached list.
        this.displayedResponses = buildDefaultResponses();
        showTags(buildDefaultResponses());
    }


    /**
     * Does nothing until the flow layout has been found or when responses is null; each call
     * replaces the adapter and the click listener.
     */
    private void showTags(final List<ChatResponseData> responses ) {
        if(flowLayout!=null &&responses!=null){
            tagAdapter = new TagAdapter<ChatResponseData>(responses) {
                @Override
                public View getView(FlowLayout parent, int position, ChatResponseData t) {
                    return createTagView(parent,position,t);
                }
                public View createTagView(FlowLayout parent, int position, ChatResponseData t) {
                    // The icon is read from displayedResponses at this position, while the label
                    // comes from t, the element the adapter passes in.
                    ChatResponseData data = displayedResponses.get(position);
                    View tagView = inflater.inflate(R.layout.item_emotion, flowLayout, false);
                    ImageView emotionIcon = (ImageView) tagView.findViewById(R.id.voice_flag);
                    loadIcon(emotionIcon,data.getIcon());
                    Holders.EmojiTextHolder holder = new Holders.EmojiTextHolder(tagView);
                    holder.voiceText.setText(t.getName());
                    // Sizes the animation overlay to the measured content area so it covers the
                    // tag's text exactly.
                    int height = Util.getViewHeight(holder.layoutContent);
                    int width = Util.getViewWidth(holder.layoutContent);
                    FrameLayout.LayoutParams animLp = (FrameLayout.LayoutParams) holder.emojiTextAnim.getLayoutParams();
                    animLp.height = height;
                    animLp.width = width;
                    holder.emojiTextAnim.setLayoutParams(animLp);
                    tagView.setTag(holder);
                    return tagView;
                }
            };
            flowLayout.setAdapter(tagAdapter);
            flowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    // Any exception, such as a position outside displayedResponses, is printed and
                    // dropped; the handler returns true in every case.
                    try {
                        ChatResponseData chatResponseData = displayedResponses.get(position);
                        MLog.logd(TAG, "快速回复:" + chatResponseData.getName());
                        applyResponse(chatResponseData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });
        }
    }
    private void loadIcon(ImageView emotionIcon, String icon) {
        // With an empty icon URL or no image view, the icon keeps the visibility set in its
        // layout.
        if(TextUtils.isEmpty(icon) || emotionIcon == null)return;
        emotionIcon.setVisibility(View.VISIBLE);
        ImageLoaderUtils.displayForNoDefault(icon,emotionIcon);
    }

    /**
     * apply response
     */
    private void applyResponse(ChatResponseData response){
        if(response == null)return;
        // name is what goes into the input box, type chooses the path, and content is the text
        // sent to the server.
        String input = response.getName();
        String ask = response.getType();
        String ttsText = response.getContent();
        JuanHttpMasterCmd masterCmd = new JuanHttpMasterCmd();
        SendTTSTextData dat = new SendTTSTextData();

        // The master id is set before the branch, but only the "1" path sends this data.
        dat.setMainctl(AccountUtil.getCurrentMasterId());
        // Calling equals on the constant means a null type falls through to the input-box branch.
        if("1".equals(ask)){
            masterCmd.setAction("VoiceServer/aiActions");
            dat.setTodo(ttsText);
            masterCmd.setData(dat);
            apiHelper.sendMasterCmd(masterCmd, TAG, new Response.Listener() {
                @Override
                public void onResponse(Object o) {
                    // The payload is not inspected; every successful reply shows the same toast.
                    handleSendResult((JuanRspData) o);
                }

                public void handleSendResult(JuanRspData result) {
                    Toaster.show(R.string.send_success);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Shows the message mapped from the server's error code when there is one;
                    // otherwise, including when no ApiException can be read from the error, shows
                    // the generic failure string.
                    ApiException ex = Util.getApiException(error);
                    if (ex != null) {
                        String msg = ErrorCodeData.getErrorMsg(ex.getErrorCode());
                        if (!TextUtils.isEmpty(msg)) {
                            Toaster.show(msg);
                        } else {
                            Toaster.show(R.string.send_fail);
                        }
                    } else {
                        Toaster.show(R.string.send_fail);
                    }
                }
            });
        }else{
            // Nothing happens here unless setInputView was called. The cursor is placed at the end
            // of the text, so "Hello" gives selection 5.
            if(inputView != null && input!=null) {
                inputView.setText(input);
                inputView.setSelection(input.length());
            }
        }
    }
    /**
     * build default responses
     */
    private List<ChatResponseData> buildDefaultResponses() {
        // Returns the cached list on later calls. Each default entry only sets a name from a
        // string resource.
        if (defaultResponses != null) {
            return defaultResponses;
        }
        defaultResponses = new ArrayList<ChatResponseData>();
        ChatResponseData response1 = new ChatResponseData();
        response1.setName(getResources().getString(R.string.response_1));

        ChatResponseData response2= new ChatResponseData();
        response2.setName(getResources().getString(R.string.response_2));

        ChatResponseData response3 = new ChatResponseData();
        response3.setName(getResources().getString(R.string.response_3));

        ChatResponseData response4 = new ChatResponseData();
        response4.setName(getResources().getString(R.string.response_4));

        ChatResponseData response5 = new ChatResponseData();
        response5.setName(getResources().getString(R.string.response_5));

        ChatResponseData response6 = new ChatResponseData();
        response6.setName(getResources().getString(R.string.response_6));

        ChatResponseData response7= new ChatResponseData();
        response7.setName(getResources().getString(R.string.response_7));

        defaultResponses.add(response1);
        defaultResponses.add(response2);
        defaultResponses.add(response3);
        defaultResponses.add(response4);
        defaultResponses.add(response5);
        defaultResponses.add(response6);
        defaultResponses.add(response7);
        return defaultResponses;
    }

    @Override
    public void onClick(View v) {
        // Three cases: no fetched replies means a new request; fetched replies with a pending
        // update are shown without going to the network; fetched replies without a pending update
        // lead to a new request.
        switch(v.getId()){
            case R.id.update:
                if (fetchedResponses == null || fetchedResponses.isEmpty()) {
                    requestResponses(false);
                } else {
                    if (hasPendingUpdate) {
                        updateTags(fetchedResponses);
                    } else {
                        requestResponses(false);
                    }
                }
                break;
        }
    }

    /**
     * request responses
     */
    private void requestResponses(final boolean onlyData) {
        // onlyData true keeps the result for the next update click by setting hasPendingUpdate;
        // false shows it at once.
        GetChatResponseReq req = new GetChatResponseReq();
        // The request asks for a count of 10 replies.
        req.setCount(10);
        apiHelper.response(req,TAG,new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                handleResponse((ChatResponseRsp)o);
            }
            public void handleResponse(ChatResponseRsp dat) {
                // A null reply is ignored without a message.
                if (dat == null){
                    return;
                }
                fetchedResponses = dat.getChatResponseDatas();
                // An empty or missing list shows the load-failure toast and leaves
                // fetchedResponses empty or null, so the next update click requests again.
                if (fetchedResponses == null || fetchedResponses.isEmpty()){
                    Toaster.show(R.string.load_tts_fail);
                    return;
                }
                if (onlyData) {
                    hasPendingUpdate = true;
                } else {
                    hasPendingUpdate = false;
                    updateTags(fetchedResponses);
                }
            }

        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toaster.show(R.string.load_tts_fail);
            }
        });
    }

    /**
     * update tags
     */
    private void updateTags(final List<ChatResponseData> tags){
        // The new list becomes displayedResponses before notifying the adapter, so tag views and
        // clicks index into the same data. onChanged then lays out the flow again, and
        // fetchedResponses is set to null so the next update click fetches fresh replies.
        if (tags != null && !tags.isEmpty()) {
            if(tagAdapter == null) {
                MLog.logd(TAG,"update emoji response adapter is null,break update");
                return;
            }
            displayedResponses = tags;
            tagAdapter.notifyDataChanged(tags);
            flowLayout.onChanged();
            fetchedResponses = null;
        }else {
            MLog.logd(TAG,"update emoji response data is null,break update");
        }
    }

    /**
     * set input view
     */
    public void setInputView(EditText input){
        // Set by the host; while this is null, replies of a type other than "1" do nothing.
        this.inputView = input;
    }
}
