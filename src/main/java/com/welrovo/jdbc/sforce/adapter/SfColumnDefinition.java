/*
 * Turns one column definition from a CREATE TABLE statement into a CustomField for the remote
 * service, and turns stored column metadata back into definition text. parseAnsi reads the type
 * name, an optional length and scale, and then the modifiers NULL, NOT NULL, EXT_ID, DEFAULT and
 * START WITH, checking each against the per-SOAP-type predicate helpers. The results build up in
 * customField and in the nameColumn, standardColumn and idColumn flags. The callbacks
 * setPrimaryKeyConstraint, setReferencingConstraint, setUniqueConstraint and finishParse then
 * change that same customField, so they depend on parseAnsi having run first. The static build
 * methods go the other way and use the same predicates to decide which length, scale and modifiers
 * to write.
 */
package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.phoenix.api.ConnectionContext;
import com.welrovo.jdbc.sforce.phoenix.api.ErrorFactory;
import com.welrovo.jdbc.sforce.phoenix.api.SfException;
import com.welrovo.jdbc.sforce.phoenix.api.io.ColumnDefinitionBase;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.ColumnMeta;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.ReferenceMeta;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.ReferencedTable;
import com.welrovo.jdbc.sforce.phoenix.api.parser.ParseValue;
import com.welrovo.jdbc.sforce.phoenix.api.parser.ParserInput;
import com.welrovo.jdbc.sforce.phoenix.api.parser.ParserState;
import com.welrovo.jdbc.sforce.soap.SoapFieldType;
import com.welrovo.jdbc.sforce.soap.structs.CustomField;

import java.util.HashMap;
import java.util.List;

class SfColumnDefinition extends ColumnDefinitionBase implements SfTypes
{
  static String footprint = "$Revision$";

  /**
   * These keywords are written by buildNativeDefinition; UNIQUE is also written by
   * buildAnsiConstraintDefinition.
   */
  private static final String requiredKeyword = "REQUIRED";
  private static final String uniqueKeyword = "UNIQUE";
  private static final String masterDetailKeyword = "MASTERDETAIL";
  private static final String lookupKeyword = "LOOKUP";

  private static final String booleanTypeName = "BOOLEAN";
  private static final String decimalTypeName = "DECIMAL";
  private static final String integerTypeName = "INTEGER";
  private static final String varcharIgnoreCaseTypeName = "VARCHAR_IGNORECASE";
  private static final String varcharTypeName = "VARCHAR";

  /**
   * Maps ANSI type names to the external native names passed to the type factory; both VARCHAR
   * variants map to TEXT. Names not in the map are looked up unchanged.
   */
  private static final HashMap<String, String> nativeTypeNames = new HashMap<String, String>();
  /**
   * Holds the field description built by parseAnsi; the constraint callbacks and finishParse keep
   * changing it, and getCustomField hands it out.
   */
  private final CustomField customField = new CustomField();
  /**
   * The table's native name with the namespace prefix added when one is set;
   * setReferencingConstraint uses it to build the relationship label.
   */
  private String objectName;
  /**
   * Stays null until setReferencingConstraint runs; finishParse relies on that null to tell an
   * unreferenced lookup column.
   */
  private ReferencedTable referencing;
  /**
   * These three flags come from the table metadata, keyed by the upper-cased column name, and are
   * set in parseAnsi.
   */
  boolean nameColumn;
  boolean standardColumn;
  boolean idColumn;
  /**
   * Set from the resolved SfType in parseAnsi; finishParse may overwrite it with 22, and
   * setPrimaryKeyConstraint uses it in its error message.
   */
  private int nativeTypeId;
  /**
   * Taken from the connection's factory in parseAnsi; the static builders use
   * SfTypeFactory.INSTANCE instead.
   */
  private SfTypeFactory typeFactory;


  static
  {
    nativeTypeNames.put(booleanTypeName, "CHECKBOX");
    nativeTypeNames.put(decimalTypeName, "NUMBER");
    nativeTypeNames.put(integerTypeName, "INT");
    nativeTypeNames.put(varcharIgnoreCaseTypeName, "TEXT");
    nativeTypeNames.put(varcharTypeName, "TEXT");
  }


  CustomField getCustomField()
  {
    return customField;
  }


