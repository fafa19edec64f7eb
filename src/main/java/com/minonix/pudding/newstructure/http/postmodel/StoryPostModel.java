package com.minonix.pudding.newstructure.http.postmodel;

import com.minonix.pudding.model.data.JuanReqData;
import com.minonix.pudding.util.AccountUtil;

/**
 * Asks for one page of the interactive stories of category cid, for the current robot.
 */
public class StoryPostModel extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private int cid;

    private int page;

    public void init(int categoryId, int page) {
        setMainctl(AccountUtil.getCurrentMasterId());
        this.cid = categoryId;
        this.page = page;
    }

}
