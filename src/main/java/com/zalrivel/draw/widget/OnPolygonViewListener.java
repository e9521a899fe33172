/*
 * Callbacks PolygonView raises for side taps, vertex taps and long presses.
 */
package com.zalrivel.draw.widget;

public interface OnPolygonViewListener {

    void onLineSelected(LineInfo lineInfo);

    void onAngleSelected(LineInfo selectData);

    void onLongClick();
}
