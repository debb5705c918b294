package com.welrovo.jdbc.redshift.postcore.copy;

import com.welrovo.jdbc.postgresql.base.BaseConnection;
import com.welrovo.jdbc.postgresql.base.BaseParameters;
import com.welrovo.jdbc.postgresql.base.StatementInfo;
import com.welrovo.jdbc.postgresql.util.RowList;
import com.welrovo.jdbc.redshift.postcore.wp.WireBuffer;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Writes batch rows as the CSV the bulk load's COPY reads: fields separated by U+001F, quoted
 * with U+007F (doubled inside a value), NULL written as U+0001, one row a line.
 */
public final class CopyDataWriter
{
  public static final char DELIMITER = '\u001f';
  public static final char QUOTE = '\u007f';
  public static final char NULL = '\u0001';

  private CopyDataWriter()
  {
  }

  public static void writeData(WireBuffer buffer, BaseConnection connection, RowList data, StatementInfo columns)
      throws SQLException
  {
    StringBuilder line = new StringBuilder();
    for (Object[] row : data)
    {
      line.setLength(0);
      for (int i = 0; i < row.length; i++)
      {
        if (i > 0) line.append(DELIMITER);
        String text;
        try
        {
          text = BaseParameters.toText(row[i]);
        }
        catch (IOException e)
        {
          throw connection.exceptions.translateException(e);
        }
        if (text == null)
        {
          line.append(NULL);
        }
        else
        {
          line.append(QUOTE).append(text.replace(String.valueOf(QUOTE), "" + QUOTE + QUOTE)).append(QUOTE);
        }
      }
      line.append('\n');
      buffer.write(line.toString());
    }
  }
}
