/*
 * Converts comet JSON into ModelBase subclasses chosen by label, with nested CallBody values
 * chosen the same way. Each model then gets this parser as mModeDeal and has its dealMessage
 * called. The CometCallback methods below turn each message kind into a CometEvent call made of a
 * numeric code, an optional CallSession built from the peer id and sid, and a payload. Every
 * callback except onHeartbeat dereferences mCometEvent, so setCometEvent must come first.
 */
package com.minonix.video.internal.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.minonix.video.internal.session.CallSession;
import com.minonix.video.media.CallResponse;

import java.lang.reflect.Type;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * 解析json消息的处理类
 */
public class CometModelParser extends BaseModelParser implements CometCallback {

    /**
     * Created once in the constructor and holds both adapter factories and the boolean converter.
     */
    private Gson gson;

    public CometModelParser(Config mModelBuilder) {
        super(mModelBuilder);
        initGson();
    }

    private void initGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Top-level labels cover login acks, call messages, heartbeats, heartbeat acks and server
        // acks.
        final RuntimeTypeAdapterFactory<ModelBase> runTypeAdapterFactory = RuntimeTypeAdapterFactory.of(ModelBase.class);
        runTypeAdapterFactory.registerSubtype(LoginAckModel.class, "login_ack");
        runTypeAdapterFactory.registerSubtype(CallMsgModel.class, "msg");
        runTypeAdapterFactory.registerSubtype(HeartbeatModel.class, "hb");
        runTypeAdapterFactory.registerSubtype(HeatbeatAckModel.class, "hb_ack");
        runTypeAdapterFactory.registerSubtype(CallMsgServAckModel.class, "ack");
        gsonBuilder.registerTypeAdapterFactory(runTypeAdapterFactory);

        /**
         * 消息体的处理
         */
        final RuntimeTypeAdapterFactory<CallBody> callBodyAdapterFactory = RuntimeTypeAdapterFactory.of(CallBody.class);
        // This second factory resolves any value declared as CallBody by its own label, among
        // these seven kinds.
        callBodyAdapterFactory.registerSubtype(CallAckBody.class, "ack_call");
        callBodyAdapterFactory.registerSubtype(IncomingCallBody.class, "call");
        callBodyAdapterFactory.registerSubtype(AnswerBody.class, "answer");
        callBodyAdapterFactory.registerSubtype(CandidateBody.class, "candidate");
        callBodyAdapterFactory.registerSubtype(OfferBody.class, "offer");
        callBodyAdapterFactory.registerSubtype(MuteBody.class, "mute");
        callBodyAdapterFactory.registerSubtype(ByeBody.class, "bye");
        gsonBuilder.registerTypeAdapterFactory(callBodyAdapterFactory);

