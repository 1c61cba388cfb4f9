package com.torsavik.simpleRamCleaner;

/**
 * Color selection listener interface
 */
public interface OnColorSelectedListener {

    /**
     * Method invocation on color selection
     *
     * @param color
     */
    void onColorSelected(int color);
}
