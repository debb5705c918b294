package com.welrovo.jdbc.informix;

import com.welrovo.jdbc.informix.base.BaseExceptions;
import com.welrovo.jdbc.informix.base.ColumnInfo;
import com.welrovo.jdbc.informix.base.ColumnValue;
import com.welrovo.jdbc.informix.sqli.SQLICommunication;
import com.welrovo.jdbc.informix.util.CodePageUtil;
import com.welrovo.jdbc.informix.util.IfxPacketReader;
import com.welrovo.jdbc.informix.util.SQLIException;
import com.welrovo.jdbc.informix.util.UtilDebug;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Column metadata filled from SQLI describe messages or from a type spec string; applyTypeCode
 * turns typeCode, extendedType and typeLength into the JDBC attributes.
 */
public class InformixColumn extends ColumnInfo {
    /**
     * @exclude
     * Revision string.
     */
    private static String footprint = "$Revision$"; //$NON-NLS-1$

    public int ordinal;                 // Column number.

    public int typeLength;              // Type length from the describe message.
    public ColumnValue descriptor;      // Holds a descriptor for extended data types, like LOBs.

    // Values read from the describe message.
    public int offset;                  // Offset of the column's text in the value buffer.
    public int nameOffset;              // Offset of the name string.
    public int typeCode;                // Informix-specific type code from explicit describe.
    public int extendedType;            // Further distinguishes data types 40 and 41.

    public int ownerId;                 // Owner id from the describe message.

    public int maxSize;                 // Maximum size from the describe message.
    // The columnSize member (inherited) is typically the displayed length.
    // length stores the length returned by the server
    // in the extended describe message.
    public int length;

    public String columnName;           // First string of the describe message.

    static final int DEFAULT_PRECISION = 5;

    public boolean nullable = true;            // Is the column nullable ?

    BaseExceptions exceptions;

    SQLICommunication comm;

    public Object value;                    // The column value.

    public InformixColumn(
    )
    {
        super();
    } // ctor


    /**
     * Read describe information
     * (offset, name offset, type code, extended type code, name, type name,
     * owner ID, ordinal, maximum size, type length).
     *
     * @param comm         SQLI protocol object.
     */
    public void readMetadata(SQLICommunication comm) throws SQLIException {
        IfxPacketReader msg = comm.getReader();
        
        // Read the data from the record.
        offset = msg.readShort();
        nameOffset = msg.readInt();
        // The describe short packs flags with the type code: bit 0x100 set means the column takes
        // no nulls, and the low byte is the type code.
        short msb = msg.readShort();
    
        this.nullFlag = ((msb & 0x100) == 0x0000) ? ResultSetMetaData.columnNullable : ResultSetMetaData.columnNoNulls;
        this.typeCode = msb & 0x00FF; // Extended meaning of this value usually

        extendedType = msg.readInt();
        columnName = comm.readString();
        typeName = comm.readString();
        ownerId = msg.readShort();
        ordinal = msg.readShort(); // Column number on SELECT.
        maxSize = msg.readInt();
        typeLength = msg.readInt();
      
        // Create the descriptor used for extended data types.
        descriptor = ColumnValue.create(comm.getContext().connection);
      
        this.exceptions = comm.exceptions;
        this.comm = comm; // for getting the query source in getSourceText()

        this.protocolFlags = comm.protocolFlags;
    }


    /**
     * Read extended describe information
     * (null flag, type code, extended type, length, precision, scale).
     *
     * @param comm .
     * @exception java.sql.SQLException
     */
    public void readDescriptor(SQLICommunication comm) throws 
    SQLException, SQLIException 
    {
	// Reads the extended describe in wire order: null flag byte, type short, extendedType, length,
	// precision, scale. Reordering the reads shifts every later field.
	IfxPacketReader msg = comm.getReader();

	this.nullFlag = msg.readByte();
	// Only the low byte is the type code, matching readMetadata, so the flag bits never reach the
	// applyTypeCode switch.
	this.typeCode = msg.readShort() & 0x000000FF; // Strip any flags from the field type.


	extendedType = msg.readInt();
	length       = msg.readInt();
	precision    = msg.readShort();
	scale        = msg.readShort();

      
	// Create the descriptor used for extended data types.
	descriptor = comm.getContext().createColumnValue(null, this);

	this.exceptions = comm.exceptions;
    }


