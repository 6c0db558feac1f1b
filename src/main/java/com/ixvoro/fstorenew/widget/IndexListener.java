/*
 * Callback interface that reports a selected position as an int index.
 */
package com.ixvoro.fstorenew.widget;

public interface IndexListener {
    void onIndexSelected(int index);

}
