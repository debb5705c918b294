/*
 * Runs a bulk load into a table in steps that share the job held in bulkJob. The constructor
 * builds a parameter description for the request's columns. startBulkLoad creates and starts the
 * job and returns its id and capacity. flushRows turns the current parameter rows into one batch,
 * submits it and returns that batch's row errors. fetchErrors gathers the errors recorded for a
 * batch number and then drops the job, so startBulkLoad must run before either of the other two
 * steps.
 */
package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.api.io.BulkBatch;
import com.welrovo.jdbc.mongodb.phoenix.api.io.BulkError;
import com.welrovo.jdbc.mongodb.phoenix.api.io.BulkJob;
import com.welrovo.jdbc.mongodb.phoenix.api.io.BulkJob.BulkJobSpec;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnBinding;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnBindingMap;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.TableInfo;
import com.welrovo.jdbc.mongodb.phoenix.sql.NameUtil.ExecContext;
import com.welrovo.jdbc.mongodb.phoenix.sql.error.ErrorFactory;
import com.welrovo.jdbc.mongodb.phoenix.sql.navigator.ParameterBatch;
import com.welrovo.jdbc.mongodb.phoenix.sql.navigator.RowStore;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.ResultMetaData;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.CaseSensitiveType;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.IntegerType;

import java.util.ArrayList;

public class BulkLoadCommand extends BaseCommand 
{
	Session session;
	BoundTableRef statement;
	/**
	 * Supplies the columns, target, operation, index map and options that every batch built in
	 * flushRows reuses.
	 */
	BulkJobSpec request; 
	/**
	 * Set by startBulkLoad and cleared by fetchErrors; flushRows and fetchErrors call methods on
	 * it, so they need a started job.
	 */
	BulkJob bulkJob; 
	ColumnBindingMap indexInfo ;
	
	/**
	 * statement is the same object as table, cast to BoundTableRef. The fields initColumns reads
	 * must be assigned before it is called.
	 */
	BulkLoadCommand(Session session, ExecContext context, TableMeta table,
			BulkJobSpec request) throws SqlException
	{
		this.session = session;
		this.context = context;
		this.table = table;
		this.statement = ((BoundTableRef) table);
		this.indexInfo = request.indexInfo;
		this.request = request;

		initColumns();
	}

	/**
	 * Returns a single row holding the job id and the job's capacity, which is read once, after
	 * the job has started.
	 */
	QueryResult startBulkLoad()
	{
		TableInfo table = null;
		
		table = statement.tableMeta;
		bulkJob = this.session.getIoFor(table).createBulkJob(this.request);
		bulkJob.start();

		QueryResult queryResult = new QueryResult(3);
		
		queryResult.navigator = new RowStore(1);
		queryResult.metaData = ResultMetaData.newMetaData(2);
	 
	    int i = 0;
		queryResult.metaData.columnTypes[i] = new CaseSensitiveType(12, 18L);
		queryResult.metaData.columns[i] = new ValueWriter();
		
	 
	    ++i;
		queryResult.metaData.columnTypes[i] = new IntegerType(4, 10L, 0);
		queryResult.metaData.columns[i] = new ValueWriter();
		
		int capacity = bulkJob.getCapacity();
 
	    Object[] rowData = new Object[2];
	    
	    rowData[0] = bulkJob.getId();
	    rowData[1] = Integer.valueOf(capacity);

		queryResult.getNavigator().add(rowData);
		
		this.statement.refresh();

		return queryResult;
	}

	@Override
	public ResultMetaData getResultDesc()
	{
		return null;
	}

	/**
	 * Fills one parameter entry per request column, in request order, starting from the table
	 * column at that column's ordinal. For example, if request column 0 has ordinal 3 and the
	 * index map binds ordinal 3 to column x of a table T that is found, where x sits at position
	 * 2, then entry 0 takes T's column 2 and x's native type id.
	 */
	void initColumns()
	{
		int columnCount = this.request.columns.length;
		this.resultDesc = ResultMetaData.newParameterMetaData(columnCount);

		this.resultDesc.nativeTypeIds = new int[columnCount];

		for (int i = 0; i < columnCount; i++)
		{
			ColumnMetadata columnMeta = this.request.columns[i];
			int ordinal = columnMeta.getIndex();
			ColumnMeta column = table.getColumn(ordinal);

			this.resultDesc.nativeTypeIds[i] = columnMeta.getNativeTypeId();

			if (indexInfo != null)
			{
				ColumnBinding indexColumn = indexInfo.getByIndex(ordinal);

				// A bound column takes its definition from the table it is mapped to, when that table is known
				if (indexColumn != null)
				{
					ColumnMetadata indexCol = indexColumn.getColumn();
					TableInfo tableMeta = indexCol
							.getOwnerTable();
					TableMeta indexTable = table.database.schemaManager
							.findTable(null, tableMeta.getName(), tableMeta
									.getCatalog().getName());

					if (indexTable != null)
					{
						int colNo = indexTable.findColumn(indexCol.getName());
						// When x is not found, the entry keeps the column and native type id from
						// this command's own table.
						if (colNo != -1)
						{
							column = indexTable.getColumn(colNo);
							this.resultDesc.nativeTypeIds[i] = indexCol.getNativeTypeId();
						}
					}
				}
			}

			this.resultDesc.columnRefs[i] = column.getColumnRef();

			this.resultDesc.columnTypes[i] = column.getDataType();

			// A column without a data type stops construction with error 5567.
			if (this.resultDesc.columnTypes[i] == null)
			{
				throw ErrorFactory.error(5567);
			}

			boolean isGen = column.isGenerated();

			// Generated columns are reported as not nullable even when the column allows nulls.
			this.resultDesc.nullability[i] = ((column.isNullable()) && (!isGen) ? (byte) 1
					: (byte) 0);

			// Every entry gets mode 1; nothing in this class sets any other mode.
			this.resultDesc.parameterModes[i] = 1;
		}
	}

