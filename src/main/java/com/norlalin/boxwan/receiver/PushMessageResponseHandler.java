/*
 * Handles the reply to a push fetch: on HTTP 200 it parses the XML into messages, posts a
 * notification for each one not seen before, and records seen messages as empty marker files. It
 * then stamps the last push time, prunes old markers, clears the fetching flag and lets the
 * application exit only when no notification was posted.
 */
package com.norlalin.boxwan.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.customtools.download.DefaultListener;
import com.norlalin.boxwan.GameClientApplication;
import com.norlalin.boxwan.R;
import com.norlalin.boxwan.activity.MessageActivity;
import com.norlalin.boxwan.LogUtil;
import com.norlalin.boxwan.model.XmlUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;

class PushMessageResponseHandler extends DefaultListener
{
    @Override
    public void onBytesResult(byte[] data)
    {
        LogUtil.logDebug(PushMessageManager.TAG, PushMessageResponseHandler.class.getSimpleName() + ".onResult: respondCode = " + responseCode + ", data = " + data);
        // Cleared once any notification is posted, so the process is not asked to exit after
        // showing one.
        boolean exit = true;
        if (responseCode == 200)
        {
            if (data != null)
            {
                try
                {
                    // A null list, from a parse error, is treated like an empty reply.
                    List pushMessages = PushMessageManager.parseMessages(XmlUtils.createParser(data));
                    if ((pushMessages != null) && (pushMessages.size() > 0))
                    {
                        File dir = GameClientApplication.instance.getDir("message_id_cache", GameClientApplication.MODE_PRIVATE);
                        // A persisted counter that gives each notification its own id and
                        // PendingIntent request code, so new notifications do not replace older
                        // ones.
                        int messageId = PushMessageManager.prefs.getInt("lastMessageId", 0);
                        Iterator it = pushMessages.iterator();
                        while (it.hasNext())
                        {
                            PushMessage message = (PushMessage) it.next();
                            // The marker name joins type and server id, e.g. an app message with
                            // id 42 becomes "1_42", so equal ids of different types stay distinct.
                            File file = new File(dir, message.messageType + "_" + message.id);
                            if (!file.exists())
                            {
                                // The counter advances for every new message, even when no
                                // notification ends up posted.
                                messageId++;
                                // Incrementing Integer.MAX_VALUE wraps to a negative value, so the
                                // counter restarts at 1.
                                if (messageId < 0)
                                {
                                    // Is messageId overflow?
                                    messageId = 1;
                                }
                                Intent intent = null;
                                if (message.messageType == PushMessage.MESSAGE_TYPE_page)
                                {
                                    Uri uri = Uri.parse(message.url);
                                    intent = new Intent(Intent.ACTION_VIEW, uri);
                                }
                                else if (message.messageType == PushMessage.MESSAGE_TYPE_app)
                                {
                                    // The platform launch intent is tried first, then
                                    // GameManager's activity list; if both fail intent stays null
                                    // and no notification is shown.
                                    intent = GameClientApplication.instance.getPackageManager().getLaunchIntentForPackage(message.packageName);
                                    if (intent == null)
                                    {
                                        intent = PushMessageManager.buildLaunchIntent(message.packageName);
                                    }
                                    PushMessageManager.prepareLaunchIntent(intent);
                                }
                                else if (message.messageType == PushMessage.MESSAGE_TYPE_box)
                                {
                                    intent = new Intent(GameClientApplication.instance, MessageActivity.class);
                                    intent.putExtra(PushMessage.TAG_intent_PushMessage, message);
                                }
                                if (intent != null)
                                {
                                    try
                                    {                                
                                        // Distinct request codes keep each message's intent
                                        // separate; FLAG_UPDATE_CURRENT refreshes extras if a code
                                        // is reused after the counter wraps.
                                        PendingIntent pendingIntent = PendingIntent.getActivity(
                                                GameClientApplication.instance, messageId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                        NotificationManager notificationManager = (NotificationManager) GameClientApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
                                        Notification note = new Notification();
                                        note.icon = R.drawable.icon;
                                        note.tickerText = message.title;
                                        note.setLatestEventInfo(GameClientApplication.instance, message.title, message.body, pendingIntent);
                                        // Tapping the notification dismisses it.
                                        note.flags |= Notification.FLAG_AUTO_CANCEL;
                                        notificationManager.notify(messageId, note);
                                        exit = false;
                                    } catch (Exception e)
                                    {
                                    }
                                }
                                // The marker is written whether or not a notification was posted,
                                // so the message is not offered again.
                                file.createNewFile();
                            } else {
                                // Touching a known marker keeps cleanOldCache from deleting it
                                // while the server still sends that message.
                                file.setLastModified(System.currentTimeMillis());                                    
                            }
                        }
                        // Saved once after the loop, holding the last id handed out.
                        PushMessageManager.prefs.edit().putInt("lastMessageId", messageId).commit();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            // Stamped on any 200 reply, even an empty or unparsable one, so the next fetch waits a
            // full interval; other codes leave the time unchanged and a later alarm retries.
            GameClientApplication.appSettings.setLastPushMessageTime(System.currentTimeMillis());
            // clean old cache
            PushMessageManager.cleanOldCache();                            
        }
        if (exit)
        {
            GameClientApplication.exitIfNoActivity();
        }
        // Cleared last on every path so isBusy() lets the next registration or alarm through.
        PushMessageManager.fetching = false;
    }
}
