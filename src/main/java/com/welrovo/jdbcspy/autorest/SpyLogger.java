package com.welrovo.jdbcspy.autorest;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * Writes the spy's log: each call on a spied JDBC object, its arguments and its outcome. The
 * SpyAttributes say where: log=(file)PATH appends to a file, log=System.out writes to the console;
 * without a log attribute the log goes to the writer getWriter answers.
 */
public class SpyLogger {
	private PrintWriter fileWriter;

	/** Reads the attributes, as given to the data source's SpyAttributes (with or without parentheses). */
	public void setAttributes(String attributes) throws SQLException {
		// Null attributes change nothing.
		if (attributes == null) {
			return;
		}
		// "(log=(file)spy.log)" becomes "log=(file)spy.log", which opens "spy.log". A later log
		// attribute replaces an earlier one, and unknown attributes are ignored.
		for (String attribute : attributes.replaceAll("^\\(|\\)$", "").split(";")) {
			String a = attribute.trim();
			if (a.startsWith("log=(file)")) {
				try {
					// substring(10) skips "log=(file)". The file is appended to, and each println
					// flushes it.
					fileWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream(a.substring(10), true), StandardCharsets.UTF_8), true);
				} catch (IOException e) {
					throw new SQLException("Cannot open the spy log " + a.substring(10) + ": " + e.getMessage(), "HY000", e);
				}
			} else if (a.equals("log=System.out")) {
				fileWriter = new PrintWriter(new OutputStreamWriter(System.out, StandardCharsets.UTF_8), true);
			}
		}
	}

	/** The writer used when the attributes name no log. */
	protected PrintWriter getWriter() {
		// Null means nothing is logged unless a subclass answers a writer.
		return null;
	}

	/**
	 * Synchronized so lines from different threads never interleave. Each line is flushed at once.
	 */
	public synchronized void println(String text) {
		PrintWriter w = fileWriter != null ? fileWriter : getWriter();
		if (w != null) {
			w.println(text);
			w.flush();
		}
	}

	/** Logs a failure and answers it as an SQLException (the same one where it is one). */
	public SQLException sqlException(Throwable ex) {
		println("*** " + ex);
		// A null message becomes the text "null". Other failures get state HY000.
		return ex instanceof SQLException ? (SQLException) ex : new SQLException(String.valueOf(ex.getMessage()), "HY000", ex);
	}

	/** Logs a failure and answers it as an XAException (the same one where it is one). */
	public XAException xaException(Throwable ex) {
		println("*** " + ex);
		if (ex instanceof XAException) {
			return (XAException) ex;
		}
		XAException xa = new XAException(String.valueOf(ex.getMessage()));
		// Failures that are not XA failures are reported as XAER_RMERR.
		xa.errorCode = XAException.XAER_RMERR;
		xa.initCause(ex);
		return xa;
	}

	/** An XA transaction id as text: its format id and its global and branch ids in hexadecimal. */
	public String xidToString(Xid xid) {
		if (xid == null) {
			return "null";
		}
		return "Xid[formatId=" + xid.getFormatId() + ", gtrid=" + hex(xid.getGlobalTransactionId())
				+ ", bqual=" + hex(xid.getBranchQualifier()) + "]";
	}

	/**
	 * Each byte gives two hex digits, so -1 gives "ff". Null or empty gives "".
	 */
	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		if (bytes != null) {
			for (byte b : bytes) {
				sb.append(String.format("%02x", b));
			}
		}
		return sb.toString();
	}

	private static final int[] FLAGS = {XAResource.TMJOIN, XAResource.TMRESUME, XAResource.TMSUCCESS, XAResource.TMFAIL,
			XAResource.TMSUSPEND, XAResource.TMONEPHASE, XAResource.TMSTARTRSCAN, XAResource.TMENDRSCAN};
	private static final String[] FLAG_NAMES = {"TMJOIN", "TMRESUME", "TMSUCCESS", "TMFAIL", "TMSUSPEND", "TMONEPHASE",
			"TMSTARTRSCAN", "TMENDRSCAN"};

	/** XA flags by name, joined with |; TMNOFLAGS for none. */
	public String xaFlagsToString(int flags) {
		// Names go in table order: TMSUCCESS with TMONEPHASE gives "TMSUCCESS|TMONEPHASE". Bits
		// not in the table are not shown.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < FLAGS.length; i++) {
			if ((flags & FLAGS[i]) != 0) {
				sb.append(sb.length() == 0 ? "" : "|").append(FLAG_NAMES[i]);
			}
		}
		return sb.length() == 0 ? "TMNOFLAGS" : sb.toString();
	}

	/** The vote of prepare by name. */
	public String prepareVoteToString(int vote) {
		// Any other vote is shown as its number.
		return vote == XAResource.XA_OK ? "XA_OK" : vote == XAResource.XA_RDONLY ? "XA_RDONLY" : Integer.toString(vote);
	}
}
