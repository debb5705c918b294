/*
 * Abstract row reader that flattens nested documents into SQL rows by walking byte-encoded
 * metadata paths through a tree of DataElements. A subclass loads each native document through
 * readNativeRow. read() applies the skip count and row limit, and readOneRow finds the table
 * element along tablePath. readInternal then fills columnValues by resolving each column path with
 * readDataElement. A LevelState per depth records the element entered there and the current index,
 * and readDataElement, bumpCurrentRow and clearLowerHierarchy all share it, so one native document
 * can yield one row per item of an unwound collection. getData and getDataForAggregatedColumn
 * convert the stored elements into values, evaluating expression columns at that point.
 */
package com.welrovo.jdbc.mongodb.phoenix.api;

import org.apache.http.Header;
import com.welrovo.jdbc.mongodb.phoenix.api.core.ByteStringBuilder;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.data.CollectionField;
import com.welrovo.jdbc.mongodb.phoenix.api.data.ContainerField;
import com.welrovo.jdbc.mongodb.phoenix.api.data.DataElement;
import com.welrovo.jdbc.mongodb.phoenix.api.data.ElementFactory;
import com.welrovo.jdbc.mongodb.phoenix.api.data.ListElement;
import com.welrovo.jdbc.mongodb.phoenix.api.data.MapElement;
import com.welrovo.jdbc.mongodb.phoenix.api.data.Row;
import com.welrovo.jdbc.mongodb.phoenix.api.data.SetField;
import com.welrovo.jdbc.mongodb.phoenix.api.data.TupleElement;
import com.welrovo.jdbc.mongodb.phoenix.api.data.UdtElement;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.BaseMetaField;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaPath;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.NormalizationHint;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.TableMeta;
import com.welrovo.jdbc.mongodb.phoenix.api.query.Query;
import com.welrovo.jdbc.mongodb.phoenix.api.type.AggregateSpec;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type.TimeConverter;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type.TimestampHandler;
import com.welrovo.jdbc.mongodb.phoenix.convert.ConversionErrors;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;
import com.ellefen.portal.api.LoggerAPI;

import java.sql.Types;
import java.text.ParseException;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;

public abstract class FactoryContext extends AbstractPagedReader
{
  /**
   * Placeholder containers named "NULL", indexed by a type code read from a path; getEmptyDataType
   * hands them out only for unwound tables. Slot 0 holds null.
   */
  private static final DataElement[] emptyTypeElements = {
          null,
          new UdtElement("NULL"),
          new UdtElement("NULL"),
          new TupleElement("NULL"),
          new SetField("NULL"),
          new ListElement("NULL"),
          new MapElement("NULL")
      };

  /**
   * Readers that share this reader's Row; setDataRowInNestedReaders pushes each new row into every
   * one of them, recursively. Stays null unless a subclass assigns it.
   */
  protected FactoryContext[] nestedReaders = null;

  /**
   * One slot per query column plus one per extra column; readInternal fills only the first
   * getFieldCount slots.
   */
  protected final DataElement[] columnValues;
  /**
   * When set, readOneRow never calls readNativeRow and walks tablePath from whatever Row is
   * already in dataRow.
   */
  protected boolean directMode;

  /**
   * Encoded path from the root Row to the element that forms the table; null means each native row
   * is exactly one result row.
   */
  private byte[] tablePath;
  protected MetaPath tableMetaPath;

  /**
   * Depth at which mode 0 of readDataElement last returned or failed to find an element; in direct
   * mode readInternal starts non-root columns one level above it.
   */
  private int emptyLevel;
  private final boolean unwind;

  /**
   * When set, readOneRow counts a row after fetching the native row but reads no columns and drops
   * dataRow.
   */
  protected boolean skipRows;

  /**
   * Element reached by tablePath for the current row; null forces a new lookup, and bumpCurrentRow
   * resets it whenever a level runs out of items.
   */
  private DataElement tableElement;

  /**
   * One entry per depth, index 0 being the Row itself; sized in the constructor to the deepest
   * path any column or the table uses.
   */
  private LevelState[] levels = null;

  /**
   * Depth of the element readDataElement is working on; it rises by one per descent and its
   * finally block lowers it again.
   */
  private int currentLevel;

  private Row dataRow;

  private final String rowIdColumnName;

  private final StringBuilder pathBuilder = new StringBuilder();

  /**
   * The pending fields record the container and path offset reached by the latest column read
   * below the root. readInternal lets a later column whose path matches from that offset start
   * there instead of at the Row. They are cleared at the start of every readInternal.
   */
  private DataElement pendingElement;
  private int pendingOffset;
  private int pendingLevel;
  private byte[] pendingPath;

  protected final AbstractResultSet resultSet;

  protected final LoggerAPI logger;

