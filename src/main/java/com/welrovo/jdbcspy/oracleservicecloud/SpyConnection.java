package com.welrovo.jdbcspy.oracleservicecloud;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Logs each call of a connection (name, arguments, result or error) to the spy logger; the
 * statements and metadata it hands out are spied on too.
 */
public class SpyConnection implements Connection {
	private final Connection delegate;
	private final SpyLogger logger;
	private final int id;
	private static int Id = 0;

	public SpyConnection(Connection delegate, SpyLogger logger) {
		this.delegate = delegate;
		this.logger = logger;
		synchronized (SpyConnection.class) {
			this.id = ++Id;
		}
	}

	@Override
	public String toString() {
		return "Connection[" + id + "]";
	}

	@Override
	public java.sql.Statement createStatement() throws java.sql.SQLException {
		logger.println("\n" + this + ".createStatement(" + "" + ")");
		java.sql.Statement r;
		try {
			r = delegate.createStatement();
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return logger.spy(r, java.sql.Statement.class);
	}

	@Override
	public java.sql.PreparedStatement prepareStatement(java.lang.String p0) throws java.sql.SQLException {
		logger.println("\n" + this + ".prepareStatement(" + p0 + ")");
		java.sql.PreparedStatement r;
		try {
			r = delegate.prepareStatement(p0);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return logger.spy(r, java.sql.PreparedStatement.class);
	}

	@Override
	public java.sql.CallableStatement prepareCall(java.lang.String p0) throws java.sql.SQLException {
		logger.println("\n" + this + ".prepareCall(" + p0 + ")");
		java.sql.CallableStatement r;
		try {
			r = delegate.prepareCall(p0);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return logger.spy(r, java.sql.CallableStatement.class);
	}

	@Override
	public java.lang.String nativeSQL(java.lang.String p0) throws java.sql.SQLException {
		logger.println("\n" + this + ".nativeSQL(" + p0 + ")");
		java.lang.String r;
		try {
			r = delegate.nativeSQL(p0);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return r;
	}

	@Override
	public void setAutoCommit(boolean p0) throws java.sql.SQLException {
		logger.println("\n" + this + ".setAutoCommit(" + p0 + ")");
		try {
			delegate.setAutoCommit(p0);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK");
	}

	@Override
	public boolean getAutoCommit() throws java.sql.SQLException {
		logger.println("\n" + this + ".getAutoCommit(" + "" + ")");
		boolean r;
		try {
			r = delegate.getAutoCommit();
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return r;
	}

	@Override
	public void commit() throws java.sql.SQLException {
		logger.println("\n" + this + ".commit(" + "" + ")");
		try {
			delegate.commit();
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK");
	}

	@Override
	public void rollback() throws java.sql.SQLException {
		logger.println("\n" + this + ".rollback(" + "" + ")");
		try {
			delegate.rollback();
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK");
	}

	@Override
	public void close() throws java.sql.SQLException {
		logger.println("\n" + this + ".close(" + "" + ")");
		try {
			delegate.close();
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK");
	}

	@Override
	public boolean isClosed() throws java.sql.SQLException {
		logger.println("\n" + this + ".isClosed(" + "" + ")");
		boolean r;
		try {
			r = delegate.isClosed();
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return r;
	}

	@Override
	public java.sql.DatabaseMetaData getMetaData() throws java.sql.SQLException {
		logger.println("\n" + this + ".getMetaData(" + "" + ")");
		java.sql.DatabaseMetaData r;
		try {
			r = delegate.getMetaData();
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return logger.spy(r, java.sql.DatabaseMetaData.class);
	}

	@Override
	public void setReadOnly(boolean p0) throws java.sql.SQLException {
		logger.println("\n" + this + ".setReadOnly(" + p0 + ")");
		try {
			delegate.setReadOnly(p0);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK");
	}

	@Override
	public boolean isReadOnly() throws java.sql.SQLException {
		logger.println("\n" + this + ".isReadOnly(" + "" + ")");
		boolean r;
		try {
			r = delegate.isReadOnly();
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return r;
	}

	@Override
	public void setCatalog(java.lang.String p0) throws java.sql.SQLException {
		logger.println("\n" + this + ".setCatalog(" + p0 + ")");
		try {
			delegate.setCatalog(p0);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK");
	}

	@Override
	public java.lang.String getCatalog() throws java.sql.SQLException {
		logger.println("\n" + this + ".getCatalog(" + "" + ")");
		java.lang.String r;
		try {
			r = delegate.getCatalog();
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return r;
	}

	@Override
	public void setTransactionIsolation(int p0) throws java.sql.SQLException {
		logger.println("\n" + this + ".setTransactionIsolation(" + p0 + ")");
		try {
			delegate.setTransactionIsolation(p0);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK");
	}

	@Override
	public int getTransactionIsolation() throws java.sql.SQLException {
		logger.println("\n" + this + ".getTransactionIsolation(" + "" + ")");
		int r;
		try {
			r = delegate.getTransactionIsolation();
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return r;
	}

	@Override
	public java.sql.SQLWarning getWarnings() throws java.sql.SQLException {
		logger.println("\n" + this + ".getWarnings(" + "" + ")");
		java.sql.SQLWarning r;
		try {
			r = delegate.getWarnings();
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return r;
	}

	@Override
	public void clearWarnings() throws java.sql.SQLException {
		logger.println("\n" + this + ".clearWarnings(" + "" + ")");
		try {
			delegate.clearWarnings();
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK");
	}

	@Override
	public java.sql.Statement createStatement(int p0, int p1) throws java.sql.SQLException {
		logger.println("\n" + this + ".createStatement(" + p0 + ", " + p1 + ")");
		java.sql.Statement r;
		try {
			r = delegate.createStatement(p0, p1);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return logger.spy(r, java.sql.Statement.class);
	}

	@Override
	public java.sql.PreparedStatement prepareStatement(java.lang.String p0, int p1, int p2) throws java.sql.SQLException {
		logger.println("\n" + this + ".prepareStatement(" + p0 + ", " + p1 + ", " + p2 + ")");
		java.sql.PreparedStatement r;
		try {
			r = delegate.prepareStatement(p0, p1, p2);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return logger.spy(r, java.sql.PreparedStatement.class);
	}

	@Override
	public java.sql.CallableStatement prepareCall(java.lang.String p0, int p1, int p2) throws java.sql.SQLException {
		logger.println("\n" + this + ".prepareCall(" + p0 + ", " + p1 + ", " + p2 + ")");
		java.sql.CallableStatement r;
		try {
			r = delegate.prepareCall(p0, p1, p2);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return logger.spy(r, java.sql.CallableStatement.class);
	}

	@Override
	public java.util.Map<java.lang.String, java.lang.Class<?>> getTypeMap() throws java.sql.SQLException {
		logger.println("\n" + this + ".getTypeMap(" + "" + ")");
		java.util.Map<java.lang.String, java.lang.Class<?>> r;
		try {
			r = delegate.getTypeMap();
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return r;
	}

	@Override
	public void setTypeMap(java.util.Map<java.lang.String, java.lang.Class<?>> p0) throws java.sql.SQLException {
		logger.println("\n" + this + ".setTypeMap(" + p0 + ")");
		try {
			delegate.setTypeMap(p0);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK");
	}

	@Override
	public void setHoldability(int p0) throws java.sql.SQLException {
		logger.println("\n" + this + ".setHoldability(" + p0 + ")");
		try {
			delegate.setHoldability(p0);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK");
	}

	@Override
	public int getHoldability() throws java.sql.SQLException {
		logger.println("\n" + this + ".getHoldability(" + "" + ")");
		int r;
		try {
			r = delegate.getHoldability();
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return r;
	}

	@Override
	public java.sql.Savepoint setSavepoint() throws java.sql.SQLException {
		logger.println("\n" + this + ".setSavepoint(" + "" + ")");
		java.sql.Savepoint r;
		try {
			r = delegate.setSavepoint();
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return r;
	}

	@Override
	public java.sql.Savepoint setSavepoint(java.lang.String p0) throws java.sql.SQLException {
		logger.println("\n" + this + ".setSavepoint(" + p0 + ")");
		java.sql.Savepoint r;
		try {
			r = delegate.setSavepoint(p0);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return r;
	}

	@Override
	public void rollback(java.sql.Savepoint p0) throws java.sql.SQLException {
		logger.println("\n" + this + ".rollback(" + p0 + ")");
		try {
			delegate.rollback(p0);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK");
	}

	@Override
	public void releaseSavepoint(java.sql.Savepoint p0) throws java.sql.SQLException {
		logger.println("\n" + this + ".releaseSavepoint(" + p0 + ")");
		try {
			delegate.releaseSavepoint(p0);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK");
	}

	@Override
	public java.sql.Statement createStatement(int p0, int p1, int p2) throws java.sql.SQLException {
		logger.println("\n" + this + ".createStatement(" + p0 + ", " + p1 + ", " + p2 + ")");
		java.sql.Statement r;
		try {
			r = delegate.createStatement(p0, p1, p2);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return logger.spy(r, java.sql.Statement.class);
	}

	@Override
	public java.sql.PreparedStatement prepareStatement(java.lang.String p0, int p1, int p2, int p3) throws java.sql.SQLException {
		logger.println("\n" + this + ".prepareStatement(" + p0 + ", " + p1 + ", " + p2 + ", " + p3 + ")");
		java.sql.PreparedStatement r;
		try {
			r = delegate.prepareStatement(p0, p1, p2, p3);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return logger.spy(r, java.sql.PreparedStatement.class);
	}

	@Override
	public java.sql.CallableStatement prepareCall(java.lang.String p0, int p1, int p2, int p3) throws java.sql.SQLException {
		logger.println("\n" + this + ".prepareCall(" + p0 + ", " + p1 + ", " + p2 + ", " + p3 + ")");
		java.sql.CallableStatement r;
		try {
			r = delegate.prepareCall(p0, p1, p2, p3);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return logger.spy(r, java.sql.CallableStatement.class);
	}

	@Override
	public java.sql.PreparedStatement prepareStatement(java.lang.String p0, int p1) throws java.sql.SQLException {
		logger.println("\n" + this + ".prepareStatement(" + p0 + ", " + p1 + ")");
		java.sql.PreparedStatement r;
		try {
			r = delegate.prepareStatement(p0, p1);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return logger.spy(r, java.sql.PreparedStatement.class);
	}

	@Override
	public java.sql.PreparedStatement prepareStatement(java.lang.String p0, int[] p1) throws java.sql.SQLException {
		logger.println("\n" + this + ".prepareStatement(" + p0 + ", " + p1 + ")");
		java.sql.PreparedStatement r;
		try {
			r = delegate.prepareStatement(p0, p1);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return logger.spy(r, java.sql.PreparedStatement.class);
	}

	@Override
	public java.sql.PreparedStatement prepareStatement(java.lang.String p0, java.lang.String[] p1) throws java.sql.SQLException {
		logger.println("\n" + this + ".prepareStatement(" + p0 + ", " + p1 + ")");
		java.sql.PreparedStatement r;
		try {
			r = delegate.prepareStatement(p0, p1);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return logger.spy(r, java.sql.PreparedStatement.class);
	}

	@Override
	public java.sql.Clob createClob() throws java.sql.SQLException {
		logger.println("\n" + this + ".createClob(" + "" + ")");
		java.sql.Clob r;
		try {
			r = delegate.createClob();
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return r;
	}

	@Override
	public java.sql.Blob createBlob() throws java.sql.SQLException {
		logger.println("\n" + this + ".createBlob(" + "" + ")");
		java.sql.Blob r;
		try {
			r = delegate.createBlob();
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return r;
	}

	@Override
	public java.sql.NClob createNClob() throws java.sql.SQLException {
		logger.println("\n" + this + ".createNClob(" + "" + ")");
		java.sql.NClob r;
		try {
			r = delegate.createNClob();
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return r;
	}

	@Override
	public java.sql.SQLXML createSQLXML() throws java.sql.SQLException {
		logger.println("\n" + this + ".createSQLXML(" + "" + ")");
		java.sql.SQLXML r;
		try {
			r = delegate.createSQLXML();
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return r;
	}

	@Override
	public boolean isValid(int p0) throws java.sql.SQLException {
		logger.println("\n" + this + ".isValid(" + p0 + ")");
		boolean r;
		try {
			r = delegate.isValid(p0);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return r;
	}

	@Override
	public void setClientInfo(java.lang.String p0, java.lang.String p1) throws java.sql.SQLClientInfoException {
		logger.println("\n" + this + ".setClientInfo(" + p0 + ", " + p1 + ")");
		try {
			delegate.setClientInfo(p0, p1);
		} catch (java.sql.SQLClientInfoException ex) {
			logger.sqlException(ex);
			throw ex;
		} catch (Throwable ex) {
			throw new RuntimeException(logger.sqlException(ex));
		}
		logger.println("OK");
	}

	@Override
	public void setClientInfo(java.util.Properties p0) throws java.sql.SQLClientInfoException {
		logger.println("\n" + this + ".setClientInfo(" + p0 + ")");
		try {
			delegate.setClientInfo(p0);
		} catch (java.sql.SQLClientInfoException ex) {
			logger.sqlException(ex);
			throw ex;
		} catch (Throwable ex) {
			throw new RuntimeException(logger.sqlException(ex));
		}
		logger.println("OK");
	}

	@Override
	public java.lang.String getClientInfo(java.lang.String p0) throws java.sql.SQLException {
		logger.println("\n" + this + ".getClientInfo(" + p0 + ")");
		java.lang.String r;
		try {
			r = delegate.getClientInfo(p0);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return r;
	}

	@Override
	public java.util.Properties getClientInfo() throws java.sql.SQLException {
		logger.println("\n" + this + ".getClientInfo(" + "" + ")");
		java.util.Properties r;
		try {
			r = delegate.getClientInfo();
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return r;
	}

	@Override
	public java.sql.Array createArrayOf(java.lang.String p0, java.lang.Object[] p1) throws java.sql.SQLException {
		logger.println("\n" + this + ".createArrayOf(" + p0 + ", " + p1 + ")");
		java.sql.Array r;
		try {
			r = delegate.createArrayOf(p0, p1);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return r;
	}

	@Override
	public java.sql.Struct createStruct(java.lang.String p0, java.lang.Object[] p1) throws java.sql.SQLException {
		logger.println("\n" + this + ".createStruct(" + p0 + ", " + p1 + ")");
		java.sql.Struct r;
		try {
			r = delegate.createStruct(p0, p1);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return r;
	}

	@Override
	public void setSchema(java.lang.String p0) throws java.sql.SQLException {
		logger.println("\n" + this + ".setSchema(" + p0 + ")");
		try {
			delegate.setSchema(p0);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK");
	}

	@Override
	public java.lang.String getSchema() throws java.sql.SQLException {
		logger.println("\n" + this + ".getSchema(" + "" + ")");
		java.lang.String r;
		try {
			r = delegate.getSchema();
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return r;
	}

	@Override
	public void abort(java.util.concurrent.Executor p0) throws java.sql.SQLException {
		logger.println("\n" + this + ".abort(" + p0 + ")");
		try {
			delegate.abort(p0);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK");
	}

	@Override
	public void setNetworkTimeout(java.util.concurrent.Executor p0, int p1) throws java.sql.SQLException {
		logger.println("\n" + this + ".setNetworkTimeout(" + p0 + ", " + p1 + ")");
		try {
			delegate.setNetworkTimeout(p0, p1);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK");
	}

	@Override
	public int getNetworkTimeout() throws java.sql.SQLException {
		logger.println("\n" + this + ".getNetworkTimeout(" + "" + ")");
		int r;
		try {
			r = delegate.getNetworkTimeout();
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return r;
	}

	@Override
	public void beginRequest() throws java.sql.SQLException {
		logger.println("\n" + this + ".beginRequest(" + "" + ")");
		try {
			delegate.beginRequest();
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK");
	}

	@Override
	public void endRequest() throws java.sql.SQLException {
		logger.println("\n" + this + ".endRequest(" + "" + ")");
		try {
			delegate.endRequest();
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK");
	}

	@Override
	public boolean setShardingKeyIfValid(java.sql.ShardingKey p0, java.sql.ShardingKey p1, int p2) throws java.sql.SQLException {
		logger.println("\n" + this + ".setShardingKeyIfValid(" + p0 + ", " + p1 + ", " + p2 + ")");
		boolean r;
		try {
			r = delegate.setShardingKeyIfValid(p0, p1, p2);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return r;
	}

	@Override
	public boolean setShardingKeyIfValid(java.sql.ShardingKey p0, int p1) throws java.sql.SQLException {
		logger.println("\n" + this + ".setShardingKeyIfValid(" + p0 + ", " + p1 + ")");
		boolean r;
		try {
			r = delegate.setShardingKeyIfValid(p0, p1);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK (" + r + ")");
		return r;
	}

	@Override
	public void setShardingKey(java.sql.ShardingKey p0, java.sql.ShardingKey p1) throws java.sql.SQLException {
		logger.println("\n" + this + ".setShardingKey(" + p0 + ", " + p1 + ")");
		try {
			delegate.setShardingKey(p0, p1);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK");
	}

	@Override
	public void setShardingKey(java.sql.ShardingKey p0) throws java.sql.SQLException {
		logger.println("\n" + this + ".setShardingKey(" + p0 + ")");
		try {
			delegate.setShardingKey(p0);
		} catch (Throwable ex) {
			throw logger.sqlException(ex);
		}
		logger.println("OK");
	}

	@Override
	public <T> T unwrap(java.lang.Class<T> p0) throws java.sql.SQLException {
		if (p0.isInstance(this)) {
			return p0.cast(this);
		}
		return delegate.unwrap(p0);
	}

	@Override
	public boolean isWrapperFor(java.lang.Class<?> p0) throws java.sql.SQLException {
		return p0.isInstance(this) || delegate.isWrapperFor(p0);
	}
}
