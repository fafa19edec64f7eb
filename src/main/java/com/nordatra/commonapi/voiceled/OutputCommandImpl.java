/*
 * Holds one output command (TTS text, an event or state LED action, media by URL or by resource
 * key, timing, priority and id) and tracks the status of each of its sub-tasks as bit masks. The
 * nested Builder fills the command and, alongside it, a Bundle under fixed keys;
 * createCommandFromBundle reads those keys back through the same with-methods, so a command can
 * travel as a Bundle and be rebuilt. Each content kind sets one dataFlag bit (1 event LED, 2 state
 * LED, 4 TTS, 8 media URL, 16 resource key); build copies that mask to pendingFlag, and
 * setSubTaskStatus then moves bits between the four status masks.
 */
package com.nordatra.commonapi.voiceled;

import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 *     desc   : 输出命令实现类
 * </pre>
 */
public class OutputCommandImpl implements IOutputCommand {

    private Runnable onTtsFinishedCallback;
    /**
     * withAllFrom copies a source value only when it is non-zero, so a zero there keeps this
     * default.
     */
    private int audioFocusType = AudioManager.AUDIOFOCUS_GAIN;
    private long timeStamp;     //时间戳
    private int dataFlag;       //数据标志
    /**
     * Holds the dataFlag bits whose sub-task is waiting; when masks change only through build and
     * setSubTaskStatus, each bit sits in at most one of the four status masks.
     */
    private int pendingFlag;    //未执行命令标志
    private int playingFlag;    //正在执行命令标志
    private int cancelledFlag;  //取消命令标志
    private int completedFlag;  //结束命令标志
    private int priority;       //优先级
    private String eventLedAction;
    private int eventLedLength;

    private String stateLedAction;
    private String ttsText;

    private String mediaUrl;
    private String mediaResourceKey;
    private long startTimeMillis;
    private long expireTimeMillis;

    private int type;
    /**
     * An Integer, Long or String from the typed builder methods; IdBuilder can store whatever
     * object a Bundle returned.
     */
    private Object id;
    /**
     * Created lazily by putExecutionData and stays null until the first put.
     */
    private Map<String, Object> extraData;

    /**
     * 最优一个Builder类创建出类然后直接返回出来
     */
    public static class Builder {

        /**
         * Owned by this builder until build hands it out and nulls the field, which makes a second
         * build throw.
         */
        private OutputCommandImpl command = new OutputCommandImpl(); //输出命令Bean类
        /**
         * Mirrors the values set through the with-methods under the keys createCommandFromBundle
         * reads back; withId in IdBuilder does not write to it.
         */
        private Bundle bundle = new Bundle();   //输出命令转成的Bundle

        public Builder() {

        }

        public Builder(IOutputCommand out) {
            // Copies the set fields of an existing command; a null source leaves a blank builder.
            withAllFrom(out);
        }

        /**
         * 构建输出命令实现类
         */
        public OutputCommandImpl build() {
            if (this.command == null) {
                throw new IllegalAccessError("build called twice");
            }

            // Stamped when build runs, not when the builder was created.
            this.command.timeStamp = System.currentTimeMillis();
            // Every sub-task present in the command starts as pending; for example TTS plus an
            // event LED gives dataFlag 5, so pendingFlag is 5 and the other masks stay 0.
            this.command.pendingFlag = this.command.dataFlag;

            OutputCommandImpl ret = this.command;
            this.command = null;
            return ret;
        }

        /**
         * 转换为Bundle
         */
        public Bundle toBundle() {
            // Returns a copy, so later with-calls do not alter a Bundle already handed out.
            return new Bundle(this.bundle);
        }

        public Builder withAllFrom(IOutputCommand out) {
            if (out == null) {
                return this;
            }

            // Ids of any type other than Long, String or Integer are not copied.
            Object id = out.getId();
            if (id instanceof Long) {
                withLongId(((Long) id).longValue());
            } else if (id instanceof String) {
                withStringId((String) id);
            } else if (id instanceof Integer) {
                withIntId(((Integer) id).intValue());
            }

            withType(out.getType());
            if (out.hasEventLED()) {
                withEventLedAction(out.getEventLEDAction(), out.getEventLEDLength());
            }
            // Zero values and absent content are skipped, so the target keeps its defaults and its
            // Bundle gets no key for them.
            if (out.getExpireTimeMillis() != 0L) {
                withExpireTime(out.getExpireTimeMillis());
            }
            if (out.getPriority() != 0) {
                withPriority(out.getPriority());
            }
            if (out.hasMediaResourceKey()) {
                withResourceKey(out.getMediaResourceKey());
            }
            if (out.getStartTimeMillis() != 0L) {
                withStartTime(out.getStartTimeMillis());
            }
            if (out.hasStateLED()) {
                withStateLedAction(out.getStateLEDAction());
            }
            if (out.hasTTS()) {
                withTTSText(out.getTTSText());
            }
            if (out.hasMediaURL())
                withURLMedia(out.getMediaURL());
            if (out.getAudioFocusType() != 0) {
                withAudioFocusType(out.getAudioFocusType());
            }
            return this;
        }

