/*
 * Runs one SQL text on the server through a protocol object chosen by statement kind: SQLIQuery
 * for queries, RoutineStatement for prepared calls and EXECUTE verbs, and SimpleStatement for the
 * rest. prepare builds that object and caches it keyed on the SQL text, and execute either reuses
 * it or builds a one-off object for unprepared text. For a routine with output parameters, execute
 * instead looks up a routine handle and runs it through fastpath packets, decoding the returned
 * values itself with readOutputParams and readValue. resultState records whether the last run
 * yields rows or a count, and loadSerialInfo hands it out once while also fetching generated
 * serial values for the one-row generated-keys result set.
 */
package com.welrovo.jdbc.informix;

import com.welrovo.jdbc.informix.base.ColumnInfo;
import com.welrovo.jdbc.informix.base.ColumnList;
import com.welrovo.jdbc.informix.base.ColumnValue;
import com.welrovo.jdbc.informix.base.TypeConstants;
import com.welrovo.jdbc.informix.base.BaseConnection2;
import com.welrovo.jdbc.informix.base.BaseResultSet;
import com.welrovo.jdbc.informix.base.BaseStatement;
import com.welrovo.jdbc.informix.base.ParamDescriptor;
import com.welrovo.jdbc.informix.base.ColumnMetadata;
import com.welrovo.jdbc.informix.base.ParamSet;
import com.welrovo.jdbc.informix.base.ParsedSql;
import com.welrovo.jdbc.informix.base.ResetState;
import com.welrovo.jdbc.informix.base.IntervalValue;
import com.welrovo.jdbc.informix.sqli.SQLICommunication;
import com.welrovo.jdbc.informix.sqli.SQLIQuery;
import com.welrovo.jdbc.informix.sqli.SimpleStatement;
import com.welrovo.jdbc.informix.sqli.RoutineStatement;
import com.welrovo.jdbc.informix.sqli.SQLISession;
import com.welrovo.jdbc.informix.sqli.SQLITypes;
import com.welrovo.jdbc.informix.util.SQLIException;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Calendar;

/************************************************************************/
public class InformixImplStatement extends BaseStatement
{
	private static String footprint = "$Revision$";

	/**
	 * Stays -1 until setStmtId is called; only its getter and setter touch it here.
	 */
	private int stmtId = -1;
	/**
	 * Set from outside through setStmtType. Values 4, 6 and 33 make getResultColumns hide the
	 * column list and let fillParamMetadata read parameter metadata from it, and 2 makes
	 * getUpdateCount report -1.
	 */
	private int stmtType = 0;
	/**
	 * Sends execute down the prepared path; prepare sets it, and resetState and setConnection
	 * clear it.
	 */
	private boolean prepared = false;
	/**
	 * Text behind the cached protocolStatement; emptying it forces the next prepare to rebuild,
	 * even for identical SQL.
	 */
	private String lastSql = "";
	private String currentSql = "";
	/**
	 * Holds RESULT_COUNT or RESULT_SET after a run; loadSerialInfo returns it once and then resets
	 * it to RESULT_NONE.
	 */
	private int resultState = 0;
	private int numRows = 0;
	private int numInputs = 0;

	//	Communication links
	InformixImplConnection connection = null;
	SQLICommunication comm = null;

	//	Protocol-level statement objects
	SQLISession protocolStatement = null;

	//	Processing state
	private int resultSetType;
	private int resultSetConcurrency;

	/**
	 * Filled by loadSerialInfo from columns 2 and 3 of its lookup row. getGeneratedKeyColumns and
	 * the generated-keys result set read these fields, so that lookup must run first.
	 */
	private Integer serialCount;
	private Long serial8Count;
	private ColumnList generatedColumns = null;

	//	Output parameter handling
	public boolean routineHasOutputParam;
	//	Non-zero for a catalog query, whose rows InformixImplDatabaseMetaData.nextMetaDataRow reads.
	int metaDataRequest;
	/**
	 * Fastpath routine handle, where -1 means not yet looked up; execute fetches it once and
	 * reuses it until resetState clears it.
	 */
	private int routineHandle = -1;

