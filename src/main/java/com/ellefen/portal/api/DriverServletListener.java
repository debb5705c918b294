package com.ellefen.portal.api;

import java.util.UUID;

/**
 * Ends a debug recording when the servlet session that started it ends.
 */
public interface DriverServletListener
{
	/** The debug recording of the session. */
	public UUID getDebugRecordId();

	/** The logger that reports the clean-up. */
	public String getLoggerName();
}
