/*
 * Schedules and runs periodic pulls of push messages. registerTimer, called from receivers, sets a
 * repeating alarm whose firings start this service; onStartCommand and registerTimer both call
 * fetchPushMessages, which posts to the push URL only when a full interval has passed and hands
 * the reply to PushMessageResponseHandler. Three volatile flags, read together by isBusy, keep the
 * alarm path, registration and an in-flight request from overlapping, and the static synchronized
 * methods share the class lock. The response handler clears fetching and may end the process once
 * nothing is busy.
 */
package com.norlalin.boxwan.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import com.android.customtools.FileCache;
import com.android.customtools.download.Requests;
import com.norlalin.boxwan.GameClientApplication;
import com.norlalin.boxwan.LogUtil;
import com.norlalin.boxwan.model.XmlUtils;
import com.norlalin.boxwan.model.game.GameManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public final class PushMessageManager extends Service
{
    final static String TAG = PushMessageManager.class.getSimpleName();
    /**
     * Read at class load from GameClientApplication.instance, so that instance must already be set
     * before any member here is touched.
     */
    static SharedPreferences prefs = GameClientApplication.instance.getSharedPreferences("PushMessageManager", Context.MODE_PRIVATE);
    /**
     * commandRunning, registering and fetching each mark one kind of work; fetching is
     * package-visible because the response handler clears it.
     */
    private static volatile boolean commandRunning = false;
    private static volatile boolean registering = false;

    static volatile boolean fetching = false;
    
    /**
     * Walks every parser event to END_DOCUMENT and turns each page_message, app_message or
     * box_message start tag into a PushMessage tagged with its MESSAGE_TYPE; other tags are
     * skipped.
     */
    static synchronized List parseMessages(XmlPullParser parser)
    {
        ArrayList messages = new ArrayList();
        try
        {
            int event = parser.getEventType();

            while (event != XmlPullParser.END_DOCUMENT)
            {
                if (event == XmlPullParser.START_TAG)
                {
                    if ("page_message".equals(parser.getName()))
                    {
                        PushMessage message = new PushMessage();
                        XmlUtils.fillFromXml(parser, message, "page_message");
                        message.messageType = PushMessage.MESSAGE_TYPE_page;
                        messages.add(message);
                    }
                    else if ("app_message".equals(parser.getName()))
                    {
                        PushMessage message = new PushMessage();
                        XmlUtils.fillFromXml(parser, message, "app_message");
                        message.messageType = PushMessage.MESSAGE_TYPE_app;
                        messages.add(message);
                    } else if ("box_message".equals(parser.getName()))
                    {
                        PushMessage message = new PushMessage();
                        XmlUtils.fillFromXml(parser, message, "box_message");
                        message.messageType = PushMessage.MESSAGE_TYPE_box;
                        messages.add(message);
                    }
                }

                event = parser.next();
            }
        }
        catch (Exception e)
        {
            // Any parse error discards what was collected, so callers get null rather than a
            // partial list.
            messages = null;
        }

        return messages;
    }
    
    /**
     * Registers at most once per minute, using the "lastRegistTimer" preference as the clock;
     * calls within 60 s of the last registration do nothing.
     */
    private static void scheduleAlarm(Context context)
    {
        long lastAlarmTime = prefs.getLong("lastRegistTimer", 0);
        if (System.currentTimeMillis() - lastAlarmTime > 60 * 1000)
        {
            // registed timer
            Intent alarmIntent = new Intent(context, PushMessageManager.class); // call PushMessageManager
            // Request code 0 and flags 0 yield a matching PendingIntent each time, so cancel()
            // below removes the earlier alarm before the new one is set.
            PendingIntent pending = PendingIntent.getService(context, 0, alarmIntent, 0);
            // Fires at about half the fetch interval, less a minute when that half exceeds a
            // minute: 600000 ms gives 300000, then 240000; 100000 ms gives 50000, kept as is.
            // Since fetchPushMessages waits a full interval, each window is checked about twice.
            long interval = GameClientApplication.appSettings.getPushMessageInterval() / 2;
            if (interval > 1000 * 60) interval =  interval - 1000 * 60;
            long firstTime = System.currentTimeMillis() + interval;
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
            alarmManager.cancel(pending);
            // RTC alarms do not wake the device; each firing starts this service and reaches
            // onStartCommand.
            alarmManager.setInexactRepeating(AlarmManager.RTC, firstTime, interval, pending);
            prefs.edit().putLong("lastRegistTimer", System.currentTimeMillis()).commit();
            LogUtil.logWarning(TAG, "............ AlarmManager registed!");
        } 
    }
    
    /**
     * Does nothing while any work is flagged; otherwise schedules the alarm and fetches now, or
     * after a three-minute sleep on a new thread when delayLaunch is true.
     */
    public static synchronized void registerTimer(Context context, boolean delayLaunch)
    {
        LogUtil.logWarning(TAG, "............ toRegistTimer");
        if (PushMessageManager.isBusy() == false)
        {
            PushMessageManager.registering = true;
            scheduleAlarm(context);
            if (delayLaunch)
            {
                Thread t = new Thread(new DelayedFetchTask());
                t.start();
            }
            else
            {
                fetchPushMessages();
            }
            // Only registration is cleared here; a posted request keeps fetching set until its
            // handler ends.
            PushMessageManager.registering = false;
        }
    }
    
    /**
     * True while the service command, a registration or an HTTP fetch is running.
     */
    static synchronized boolean isBusy()
    {
        return commandRunning || registering || fetching;
    }
    
    /**
     * Builds an explicit launcher intent from GameManager's ResolveInfo for the package, or
     * returns null when the package has no entry.
     */
    static synchronized Intent buildLaunchIntent(String packageName)
    {
        Intent intent = null;
        ResolveInfo resolveInfo = (ResolveInfo) GameManager.getBoxwanActivities().get(packageName);
        if (resolveInfo != null) {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName,
                    resolveInfo.activityInfo.name));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }
        
        return intent;
    }
    
    /**
     * Turns an existing intent into a launcher start in a new task; a null intent is left as is.
     */
    static synchronized void prepareLaunchIntent(Intent intent)
    {
        if (intent != null)
        {
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }
    }
    
    /**
     * Sets fetching first, then posts only if more than one interval has passed since the last
     * push time: with an interval of 600000 ms and the last fetch 700000 ms ago a request is
     * posted, while at 500000 ms fetching is cleared and nothing is sent.
     */
    static synchronized void fetchPushMessages()
    {
        LogUtil.logWarning(TAG, "............ getPushMessage()");
        PushMessageManager.fetching = true;
        if (System.currentTimeMillis() - GameClientApplication.appSettings.getLastPushMessageTime() > GameClientApplication.appSettings.getPushMessageInterval())
        {
            LogUtil.logWarning(TAG, "............ getPushMessage ing...!");
            // Posted with null data; PushMessageResponseHandler takes over and clears fetching
            // when it finishes.
            Requests.postBytes(GameClientApplication.appSettings.getPushUrl(), null, new PushMessageResponseHandler());
        } else {
            PushMessageManager.fetching = false;
        }
    }
    
    /**
     * Deletes seen-message marker files not touched for 30 days; the response handler refreshes
     * markers for messages still being sent, so only messages gone from the feed expire.
     */
    static synchronized void cleanOldCache() {
        File dir = GameClientApplication.instance.getDir("message_id_cache", MODE_PRIVATE);
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                // 30 days is 2592000000 ms, beyond int range, so the 30L literal keeps the product
                // in long arithmetic.
                final long TIME_TO_CLEAN = 30L * 24 * 60 * 60 * 1000;
                long curTime = System.currentTimeMillis();
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    if (curTime - file.lastModified() > TIME_TO_CLEAN) {
                        FileCache.deletePath(file.getAbsolutePath());
                    }
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // The service is only started, never bound.
        return null;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        LogUtil.logWarning(TAG, "............ onStartCommand");
        // Takes the same class lock as the static synchronized methods, so the busy check and flag
        // change cannot interleave with them.
        synchronized (PushMessageManager.class)
        {
            if (isBusy() == false)
            {
                commandRunning = true;
                fetchPushMessages();
                commandRunning = false;
                // If a request was posted and fetching is still set, the exit waits for the
                // response handler.
                if (!isBusy())
                {
                    GameClientApplication.exitIfNoActivity();
                }
                // Sticky, so the platform restarts the service after it is killed.
                return Service.START_STICKY;
            } else {
                // Returned when work is already running; this fetch attempt is dropped.
                return Service.START_STICKY_COMPATIBILITY;
            }
        }
    }
}