	/*********************************************************************/
	InformixImplStatement (InformixImplConnection connection, SQLICommunication comm,
	                       int resultSetType, int resultSetConcurrency)
	{
		this.connection = connection;
		this.comm = comm;
		this.resultSetType = resultSetType;
		this.resultSetConcurrency = resultSetConcurrency;
	}//InformixImplStatement()
	/*********************************************************************/
	@Override
	public void prepare () throws SQLException
	{
		// Set even when the cached statement is reused, so execute takes the prepared path either
		// way.
		prepared = true;
		currentSql = this.parsedSql.getSql ();

		//	If the current statement is the same as the last, and we've
		//	already prepared it, then we'll assume that it's ready
		//	to go.
		if (currentSql.equals (lastSql))
			return;

		// A new text replaces the old protocol object, and its server-side statement is closed
		// first.
		if (protocolStatement != null)
		{
			protocolStatement.closeStatement ();
			protocolStatement = null;
		}

		numInputs = this.parsedSql.getParameterCount ();

		lastSql = currentSql;
		// A count is assumed until the server reports result columns.
		resultState = RESULT_COUNT;

		if (this.parsedSql.getType () == ParsedSql.TYPE_QUERY)
		{
			// The query is prepared at once so its column count is known; any column at all makes
			// the result a row set.
			protocolStatement = new SQLIQuery (comm, this, lastSql, resultSetType, resultSetConcurrency);
			((SQLIQuery)protocolStatement).setInputParameterCount (numInputs);
			protocolStatement.setFetchSize (fetchSize);
			((SQLIQuery)protocolStatement).prepare ();
			if (protocolStatement.getNumberOfColumns () > 0)
				resultState = RESULT_SET;
		}//if query
		else if (this.parsedSql.getType () == ParsedSql.TYPE_CALL || this.parsedSql.getVerb ().toLowerCase ().equals ("execute"))
		{
			protocolStatement = new RoutineStatement (comm, this, lastSql, resultSetType, resultSetConcurrency);
			((RoutineStatement)protocolStatement).setInputParameterCount (numInputs);
			protocolStatement.setFetchSize (fetchSize);
			try
			{
				((RoutineStatement)protocolStatement).prepare ();
			}
			catch (SQLException e)
			{
				// This server error marks a routine with an output parameter. The flag routes
				// execute to the fastpath, a warning is queued, and the RoutineStatement is kept
				// for the fastpath calls; every other error is rethrown.
				if (e.getErrorCode () == -9752)
				{
					routineHasOutputParam = true;
					String[] messages = new String[] {"User-Defined Routine contains an output parameter."};
					warnings.addWarning (6001, messages, e.getSQLState (), e.getErrorCode ());
					return;
				}
				throw e;
			}
			if (protocolStatement.getNumberOfColumns () > 0)
				resultState = RESULT_SET;
		}//else if routine
		else
		{
			// Text that is neither a query nor a call is prepared as a plain statement, which
			// leaves resultState at RESULT_COUNT.
			protocolStatement = new SimpleStatement (comm, this, lastSql);
			((SimpleStatement)protocolStatement).setInputParameterCount (numInputs);
			protocolStatement.setFetchSize (fetchSize);
			((SimpleStatement)protocolStatement).prepare ();
		}//else not query
	}//prepare ()
	/*********************************************************************/
	@Override
	public void execute () throws SQLException
	{
		ParamSet inputSet;
		InformixParameter[] params;

		InformixImplConnection connection = this.connection;
		// There are three paths: the fastpath for routines with output parameters, the cached
		// prepared statement, or a fresh one-off statement for unprepared text.
		if (routineHasOutputParam)
		{
			try
			{
				if (routineHandle == -1)
				{
					try
					{
						// The routine is first looked up as a function. Error -674 from that
						// lookup triggers a second try as a procedure, and any other failure
						// propagates; with one INTEGER parameter, the first request names
						// 'function name(integer)'.
						executeRoutine ("function ");
					}//try
					catch (SQLException e)
					{
						if (e.getErrorCode () == -674)
						{
							executeRoutine ("procedure ");
						}//if
						else
						{
							throw e;
						}//else
					}//catch
				}//if

				if (numInputs > 0)
				{
					// Only the first ParamSet is bound. Here the descriptors come from paramDescs
					// with the last flag true, while the prepared path binds against the
					// statement's columns with false.
					params = InformixParameter.createParameters ((ParamSet)paramSets.get (0), protocolStatement.paramDescs, stmtType, comm, true);
					protocolStatement.setInputParameters (params);
				}//if

				protocolStatement.fastpathReturnValuesProcessed = false;
				// The order matters: the execute-fastpath, BIND, RETTYPE and EOT packets go out as
				// one request, and only then is the reply read.
				protocolStatement.writeExecuteFastPath (routineHandle, numInputs, true);
				protocolStatement.writePacket (SQLITypes.SQ_BIND);
				protocolStatement.writePacket (SQLITypes.SQ_RETTYPE);
				protocolStatement.writePacket (SQLITypes.SQ_EOT);
				protocolStatement.submitRequest ();

				//	Process the first part of the reply.
				protocolStatement.processReply ();

				//	Process the tuple data
				readOutputParams ();

				// With no return values, the rest of the reply is read here and the run counts as
				// an update; otherwise that part is not read here and the statement reports a
				// result set.
				if (protocolStatement.fastpathNumOfReturnValues == 0)
				{
					//	Process the trailer of the execute reply.
					protocolStatement.processReply ();
					resultState = RESULT_COUNT;
				}//if
				else
				{
					resultState = RESULT_SET;
				}//else
			}//try
			catch (SQLIException ex)
			{
				// Protocol errors are turned into SQLExceptions by the connection's converter.
				throw connection.exceptions.convert (ex);
			}//catch

			return;
		}//if
		else if (prepared)
		{
			// Inputs are rebound from the first ParamSet on every run.
			if (numInputs > 0)
			{
				inputSet = (ParamSet)paramSets.get (0);
				params = InformixParameter.createParameters (inputSet, protocolStatement.columns,
				                                         stmtType, comm, false);
				protocolStatement.setInputParameters (params);
			}
			resultState = RESULT_COUNT;
			// A query with columns opens a cursor, while one without columns is simply run.
			if (this.parsedSql.getType () == ParsedSql.TYPE_QUERY)
			{
				protocolStatement.setFetchSize (fetchSize);
				// The tuple buffer is rebuilt with the current fetch size before each run, since
				// fetchSize may have changed after prepare.
				protocolStatement.setupTupleBuffer ();
				if (protocolStatement.getNumberOfColumns () > 0)
				{
					((SQLIQuery)protocolStatement).openCursor ();
					resultState = RESULT_SET;
				}
				else
					protocolStatement.executePrepared ();
			}
			else if (this.parsedSql.getType () == ParsedSql.TYPE_CALL || this.parsedSql.getVerb ().toLowerCase ().equals ("execute"))
			{
				// A routine is run first and only then checked for result columns.
				protocolStatement.setFetchSize (fetchSize);
				protocolStatement.setupTupleBuffer ();
				protocolStatement.executePrepared ();
				if (protocolStatement.getNumberOfColumns () > 0)
					resultState = RESULT_SET;
			}//else if routine
			else
				protocolStatement.executePrepared ();
		}//if
		else
		{
			// Unprepared text gets a new protocol object on every run, so any earlier one is
			// closed first.
			if (protocolStatement != null)
			{
				protocolStatement.closeStatement ();
				protocolStatement = null;
			}//if

			//	An EXECUTE PROCEDURE statement is run as a query.
			currentSql = currentSqlText ();
			resultState = RESULT_COUNT;
			if (this.parsedSql.getType () == ParsedSql.TYPE_QUERY)
			{
				protocolStatement = new SQLIQuery (comm, this, currentSql, resultSetType, resultSetConcurrency);
				protocolStatement.setFetchSize (fetchSize);
				((SQLIQuery)protocolStatement).executeQuery ();
				if (protocolStatement.getNumberOfColumns () > 0)
					resultState = RESULT_SET;
			}//if
			else if (this.parsedSql.getType () == ParsedSql.TYPE_CALL || this.parsedSql.getVerb ().toLowerCase ().equals ("execute"))
			{
				// A call is built as an SQLIQuery and prepared, so its column count decides
				// between opening a cursor and running it for a count.
				protocolStatement = new SQLIQuery (comm, this, currentSql, resultSetType, resultSetConcurrency);
				protocolStatement.setFetchSize (fetchSize);
				protocolStatement.prepare ();
				if (protocolStatement.getNumberOfColumns () > 0)
				{
					resultState = RESULT_SET;
					((SQLIQuery)protocolStatement).openCursor ();
				}//if
				else
					protocolStatement.executePrepared ();
			}//else if routine
			else
			{
				// Everything else runs once, with no prepare step.
				protocolStatement = new SimpleStatement (comm, this, currentSql);
				protocolStatement.setFetchSize (fetchSize);
				protocolStatement.execute ();
			}//else
		}//else not prepared
	}//execute ()
	/*********************************************************************/
	private String currentSqlText () throws SQLException
	{
		return this.parsedSql.getSql ();
	}//currentSqlText ()
	/*********************************************************************/
	@Override
	public ColumnList getResultColumns (ColumnList columns) throws SQLException
	{
		// A non-zero resultMode returns the caller's list unchanged. For stmtType 4, 6 and 33 the
		// statement's columns describe parameters instead (see fillParamMetadata), so no result
		// columns are reported.
		if (resultMode != 0)
			return columns;

		if ((stmtType == 6) || (stmtType == 33) ||
		    (stmtType == 4))
			return null;
		if (protocolStatement == null)
			return null;
		return protocolStatement.columns;
	}//getResultColumns ()
	/*********************************************************************/
	@Override
	public void fillParamMetadata (ParamSet ps) throws SQLException
	{
		int		i;
		int		n;

		//	Only these statement types take their parameter metadata
		//	from the column data of the statement.
		if ((stmtType != 6) && (stmtType != 33) &&
		    (stmtType != 4))
			return;

		ColumnList columns = protocolStatement.columns;
		n = columns.count (0);
		// A count mismatch leaves ps with no metadata from this method.
		if (n != this.parsedSql.getParameterCount ())
			return;

		// Columns are 1-based while ParamSet slots are 0-based, so column i fills slot i-1; two
		// columns fill slots 0 and 1.
		for (i = 1; i <= n; i++)
		{
			ColumnInfo		info;
			ColumnMetadata	meta;

			info = columns.getColumn (i);
			meta = new ColumnMetadata ();
			meta.setDataType (info.dataType);
			meta.precision = info.precision;
			meta.scale = info.scale;
			meta.typeName = info.typeName;
			meta.nullable = info.nullable;
			meta.signed = info.signed;
			meta.parameterMode = 1;

			ps.setMetadata (i - 1, meta);
		}//for
	}//fillParamMetadata ()
	/*********************************************************************/
	@Override
	public BaseResultSet createResultSet () throws SQLException
	{
		// Rows are read from the current protocol object, so execute must have run first.
		return new InformixImplResultSet (protocolStatement, resultSetType, resultSetConcurrency);
	}//createResultSet ()
	/*********************************************************************/
	@Override
	public int loadSerialInfo () throws SQLException
	{
		// The state is handed out once; the next call reports RESULT_NONE unless another run sets
		// it again.
		int counts = resultState;

		resultState = RESULT_NONE;

		//	Retrieve the serial values generated by the last statement
		if (returnGeneratedKeys)
		{
			SQLIQuery q = null;
			try
			{
				// A separate query fetches the serial values: its second column feeds serialCount
				// and its third feeds serial8Count.
				q = new SQLIQuery (comm, null, "select count(*), dbinfo('sqlca.sqlerrd1'), dbinfo('serial8') from informix.systables",
				                             ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
				q.executeQuery ();
				if (q.fetch ())
				{
					q.buildRow ();
					// A non-Integer or non-Long value fails the cast and lands in the catch
					// below.
					serialCount = (Integer)((InformixColumn)q.columns.getColumn (2)).value;
					serial8Count = (Long)((InformixColumn)q.columns.getColumn (3)).value;
					// The lookup's column list is kept because getGeneratedKeyColumns reuses its
					// column 2 and 3 descriptors.
					generatedColumns = q.columns;
					q.closeCursor ();
				}//if
			}//try
			catch (Exception e)
			{
				// Other exceptions, such as a failed cast, are wrapped with the original kept as
				// the cause.
				throw (e instanceof SQLException) ? (SQLException)e : new SQLException (e.toString (), e);
			}//catch
			finally
			{
				// The lookup statement is closed whether or not it fetched a row.
				if (q != null)
					q.closeStatement ();
			}//finally
		}//if

		return counts;
	}//loadSerialInfo ()
	/*********************************************************************/
	@Override
	public int getUpdateCount () throws SQLException
	{
		// Returns -1 when nothing has run or when stmtType is 2; otherwise it returns the protocol
		// object's affected-row count.
		if (protocolStatement == null || stmtType == 2)
			return -1;
		return protocolStatement.getRowsAffected ();
	}//getUpdateCount ()
	/*********************************************************************/
	@Override
	public ColumnList getGeneratedKeyColumns () throws SQLException
	{
		ColumnList generatedCols = null;
		ColumnInfo info;

		// Needs loadSerialInfo to have filled serialCount, serial8Count and generatedColumns. Only
		// non-zero counters add a column, and the lookup's descriptors are renamed in place. A run
		// that set only the SERIAL8 value yields a one-column list, and a run that set neither
		// returns null.
		if (serialCount.longValue () != 0)
		{
			generatedCols = new ColumnList ();
			info = generatedColumns.getColumn (2);
			info.columnName = "SERIAL_COL";
			info.columnLabel = "SERIAL_COL";
			generatedCols.addColumn (info);
		}//if

		if (serial8Count.longValue () != 0)
		{
			info = generatedColumns.getColumn (3);
			info.columnName = "SERIAL8_COL";
			info.columnLabel = "SERIAL8_COL";
			if (generatedCols == null)
				generatedCols = new ColumnList ();
			generatedCols.addColumn (info);
		}//if

		return generatedCols;
	}//getGeneratedKeyColumns ()
	/*********************************************************************/
	@Override
	public BaseResultSet createGeneratedKeysResultSet () throws SQLException
	{
		return new InformixAutoGeneratedKeyResultSet ();
	}//createGeneratedKeysResultSet ()
	/*********************************************************************/
	@Override
	public void close () throws SQLException
	{
		if (protocolStatement != null)
			protocolStatement.closeStatement ();
		// Clearing the cached text makes a later prepare of the same SQL build a new statement.
		lastSql = "";
	}//close ()
	/*********************************************************************/
	private boolean isAutoCommit ()
	{
		return connection.autoCommit;
	}//isAutoCommit ()
	/*********************************************************************/
	private boolean isCursorType ()
	{
		return (this.parsedSql.getType () == ParsedSql.TYPE_QUERY);
	}//isCursorType ()
	/*********************************************************************/
	public int getStmtId  () { return stmtId;	}
	/*********************************************************************/
	public void setStmtId (int id) {	stmtId = id;	}
	/*********************************************************************/
	public int getStmtType () { return stmtType; }
	/*********************************************************************/
	public void setStmtType (int type) { stmtType = type;  }
	/*********************************************************************/
	@Override
	public String getRowIdName () { return "rowid"; }
	/*********************************************************************/
	public boolean isBatchSupported ()
	{
		return false;
	}//isBatchSupported ()
	/*********************************************************************/
	@Override
	public void resetState (ResetState rs) throws SQLException
	{
		super.resetState (rs);

		// Clearing routineHandle forces the next fastpath run to look the routine up again.
		prepared = false;
		routineHasOutputParam = false;
		routineHandle = -1;
	}//resetState ()
	/*********************************************************************/
	private void executeRoutine (String routineKind) throws SQLException, SQLIException
	{
		// Sends one request of a get-routine packet plus EOT; the reply supplies
		// fastpathRoutineHandle, which is then cached in routineHandle.
		String routineCall = buildRoutineCall (routineKind);
		protocolStatement.writeGetRoutine (routineCall, true);
		protocolStatement.writePacket (SQLITypes.SQ_EOT);
		protocolStatement.submitRequest ();
		protocolStatement.processReply ();
		routineHandle = protocolStatement.fastpathRoutineHandle;
	}//executeRoutine ()
	/*********************************************************************/
	private String buildRoutineCall (String routineKind) throws SQLException
	{
		String lowerSql;
		String routineName;
		String routineCall;
		ParamSet inputSet;
		ParamDescriptor pd;
		int startIndex;
		int parenIndex;

		routineCall = routineKind;
		lowerSql = currentSql.toLowerCase ();
		// The name starts after ' procedure ', or failing that after ' function ', and ends at the
		// first '('. For example, 'execute procedure add_it(?, ?)' with INTEGER and VARCHAR
		// parameters and kind 'function ' gives 'function add_it(integer,varchar)'.
		startIndex = lowerSql.indexOf (" procedure ");
		if (startIndex == -1)
		{
			startIndex = lowerSql.indexOf (" function ") + " function ".length ();
		}//if
		else
			startIndex += " procedure ".length ();
		parenIndex = lowerSql.indexOf ("(");
		routineName = currentSql.substring (startIndex, parenIndex);
		routineCall += routineName + "(";

		//	Add the parameter type of each parameter
		inputSet = (ParamSet)paramSets.get (0);
		for (int i = 1; i <= numInputs; i++)
		{
			// Each parameter descriptor is looked up with second argument 1, falling back to 2
			// when that returns null.
			pd = inputSet.getParam (i, 1);
			if (pd == null)
				pd = inputSet.getParam (i, 2);
			routineCall += sqlTypeName (pd.sqlType);
			if (i < numInputs)
				routineCall += ",";
			else
				routineCall += ")";
		}//for

		return routineCall;
	}//buildRoutineCall ()
	/*********************************************************************/
	private String sqlTypeName (int sqlType)
	{
		String name;

		// Maps a JDBC type to the type name used in the routine signature. TINYINT widens to
		// smallint, the three binary types share byte, TIMESTAMP becomes datetime year to
		// fraction(5), and any unlisted type falls back to char.
		switch (sqlType)
		{
			case Types.BIT:
			case Types.BOOLEAN:
				name = "boolean";
				break;

			case Types.TINYINT:
			case Types.SMALLINT:
				name = "smallint";
				break;

			case Types.INTEGER:
				name = "integer";
				break;

			case Types.BIGINT:
				name = "int8";
				break;

			case Types.FLOAT:
				name = "float";
				break;

			case Types.DOUBLE:
				name = "double precision";
				break;

			case Types.REAL:
				name = "real";
				break;

			case Types.DECIMAL:
				name = "decimal";
				break;

			case Types.NUMERIC:
				name = "numeric";
				break;

			case Types.DATE:
				name = "date";
				break;

			case Types.TIME:
				name = "time";
				break;

			case Types.TIMESTAMP:
				name = "datetime year to fraction(5)";
				break;

			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
				name = "byte";
				break;

			case Types.CHAR:
				name = "char";
				break;

			case Types.VARCHAR:
				name = "varchar";
				break;

			case Types.LONGNVARCHAR:
			case Types.LONGVARCHAR:
				name = "lvarchar";
				break;

			case Types.BLOB:
				name = "blob";
				break;

			case Types.CLOB:
				name = "clob";
				break;

			case Types.NCLOB:
				name = "nclob";
				break;

			case Types.NVARCHAR:
				name = "nvarchar";
				break;

			case Types.NCHAR:
				name = "nchar";
				break;

			default:
				name = "char";
				break;
		}//switch

		return name;
	}//sqlTypeName ()
	/*********************************************************************/
	private void readOutputParams () throws SQLException, SQLIException
	{
		ParamSet inputSet;
		ParamDescriptor paramDesc;
		ColumnValue value;
		int fpNumOfOutValues;
		int fpReturnParamType;
		int fpLength;
		int index;

		fpNumOfOutValues = protocolStatement.fastpathReturnParameter -
		                   protocolStatement.fastpathNumOfReturnValues;
		inputSet = (ParamSet)paramSets.get (0);
		// Values arrive in parameter order. Slots with a null outputParams entry consume nothing
		// from the reader.
		for (index = 0; index < numInputs; index++)
		{
			paramDesc = inputSet.outputParams[index];

			//	If this is not an output param, then skip to the next value.
			if (paramDesc == null)
				continue;

			// Each value starts with a type short, of which only the low byte is used, and a
			// length short. A length of -1 marks NULL, and one more short is then consumed.
			fpReturnParamType = protocolStatement.reader.readShort () & 0xff;
			fpLength = protocolStatement.reader.readShort ();

			if (fpLength == -1)
			{
				paramDesc.setObject (paramDesc.sqlType, (Object)null);
				fpLength = protocolStatement.reader.readShort ();
			}//if
			else
			{
				value = paramDesc.getValue ();
				if (value == null)
				{
					// A value holder is created on first use from the mapped type and kept on the
					// descriptor for later runs.
					value = connection.createParamValue (toServerType (fpReturnParamType), paramDesc);
					paramDesc.setValue (value);
				}//if
				readValue (value, fpReturnParamType);
			}//else not null
		}//for
	}//readOutputParams ()
	/*********************************************************************/
	public int toServerType (int typeCode) throws SQLException, SQLIException
	{
		// Accepts exactly the wire type codes that readValue switches on; any other code raises
		// ERR_UNSUPPORTED_TYPE with SQL state HY000.
		switch (typeCode)
		{
			case 0:
			case 13:
			case 15:
			case 16:
			case 40:
				return TypeConstants.STRING;
			case 1:
				return TypeConstants.SHORT;
			case 2:
			case 6:
				return TypeConstants.INT;
			case 3:
				return TypeConstants.DOUBLE;
			case 4:
				return TypeConstants.FLOAT;
			case 5:
			case 8:
				return TypeConstants.BIGDECIMAL;
			case 7:
				return TypeConstants.DATE;
			case 10:
				return TypeConstants.TIMESTAMP;
			case 17:
			case 18:
				return TypeConstants.LONG;
			case 45:
				return TypeConstants.BIT;
			default:
				throw comm.exceptions.create (InformixLocalMessages.ERR_UNSUPPORTED_TYPE, null,
				                         "HY000");
		}//switch
	}//toServerType ()
	/*********************************************************************/
	public void readValue (ColumnValue value, int serverType) throws SQLException, SQLIException
	{
		int		fpLen;
		int		intVal;
		short	shortVal;
		byte	byteVal;
		long	longVal;

		// Every value opens with a short. Only the decimal case uses it, reading precision from
		// the high byte and scale from the low byte.
		fpLen = protocolStatement.reader.readShort ();
		switch (serverType)
		{
			case 0:
			case 13:
			case 15:
			case 16:
				// Strings carry a short length prefix; code 40 uses a long prefix instead.
				shortVal = protocolStatement.reader.readShort ();
				value.setString (protocolStatement.reader.readString (shortVal));
				break;

			case 40:
				longVal = protocolStatement.reader.readLong ();
				value.setString (protocolStatement.reader.readString ((int)longVal));
				break;

			case 1:
				shortVal = protocolStatement.reader.readShort ();
				value.setShort (shortVal);
				break;

			case 2:
			case 6:
				intVal = protocolStatement.reader.readInt ();
				value.setInt (intVal);
				break;

			case 7:
			{
				// Days are shifted by DATE_OFFSET and turned into UTC milliseconds, then the local
				// zone and DST offsets are subtracted so the Date falls at local midnight. One day
				// past the offset, in a zone one hour ahead, gives 86400000 - 3600000 = 82800000.
				int days = protocolStatement.reader.readInt ();
				days -= SQLITypes.DATE_OFFSET;
				long dateMillis = days * 24L * 60 * 60 * 1000;
				Calendar c = Calendar.getInstance ();
				c.setTime (new java.sql.Date (dateMillis));
				dateMillis = dateMillis - c.get (Calendar.ZONE_OFFSET) - c.get (Calendar.DST_OFFSET);
				Date d = new Date (dateMillis);
				value.setDate (d);
				break;
			}

			case 4:
				intVal = protocolStatement.reader.readInt ();
				// Floats and doubles arrive as raw IEEE bit patterns.
				value.setFloat (Float.intBitsToFloat (intVal));
				break;

			case 3:
				longVal = protocolStatement.reader.readLong ();
				value.setDouble (Double.longBitsToDouble (longVal));
				break;

			case 5:
			case 8:
			{
				// For example, a byte count of 3 followed by bytes C1 0C 32 gives a positive sign,
				// exponent 65 - 64 = 1 and digits '1250'. The point then moves (2 - 1) * 2 = 2
				// places left to give 12.50, and because 3 is odd one padding byte is skipped.
				int encPrec = fpLen >> 8;
				int encScale = fpLen & 0xff;
				int nBytes = protocolStatement.reader.readUnsignedShort ();
				int origBytes = nBytes;

				//	The first byte holds the sign and the base-100 exponent.
				short expByte = protocolStatement.reader.readUnsignedByte ();
				nBytes--;
				// A set top bit means the number is positive.
				int sign = (expByte & 0x80) == 0 ? -1 : 1;
				int wholeDigit10k = expByte & 0x7f;

				//	The exponent of a negative number is stored complemented.
				if (sign < 0)
					wholeDigit10k = wholeDigit10k ^ 0x7f;
				wholeDigit10k -= 64;

				//	Iterate through the digits to calculate them.
				StringBuilder numStr = new StringBuilder (nBytes * 2 + 1);
				int i, extra;
				int digit10k;
				int nonZeroLoc = 0;
				boolean digitPresent = false;

				for (i = 0; i < nBytes; i++)
				{
					digit10k = protocolStatement.reader.readUnsignedByte ();

					//	Complement each base 100 digit if number is negative.
					if (sign < 0)
						digit10k = (100 - digit10k - 1);

					// Each base-100 byte becomes two decimal characters, tens then units, and
					// nonZeroLoc tracks the index of the last non-zero character.
					extra = digit10k / 10;

					//	Convert the base 100 digits to decimal digits.
					digit10k = digit10k % 10;

					//	Remember the position of the last non-zero digit.
					if (digit10k != 0)
					{
						nonZeroLoc = (i * 2) + 1;
						digitPresent = true;
					}//if
					else if (extra != 0)
					{
						nonZeroLoc = (i * 2);
						digitPresent = true;
					}//if

					numStr.append (extra);
					numStr.append (digit10k);
				}//for

				//	Complete the complement of a negative number.
				BigDecimal bigDec = new BigDecimal (numStr.toString ());
				// Negative digits were read as complements (99 - d), and the result is finished by
				// adding one and negating.
				if (sign < 0)
					bigDec = bigDec.add (BigDecimal.valueOf (1)).negate ();

				//	Place the decimal point according to the base-100 exponent.
				bigDec = bigDec.movePointLeft ((nBytes - wholeDigit10k) * 2);

				if (encScale == 255)
				{
					//	If this is a floating point decimal, then calculate the
					//	scale by counting the (potential) decimal digits between the point
					//	and the last non-zero value.
					int floatScale;

					// Counts the digits from the point to the last non-zero digit. In the 12.50
					// example nonZeroLoc is 2, so the scale is 2 + 1 - 2 = 1 and the value becomes
					// 12.5.
					floatScale = nonZeroLoc + 1 - (wholeDigit10k * 2);

					if (floatScale > 0 && digitPresent)
						value.setBigDecimal (bigDec.setScale (floatScale, BigDecimal.ROUND_FLOOR));
					else
						value.setBigDecimal (bigDec.setScale (0, BigDecimal.ROUND_FLOOR));
				}//if
				else
					value.setBigDecimal (bigDec.setScale (encScale, BigDecimal.ROUND_FLOOR));

				//	See if odd width.
				if (origBytes % 2 == 1)
					protocolStatement.reader.readByte ();
				break;
			}

			case 17:
			case 18:
				shortVal = protocolStatement.reader.readShort ();
				// A short multiplier is followed by the low and high unsigned 32-bit halves;
				// multiplier -1 with halves 5 and 0 gives -5.
				value.setLong ((protocolStatement.reader.readUnsignedInt () + (protocolStatement.reader.readUnsignedInt () << 32)) * shortVal);
				break;

			case 45:
				// Skips eight bytes, reads the flag byte and skips one more; only a flag of 1
				// means true.
				protocolStatement.reader.readLong ();
				byteVal = protocolStatement.reader.readByte ();
				protocolStatement.reader.readByte ();
				if (byteVal == 1)
					value.setBoolean (true);
				else
					value.setBoolean (false);
				break;

			case 10:
			{
				// Fields are read one byte each, for remainingLen - 1 bytes, starting at startCode
				// and counting down. Start 199 with bytes 12, 34, 5 gives year 12 * 100 + 34 =
				// 1234 and zero-based month 4.
				short remainingLen = protocolStatement.reader.readShort ();
				short startCode = protocolStatement.reader.readUnsignedByte ();

				int year = 0;
				int month = 0;
				short day = 1;
				short hour = 0;
				short minute = 0;
				short second = 0;
				int nanos = 0;

				//	Each field code is one less than the one before it.
				int dataByte = startCode;
				for (int i = 1; i < remainingLen; i++)
				{
					switch (dataByte)
					{
						case 190:
							nanos += protocolStatement.reader.readUnsignedByte () * 1000;
							break;
						case 191:
							nanos += protocolStatement.reader.readUnsignedByte () * 100000;
							break;
						// Fraction bytes build nanoseconds by place value: bytes 12, 34, 56 give
						// 120000000 + 3400000 + 56000 = 123456000.
						case 192:
							nanos = protocolStatement.reader.readUnsignedByte () * 10000000;
							break;
						case 193:
							second = protocolStatement.reader.readUnsignedByte ();
							break;
						case 194:
							minute = protocolStatement.reader.readUnsignedByte ();
							break;
						case 195:
							hour = protocolStatement.reader.readUnsignedByte ();
							break;
						case 196:
							day = protocolStatement.reader.readUnsignedByte ();
							break;
						case 197:
							month = protocolStatement.reader.readUnsignedByte () - 1;
							break;
						case 198:
							year += protocolStatement.reader.readUnsignedByte ();
							break;
						case 199:
							year = protocolStatement.reader.readUnsignedByte () * 100;
							break;
						default:
							protocolStatement.reader.readUnsignedByte ();
							break;
					}//switch
					dataByte--;
				}//for

				//	Read the padding byte if there is one
				if (remainingLen % 2 == 1)
					protocolStatement.reader.readUnsignedByte ();

				// Fields missing from the run keep their defaults: day 1 and everything else 0.
				value.setInterval (new IntervalValue (year, month, day, hour, minute, second, nanos, null));
				break;
			}

			default:
				throw comm.exceptions.create (InformixLocalMessages.ERR_UNSUPPORTED_TYPE, null,
				                         "HY000");
		}//switch
	}//readValue ()
	/*********************************************************************/
	@Override
	public void setConnection (BaseConnection2 conn)
	{
		// Rebinding drops the cached protocol object and text, so the next prepare rebuilds on the
		// new connection.
		connection = (InformixImplConnection)conn;
		comm = connection.comm;
		protocolStatement = null;
		prepared = false;
		lastSql = "";
	}//setConnection ()
	/*********************************************************************/

	//	Inner classes
	/*********************************************************************/
	class InformixAutoGeneratedKeyResultSet extends BaseResultSet
	{
		/**********************************************************************/
		boolean keyFetched = false;

		/**
		 * Yields exactly one row, whatever fetch size is asked for.
		 */
		@Override
		public boolean next (int fetchSize) throws SQLException
		{
			if (keyFetched)
				return false;
			keyFetched = true;
			return true;
		}//next ()
		/*********************************************************************/
		@Override
		public ColumnValue getValue (int columnNumber, int summaryColumnId) throws SQLException
		{
			// Column 1 is the SERIAL value when that is non-zero. Otherwise, matching
			// getGeneratedKeyColumns, the SERIAL8 value is returned, as it is for every other
			// column number.
			if (columnNumber == 1 && serialCount.longValue () != 0)
				return connection.createValue (TypeConstants.INT, TypeConstants.DEFAULT,
				                                              serialCount);
			else
				return connection.createValue (TypeConstants.LONG, TypeConstants.DEFAULT,
				                                              serial8Count);
		}//getValue ()
		/*********************************************************************/
		@Override
		public void close () throws SQLException
		{ }//close ()
		/*********************************************************************/
	}//InformixAutoGeneratedKeyResultSet
}//InformixImplStatement