  public FactoryContext(Query query, AbstractPhoenixSession session, AbstractResultSet resultSet)
  {
    super(query, session);
    this.logger = session.logBuilder;
    // The row id name comes from the table's meta object and is later used as the first entry of a
    // HIERARCHY_CODE value.
    this.rowIdColumnName = rowIdFieldName(query.getTableMeta());

    this.resultSet = resultSet;

    TableMeta tableMeta = query.getTableMeta();
    // Level count is the greatest depth among the table path and all column paths, plus one for
    // the root; table depth 2 with one column of depth 3 gives levels 0 to 3, four entries.
    int levelCount = 0;
    tableMetaPath = getTableMetaPath(tableMeta);
    this.unwind = (tableMeta.getNormalizationHint() == NormalizationHint.UNWIND);
    if (tableMetaPath != null)
    {
      tablePath = tableMetaPath.getPath();
      levelCount = tableMetaPath.getDepth();
    }
    else
    {
      tablePath = null;
    }

    for (int i = 0, colCount = this.getFieldCount(); i < colCount; i++)
    {
      MetaPath columnMetaPath = getColumnMetaPath(this.query.getColumn(i));
      if (levelCount < columnMetaPath.getDepth())
      {
        levelCount = columnMetaPath.getDepth();
      }
    }
    levelCount++;
    this.levels = new LevelState[levelCount];
    for (int i = 0; i < levelCount; i++)
    {
      this.levels[i] = new LevelState();
    }

    // Sized to include extra columns even though only query columns are read per row.
    this.columnValues = new DataElement[this.getFieldCount() + (null == query.extraColumns ? 0 : query.extraColumns.length)];
    this.columnMetas = new ColumnMetadata[this.getFieldCount()];
    for (int i = 0; i < this.columnMetas.length; i++)
    {
      this.columnMetas[i] = this.query.getColumn(i);
    }
  }

  /**
   * Hook called at the start of every readInternal; empty here.
   */
  protected void initializePathCache()
  {
  }

  /**
   * Overridable so a subclass can substitute the path used for the table.
   */
  protected MetaPath getTableMetaPath(TableMeta tableMeta)
  {
    return tableMeta.getMetaPath();
  }

  /**
   * Overridable so a subclass can substitute the path used for each column.
   */
  protected MetaPath getColumnMetaPath(ColumnMetadata column)
  {
    return column.getMetaPath();
  }

  @Override
  public FactoryContext getReader(int index)
  {
    return nestedReaders[index];
  }

  @Override
  public int getReaderCount()
  {
    return nestedReaders.length;
  }

  /**
   * Without a table path the whole Row is the table element.
   */
  protected DataElement getTableDataElement()
  {
    return tableMetaPath == null ? this.dataRow : this.tableElement;
  }

  protected ColumnMetadata[] columnMetas;

  /**
   * Expression columns are computed from the reader's current state rather than read from a path.
   * A missing or Null-typed element becomes SQL null. A ConversionException passes through
   * unchanged, and any other failure is wrapped as error 9925.
   */
  @Override
  public Object getData(int columnIndex)
  {
    DataElement dataElement = columnValues[columnIndex];
    if (columnMetas[columnIndex].isExpression())
    {
      dataElement = evaluateExpression(columnMetas[columnIndex], dataElement);
    }

    if ((dataElement == null) || (dataElement.getDataType() == DataType.Null))
    {
      return null;
    }
    try
    {
      return columnMetas[columnIndex].readValue(this.session, dataElement);
    }
    catch (ConversionException ce)
    {
      throw ce;
    }
    catch (Exception e)
    {
      throw ErrorFactory2.newException(null, e, 9925);
    }
  }

  /**
   * Three expression forms are recognised; any other text throws IllegalArgumentException.
   * rownum() reports rowsConsumed, which read() raises before it logs, so the first row returned
   * reports 1.
   */
  protected DataElement evaluateExpression(ColumnMetadata columnMeta, DataElement value)
  {
    String expression = ((BaseColumn)columnMeta.getField()).getExpression();
    if (expression.equals("rownum()"))
    {
      return ElementFactory.INSTANCE.newInteger(null, Integer.valueOf(this.rowsConsumed));
    }
    // rowid() concatenates the raw bytes of every non-null, non-expression column value in column
    // order, so two rows with equal values get equal ids.
    if (expression.equals("rowid()"))
    {
      ByteStringBuilder builder = new ByteStringBuilder();
      for (int i = 0; i < this.columnMetas.length; i++)
      {
        if (this.columnMetas[i].isExpression())
        {
          continue;
        }

        DataElement dataElement = this.columnValues[i];
        if ((dataElement != null) && (dataElement.getDataType() != DataType.Null))
        {
          dataElement.appendRaw(builder);
        }
      }
      return ElementFactory.INSTANCE.newValue(builder.asText());
    }
    // The name sits between the seven characters of "header(" and the closing parenthesis, so
    // "header(Content-Type)" asks for "Content-Type".
    if (expression.matches("header\\([-a-zA-Z0-9]+\\)"))
    {
      return getHeaderValue(columnMeta, expression.substring(7, expression.length() - 1));
    }
    throw new IllegalArgumentException(expression);
  }

