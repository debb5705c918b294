/*
 * Turns bound statement parameters into the SQLI wire form sent to the server. createParameters
 * builds one object per placeholder from a ParameterSet, taking a wire type from the JDBC type
 * and, for some statement kinds, from the described column. sendLobParameters uploads each
 * non-null wire-type 44 value as a new server LOB and replaces it with a locator-backed Blob or
 * Clob; writeValue only writes a locator for type 44 once that swap has set sourceKind, so the
 * upload has to come first. writeParameters then writes the count and every value, followed by an
 * SQ_BBIND section carrying the data for wire types 11 and 12, all into the one SQLIMessageOut of
 * the SQLICommunication.
 */
package com.welrovo.jdbc.informix;

import com.welrovo.jdbc.informix.base.BaseConnection;
import com.welrovo.jdbc.informix.base.BaseExceptions;
import com.welrovo.jdbc.informix.base.ColumnSet;
import com.welrovo.jdbc.informix.base.BlobProxy;
import com.welrovo.jdbc.informix.base.LengthInputStream;
import com.welrovo.jdbc.informix.base.ParameterValue;
import com.welrovo.jdbc.informix.base.ParameterSet;
import com.welrovo.jdbc.informix.base.DateTimeValue;
import com.welrovo.jdbc.informix.base.Environment;
import com.welrovo.jdbc.informix.base.LengthReader;
import com.welrovo.jdbc.informix.base.ClobProxy;
import com.welrovo.jdbc.informix.base.TypeConstants;
import com.welrovo.jdbc.informix.sqli.SQLICommunication;
import com.welrovo.jdbc.informix.sqli.SQLITypes;
import com.welrovo.jdbc.informix.sqli.SQLISession;
import com.welrovo.jdbc.informix.sqli.LobProtocol;
import com.welrovo.jdbc.informix.util.SQLIException;
import com.welrovo.jdbc.informix.util.PipeBuffer;
import com.welrovo.jdbc.informix.util.CodePageUtil;
import com.welrovo.jdbc.informix.util.SQLIResponse;
import com.welrovo.jdbc.informix.util.SQLIMessageOut;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class InformixParameter {
	private static String footprint = "$Revision$";

	/**
	 * Set only by createParameters; an object made with the constructor alone has both null, while
	 * writeValue and writeLongData pass exceptions to every value conversion.
	 */
	BaseExceptions exceptions;
	Environment environment;
	private ParameterValue value; //变参
	private ParameterValue outValue; //出参
	//变参是否存在
	private boolean hasValue;
	//出参是否存在
	private boolean hasOutValue;

	private boolean skipped = false;
	/**
	 * Holds the JDBC type code from value.sqlType, which toInformixType maps into wireType.
	 */
	private int informixType;
	/**
	 * Type code written first for each value; it starts from the JDBC mapping and may be replaced
	 * by the described column's type.
	 */
	private int wireType;
	/**
	 * Set only when the described column has type 44, from its extendedType; 10 sends the value
	 * through writeBlob, 11 through writeClob, and any other value skips the upload.
	 */
	private int lobKind;
	/**
	 * TypeConstants kind of the held value, which picks how its data is read; writeClob and
	 * writeBlob reset it to CLOB or BLOB after the upload.
	 */
	private int sourceKind;
	/**
	 * -1 when the value is null or the parameter is output-only, 0 otherwise; -1 suppresses the
	 * data bytes and the LOB upload.
	 */
	private int nullIndicator;
	/**
	 * Starts from getPrecision(wireType); writeValue overrides it for wire types 44 and 10 before
	 * writing it.
	 */
	private int precision;

	InformixImplConnection connection;

	public InformixParameter(InformixImplConnection connection) {
		this.connection = connection;
	}

	/**
	 * Types not listed fall out of the switch and keep 0, the same code used for character and
	 * binary types.
	 */
	static short toInformixType(int jdbcType, InformixImplConnection connection) {
		int informixType = 0;
		switch (jdbcType) {
			// No break, so LONGNVARCHAR shares the LONGVARCHAR mapping of 12.
			case Types.LONGNVARCHAR :

			case Types.LONGVARCHAR :
				informixType = 12;
				break;
			case Types.NCHAR :
			case Types.NVARCHAR :
			case Types.CHAR :
			case Types.VARCHAR :
				informixType = 0;
				break;
			case Types.BIT :
				informixType = 45;
				break;
			case Types.TINYINT :
			case Types.SMALLINT :
				informixType = 1;
				break;
			case Types.BIGINT :
				informixType = 17;
				break;
			case Types.LONGVARBINARY :
				informixType = 11;
				break;
			case Types.VARBINARY :
			case Types.BINARY :
				informixType = 0;
				break;
			case Types.NUMERIC :
			case Types.DECIMAL :
				informixType = 5;
				break;
			case Types.INTEGER :
				informixType = 2;
				break;
			case Types.FLOAT :
			case Types.DOUBLE :
				// Servers below 9020 get 5 for FLOAT, DOUBLE and REAL; writeValue matches this,
				// since its cases 4 and 3 fall through to the decimal encoding on those versions.
				if (connection.versionNumber < 9020)
					informixType = 5;
				else
					informixType = 3;
				break;
			case Types.REAL :
				if (connection.versionNumber < 9020)
					informixType = 5;
				else
					informixType = 4;
				break;
			case Types.DATE :
				// Only date mode 0 maps DATE to 7; in any other mode there is no break and DATE
				// falls into the TIME and TIMESTAMP case, giving 10.
				if (connection.connection.getDateMode() == 0) {
					informixType = 7;
					break;
				}
			case Types.TIME :
			case Types.TIMESTAMP :
				informixType = 10;
				break;
		}

		return (short) informixType;
	}

	public static InformixParameter[] createParameters(ParameterSet holders, ColumnSet objs, int stmtType, SQLICommunication communication, boolean flag) throws SQLException {
		int parametersNumber = holders.getCount();
		InformixParameter informixParameter[] = new InformixParameter[parametersNumber];
		InformixImplConnection conn = communication.getConnection();
		for (int i = 0; i < parametersNumber; i++) {
			InformixParameter parameter = new InformixParameter(conn);
			informixParameter[i] = parameter;

			// Holders are indexed from 1; the second argument selects the input value (1) or the
			// output value (2).
			parameter.value = holders.getValue(i + 1, 1);
			parameter.outValue = holders.getValue(i + 1, 2);
			parameter.hasValue = parameter.value != null;
			parameter.hasOutValue = parameter.outValue != null;

			if (parameter.hasValue) {
				parameter.informixType = parameter.value.sqlType;
				parameter.wireType = toInformixType(parameter.informixType, conn);
				parameter.sourceKind = parameter.value.getType();
				// An input value that is itself null is still sent with indicator -1, so it
				// carries no data bytes.
				parameter.nullIndicator = parameter.value.isNull() ? -1 : 0;
				parameter.precision = getPrecision(parameter.wireType);
				parameter.exceptions = communication.exceptions;
				parameter.environment = communication.environment;
			} else {
				parameter.informixType = parameter.outValue.sqlType;
				parameter.wireType = toInformixType(parameter.informixType, conn);
				parameter.sourceKind = parameter.outValue.getType();
				parameter.nullIndicator = -1;
				parameter.precision = getPrecision(parameter.wireType);
				parameter.exceptions = communication.exceptions;
				parameter.environment = communication.environment;
			}
			// The column overrides the type only when a described column exists for this index and
			// the statement kind is 6, 33 or 4, or flag is set; the third parameter (i = 2), for
			// example, needs at least three columns.
			if (objs != null && objs.getColumnCount(0) > i && (stmtType == 6 || stmtType == 33 || stmtType == 4 || flag)) {
				InformixColumn column = (InformixColumn) objs.getColumn(i + 1);
				switch (column.typeCode) {
					case 0 :
					case 12 :
					case 13 :
					case 15 :
					case 16 :
						parameter.wireType = column.typeCode;
						break;
					// Column type 43 is sent as wire type 0.
					case 43 :
						parameter.wireType = 0;
						break;
					case 5 :
						parameter.wireType = 5;
						break;
					case 8 :
						parameter.wireType = 8;
						break;
					case 11 :
						parameter.wireType = column.typeCode;
						break;
					// For column type 44 the column's extendedType becomes lobKind, which decides
					// blob or clob handling later.
					case 44 :
						parameter.wireType = column.typeCode;
						parameter.lobKind = column.extendedType;
						break;
					// Column type 45 leaves the type from the JDBC mapping in place.
					case 45 :
						break;
					default :
						// Any other column type is adopted only when the value's kind is BIT; all
						// other kinds keep the mapped type.
						int kind;
						if (parameter.hasValue)
							kind = parameter.value.getType();
						else
							kind = parameter.outValue.getType();
						if (kind == TypeConstants.BIT)
							parameter.wireType = column.typeCode;
						break;
				}
			}
		}

		return informixParameter;
	}

	/**
	 * Every upload in the array shares one SQLISession, and an IOException from any of them is
	 * wrapped through communication.exceptions.
	 */
	public static void sendLobParameters(InformixParameter parameters[], SQLICommunication communication) throws SQLIException, SQLException {
		communication.getMessageOut();
		communication.getResponse();
		communication.getLobProtocol();
		BaseExceptions exception = communication.exceptions;
		Environment env = communication.environment;
		int i = 0;
		int j = parameters.length;
		try {
			SQLISession sqlisession = new SQLISession(communication, null);
			for (i = 0; i < j; i++) {
				// Null values and wire types other than 44 are skipped, as is a type-44 parameter
				// whose lobKind is neither 10 nor 11.
				if (parameters[i].nullIndicator != -1 && parameters[i].wireType == 44)
					if (parameters[i].lobKind == 10)
						parameters[i].writeBlob(communication, sqlisession);
					else
						if (parameters[i].lobKind == 11)
							parameters[i].writeClob(communication, sqlisession);
			}
		} catch (IOException ex) {
			throw exception.wrap(ex);
		}
	}

	public void writeClob(SQLICommunication communication, SQLISession sqlisession) throws SQLIException, SQLException, IOException {
		SQLIMessageOut messageOut = communication.getMessageOut();
		SQLIResponse sqliresponse = communication.getResponse();
		LobProtocol lobProtocol = communication.getLobProtocol();
		BaseExceptions exception = communication.exceptions;
		Environment env = communication.environment;
		byte locator[] = new byte[SQLITypes.LOB_LOCATOR_SIZE];
		// createLob opens a new server LOB on the session and fills locator, which later backs the
		// InformixImplClob bound in place of the value.
		int blobid = LobProtocol.createLob(lobProtocol, sqlisession, locator);
		InformixLobOutputStream loboutputstream = null;
		Object source = null;
		int length = 0;
		// For readers and strings length counts characters; for an ASCII stream it counts bytes.
		switch (sourceKind) {
			case TypeConstants.ASCIISTREAM :
				source = value.getAsciiStream(-1, communication.getConnection().connection, exception);
				length = (int) ((LengthInputStream) source).getLength();
				break;
			case TypeConstants.CHARACTERSTREAM :
				source = value.getCharacterStream(-1, communication.getConnection().connection, exception);
				length = (int) ((LengthReader) source).getLength();
				break;
			default :
				String s = value.getString(-1, exception);
				length = s.length();
				source = new StringReader(s);
				break;
		}
		// An empty source skips the data transfer and reply exchange, yet the LOB is still closed
		// and its locator bound, so an empty CLOB reaches the server.
		if (length > 0) {
			CodePageUtil codepageutil = messageOut.getCodePageUtil();
			if (source instanceof Reader) {
				Reader reader = (Reader) source;
				if (!codepageutil.isFixedWidth()) {
					// encoded length is unknown in advance, so encode into a buffer first
					PipeBuffer pipeoutput = new PipeBuffer();
					codepageutil.writeCharacters(reader, length, pipeoutput.getOutputStream());
					InputStream inputstream = pipeoutput.getInputStream();
					// The LOB stream is sized by pipeoutput.size(), the encoded byte count, not by
					// the character count in length.
					InformixLobOutputStream informixloboutputstream = new InformixLobOutputStream(blobid, messageOut, pipeoutput.size());
					byte chunk[] = new byte[32000];
					int read = 0;
					while ((read = inputstream.read(chunk, 0, chunk.length)) >= 0)
						informixloboutputstream.write(chunk, 0, read);
					informixloboutputstream.close();
					pipeoutput.release();
				} else {
					// Fixed-width code pages give the byte count directly, e.g. 10 characters at 2
					// bytes per character declare 20 bytes.
					int byteLength = length * codepageutil.getBytesPerChar();
					loboutputstream = new InformixLobOutputStream(blobid, messageOut, byteLength);
					codepageutil.writeCharacters(reader, byteLength, loboutputstream);
					loboutputstream.close();
				}
			} else {
				// An ASCII stream is copied as raw bytes, with length already in bytes.
				InputStream stream = (InputStream) source;
				loboutputstream = new InformixLobOutputStream(blobid, messageOut, length);
				int remaining = length;
				try {
					byte chunk[] = new byte[32000];
					while (remaining > 0) {
						int count = Math.min(remaining, chunk.length);
						int read = stream.read(chunk, 0, count);
						// The declared length was already sent to the LOB stream, so a source that
						// ends early cannot be padded; reaching end of stream early fails with 1002
						// rather than leaving the LOB truncated.
						if (read < 0)
							throw new SQLIException(1002);
						loboutputstream.write(chunk, 0, read);
						remaining -= read;
					}
					loboutputstream.close();
				} catch (IOException ioexception) {
					throw exception.wrap(ioexception);
				}
			}
			// After the data, SQ_EOT is sent and the reply exchange completes before closeLob runs
			// on the same session.
			sqlisession.writePacket(SQLITypes.SQ_EOT);
			sqlisession.submitRequest();
			sqlisession.processReply();
			sqliresponse.receiveMessage(6);
			sqlisession.processReply();
		}
		LobProtocol.closeLob(lobProtocol, sqlisession, blobid);
		// The value now holds a locator-backed clob and sourceKind becomes CLOB, which is the case
		// writeValue needs to send the locator for wire type 44.
		value.setObject(TypeConstants.CLOB, new InformixImplClob(communication, locator));
		sourceKind = TypeConstants.CLOB;
	}

	public void writeBlob(SQLICommunication communication, SQLISession sqlisession) throws SQLIException, SQLException, IOException {
		SQLIMessageOut messageOut = communication.getMessageOut();
		SQLIResponse sqliresponse = communication.getResponse();
		LobProtocol lobProtocol = communication.getLobProtocol();
		BaseExceptions exception = communication.exceptions;
		Environment env = communication.environment;
		byte locator[] = new byte[SQLITypes.LOB_LOCATOR_SIZE];
		int blobid = LobProtocol.createLob(lobProtocol, sqlisession, locator);
		InformixLobOutputStream loboutputstream = null;
		InputStream inputstream = null;
		int length = 0;
		// A BLOB source is read back through its BlobProxy stream; kinds other than BINARYSTREAM
		// and BLOB are converted with getBytes, whose array length becomes length.
		switch (sourceKind) {
			case TypeConstants.BINARYSTREAM :
				inputstream = value.getBinaryStream(-1, communication.getConnection().connection, exception);
				length = (int) ((LengthInputStream) inputstream).getLength();
				break;
			case TypeConstants.BLOB :
				inputstream = ((BlobProxy) value.getObject()).getBinaryStream();
				length = (int) ((LengthInputStream) inputstream).getLength();
				break;
			default :
				byte bytes[] = value.getBytes(-1, exception);
				inputstream = new ByteArrayInputStream(bytes);
				length = bytes.length;
				break;
		}
		if (length > 0) {
			loboutputstream = new InformixLobOutputStream(blobid, messageOut, length);
			byte chunk[] = new byte[32000];
			int read = 0;
			// Copies until the source reports end of stream; the size declared to
			// InformixLobOutputStream is the length taken from the source above.
			while ((read = inputstream.read(chunk, 0, chunk.length)) >= 0)
				loboutputstream.write(chunk, 0, read);
			loboutputstream.close();
			sqlisession.writePacket(SQLITypes.SQ_EOT);
			sqlisession.submitRequest();
			sqlisession.processReply();
			sqliresponse.receiveMessage(6);
			sqlisession.processReply();
		}
		LobProtocol.closeLob(lobProtocol, sqlisession, blobid);
		// As in writeClob, the value is swapped for a locator-backed blob so writeValue can bind
		// the locator.
		value.setObject(TypeConstants.BLOB, new InformixImplBlob(communication, locator));
		sourceKind = TypeConstants.BLOB;
	}

	/**
	 * Each parameter's header and inline value are written in order after the count; non-null wire
	 * types 11 and 12 get a zero placeholder inline and are remembered for the data section.
	 */
	public static void writeParameters(InformixParameter parameters[], SQLICommunication communication) throws SQLIException, SQLException {
		int versionNumber = communication.getConnection().versionNumber;
		SQLIMessageOut messageOut = communication.getMessageOut();
		BaseExceptions exception = communication.exceptions;
		Environment env = communication.environment;
		List sendLobDataArray = new ArrayList();
		int j = parameters.length;
		messageOut.writeShort(j);
		for (int i = 0; i < j; i++) {
			parameters[i].writeValue(messageOut, versionNumber);
			if ((parameters[i].wireType == 12 || parameters[i].wireType == 11) && parameters[i].nullIndicator != -1)
				sendLobDataArray.add(parameters[i]);
		}
		j = sendLobDataArray.size();
		// With no such parameters nothing follows the inline values and no SQ_BBIND section is
		// written.
		if (j == 0)
			return;
		// Data goes out in the same order as the inline placeholders, after SQ_BBIND and the
		// count, and the section ends with SQ_BLOB and a zero short.
		messageOut.writeShort(SQLITypes.SQ_BBIND);
		messageOut.writeShort(j);
		for (int i = 0, k = sendLobDataArray.size(); i < k; i++) {
			InformixParameter longDataParameter = (InformixParameter) sendLobDataArray.get(i);
			longDataParameter.writeLongData(messageOut);
		}

		messageOut.writeShort(SQLITypes.SQ_BLOB);
		messageOut.writeShort(0);
	}

	private void writeLongData(SQLIMessageOut messageOut) throws SQLIException, SQLException {
		try {
			// Returns before creating the output stream, so a null value writes nothing here.
			if (value.isNull())
				return;
			InformixLongOutputStream ifxloboutputstream = new InformixLongOutputStream(messageOut);
			if (wireType == 12) {
				switch (sourceKind) {
					case TypeConstants.ASCIISTREAM :
						// Stream getters are passed a null connection here, unlike the LOB upload
						// path, which passes the statement's connection.
						LengthInputStream asciiStream = value.getAsciiStream(-1, (BaseConnection) null, exceptions);
						// Wire type 12 sends text encoded by the code page; an ASCII stream goes
						// through writeAsciiStream, and readers and strings through
						// writeCharacters with their character length.
						messageOut.getCodePageUtil().writeAsciiStream(asciiStream, (int) asciiStream.getLength(), ifxloboutputstream);
						break;
					case TypeConstants.CHARACTERSTREAM :
						Reader reader = value.getCharacterStream(-1, (BaseConnection) null, exceptions);
						messageOut.getCodePageUtil().writeCharacters(reader, (int) ((LengthReader) reader).getLength(), ifxloboutputstream);
						break;
					default :
						String s = value.getString(-1, exceptions);
						messageOut.getCodePageUtil().writeCharacters(new StringReader(s), s.length(), ifxloboutputstream);
						break;
				}
			} else
				if (wireType == 11) {
					Object stream = null;
					switch (sourceKind) {
						case TypeConstants.BINARYSTREAM :
							stream = value.getBinaryStream(-1, (BaseConnection) null, exceptions);
							break;
						default :
							stream = new ByteArrayInputStream(value.getBytes(-1, exceptions));
							break;
					}
					byte buf[] = new byte[32000];
					int read;
					while ((read = ((InputStream) stream).read(buf, 0, buf.length)) >= 0)
						ifxloboutputstream.write(buf, 0, read);

				}
			ifxloboutputstream.close();
		} catch (IOException ex) {
			throw exceptions.wrap(ex);
		}
	}

	// Writes the value as base-100 digit pairs; negative values are stored complemented.
	private void writeDecimal(SQLIMessageOut messageOut, BigDecimal bigdecimal, int precision) throws SQLIException, SQLException {
		int signum = bigdecimal.signum();
		int scale = bigdecimal.scale();
		BigInteger magnitude = bigdecimal.unscaledValue().abs();
		// n is the digit count of the unscaled magnitude; a negative magnitude is reduced by 1 so
		// that the later per-pair 99 - l complement yields the base-100 complement of the whole
		// value.
		int n = magnitude.toString().length();
		if (signum == -1)
			magnitude = magnitude.add(BigInteger.valueOf(-1L));
		StringBuilder stringBuilder = new StringBuilder(magnitude.toString());

		// True when subtracting 1 dropped a digit, e.g. unscaled 100 becomes 99; a leading '0' is
		// put back so the string keeps n digits.
		boolean flag = stringBuilder.length() < n;
		// Excess low digits are cut and the scale lowered by the same count, e.g. 40 digits at
		// precision 36 keep 36 digits with scale reduced by 4.
		if (n > precision) {
			stringBuilder.setLength(flag ? precision - 1 : precision);
			scale -= n - precision;
			n = precision;
		}
		if (flag)
			stringBuilder.insert(0, '0');
		// Digits left of the point are rounded up to an even count with a leading zero so digit
		// pairs line up on the decimal point.
		int exponentDigits = n - scale;
		if (exponentDigits % 2 != 0) {
			exponentDigits++;
			stringBuilder.insert(0, '0');
			n++;
		}
		// An odd digit count is completed on the right with 0, or with 9 for negatives, which the
		// complement below turns into 0.
		if (n % 2 == 1) {
			if (signum < 0)
				stringBuilder.append('9');
			else
				stringBuilder.append('0');
			n++;
		}
		// Exponent byte is the pair count before the point plus 64, XOR 127 for negatives and with
		// the top bit set for positives; a zero value keeps the plain sum.
		int i = exponentDigits / 2;
		i += 64;
		if (signum == -1)
			i ^= 127;
		if (signum == 1)
			i |= 128;
		int j = n / 2;
		// For 12.5: digits "1250", exponent 1 + 64 = 65 with the top bit giving 193, so it writes
		// short 3, byte 193, then 12 and 50; for -12.5 the string is "1249", the exponent 62 and
		// the pairs 87 and 50.
		messageOut.writeShort(j + 1);
		messageOut.writeByte(i);
		for (int k = 0; k < j; k++) {
			int l = (stringBuilder.charAt(k * 2) - 48) * 10 + (stringBuilder.charAt(k * 2 + 1) - 48);
			if (signum == -1)
				l = 99 - l;
			messageOut.writeByte(l);
		}

		// j + 1 bytes follow the length short; when that is odd a zero byte keeps the written
		// count even.
		if (j % 2 == 0)
			messageOut.writeByte(0);
	}

	private void writeValue(SQLIMessageOut messageOut, int versionNumber) throws SQLIException, SQLException {
		messageOut.writeShort(wireType);
		if (wireType == 45) {
			// Wire types 45 and 44 are followed by an owner name and a type name before the
			// indicator.
			messageOut.writeString("informix");
			messageOut.writeString("boolean\0");
		} else
			if (wireType == 44) {
				messageOut.writeString("informix");
				if (lobKind == 11)
					messageOut.writeString("clob");
				else
					messageOut.writeString("blob");
				precision = SQLITypes.LOB_LOCATOR_SIZE;
			}
		messageOut.writeShort(nullIndicator);
		// A null writes a zero short and stops, with no precision or data bytes.
		if (nullIndicator == -1) {
			messageOut.writeShort(0);
			return;
		}
		// In date mode 0, TIME values get PREC_MAKE(6, 106) and TIMESTAMP values PREC_MAKE(19,
		// 15), and any other value keeps its precision from getPrecision; other date modes always
		// use PREC_MAKE(19, 15).
		if (wireType == 10)
			if (connection.connection.getDateMode() == 0) {
				if (value.getType() == TypeConstants.TIME || value.getType() == TypeConstants.STRING && value.sqlType == Types.TIME)
					precision = SQLITypes.PREC_MAKE(6, 106);
				if (value.getType() == TypeConstants.TIMESTAMP || value.getType() == TypeConstants.STRING && value.sqlType == Types.TIMESTAMP)
					precision = SQLITypes.PREC_MAKE(19, 15);
			} else {
				precision = SQLITypes.PREC_MAKE(19, 15);
			}
		messageOut.writeShort(precision);
		switch (wireType) {
			case 45 :
				messageOut.writeInt(1);
				messageOut.writeByte(value.getBoolean(exceptions) ? 1 : 0);
				messageOut.writeByte(0);
				break;
			case 0 :
			case 13 :
			case 15 :
			case 16 :
				int written = messageOut.writeString(value.getString(-1, exceptions));
				// An odd byte count is padded with one zero byte to keep the data even.
				if (written % 2 == 1)
					messageOut.writeByte(0);
				break;
			case 1 :
				messageOut.writeShort(value.getShort(exceptions));
				break;
			case 2 :
				messageOut.writeInt(value.getInt(exceptions));
				break;
			// On servers below 9020 neither branch breaks, so REAL and FLOAT values fall through
			// to the decimal encoding with precision 36.
			case 4 :
				if (versionNumber >= 9020) {
					messageOut.writeFloat(value.getFloat(exceptions));
					break;
				}

			case 3 :
				if (versionNumber >= 9020) {
					messageOut.writeDouble(value.getDouble(exceptions));
					break;
				}

			case 5 :
			case 8 :
				writeDecimal(messageOut, value.getBigDecimal(exceptions), 36);
				break;
			case 7 :
				Date date = value.getDate(exceptions);
				long millis = date.getTime();
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				// Adding the zone and DST offsets before dividing by 0x5265c00 (86,400,000 ms, one
				// day) counts days in local time rather than UTC, and DATE_OFFSET then shifts that
				// count to the server's base.
				int days = (int) ((millis + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / 0x5265c00L);
				days += SQLITypes.DATE_OFFSET;
				messageOut.writeInt(days);
				break;
			case 10 :
				// Time-of-day values in date mode 0 take a short form with three data bytes
				// instead of the full datetime.
				if (connection.connection.getDateMode() == 0 && (value.getType() == TypeConstants.TIME || value.getType() == TypeConstants.STRING && value.sqlType == Types.TIME)) {
					Time time = value.getTime(exceptions);
					Calendar timeCalen = Calendar.getInstance();
					timeCalen.setTime(time);
					// Writes short 4, start byte 195, then hour, minute and second as the counter
					// drops through 195, 194 and 193; four bytes are already even, so no pad
					// follows.
					int qualifier = 3;
					int firstQualifier = 195;
					messageOut.writeShort(qualifier + 1);
					messageOut.writeByte(firstQualifier);
					for (int k = 0; k < qualifier; k++) {
						switch (firstQualifier) {
							case 195 :
								messageOut.writeByte(timeCalen.get(Calendar.HOUR_OF_DAY));
								break;
							case 194 :
								messageOut.writeByte(timeCalen.get(Calendar.MINUTE));
								break;
							case 193 :
								messageOut.writeByte(timeCalen.get(Calendar.SECOND));
								break;
							case 192 :
								messageOut.writeByte(0);
								break;
							default :
								break;
						}
						firstQualifier--;
					}

					break;

				}
				// Writes short 11, start byte 199, then ten bytes as the counter drops from 199 to
				// 190: year / 100, year % 100, month + 1, day, hour, minute, second and three
				// pairs of nanosecond digits, e.g. nanos 123456789 give 12, 34 and 56.
				DateTimeValue dateTime = value.getDateTime(exceptions);
				int qualifier = 10;
				int firstQualifier = 199;
				messageOut.writeShort(qualifier + 1);
				messageOut.writeByte(firstQualifier);
				for (int k = 0; k < qualifier; k++) {
					switch (firstQualifier) {
						default :
							break;
						case 199 :
							messageOut.writeByte(dateTime.getYear() / 100);
							break;
						case 198 :
							messageOut.writeByte(dateTime.getYear() % 100);
							break;
						case 197 :
							messageOut.writeByte(dateTime.getMonth() + 1);
							break;
						case 196 :
							messageOut.writeByte(dateTime.getDay());
							break;
						case 195 :
							messageOut.writeByte(dateTime.getHour());
							break;
						case 194 :
							messageOut.writeByte(dateTime.getMinute());
							break;
						case 193 :
							messageOut.writeByte(dateTime.getSecond());
							break;
						case 192 :
							messageOut.writeByte(dateTime.getNanos() / 10000000 % 100);
							break;
						case 191 :
							messageOut.writeByte(dateTime.getNanos() / 100000 % 100);
							break;
						case 190 :
							messageOut.writeByte(dateTime.getNanos() / 1000 % 100);
							break;
					}
					firstQualifier--;
				}

				// Eleven bytes follow the length short, so a zero pad makes the count even.
				if (qualifier % 2 == 0)
					messageOut.writeByte(0);
				break;
			case 11 :
			case 12 :
				// Only a zero descriptor is sent inline; the real data follows in the SQ_BBIND
				// section that writeParameters writes.
				messageOut.writeRepeated((byte) 0, SQLITypes.BLOB_DESCRIPTOR_SIZE);
				break;
			case 17 :
				long number = value.getLong(exceptions);
				// Written as a sign short then the magnitude's low and high 32-bit halves, e.g. -5
				// gives -1, 5 and 0.
				if (number >= 0L) {
					messageOut.writeShort(1);
				} else {
					messageOut.writeShort(-1);
					number = 0L - number;
				}
				messageOut.writeInt((int) (number & 0xffffffffL));
				messageOut.writeInt((int) (number >> 32));
				break;
			case 44 :
				// The driver's own clob or blob writes its locator directly; a proxy gets a length
				// int first and 68 bytes from its target's locator, and both paths end with a zero
				// int; any other sourceKind writes nothing after the precision.
				if (sourceKind == TypeConstants.CLOB) {
					if (value.getObject() instanceof InformixImplClob) {
						messageOut.writeBytes(((InformixImplClob) value.getObject()).getLocator(), 0, SQLITypes.LOB_LOCATOR_SIZE);
					} else {
						messageOut.writeInt(SQLITypes.LOB_LOCATOR_SIZE);
						messageOut.writeBytes(((InformixImplClob) ((ClobProxy) value.getObject()).getTarget()).getLocator(), 0, 68);
					}
					messageOut.writeInt(0);
				} else
					if (sourceKind == TypeConstants.BLOB) {
						if (value.getObject() instanceof InformixImplBlob)
							messageOut.writeBytes(((InformixImplBlob) value.getObject()).getLocator(), 0, SQLITypes.LOB_LOCATOR_SIZE);
						else {
							messageOut.writeInt(SQLITypes.LOB_LOCATOR_SIZE);
							messageOut.writeBytes(((InformixImplBlob) ((BlobProxy) value.getObject()).getTarget()).getLocator(), 0, 68);
						}
						messageOut.writeInt(0);
					}
				break;
		}
	}

	/**
	 * Only wire types 1, 2 and 17 get a nonzero precision; every other type starts at 0 until
	 * writeValue sets one.
	 */
	static int getPrecision(int wireType) {
		switch (wireType) {
			case 1 :
				return SQLITypes.PREC_MAKE(5, 0);
			case 2 :
				return SQLITypes.PREC_MAKE(10, 0);
			case 17 :
				return SQLITypes.PREC_MAKE(19, 0);
		}
		return 0;
	}
}
