/*
 * Keeps one int in a file. The constructor loads it at once if the file exists, and save writes it
 * only when the file is missing, so later saves never replace a stored value.
 */
package com.norlalin.boxwan.model.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class PersistedInt {
    public String label;
    /**
     * Stays 0 when the file is absent or cannot be read.
     */
    public int value;

    PersistedInt(File file){
        load(file);
    }

    private void load(File file){
        if( file.exists() ){
            DataInputStream inputStream = null;
            try{
                inputStream = new DataInputStream(new FileInputStream(file) );
                // Only the first four bytes are used; a shorter file makes readInt throw and
                // leaves value at 0.
                value = inputStream.readInt();

            } catch( Exception e ){
            } finally {

                try {
                    inputStream.close();
                } catch (Exception e) {}
            }
        }
    }

    // Only writes when the file does not exist yet.
    void save(File file){
        if( !file.exists() ){
            DataOutputStream outputStream = null;
            try{
                file.createNewFile();
                outputStream = new DataOutputStream(new FileOutputStream(file) );
                outputStream.writeInt(value);
            } catch( Exception e ){
            } finally {
                try {
                    outputStream.close();
                } catch (Exception e) {}
            }
        }
    }
}
