/*
 * Wraps a LogDelegate with a fixed tag so callers log without passing the tag on every call.
 * getLogger asks the static factory, set through setLogFactory, for a delegate. It falls back to
 * one shared LogCat when no factory is set or the factory returns null. Each level method, with or
 * without a Throwable, forwards to that delegate along with the stored tag.
 */
package com.minonix.video.util;

public class Logger {
    
     private String mTag = "Logger";
     private LogDelegate mLogDelegate = null;
     /**
      * Read only inside getLogger, so a factory set later affects only loggers created afterwards,
      * never existing ones.
      */
     private static LogFactory sFactory;
     private static LogCat sDefault = new LogCat();
	
	private Logger(LogDelegate logDelegate) {
		mLogDelegate = logDelegate;
	}
	
    public static Logger getLogger(String tag) {
        LogDelegate logger = null;
        if (sFactory != null) {
            logger = sFactory.getLogger();
        }
        
        Logger l = null;
        if (logger != null) {
            l = new Logger(logger);
        } else { 
            l = new Logger(sDefault);
        }
        
        // The tag is assigned after construction and overrides the "Logger" default; a null tag is
        // stored and passed to the delegate as is.
        l.mTag = tag;
        return l;
    }
    
    public static void setLogFactory(LogFactory factory) {
        sFactory = factory;
    }
    
    public void d(String log) {
        mLogDelegate.d(mTag, log);
        return;
    }
    
    public void d(String log, Throwable throwable) {
        mLogDelegate.d(mTag, log, throwable);
        return;
    }
    
    public void v(String log){
    	mLogDelegate.v(mTag, log);
    }
    
    public void v(String log, Throwable throwable){
    	mLogDelegate.v(mTag, log, throwable);
    }
    
    public void e(String log) {
        mLogDelegate.e(mTag, log);
        return;
    }

    public void e(String log, Throwable throwable) {
        mLogDelegate.e(mTag, log, throwable);
        return;
    }

    public void i(String log) {
        mLogDelegate.i(mTag, log);
        return;
    }
    
    public void i(String log, Throwable throwable) {
        mLogDelegate.i(mTag, log, throwable);
        return;
    }
    
    public void w(String log) {
        mLogDelegate.w(mTag, log);
        return;
    }
    
    public void w(String log, Throwable throwable) {
        mLogDelegate.w(mTag, log, throwable);
        return;
    }
}
