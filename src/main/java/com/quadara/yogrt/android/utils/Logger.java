/*
 * Sends SDK log messages to Android's log when a static flag is on, and copies error messages into
 * one text file per day under the app's external files directory. initLogEnabled sets the flag and
 * the Context that file writing needs, so it must run before any error is logged or logToFile will
 * fail on a null Context. Error calls hand a runnable to an executor from ExecutorCreator, created
 * on first use, which calls the synchronized logToFile. That method also deletes day files more
 * than three days old.
 */
package com.quadara.yogrt.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.quadara.yogrt.android.database.SharedPref;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;

public class Logger {
	private static Context mContex;
	private static boolean mLogEnabled = true;
	private static final String TAG = "YOGRT_SDK";

    private static ExecutorService executorService;

	public static void initLogEnabled(Context context) {
		mContex = context;
		Boolean enable = SharedPref.getDeveloperLogger(context);
		// The developer setting forces logging on; without it, only a debuggable build logs.
		if(enable) {
			mLogEnabled = true;
		} else {
			mLogEnabled = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		}
	}

	public static boolean isLogEnabled() {
		return mLogEnabled;
	}

	public static void setLogEnabled(boolean logEnabled) {
		Logger.mLogEnabled = logEnabled;
	}

    public static void i(String tag, String msg) {
        if (isLogEnabled()) {
            Log.i(tag, msg);
        }
    }

    public static void i(String msg) {
        if (isLogEnabled()) {
            Log.i(TAG, msg);
        }
    }

    public static void e(String s) {
        e(TAG, s);
    }

    public static void e(String tag, String msg) {
        if (isLogEnabled()) {
            Log.e(tag, msg);
            Runnable r = new MyRunnable(tag, msg);
            if (executorService == null) {
                executorService = ExecutorCreator.getSingleExecutor(Logger.class.getSimpleName());
            }
            executorService.execute(r);
        }
    }

	/**
	 * Unlike e, only the logcat output is gated by the flag; the file copy is queued even when
	 * logging is off.
	 */
	public static void error(String tag, String msg) {
		if (isLogEnabled()) {
			Log.e(tag, msg);
		}

        Runnable r = new MyRunnable(tag, msg);
	      if (executorService == null) {
	          executorService = ExecutorCreator.getSingleExecutor(Logger.class.getSimpleName());
	      }
        executorService.execute(r);
	}

	public static void sendLog(Context ctx, String[] reciver, String text, String subjectt) {
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
		emailIntent.setType("vnd.android.cursor.dir/email");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, reciver);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subjectt);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        ctx.startActivity(Intent.createChooser(emailIntent, "Send Yogrt Database"));
	}

    /**
     * A null throwable logs nothing; otherwise its stack trace text goes through error, so it
     * always reaches the file.
     */
    public static void e(String str, Throwable t) {
        if (t != null) {
            String msg = CrashBuilderTools.getStackTrace(t);
            error(str, msg);
        }
    }

    public static void e(Throwable t) {
        e("Throwable", t);
    }

    private static class MyRunnable implements Runnable {
        private String msg;
        private String tag;

        MyRunnable(String tag, String message) {
            this.tag = tag;
            this.msg = message;
        }

        @Override
        public void run() {
            logToFile(tag, msg);
        }
    }

    public synchronized static void logToFile(String tag, String msg) {
        long time = System.currentTimeMillis();
        // Whole days since the epoch in UTC, which also name the files. For example
        // 1,641,600,000,000 ms gives day 19000, and the file rolls over at UTC midnight.
        long date = time / (1000 * 60 * 60 * 24);
        File logFile = new File(mContex.getExternalFilesDir(null), "yogrt/log/" + date);
        if(!logFile.getParentFile().exists()) {
            logFile.getParentFile().mkdirs();
        } else {
            File[] temp = logFile.getParentFile().listFiles();
          // 删除3天以前的log
            if(temp != null && temp.length > 0) {
                int max = 3;
                for(int i = 0; i < temp.length; i++) {
                    File f = temp[i];
                    String name = f.getName();
                    long value = getLong(name);
                    // With today as 19000, a file named 18996 is deleted (18999 < 19000) while
                    // 18997 is kept; names that are not numbers parse to 0 and are deleted too.
                    if((value + max  < date)) {
                        f.delete();
                    }
                }
            }
        }

        if(!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
            }
        } else if(logFile.isDirectory()) {
            logFile.delete();
        }

        FileWriter writer = null;
        try {
            // The file name carries the day, so each line stores only local time of day, tag and
            // message, ending in CRLF.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            String str = sdf.format(new Date());
            writer =  new FileWriter(logFile, true);
            writer.write(str + " " + tag + " : " + msg + "\r\n");
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Any unparsable name yields 0, which makes the pruning loop treat that file as very old.
     */
    public static long getLong(String name) {
        try {
            return Long.parseLong(name);
        } catch (Exception e) {
        }
        return 0;
    }

}
