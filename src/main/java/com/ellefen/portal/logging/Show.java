package com.ellefen.portal.logging;

import com.welrovo.jdbc.mongodb.portal.impl.show.DelimitedWriter;
import com.welrovo.jdbc.mongodb.portal.impl.show.GridWriter;
import com.welrovo.jdbc.mongodb.portal.impl.show.LabeledShow;
import com.welrovo.jdbc.mongodb.portal.impl.show.QueryTimingFormat;

import java.io.PrintStream;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Provides static methods that display JDBC resultsets in different human readable formats.
 * Formats include:
 *
 * <ul><li>
 * <b>showDelimited()</b> Display a delimited output format.
 * </li><li>
 * <b>showLabeled()</b> Display a labeled format.
 * </li><li>
 * <b>showGrid()</b> Display a formatted grid.
 * </li></ul>
 *
 */
public class Show {
	/**
	 * No instances. Every method is static and forwards unchanged to a writer class, so output
	 * format changes belong in those classes.
	 */
	private Show() {}

	/**
	 * Dump a series of delimited lines on some output stream.
	 *
	 * @param out            - the output stream
	 * @param rs             - the result set to dump
	 * @param header_titles  - if true, include header titles (from column names), if false drop them
	 * @param delimeter_char - the delimiter character to insert between columns
	 * @return int line count
	 * @throws java.sql.SQLException
	 */
	public static int showDelimited(PrintStream out, ResultSet rs, boolean header_titles, char delimeter_char) throws SQLException {
		// The line count comes from the writer. Whether the header line is included in it is
		// decided there, not here.
		return DelimitedWriter.showDelimited(out, rs, header_titles, delimeter_char);
	}


	/**
	 * Dump a series of labeled lines on some output stream.
	 *
	 * @param out           - the output stream
	 * @param rs            - the result set to dump
	 * @param header_titles - if true, label the columns with names, if false drop them
	 * @return line count
	 * @throws java.sql.SQLException on error
	 */
	public static int showLabeled(PrintStream out, ResultSet rs, boolean header_titles) throws SQLException {
		return LabeledShow.showLabeled(out, rs, header_titles);
	}

	/**
	 * Dump a series of lines on some output stream, with the values of each column aligned in a grid.
	 *
	 * @param out           - the output stream
	 * @param rs            - the result set to dump
	 * @param header_titles - if true, label the columns with names, if false drop them
	 * @return line count
	 * @throws java.sql.SQLException on error
	 */
	public static int showGrid(PrintStream out, ResultSet rs, boolean header_titles) throws SQLException {
		return GridWriter.showGrid(out, rs, header_titles);
	}

	// *************************************************************************
	// UTILITIES
	// *************************************************************************

	/** utility: format a duration */
	public static String duration(long ms){
		// ms is a length of time in milliseconds. The text format comes entirely from
		// QueryTimingFormat.
		return QueryTimingFormat.duration(ms);
	}
}
