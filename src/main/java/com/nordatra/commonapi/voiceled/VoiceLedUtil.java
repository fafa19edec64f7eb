/*
 * Builds Intents that ask a voice-and-LED service to speak text, to play a message chosen by key,
 * or to show an LED action, and one method asks it to remove a state. Each request carries the
 * service action string, a target_component whose class-name slot holds a state or event id, an
 * operation_on_cmd value, and in most cases a cmd_bundle made by
 * OutputCommandImpl.Builder.toBundle. When immediate is true the Intent is sent with startService;
 * it is returned either way so a caller can send it later.
 */
package com.nordatra.commonapi.voiceled;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.nordatra.baselibrary.MsgConstants;

import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * <pre>
 *     desc   : 语音和灯泡帮助类；执行语音和灯泡
 * </pre>
 */
public class VoiceLedUtil {

    static Logger logger = Logger.getLogger(VoiceLedUtil.class.getSimpleName());
    public static final String STATE_NORMAL = "STATE_NORMAL";
    public static final String STATE_OFF_LINE = "STATE_OFF_LINE";//离线
    public static final String STATE_OFF_POWER = "STATE_OFF_POWER";//关机
    public static final String STATE_SHUTDOWN = "STATE_SHUTDOWN";//关机中..
    public static final String STATE_HALL = "STATE_HALL";

    private static int getMsgKeyPriority(String key) {
        // Default priority is 3000; a key listed in PRIORITY_DANGER gets 10 and one in
        // PRIORITY_IGNORE_VIDEO gets 1000, the danger list being checked first. An empty key is
        // only logged and goes through the same lookup.
        int piority = 3000;
        if (TextUtils.isEmpty(key)) {
            logger.error("getMsgKeyPority.key is empty");
        }
        logger.info("getMsgKeyPority.key:" + key);
        if (Arrays.asList(MsgConstants.PRIORITY_DANGER).contains(key)) {
            piority = 10;
        } else if (Arrays.asList(MsgConstants.PRIORITY_IGNORE_VIDEO).contains(key)) {
            piority = 1000;
        }
        return piority;
    }

    /**
     * Sends at once, with the normal state as target.
     */
    public static Intent playText(Context context, String message) {
        return playText(context, message, true);
    }

    public static Intent playText(Context context, String message, boolean immediate) {
        Intent intent = new Intent("com.nordatra.voiceservice.ACTION_VOICE_AND_LED");
        intent.putExtra("target_component",
                new ComponentName(context, STATE_NORMAL));
        OutputCommandImpl.Builder builder = new OutputCommandImpl.Builder();
        builder.withType(0);//纯文本
        // Only type and TTS text are set, so the Bundle has no priority key.
        builder.withTTSText(message);

        intent.putExtra("operation_on_cmd", "operation_add_event");
        intent.putExtra("cmd_bundle", builder.toBundle());
        if (immediate) {
            context.startService(intent);
        }
        return intent;
    }

    public static Intent playText(Context context, String message, boolean immediate, int piority) {
        Intent intent = new Intent("com.nordatra.voiceservice.ACTION_VOICE_AND_LED");
        intent.putExtra("target_component",
                new ComponentName(context, STATE_NORMAL));
        OutputCommandImpl.Builder builder = new OutputCommandImpl.Builder();
        builder.withType(0);//纯文本
        builder.withTTSText(message);

        // The one difference from the three-argument overload: the caller's priority is written
        // into the command.
        builder.withPriority(piority);
        intent.putExtra("operation_on_cmd", "operation_add_event");
        intent.putExtra("cmd_bundle", builder.toBundle());
        if (immediate) {
            context.startService(intent);
        }
        return intent;
    }


    /**
     * 播放消息文案
     */
    public static Intent playByMsgKey(Context context, String msgKey) {
        // Uses STATE_NORMAL as the event id and no LED action.
        return playByMsgKey(context, msgKey, STATE_NORMAL, null, 0, true);
    }


    /**
     * 播放消息文案
     */
    public static Intent playByMsgKey(Context context, String msgKey, String eventId) {
        // A null ledAction means no LED part is added; the event id alone then decides the type
        // below.
        return playByMsgKey(context, msgKey, eventId, null, 0, true);
    }

    /**
     * 播放消息文案
     *
     * @param ledAction 灯泡动作
     * @param ledTime   灯泡时间
     */
    public static Intent playByMsgKey(Context context, String msgKey, String ledAction, int ledTime) {
        return playByMsgKey(context, msgKey, STATE_NORMAL, ledAction, ledTime, true);
    }