    /**
     * Derives the JDBC type attributes from the Informix type code.
     */
    public void applyTypeCode(boolean nCharsAsChars) 
    throws SQLException {

        // Stays null when the column is an interval, which is how case 14 knows it was not reached
        // from case 10.
        String prefix = null;         // Used to prepend to "interval" or "datetime" type names.

        switch (typeCode) {

        case 0:                     // CHAR.
            typeName = "char"; //$NON-NLS-1$
            this.setJdbcType(Types.CHAR);
            columnSize = typeLength;
            precision  = typeLength;
            signed = false;
            variableLength=true;
            break;

        case 1:
            typeName = "smallint"; //$NON-NLS-1$
            this.setJdbcType(Types.SMALLINT);
            break;

        case 2:
            typeName = "integer"; //$NON-NLS-1$
            this.setJdbcType(Types.INTEGER);
            break;

        case 3:
            typeName = "float"; //$NON-NLS-1$
            this.setJdbcType(Types.FLOAT);
            break;

        case 4:
            typeName  = "smallfloat"; //$NON-NLS-1$
            this.setJdbcType(Types.REAL);
            break;


        case 5:
            typeName = "decimal"; //$NON-NLS-1$
            this.setJdbcType(Types.DECIMAL);
            // typeLength holds precision in the high byte and scale in the low byte. For example,
            // 0x0A02 (2562) gives precision 10, scale 2 and columnSize 13.
            precision = (typeLength >> 8) & 0x00FF;
            scale     = typeLength & 0x00FF;
            columnSize = precision + 3;     // Min. includes decimal pt, sign.
            break;
        case 6:
            typeName = "serial"; //$NON-NLS-1$
            this.setJdbcType(Types.INTEGER);
            autoIncrement = true;
            writable = false;
            this.readOnly = true;
            break;

        case 7:
            typeName = "date"; //$NON-NLS-1$
            this.setJdbcType(Types.DATE);
            signed = false;
            break;

        case 8:
            typeName = "money"; //$NON-NLS-1$
            this.setJdbcType(Types.DECIMAL);
            precision = (typeLength>>8) & 0x00FF;
            scale = typeLength & 0x00FF;
            currency = true;
            columnSize = precision + 3;
            break;
        case 10:
            prefix = "datetime"; //$NON-NLS-1$
        // Case 10 falls through here with prefix "datetime". Case 14 reached directly has prefix
        // null and throws -49993.
        case 14:
            {
                if (prefix == null) {
                    String params[] = {"interval"}; //$NON-NLS-1$
                    throw exceptions.createException(-49993, params);
                }

                // The qualifier in typeLength gives the first field in "start"
                // and the last field in "end".
                int start = (typeLength & 0xff) - (typeLength >> 8);
                int end   = (typeLength & 0xff) - start;

                // Each start case sets the width up to fraction(5) and shifts end onto the scale
                // used by the second switch. A start value not listed leaves jdbcType, typeName
                // and precision unchanged.
                switch (start) {
                case 100: // hour:
                    setJdbcType(Types.TIME);  // No YMD fields - return a TIME.
                    typeName = prefix + " hour"; //$NON-NLS-1$
                    end += 8;
                    precision = 14;    // HH:MM:SS.fffff
                    break;
                case -4:  // year:
                    setJdbcType(Types.TIMESTAMP);
                    typeName = prefix + " year"; //$NON-NLS-1$
                    precision = 4 + 21;    // YYYY-MM-DD HH:MM:SS.fffff
                    break;
                case 32: // month:
                    setJdbcType(Types.TIMESTAMP);
                    typeName = prefix + " month"; //$NON-NLS-1$
                    end += 4;
                    precision = 7 + 13;    // MM-DD HH:MM:SS.fffff
                    break;
                case 66: // day:
                    setJdbcType(Types.TIMESTAMP);
                    typeName = prefix + " day"; //$NON-NLS-1$
                    end += 6;
                    precision = 10 + 7;    // DD HH:MM:SS.fffff
                    break;
                case 134: // minute:
                    setJdbcType(Types.TIME);
                    typeName = prefix + " minute"; //$NON-NLS-1$
                    end += 10;
                    precision = 11;    // MM:SS.fffff
                    break;
                case 168: // second:
                    setJdbcType(Types.TIME);
                    typeName = prefix + " second"; //$NON-NLS-1$
                    end += 12;
                    precision = 8;    // SS.fffff
                    break;
                case 202: // fraction:
                    setJdbcType(Types.TIME);
                    typeName = prefix + " fraction"; //$NON-NLS-1$
                    end += 14;
                    precision = 5;  // fffff
                    break;
                } // case

                // The trailing fields not covered are subtracted from the full width. For example,
                // year to second is 25 - 6 = 19, "YYYY-MM-DD HH:MM:SS".
                switch (end) {
                case 4:   // year:
                    typeName += " to year"; //$NON-NLS-1$
                    precision -= 21;
                    scale = 0;
                    break;
                case 6:   // month:
                    typeName += " to month"; //$NON-NLS-1$
                    precision -= 18;
                    scale = 0;
                    break;
                case 8:   // day:
                    typeName += " to day"; //$NON-NLS-1$
                    precision -= 15;
                    scale = 0;
                    // Only year to day has no time part, so it alone becomes a DATE.
                    if (start == -4) {
                        setJdbcType(Types.DATE);
                    }
                    break;
                case 10:  // hour:
                    typeName += " to hour"; //$NON-NLS-1$
                    precision -= 12;
                    scale = 0;
                    break;
                case 12:  // minute:
                    typeName += " to minute"; //$NON-NLS-1$
                    precision -= 9;
                    scale = 0;
                    break;
                case 14:  // second:
                    typeName += " to second"; //$NON-NLS-1$
                    precision -= 6;               // Not including ".":
                    scale = 0;
                    break;
                case 15:
                    typeName += " to fraction(1)"; //$NON-NLS-1$
                    precision -= 4;
                    scale = 1;
                    break;
                case 16:
                    typeName += " to fraction(2)"; //$NON-NLS-1$
                    precision -= 3;
                    scale = 2;
                    break;
                case 17:
                    typeName += " to fraction(3)"; //$NON-NLS-1$
                    precision -= 2;
                    scale = 3;
                    break;
                case 18:
                    typeName += " to fraction(4)"; //$NON-NLS-1$
                    precision -= 1;
                    scale = 4;
                    break;
                case 19:
                    typeName += " to fraction(5)"; //$NON-NLS-1$
                    precision -= 0;
                    scale = 5;
                    break;
                }
                signed = false;

            } // case dttm/intvl
            break;

        case 11:                  // Byte blob locator.
          typeName = "byte"; //$NON-NLS-1$
          this.setJdbcType(Types.LONGVARBINARY);
          minSize = 1;
          precision=Integer.MAX_VALUE;
          this.columnSize = Integer.MAX_VALUE;
          signed = false;
          break;

        case 12:                  // Text blob locator.
          typeName = "text"; //$NON-NLS-1$
          this.setJdbcType(Types.LONGVARCHAR);
          minSize = 1;
          precision=Integer.MAX_VALUE;
          this.columnSize = Integer.MAX_VALUE;
          signed = false;
          break;

        case 13:
          typeName = "varchar"; //$NON-NLS-1$
          this.setJdbcType(Types.VARCHAR);
          columnSize = typeLength;
          precision = typeLength;
          signed = false;
          this.variableLength = true;
          break;
        case 15:
          typeName = "nchar"; //$NON-NLS-1$
          if (nCharsAsChars)
          {
            setJdbcType(Types.CHAR);
          } else {
            setJdbcType(Types.NCHAR);
          }
          columnSize = typeLength;
          precision  = typeLength;
          this.variableLength = true;
          signed = false;
          break;
        case 16:
          typeName = "nvarchar"; //$NON-NLS-1$
          if (nCharsAsChars)
          {
            setJdbcType(Types.VARCHAR);
          } else {
            setJdbcType(Types.NVARCHAR);
          }
          columnSize = typeLength;
          precision  = typeLength;
          this.variableLength = true;
          signed = false;
          break;
        case 17:
          this.setJdbcType(Types.BIGINT);
          typeName = "INT8"; //$NON-NLS-1$
          break;

        case 18:
          typeName = "serial8"; //$NON-NLS-1$
          this.setJdbcType(Types.BIGINT);
          autoIncrement = true;
          writable = false;
          this.readOnly = true;
          break;

        case 40:
          // Code 40 with any other extendedType sets nothing, so the column keeps its earlier
          // attributes.
          if(this.extendedType==1)
          {
            typeName = "lvarchar"; //$NON-NLS-1$
            // typeCode is rewritten to 43 here, and to 44 for blob and clob, and neither has a
            // case. A second applyTypeCode call on the same column only logs. Boolean's 45 does
            // have a case and stays stable.
            typeCode = 43;
            setJdbcType(Types.LONGVARCHAR);
            columnSize=2048;
            sqlType=10;
            signed = false;
          }
          break;
        case 41: /* extended type with extended type code */
          if(this.extendedType == 5)
          {
            typeName = "boolean"; //$NON-NLS-1$
            typeCode = 45;
            setJdbcType(Types.BIT);
            precision = 1;
            scale = 0;
            signed = false;
            break;
          }
          else if(this.extendedType == 10) 
          {
            typeName = "blob"; //$NON-NLS-1$
            typeCode = 44;
            setJdbcType(Types.BLOB);
            precision=Integer.MAX_VALUE;
            this.columnSize = Integer.MAX_VALUE;
            signed = false;
            break;
          }
          else if(this.extendedType == 11)
          {
            typeName = "clob"; //$NON-NLS-1$
            typeCode = 44;
            setJdbcType(Types.CLOB);
            precision = Integer.MAX_VALUE;
            this.columnSize = Integer.MAX_VALUE;
            signed = false;
            break;  
          }
          break;
        case 45: 
          typeName = "boolean"; //$NON-NLS-1$
          setJdbcType(Types.BIT);
          precision = 1;
          scale = 0;
          signed = false;
          break;

        // Only logs, so jdbcType, typeName and sizes keep whatever values they had before.
        default:  // unsupported type found while reading columns.
          UtilDebug.log("Informix type "+typeCode+" not supported.", false);
          break;

        } // switch.
    } // applyTypeCode.

