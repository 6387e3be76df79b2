package com.norlalin.boxwan;

/**
 * Every method is empty, so log calls anywhere in the client produce no output.
 */
public class LogUtil{
    public static void logVerbose(String tag, String Msg){
    }
    
    public static void logDebug(String tag, String Msg){
    }
    
    public static void logInfo(String tag, String Msg){
    }
    
    public static void logWarning(String tag, String Msg){
    }
    
    public static void logError(String tag, String Msg){
    }
}
