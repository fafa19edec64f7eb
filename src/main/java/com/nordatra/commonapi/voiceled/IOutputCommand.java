package com.nordatra.commonapi.voiceled;

/**
 * 输出命令: 语音(TTS), 媒体, 状态灯和事件灯. 各部分是dataFlag中的一位, 每位有自己的执行状态
 */
public interface IOutputCommand {

    Object getExecutionData(String key);

    void putExecutionData(String key, Object value);

    boolean hasNotifyCmdSent(int notifyCmdType);

    void setNotifyCmdSent(int notifyCmdType);

    int getDataFlag();

    int getPendingFlag();

    int getPlayingFlag();

    int getCancelledFlag();

    int getCompletedFlag();

    /**
     * 0 none, 1 pending, 2 playing, 3 cancelled, 4 completed.
     */
    int getSubTaskStatus(int flag);

    void setSubTaskStatus(int flag, int newSubTakStatus);

    String getEventLEDAction();

    int getEventLEDLength();

    long getExpireTimeMillis();

    void setExpireTimeMillis(long timeMs);

    Object getId();

    String getMediaResourceKey();

    String getMediaURL();

    int getPriority();

    long getStartTimeMillis();

    String getStateLEDAction();

    String getTTSText();

    int getType();

    boolean hasEventLED();

    boolean hasMediaResourceKey();

    boolean hasMediaURL();

    boolean hasStateLED();

    boolean hasTTS();

    int getAudioFocusType();

    void modifyTTSText(String newText);

    void modifyStateLEDAction(String newAction);
}
