/*
 * A log4j appender that writes each event to Android logcat and also passes a one-line summary to
 * an OutputLoggerSender. The tag comes from tagLayout and the message from the main layout, both
 * formatted separately for each event. The event's integer level picks both the logcat method and
 * the level label in the summary. All six cases share one shape, with and without an attached
 * throwable. The sender is created once in the constructor and may remain null, in which case
 * output goes to logcat only.
 */
package com.nordatra.logservice.log;

import android.util.Log;

import com.nordatra.logservice.net.OutputLoggerSender;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Layout;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;

public class LogCatAppender extends AppenderSkeleton {
    /**
     * Formats the logcat tag for each event, separately from the message layout set through
     * setLayout.
     */
    protected Layout tagLayout;
    /**
     * Stays null when the OutputLoggerSender constructor throws, which is why every send call is
     * guarded by a null check.
     */
    private OutputLoggerSender loggerSender = null;

    public Layout getTagLayout() {
        return tagLayout;
    }

    public void setTagLayout(Layout tagLayout) {
        this.tagLayout = tagLayout;
    }

    /**
     * A failure to create the sender is printed and swallowed, so the appender still works for
     * logcat alone.
     */
    public LogCatAppender(Layout layout, Layout tagLayout) {
        this.tagLayout = tagLayout;
        this.setLayout(layout);
        try {
            loggerSender = new OutputLoggerSender();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public LogCatAppender(Layout layout) {
        // %c formats the event's logger name, so by default a logger named com.example.Foo writes
        // its lines under the logcat tag com.example.Foo.
        this(layout, new PatternLayout("%c"));
    }

    /**
     * The appender holds no resources of its own, so there is nothing to release.
     */
    @Override
    public void close() {
    }

    @Override
    public boolean requiresLayout() {
        // Returning true tells log4j this appender needs a layout; getLayout() is formatted for
        // every message in append.
        return true;
    }

    @Override
    public void append(LoggingEvent event) {
        // A new formatter on each call means no SimpleDateFormat instance is shared between
        // threads. The time recorded is when append runs, not the event's own timestamp.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String requestTime = dateFormat.format(new Date());
        // Only the six exact integers below are handled. Any other level value, such as OFF or
        // ALL, matches no case, so that event is neither logged nor sent.
        switch (event.getLevel().toInt()) {
            case 5000: // VERBOSE
                // With a throwable, logcat receives it as a separate argument. The summary appends
                // its toString directly after the text with no separator; for example, text "boom"
                // with an IOException whose message is x gives ";text:boomjava.io.IOException: x".
                if (event.getThrowableInformation() != null) {
                    Log.v(getTagLayout().format(event), getLayout().format(event), event.getThrowableInformation()
                            .getThrowable());
                    if (null != loggerSender) {
                        // The summary joins key:value pairs with semicolons in the order level,
                        // application (GlobalConstant.folderName), tag, text and time, with the
                        // time in the yyyy-MM-dd HH:mm:ss format.
                        loggerSender.send("level:VERBOSE;application:" + GlobalConstant.folderName + ";tag:" + getTagLayout().format(event)
                                + ";text:" + getLayout().format(event) + event.getThrowableInformation().getThrowable() + ";time:" + requestTime);
                    }
                } else {
                    Log.v(getTagLayout().format(event), getLayout().format(event));
                    if (null != loggerSender) {
                        loggerSender.send("level:VERBOSE;application:" + GlobalConstant.folderName + ";tag:" + getTagLayout().format(event)
                                + ";text:" + getLayout().format(event) + ";time:" + requestTime);
                    }
                }
                break;
            // Same as the VERBOSE case except that it uses Log.d and the DEBUG label. The INFO,
            // WARN and ERROR cases repeat this pattern with their own method and label.
            case 10000: // DEBUG
                if (event.getThrowableInformation() != null) {
                    Log.d(getTagLayout().format(event), getLayout().format(event), event.getThrowableInformation()
                            .getThrowable());
                    if (null != loggerSender) {
                        loggerSender.send("level:DEBUG;application:" + GlobalConstant.folderName + ";tag:" + getTagLayout().format(event)
                                + ";text:" + getLayout().format(event) + event.getThrowableInformation().getThrowable() + ";time:" + requestTime);
                    }
                } else {
                    Log.d(getTagLayout().format(event), getLayout().format(event));
                    if (null != loggerSender) {
                        loggerSender.send("level:DEBUG;application:" + GlobalConstant.folderName + ";tag:" + getTagLayout().format(event)
                                + ";text:" + getLayout().format(event) + ";time:" + requestTime);
                    }
                }
                break;
            case 20000: // INFO
                if (event.getThrowableInformation() != null) {
                    Log.i(getTagLayout().format(event), getLayout().format(event), event.getThrowableInformation()
                            .getThrowable());
                    if (null != loggerSender) {
                        loggerSender.send("level:INFO;application:" + GlobalConstant.folderName + ";tag:" + getTagLayout().format(event)
                                + ";text:" + getLayout().format(event) + event.getThrowableInformation().getThrowable() + ";time:" + requestTime);
                    }
                } else {
                    Log.i(getTagLayout().format(event), getLayout().format(event));
                    if (null != loggerSender) {
                        loggerSender.send("level:INFO;application:" + GlobalConstant.folderName + ";tag:" + getTagLayout().format(event)
                                + ";text:" + getLayout().format(event) + ";time:" + requestTime);
                    }
                }
                break;
            case 30000: // WARN
                if (event.getThrowableInformation() != null) {
                    Log.w(getTagLayout().format(event), getLayout().format(event), event.getThrowableInformation()
                            .getThrowable());
                    if (null != loggerSender) {
                        loggerSender.send("level:WARN;application:" + GlobalConstant.folderName + ";tag:" + getTagLayout().format(event)
                                + ";text:" + getLayout().format(event) + event.getThrowableInformation().getThrowable() + ";time:" + requestTime);
                    }
                } else {
                    Log.w(getTagLayout().format(event), getLayout().format(event));
                    if (null != loggerSender) {
                        loggerSender.send("level:WARN;application:" + GlobalConstant.folderName + ";tag:" + getTagLayout().format(event)
                                + ";text:" + getLayout().format(event) + ";time:" + requestTime);
                    }
                }
                break;
            case 40000: // ERROR
                if (event.getThrowableInformation() != null) {
                    Log.e(getTagLayout().format(event), getLayout().format(event), event.getThrowableInformation()
                            .getThrowable());
                    if (null != loggerSender) {
                        loggerSender.send("level:ERROR;application:" + GlobalConstant.folderName + ";tag:" + getTagLayout().format(event)
                                + ";text:" + getLayout().format(event) + event.getThrowableInformation().getThrowable() + ";time:" + requestTime);
                    }
                } else {
                    Log.e(getTagLayout().format(event), getLayout().format(event));
                    if (null != loggerSender) {
                        loggerSender.send("level:ERROR;application:" + GlobalConstant.folderName + ";tag:" + getTagLayout().format(event)
                                + ";text:" + getLayout().format(event) + ";time:" + requestTime);
                    }
                }
                break;
            // FATAL maps to Log.wtf, Android's highest-severity log call, and uses the FATAL label
            // in the summary.
            case 50000: // FATAL
                if (event.getThrowableInformation() != null) {
                    Log.wtf(getTagLayout().format(event), getLayout().format(event), event.getThrowableInformation()
                            .getThrowable());
                    if (null != loggerSender) {
                        loggerSender.send("level:FATAL;application:" + GlobalConstant.folderName + ";tag:" + getTagLayout().format(event)
                                + ";text:" + getLayout().format(event) + event.getThrowableInformation().getThrowable() + ";time:" + requestTime);
                    }
                } else {
                    Log.wtf(getTagLayout().format(event), getLayout().format(event));
                    if (null != loggerSender) {
                        loggerSender.send("level:FATAL;application:" + GlobalConstant.folderName + ";tag:" + getTagLayout().format(event)
                                + ";text:" + getLayout().format(event) + ";time:" + requestTime);
                    }
                }
                break;
        }
    }
}
