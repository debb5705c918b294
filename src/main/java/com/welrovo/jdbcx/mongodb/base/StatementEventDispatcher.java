/*
 * Holds StatementEventListener objects for one pooled connection and sends them close and error
 * events about prepared statements. closeStatements and handleError drive these events for a list
 * of statements, and an error report switches off later close events.
 */
package com.welrovo.jdbcx.mongodb.base;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Vector;

import javax.sql.StatementEvent;
import javax.sql.StatementEventListener;

public class StatementEventDispatcher {

	private static String footprint = "$Revision$";

	BasePooledConnection pooledConnection;

	private Vector listeners;

	/**
	 * Set by fireStatementError and never cleared in this class, so after one error
	 * fireStatementClosed sends nothing for the rest of this dispatcher's life.
	 */
	private boolean suppressEvents;

	public StatementEventDispatcher(BasePooledConnection pooledConnection) {
		this.pooledConnection = pooledConnection;
		listeners = new Vector();
	}

	/**
	 * Null and duplicate listeners are ignored; the duplicate test relies on the listener's
	 * equals.
	 */
	public void addStatementEventListener(StatementEventListener listener) {
		if (listener == null) {
			return;
		}

		if (listeners.contains(listener)) {
			return;
		}

		listeners.addElement(listener);
	}

	public void removeStatementEventListener(StatementEventListener listener) {
		if (listener == null) {
			return;
		}

		listeners.removeElement(listener);
	}

	void fireStatementClosed(PreparedStatement ps) throws SQLException {
		if (!suppressEvents) {
			StatementEvent event = new StatementEvent(pooledConnection, ps);

			// Listeners are read from a copy taken first, so listeners added or removed during
			// delivery do not affect this round.
			Object[] copy = listeners.toArray();
			for (int i = 0; i < copy.length; i++) {
				StatementEventListener listener = (StatementEventListener) copy[i];
				listener.statementClosed(event);
			}
		}
	}

	void fireStatementError(PreparedStatement ps, SQLException e) {

		// once an error was reported, later close events are no longer sent
		suppressEvents = true;

		StatementEvent event = new StatementEvent(pooledConnection, ps, e);

		Object[] copy = listeners.toArray();
		for (int i = 0; i < copy.length; i++) {
			StatementEventListener listener = (StatementEventListener) copy[i];
			listener.statementErrorOccurred(event);
		}

	}

	/**
	 * Marks the connection as no longer handed out, then closes each statement before firing its
	 * close event. An exception from any close stops the loop and leaves the remaining statements
	 * and all result sets unclosed by this call.
	 */
	void closeStatements(List<Statement> statements, List<ResultSet> resultSets)
			throws SQLException {

		pooledConnection.connectionHandedOut = false;
		for (Statement st : statements) {
			st.close();
			if (st instanceof PreparedStatement) {
				fireStatementClosed((PreparedStatement) st);
			}
		}

		for (ResultSet rs : resultSets) {
			rs.close();
		}
	}

	/**
	 * The connection error is fired first, even when statements is null; only prepared statements
	 * get an error event.
	 */
	void handleError(SQLException e, List<Statement> statements) {
		pooledConnection.fireConnectionError(e);

		if (statements == null) {
			return;
		}

		for (Statement st : statements) {
			if (st instanceof PreparedStatement) {
				fireStatementError((PreparedStatement) st, e);
			}
		}
	}

}