  /**
   * These are the types that take both a precision and a scale; getMaxLength caps their precision
   * at 18.
   */
  private static boolean isNumeric(SoapFieldType soapType)
  {
    if (soapType == SoapFieldType.PERCENT ||
        soapType == SoapFieldType.NUMBER ||
        soapType == SoapFieldType.CURRENCY)
    {
      return true;
    }
    return false;
  }


  /**
   * These string types carry a declared length, which customField records through setLength.
   */
  private static boolean isStringWithLength(SoapFieldType soapType)
  {
    if (soapType == SoapFieldType.TEXT ||
        soapType == SoapFieldType.ENCRYPTED_TEXT ||
        soapType == SoapFieldType.LONG_TEXT_AREA ||
        soapType == SoapFieldType.HTML)
    {
      return true;
    }
    return false;
  }


  /**
   * Long strings are the most restricted: no NOT NULL, no UNIQUE, no EXT_ID, and a length of at
   * least 256.
   */
  private static boolean isLongString(SoapFieldType soapType)
  {
    if (soapType == SoapFieldType.LONG_TEXT_AREA ||
        soapType == SoapFieldType.HTML)
    {
      return true;
    }
    return false;
  }


  /**
   * Accepts the same set of types as requiresPrecisionCreateParam. parseAnsi handles the native
   * decimal type (id 9) separately, so that type is exempt from both checks.
   */
  private static boolean acceptsPrecisionCreateParam(SoapFieldType soapType)
  {
    if (isNumeric(soapType))
    {
      return true;
    }
    if (isStringWithLength(soapType))
    {
      return true;
    }
    return false;
  }


  private static boolean acceptsScaleCreateParam(SoapFieldType soapType)
  {
    if (isNumeric(soapType))
    {
      return true;
    }
    return false;
  }


  private static boolean requiresPrecisionCreateParam(SoapFieldType soapType)
  {
    if (isNumeric(soapType))
    {
      return true;
    }
    if (isStringWithLength(soapType))
    {
      return true;
    }
    return false;
  }


  /**
   * NOT NULL handling for the rejected types: LOOKUP turns into MASTER_DETAIL, long strings raise
   * an error, and CHECKBOX, AUTO_NUMBER and MASTER_DETAIL are left unchanged.
   */
  private static boolean acceptsRequired(SoapFieldType soapType)
  {
    if (isLongString(soapType) ||
        soapType == SoapFieldType.CHECKBOX ||
        soapType == SoapFieldType.AUTO_NUMBER ||
        soapType == SoapFieldType.MASTER_DETAIL ||
        soapType == SoapFieldType.LOOKUP)
      return false;
    return true;
  }


  private static boolean acceptsUnique(SoapFieldType soapType)
  {
    if (isLongString(soapType))
      return false;
    return true;
  }


  private static boolean acceptsExtId(SoapFieldType soapType)
  {
    if (isLongString(soapType))
      return false;
    return true;
  }


  /**
   * Returns 0 for any type outside these groups. parseAnsi rejects a parameter list for such types
   * before it reaches the length check, so the 0 never serves as a limit there.
   */
  private static int getMaxLength(SoapFieldType soapType)
  {
    int maxLength = 0;
    if (isNumeric(soapType))
    {
      maxLength = 18;
    }
    else if (soapType == SoapFieldType.TEXT)
    {
      maxLength = 255;
    }
    else if (soapType == SoapFieldType.ENCRYPTED_TEXT)
    {
      maxLength = 175;
    }
    else if (isLongString(soapType))
    {
      maxLength = 131072;
    }
    return maxLength;
  }


