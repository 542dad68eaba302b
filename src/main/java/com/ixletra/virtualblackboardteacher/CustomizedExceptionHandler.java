package com.ixletra.virtualblackboardteacher;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Default uncaught exception handler that appends the time, thread and stack trace of an
 * uncaught exception to edusys_path/crash_log.txt, then hands the exception to the handler that
 * was the default before it.
 */
public class CustomizedExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String LOG_FILE = "crash_log.txt";
    private final Thread.UncaughtExceptionHandler previousHandler;

    public CustomizedExceptionHandler() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Installed again on every onCreate: chain to the first one's predecessor, so a crash is
        // logged once.
        previousHandler = current instanceof CustomizedExceptionHandler
                ? ((CustomizedExceptionHandler) current).previousHandler : current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        try {
            File log = new File(CommonFunctions.edusys_path, LOG_FILE);
            log.getParentFile().mkdirs();
            FileWriter writer = new FileWriter(log, true);
            try {
                writer.write(CommonFunctions.getCurrentTime() + " " + thread.getName() + "\n"
                        + trace + "\n");
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }
}