    /**
     * Decodes the null-terminated text that starts at this column's offset
     * in the buffer into text and displayText.
     *
     * @param cp
     * @param buf
     */
    public void readValue(CodePageUtil cp, byte[] buf) {
        // The decoded text runs from offset up to the first zero byte in buf.
        int i, lineEnd = 0;
        text = ""; //$NON-NLS-1$
        displayText = ""; //$NON-NLS-1$

        for (i = offset; i < buf.length; i++) {
            if (buf[i] == 0) {
                lineEnd = i;
                break;
            }
        }

        // When decoding throws, text and displayText stay the empty strings set above.
        try {
            text=cp.decode(buf, offset, lineEnd-offset);
            displayText = text;
        }
        catch (Exception e) {
            // Leave the text empty if decoding fails.
        }

        if(text.length()>0)
        {
          if(text.charAt(0)=='(')
          {
            // A leading '(' yields no text.
            text=""; //$NON-NLS-1$
            displayText = ""; //$NON-NLS-1$
          }
        }
    } // readValue


    /**
     * Expects q to begin with "datetime " and to contain "to" after it. Otherwise substring throws
     * StringIndexOutOfBoundsException.
     */
    void parseDatetimeQualifier(String q) {
        typeName = q;
        int to = q.indexOf("to", 8); //$NON-NLS-1$
        String fromQualifier = q.substring(9, to).trim();
        String toQualifier = q.substring(to + 2).trim();

        // Each precision is the width up to fraction(5). The to-qualifier below subtracts the
        // unused tail.
        if (fromQualifier.equals("year")) { //$NON-NLS-1$
            setJdbcType(Types.TIMESTAMP);
            precision = 10 + 15;   // YYYY-MM-DD HH:MM:SS.fffff
            // Returns before the to-qualifier adjustments, so precision and scale are not narrowed
            // for year to day.
            if (toQualifier.equals("day")) { // YEAR TO DAY: Return a DATE.
                setJdbcType(Types.DATE);
                return;
            }
        }
        else if (fromQualifier.equals("month")) { //$NON-NLS-1$
            setJdbcType(Types.TIMESTAMP);
            precision = 7 + 13;
        }
        else if (fromQualifier.equals("day")) { //$NON-NLS-1$
            setJdbcType(Types.TIMESTAMP);
            precision = 10 + 7;
        }
        else if (fromQualifier.equals("hour")) { //$NON-NLS-1$
            setJdbcType(Types.TIME);
            precision = 4 + 10;    // HH:MM:SS.fffff
        }
        else if (fromQualifier.equals("minute")) { //$NON-NLS-1$
            setJdbcType(Types.TIME);
            precision = 4 + 7;     // MM:SS.fffff
        }
        else if (fromQualifier.equals("second")) { //$NON-NLS-1$
            setJdbcType(Types.TIME);
            precision = 4 + 4;     // SS.fffff
        }
        else if (fromQualifier.equals("fraction")) { //$NON-NLS-1$
            setJdbcType(Types.TIME);
            precision = 2 + 3;     // fffff
        }

        if (toQualifier.startsWith("fraction")) { //$NON-NLS-1$
            int p = toQualifier.indexOf('(');
            // A bare "fraction" counts as fraction(3). For example, year to fraction gives 25 - 2
            // = 23 with scale 3.
            if (p == -1) {
                typeName += "(3)"; //$NON-NLS-1$
                precision -= 4 - 2;   // Subtract not needed bits.
                scale = 3;
            }
            else {
                scale = Integer.parseInt(toQualifier.substring(p+1, toQualifier.indexOf(')')));
                // For example, hour to fraction(2) gives 14 - (5 - 2) = 11 and scale 2.
                precision -= 5 - scale;      // 5 is size of fraction(5).
            }
        }
        else if (toQualifier.equals("second")) { //$NON-NLS-1$
            precision -= 6;
            scale = 0;
        }
        else if (toQualifier.equals("minute")) { //$NON-NLS-1$
            precision -= 9;
            scale = 0;
        }
        else if (toQualifier.equals("hour")) { //$NON-NLS-1$
            precision -= 12;
            scale = 0;
        }
        else if (toQualifier.equals("day")) { //$NON-NLS-1$
            precision -= 15;
            scale = 0;
        }
        else if (toQualifier.equals("month")) { //$NON-NLS-1$
            precision -= 18;
            scale = 0;
        }
        else if (toQualifier.equals("year")) { //$NON-NLS-1$
            precision -= 21;
            scale = 0;
        }
    }

