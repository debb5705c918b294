package com.welrovo.jdbc.oracleservicecloud.adapter;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ErrorUtils;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.io.ReportResult;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * An in-memory representation of a report result. Every row is held as an array of string
 * values, one per column.
 */
public class OracleServiceCloudReportReader implements ReportResult
{
   /**
    * Constructor.
    * 
    * @param columnNames An array containing the names of all of the columns of data contained by
    * this result set.
    */
   OracleServiceCloudReportReader(String[] columnNames)
   {
      // The array is kept by reference, not copied, so later changes by the caller show through
      // getName.
      this.columnNames = columnNames;
      // Fixed at construction; addRow rejects any row whose length differs from this count.
      this.columnCount = columnNames.length;
      // Widths start at 0 and only grow as rows are added; addRowsDone replaces any that stay 0.
      this.columnWidths = new int[columnCount];
   }

   /***
    * @see ReportResult.getFieldCount
    */
   @Override
   public int getFieldCount()
   {
      return columnCount;
   }

   /***
    * @see ReportResult.getSqlType
    */
   @Override
   public int getSqlType(int index)
   {
      // In this adapter, all values are returned through the result set as strings.
      return Types.VARCHAR;
   }

   /***
    * @see ReportResult.getNativeType
    */
   @Override
   public int getNativeType(int index)
   {
      // In this adapter, all values are returned through the result set as strings (STRING type id).
      return 8;
   }

   /***
    * @see ReportResult.getPrecision
    */
   @Override
   public int getPrecision(int index)
   {
      // These values are not known for report results.
      return 0;
   }

   /***
    * @see ReportResult.getScale
    */
   @Override
   public int getScale(int index)
   {
      // These values are not known for report results.
      return 0;
   }

   
   /***
    * @see ReportResult.getSize
    */
   @Override
   public int getSize(int index)
   {
      // Reflects the widest value seen so far, so it is final only after addRowsDone has run.
      return columnWidths[index];
   }

   /***
    * @see ReportResult.getName
    */
   @Override
   public String getName(int index)
   {
      return columnNames[index];
   }

   /***
    * @see ReportResult.read
    */
   @Override
   public boolean read() throws ServiceException
   {
      // A reader that has been closed, or that has no rows, returns false here without touching
      // currentRow.
      if (rowIndex >= rows.size())
         return false;

      // The row index advances only after a successful read, so after n rows the index equals n
      // and the next call returns false.
      currentRow = rows.get(rowIndex);
      rowIndex += 1;
      return true;
   }

   /***
    * @see ReportResult.getData
    */
   @Override
   public Object getData(int index) throws ServiceException
   {
      // Valid only after read has returned true; before the first read or after close, currentRow
      // is null and this throws.
      return currentRow[index];
   }

   /***
    * @see ReportResult.close
    */
   @Override
   public void close() throws ServiceException
   {
      // Position the row index after the end of the list. Clear the current row reference.
      rowIndex = rows.size();
      currentRow = null;
   }
   
   /**
    * Adds a row to the report set.
    * 
    * @param values An array containing the string representation of the values to be added.
    * @throws ServiceException
    */
   void addRow(String[] values) throws ServiceException
   {
      // Rows of the wrong width are refused before any width is updated, so a rejected row leaves
      // the widths unchanged.
      if (values.length != columnCount)
         throw ErrorUtils.create(5564);
      
      // Determine if any of the values are wider than any previously seen of their column.
      for(int i=0; i<columnCount; ++i)
      {
         String value = values[i];
         // Null values do not count toward the width; a column holding only nulls or empty strings
         // stays at 0 until addRowsDone.
         if (value != null)
         {
            int length = value.length();
            if (length >= columnWidths[i])
               columnWidths[i] = length;
         }
      }
   
      // The caller's array is stored as is, without a copy.
      rows.add(values);
   }

   /**
    * Called once all rows have been added.
    * 
    * @throws ServiceException
    */
   void addRowsDone() throws ServiceException
   {
      // If a column width of 0 is found, default it to 4.
      for(int i=0; i<columnCount; ++i)
         if (columnWidths[i] == 0)
            columnWidths[i] = 4;
   }

   /***
    * @see ReportResult.getRowCount
    */
   @Override
   public int getRowCount()
   {
      // Counts every added row, however far read has advanced.
      return rows.size();
   }

   /**
    * The maximum string length of values for each column of the report set.
    */
   private final int[] columnWidths;

   /**
    * The list of column names represented by the report set.
    */
   private final String[] columnNames;

   /**
    * The number of columns specified in the report set.
    */
   private final int columnCount;

   /**
    * All of the rows in the report set. A populated row array will have a length of columnCount.
    */
   private final List<String[]> rows = new ArrayList<String[]>();

   /**
    * The current row that is being read.
    */
   private String[] currentRow;

   /**
    * The current row index being read.
    */
   private int rowIndex;
}