  /**
   * A missing header or a null value gives null, and an empty value gives empty text without
   * parsing. Date, time and timestamp columns are parsed with the field's formatting, and other
   * column types get the raw text.
   */
  private DataElement getHeaderValue(ColumnMetadata columnMeta, String headerName)
  {
    Header header = getDataForResponseHeader(headerName);
    if (header == null)
    {
      return null;
    }
    String headerValue = header.getValue();
    if (header.getValue() == null)
    {
      return null;
    }
    if (header.getValue().isEmpty())
    {
      return ElementFactory.INSTANCE.newValue("");
    }
    String format = ((BaseColumn)columnMeta.getField()).getFormatting();
    try
    {
      switch (columnMeta.getColumnType())
      {
      case Date:
        return ElementFactory.INSTANCE.newTyped(null, DataType.Date, TimestampHandler.parseTimestamp(headerValue, Types.DATE, format, false));
      // Time zone variants are parsed and typed the same as their plain counterparts.
      case TimeWithTimeZone:
      case Time:
        return ElementFactory.INSTANCE.newTyped(null, DataType.Time, TimeConverter.parseTimeText(headerValue, format, false));
      case TimestampWithTimeZone:
      case Timestamp:
        return ElementFactory.INSTANCE.newTyped(null, DataType.Timestamp, TimestampHandler.parseTimestamp(headerValue, Types.TIMESTAMP, format, false));
      default:
        break;
      }
    }
    catch (ParseException e)
    {
      ConversionErrors.report(columnMeta, DataType.VarChar, columnMeta.getColumnType(), headerValue, e.getClass().getSimpleName());
      return null;
    }

    return ElementFactory.INSTANCE.newValue(headerValue);
  }

  /**
   * The target type code, precision and scale come from the spec cast to Collator, and that type's
   * converter does the work. Unlike getData, only a null element is turned into null, and no
   * expression is evaluated.
   */
  @Override
  public Object getDataForAggregatedColumn(int index, AggregateSpec aggregateSpec)
  {
    DataElement dataElement = columnValues[index];
    if (dataElement == null)
    {
      return null;
    }

    try
    {
      return DataType.forCode(((Collator)aggregateSpec).typeCode).getConverter()
        .convert(this.session, null, dataElement, ((Collator)aggregateSpec).precision, ((Collator)aggregateSpec).scale);
    }
    catch (ConversionException ce)
    {
      throw ce;
    }
    catch (Exception e)
    {
      throw ErrorFactory2.newException(null, e, 9925);
    }
  }

  /**
   * Default gives no header, so header(...) expressions yield null unless a subclass overrides
   * this.
   */
  public Header getDataForResponseHeader(String headerName)
  {
    return null;
  }

  /**
   * Makes the reader usable again and forgets every level's element and index, so the next read
   * starts its walk from the first item. Row counters and dataRow are left as they are.
   */
  public void reopen()
  {
    this._closed = false;

    clearLowerHierarchy(0);
  }

  /**
   * Clears the given level and every deeper one.
   */
  private void clearLowerHierarchy(int level)
  {
    for (int n = level; n < this.levels.length; n++)
    {
      this.levels[n].clear();
    }
  }

  private DataElement getEmptyDataType(int typeCode)
  {
    return this.unwind ? emptyTypeElements[typeCode] : null;
  }

  /**
   * Mode 0 returns the element itself, but an empty collection becomes null, and it records the
   * current depth as emptyLevel. Mode 1 turns the whole element into text and mode 2 into raw
   * bytes.
   */
  private DataElement transformDataElement(DataElement dataElement, int mode)
  {
    DataElement result = dataElement;
    switch (mode)
    {
    case 0:
      this.emptyLevel = this.currentLevel;
      if ((dataElement instanceof CollectionField) && (((CollectionField)dataElement).size() == 0))
      {
        result = null;
      }
      break;
    case 1:
      StringBuilder text = dataElement.appendText(new StringBuilder(), false);
      // Once the element entered at this depth is consumed as a single value, its level is cleared
      // so bumpCurrentRow no longer iterates over its items.
      if ((currentLevel < levels.length) && (dataElement == levels[this.currentLevel].element))
      {
        clearLowerHierarchy(this.currentLevel);
      }
      result = ElementFactory.INSTANCE.newText(dataElement.getName(), text);
      break;
    case 2:
      ByteStringBuilder buffer = session.createRaw(new ByteStringBuilder(), dataElement, false);
      if ((currentLevel < levels.length) && (dataElement == levels[this.currentLevel].element))
      {
        clearLowerHierarchy(this.currentLevel);
      }
      result = ElementFactory.INSTANCE.newRaw(dataElement.getName(), buffer.toBytes());
    }
    return result;
  }

  /**
   * Records only below the root and inside the tracked levels, and only when the container differs
   * from the one already recorded.
   */
  private void setChildElementForCurrentLevel(byte[] path, DataElement dataElement, int offset)
  {
    if ((this.currentLevel > 0) && (this.currentLevel < this.levels.length) && (this.pendingElement != dataElement))
    {
      this.pendingOffset = offset;
      this.pendingLevel = this.currentLevel;
      this.pendingPath = path;
      this.pendingElement = dataElement;
    }
  }

