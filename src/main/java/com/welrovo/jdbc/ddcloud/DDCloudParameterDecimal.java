/*
 * Writes a BigDecimal parameter as a two-byte scale followed by the two's-complement bytes of its
 * unscaled value, and decodes one from a reply. Once the server protocol version reaches 11, the
 * length prefix and the null and unchanged markers use their extended forms. A value equal to the
 * last one written goes out as an unchanged marker.
 */
package com.welrovo.jdbc.ddcloud;

import com.welrovo.cloud.message.MessageWriter;
import com.welrovo.jdbc.ddcloud.base.ParameterValue;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.SQLException;

class DDCloudParameterDecimal extends DDCloudParameter {

	/**
	 * This is compared with BigDecimal.equals, which also checks scale, so 1.0 followed by 1.00 is
	 * written in full twice.
	 */
	BigDecimal lastDecimal;

	DDCloudParameterDecimal(DDCloudImplConnection connection) {
		super(connection);
	}
	private static final int NEW_ENCODING_VERSION = 11;
	@Override
	void writeValue(ParameterValue value, MessageWriter messageWriter, DDCloudRequest query) throws SQLException {
		try {
			if (value.isNull()) {
				if (connection.serverProtocolVersion < 11) {
					messageWriter.writeNull();
				} else {
					messageWriter.writeNullExtended();
				}
				lastNull = true;
			} else {
				BigDecimal nextDecimal = value.getBigDecimal(connection.exceptions);
				if (lastNull || !nextDecimal.equals(lastDecimal)) {
					
					// For 12.34 the unscaled value is 1234, which gives the two bytes 0x04 0xD2
					// and a scale of 2, so the length written is 2 + 2 = 4.
					byte[] data = nextDecimal.unscaledValue().toByteArray();
					int scale = nextDecimal.scale();
					
					// The scale travels as a short, so a scale outside the short range is refused
					// with SQLState 22003 instead of being truncated.
					if (scale < Short.MIN_VALUE || scale > Short.MAX_VALUE) {
						throw new SQLException("Value too large: " + nextDecimal, "22003");
					}
					
					int bytes = data.length + 2; // data + short
					
					if (connection.serverProtocolVersion < NEW_ENCODING_VERSION) {
						messageWriter.writeUnsignedByte(bytes);
					} else {
						messageWriter.writeExtendedLength(bytes);
					}
					messageWriter.writeShort((short)scale);
					messageWriter.writeBytes(data, 0, data.length);
					
					lastDecimal = nextDecimal;
					lastNull = false;
				} else {
					if (connection.serverProtocolVersion < NEW_ENCODING_VERSION) {
						messageWriter.writeUnchanged();
					} else {
						messageWriter.writeUnchangedExtended();
					}
				}
			}
		} catch (IOException e) {
			throw connection.exceptions.fromIOException(e);
		}
	}

	@Override
	void readValue(DDCloudRequest query, ParameterValue receiveBuffer) throws SQLException {
		// The receive buffer's scale is handed to the decoding data object.
		DDCloudDataDecimal data = new DDCloudDataDecimal(connection.context, connection, 0, 0,
				receiveBuffer.getScale());
		data.readFrom(query);
		if (data.isNull()) {
			receiveBuffer.setNull(8);
		} else {
			receiveBuffer.setBigDecimal(data.decodeBigDecimal());
		}
	}
};
