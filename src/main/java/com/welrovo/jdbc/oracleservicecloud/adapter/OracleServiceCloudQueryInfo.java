/*
 * Per-query state: the statement kind and text, target table, alias, filter, ordering, paging,
 * caching and aggregation. It also holds primary key bookkeeping, kept in PrimaryKeyInfo entries
 * that are created by initPrimaryKeyInfos.
 */
package com.welrovo.jdbc.oracleservicecloud.adapter;

public class OracleServiceCloudQueryInfo
{
  public static final int TYPE_SELECT = 1;
  public static final int TYPE_INSERT = 2;
  public static final int TYPE_UPDATE = 3;
  public static final int MODE_NONE = 0;
  public static final int MODE_SINGLE = 1;
  public static final int MODE_MULTI = 2;
  /**
   * One third.
   */
  public static final double DEFAULT_SELECTIVITY = 0.3333333333333333D;
  public static final int DEFAULT_BATCH_SIZE = 1000;
  int columnCount;
  
  /**
   * Range and position state for one primary key column; lastKeyValue starts at -1 and the range
   * fields start at 0.
   */
  public static class PrimaryKeyInfo
  {
    public int columnIndex;
    public String name;
    public OracleServiceCloudMetaField field;
    public long minId = 0L;
    public long maxId = 0L;
    public int sortOrder = 0;
    long rangeStart = 0L;
    long rangeEnd = 0L;
    long rangeSize = 0L;
    long startRowId = 0L;
    long currentId = 0L;
    long lastKeyValue = -1L;
    
    public int keyType = 3;
  }
  
  public String queryText = null;
  public int startIndex = -1;
  public int endIndex = -1;
  
  String tableName = null;
  String primaryObject = null;
  boolean distinct = false;
  String alias = "";
  boolean ordered = false;
  String filter = null;
  int primaryKeyCount = 0;
  int primaryKeyIndex = 0;
  PrimaryKeyInfo[] primaryKeys = null;
  
  int savedPrimaryKeyCount = 0;
  PrimaryKeyInfo[] savedPrimaryKeys = null;
  
  boolean hasPaging = false;
  int pageSize = 0;
  
  boolean cacheEnabled = false;
  int cacheSize = 0;
  
  boolean aggregated = false;
  
  /**
   * primaryKeyCount must be set first; a count of 0 gives empty arrays and a negative count throws
   * NegativeArraySizeException.
   */
  public void initPrimaryKeyInfos()
  {
    this.primaryKeys = new PrimaryKeyInfo[this.primaryKeyCount];
    for (int i = 0; i < this.primaryKeyCount; i++)
    {
      this.primaryKeys[i] = new PrimaryKeyInfo();
    }
    // Unlike primaryKeys, this array is left with null slots.
    this.savedPrimaryKeys = new PrimaryKeyInfo[this.primaryKeyCount];
  }
}