  private void resetChildElements()
  {
    this.pendingElement = null;
    this.pendingOffset = 0;
    this.pendingLevel = 0;
    this.pendingPath = null;
  }

  /**
   * Resolves a path starting at a container and returns the element at its end, converted by mode:
   * 0 for table lookup, 1 text, 2 raw. It may also return null or an empty placeholder. Each step
   * reads a name and code for a Row or UDT, two codes for a tuple, one for a set, a key selector
   * and code for a map, or an index and code for a list. It then recurses one level deeper per
   * container.
   */
  protected DataElement readDataElement(byte[] path, int offset, DataElement dataElement, int mode)
  {
    CollectionField collection = null;
    MapElement map = null;
    DataElement child = null;
    int type = -1;

    int start = offset;
    DataType dataType;
    // A null start means the Row at level 0, which is never counted as a descent; any other start
    // is one level deeper.
    if (dataElement == null)
    {
      dataType = DataType.Row;
      dataElement = this.dataRow;
      this.levels[0].enter(dataElement);
    }
    else
    {
      dataType = dataElement.getDataType();
      this.currentLevel += 1;
      // Column reads (modes 1 and 2) deeper than the tracked levels are not recorded in any
      // LevelState.
      if ((mode == 0) || (this.currentLevel < this.levels.length))
      {
        this.levels[this.currentLevel].enter(dataElement);
      }
    }

    try
    {
      boolean fixLevel = false;
      if ((dataType == DataType.UDT) || (dataType == DataType.Row))
      {
        ContainerField container = (ContainerField)dataElement;
        // Path exhausted at this container, so the container itself is the answer.
        if ((path == null) || (offset == path.length))
        {
          return transformDataElement(dataElement, mode);
        }
        String name = new String(MetaPath.readName(path, offset), StringUtils.CHARSET);
        offset += MetaPath.nameLength(path, offset);
        type = MetaPath.readCode(path, offset);
        offset += MetaPath.codeLength(path, offset);
        child = container.getMember(name);
        if (child != null)
        {
          // If the path expects a complex type that differs from the child's actual type, the
          // child is returned as found. Variant, Map and '^' subfield steps are exempt. A path
          // that continues into a UDT through a simple child resolves to null.
          DataType t = DataType.values()[type];
          if ((t.isComplex()) && (t != DataType.Variant) && (t != DataType.Map) && (t != child.getDataType()) && (!isSubfieldExtraction(t, path, offset)))
          {
            if ((offset < path.length) && (t == DataType.UDT) && (child.getDataType().isSimple()))
            {
              return null;
            }
            return transformDataElement(child, mode);
          }
        }
        // A "~" member of row type at the Row level stands for the Row's own unwrapped content.
        if ((child == null) && (dataType == DataType.Row) && (type == DataType.ROW_CODE) && (name.equals("~")))
        {
          child = container.unwrap();
          type = DataType.ROW_CODE;
        }
      }
      else
      {
        switch (dataType)
        {
        case Tuple:
          TupleElement tuple = (TupleElement)dataElement;
          if (tuple.size() == 0)
          {
            return null;
          }
          if (offset == path.length)
          {
            return transformDataElement(dataElement, mode);
          }
          // The second code after the position is skipped; the child's real type is used instead.
          int position = MetaPath.readCode(path, offset);
          offset += MetaPath.codeLength(path, offset);
          MetaPath.readCode(path, offset);
          offset += MetaPath.codeLength(path, offset);
          child = ((CollectionField)dataElement).get(position);
          if (child != null)
          {
            type = child.getDataType().ordinal();
          }
          break;

        case Set:
          collection = (CollectionField)dataElement;
          if (offset == path.length)
          {
            return transformDataElement(dataElement, mode);
          }
          type = MetaPath.readCode(path, offset);
          offset += MetaPath.codeLength(path, offset);
          // Sets are always iterated, so the item is chosen by the current level's index.
          child = ((CollectionField)dataElement).get(this.levels[this.currentLevel].index);
          break;

        case Map:
          map = (MapElement)dataElement;
          if (offset == path.length)
          {
            return transformDataElement(dataElement, mode);
          }
          int key = MetaPath.readCode(path, offset);
          offset += MetaPath.codeLength(path, offset);
          type = MetaPath.readCode(path, offset);
          offset += MetaPath.codeLength(path, offset);
          // The key selector and type code are consumed before the empty check, so the offset is
          // consistent either way.
          if (map.size() == 0)
          {
            return null;
          }
          Map.Entry mapEntry = map.getEntry(this.levels[this.currentLevel].index);
          // Key selector 0 returns the entry's key as a value; any other selector returns the
          // entry's value.
          if (key == 0)
          {
            child = ElementFactory.INSTANCE.newValue(mapEntry.getKey());
          }
          else
          {
            child = (DataElement)mapEntry.getValue();
          }
          if (child == null)
          {
            // A null map value leaves nothing below it, so deeper levels are cleared.
            clearLowerHierarchy(this.currentLevel + 1);
          }
          else
          {
            type = child.getDataType().ordinal();
          }
          break;

        case List:
          collection = (CollectionField)dataElement;
          if (offset == path.length)
          {
            return transformDataElement(dataElement, mode);
          }
          int index = MetaPath.readCode(path, offset);
          offset += MetaPath.codeLength(path, offset);
          type = MetaPath.readCode(path, offset);
          offset += MetaPath.codeLength(path, offset);
          // A position request yields the list's current iteration index and records the list as
          // pending.
          if (type == DataType.POSITION_CODE)
          {
            setChildElementForCurrentLevel(path, dataElement, start);
            return ElementFactory.INSTANCE.newTyped(null, DataType.Position, Integer.valueOf(this.levels[this.currentLevel].index));
          }
          // Builds "[rowid,i1,i2,...]" from the row id and each level's index; row id 7 with level
          // 1 at index 2 and level 2 at index 0 gives "[7,2,0]".
          if (type == DataType.HIERARCHY_CODE)
          {
            this.pathBuilder.setLength(0);
            this.pathBuilder.append('[');
            this.dataRow.getMember(this.rowIdColumnName).appendText(this.pathBuilder, false);
            for (int n = 1; n <= this.currentLevel; n++)
            {
              this.pathBuilder.append(',').append(this.levels[n].index);
            }
            this.pathBuilder.append(']');
            return ElementFactory.INSTANCE.newTyped(null, DataType.Hierarchy, this.pathBuilder.toString());
          }
          if (collection.size() == 0)
          {
            return null;
          }
          // Index 0 means iterate: the item comes from this level's running index.
          if (index == 0)
          {
            this.levels[this.currentLevel].repeated = false;
            child = collection.get(this.levels[this.currentLevel].index);
          }
          else
          {
            // a non-zero index addresses a fixed, one-based position in the list
            index--;
            fixLevel = true;
            // Marking the level repeated makes itemCount return 1, so bumpCurrentRow never steps
            // through this list; a fixed index 3 reads item 2, and one past the end returns null.
            this.levels[this.currentLevel].repeated = true;
            if (index >= collection.size())
            {
              return null;
            }
            child = collection.get(index);
          }
          break;

        default:
          break;
        }
      }

      if (child != null)
      {
        // For row-typed steps, a UDT child is unwrapped, and an empty complex result counts as
        // missing.
        if (type == DataType.ROW_CODE)
        {
          if (child.getDataType() == DataType.UDT)
          {
            child = ((UdtElement)child).unwrap();
            if ((child.size() == 0) && (collection == dataElement))
            {
              collection = null;
            }
          }
          if ((child.getDataType().isComplex()) && (child.size() == 0))
          {
            child = null;
          }
        }
        else if ((!fixLevel) && ((type == DataType.LIST_CODE) || (type == DataType.SET_CODE)))
        {
          if (child.getDataType() == DataType.UDT)
          {
            child = ((UdtElement)child).unwrap();
          }
          if ((child.getDataType().isComplex()) && (child.size() == 0))
          {
            child = null;
          }
        }
      }
      if (dataType.getCategory() == 'c' && offset < path.length)
      {
        // each leading '^' refers one level further up the hierarchy
        int separators = MetaPath.readCode(path, offset);
        int i = 0;
        // Counts leading '^' marks after the code; i marks select the element entered i-1 levels
        // above the next one, so at depth 2 one mark picks levels[2] and two pick levels[1].
        while (i <= separators && path[(offset + i + 1)] == '^')
        {
          i++;
        }
        if (i > 0 && i <= this.currentLevel + 1)
        {
          child = this.levels[(this.currentLevel + 1 - i)].element;
          type = child.getDataType().ordinal();
        }
      }

      // Missing child: table lookups get the unwind placeholder for the expected type and record
      // the depth, while column reads get null.
      if (child == null)
      {
        if (mode == 0)
        {
          child = getEmptyDataType(type);
          this.emptyLevel = this.currentLevel;
        }
        setChildElementForCurrentLevel(path, dataElement, start);
        return child;
      }
      // A complex type code at this step makes the child itself the result, without descending
      // further.
      if (type >= DataType.COMPLEX_START_CODE)
      {
        setChildElementForCurrentLevel(path, dataElement, start);
        return child;
      }
      // For a container step the following code names the expected type of the child.
      if (type == DataType.CONTAINER_CODE)
      {
        int nextType = MetaPath.readCode(path, offset);
        if ((child.getDataType().ordinal() >= DataType.COMPLEX_START_CODE) && (nextType >= DataType.COMPLEX_START_CODE))
        {
          setChildElementForCurrentLevel(path, dataElement, start);
          return child;
        }
        // A complex child under a table that is a list of simples is wrapped in a one-item list.
        // That list is also added to the shared Row.
        if ((child.getDataType().ordinal() >= DataType.COMPLEX_START_CODE) && (isListOfSimples(query.getTableMeta())))
        {
          ListElement list = new ListElement(child.getName());
          list.add(child);
          this.dataRow.addMember(list);
          setChildElementForCurrentLevel(path, dataElement, start);
          return list;
        }
        if ((child.getDataType().ordinal() >= DataType.COMPLEX_START_CODE) && (nextType == DataType.LIST_CODE) && (offset + MetaPath.codeLength(path, offset) < path.length) && (MetaPath.readCode(path, offset + MetaPath.codeLength(path, offset)) == 1))
        {
          setChildElementForCurrentLevel(path, dataElement, start);
          return child;
        }
        // Only when the actual type matches the expected one does the walk continue past that
        // code; otherwise the unwind placeholder for the expected type is returned.
        if (child.getDataType().ordinal() == nextType)
        {
          return readDataElement(path, offset + MetaPath.codeLength(path, offset), child, mode);
        }
        return getEmptyDataType(nextType);
      }
      // A complex child with path left is turned whole into text or raw bytes for column reads,
      // and descended into for table lookups.
      if (child.getDataType().ordinal() >= DataType.COMPLEX_START_CODE)
      {
        switch (mode)
        {
        case 1:
          StringBuilder text = child.appendText(new StringBuilder(), false);
          child = ElementFactory.INSTANCE.newValue(text);
          break;

        case 2:
          ByteStringBuilder buffer = session.createRaw(new ByteStringBuilder(), child, false);
          child = ElementFactory.INSTANCE.newRaw(null, buffer.toBytes());
          break;

        case 0:
          child = readDataElement(path, offset, child, mode);
          break;

        default:
          break;
        }

      }
      else
        child = readDataElement(path, offset, child, mode);
      return child;
    }
    finally
    {
      // Undoes the descent on every exit, including early returns and exceptions; the Row start
      // never incremented the depth.
      if (dataType != DataType.Row)
      {
        this.currentLevel -= 1;
      }
    }
  }

