package com.minonix.video.internal.live.model;

import com.minonix.video.internal.live.model.call.AnswerMessage;
import com.minonix.video.internal.live.model.call.AnswerOpenMediaMessage;
import com.minonix.video.internal.live.model.call.CallMessage;
import com.minonix.video.internal.live.model.call.HangupMessage;
import com.minonix.video.internal.live.model.call.OpenMediaMessage;
import com.minonix.video.internal.live.model.call.UdpSeekAckMessage;
import com.minonix.video.internal.live.model.notice.NoticeMessage;
import com.minonix.video.internal.live.model.p2p.P2pMessage;
import com.minonix.video.internal.live.model.pasv.PasvCallMessage;

/**
 * One overload per message class; Message2.deal picks the one of the message's own class.
 */
public interface MessageHandler {
    void dealMessage(Message2 message);

    void dealMessage(LoginAckMessage message);

    void dealMessage(AnswerMessage message);

    void dealMessage(CallMessage message);

    void dealMessage(OpenMediaMessage message);

    void dealMessage(HangupMessage message);

    void dealMessage(HeartBeatAckMessage message);

    void dealMessage(AnswerOpenMediaMessage message);

    void dealMessage(CommandMessage message);

    void dealMessage(UdpSeekAckMessage message);

    void dealMessage(PassthroughMessage message);

    void dealMessage(P2pMessage message);

    void dealMessage(PasvCallMessage message);

    void dealMessage(NoticeMessage message);
}
