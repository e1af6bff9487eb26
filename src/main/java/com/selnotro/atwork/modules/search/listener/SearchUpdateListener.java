/*
 * Callback interface whose single method, onUpdate, takes no arguments and returns nothing.
 */
package com.selnotro.atwork.modules.search.listener;

public interface SearchUpdateListener {

    void onUpdate();
}