  /**
   * Expects input to be on the column-name token and leaves it on the token that ends the column.
   * It casts context to SfSession, the factory to SfFactory and the table metadata to SfMetaData.
   */
  @Override
  public void parseAnsi(ConnectionContext context, ReferencedTable table,
    String columnName, ParserInput input) throws SfException
  {
    typeFactory = ((SfFactory) context.getFactory()).
      getTypeFactory();
    SfSession sfSession = (SfSession) context;
    SfMetaData tableMeta = (SfMetaData) table.getMetaNative();
    String customPrefix = sfSession.getNamespacePrefix();
    String tableNativeName = table.getNativeName();
    String relationshipName = null;
    String label = columnName;
    // Task and Event columns live on the ACTIVITY object. For a table "task" and column "Foo", the
    // label is "TASK.Foo" and the full name is "ACTIVITY.Foo__c"; objectName keeps the original
    // table name.
    if (tableNativeName != null)
    {
      tableNativeName = tableNativeName.toUpperCase();
      if ("TASK".equals(tableNativeName) ||
        "EVENT".equals(tableNativeName))
      {
        label = tableNativeName + "." + columnName;
        tableNativeName = "ACTIVITY";
      }
    }
    String customTbleName;
    // Example with prefix "ns" and table "Account": objectName becomes "ns__Account", while the
    // full name uses the upper-cased name, "ns__ACCOUNT.Col__c".
    if (customPrefix != null && customPrefix.length() > 0)
    {
      objectName = customPrefix + "__" + table.getNativeName();
      customTbleName =  customPrefix + "__" + tableNativeName;
    }
    else
    {
      objectName = table.getNativeName();
      customTbleName = tableNativeName;
    }
    String upperCaseColumnName = columnName.toUpperCase();
    // We want to find the real definitions for name, standard, and id columns.
    nameColumn = tableMeta.isNameColumn(upperCaseColumnName);
    standardColumn = tableMeta.isStandardColumn(upperCaseColumnName);
    idColumn = tableMeta.isIdColumn(upperCaseColumnName);
    customField.setLabel(label);
    customField.setFullName(customTbleName + "." + columnName + "__c");
    setName(columnName);
    // Moves past the column name so that peek returns the type name.
    input.advance();
    ParseValue parseValue2;
    String typeName = input.peek().getString();
    boolean numericLengthKey = false;
    int len = 0;
    int scale = 0;
    boolean nativeDecimalType = false;
    // Keeps the name as written, so that the 9515 errors report the user's type name rather than
    // its mapped form.
    String nativeType = typeName;
    // A VARCHAR or VARCHAR_IGNORECASE name is replaced by TEXT, and numericLengthKey is set so
    // that a length over 255 can later promote the field to a long text area.
    if (nativeTypeNames.containsKey(typeName))
    {
      String typeKey = typeName;
      typeName = nativeTypeNames.get(typeKey);
      if (typeKey.equals(varcharTypeName) ||
        typeKey.equals(varcharIgnoreCaseTypeName))
      {
        numericLengthKey = true;      
      }
    }
    SfType sfType = typeFactory.getTypeByExternalNativeName(typeName);
    if (sfType == null)
    {
      throw sfSession.getError().newException(null, 9515,
        new Object[]{nativeType});
    }
    nativeTypeId = sfType.getNativeTypeId();
    // Type id 9 is given a fixed length of 9, and any parameter list on it is rejected below.
    if (nativeTypeId == 9)
    {
      nativeDecimalType = true;
      len = 9;
    }
    SoapFieldType soapFieldType = sfType.getSOAPType();
    // Types without a SOAP type are handled here: id 4 becomes LOOKUP, and id 13 is allowed only
    // on the id column. For id 13 the method returns early, so the modifier loop never runs and
    // customField never gets a SOAP type.
    if (soapFieldType == null)
    {
      if (nativeTypeId == 4)
      {
        soapFieldType = SoapFieldType.LOOKUP;
      }
      else
      {
        if (nativeTypeId == 13)
        {
          // Only the id column may use this type; it accepts an optional PRIMARY KEY
          if (!idColumn)
          {
            throw sfSession.sfError.idRestrictedType(
              tableMeta.getRowIdColumnName());
          }
          input.advance();
          if (input.acceptKeyword(214))
          {
            input.acceptKeyword(427);
          }
          String comma = input.peek().getString();
          if (!comma.equals(",")
            && !comma.equals(")"))
          {
            throw input.unexpectedToken(comma);
          }
          return;
        }
        throw sfSession.sfError.newException(null, 9515,
          new Object[]{nativeType});
      }
    }
    input.advance();
    // When the parameter section is present, it reads the length and an optional scale; for
    // numeric types the length is the precision.
    if (input.acceptKeyword(816))
    {
      if (nativeDecimalType ||
        !acceptsPrecisionCreateParam(soapFieldType))
      {
        throw input.unexpectedToken("(");
      }
      len = input.readInt();
      if (len < 0)
      {
        throw sfSession.sfError.newError(5592);
      }
      // Example: VARCHAR(300) becomes LONG_TEXT_AREA with length 300, which is allowed because it
      // lies between 256 and 131072. VARCHAR(200) stays TEXT, whose limit is 255. A plain
      // TEXT(300) is rejected because numericLengthKey is false.
      if (numericLengthKey && len > 255)
      {
        soapFieldType = SoapFieldType.LONG_TEXT_AREA;
      }
      if (len > getMaxLength(soapFieldType))
      {
        throw sfSession.sfError.newError(5592);
      }
      if (isLongString(soapFieldType) && len < 256)
      {
        throw sfSession.sfError.newError(5592);
      }
      if (input.acceptKeyword(804))
      {
        if (!acceptsScaleCreateParam(soapFieldType))
        {
          input.skipScaleParam();
        }
        scale = input.readInt();
      }
      input.acceptKeyword(802);
    }
    else if (!nativeDecimalType && requiresPrecisionCreateParam(soapFieldType))
    {
      throw sfSession.sfError.newError(5599);
    }
    // The scale must be smaller than the precision: NUMBER(5,2) is kept, while NUMBER(5,5) and
    // NUMBER(5) with scale 0 against len 5 pass only when scale < len, so (5,5) raises 9535.
    if (isNumeric(soapFieldType))
    {
      if (scale >= len)
      {
        throw sfSession.sfError.newError(9535);
      }
      customField.setPrecision(len);
      customField.setScale(scale);
    }
    if (isStringWithLength(soapFieldType))
    {
      customField.setLength(len);
    }
    // Sets per-type presentation defaults. The checkbox default "false" can still be replaced by a
    // DEFAULT modifier in the loop below.
    if (soapFieldType == SoapFieldType.LONG_TEXT_AREA)
    {
      customField.setVisibleLines(3);
    }
    else if (soapFieldType == SoapFieldType.HTML)
    {
      customField.setVisibleLines(11);
    }
    else if (soapFieldType == SoapFieldType.CHECKBOX)
    {
      customField.setDefaultValue("false");
    }
    else if (soapFieldType == SoapFieldType.ENCRYPTED_TEXT)
    {
      customField.setMaskChar("asterisk");
      customField.setMaskType("all");
    }
    // Reads modifiers until a comma, a closing parenthesis or an empty token at the end of input.
    // Each branch consumes its own tokens, and any other word raises an unexpected-token error.
    String comma = input.peek().getString();
    while (!comma.equals(",") &&
      !comma.equals(")") && comma.length() != 0)
    {
      if (comma.equals("NULL"))
      {
        input.advance();
        customField.setRequired(false);
      }
      else if (comma.equals("NOT"))
      {
        input.advance();
        input.acceptKeyword(186);
        if(soapFieldType == SoapFieldType.LOOKUP)
        {
          soapFieldType = SoapFieldType.MASTER_DETAIL;
        }
        else if (acceptsRequired(soapFieldType))
        {
          customField.setRequired(true);
        }
        else if (isLongString(soapFieldType))
        {
          throw sfSession.sfError.badModifierForType("NOT NULL", nativeType);
        }
      }
      else if (comma.equals("EXT_ID"))
      {
        input.advance();
        if (!acceptsExtId(soapFieldType))
        {
          throw sfSession.sfError.badModifierForType("EXT_ID", nativeType);
        }
        customField.setExternalId(true);
      }
      else if (comma.equals("DEFAULT"))
      {
        // For types flagged with useCustomLengthForDefault, the value is evaluated and formatted
        // with a copy sized to the declared length. Parsing still uses the original template. A
        // null result leaves the current default in place.
        SfType sfType2 = sfType;
        if (sfType2.useCustomLengthForDefault())
        {
          sfType2 = typeFactory.copyType(nativeTypeId,
            nativeTypeId, Long.valueOf(len), null, null);
        }
        input.advance();
        parseValue2 = input.parseValue(sfType.getTypeTemplate());
        int type = parseValue2.getType();
        if (type == 1)
        {
          SfAccessor accessor =
            (SfAccessor) sfType2.getAccessor();
          Object obj = parseValue2.evaluate(context, sfType2.getTypeTemplate());
          if (obj != null)
          {
            customField.setDefaultValue(
              accessor.formatValueForDefaultValue(obj, null, null));              
          }
        }
        else if (type == 28)
        {
          if (parseValue2.matches(661))
          {
            customField.setDefaultValue("TODAY()");
          }
          else if (parseValue2.matches(716) ||
            parseValue2.matches(67))
          {
            customField.setDefaultValue("NOW()");
          }
          else
          {
            throw sfSession.sfError.newError(9046);
          }
        }
        else
        {
          throw sfSession.sfError.newError(9046);
        }
      }
      else if (comma.equals("START"))
      {
        // The start number is read before the type check so that the tokens are consumed; only
        // AUTO_NUMBER accepts it.
        input.advance();
        input.acceptKeyword(319);
        int startNumber = input.readInt();
        if (soapFieldType != SoapFieldType.AUTO_NUMBER)
        {
          throw sfSession.sfError.badModifierForType("START WITH", nativeType);
        }
        customField.setStartingNumber(Integer.valueOf(startNumber));
      }
      else
      {
        throw input.unexpectedToken(comma);
      }
      comma = input.peek().getString();
    }
    // Stored only after the loop, because NOT NULL can change a lookup into MASTER_DETAIL.
    customField.setSoapType(soapFieldType);
    // A name column must be AUTO_NUMBER or TEXT(80). A standard column must keep the type id the
    // table metadata expects, and the error names that expected type.
    if (nameColumn)
    {
      if (!isValidNameColumnDefinition())
      {
        throw sfSession.sfError.newError(9519);
      }
    }
    else if (standardColumn)
    {
      int correctTypeId = tableMeta.getStandardColumnType(columnName);
      if (nativeTypeId != correctTypeId)
      {
        throw sfSession.sfError.badTypeForStandardColumn(columnName,
          typeFactory.getType(correctTypeId).getExternalNativeName());        
      }
    }
  }


