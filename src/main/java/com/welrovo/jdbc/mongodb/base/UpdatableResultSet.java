package com.welrovo.jdbc.mongodb.base;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import com.welrovo.jdbc.mongodb.util.DigitWriter;

/**
 * Wraps a delegate and turns row changes into UPDATE, DELETE and INSERT statements on tableName.
 * The original values of the key columns marked dirty form the WHERE clause.
 */
public final class UpdatableResultSet extends DelegatingResultSet {

    private static String footprint = "$Revision$";

    private String tableName;
    private ColumnList metadata;

    private BaseData[] updatedValues;
    private boolean[] updatedFlags;
    private BaseData[] newValues;

    private BaseConnection connection;
    private PreparedStatement updateStatement;
    private PreparedStatement deleteStatement;
    private PreparedStatement insertStatement;
    private int[] updateSignature;
    private int[] deleteSignature;
    private int[] insertSignature;

    boolean insertMode;
    String quoteChar;

    private int keyIndex;

    UpdatableResultSet(
	    BaseConnection connection,
	    String tableName,
	    ColumnList metadata,
	    String quoteChar,
	    int keyIndex) throws SQLException {

	this.connection = connection;
	this.tableName = tableName;
	this.metadata = metadata;
	this.quoteChar = quoteChar;
	this.insertMode = false;
	this.keyIndex = keyIndex;
    }

    @Override
    public void close() throws SQLException {
	super.close();
	if (this.updateStatement != null)
	    this.updateStatement.close();
	if (this.deleteStatement != null)
	    this.deleteStatement.close();
	if (this.insertStatement != null)
	    this.insertStatement.close();
    }

    @Override
    public void discardState() throws SQLException {
	this.delegate.resetState();
    }

    @Override
    public int getConcurrency() {
	return ResultSet.CONCUR_UPDATABLE;
    }

    @Override
    public BaseData getColumnInfo(int columnIndex, int type) throws SQLException {
	// Has a new value been set for this column?
	if (this.newValues != null && this.newValues[columnIndex - 1] != null)
	    return this.newValues[columnIndex - 1];
	else {
	    // In insert mode a column that was never set has no value to read, so this raises error
	    // 6102.
	    if (this.insertMode) {
		String[] parameters = { Integer.toString(columnIndex) };
		throw exceptions.createWithArgs(6102, parameters);
	    }

	    // For delegates of type 1, the WHERE clause columns preceding
	    // this column are cached first.
	    if (this.delegate.getType2() == 1) {
		cacheColumns(columnIndex);
	    }

	    // Retrieve the data from the underlying data source.
	    BaseData value = this.delegate.getColumnInfo(columnIndex, type);

	    // Keep a copy of the original value
	    allocateCache();
	    // The original value is kept so it can later go into the WHERE clause of an UPDATE or
	    // DELETE.
	    if (this.updatedValues[columnIndex - 1] == null || !this.updatedValues[columnIndex - 1].isCompatible(value.getType())) {
		ColumnInfo column = this.metadata.getColumn(columnIndex);
		this.updatedValues[columnIndex - 1] = this.connection.typeFactory.createValue(value.getType(), column);
	    }
	    this.updatedValues[columnIndex - 1].assign(value);
	    this.updatedFlags[columnIndex - 1] = true;

	    return value;
	}
    }

    /**
     * Caches the original values of the not yet cached WHERE clause columns
     * before the given column.
     * 
     * @param columnIndex int
     */
    private void cacheColumns(int columnIndex) throws SQLException {
	allocateCache();
	// The loop covers only the columns before columnIndex, which is 1-based. Passing columnCount +
	// 1 covers every column.
	columnIndex--;
	for (int n = 0; n < columnIndex; n++) {
	    // Only dirty, not yet cached columns are read; a cached original is never overwritten by a
	    // later read.
	    if (!this.updatedFlags[n] && this.metadata.getColumn(n + 1).dirty) {
		ColumnInfo column = this.metadata.getColumn(n + 1);
		int ordinal = column.ordinal;
		BaseData value = this.delegate.getColumnInfo(n + 1, ordinal);
		if (this.updatedValues[n] == null || !this.updatedValues[n].isCompatible(ordinal))
		    this.updatedValues[n] = this.connection.typeFactory.createValue(value.getType(), column);
		this.updatedValues[n].assign(value);
		this.updatedFlags[n] = true;
	    }
	}
    }