    /**
     *
     * @param s
     * @param nCharsAsChars
     * @exception SQLException
     */
    public void parseTypeSpec(String s, boolean nCharsAsChars) throws SQLException {
        // These locals shadow the fields of the same names, so field writes below must use
        // "this.". The local typeName is the lowercased input.
        int precision = 0, scale = 0, length = 0;
        String typeName = s.toLowerCase();

        if (typeName.startsWith("char")) { //$NON-NLS-1$
            // Needs "char(n)". Without parentheses the indexes are -1 and substring or parseInt
            // throws.
            typeLength = Integer.parseInt(typeName.substring(typeName.indexOf('(') + 1,
                                                         typeName.indexOf(')')));
            this.typeName = "char"; //$NON-NLS-1$
        }
        else if (typeName.startsWith("varchar")) { //$NON-NLS-1$
            int left=typeName.indexOf('(');
            int comma=typeName.indexOf(',');
            int right=typeName.indexOf(')');
            if(comma==-1)
            {
              typeLength = Integer.parseInt(typeName.substring(left+1,right));
            }
            else
            {
              typeLength = Integer.parseInt(typeName.substring(left+1,comma));
            }
            this.typeName = "varchar"; //$NON-NLS-1$
        }
        else if (typeName.startsWith("decimal")) { //$NON-NLS-1$
            int leftParen  = typeName.indexOf('(');
            int comma      = typeName.indexOf(',');
            int rightParen = typeName.indexOf(')');
            this.precision = 0;
            this.scale = 0;
            if(leftParen==-1&&rightParen==-1)
            {
              //No parenthesis
            }
            else if (comma==-1)
            {
              this.precision = Integer.parseInt(typeName.substring(leftParen+1, rightParen));
            }
            else
            {
              this.precision = Integer.parseInt(typeName.substring(leftParen+1, comma));
              this.scale = Integer.parseInt(typeName.substring(comma+1, rightParen));
            }
            // Packs precision and scale the same way applyTypeCode unpacks them. For example,
            // decimal(10,2) gives 2562, and a bare decimal gives 0.
            typeLength = (this.precision << 8) + this.scale;
            this.typeName = "decimal"; //$NON-NLS-1$
        }
        else if (typeName.startsWith("references"))  //$NON-NLS-1$
        {
            // Keeps four characters after the keyword. For example, "references byte" gives "byte"
            // and "references text" gives "text".
            this.typeName = typeName.substring(10).trim().substring(0,4);
        }
        else if (typeName.startsWith("datetime"))  //$NON-NLS-1$
        {
          parseDatetimeQualifier(typeName);
          return;
        }
        else {
            // Keeps only the first word. For example, "integer not null" gives "integer".
            int p = typeName.indexOf(' ');
            if (p == -1)
                this.typeName = typeName;
            else
                this.typeName = typeName.substring(0, p);
        }

        // Informix standard types.
        if (this.typeName.equals("char")) //$NON-NLS-1$
            this.typeCode = 0;
        else if (this.typeName.equals("varchar")) //$NON-NLS-1$
            this.typeCode = 13;
        else if (this.typeName.equals("nchar")) //$NON-NLS-1$
            this.typeCode = 15;
        else if (this.typeName.equals("nvarchar")) //$NON-NLS-1$
            this.typeCode = 16;
        else if (this.typeName.equals("smallint")) //$NON-NLS-1$
            this.typeCode = 1;
        else if (this.typeName.equals("integer")|| //$NON-NLS-1$
                 this.typeName.equals("int")) //$NON-NLS-1$
            this.typeCode = 2;
        else if (this.typeName.equals("serial")) //$NON-NLS-1$
            this.typeCode = 6;
        else if (this.typeName.equals("int8")) //$NON-NLS-1$
            this.typeCode = 17;
        else if (this.typeName.equals("serial8")) //$NON-NLS-1$
            this.typeCode = 18;
        else if (this.typeName.equals("smallfloat")) //$NON-NLS-1$
            this.typeCode = 4;
        else if (this.typeName.equals("smallint")) //$NON-NLS-1$
            this.typeCode = 4;
        else if (this.typeName.equals("float")) //$NON-NLS-1$
            this.typeCode = 3;
        else if (this.typeName.equals("decimal")) //$NON-NLS-1$
            this.typeCode = 5;
        else if (this.typeName.equals("money")) //$NON-NLS-1$
            this.typeCode = 8;
        else if (this.typeName.equals("text")) //$NON-NLS-1$
            this.typeCode = 12;
        else if (this.typeName.equals("byte")) //$NON-NLS-1$
            this.typeCode = 11;
        else if (this.typeName.equals("boolean")) //$NON-NLS-1$
        {
          this.typeCode=45;
        }
        else if (this.typeName.equals("clob")) //$NON-NLS-1$
        {
          this.typeCode=41;
          this.extendedType = 11;
        }
        else if (this.typeName.equals("blob")) //$NON-NLS-1$
        {
          this.typeCode=41;
          this.extendedType = 10;
        }
        else if (this.typeName.equals("date")) //$NON-NLS-1$
            this.typeCode = 7;
        else if (this.typeName.equals("lvarchar")) //$NON-NLS-1$
        {
          this.typeCode = 40;
          this.extendedType = 1;
        }

        applyTypeCode(nCharsAsChars);
    }

    /**
     * Returns the query source text of this column's statement,
     * loaded once and cached, or null if there is no statement.
     *
     */
    @Override
    public String getSourceText() {
        // The source is cached on the shared SQLICommunication, so every column read through it
        // returns the same text. A null result from loadQuerySource is retried on the next call.
        if (comm == null)
            return null;

        if (comm.querySource == null)
            comm.querySource = comm.loadQuerySource();
        return comm.querySource;
    }


    /**
     * return true if this is a character type (CHAR, VARCHAR, LONGVARCHAR, NCHAR, NVARCHAR, LONGNVARCHAR, CLOB)
     * @return isCharacterType
     */
    boolean isCharacterType()
    {
      // Covers both the character and the national character JDBC types, plus CLOB.
      if (    (jdbcType == Types.CHAR)
           || (jdbcType == Types.VARCHAR)
           || (jdbcType == Types.LONGVARCHAR)
           || (jdbcType == Types.NCHAR)
           || (jdbcType == Types.NVARCHAR)
           || (jdbcType == Types.LONGNVARCHAR)
           || (jdbcType == Types.CLOB))
      {
        return true;
      }
      return false;
    }

} // InformixColumn.
