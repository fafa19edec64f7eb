package com.minonix.pudding.model.data;

import java.io.Serializable;

/**
 * Answer with the pictures of the splash screen.
 */
public class SplashScreenRsp extends JuanRspData {

    private static final long serialVersionUID = 1L;

    public static class SplashScreen implements Serializable {

        private static final long serialVersionUID = 1L;

    }

}