  /**
   * True only when the table path ends in a list code and some column path has a complex,
   * non-position code at the offset one past the table path's length.
   */
  protected boolean isListOfSimples(TableMeta tableMeta)
  {
    if ((tableMeta == null) || (tableMeta.getMetaPath() == null))
    {
      return false;
    }
    byte[] tablePath = tableMeta.getMetaPath().getPath();
    int tableLastCode = MetaPath.readCode(tablePath, tablePath.length - 1);
    if (tableLastCode != DataType.LIST_CODE)
    {
      return false;
    }

    for (ColumnMetadata column : tableMeta.getColumns())
    {
      byte[] columnPath = column.getMetaPath().getPath();
      if (tablePath.length + 1 >= columnPath.length)
      {
        continue;
      }
      int nextLastCode = MetaPath.readCode(columnPath, tablePath.length + 1);
      if ((nextLastCode != DataType.POSITION_CODE) && (nextLastCode >= DataType.COMPLEX_START_CODE))
      {
        return true;
      }
    }

    return false;
  }

  /**
   * A UDT step whose next name starts with '^' reaches into an enclosing level rather than into
   * the child.
   */
  private static boolean isSubfieldExtraction(DataType t, byte[] path, int offset)
  {
    return (t == DataType.UDT) && 
      (offset < path.length) && 
      (MetaPath.readName(path, offset)[0] == '^');
  }