  /**
   * Reads the type back from customField, so it gives a correct answer only after parseAnsi has
   * stored the SOAP type.
   */
  private boolean isValidNameColumnDefinition()
  {
    SoapFieldType soapFieldType = customField.getSoapType();
    return soapFieldType == SoapFieldType.AUTO_NUMBER ||
      (soapFieldType == SoapFieldType.TEXT && customField.getLength() == 80);
  }


  void parseNative(ConnectionContext clientConnection,
    ReferencedTable table, String columnName, ParserState state)
    throws SfException
  {
  }


  /**
   * Writes "name TYPE[(len[,scale])] [NOT NULL] [EXT_ID] [DEFAULT value]". Type ids 1 and 2 are
   * written as type 8. Numeric types print their precision, and string types print their length.
   * For example, a nullable numeric field with precision 10 and scale 2 gives "Amt <type>(10,2)".
   * The default value is appended exactly as stored.
   */
  static void buildAnsiColumnDefinition(StringBuilder sql, ColumnMeta column)
    throws SfException
  {
    sql.append(column.getName());
    sql.append(" ");
    SfMetaField field = (SfMetaField) column.getMetaField();
    int nativeTypeId = field.getNativeTypeId();
    if (nativeTypeId == 1 || nativeTypeId == 2)
    {
      nativeTypeId = 8;
    }
    SfType sfType = SfTypeFactory.INSTANCE.getType(nativeTypeId);
    sql.append(sfType.getExternalNativeName());
    boolean required = !field.isNullable();
    SoapFieldType soapFieldType = sfType.getSOAPType();
    // Id 13 stops right after the type name. A non-nullable id 4 writes its own NOT NULL here; the
    // general NOT NULL below then skips it because acceptsRequired is false for both relationship
    // types.
    if (soapFieldType == null)
    {
      if (nativeTypeId == 13)
      {
        return;
      }
      if (nativeTypeId != 4)
        throw ErrorFactory.error(9515,
          field.getNativeTypeName());
      if (required)
      {
        soapFieldType = SoapFieldType.MASTER_DETAIL;
        sql.append(' ');
        sql.append("NOT");
        sql.append(' ');
        sql.append("NULL");
      }
      else
      {
        soapFieldType = SoapFieldType.LOOKUP;
      }
    }
    else
    {
      boolean numericLengthFlag = isNumeric(soapFieldType);
      boolean nativeDecimalType = nativeTypeId == 9;
      if (!nativeDecimalType && acceptsPrecisionCreateParam(soapFieldType))
      {
        sql.append("(");
        int length = field.getLength();
        if (numericLengthFlag)
        {
          length = field.getPrecision();
        }
        sql.append(length);
        if (acceptsScaleCreateParam(soapFieldType))
        {
          sql.append(",");
          sql.append(field.getScale());
        }
        sql.append(")");
      }
    }
    if (required && acceptsRequired(soapFieldType))
    {
      sql.append(" ");
      sql.append("NOT");
      sql.append(" ");
      sql.append("NULL");
    }
    if (field.isExternalId() && acceptsExtId(soapFieldType))
    {
      sql.append(" ");
      sql.append("EXT_ID");
    }
    String defaultValue = field.getDefaultValue();
    if (defaultValue != null)
    {
      sql.append(" ");
      sql.append("DEFAULT");
      sql.append(" ");
      sql.append(defaultValue);
    }
  }


