package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanReqMasterCmdData;

/**
 * Data of a robot command: text to speak ("VoiceServer/textToSpeech") or the action of a quick
 * reply (todo, "VoiceServer/aiActions").
 */
public class SendTTSTextData extends JuanReqMasterCmdData {

    private static final long serialVersionUID = 1L;

    private String text;
    private String todo;

    public void setText(String text) {
        this.text = text;
    }

    public void setTodo(String todo) {
        this.todo = todo;
    }

}
