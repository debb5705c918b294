package com.welrovo.jdbc.mongodb.portal.impl.show;

/**
 * Supported output formats. 
 */
public enum OutputFormat
{
	/**
	 * Reordering changes ordinal() values and the order of values().
	 */
	LABELS, TABS, COMMAS, BARS, GRID, NONE;
}