  /**
   * Appends a table-level constraint with a leading ", ", for example ", PRIMARY KEY (Id)".
   * Standard columns other than id 13 get no constraint. For a lookup, only the first reference is
   * used and the row-id column name comes from the owner metadata; if there is no reference, the
   * method raises 9265.
   */
  static void buildAnsiConstraintDefinition(StringBuilder sql, ColumnMeta column)
    throws SfException
  {
    SfMetaField field = (SfMetaField) column.getMetaField();
    SfMetaData owner = (SfMetaData) field.getOwner().getMetaData();
    int nativeTypeId = field.getNativeTypeId();
    if (nativeTypeId == 13)
    {
      sql.append(", ");
      sql.append("PRIMARY");
      sql.append(" ");
      sql.append("KEY");
      sql.append(" (");
      sql.append(column.getName());
      sql.append(")");
    }
    else if (!owner.isStandardColumn(column.getName()))
    {
      if (nativeTypeId == 4)
      {
        sql.append(", ");
        sql.append("FOREIGN");
        sql.append(" ");
        sql.append("KEY");
        sql.append(" (");
        sql.append(column.getName());
        sql.append(")");
        sql.append(" ");
        sql.append("REFERENCES");
        sql.append(" ");
        List<ReferenceMeta> refs = column.getTable().getMetaMap().
          getReferencesTo(column);
        if (refs.isEmpty())
        {
          throw ErrorFactory.error(9265,
            column.getName());
        }
        else
        {
          sql.append(refs.get(0).getTable().getName());
          sql.append(" (");
          sql.append(owner.getRowIdColumnName());
          sql.append(")");
        }
      }
      else if (field.isUnique())
      {
        SfType sfType = SfTypeFactory.INSTANCE.getType(nativeTypeId);
        if (acceptsUnique(sfType.getSOAPType()))
        {
          sql.append(", ");
          sql.append(uniqueKeyword);
          sql.append(" (");
          sql.append(column.getName());
          sql.append(")");
        }
      }
    }
  }