	QueryResult flushRows(QueryResult queryExe) throws SqlException
	{
		// Runs first, so if it throws, no rows are read and no batch is submitted.
		this.session.checkWritable();

		ParameterBatch cursor = queryExe.getNavigator();
		int batchId = cursor.getBatchId();

		BulkBatch batch = new BulkBatch(request.target,request.operation, request.columns,
				request.indexInfo, request.options, batchId);

		// Drains the cursor from its current position until next() returns false; an empty cursor
		// still submits a batch with no rows.
		for (boolean have = cursor.next(); have; have = cursor.next())
			batch.addRow(cursor.getCurrentRow());

		bulkJob.submit(batch);

		// Four columns: row index, status code, message and record id. There is one row for each
		// error the batch holds after submit, and none if it had no errors.
		QueryResult errorViewResult = new QueryResult(3);

		errorViewResult.navigator = new RowStore(1);
		errorViewResult.metaData = ResultMetaData.newMetaData(4);

	    int i = 0;
		errorViewResult.metaData.columnTypes[i] = new IntegerType(4, 10L, 0);
		errorViewResult.metaData.columns[i] = new ValueWriter();

	    ++i;
		errorViewResult.metaData.columnTypes[i] = new IntegerType(4, 10L, 0);
		errorViewResult.metaData.columns[i] = new ValueWriter();

	    ++i;
		errorViewResult.metaData.columnTypes[i] = new CaseSensitiveType(12, 4000L);
		errorViewResult.metaData.columns[i] = new ValueWriter();

	    ++i;
		errorViewResult.metaData.columnTypes[i] = new CaseSensitiveType(12, 18L);
		errorViewResult.metaData.columns[i] = new ValueWriter();

		int errorCount = batch.getErrorCount();

		for (int j = 0; j < errorCount; j++)
		{
			BulkError error = batch.getError(j);

			Object[] rowData = new Object[4];
			rowData[0] = error.getRowIndex();
			rowData[1] = error.getStatusCode();
			rowData[2] = error.getMessage();
			rowData[3] = error.getRecordId();
			errorViewResult.navigator.add(rowData);
		}

		return errorViewResult;
	}

	QueryResult fetchErrors(QueryResult queryExe) throws SqlException
	{
		// The batch number comes from the QueryResult passed in, not from its navigator as in
		// flushRows.
		int batchId = queryExe.batchId;
		ArrayList<BulkError> errors = new ArrayList<>();

		bulkJob.collectErrors(batchId, errors);

		QueryResult exeResult = new QueryResult(3);

		exeResult.navigator = new RowStore(1);
		// The same layout as the error rows in flushRows, with the batch number added as the first
		// column.
		exeResult.metaData = ResultMetaData.newMetaData(5);

	    int j = 0;
		exeResult.metaData.columnTypes[j] = new IntegerType(4, 10L, 0);
		exeResult.metaData.columns[j] = new ValueWriter();

	    ++j;
		exeResult.metaData.columnTypes[j] = new IntegerType(4, 10L, 0);
		exeResult.metaData.columns[j] = new ValueWriter();

	    ++j;
		exeResult.metaData.columnTypes[j] = new IntegerType(4, 10L, 0);
		exeResult.metaData.columns[j] = new ValueWriter();

	    ++j;
		exeResult.metaData.columnTypes[j] = new CaseSensitiveType(12, 4000L);
		exeResult.metaData.columns[j] = new ValueWriter();

	    ++j;
		exeResult.metaData.columnTypes[j] = new CaseSensitiveType(12, 18L);
		exeResult.metaData.columns[j] = new ValueWriter();

		int errorCount = errors.size();

		for (int i = 0; i < errorCount; i++)
		{
			BulkError error = errors.get(i);

			Object[] rowData = new Object[5];
			rowData[0] = error.getBatchNumber();
			rowData[1] = error.getRowIndex();
			rowData[2] = error.getStatusCode();
			rowData[3] = error.getMessage();
			rowData[4] = error.getRecordId();

			exeResult.navigator.add(rowData);
		}

		// A later flushRows or fetchErrors fails on the null job until startBulkLoad runs again.
		bulkJob = null;

		return exeResult;
	}
}
