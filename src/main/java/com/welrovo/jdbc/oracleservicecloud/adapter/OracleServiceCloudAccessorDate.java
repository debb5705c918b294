/*
 * Accessor for date values. CSV cells are parsed through DateTimeParser into SqlTimestamp objects,
 * and outgoing values, whether in XML DateValue elements, native commands or toString, are
 * rendered as year-month-day text. formatValue also accepts java.sql.Date, shifting it by the
 * default zone offset so the same local day comes out.
 */
package com.welrovo.jdbc.oracleservicecloud.adapter;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.type.NumberFormatter;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.type.PhoenixDateTime;
import com.welrovo.jdbc.oracleservicecloud.phoenix.sql.DateTimeParser;
import com.welrovo.jdbc.oracleservicecloud.phoenix.sql.types.SqlTimestamp;
import com.welrovo.jdbc.oracleservicecloud.soap.AttributeType;
import com.welrovo.jdbc.oracleservicecloud.soap.ServiceSessionApi;

import java.sql.Date;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class OracleServiceCloudAccessorDate extends OracleServiceCloudAccessor<PhoenixDateTime> {
	public static final OracleServiceCloudAccessor<PhoenixDateTime> dateAccessor = new OracleServiceCloudAccessorDate();

	private OracleServiceCloudAccessorDate() {
	}

	@Override
	public void formatValueForNativeCommand(StringBuilder formatBuffer, Object formatObject) throws ServiceException {
		// Wraps the date text in single quotes; formatObject must be a PhoenixDateTime or the cast
		// fails.
		formatBuffer.append("'").append(toFormattedString((PhoenixDateTime) formatObject)).append("'");
	}

	public static String formatValue(Object toFormat) throws ServiceException {
		PhoenixDateTime tempDate;
		if (toFormat instanceof PhoenixDateTime) {
			tempDate = (PhoenixDateTime) toFormat;
		} else {
			// Any other non-null type is returned as its toString; a null value throws
			// NullPointerException here.
			if (!(toFormat instanceof Date)) {
				return toFormat.toString();
			}

			// The default zone's offset at that instant is added before reducing to whole seconds.
			// At UTC+2, a Date at local midnight is two hours before midnight UTC; the shift moves
			// it to midnight UTC, and toFormattedString subtracts the same offset, so the local
			// day is kept.
			long timeMillis = ((Date) toFormat).getTime();
			int offsetMillis = TimeZone.getDefault().getOffset(timeMillis);
			timeMillis += offsetMillis;
			tempDate = new SqlTimestamp(timeMillis / 1000L);
		}

		return toFormattedString(tempDate);
	}

	@Override
	public int parseCSV(OracleServiceCloudSession session, OracleServiceCloudMetaField metaField, char[] data,
			int offset, int length, List<Object> rowList, int column) throws ServiceException {
		SqlTimestamp value = null;

		int valueLength = getValueLength(data, offset, length);
		if (valueLength > 0) {
			String stringValue = new String(data, offset, valueLength);
			long timestamp = DateTimeParser.parseDate(stringValue);
			value = new SqlTimestamp(timestamp);
		}

		rowList.set(column, value);
		int nextCharOffset = offset + valueLength;
		// As in the boolean accessor, a trailing comma adds one to the returned count, and an
		// empty cell stores null.
		if ((nextCharOffset < length) && (data[nextCharOffset] == ',')) {
			valueLength++;
		}

		return valueLength;
	}

	@Override
	public void writeValueForChange(Object toWrite, XMLStreamWriter xmlStreamWriter,
			ServiceSessionApi serviceSessionApi, AttributeType attributeType)
			throws XMLStreamException, ServiceException {
		if (toWrite != null) {
			String stringValue = formatValue(toWrite);
			xmlStreamWriter.writeStartElement("ns2", "DateValue", "urn:generic.ws.rightnow.com/v1_4");
			xmlStreamWriter.writeCharacters(stringValue);
			xmlStreamWriter.writeEndElement();
		} else {
			xmlStreamWriter.writeAttribute("xsi", "http://www.w3.org/2001/XMLSchema-instance", "nil", "true");
		}
	}

	@Override
	public Object toNative(PhoenixDateTime javaObject, OracleServiceCloudMetaField metaField,
			XMLStreamWriter xmlStreamWriter) throws ServiceException {
		return null;
	}

	@Override
	public String toString(PhoenixDateTime javaObject, OracleServiceCloudMetaField metaField,
			XMLStreamWriter xmlStreamWriter) throws ServiceException {
		return toFormattedString(javaObject);
	}

	private static String toFormattedString(PhoenixDateTime value) {
		long time = value.getSeconds() * 1000L;
		Calendar calendar = Calendar.getInstance();
		// The stored seconds are read as a UTC wall-clock time; subtracting the default zone's
		// offset makes the calendar fields show that same year, month and day.
		calendar.setTimeInMillis(time - calendar.getTimeZone().getOffset(time));
		// Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH; MONTH counts from 0, hence
		// the + 1.
		String year = NumberFormatter.toPaddedString(calendar.get(1), 10, 4);
		String month = NumberFormatter.toPaddedString(calendar.get(2) + 1, 10, 2);
		String day = NumberFormatter.toPaddedString(calendar.get(5), 10, 2);
		return year + '-' + month + '-' + day;
	}
}
