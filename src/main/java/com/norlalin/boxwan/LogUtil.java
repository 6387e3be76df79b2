/*
 * Logging entry points by level, each taking a tag and a message. Every body is empty, so each
 * call discards what it gets.
 */
package com.norlalin.boxwan;

public class LogUtil{
    public static void logVerbose(String tag, String msg){
    }
    
    public static void logDebug(String tag, String msg){
    }
    
    public static void logInfo(String tag, String msg){
    }
    
    public static void logWarning(String tag, String msg){
    }
    
    public static void logError(String tag, String msg){
    }
}