  /**
   * Advances the level indices like an odometer, deepest level first, skipping levels with no
   * items. It returns true as soon as one level still has items left. A level that runs out is
   * cleared along with all deeper ones, and tableElement is dropped before the next level up is
   * tried. With level 1 a list of 2 and level 2 a list of 3, indices go (0,0), (0,1), (0,2), then
   * (1,0).
   */
  private boolean bumpCurrentRow()
  {
    for (int n = this.levels.length - 1; n >= 0; n--)
    {
      int count = this.levels[n].itemCount();
      if (count <= 0)
        continue;
      if (count > ++this.levels[n].index)
      {
        return true;
      }
      this.tableElement = null;
      clearLowerHierarchy(n);
    }
    return false;
  }

  @Override
  public final boolean read()
  {
    // A closed reader stays closed until reopen.
    if (this._closed)
    {
      if (this.logger.isFinestLoggable())
      {
        this.logger.startLogMessage();
        this.logger.addLogPair("status", "closed");
        this.logger.log(Level.FINEST, "read");
      }
      return false;
    }

    // Skipped rows are fully read but never counted in rowsConsumed; running out while skipping
    // returns false without closing the reader here.
    while (this.rowsToSkip > 0)
    {
      if (!readOneRow())
      {
        if (this.logger.isFinestLoggable())
        {
          this.logger.startLogMessage();
          this.logger.addLogPair("status", "skipped");
          this.logger.log(Level.FINEST, "read");
        }
        return false;
      }
      this.rowsToSkip -= 1;
    }

    // The limit is checked before reading, so once rowsConsumed reaches rowLimit the reader closes
    // without fetching another row.
    if (this.rowsConsumed < this.rowLimit)
    {
      if (readOneRow())
      {
        this.rowsConsumed += 1;
        if (this.logger.isFinestLoggable())
        {
          this.logger.startLogMessage();
          this.logger.addLogPair("row", Integer.valueOf(this.rowsConsumed));

          this.logger.addSection("row");

          // Logging calls getData, so expression columns are evaluated again while the row is
          // logged.
          int i = 0;
          for (DataElement element : this.columnValues)
          {
            String name = element == null ? "" : element.getName();
            String value = (name == null || (!name.startsWith("ELLEFEN_AGGR")) )
                            ? String.valueOf(getData(i++)) : "{aggregated result not available for display}";
            this.logger.addLogPair(name, value);
          }
          this.logger.endSection();

          this.logger.log(Level.FINEST, "read");
        }
        return true;
      }

      if (this.logger.isFinestLoggable())
      {
        this.logger.startLogMessage();
        this.logger.addLogPair("status", "not found");
        this.logger.log(Level.FINEST, "read");
      }
      return false;
    }

    this._closed = true;
    if (this.logger.isFinestLoggable())
    {
      this.logger.startLogMessage();
      this.logger.addLogPair("status", "closing");
      this.logger.log(Level.FINEST, "read");
    }
    return false;
  }

