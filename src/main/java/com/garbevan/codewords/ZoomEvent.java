/*
 * EventObject subclass that adds nothing; it only keeps the source passed in.
 */
package com.garbevan.codewords;

import java.util.EventObject;

public class ZoomEvent extends EventObject
{
    public ZoomEvent(Object source)
    {
        super(source);
    }
}
