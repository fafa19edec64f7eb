package com.minonix.pudding.newstructure.http.postmodel;

import com.minonix.pudding.model.data.JuanReqData;
import com.minonix.pudding.util.AccountUtil;

/**
 * Asks for the sample interactive story, for the current robot.
 */
public class SampleStoryPostModel extends JuanReqData {

    private static final long serialVersionUID = 1L;

    public void init() {
        setMainctl(AccountUtil.getCurrentMasterId());
    }

}
