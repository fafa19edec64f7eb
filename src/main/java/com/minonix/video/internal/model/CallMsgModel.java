package com.minonix.video.internal.model;

/**
 * A message between two peers. "to" names the peer on the other side; the body's type says what
 * the message is.
 */
public class CallMsgModel extends ModelBase {
    public String to;
    public CallBody body;

    @Override
    public String dealMessage() {
        if (body instanceof IncomingCallBody) {
            mModeDeal.onIncomingCall(to, (IncomingCallBody) body);
        } else if (body instanceof CallAckBody) {
            mModeDeal.onCallAck(to, (CallAckBody) body);
        } else if (body instanceof AnswerBody) {
            mModeDeal.onAnswer(to, (AnswerBody) body);
        } else if (body instanceof OfferBody) {
            mModeDeal.onOffer(to, (OfferBody) body);
        } else if (body instanceof MuteBody) {
            mModeDeal.onMute(to, (MuteBody) body);
        } else if (body instanceof CandidateBody) {
            mModeDeal.onCandidate(to, (CandidateBody) body);
        } else if (body instanceof ByeBody) {
            mModeDeal.onBye(to, (ByeBody) body);
        }
        return null;
    }
}