    @Override
    public void setColumnValue(int columnIndex, BaseData value) throws SQLException {
	// For delegates of type 1, the WHERE clause columns up to this
	// column are cached first.
	if (this.delegate.getType2() == 1 && !this.insertMode)
	    cacheColumns(columnIndex + 1);
	allocateNewValues();
	this.newValues[columnIndex - 1] = value;
    }

    @Override
    public void updateRow() throws SQLException {
	allocateKeys();
	allocateNewValues();
	// With no new values, updateRow does nothing and no statement runs.
	if (countNewValues() == 0)
	    return;
	else
	    this.updateStatement = executeModification(
		    this.updateStatement,
		    this.updateSignature,
		    "UPDATE " + this.tableName + " set ",
		    " = ? ",
		    true,
		    "",
		    "WHERE ",
		    6057,
		    6056);
    }

    @Override
    public void clearPendingUpdates() throws SQLException {
	if (this.newValues != null)
	    for (int n = 0; n < this.newValues.length; n++) {
		this.newValues[n] = null;
	    }
    }

    @Override
    public void deleteRow() throws SQLException {
	allocateKeys();
	this.deleteStatement = executeModification(
		this.deleteStatement,
		this.deleteSignature,
		"DELETE FROM " + this.tableName,
		null,
		false,
		" ",
		" WHERE ",
		6057,
		6059);
    }

    @Override
    public void enableInsertMode() throws SQLException {
	clearNewValues();
	this.insertMode = true;
    }

    @Override
    public void disableInsertMode() throws SQLException {
	clearNewValues();
	this.insertMode = false;
    }

    @Override
    public void insertRow() throws SQLException {
	allocateKeys();
	String initialStatement = "INSERT INTO " + this.tableName;

	allocateNewValues();
	int count = this.metadata.getCount(1);
	boolean valueFound = false;
	String columnList;
	if (countNewValues() == 0) {
	    // the syntax for a row of default values depends on the database type
	    switch (this.connection.typeFactory.getDatabaseType()) {
	    case 1:
		columnList = initialStatement + " default values";
		break;
	    case 2:
		columnList = initialStatement + " values ()";
		break;
	    case 3:
		columnList = initialStatement + " values (";
		count = this.metadata.getCount(1);
		for (int n = 0; n < count; n++) {
		    if (n != 0)
			columnList += ",";
		    columnList += "default";
		}
		columnList += " )";
		break;
	    case 4:
		columnList = initialStatement + " values (";
		count = this.metadata.getCount(1);
		for (int n = 0; n < count; n++) {
		    if (n != 0)
			columnList += ",";
		    columnList += "NULL";
		}
		columnList += " )";
		break;
	    default:
		throw DriverContext.global.exceptions.create(6076);
	    }

	    this.insertStatement = executeModification(
		    this.insertStatement,
		    this.insertSignature,
		    columnList,
		    "",
		    false,
		    "",
		    null,
		    6062,
		    0);
	} else {
	    columnList = initialStatement + " (";
	    for (int n = 0; n < count; n++) {
		ColumnInfo column = this.metadata.getColumn(n + 1);
		if (this.newValues[n] != null) {
		    if (valueFound)
			columnList += ", ";
		    else
			valueFound = true;
		    columnList += this.quoteChar + column.name + this.quoteChar;
		}
	    }
	    columnList += ") VALUES (";

	    // now the value list
	    this.insertStatement = executeModification(
		    this.insertStatement,
		    this.insertSignature,
		    columnList,
		    "? ",
		    false,
		    ")",
		    null,
		    6062,
		    0);
	}
    }