  /**
   * Produces one result row in one of three ways: direct mode walks tablePath from the existing
   * Row, and with a table path each native row may yield several rows. Without a table path each
   * native row yields exactly one. It returns true for a row just read even when that row was the
   * last.
   */
  private boolean readOneRow()
  {
    if (this._closed)
    {
      return false;
    }
    if (this.directMode)
    {
      // Keep advancing until a position yields a table element; with nothing left the reader
      // closes.
      while (this.tableElement == null)
      {
        this.tableElement = readDataElement(this.tablePath, 0, null, 0);
        if ((this.tableElement == null) && (!bumpCurrentRow()))
        {
          this._closed = true;
          return false;
        }
      }

      readInternal();
      // Exhausted positions close the reader, but the row just read is still returned.
      if (!bumpCurrentRow()) this._closed = true;
      return true;
    }
    if (this.tablePath != null)
    {
      if (this.dataRow == null)
      {
        if (!readNativeRow())
        {
          this._closed = true;
          return false;
        }
      }
      // With skipRows a whole native row counts as one skipped row, whatever its nested contents.
      if (this.skipRows)
      {
        this.dataRow = null;
        return true;
      }

      while (this.tableElement == null)
      {
        this.tableElement = readDataElement(this.tablePath, 0, null, 0);
        // A simple value at the table path cannot hold columns, so it is treated as missing.
        if ((this.tableElement != null) && (this.tableElement.getDataType().isSimple()))
        {
          this.tableElement = null;
        }
        // When the current native row has no more positions, the next native row is fetched and
        // the search starts again.
        if (((this.tableElement == null) || (this.tableElement.getDataType().isSimple())) && 
            (!bumpCurrentRow()))
        {
          this.dataRow = null;
          if (!readNativeRow())
          {
            this._closed = true;
            return false;
          }
        }
      }

      readInternal();
      rowsUsed += 1;
      // Dropping dataRow makes the next call fetch a fresh native row.
      if (!bumpCurrentRow())
      {
        this.dataRow = null;
      }
      return true;
    }
    if (!readNativeRow())
    {
      this._closed = true;
      return false;
    }
    if (this.skipRows)
    {
      this.dataRow = null;
      return true;
    }

    return readInternal();
  }

  /**
   * Fills columnValues for the current position, one column at a time. Columns read raw become
   * bytes (mode 2) and all others text (mode 1). Values for echoed columns come from the result
   * set's page for the current command position, falling back to the field default.
   */
  private boolean readInternal()
  {
    initializePathCache();
    resetChildElements();

    int len = getFieldCount();
    Map<ColumnMetadata, Object> valuesAtPage;
    Map<ColumnMetadata, Object> page = ((this.resultSet != null) && ((valuesAtPage = this.resultSet.getValuesAt(getCurrentPageCommandPosition())) != null) &&
      (!valuesAtPage.isEmpty()) ? 
      valuesAtPage : null);
    // Each column starts at the depth current on entry unless it resumes from the pending
    // container.
    int keepLevel = this.currentLevel;
    boolean useKept = false;
    for (int i = 0; i < len; i++)
    {
      ColumnMetadata columnMeta = query.getColumn(i);
      int mode = columnMeta.isRawData() ? 2 : 1;

      MetaPath columnPath = getColumnMetaPath(columnMeta);
      DataElement dataElement = null;
      DataElement parent = null;
      int offset = 0;
      if (columnMeta.getField().isEchoed())
      {
        dataElement = materializeValueFromQuery(columnMeta, page);
      }
      else if ((this.pendingLevel > 0) && (!this.directMode) && (columnPath.matches(this.pendingPath, this.pendingOffset)))
      {
        parent = this.pendingElement;
        offset = this.pendingOffset;
        this.currentLevel = (this.pendingLevel - 1);
        useKept = true;
      }
      else
      {
        this.currentLevel = keepLevel;
      }
      // An echoed column with neither a page value nor a default is read from its path like any
      // other column.
      if (dataElement == null)
      {
        if (this.directMode)
        {
          // Root columns are read from the Row at depth 0. Other columns are read from
          // tableElement, skipping the table path prefix only when the column path is longer than
          // it.
          if (columnMeta.isRootColumn())
          {
            this.currentLevel = 0;
            dataElement = readDataElement(columnPath.getPath(), 0, null, mode);
          }
          else if (this.tableElement != null)
          {
            this.currentLevel = (this.emptyLevel - 1);
            int qualifier = 0;
            if (this.tablePath != null)
            {
              byte[] path = columnPath.getPath();
              if (path.length > this.tablePath.length)
              {
                qualifier = this.tablePath.length;
              }
            }
            dataElement = readDataElement(columnPath.getPath(), qualifier, this.tableElement, mode);
            this.currentLevel = 0;
          }
        }
        else
        {
          dataElement = readDataElement(columnPath.getPath(), offset, parent, mode);
        }
      }
      try
      {
        this.columnValues[i] = dataElement;
      }
      catch (ArrayStoreException ae)
      {
        throw ErrorFactory2.newException(null, ae, 9947, new Object[] { dataElement == null ? "" : dataElement.getDataType().name(), columnMeta.getColumnType().name(), columnMeta.getTable().getName() + '.' + columnMeta.getName() });
      }
    }
    if (useKept)
    {
      this.currentLevel = keepLevel;
    }
    return true;
  }

