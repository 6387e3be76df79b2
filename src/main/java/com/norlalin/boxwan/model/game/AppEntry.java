/*
 * Holds one game or app entry and stores it in a small binary file. write emits type, then name,
 * icon, packageName and url through a DataOutputStream, and read reads them back in the same
 * order. appType and sequence are not part of the file, so they keep their defaults after read. A
 * failed read gives null instead of a partly filled entry.
 */
package com.norlalin.boxwan.model.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class AppEntry {
    public static final String DEBUG_TAG = AppEntry.class.getSimpleName();

    public static final int TYPE_normal = 0;
    public static final int TYPE_bottom = 1;

    public static final int APP_TYPE_game = 0;
    public static final int APP_TYPE_hotApp = 1;

    public int type;
    public String name = "";
    public String icon = "";
    public String packageName = "";
    public String url = "";
    public int appType;
    /**
     * Used by GameList.insertSorted to order entries, with lower values first.
     */
    public int sequence;

    static AppEntry read(File file){
        AppEntry result = new AppEntry();

        DataInputStream inputStream = null;
        try{
            inputStream = new DataInputStream( new FileInputStream(file) );
            // The field order must match write exactly, because the file holds no field names or
            // markers.
            result.type = inputStream.readInt();
            result.name = inputStream.readUTF();
            result.icon = inputStream.readUTF();
            result.packageName = inputStream.readUTF();
            result.url = inputStream.readUTF();

        } catch( Exception e ){
            // Any error discards the whole entry, for example a missing file, or a truncated file
            // where readUTF hits the end early.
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
        // The old file is removed first so that createNewFile starts from an empty file, and
        // errors after that point are ignored.
        if( file.exists() ){
            file.delete();
        }

        DataOutputStream outputStream = null;
        try{
            file.createNewFile();
            outputStream = new DataOutputStream(new FileOutputStream(file) );
            outputStream.writeInt(type);
            outputStream.writeUTF(name);
            outputStream.writeUTF(icon);
            outputStream.writeUTF(packageName);
            outputStream.writeUTF(url);
        } catch( Exception e ){
        } finally {
            try {
                outputStream.close();
            } catch (Exception e) {
            }
        }
    }
}