    /**
     * Builds the modification statement if the cached one does not fit, binds
     * the new values and the WHERE clause values and executes it.
     * 
     * @return the statement to cache for the next call
     */
    public PreparedStatement executeModification(
	    PreparedStatement statement,
	    int[] signature,
	    String sql,
	    String postfix,
	    boolean quotes,
	    String firstClause,
	    String whereClause,
	    int errorIfNone20,
	    int errorTooMany)
	    throws SQLException {

	int n = 0;
	int count = 0;
	boolean freeStatement = false;
	int newColumns = countNewValues();
	int columnCount;
	int keyCount = 0;
	int keys = 0;
	int valueCount = 0;
	int statementCount = 0;

	columnCount = this.metadata.getCount(0);
	if (whereClause != null) {
	    // for UPDATES and DELETES, the WHERE clause columns have to be cached
	    cacheColumns(columnCount + 1);
	    keyCount = this.metadata.getCount(3);
	}

	// Do we have to rebuild the statement ?
	// i.e. is it already cached, and does it need the same set of
	// parameters
	if (needsRebuild(statement, signature)) {
	    for (count = 0; count < columnCount; count++) {
		ColumnInfo columnInfo = this.metadata.getColumn(count + 1);

		// Add the columns that have new values.
		if (postfix != null && count < this.newValues.length && this.newValues[count] != null) {
		    boolean byName = true;
		    if (byName) {
			if (quotes) {
			    sql = sql + this.quoteChar
				    + DigitWriter.escape(columnInfo.name, 2)
				    + this.quoteChar;
			}
		    }
		    sql = sql + postfix;

		    n++;
		    if (n < newColumns) {
			if (byName)
			    sql = sql + ", ";
		    }
		}

		// for update and delete, the columns mentioned in the WHERE
		// clause must be filled.
		if (whereClause != null && columnInfo.dirty) {
		    // The column at keyIndex (0-based here) is written without quotes; all other columns
		    // are quoted.
		    whereClause = whereClause
			    + (this.keyIndex == count ? DigitWriter.escape(columnInfo.name, 2)
				    : this.quoteChar
					    + DigitWriter.escape(columnInfo.name, 2)
					    + this.quoteChar);

		    // A NULL original becomes IS NULL with no parameter, so only non-NULL originals are
		    // bound below.
		    if (this.updatedFlags[count] && this.updatedValues[count].isNull()) {
			whereClause = whereClause + " IS NULL ";
		    } else {
			whereClause = whereClause + " = ? ";
		    }

		    if (keys < keyCount - 1)
			whereClause = whereClause + "and ";
		    keys++;
		}
	    }

	    sql = sql + firstClause;
	    if (whereClause != null)
		sql = sql + whereClause;

	    // this statement needs rebuild, so discard the old one.
	    if (statement != null)
		statement.close();
	    signature[0] = -1;

	    PreparedStatementHints hints = this.connection.savedHints;
	    // Saved hints are cleared during prepare and restored afterwards, so this internal
	    // statement does not take them.
	    this.connection.savedHints = null;
	    statement = this.connection.prepareStatement(sql);
	    this.connection.savedHints = hints;

	    freeStatement = true;
	}

	// NOW we bind the values.
	// Step 1: Bind all new values.
	for (count = 0; count < columnCount; count++) {
	    ColumnInfo columnInfo = this.metadata.getColumn(count + 1);
	    if (postfix != null && count < this.newValues.length && this.newValues[count] != null) {
		bindParameter(statement, statementCount + 1, this.newValues[count], columnInfo, false);
		statementCount++;
	    }

	    // Bind all non-null original values for the WHERE clause.
	    if (whereClause != null && this.updatedFlags[count] && columnInfo.dirty) {
		if (!this.updatedValues[count].isNull()) {
		    bindParameter(
			    statement,
			    (postfix != null ? newColumns : 0) + valueCount + 1,
			    this.updatedValues[count],
			    columnInfo,
			    true);
		    valueCount++;
		}
	    }
	}
	try {
	    // execute the statement
	    count = statement.executeUpdate();
	} catch (SQLException ex) {
	    // Only a statement built in this call is closed on failure; a cached one stays in its
	    // slot.
	    if (freeStatement)
		statement.close();
	    throw DriverContext.global.exceptions.wrap(ex, errorIfNone20);
	}

	// More than one affected row only raises a warning; none is an error.
	if (count > 1) {
	    String[] params = new String[] { Integer.toString(count) };
	    holder.add(errorTooMany, params);
	} else if (count != 1) {
	    if (freeStatement)
		statement.close();
	    throw DriverContext.global.exceptions.create(errorIfNone20);
	}

	// Now record the current set of column names and changed columns
	recordChangedColumns(signature);
	return statement;
    }

