/*
 * Exposes a case-sensitivity flag that setCaseSensitive can change, plus a NameUtil.ExecContext.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.type;

import com.welrovo.jdbc.mongodb.phoenix.sql.NameUtil;

public interface Collation {
  boolean isCaseSensitive(); 
  
  NameUtil.ExecContext getCollation(); 
  
  void setCaseSensitive(boolean caseSensitive);
}
