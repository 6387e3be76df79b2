/*
 * Callback that receives a single string when a selection is made.
 */
package com.norlalin.boxwan.model.game;

public interface StringCallback {
    void onSelected(String request);
}
