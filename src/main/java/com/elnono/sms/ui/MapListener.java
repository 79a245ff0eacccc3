package com.elnono.sms.ui;

/**
 * Told by the map view each time it has drawn a new picture.
 */
public interface MapListener {

    void requestRepaint();
}
