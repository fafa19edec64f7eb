package com.minonix.pudding.newstructure.view.interactivestory.model;

import com.minonix.pudding.newstructure.http.resultmodel.InteractiveStoryModel;

/**
 * The footer row of the story list: type 1 while more pages can be loaded, 2 when all are loaded,
 * 3 after a failed load (tapping it loads again).
 */
public class StoryLoadMoreModel extends InteractiveStoryModel.ListEntity {

    public int type;

}
