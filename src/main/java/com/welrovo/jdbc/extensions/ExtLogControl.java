package com.welrovo.jdbc.extensions;

/**
 * Logging is switched per Connection, and neither method declares SQLException.
 */
public interface ExtLogControl
{
	String footprint = "$Revision$";

	/**
	 Enables/disables logging for a Connection 
	 @param value	true - turn on logging for this Connection
					 false - turn off logging for this Connection
	 */
	public void setEnableLogging (boolean value);

	/**
	 Get Logging state (enabled/disabled) for this Connection
	 @return		 true - logging is on for this Connection
				 false - logging is off for this Connection
	 */
	public boolean getEnableLogging ();
}