        /**
         * 添加事件灯泡动作
         */
        public Builder withEventLedAction(String eventLEDAction, int eventLEDLength) {
            // Bit 1 marks an event LED sub-task and is what hasEventLED tests.
            this.command.dataFlag |= 1;
            this.command.eventLedAction = eventLEDAction;
            this.command.eventLedLength = eventLEDLength;
            this.bundle.putString("led_action", eventLEDAction);
            this.bundle.putInt("led_length", eventLEDLength);
            return this;
        }

        /**
         * 添加命令过期时间
         */
        public Builder withExpireTime(long expireTimeMillis) {
            this.command.expireTimeMillis = expireTimeMillis;
            this.bundle.putLong("expire_time", expireTimeMillis);
            return this;
        }

        /**
         * 添加Id
         */
        public Builder withIntId(int id) {
            this.command.id = Integer.valueOf(id);
            this.bundle.putInt("id", id);
            return this;
        }

        /**
         * 添加LongId
         */
        public Builder withLongId(long id) {
            this.command.id = Long.valueOf(id);
            this.bundle.putLong("id", id);
            return this;
        }

        /**
         * 添加优先级
         */
        public Builder withPriority(int priority) {
            this.command.priority = priority;
            this.bundle.putInt("priority", priority);
            return this;
        }

        /**
         * 添加资源Key
         */
        public Builder withResourceKey(String resourceKey) {
            // Media comes from a URL or a resource key, not both; whichever is set second throws
            // if the first is already non-empty.
            if (!TextUtils.isEmpty(this.command.mediaUrl)) {
                throw new UnsupportedOperationException("already has url media");
            }
            // Bit 16 marks resource-key media.
            this.command.dataFlag |= 16;
            this.command.mediaResourceKey = resourceKey;
            this.bundle.putString("media_resource_key", resourceKey);
            return this;
        }

        /**
         * 添加开始时间
         */
        public Builder withStartTime(long startTimeMillis) {
            this.command.startTimeMillis = startTimeMillis;
            this.bundle.putLong("start_time", startTimeMillis);
            return this;
        }

        /**
         * 添加状态灯泡动作
         */
        public Builder withStateLedAction(String stateLEDAction) {
            // Bit 2 marks a state LED sub-task.
            this.command.dataFlag |= 2;
            this.command.stateLedAction = stateLEDAction;
            this.bundle.putString("state_led_action", stateLEDAction);
            return this;
        }

        /**
         * 添加字符串Id
         */
        public Builder withStringId(String id) {
            this.command.id = id;
            this.bundle.putString("id", id);
            return this;
        }

        /**
         * 添加TTS
         */
        public Builder withTTSText(String ttsText) {
            // Bit 4 marks a TTS sub-task.
            this.command.dataFlag |= 4;
            this.command.ttsText = ttsText;
            this.bundle.putString("tts_text", ttsText);
            return this;
        }

        /**
         * 添加类型
         */
        public Builder withType(int type) {
            this.command.type = type;
            this.bundle.putInt("type", type);
            return this;
        }

        /**
         * 添加媒体Url
         */
        public Builder withURLMedia(String mediaUrl) {
            if (!TextUtils.isEmpty(this.command.mediaResourceKey)) {
                throw new UnsupportedOperationException("already has resouce media");
            }
            // Bit 8 marks URL media.
            this.command.dataFlag |= 8;
            this.command.mediaUrl = mediaUrl;
            this.bundle.putString("media_url", mediaUrl);
            return this;
        }

        /**
         * 添加焦点类型
         */
        public Builder withAudioFocusType(int audioFocusType) {
            this.command.audioFocusType = audioFocusType;
            this.bundle.putInt("audio_focus_type", audioFocusType);
            return this;
        }
    }

    // Builder that can set an id of any type, as read back from a Bundle
    static class IdBuilder extends OutputCommandImpl.Builder {
        IdBuilder(IOutputCommand out) {
            super(out);
        }

        Builder withId(Object id) {
            // Sets the id without writing it into the Bundle, so an id of whatever type bundle.get
            // returned is kept as it is.
            super.command.id = id;
            return this;
        }
    }

