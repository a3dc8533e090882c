package com.ralrerix.web.app.utils.log;

import com.ralrerix.utils.log.ExtendedFormatter;
import com.ralrerix.utils.log.LogRecord;

/**
 * The console format of the web application's loggers: the line of {@link ExtendedFormatter}
 * ("[class] [LEVEL] [date] [thread] [method] message"), with the name of the thread in place of
 * its number so that the requests of one servlet thread can be followed.
 */
public class ExtendedFormatterEx extends ExtendedFormatter {

    @Override
    public synchronized String format(LogRecord record) {
        String line = super.format(record);
        String threadField = "] [" + record.getThreadID() + "] [";
        int at = line.indexOf(threadField);
        if (at < 0 || record.getThreadID() != (int) Thread.currentThread().getId()) {
            return line;
        }
        return line.substring(0, at) + "] [" + Thread.currentThread().getName() + "] [" + line.substring(at + threadField.length());
    }
}
