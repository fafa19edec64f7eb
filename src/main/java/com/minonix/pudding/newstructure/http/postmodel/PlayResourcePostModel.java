package com.minonix.pudding.newstructure.http.postmodel;

import com.minonix.pudding.model.data.JuanReqData;
import com.minonix.pudding.util.AccountUtil;

/**
 * Plays or stops an interactive story (resource resId of category categoryId) on the current robot.
 * Sent like PlayResourceReq; act tells which of the two it is.
 */
public class PlayResourcePostModel extends JuanReqData {

    private static final long serialVersionUID = 1L;

    /**
     * act of a play started from the interactive stories.
     */
    private static final int ACT_INTER_STORY = 12;

    /**
     * act that stops the resource instead of playing it.
     */
    private static final int ACT_STOP = -1;

    private int categoryId;

    private int resId;

    private int act;

    public void initPlay(int cid, int id) {
        init(cid, id, ACT_INTER_STORY);
    }

    public void initStop(int cid, int id) {
        init(cid, id, ACT_STOP);
    }

    private void init(int cid, int id, int act) {
        setMainctl(AccountUtil.getCurrentMasterId());
        this.categoryId = cid;
        this.resId = id;
        this.act = act;
    }

}
