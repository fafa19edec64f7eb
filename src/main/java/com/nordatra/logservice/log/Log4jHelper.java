package com.nordatra.logservice.log;

import com.nordatra.logservice.Log4jApplication;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

import java.io.File;
import java.io.IOException;

/**
 * log4j配置: 日志同时写入logcat和日志目录下的文件
 */
public class Log4jHelper {

    public static Logger getLogger(String name, String fileName, String pattern) throws IOException {
        Logger logger = Logger.getLogger(name);
        if (logger.getAllAppenders().hasMoreElements()) {
            return logger;
        }
        PatternLayout layout = new PatternLayout(pattern + "%n");
        logger.addAppender(new LogCatAppender(layout));
        File logDir = new File(Log4jApplication.mLogApp.getFilesDir(), "log");
        logDir.mkdirs();
        logger.addAppender(new FileAppender(layout, new File(logDir, fileName).getAbsolutePath(), true));
        return logger;
    }
}
