package com.minonix.pudding.newstructure.http.postmodel;

import com.minonix.pudding.model.data.JuanReqData;
import com.minonix.pudding.util.AccountUtil;

/**
 * Asks for the state of the current robot.
 */
public class UpdateMasterStatePostState extends JuanReqData {

    private static final long serialVersionUID = 1L;

    public void init() {
        setMainctl(AccountUtil.getCurrentMasterId());
    }

}
