package com.android.customtools;

/**
 * Callback that receives a single result code as a string.
 */
public interface ResultListener {
    public void onResult(String resultCode);
}