    /**
     * 播放消息文案
     *
     * @param eventId   触发事件类型
     * @param ledAction 灯泡状态动作
     * @param ledTime   灯泡时间
     */
    public static Intent playByMsgKey(Context context, String msgKey, String eventId, String ledAction, int ledTime, boolean immediate) {
        // An empty key is only logged; the request is still built and sent.
        if (TextUtils.isEmpty(msgKey)) {
            logger.error("playByMsgKey.msgKey is empty");
        }
        logger.info("playByMsgKey.key:" + msgKey);
        Intent intent = new Intent("com.nordatra.voiceservice.ACTION_VOICE_AND_LED");
        intent.putExtra("target_component",
                new ComponentName(context, eventId));
        // Unlike playText, no TTS text goes into the command; the key travels as msg_key.
        intent.putExtra("operation_on_cmd", "operation_add_event_by_msg_key");
        intent.putExtra("msg_key", msgKey);
        int piority = getMsgKeyPriority(msgKey);
        OutputCommandImpl.Builder builder = new OutputCommandImpl.Builder();
        // Type 0 (event) when the id is STATE_NORMAL or an LED time is given, otherwise 1. For
        // example STATE_OFF_LINE with ledTime 0 gives 1, and with ledTime 5 gives 0. eventId must
        // be non-null because equals is called on it.
        int type = (eventId.equals(STATE_NORMAL) || ledTime != 0) ? 0 : 1;
        builder.withType(type);//1：为状态灯泡
        builder.withPriority(piority);
        builder.withStringId(eventId);
        if (!TextUtils.isEmpty(ledAction)) {

            if (type == 0) {
                // ledTime is multiplied by 1000, so 3 becomes an LED length of 3000; playLedOnly
                // passes its ledTime unscaled.
                builder.withEventLedAction(ledAction, ledTime * 1000);
            } else {
                builder.withStateLedAction(ledAction);
            }
        }
        intent.putExtra("cmd_bundle", builder.toBundle());
        if (immediate) {
            context.startService(intent);
        }
        return intent;
    }

    /**
     * 取消状态
     */
    public static void cancleState(Context context, String eventId) {
        // An empty id is only logged; the request is still sent.
        if (TextUtils.isEmpty(eventId)) {
            logger.error("cancleState.state is empty");
        }
        logger.info("playByMsgKey.key:" + eventId);
        Intent intent = new Intent("com.nordatra.voiceservice.ACTION_VOICE_AND_LED");
        intent.putExtra("target_component",
                new ComponentName(context, eventId));//发送到相应的状态执行
        intent.putExtra("operation_on_cmd", "operation_remove_state");
        // No cmd_bundle is attached and the Intent is always sent at once; the target component
        // alone names the state to remove.
        context.startService(intent);
    }

    /**
     * 播放灯语
     */
    public static Intent playLedOnly(Context context, String ledAction, int ledTime) {
        // Targets STATE_NORMAL and sends at once.
        return playLedOnly(context, STATE_NORMAL, ledAction, ledTime, true);
    }

    /**
     * 播放灯语
     */
    public static Intent playLedOnly(Context context, String stateId, String ledAction, int ledTime, boolean immediate) {
        if (TextUtils.isEmpty(ledAction)) {
            logger.error("playLedOnly.state is empty");
        }
        logger.info("playLedOnly.key:" + stateId);
        Intent intent = new Intent("com.nordatra.voiceservice.ACTION_VOICE_AND_LED");
        intent.putExtra("target_component",
                new ComponentName(context, stateId));
        OutputCommandImpl.Builder builder = new OutputCommandImpl.Builder();
        // A zero ledTime makes a state LED put with operation_put_state; any other value makes a
        // timed event LED added with operation_add_event. For example ledTime 0 gives type 1, and
        // ledTime 2000 gives type 0 with length 2000.
        int type = (ledTime == 0) ? 1 : 0;
        builder.withType(type);//1为状态灯泡
        if (type == 1) {
            intent.putExtra("operation_on_cmd", "operation_put_state");
            builder.withStateLedAction(ledAction);
        } else {
            intent.putExtra("operation_on_cmd", "operation_add_event");
            builder.withEventLedAction(ledAction, ledTime);
        }
        // Priority is fixed at 3000 whatever the action.
        builder.withPriority(3000);
        builder.withStringId(stateId);
        intent.putExtra("cmd_bundle", builder.toBundle());
        if (immediate) {
            context.startService(intent);
        }
        return intent;
    }

}
