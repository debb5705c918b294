/*
 * Callback contract for start, stop, pause and resume notifications, each given an Event, plus an
 * active flag.
 */
package com.welrovo.jdbc.mongodb.util;

public interface StateListener
{
    public void onStarted(Event pEvent);

    public void onStopped(Event pEvent);

    public void onPaused(Event pEvent);

    public void onResumed(Event pEvent);

    public boolean isActive();

    public void setActive(boolean pIsActive);
}
