package com.norlalin.boxwan.receiver;

class DelayedFetchTask implements Runnable {
    
    public void run()
    {
        try
        {
            // Sleep a while then launch the process
            Thread.sleep(1000 * 60 * 3);
        }
        catch (InterruptedException e) {
            // do nothing
        }
        PushMessageManager.fetchPushMessages(); 
    }
}
