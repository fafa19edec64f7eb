package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanRspData;

/**
 * Answer to a request for an SMS code.
 */
public class ValidCodeRsp extends JuanRspData {

    private static final long serialVersionUID = 1L;

}
