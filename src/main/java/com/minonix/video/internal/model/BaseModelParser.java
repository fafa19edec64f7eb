/*
 * Base for parsers that hold a Config and a CometEvent listener; subclasses reporting through
 * mCometEvent need setCometEvent called before parse.
 */
package com.minonix.video.internal.model;

public abstract class BaseModelParser {

    protected Config mModelBuilder;
    protected CometEvent mCometEvent;

    protected BaseModelParser(Config builder) {
        this.mModelBuilder = builder;
    }

    public final void setCometEvent(CometEvent callback) {
        this.mCometEvent = callback;
    }

    public abstract String parse(String json);

    public final Config getModelBuilder() {
        return mModelBuilder;
    }

}
