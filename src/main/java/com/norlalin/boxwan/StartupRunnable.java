/*
 * Runs startup work in order: a short pause, session setup, and opening the games screen unless an
 * install has begun. A longer pause follows, then the sync chain starts at registration with the
 * application as listener.
 */
package com.norlalin.boxwan;

class StartupRunnable implements Runnable{
    final GameClientActivity activity;
    
    StartupRunnable(GameClientActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try{
            // An interrupted sleep is ignored here and below, so the later steps always run.
            Thread.sleep(200);
        }catch(Exception e){ }
        
        GameClientApplication.initSession(activity);
        if(!activity.installStarted){
            activity.openGamesActivity();
        }
        
        try{
            Thread.sleep(3000);
        }catch(Exception e){ 
            e.printStackTrace();
        }
        DataSyncManager.startSync(GameClientApplication.instance, DataSyncManager.LEVEL_regist);
    }

}
