/*
 * Logs exceptions to a file and to the Android console. log formats the exception's stack trace
 * together with the calling thread, class, method and line, then writes the message through the
 * shared instance to a log file on external storage, to the console, or to both. Each file write
 * reopens the file in append mode. getLogFile rotates the file once it grows past about 300000
 * bytes.
 */
package com.dravator.uaesdk.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Logger
{

    public static Logger instance = new Logger();
    private boolean logFailed = false; //don't log again if the logging has failed before. We probably can't write to SD card
    private boolean muted = false;
    File logFile = null;

    public static void log(String tag, Exception e, boolean asFile, boolean asConsole)
    {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);

        String massagedException = sw.toString();

        // Frame 3 of the current thread's stack trace supplies the class, method and line; only
        // the simple class name after the last dot is kept, so "a.b.Foo" becomes "Foo".
        String fullClassName = Thread.currentThread().getStackTrace()[3].getClassName();
        String className = fullClassName.substring(fullClassName.lastIndexOf(".") + 1);
        String methodName = Thread.currentThread().getStackTrace()[3].getMethodName();
        int lineNumber = Thread.currentThread().getStackTrace()[3].getLineNumber();
        String msg = "##" + Thread.currentThread() + "## " + className + "." + methodName + "() ## ln " + lineNumber + " ## msg => " + massagedException;

        if (instance.muted) return;
        if (asFile) instance.writeLine(msg);
        if (asConsole) Log.v(tag, msg);

        return;
    }


    private File getLogFile() throws IOException
    {
        if (logFile == null)
        {
            logFile = createLogFile();
        }
        else if (logFile.length() > 300000) //roughly 300 KB
        {
            try
            {
                String path = Environment.getExternalStorageDirectory().toString();
                File mswipeFolder = new File(path + "/" + "mswipe");


                SimpleDateFormat dtf = new SimpleDateFormat("yy-MM-dd_HH-mm-ss");
                String dt = dtf.format(Calendar.getInstance().getTime());


                File nextFile = new File(mswipeFolder, "MS_SDK_Logs" + dt + ".txt");
                for (int i = 1; nextFile.exists(); i++) nextFile = new File(mswipeFolder, "MS_SDK_Logs" + dt + "_" + i + ".txt");
                if (logFile.exists()) logFile.renameTo(nextFile);
            }
            catch (Exception e)
            {

            }
            logFile = createLogFile();
        }
        return logFile;
    }

    private void writeLine(String line)
    {
        if (logFailed) return;  //if writing failed once, we can't undo it
        try
        {
            File file = getLogFile();


            //Format the current time.
            SimpleDateFormat dtf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
            String dt = dtf.format(Calendar.getInstance().getTime());


            BufferedWriter bw = new BufferedWriter(new FileWriter(file, true)); //file append enabled
            bw.append(dt + " : " + line + "\n");

            bw.close();


        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    private File createLogFile()
    {
        File file = null;
        try
        {
            String path = Environment.getExternalStorageDirectory().toString();
            File mswipeFolder = new File(path + "/" + "mswipe");
            mswipeFolder.mkdirs();
            file = new File(mswipeFolder, "MS_SDK_Logs.txt");
            file.createNewFile();

        }
        catch (Exception e)
        {
            // Any failure here sets logFailed, which turns off file output for the life of this
            // instance; the File object may still be returned.
            logFailed = true;
            e.printStackTrace();
        }
        return file;
    }
}