        BooleanDeserializer booleanDeserializer = new BooleanDeserializer();
        gsonBuilder.registerTypeAdapter(Boolean.class,booleanDeserializer);
        gsonBuilder.registerTypeAdapter(boolean.class,booleanDeserializer);
        gson = gsonBuilder.create();
    }

    @Override
    public String parse(String json) {

        try {
            ModelBase model = gson.fromJson(json, ModelBase.class);
            if (model != null) {
                // Gives the model a back-reference to this CometCallback for its dealMessage to
                // use; the model's return value becomes parse's result.
                model.mModeDeal = this;
                return model.dealMessage();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Any status other than "online" (compared ignoring case, and including null) reports offline;
     * the second argument is always true.
     */
    @Override
    public void onHeartbeatAck(HeatbeatAckModel model) {
        // 心跳应答中携带的在线状态
        mCometEvent.onOnlineStatus("online".equalsIgnoreCase(model.status), true);
    }

    /**
     * Heartbeats are ignored, and nothing reaches mCometEvent.
     */
    @Override
    public void onHeartbeat(HeartbeatModel model) {
    }

    @Override
    public void onLoginAck(LoginAckModel model) {
        // For example, "ok" gives (true, null), "invalid" gives (false, "token invalid"), and any
        // other status passes the server's own reason, which may be null.
        boolean isLogin = false;
        String reason = null;
        if ("ok".equalsIgnoreCase(model.status)) {
            isLogin = true;
        } else if ("invalid".equalsIgnoreCase(model.status)) {
            reason = "token invalid";
        } else {
            reason = model.reason;
        }
        mCometEvent.onLoginResult(isLogin, reason);
    }

    @Override
    public void onServerAck(CallMsgServAckModel model) {
        // Successful acks produce no event; failures go out as event code 4 together with the raw
        // status.
        if ("ok".equalsIgnoreCase(model.status)) {
            return;
        }

        // The status code defaults to 4. "offline" maps to 1 and "invalid" to 3, while a status
        // such as "timeout" stays 4.
        int status = 4;
        if ("offline".equalsIgnoreCase(model.status)) {
            status = 1;
        } else if ("invalid".equalsIgnoreCase(model.status)) {
            status = 3;
        }

        mCometEvent.onCallEvent(4,null, status, model.status);
    }

    @Override
    public void onIncomingCall(String to, IncomingCallBody model) {
        // An incoming call becomes event code 0 with a fresh session built from to and sid.
        CallSession session = new CallSession(to, model.sid);
        mCometEvent.onCallEvent(0, session, null, null);
    }

    @Override
    public void onCallAck(String to, CallAckBody body) {
        CallSession session = new CallSession(to, body.sid);
        // The code is 3 only for "accept" in any case; every other reply, including null, gives 4.
        int status = 4;
        if ("accept".equalsIgnoreCase(body.status)) {
            status = 3;
        }else{
            status = 4;
        }

        // The error code is matched against enum names ignoring case. "busy" gives 6,
        // HALL_STATE_OPEN's name gives 5, and anything else gives 100, so an accept arrives as (3,
        // session, 100, "accept").
        int errorStatus = 100;
        if(CallResponse.BUSY.name().equalsIgnoreCase(body.status)){
            errorStatus = 6;//BUSY
        }else if (CallResponse.HALL_STATE_OPEN.name().equalsIgnoreCase(body.status)) {
            errorStatus = 5;
        }
        mCometEvent.onCallEvent(status, session, errorStatus, body.status);
    }

    @Override
    public void onAnswer(String to, AnswerBody body) {
        // fromCanonicalForm turns the type text into a SessionDescription.Type; an unknown value
        // throws, and parse catches it.
        SessionDescription description = new SessionDescription(SessionDescription.Type.fromCanonicalForm(body.type),
                body.sdp);
        CallSession session = new CallSession(to, body.sid);
        mCometEvent.onCallEvent(8, session, description, null);
    }

    @Override
    public void onOffer(String to, OfferBody body) {
        SessionDescription description = new SessionDescription(SessionDescription.Type.fromCanonicalForm(body.type),
                body.sdp);
        // Offers and answers share event code 8; the description's type tells them apart.
        CallSession session = new CallSession(to, body.sid);
        mCometEvent.onCallEvent(8, session, description, null);
    }

    @Override
    public void onMute(String to, MuteBody muteBody) {
        // No session is attached; the video and audio flags travel in the last two arguments.
        mCometEvent.onCallEvent(7, null, muteBody.video, muteBody.audio);
    }

    @Override
    public void onCandidate(String to, CandidateBody body) {
        // The arguments follow IceCandidate's order of sdpMid, sdpMLineIndex and sdp, so id fills
        // the first slot and lable the second.
        IceCandidate iceCandidate = new IceCandidate(body.id, body.lable, body.candidate);
        CallSession session = new CallSession(to, body.sid);
        mCometEvent.onCallEvent(9, session, iceCandidate, null);
    }

    @Override
    public void onBye(String to, ByeBody body) {
        CallSession session = new CallSession(to, body.sid);
        // A bye is reported as event code 1 with only the session.
        mCometEvent.onCallEvent(1, session, null, null);
    }

    public class BooleanDeserializer implements JsonDeserializer<Object> {

        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return parseBoolean(json,typeOfT,context);
        }

        // 接受 "1"/"true" 与 "0"/"false"，其他值一律视为 false
        public Boolean parseBoolean(JsonElement json, Type typeOfT, JsonDeserializationContext context){
            try {
                // For example, "TRUE" lowercases to "true" and gives TRUE, while "yes" or "2"
                // match neither pair and give FALSE.
                String string = json.getAsJsonPrimitive().getAsString();
                if ("1".equalsIgnoreCase(string.toLowerCase()) ||
                        "true".equalsIgnoreCase(string.toLowerCase())) {
                    return Boolean.TRUE;
                } else if ("0".equalsIgnoreCase(string.toLowerCase()) ||
                        "false".equalsIgnoreCase(string.toLowerCase())) {
                    return Boolean.FALSE;
                }
            } catch (Exception e) {
            }
            return Boolean.FALSE;
        }
    }
}
