package com.minonix.pudding.newstructure.view.interactivestory;

import android.os.Bundle;

import jc.sky.core.SKYIBiz;

/**
 * 互动故事列表的业务. Implemented by InteractiveStoryListBiz; the void methods run on the biz's
 * worker thread, since they wait for the network.
 */
public interface IInteractiveStoryListBiz extends SKYIBiz {

    /**
     * Reads the category id ("key_id") and title ("key_title") the list was opened with.
     */
    void initBundle(Bundle bundle);

    /**
     * Loads the first page again and replaces the list.
     */
    void loadStory();

    /**
     * Appends the next page, unless all pages are loaded.
     */
    void loadMoreStory();

    int getCategoryId();

    String getTitle();

    /**
     * Polls the robot's state until it reports a play or a stop.
     */
    void readMasterState();

    /**
     * Redraws the list, e.g. after the play state changed.
     */
    void updatePlayState();
}
