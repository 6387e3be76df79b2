/*
 * Describes one game upgrade offer, built either from XML, where each gameupgrade start tag
 * becomes one entry through XmlUtils.fillFromXml, or from a binary file made by write. write and
 * read use DataOutputStream and DataInputStream with one fixed field order: type, then name,
 * packageName, version, url, title and desc. Both parseList and read return null rather than
 * partial data when anything throws.
 */
package com.norlalin.boxwan.model.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import com.norlalin.boxwan.model.XmlUtils;

public class GameToUpdate {
    public static final String DEBUG_TAG = GameToUpdate.class.getSimpleName();

    public int type;
    public String name = "";
    public String packageName = "";
    public String version = "";
    public String url = "";
    public String title = "";
    public String desc = "";

    /**
     * Instances can only be created by code in this class, through parseList or read.
     */
    private GameToUpdate(){};

    static List parseList(XmlPullParser parser){
        List result = new ArrayList();

        try {
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Only gameupgrade start tags produce entries, so a document without them yields
                // an empty list.
                if (eventType == XmlPullParser.START_TAG && "gameupgrade".equals(parser.getName())) {
                    GameToUpdate game = new GameToUpdate();
                    XmlUtils.fillFromXml(parser, game, "gameupgrade");
                    result.add(game);
                }

                eventType = parser.next();
            }
        } catch (Exception e) {
            // One failing entry discards the whole list, not just that entry.
            result = null;
        }

        return result;
    }

    static GameToUpdate read(File file){
        GameToUpdate result = new GameToUpdate();

        DataInputStream inputStream = null;
        try{
            inputStream = new DataInputStream( new FileInputStream(file) );
            // The read order must mirror write; any other order would assign strings to the wrong
            // fields or fail.
            result.type = inputStream.readInt();
            result.name = inputStream.readUTF();
            result.packageName = inputStream.readUTF();
            result.version = inputStream.readUTF();
            result.url = inputStream.readUTF();
            result.title = inputStream.readUTF();
            result.desc = inputStream.readUTF();

        } catch( Exception e ){
            e.printStackTrace();
            result = null;
        } finally {
            try {
                inputStream.close();
            } catch (Exception e) {
            }
        }

        return result;
    }

    void write(File file){
        // Deleting and then creating the file means the new fields go into an empty file, and an
        // error midway leaves only what was written so far.
        if( file.exists() ){
            file.delete();
        }

        DataOutputStream outputStream = null;
        try{
            file.createNewFile();
            outputStream = new DataOutputStream(new FileOutputStream(file) );
            outputStream.writeInt(type);
            // writeUTF throws for a string whose modified UTF-8 form exceeds 65535 bytes, which
            // ends the write at that field.
            outputStream.writeUTF(name);
            outputStream.writeUTF(packageName);
            outputStream.writeUTF(version);
            outputStream.writeUTF(url);
            outputStream.writeUTF(title);
            outputStream.writeUTF(desc);
        } catch( Exception e ){
            e.printStackTrace();
        } finally {
            try {
                outputStream.close();
            } catch (Exception e) {
            }
        }
    }
}
