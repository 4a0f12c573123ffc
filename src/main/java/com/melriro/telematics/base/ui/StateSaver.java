package com.melriro.telematics.base.ui;

/**
 * A screen that keeps its unsaved input somewhere that outlives it; its host calls saveState
 * before the screen goes, e.g. on back.
 */
public interface StateSaver {
    void saveState();
}
