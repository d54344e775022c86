package com.drarivik.util.log;

import android.util.Log;

import com.drarivik.browser.env.AppEnvironment;

public class Logger {
    
    private static int logLevel = Log.VERBOSE;
    
    static {
        setLogLevel(AppEnvironment.getLogLevel() );
    }
    
    public static void setLogLevel(int level)
    {
        logLevel = level;
    }
    
    public static int error(String tag, String msg)
    {
        if(logLevel <= Log.ERROR)
        {
            return Log.e(tag, msg);
        }
        else
        {
            return 0;
        }
    }
    
    public static int debug(String tag, String msg)
    {
        if(logLevel <= Log.DEBUG)
        {
            return Log.d(tag, msg);
        }
        
        return 0;
    }
}
