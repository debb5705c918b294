package com.welrovo.jdbc.extensions;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Properties;

/**
 Extensions for bulk load and export operations.
 */
public interface DDBulkLoad
{
	/**
	 * Interface fields are implicitly public static final, so every implementing class inherits
	 * this constant.
	 */
	String	footprint	= "$Revision$";

	/**
	 Closes the DDBulkLoad object and frees all associated resources.
	 */
	void			close();

	/**
	 Returns the query timeout value for this DDBulkLoad instance.
	 @return the query timeout.
	 */
	long			getTimeout() throws SQLException;

	/**
	 Sets the query timeout value for this DDBulkLoad instance.
	 @param value the query timeout value.
	 */
	void			setTimeout(long value) throws SQLException;

	/**
	 Returns the name of the table that is used when inserting data
	 when performing a bulk load operation.
	 @return the name of the table that is used when inserting data
	 when performing a bulk load operation.
	 */
	String			getTableName() throws SQLException;

	/**
	 Sets the name of the table that is used when inserting data
	 when performing a bulk load operation.
	 @param value the name of the table to be used.
	 */
	void			setTableName(String value) throws SQLException;

	/**
	 Returns the character threshold value used by bulk load operations.
	 @return the character threshold value.
	 */
	long			getCharacterThreshold() throws SQLException;

	/**
	 Sets the character threshold value used by bulk load operations.
	 @param value the threshold value.
	 */
	void			setCharacterThreshold(long value) throws SQLException;

	/**
	 Returns the binary threshold value used by bulk load operations.
	 @return the binary threshold value.
	 */
	long			getBinaryThreshold() throws SQLException;

	/**
	 Sets the binary threshold value used by bulk load operations.
	 @param value the threshold value.
	 */
	void			setBinaryThreshold(long value) throws SQLException;

	/**
	 Returns the error tolerance to be used by bulk load operations.
	 @return the error tolerance.
	 */
	long			getErrorTolerance() throws SQLException;

	/**
	 Sets the error tolerance to be used by bulk load operations.
	 @param value the error tolerance value.
	 */
	void			setErrorTolerance(long value) throws SQLException;

	/**
	 Returns the warning tolerance to be used by bulk load operations.
	 @return the warning tolerance.
	 */
	long			getWarningTolerance() throws SQLException;

	/**
	 Sets the warning tolerance to be used by bulk load operations.
	 @param value the warning tolerance value.
	 */
	void			setWarningTolerance(long value) throws SQLException;

	/**
	 Returns the code page used in conjunction with performing bulk load
	 or export operations
	 @return the code page to be used in a bulk load or export operation.
	 */
	String			getCodePage() throws SQLException;

	/**
	 Sets the code page used in conjunction with performing bulk load
	 or export operations.
	 @param value the code page to be use in a bulk load or export operation.
	 */
	void			setCodePage(String value) throws SQLException;

	/**
	 Returns the size of the read buffer used in conjunction with performing a 
	 bulk load operation.
	 @return the size of the read buffer used in a bulk load operation.
	 */
	long			getReadBufferSize() throws SQLException;

	/**
	 Sets the size of the read buffer used in conjunction with performing a 
	 bulk load operation.
	 @param value the size of the read buffer used in a bulk load operation.
	 */
	void			setReadBufferSize(long value) throws SQLException;

	/**
	 Returns the batch size used in conjunction with performing a 
	 bulk load operation.
	 @return the batch size used in a bulk load operation.
	 */
	long			getBatchSize() throws SQLException;

	/**
	 Sets the batch size used in conjunction with performing a 
	 bulk load operation.
	 @param value the batch size  used in a bulk load operation.
	 */
	void			setBatchSize(long value) throws SQLException;

	/**
	 Returns the start position used in conjunction with performing a bulk load operation.
	 @return the bulk load start position.
	 */
	long			getStartPosition() throws SQLException;

	/**
	 Sets the start position used in conjunction with performing a bulk load operation.
	 @param value the bulk load start position.
	 */
	void			setStartPosition(long value) throws SQLException;

	/**
	 Returns the number of rows to process used in conjunction with performing a bulk load operation.
	 @return the bulk load number of rows to process.
	 */
	long			getNumRows() throws SQLException;