    private void allocateCache() {
	// The first access will allocate all caches
	if (this.updatedValues == null) {
	    int columnCount = this.metadata.getCount(0);
	    this.updatedValues = new BaseData[columnCount];
	    this.updatedFlags = new boolean[columnCount];
	}
    }

    private void allocateNewValues() {
	if (this.newValues == null)
	    this.newValues = new BaseData[this.metadata.getCount(1)];
    }

    private void allocateKeys() {
	// The size allows one count plus up to two entries for each column: 3 columns give 7 slots.
	int size = this.metadata.getCount(0) * 2 + 1;
	if (this.deleteSignature == null) {
	    this.deleteSignature = new int[size];
	    this.deleteSignature[0] = 0;
	}
	if (this.insertSignature == null) {
	    this.insertSignature = new int[size];
	    this.insertSignature[0] = 0;
	}
	if (this.updateSignature == null) {
	    this.updateSignature = new int[size];
	    this.updateSignature[0] = 0;
	}
    }

    private int countNewValues() {
	int count = 0;
	if (this.newValues != null)
	    for (int n = 0; n < this.newValues.length; n++) {
		if (this.newValues[n] != null)
		    count++;
	    }
	return count;
    }

    private int countChangedValues() {
	int count = 0;
	if (this.updatedValues != null)
	    for (int n = 0; n < this.updatedValues.length; n++) {
		if (this.updatedFlags[n] && !this.updatedValues[n].isNull())
		    count++;
	    }
	return count;
    }

    /**
     * Binds one value to the statement according to its type.
     * 
     * @param statement PreparedStatement
     * @param n         parameter index
     * @param value     BaseData
     * @param metaData  ColumnInfo
     */
    private void bindParameter(PreparedStatement statement, int n, BaseData value, ColumnInfo metaData, boolean forKey)
	    throws SQLException {

	TrackedReader reader = null;
	TrackedInputStream stream = null;

	// Depending on the key type, bind it accordingly.
	if (value.isNull())
	    statement.setNull(n, metaData.getType());
	else {
	    switch (value.getType()) {
	    case 14:
		stream = (TrackedInputStream) value.getBinaryStream(-1, this.connection, DriverContext.global.exceptions);
		statement.setBinaryStream(n, stream, (int) stream.expectedLength);
		break;
	    case 15:
		stream = (TrackedInputStream) value.getAsciiStream(-1, this.connection, DriverContext.global.exceptions);
		statement.setAsciiStream(n, stream, (int) stream.expectedLength);
		break;
	    case 16:
	    case 17:
	    case 18:
		reader = (TrackedReader) value.getCharacterStream(-1, this.connection, DriverContext.global.exceptions);
		statement.setCharacterStream(n, reader, (int) reader.declaredLength);
		break;
	    case 21:
		// Fixed-point values are bound as BigDecimal, which keeps every digit.
		statement.setBigDecimal(n, value.getBigDecimal(DriverContext.global.exceptions));
		break;
	    case 107:
	    case 119:
		statement.setTimestamp(n, value.getTimestamp(93, DriverContext.global.exceptions).toSqlTimestamp());
		break;
	    default: {
		Object object = value.getObject();

		// DateTimeValue objects are bound as java.sql.Timestamp.
		if (object instanceof DateTimeValue) {
		    object = ((DateTimeValue) object).toSqlTimestamp();
		}
		statement.setObject(n, object);
		break;
	    }
	    }
	}

	// Transfer the column properties to the parameter.
	int displaySize = metaData.getDisplaySize();
	if (displaySize != 0)
	    ((BasePreparedStatement) statement).currentParams.getParameter(n).scale = displaySize;

	// Set the property that this parameter is resolved
	if (metaData.resolved)
	    ((BasePreparedStatement) statement).currentParams.getParameter(n).sqlType = 2009;
    }

