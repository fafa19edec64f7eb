package com.minonix.pudding.model.data;

/**
 * Entity mapped to table "TTSCONTENT": one text sent to the robot to be spoken, kept as history.
 */
public class TTSContent {

    /**
     * Primary key, null until the row is inserted; ids grow with every insert, so a higher id is a
     * newer text.
     */
    private Long id;
    private String content;

    public TTSContent() {
    }

    public TTSContent(Long id, String content) {
        this.id = id;
        this.content = content;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