  /**
   * Native form: reference fields write MASTERDETAIL or LOOKUP followed by the first referenced
   * table's name inside the definition itself. Required and unique are written as REQUIRED and
   * UNIQUE rather than as NOT NULL and a separate constraint. Relationship types accept no
   * precision, so they never get a parameter list.
   */
  static void buildNativeDefinition(StringBuilder sql, ColumnMeta column)
    throws SfException
  {
    sql.append(column.getName());
    sql.append(" ");
    SfMetaField field = (SfMetaField) column.getMetaField();
    int nativeTypeId = field.getNativeTypeId();
    if (nativeTypeId == 1 || nativeTypeId == 2)
    {
      nativeTypeId = 8;
    }    
    SfType sfType = SfTypeFactory.INSTANCE.getType(nativeTypeId);
    sql.append(sfType.getExternalNativeName());
    sql.append(" ");
    boolean refId = field.isRefId();
    boolean required = !field.isNullable();
    SoapFieldType soapFieldType;
    if (refId)
    {
      if (required)
      {
        soapFieldType = SoapFieldType.MASTER_DETAIL;
        sql.append(masterDetailKeyword);
      }
      else
      {
        soapFieldType = SoapFieldType.LOOKUP;
        sql.append(lookupKeyword);
      }
      sql.append(' ');
      List<ReferenceMeta> refs = column.getTable().getMetaMap().
        getReferencesTo(column);
      if (refs.isEmpty())
      {
        throw ErrorFactory.error(9265,
          column.getName());
      }
      else
      {
        sql.append(refs.get(0).getTable().getName());
      }
    }
    else
    {
      soapFieldType = sfType.getSOAPType();
      if (soapFieldType == null)
      {
        throw ErrorFactory.error(9515,
          field.getNativeTypeName());
      }
    }
    boolean numericLengthFlag = isNumeric(soapFieldType);
    boolean nativeDecimalType = nativeTypeId == 9;
    if (!nativeDecimalType && acceptsPrecisionCreateParam(soapFieldType))
    {
      sql.append("(");
      int length = field.getLength();
      if (numericLengthFlag)
      {
        length = field.getPrecision();
      }
      sql.append(length);
      if (acceptsScaleCreateParam(soapFieldType))
      {
        sql.append(",");
        sql.append(field.getScale());
      }
      sql.append(")");
    }
    if (required && acceptsRequired(soapFieldType))
    {
      sql.append(" ");
      sql.append(requiredKeyword);
    }
    if (field.isUnique() && acceptsUnique(soapFieldType))
    {
      sql.append(" ");
      sql.append(uniqueKeyword);
    }
    if (field.isExternalId() && acceptsExtId(soapFieldType))
    {
      sql.append(" ");
      sql.append("EXT_ID");
    }
    String defaultValue = field.getDefaultValue();
    if (defaultValue != null)
    {
      sql.append(" ");
      sql.append("DEFAULT");
      sql.append(" ");
      sql.append(defaultValue);
    }
  }


