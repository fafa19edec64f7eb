/*
 * Turns each incoming JSON text into a typed message and reports it to the inherited mCometEvent
 * listener. Gson picks the Message2 subclass from the "type" field and, separately, the
 * MessageBody subclass from the "bodyType" field; msg.deal(this) then calls back into the
 * dealMessage overload for that subclass. Each overload turns its message into either a dedicated
 * callback, for login results and heartbeats, or an onEvent call with a numeric code and up to
 * three payload values. create runs in the constructor, so the Gson instance exists before any
 * parse call.
 */
package com.minonix.video.internal.live.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.minonix.video.internal.live.model.call.AnswerBody;
import com.minonix.video.internal.live.model.call.AnswerMessage;
import com.minonix.video.internal.live.model.call.AnswerOpenMediaBody;
import com.minonix.video.internal.live.model.call.AnswerOpenMediaMessage;
import com.minonix.video.internal.live.model.call.CallBody;
import com.minonix.video.internal.live.model.call.CallMessage;
import com.minonix.video.internal.live.model.call.CallSession;
import com.minonix.video.internal.live.model.call.HangupMessage;
import com.minonix.video.internal.live.model.call.LeaveRoomAckMessage;
import com.minonix.video.internal.live.model.call.OpenMediaBody;
import com.minonix.video.internal.live.model.call.OpenMediaMessage;
import com.minonix.video.internal.live.model.call.OpenRoomAckMessage;
import com.minonix.video.internal.live.model.call.UdpSeekAckBody;
import com.minonix.video.internal.live.model.call.UdpSeekAckMessage;
import com.minonix.video.internal.live.model.notice.HangUpBody;
import com.minonix.video.internal.live.model.notice.NoticeMessage;
import com.minonix.video.internal.live.model.p2p.P2pMessage;
import com.minonix.video.internal.live.model.p2p.P2pPeerBody;
import com.minonix.video.internal.live.model.passthrough.PassthroughData;
import com.minonix.video.internal.live.model.passthrough.PassthroughParser;
import com.minonix.video.internal.live.model.pasv.PasvCallAckBody;
import com.minonix.video.internal.live.model.pasv.PasvCallBody;
import com.minonix.video.internal.live.model.pasv.PasvCallMessage;
import com.minonix.video.internal.live.model.pasv.PasvCheckAckBody;
import com.minonix.video.internal.live.model.pasv.PasvCheckBody;
import com.minonix.video.internal.live.model.pasv.PasvHangUpBody;
import com.minonix.video.internal.model.BaseModelParser;
import com.minonix.video.internal.model.Config;
import com.minonix.video.internal.model.RuntimeTypeAdapterFactory;
import com.minonix.video.media.CallResponse;

import java.lang.reflect.Type;

public class ModelFactory extends BaseModelParser implements MessageHandler {
    private Gson mGSon;
    private PassthroughParser mPassThroughBuilder;

    public ModelFactory(Config config) {
        super(config);
        // prepare gson for parsing json to object.
        create();
    }