    /**
     * 从Bundle创建输出命令类
     */
    public static IOutputCommand createCommandFromBundle(Bundle bundle) {
        IdBuilder builder;
        try {
            // A null source makes withAllFrom return at once, giving an empty builder.
            builder = new IdBuilder(null);
            if (bundle.containsKey("id")) {
                builder.withId(bundle.get("id"));
            }
            if (bundle.containsKey("type")) {
                builder.withType(bundle.getInt("type"));
            }
            if (bundle.containsKey("priority")) {
                builder.withPriority(bundle.getInt("priority"));
            }
            if (bundle.containsKey("start_time")) {
                builder.withStartTime(bundle.getLong("start_time"));
            }
            if (bundle.containsKey("expire_time")) {
                builder.withExpireTime(bundle.getLong("expire_time"));
            }
            if (bundle.containsKey("led_action")) {
                // A missing led_length falls back to 3000.
                builder.withEventLedAction(bundle.getString("led_action"), bundle.getInt("led_length", 3000));
            }
            if (bundle.containsKey("state_led_action")) {
                builder.withStateLedAction(bundle.getString("state_led_action"));
            }
            if (bundle.containsKey("tts_text")) {
                builder.withTTSText(bundle.getString("tts_text"));
            }
            if (bundle.containsKey("media_url")) {
                // The URL is applied before the resource key, so a Bundle holding both makes
                // withResourceKey throw and this method returns null.
                builder.withURLMedia(bundle.getString("media_url"));
            }
            if (bundle.containsKey("media_resource_key")) {
                builder.withResourceKey(bundle.getString("media_resource_key"));
            }
            if (bundle.containsKey("audio_focus_type")) {
                builder.withAudioFocusType(bundle.getInt("audio_focus_type"));
            }
            return builder.build();
        } catch (Exception e) {
            // Any failure while rebuilding, such as that media conflict, is printed and turned
            // into a null result instead of propagating.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public synchronized Object getExecutionData(String key) {
        if (this.extraData == null) {
            return null;
        }
        return this.extraData.get(key);
    }

    @Override
    public synchronized void putExecutionData(String key, Object value) {
        if (this.extraData == null) {
            this.extraData = new HashMap();
        }
        this.extraData.put(key, value);
    }

    @Override
    public synchronized boolean hasNotifyCmdSent(int notifyCmdType) {
        // Notify types already sent are kept in the execution data under sent_events as a list of
        // Integer.
        Object sentCommands = getExecutionData("sent_events");
        if ((sentCommands != null) && ((sentCommands instanceof ArrayList))) {
            ArrayList<Integer> list = (ArrayList) sentCommands;
            // The int is boxed, so contains compares by Integer value.
            if (list.contains(notifyCmdType)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized void setNotifyCmdSent(int notifyCmdType) {
        Object sentCommands = getExecutionData("sent_events");
        // Anything other than an ArrayList under that key is replaced by a fresh list; repeated
        // calls for the same type add duplicates.
        if (!(sentCommands instanceof ArrayList)) {
            sentCommands = new ArrayList();
            putExecutionData("sent_events", sentCommands);
        }
        ((ArrayList) sentCommands).add(Integer.valueOf(notifyCmdType));
    }

    @Override
    public int getDataFlag() {
        return this.dataFlag;
    }

    @Override
    public synchronized int getPendingFlag() {
        return this.pendingFlag;
    }

    @Override
    public synchronized int getPlayingFlag() {
        return this.playingFlag;
    }

    @Override
    public synchronized int getCancelledFlag() {
        return this.cancelledFlag;
    }

    @Override
    public synchronized int getCompletedFlag() {
        return this.completedFlag;
    }

    @Override
    public synchronized int getSubTaskStatus(int flag) {
        // Returns 1 pending, 2 playing, 3 cancelled, 4 completed, or 0 when the bits are in no
        // mask; masks are checked in that order, so with a multi-bit flag the first mask holding
        // any of its bits wins. Example: pendingFlag 1, playingFlag 4 and flag 5 give 1.
        int result = 0;
        if ((this.pendingFlag & flag) != 0) {
            result = 1;
        } else if ((this.playingFlag & flag) != 0) {
            result = 2;
        } else if ((this.cancelledFlag & flag) != 0) {
            result = 3;
        } else if ((flag & this.completedFlag) != 0) {
            result = 4;
        }
        return result;
    }

    @Override
    public synchronized void setSubTaskStatus(int flag, int newSubTakStatus) {
        // XOR with 0xFFFFFFFF is the bitwise complement, so these four lines remove the flag bits
        // from every status mask before one mask gets them back. Example: flag 4, pendingFlag 5
        // and status 2 leave pendingFlag 1 and add 4 to playingFlag.
        this.pendingFlag &= (flag ^ 0xFFFFFFFF);
        this.playingFlag &= (flag ^ 0xFFFFFFFF);
        this.cancelledFlag &= (flag ^ 0xFFFFFFFF);
        this.completedFlag &= (flag ^ 0xFFFFFFFF);
        switch (newSubTakStatus) {
            case 0:
                // Status 0 leaves the bits cleared everywhere, so getSubTaskStatus then reports 0
                // for them.
                break;
            case 1:
                this.pendingFlag |= flag;
                break;
            case 2:
                this.playingFlag |= flag;
                break;
            case 3:
                this.cancelledFlag |= flag;
                break;
            case 4:
                this.completedFlag |= flag;
                break;
            default:
                // The four masks have already been cleared for these bits when this is thrown.
                throw new IllegalArgumentException("unkown status");
        }
    }

    @Override
    public String getEventLEDAction() {
        return this.eventLedAction;
    }

    @Override
    public int getEventLEDLength() {
        return this.eventLedLength;
    }

    @Override
    public long getExpireTimeMillis() {
        return this.expireTimeMillis;
    }

    /**
     * 设置过期时间
     */
    @Override
    public void setExpireTimeMillis(long timeMs) {
        this.expireTimeMillis = timeMs;
    }

    @Override
    public Object getId() {
        return this.id;
    }

    @Override
    public String getMediaResourceKey() {
        return this.mediaResourceKey;
    }

    @Override
    public String getMediaURL() {
        return this.mediaUrl;
    }

    @Override
    public int getPriority() {
        return this.priority;
    }

    @Override
    public long getStartTimeMillis() {
        return this.startTimeMillis;
    }

    @Override
    public String getStateLEDAction() {
        return this.stateLedAction;
    }

    @Override
    public String getTTSText() {
        return this.ttsText;
    }

    @Override
    public int getType() {
        return this.type;
    }

    @Override
    public synchronized boolean hasEventLED() {
        // The has-methods test dataFlag bits only, not whether the stored string is non-empty.
        return (this.dataFlag & 0x1) != 0;
    }

    @Override
    public synchronized boolean hasMediaResourceKey() {
        return (this.dataFlag & 0x10) != 0;
    }

    @Override
    public synchronized boolean hasMediaURL() {
        return (this.dataFlag & 0x8) != 0;
    }

    @Override
    public synchronized boolean hasStateLED() {
        return (this.dataFlag & 0x2) != 0;
    }

    @Override
    public synchronized boolean hasTTS() {
        return (this.dataFlag & 0x4) != 0;
    }

    @Override
    public String toString() {
        return "OutputCommandImpl [mTimeStamp=" + this.timeStamp + ", mDataFlag=" + this.dataFlag + ", mPendingFlag=" + this.pendingFlag +
                ", mPlayingFlag=" + this.playingFlag + ", mCancelledFlag=" + this.cancelledFlag + "" +
                ", mCompleteFlag=" + this.completedFlag + "" +
                ", mPriority=" + this.priority + ", mEventLedAction=" + this.eventLedAction + ", mEventLedLength=" + this.eventLedLength +
                ", " +
                "mStateLEDAction=" +
                this.stateLedAction + ", mTTSText=" + this.ttsText + ", mMediaURL=" + this.mediaUrl + ", mMediaResourceKey=" + this
                .mediaResourceKey +
                ", mStartTimeMillis=" + this.startTimeMillis + ", mExpiredTimeMillis=" + this.expireTimeMillis + ", mType=" + this
                .type + ", mId=" + this.id + ", mAudioFocusType=" + this.audioFocusType + ", mOnTTSFinishedCallback=" + this
                .onTtsFinishedCallback + ", mExtraData=" + this.extraData + "]";
    }

    @Override
    public int getAudioFocusType() {
        return this.audioFocusType;
    }

    @Override
    public synchronized void modifyTTSText(String newText) {
        if (TextUtils.isEmpty(newText)) {
            throw new IllegalArgumentException("new text is null");
        }
        this.ttsText = newText;
        // Sets the TTS bit and puts the TTS sub-task back to pending, so a changed text is
        // scheduled again even if that sub-task had completed.
        this.dataFlag |= 4;
        setSubTaskStatus(4, 1);
    }

    @Override
    public synchronized void modifyStateLEDAction(String newAction) {
        if (TextUtils.isEmpty(newAction)) {
            throw new IllegalArgumentException("newAction is null");
        }
        this.stateLedAction = newAction;
        this.dataFlag |= 2;
        // Same pattern for the state LED: bit 2 is set and marked pending again.
        setSubTaskStatus(2, 1);
    }
}