  /**
   * Reports the id status from the table metadata, whether or not a PRIMARY KEY clause was
   * written.
   */
  @Override
  public boolean isPrimaryKey()
  {
    return idColumn;
  }


  /**
   * Only the id column may carry a primary key; any other column raises 9515 with the name of its
   * own type.
   */
  @Override
  public void setPrimaryKeyConstraint() throws SfException
  {
    if (!idColumn)
      throw ErrorFactory.error(9515,
        SfTypeFactory.INSTANCE.getType(nativeTypeId).getExternalNativeName());
  }


  /**
   * A TEXT(18) column that gets a reference becomes a relationship: MASTER_DETAIL with
   * relationship order 0 when isMasterDetail is true, otherwise LOOKUP, and its length and
   * required flag are cleared. Any type other than the two relationship types raises 9515. For
   * objectName "ns__Order__c" and column "Cust", the label and alias become "ns__OrderCust", cut
   * to at most 40 characters.
   */
  @Override
  public void setReferencingConstraint(ReferencedTable referencing)
    throws SfException
  {
    this.referencing = referencing;
    SoapFieldType soapFieldType = customField.getSoapType();
    if (soapFieldType == SoapFieldType.TEXT && customField.getLength() == 18)
    {
      // A TEXT(18) column becomes a lookup or master-detail relationship
      customField.setLength(null);
      Boolean masterDetail = customField.isMasterDetail();
      SoapFieldType newType;
      if(masterDetail != null && masterDetail.booleanValue())
      {
        customField.setRelationshipOrder(0);
        newType = SoapFieldType.MASTER_DETAIL;
      }
      else
      {
        newType = SoapFieldType.LOOKUP;
      }
      customField.setRequired((Boolean) null);
      customField.setSoapType(newType);
    }
    else if (soapFieldType != SoapFieldType.MASTER_DETAIL &&
      soapFieldType != SoapFieldType.LOOKUP)
    {
      throw ErrorFactory.error(9515,
        soapFieldType.toString());
    }
    customField.setRelationshipName(this.referencing.getNativeName());
    String on = objectName;
    if (on.endsWith("__c"))
    {
      on = on.substring(0, on.length() - 3);
    }
    String relName = on + getName();
    if (relName.length() > 40)
    {
      relName = relName.substring(0, 40);
    }
    customField.setRelationshipLabel(relName);
    customField.setRelationshipAlias(relName);
  }


  /**
   * For long text and HTML types the request leaves customField unchanged.
   */
  @Override
  public void setUniqueConstraint() throws SfException
  {
    if (acceptsUnique(customField.getSoapType()))
    {
      customField.setUnique(true);
    }
  }


  @Override
  public ReferencedTable getReferencing()
  {
    return referencing;
  }


  /**
   * A non-standard column of type id 4 that never received a referencing constraint is stored as
   * TEXT(18) with native id 22. This must run after every setReferencingConstraint call for the
   * column.
   */
  @Override
  public void finishParse(ConnectionContext context) throws SfException
  {
    if (nativeTypeId == 4 && referencing == null &&
      !standardColumn)
    {
      customField.setSoapType(SoapFieldType.TEXT);
      nativeTypeId = 22;
      customField.setLength(18);
    }
  }

}