    /**
     * Checks whether the cached statement was built for the same set of
     * columns. The signature holds the count at index 0, followed by the
     * indexes of the new value columns and, offset by 10000, of the WHERE
     * clause value columns.
     */
    private boolean needsRebuild(PreparedStatement statement, int[] signature) {
	// if there is no statement in th cache yet, return true
	if (statement == null)
	    return true;

	// the number of columns used in the old statement must be the same as
	// the new
	// set.
	if (signature[0] != (countNewValues() + countChangedValues()))
	    return true;

	if (this.newValues != null)
	    for (int n = 0; n < this.newValues.length; n++) {
		if (this.newValues[n] != null) {
		    int nn;
		    for (nn = 0; nn < signature[0]; nn++) {
			if (signature[nn + 1] == n)
			    break;
		    }
		    if (nn == signature[0])
			return true;
		}
	    }
	if (this.updatedValues != null)
	    for (int n = 0; n < this.updatedValues.length; n++) {
		if (this.updatedFlags[n] && !this.updatedValues[n].isNull()) {
		    int nn;
		    for (nn = 0; nn < signature[0]; nn++) {
			// WHERE columns are stored offset by 10000 so they can't be confused with new-value
			// column indexes; column 2 is stored as 10002.
			if (signature[nn + 1] == n + 10000)
			    break;
		    }
		    if (nn == signature[0])
			return true;
		}
	    }

	return false;
    }

    private void recordChangedColumns(int[] signature) {
	int n = 1;
	// all new values
	if (this.newValues != null)
	    for (int nn = 0; nn < this.newValues.length; nn++) {
		if (this.newValues[nn] != null) {
		    signature[n] = nn;
		    n++;
		}
	    }

	// all changed values
	if (this.updatedValues != null)
	    for (int nn = 0; nn < this.updatedValues.length; nn++) {
		if (this.updatedFlags[nn] && !this.updatedValues[nn].isNull()) {
		    signature[n] = nn + 10000;
		    n++;
		}
	    }
	signature[0] = n - 1;
    }

    private void clearUpdates() {
	if (this.updatedFlags != null)
	    for (int n = 0; n < this.updatedFlags.length; n++) {
		this.updatedFlags[n] = false;
	    }
	// Any cursor move forgets new values and cached originals, so pending changes are lost unless
	// they were applied first.
	this.newValues = null;
    }

    @Override
    public boolean validateRow(int row) throws SQLException {
	clearUpdates();
	return this.delegate.validateRow(row);
    }

    @Override
    protected boolean next() throws SQLException {
	clearUpdates();
	return this.delegate.next();
    }

    @Override
    protected boolean previous() throws SQLException {
	clearUpdates();
	return this.delegate.previous();
    }

    @Override
    protected boolean absolute(int row) throws SQLException {
	clearUpdates();
	return this.delegate.absolute(row);
    }

    @Override
    protected boolean relative(int value) throws SQLException {
	clearUpdates();
	return this.delegate.relative(value);
    }

    @Override
    protected void refreshRow() throws SQLException {
	this.delegate.refreshRow();
    }

    @Override
    protected boolean first() throws SQLException {
	clearUpdates();
	return this.delegate.first();
    }

    @Override
    protected boolean last() throws SQLException {
	clearUpdates();
	return this.delegate.last();
    }

    @Override
    protected void beforeFirst() throws SQLException {
	clearUpdates();
	this.delegate.beforeFirst();
    }

    @Override
    protected void afterLast() throws SQLException {
	clearUpdates();
	this.delegate.afterLast();
    }

    @Override
    protected boolean isBeforeFirst() throws SQLException {
	return this.delegate.isBeforeFirst();
    }

    @Override
    protected boolean isAfterLast() throws SQLException {
	return this.delegate.isAfterLast();
    }

    @Override
    protected boolean isFirst() throws SQLException {
	return this.delegate.isFirst();
    }

    @Override
    protected boolean isLast() throws SQLException {
	return this.delegate.isLast();
    }

    @Override
    protected int getRow() throws SQLException {
	return this.delegate.getRow();
    }

    @Override
    protected boolean isRowDeleted() throws SQLException {
	return this.delegate.isRowDeleted();
    }

    @Override
    protected int getRowStatus() throws SQLException {
	return this.delegate.getRowStatus();
    }
}
