/*
 * Reads the rows of a bulk query job batch by batch for the result-set layer. It starts with a
 * report reader that already holds one batch. read() walks that batch's rows and, when the batch
 * runs out, closes it and polls the job for the next non-empty batch by index. Each column is
 * converted by its field's accessor through toJavaFromBulk. Skip and limit counts on the session
 * apply across batches and are reset when reading ends. close shuts the job and the current report
 * reader.
 */
package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.phoenix.api.MetaField;
import com.welrovo.jdbc.sforce.phoenix.api.ResultReader;
import com.welrovo.jdbc.sforce.phoenix.api.SfException;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.ColumnMeta;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.MetaObject;
import com.welrovo.jdbc.sforce.phoenix.api.query.Query;
import com.welrovo.jdbc.sforce.phoenix.api.type.ValueAccessor;

public class SfBulkReader extends ResultReader  {
    
    static String footprint="$Revision$";

    protected final SfSession session;
    
    protected MetaObject metaObject;
    
    // variables to keep batch position
    private int batchRowIndex; //row index inside batch
    private int batchRowCount; //row count in batch
    private int totalRowsRead; //total rows read from the query
    
    /**
     * Reader for the current batch; read() replaces it as later batches are polled.
     */
    private SfBulkReportReader reportReader = null;

    // whether this reader is exhausted
    private boolean exhausted;
    
    // accessors for each field
    private ValueAccessor<Object, MetaField, Object>[] accessors;
    /**
     * Parallel to accessors and indexed by result column, holding the metadata each accessor call
     * needs.
     */
    private SfMetaField[] metaFields = null;
    
    private SfBulkRestJob restJob;

    // next batch index to query
    private int nextBatchIndex;
    
    private SfAccessorContext accessorContext; // context used for accessing query data 
    
    private boolean hasFields = false; // false if there are no fields in result
 
    public SfBulkReader(Query ownerQuery, SfSession session, SfBulkReportReader reportReader, SfBulkRestJob bulkApiJob)
        { 
            super(ownerQuery, session);
            this.session = session;
            this.restJob = bulkApiJob;
            this.metaObject = ownerQuery.getResult().getMetaObject();
            this.accessorContext = new SfAccessorContext(session);
            this.reportReader = reportReader;
            // Accessors are built before initialize, using the columns held by the ResultReader
            // superclass.
            initializeAccessors();
            
            // Polling of later batches starts at index 2 of the job's batch list.
            nextBatchIndex = 2;
            initialize(reportReader);
        }
    
    private void initializeAccessors() {
      
      if (reportReader != null) {
        int count = reportReader.getFieldCount();
        // Generic arrays cannot be created directly, so a raw SfAccessor array is assigned to the
        // ValueAccessor array field.
        accessors = new SfAccessor[count];
        metaFields = new SfMetaField[count];
        for (int i = 0; i < count; ++i) {
          accessors[i] = (ValueAccessor) this.getAccessor(session, i); 
          ColumnMeta columnMeta = this.columns.getColumn(i);
          metaFields[i] = (SfMetaField) columnMeta.getMetaField();
        }
        
        // With zero fields, hasFields stays false and read() builds the accessors again once a
        // later batch is loaded.
        if (count > 0) {
          hasFields = true;
        }
      }
    }

    void initialize(SfBulkReportReader reportReader)
    {
        this.batchRowIndex = 0;
        this.batchRowCount = 0;
        this.totalRowsRead = 0;

        // A null report reader means there is nothing to read, so the reader is exhausted from the
        // start.
        if (reportReader == null)
        {
            exhausted = true;
        }
        else
        {
            this.batchRowCount = reportReader.getTotalRowsInBatch();
            
            // Each batch's row count is added to the session fetch count when the batch is loaded,
            // not as its rows are read.
            session.addWebServiceFetchCount(batchRowCount);
            
            exhausted = false;
        }
    }


    /** 
     * {@inheritDoc}
     */
    @Override
    public Object getData(int xmlColumn) throws SfException
    {
        // The column index selects both the accessor and its metadata; both arrays exist only if
        // accessors were initialized with a non-null report reader.
        return accessors[xmlColumn].toJavaFromBulk(reportReader.getData(xmlColumn), metaFields[xmlColumn], accessorContext);
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    public boolean read() throws SfException
    {
        // The skip count is consumed against the current batch. Example: skipping 150 with a
        // 100-row batch advances batchRowIndex by 100 and leaves 50 on the session. Skipping 30
        // instead advances it by 30 and clears the count.
        if (session.webServiceSkipCount > 0) 
        {
            if (session.webServiceSkipCount > batchRowCount) 
            {
                batchRowIndex += batchRowCount;
                session.setWebServiceSkipCount(session.webServiceSkipCount - batchRowCount);
            }
            else
            {
                batchRowIndex += session.webServiceSkipCount;
                session.setWebServiceSkipCount(0);
            }
        }
        
        // The limit counts rows returned by this reader, and a limit of 0 means none; once
        // totalRowsRead equals it, reading ends.
        if (session.webServiceLimitCount > 0 && totalRowsRead == session.webServiceLimitCount )
        {
            exhausted = true;
        }

        // the reader closes if it is exhausted
        if (exhausted)
        {
            // The limit is cleared when reading ends here, while the skip count is left as it is
            // on this path.
            session.setWebServiceLimitCount(0);
            if (reportReader != null) {
              reportReader.close();
            }
            return false;
        }

        // if the end of batch is reached, then move to the next one
        if (batchRowIndex >= batchRowCount) 
        {
            // The finished batch is closed before the next one is polled.
            reportReader.close();
          if (nextBatchIndex < restJob.getBatchList().size()) {
            // Batches with zero rows are skipped. If the list runs out while skipping, reading
            // ends and the session skip and limit are both cleared.
            do {
              if (nextBatchIndex < restJob.getBatchList().size()) {
                reportReader = restJob.pollAndGetBatchResults(nextBatchIndex++);              
              } else {
                session.setWebServiceSkipCount(0);
                session.setWebServiceLimitCount(0);
                return false;
              }
            } while (reportReader.getTotalRowsInBatch() == 0);

            batchRowIndex = 0;
            batchRowCount = reportReader.getTotalRowsInBatch();
            session.addWebServiceFetchCount(batchRowCount);
            // if previous batches had empty or no metadata then initialize accessors based on this metadata 
            if (!hasFields) {
              // Accessors come from the first batch that has fields when earlier batches had none.
              initializeAccessors();
            }
            
          } else {
            session.setWebServiceSkipCount(0);
            session.setWebServiceLimitCount(0);
            return false;
          }
        }

        // The report reader moves to its next row, which getData then reads, and both row counters
        // advance with it.
        reportReader.read();
        totalRowsRead ++;
        batchRowIndex++;
        return true;
    }    
    
    private void closeJob() {
      if (restJob != null) {
        // Closes with argument 1 first, and also with 2 only when the job reports it has started.
        restJob.closeJob(1);         
        if (restJob.isStarted()) {
          restJob.closeJob(2); 
        }
      }
    }
    
    @Override
    public void close() throws SfException { 
      // The job is closed before the current report reader.
      closeJob();
      if (reportReader != null) {
        reportReader.close();
      }
    }
}
