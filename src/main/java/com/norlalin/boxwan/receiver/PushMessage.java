/*
 * Holds one push message parsed from the server's XML; Serializable so it can be carried as an
 * Intent extra to the message screen.
 */
package com.norlalin.boxwan.receiver;

import java.io.Serializable;

public class PushMessage implements Serializable
{
    public static final String TAG_intent_PushMessage = "PushMessage";
    public static final int MESSAGE_TYPE_page = 0;
    public static final int MESSAGE_TYPE_app = 1;
    public static final int MESSAGE_TYPE_box = 2;

    public long id;
    public int type;
    public String title;
    public String body;
    public String url;
    public String icon;
    public String packageName;
    public String name;
    public String version;
    /**
     * Set by PushMessageManager.parseMessages from the element name to one of the MESSAGE_TYPE
     * constants.
     */
    public int messageType;
}
