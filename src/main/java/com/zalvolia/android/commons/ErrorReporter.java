/*
 * Records crashes and hands them on. init installs this object as the process-wide default
 * uncaught-exception handler and remembers the one it replaces. uncaughtException writes the
 * thread name, time and stack trace to a single file in the app's files dir, then calls the old
 * handler. On a later run, checkErrorAndSendMail reads that file, passes its text to
 * AppTools.sendViaEmail and deletes it. init must run before either of the others does anything.
 */
package com.zalvolia.android.commons;

import android.app.Application;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Date;

/**
 * Keeps the stack trace of an uncaught exception in a file of the app's files dir (then lets the
 * previous handler run), and later offers a kept report by e-mail and deletes it.
 */
public class ErrorReporter implements Thread.UncaughtExceptionHandler {

    private static final String REPORT_FILE = "crash_report.txt";

    private Thread.UncaughtExceptionHandler previousHandler;
    private File reportFile;

    public void init(Application app) {
        reportFile = new File(app.getFilesDir(), REPORT_FILE);
        // Call init only once, because a second call would capture this reporter as its own
        // previous handler.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            // FileOutputStream truncates the file, so only the latest crash is kept, and autoflush
            // is on.
            PrintStream out = new PrintStream(new FileOutputStream(reportFile), true, "UTF-8");
            out.println("Crash at " + new Date() + " in thread " + thread.getName());
            ex.printStackTrace(out);
            out.close();
        } catch (Throwable ignored) {
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }

    public void checkErrorAndSendMail(Context ctx) {
        if (reportFile == null || !reportFile.exists()) {
            return;
        }
        try {
            String report = readFile(reportFile);
            AppTools.sendViaEmail(ctx, null, "Crash report", report);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The file is deleted even when reading it failed, so a report is offered at most once.
        reportFile.delete();
    }

    private static String readFile(File f) throws IOException {
        InputStream in = new FileInputStream(f);
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            // read returns -1 at end of file, which ends the loop.
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            return buf.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
