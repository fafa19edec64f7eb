package com.minonix.pudding.model.data;

/**
 * The app that sends a request (platform, package, versions, channel), as in every request body.
 */
public class ReqApp extends NewReqApp {

    private static final long serialVersionUID = 1L;

}
