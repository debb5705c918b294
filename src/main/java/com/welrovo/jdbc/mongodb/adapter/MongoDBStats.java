/*
 * Tracks per-query row counters and reports them as a two-column STAT/VALUE result. reset zeroes
 * both counters; getReader emits one row per counter when gathering is enabled, otherwise a single
 * row saying gathering is disabled, and finishes the rows with addRowsDone before returning.
 */
package com.welrovo.jdbc.mongodb.adapter;

import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;

public class MongoDBStats
{
   private static String footprint = "$Revision$";

   public int nativeRowCount;
   int returnedRowCount;

   public void reset()
   {
      nativeRowCount    = 0;
      returnedRowCount = 0;
   }

   MongoDBReportReader getReader(boolean gatherStats) throws ConversionException
   {
      MongoDBReportReader reader = new MongoDBReportReader(new String[] {"STAT", "VALUE"});
      if (gatherStats)
      {  // these stats should only be produced if gathering is enabled
         reader.addRow(new String[] { "Native Rows From Server",
            Integer.toString(nativeRowCount) });
         reader.addRow(new String[] { "Rows Returned To HSQL",
            Integer.toString(returnedRowCount) });
      }
      else
         reader.addRow(new String[] { "GatherStats", "Disabled" });
      reader.addRowsDone();
      return reader;
   }
}
