/*
 * Holds what is shown for one game and receives download callbacks, of which only completion has
 * an effect. onComplete sets state to 2, records the downloaded file path from the task, and makes
 * visible the view passed to setView. setView must therefore be called before completion for the
 * view to change.
 */
package com.norlalin.boxwan.model.game;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.download.task.DownloadTask;
import com.norlalin.boxwan.view.gamehall.DownloadCallback;
import com.norlalin.boxwan.view.gamehall.GameHall_Item_Progress;

public class GameToShow implements DownloadCallback {
    public String name;
    public Drawable icon;
    public String iconUrl;
    public String url;
    public Intent intent;
    public int state;
    public String packageName;
    public String version;
    public String filePath;
    public int progress;
    /**
     * Optional view revealed on completion; while it is null, completion updates only the fields.
     */
    private View view;

    public void setView(View view) {
        this.view = view;
    }

    @Override
    public void onStateChanged(DownloadTask task) {

    }

    @Override
    public void onComplete(GameHall_Item_Progress progress, DownloadTask task) {
        // Completion always sets 2, and toString labels only state 0 as installed.
        state=2;
        // The save folder is followed directly by the file name, with no separator.
        this.filePath=task.getSaveDir()+task.getFileName();
        // Without a view, the download still records its state and path.
        if(view!=null){
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onProgressChanged(DownloadTask task) {

    }

    @Override
    public String toString(){
        StringBuffer buffer = new StringBuffer();
        // Any state other than 0, including 2 after completion, prints as TYPE_toInstall.
        buffer.append("GameToShow@ ").append(hashCode()).append('\n')
                .append("packageName = ").append(packageName).append('\n')
                .append("type = ").append(state==0?"TYPE_installed":"TYPE_toInstall").append('\n')
                .append("name = ").append( name ).append('\n')
                .append("icon = ").append( icon ).append('\n')
                .append("iconUrl = ").append( iconUrl ).append('\n')
                .append("url = ").append( url ).append('\n')
                .append("file = ").append( filePath ).append( '\n' )
                .append("intent = ").append( intent ).append('\n')
                .append("-------------------------------------");

        return buffer.toString();
    }
}