    /**
     * Always returns null; any error while decoding or inside a handler is printed and dropped, so
     * the caller never sees an exception.
     */
    @Override
    public String parse(String message) {
        try {
            Message2 msg = mGSon.fromJson(message, Message2.class);
            // Each message class overrides deal to call handler.dealMessage(this), so the overload
            // is picked inside that class by its static type rather than here.
            msg.deal(this);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    private void create() {
        GsonBuilder gsonBuilder = new GsonBuilder();

        // The labels below are matched against the "type" field, so {"type":"hb_ack",...} yields a
        // HeartBeatAckMessage.
        RuntimeTypeAdapterFactory<Message2> messageFactory = RuntimeTypeAdapterFactory.of(Message2.class, "type");

        // server ack.
        messageFactory.registerSubtype(LoginAckMessage.class,    "login_ack");

        messageFactory.registerSubtype(LeaveRoomAckMessage.class,      "checkout_ack");

        // heart beat ack.
        messageFactory.registerSubtype(HeartBeatAckMessage.class,  "hb_ack");

        messageFactory.registerSubtype(OpenRoomAckMessage.class,           "open_ack");
        messageFactory.registerSubtype(HangupMessage.class,                "hangup");

        // call.
        messageFactory.registerSubtype(CallMessage.class,                "call");
        messageFactory.registerSubtype(AnswerMessage.class,              "call_ack");

        // open media.
        messageFactory.registerSubtype(OpenMediaMessage.class,           "open_media");
        messageFactory.registerSubtype(AnswerOpenMediaMessage.class,     "open_media_ack");

        messageFactory.registerSubtype(UdpSeekAckMessage.class,         "udp_seek_ack");

        messageFactory.registerSubtype(PassthroughMessage.class,        "passthrough");

        messageFactory.registerSubtype(CommandMessage.class,            "command");

        messageFactory.registerSubtype(P2pMessage.class,                "p2p");

        messageFactory.registerSubtype(PasvCallMessage.class,           "mc_call");
        messageFactory.registerSubtype(NoticeMessage.class,             "notice");

        gsonBuilder.registerTypeAdapterFactory(messageFactory);

        // Body classes come from "bodyType", independent of the message label, so
        // {"type":"mc_call","bodyType":"mc_check"} gives a PasvCallMessage holding a
        // PasvCheckBody; the mc_call handler relies on this to tell its five body kinds apart.
        RuntimeTypeAdapterFactory<MessageBody> bodyFactory = RuntimeTypeAdapterFactory.of(MessageBody.class, "bodyType");

        // server ack.
        bodyFactory.registerSubtype(ServerAckBody.class,     "ack");
        bodyFactory.registerSubtype(LoginAckBody.class,      "login_ack_body");
        bodyFactory.registerSubtype(AnswerBody.class,         "call_ack");
        bodyFactory.registerSubtype(OpenMediaBody.class,         "open_media");
        bodyFactory.registerSubtype(AnswerOpenMediaBody.class,  "open_media_ack");

        // heart beat ack.
        bodyFactory.registerSubtype(HeartBeatAckBody.class, "hb_ack");
        bodyFactory.registerSubtype(CallBody.class,          "call");
        bodyFactory.registerSubtype(HangUpBody.class,        "hangup");
        bodyFactory.registerSubtype(UdpSeekAckBody.class,   "udp_seek_ack");
        bodyFactory.registerSubtype(PassthroughBody.class,   "passthrough");

        bodyFactory.registerSubtype(CommandBody.class,   "command");
        bodyFactory.registerSubtype(P2pPeerBody.class,   "peer");

        bodyFactory.registerSubtype(PasvCallBody.class,   "mc_call");
        bodyFactory.registerSubtype(PasvCallAckBody.class,   "mc_call_ack");
        bodyFactory.registerSubtype(PasvCheckBody.class,   "mc_check");
        bodyFactory.registerSubtype(PasvCheckAckBody.class,   "mc_check_ack");
        bodyFactory.registerSubtype(PasvHangUpBody.class,   "mc_hangup");

        gsonBuilder.registerTypeAdapterFactory(bodyFactory);

        // One deserializer serves boxed and primitive booleans, so fields sent as 1/0 or as
        // "true"/"false" strings still bind to boolean fields.
        BooleanDeserializer booleanDeserializer = new BooleanDeserializer();
        gsonBuilder.registerTypeAdapter(Boolean.class, booleanDeserializer);
        gsonBuilder.registerTypeAdapter(boolean.class, booleanDeserializer);
        mGSon = gsonBuilder.create();

        // parse passthrough message inside.
        mPassThroughBuilder = new PassthroughParser();
    }

    /**
     * Catch-all for messages that reach the base overload; it ignores them.
     */
    @Override
    public void dealMessage(Message2 message) {
    }

    @Override
    public void dealMessage(LoginAckMessage loginAckMessage) {
        // The login result is reported for every ack; event 102 with the LiveConfig follows only
        // on success and when the body could build one, and both getRegistration calls return the
        // same cached object.
        mCometEvent.onLoginResult(loginAckMessage.isSuccess(),
                loginAckMessage.getStatus());

        if (loginAckMessage.isSuccess() && loginAckMessage.getRegistration() != null) {
            mCometEvent.onEvent(102, null,
                    loginAckMessage.getRegistration(), null);
        }
    }

    @Override
    public void dealMessage(AnswerMessage answerMessage) {
        if (answerMessage.isCallAccepted()) {
            mCometEvent.onEvent(103,
                    answerMessage.getCallSession(),
                    answerMessage.getEncryption(),
                    null);
        } else {
            // A refusal maps its reason text to a code, ignoring case; enum constants compare by
            // their name, so "busy" gives 6, "hall_state_open" 5, "error" 100, callee or room
            // offline or a different room 1, "illegal_binding" 3, and anything else, a null reason
            // included, 4. Event 104 also carries the raw text.
            int reason;
            String reasonText = answerMessage.getRejectReason();
            if (CallResponse.BUSY.name().equalsIgnoreCase(reasonText)) {
                reason = 6;
            }
            else if (CallResponse.HALL_STATE_OPEN.name().equalsIgnoreCase(reasonText)) {
                reason = 5;
            }
            else if (CallResponse.ERROR.name().equalsIgnoreCase(reasonText)) {
                reason = 100;
            }
            else if ("callee_offline".equalsIgnoreCase(reasonText) ||
                    "room_offline".equalsIgnoreCase(reasonText) ||
                    "different_room".equalsIgnoreCase(reasonText)) {
                reason = 1;
            }
            else if ("illegal_binding".equalsIgnoreCase(reasonText)) {
                reason = 3;
            }
            else {
                reason = 4;
            }

            mCometEvent.onEvent(
                    104,
                    answerMessage.getCallSession(),
                    reason,
                    reasonText);
        }
    }

    @Override
    public void dealMessage(CallMessage call) {
        CallSession callSession = call.getCallSession();

        // An incoming call raises event 105 with its session and the codec value from the message.
        mCometEvent.onEvent(105,
                callSession,
                call.getACodec(),
                null);
    }

    @Override
    public void dealMessage(OpenMediaMessage openMedia) {
        CallSession callSession = openMedia.getCallSession();

        // An open-media request raises event 106 with its session and media options.
        mCometEvent.onEvent(106,
                callSession,
                openMedia.getMediaOpt(),
                null);
    }

    @Override
    public void dealMessage(HangupMessage hangup) {
        // Event 108 carries no payload; nothing inside the hangup message is read.
        mCometEvent.onEvent(108, null, null, null);
    }

    @Override
    public void dealMessage(HeartBeatAckMessage hbAck) {
        // Heartbeat acks skip onEvent and go to their own callback with the online and open flags.
        mCometEvent.onHeartBeatAck(hbAck.isOnline(), hbAck.isOpen());
    }

    @Override
    public void dealMessage(AnswerOpenMediaMessage openMediaAck) {
        // A refused open-media ack raises no event at all.
        if (openMediaAck.isAccepted()) {
            mCometEvent.onEvent(107,
                    null,
                    openMediaAck.getEncryption(),
                    null);
        }
    }

    @Override
    public void dealMessage(CommandMessage message) {
        // Event 110 carries the command text, which is "" when the body is not a CommandBody.
        mCometEvent.onEvent(110,
                null,
                message.getCmd(),
                null);
    }

    @Override
    public void dealMessage(UdpSeekAckMessage udpSeekAck) {
        // Event 111 carries the UDP value from the seek ack.
        mCometEvent.onEvent(111,
                null,
                udpSeekAck.getUdp(),
                null);
    }

    @Override
    public void dealMessage(PassthroughMessage passthroughMessage) {
        String msg = passthroughMessage.getMessage();
        // The passthrough data string is parsed a second time by PassthroughParser; event 113
        // carries the sender's user id and the parsed result.
        PassthroughData data = mPassThroughBuilder.parse(msg);

        mCometEvent.onEvent(113,
                null,
                passthroughMessage.getFrom(),
                data);
    }

    @Override
    public void dealMessage(P2pMessage p2pMessage) {
        // Only peer messages raise event 114, with the peer as the last argument; other p2p
        // messages are ignored.
        if (p2pMessage.isPeerMessage()) {
            mCometEvent.onEvent(114,
                    null,
                    null,
                    p2pMessage.getPeer());
        }
    }

    @Override
    public void dealMessage(PasvCallMessage pasvCallMessage) {
        // Messages without a user id are dropped. The body class picks the code: call 115, call
        // ack 116, check 117, check ack 118, hang-up 119, and any other body raises nothing; each
        // event carries the user id and status.
        if (!TextUtils.isEmpty(pasvCallMessage.getUserId())) {
            if (pasvCallMessage.getBody() instanceof PasvCallBody) {
                mCometEvent.onEvent(115,
                        null,
                        pasvCallMessage.getUserId(),
                        pasvCallMessage.getStatus());
            } else if (pasvCallMessage.getBody() instanceof PasvCallAckBody) {
                mCometEvent.onEvent(116,
                        null,
                        pasvCallMessage.getUserId(),
                        pasvCallMessage.getStatus());
            } else if (pasvCallMessage.getBody() instanceof PasvCheckBody) {
                mCometEvent.onEvent(117,
                        null,
                        pasvCallMessage.getUserId(),
                        pasvCallMessage.getStatus());
            } else if (pasvCallMessage.getBody() instanceof PasvCheckAckBody) {
                mCometEvent.onEvent(118,
                        null,
                        pasvCallMessage.getUserId(),
                        pasvCallMessage.getStatus());
            } else if (pasvCallMessage.getBody() instanceof PasvHangUpBody) {
                mCometEvent.onEvent(119,
                        null,
                        pasvCallMessage.getUserId(),
                        pasvCallMessage.getStatus());
            }
        }
    }

    @Override
    public void dealMessage(NoticeMessage noticeMessage) {
        // Only hang-up notices are handled, raising event 120 with the client id and native id;
        // other notice bodies are ignored.
        if (noticeMessage.getBody() instanceof HangUpBody) {
            HangUpBody body = noticeMessage.getHangUpBody();
            mCometEvent.onEvent(120,
                    null,
                    body.getClientId(),
                    body.getNativeId());
        }
    }

    /**
     * Lenient boolean reader: the primitive's text is lower-cased, "1" or "true" gives true, and
     * "0" or "false" gives false. Anything else gives false: "TRUE" is true, 2 or "yes" is false,
     * and an object or array fails getAsJsonPrimitive and also yields false.
     */
    public class BooleanDeserializer implements JsonDeserializer<Object> {
        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            return parseBoolean( json, typeOfT, context );
        }

        public Boolean parseBoolean( JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            try {
                String value = json.getAsJsonPrimitive().getAsString();
                if( "1".equalsIgnoreCase(value.toLowerCase()) || "true".equalsIgnoreCase(value.toLowerCase()) ) {
                    return true;
                } else if( "0".equalsIgnoreCase(value.toLowerCase()) || "false".equalsIgnoreCase(value.toLowerCase()) ) {
                    return false;
                }
            } catch(Exception e ) {
                //Check here for mal-formatted json
            }
            return false;
        }
    }
}