  /**
   * A page value is typed by the column's type, and a default string is parsed by ElementFactory;
   * null when neither exists.
   */
  protected DataElement materializeValueFromQuery(ColumnMetadata column, Map<ColumnMetadata, Object> page)
  {
    if (page != null)
    {
      Object val = page.get(column);
      if (val != null)
      {
        return ElementFactory.INSTANCE.newTyped(column.getField().getName(), column.getColumnType(), val);
      }
    }

    String defaultValue = getFieldDefaultValue(column.getField());
    if (defaultValue != null)
    {
      return ElementFactory.INSTANCE.fromString(column.getField().getName(), defaultValue);
    }

    return null;
  }

  protected String getFieldDefaultValue(BaseMetaField field)
  {
    return field.getDefaultValue();
  }

  /**
   * One Row object is shared by this reader and all its nested readers.
   */
  protected Row newDataRow()
  {
    setDataRowInNestedReaders(new Row());
    return this.dataRow;
  }

  private void setDataRowInNestedReaders(Row dataRow)
  {
    this.dataRow = dataRow;
    if (this.nestedReaders != null)
    {
      for (FactoryContext reader : this.nestedReaders)
      {
        reader.setDataRowInNestedReaders(dataRow);
      }
    }
  }

  /**
   * Default position -1; subclasses with paged results return the position whose values the result
   * set holds.
   */
  protected int getCurrentPageCommandPosition()
  {
    return -1;
  }

  /**
   * Returns false when no native rows remain. readOneRow then reads columns from dataRow, so a
   * true result must leave the new row there, for example through newDataRow.
   */
  protected abstract boolean readNativeRow();

  /**
   * Per-depth iteration state: the element entered at that depth, the index of the current item in
   * it, and whether a fixed list index pins it to one item.
   */
  static class LevelState
  {
    DataElement element;
    int index;
    boolean repeated;

    /**
     * Pinned levels count as one item and empty levels as none. Collection types between the two
     * type-code bounds count their size, and anything else counts as one.
     */
    int itemCount()
    {
      if (this.repeated)
        return 1;
      if (this.element == null)
        return 0;
      int typeCode = this.element.getDataType().ordinal();
      if ((typeCode > DataType.COLLECTION_FLOOR_CODE) && (typeCode < DataType.COMPLEX_START_CODE))
        return this.element.size();
      return 1;
    }

    /**
     * First entry takes the element and restarts at index 0. Re-entry with an element of the same
     * name swaps the element but keeps the index. An element with another name is ignored until
     * the level is cleared.
     */
    void enter(DataElement dataElement)
    {
      if (this.element == null)
      {
        this.index = 0;
        this.element = dataElement;
      }
      else if (Objects.equals(dataElement.getName(), this.element.getName()))
      {
        this.element = dataElement;
      }
    }

    void clear()
    {
      this.element = null;
      this.index = 0;
      this.repeated = false;
    }
  }

  /** Rows handed out so far by this reader. */
  protected int rowsUsed;

  /** Name of the table object's row id field (the document key), or null when it has none. */
  private static String rowIdFieldName(TableMeta tableMeta)
  {
    // No table metadata or meta object means no row id.
    if (tableMeta == null || tableMeta.getMetaObject() == null)
      return null;
    // The first child that is a BaseMetaField flagged as row id wins.
    for (com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaField f : tableMeta.getMetaObject().children())
      if (f instanceof com.welrovo.jdbc.mongodb.phoenix.api.metadata.BaseMetaField
          && ((com.welrovo.jdbc.mongodb.phoenix.api.metadata.BaseMetaField) f).isRowId())
        return f.getName();
    return null;
  }
}
