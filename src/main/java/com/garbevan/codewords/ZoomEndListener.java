/*
 * Callback interface whose single method receives an EventObject when notified.
 */
package com.garbevan.codewords;

import java.util.EventObject;

public interface ZoomEndListener
{
    public void handleZoomEndEvent(EventObject evt);
}
