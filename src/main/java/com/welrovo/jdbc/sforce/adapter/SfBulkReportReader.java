/*
 * Holds one bulk batch's rows for SfBulkReader. The parser pushes each parsed row in through
 * addRow, which checks its width and widens each column's maximum size, and getData returns fields
 * of that latest row. read asks the parser for the next row and always returns true, so
 * SfBulkReader counts rows against getTotalRowsInBatch to know when a batch ends.
 */
package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.phoenix.api.SfException;

public class SfBulkReportReader extends SfReportReaderBase
{

    static String footprint="$Revision$";

    private final SfReportParser parser;
    
    private int totalRowsInBatch;

    public int getTotalRowsInBatch() {
      return totalRowsInBatch;
    }

    public void setTotalRowsInBatch(int totalRows) {
      totalRowsInBatch = totalRows;
    }

    SfBulkReportReader(SfError error, SfReportParser parser)
    {
        super(error);
        // fieldCount is set by the base class, so this sizing depends on super(error) having run.
        currentRow = new Object[fieldCount]; 
        this.parser = parser;
    }

    @Override
    public void addRow(String[] row) throws SfException
    {
        // A row whose field count differs from the column count is rejected with error 5564.
        if (row.length != fieldCount)
        {
            throw error.newError(5564);
        }
    
        for (int i = 0; i < fieldCount; i++) {
            String fieldValue = row[i];
            if (fieldValue != null) {
                int len = fieldValue.length();
                // sizes[i] keeps the longest value seen in each column; null fields leave it
                // unchanged.
                if (len >= sizes[i]) {
                    sizes[i] = len;
                }
            }
        }
        
        // The parser's array is kept by reference, not copied.
        currentRow = row;
    }

    /** 
     * Close the underlying parser
     */
    @Override
    public void close() throws SfException {
      parser.closeBufferedReader();
    }
    
    /** 
     * Read next batch row. Current row will be available via getData() method. 
     */
    @Override
    public boolean read() throws SfException {
      // Returns true whether or not the parser produced a new row.
      parser.readRow();
      return true;
    }

    @Override
    public int getRowCount() {
      return totalRowsInBatch;      
    }


    @Override
    public Object getData(int xmlColumn) throws SfException {
      return currentRow[xmlColumn];
    }
}