	/**
	 Sets the number of rows to process used in conjunction with performing a bulk load operation.
	 @param value the bulk load number of rows to process.
	 */
	void			setNumRows(long value) throws SQLException;

	/**
	 Returns the name of the log file to be used while a bulk load operation
	 is in progress.
	 @return the name and path of the log file.
	 */
	String			getLogFile() throws SQLException;

	/**
	 Sets the name of the log file to be used while a bulk load operation
	 is in progress.
	 @param value the name and path of the log file to be used in this bulk load operation.
	 */
	void			setLogFile(String value) throws SQLException;

	/**
	 Returns the name of the discard file to be used while a bulk load operation
	 is in progress.
	 @return the name and path of the discard file.
	 */
	String			getDiscardFile() throws SQLException;

	/**
	 Sets the name of the discard file to be used while a bulk load operation
	 is in progress.
	 @param value the name and path of the discarded file to be used in this bulk load operation.
	 */
	void			setDiscardFile(String value) throws SQLException;

	/**
	 Returns the prefix of the setting file used for validating the bulk load table.
	 @return the prefix of the setting file.
	 */
	String			getConfigFile() throws SQLException;
	
	/**
	 Sets the prefix of the setting file used for validating the bulk load table.
	 @param value prefix of the setting file
	 */
	void			setConfigFile(String value) throws SQLException;

	/**
	 Returns the properties of the bulk load operation.
	 @return the Properties of the bulk load operation.
	 @see #setProperties(Properties)
	 */
	Properties		getProperties() throws SQLException;

	/**
	 Sets the properties of the bulk load operation.
	 @param value set these properties for the bulk load.
	 @see #getProperties()
	 */
	void			setProperties(Properties value) throws SQLException;

	/**
	 Performs a bulk load using the given data file.
	 @param fileName the name of the data file to use in the bulk load.
	 @return the number of records loaded successfully.
	 */
	long			load(String fileName) throws SQLException;

	/**
	 Performs a bulk load using the given data file.
	 @param file the data file to use for the bulk load.
	 @return the number of records loaded successfully.
	 */
	long			load(File file) throws SQLException;

	/**
	 Performs a bulk load using the given data table.
	 @param bulkLoadData the data table used in the bulk load.
	 @return the number of records loaded successfully.
	 */
	long			load(ResultSet bulkLoadData) throws SQLException;

	/**
	 Performs a bulk export using the given data file name.
	 @param file the data file name to use for the bulk export.
	 @return the number of records exported successfully.
	 */
	long			export(String file) throws SQLException;

	/**
	 Performs a bulk export of the given result set to the given data file.
	 @param resultSet  the source data.
	 @param file  the destination data file.
	 @return the number of records exported successfully.
	 */
	long			export(ResultSet resultSet, File file) throws SQLException;

	/**
	 Performs a bulk export to the given data file.
	 @param dataFile the destination data file.
	 @return the number of records exported successfully.
	 */
	long			export(File dataFile) throws SQLException;

	/**
	 Determines if the table selected in {@link #setTableName} matches the setting file specified by {@link #setConfigFile}.
	 */
	Properties		validateTableFromFile() throws SQLException;

	/**
	 Returns the first warning reported by calls on this DDBulkLoad object.
	 @return the first SQLWarning object or null.
	 */
	SQLWarning		getWarnings() throws SQLException;

	/**
	 Clears all warnings reported for this DDBulkLoad object.
	 */
	void			clearWarnings() throws SQLException;

	/**
	 Sets the bulk load field delimiter to use when reading from or exporting
	 to a file.
	*/
	void setBulkLoadFieldDelimiter(String value) throws SQLException;
	/**
	 * Returns the field delimiter given to setBulkLoadFieldDelimiter for file load and export.
	 */
	String getBulkLoadFieldDelimiter() throws SQLException;

	/**
	 Sets the bulk load record delimiter to use when reading from or exporting
	 to a file.
	*/
	void setBulkLoadRecordDelimiter(String value)
		throws SQLException;
	/**
	 * Returns the record delimiter given to setBulkLoadRecordDelimiter for file load and export.
	 */
	String getBulkLoadRecordDelimiter() throws SQLException;
}
