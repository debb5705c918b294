/*
 * Converts date-time column values between service text and PhoenixDateTime through the single
 * DATE_TIME instance. parseCSV turns an xsd:dateTime CSV field into whole epoch seconds plus a
 * zone offset and stores it in the row. formatValue renders a PhoenixDateTime or a
 * java.sql.Timestamp as UTC text for the DateTimeValue SOAP element, and
 * formatValueForNativeCommand puts the same text in single quotes for native commands. The
 * DatatypeFactory built in the constructor is reused by parseCSV.
 */
package com.welrovo.jdbc.oracleservicecloud.adapter;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.type.NumberFactory;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.type.PhoenixDateTime;
import com.welrovo.jdbc.oracleservicecloud.phoenix.sql.types.SqlTimestamp;
import com.welrovo.jdbc.oracleservicecloud.soap.ServiceSessionApi;
import com.welrovo.jdbc.oracleservicecloud.soap.AttributeType;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class OracleServiceCloudAccessorDateTime extends OracleServiceCloudAccessor<PhoenixDateTime>
{
	private final DatatypeFactory datatypeFactory;
	
	public static final OracleServiceCloudAccessor<PhoenixDateTime> DATE_TIME = new OracleServiceCloudAccessorDateTime();
	
	private OracleServiceCloudAccessorDateTime() 
	{
		try {
			datatypeFactory = DatatypeFactory.newInstance();
		} catch (DatatypeConfigurationException e) {
			// Only the message survives, so a factory configuration failure surfaces as an
			// unchecked error while the class initialises DATE_TIME.
			throw new RuntimeException(e.getMessage());
		}		
	}
	
	/**
	 * Keeps milliseconds, unlike toFormattedString: 1500 gives 1970-01-01T00:00:01.500Z.
	 */
	public static String formatValueFromUtcTime(long utcTime) 
	{
		Timestamp sqlTimestamp = new Timestamp(utcTime);
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		return formatter.format(sqlTimestamp);
		
	}
	
	@Override
	public void formatValueForNativeCommand(StringBuilder sb, Object value) throws ServiceException 
	{
		PhoenixDateTime dt = (PhoenixDateTime)value;
		sb.append("'")
			.append(toFormattedString(dt))
			.append("'");
	}
	
	public static String formatValue(Object value) throws ServiceException 
	{
		PhoenixDateTime dateTime;
		if (value instanceof PhoenixDateTime) {
			dateTime = (PhoenixDateTime)value;
		}
		else if (value instanceof Timestamp) {
			Timestamp ts = (Timestamp)value;
			int nanos = ts.getNanos();
			// Drops the sub-second millis before splitting, so getTime 1500 with nanos 500000000
			// gives utcTime 1000. That yields 1 second and 500000000 nanos, with the offset taken
			// from the JVM default zone.
			long utcTime = ts.getTime() - nanos / 1000000;
			int tzOffset = TimeZone.getDefault().getOffset(utcTime);
			
			long seconds = utcTime / 1000;
			dateTime = new SqlTimestamp(seconds, nanos, tzOffset / 1000);
		}
		else {
			// Any other type is sent unchanged, as its toString text.
			return value.toString();
		}
		return toFormattedString(dateTime);
	}
	
	private static String toFormattedString(PhoenixDateTime dt) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

		// Only whole epoch seconds count and the stored offset is ignored, so epoch seconds 0
		// always gives 1970-01-01T00:00:00Z.
		long time = dt.getEpochSeconds() * 1000L;
		Date date = new Date(time);
		
		return formatter.format(date);
	}
	
	@Override
	public int parseCSV(OracleServiceCloudSession os, OracleServiceCloudMetaField field, char[] chars, int startIndex, int endIndex, List<Object> row, int resultSetIndex) {
				
		// 0 1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16 17 18 19 20 21 22 23
		// 2 0 1 4 - 1 2 - 2 2 T  0  7  :  1  3  :  3  0  Z
		// y e a r  ------m o n t h  ----d a y  T  h  o  u  r  m i n 
		
		int len = getValueLength(chars, startIndex, endIndex);
		PhoenixDateTime dt = null;
		if (len > 0) {
			String s = new String(chars, startIndex, len);
			XMLGregorianCalendar cal = datatypeFactory.newXMLGregorianCalendar(s);
			Calendar gcal = cal.toGregorianCalendar();
			long time = gcal.getTimeInMillis();
			// The owner session's calendar zone wins when present; otherwise the zone parsed from
			// the text is used, so a trailing Z gives 0. The offset is taken at the parsed
			// instant, so daylight saving applies.
			int tzOffset = os.getOwnerSession() != null ? os.getOwnerSession().calendar.getTimeZone().getOffset(time) : gcal.getTimeZone().getOffset(time);		
			// Millis are truncated to whole seconds with zero nanos, and the offset is kept in
			// seconds.
			dt = NumberFactory.createDateTime(time / 1000, 0, tzOffset / 1000);
		}
		row.set(resultSetIndex, dt);		
		int offset = startIndex + len;
		// Counts a following comma as consumed, so a 20-character value followed by a comma
		// returns 21.
		return (offset < endIndex) && (chars[offset] == ',') ? (len + 1) : len;
	}

	@Override
	public void writeValueForChange(Object value, XMLStreamWriter xsw, ServiceSessionApi easSession, AttributeType customAttributeType) throws XMLStreamException, ServiceException {
		if (value != null) {
			String str = formatValue(value);
		    xsw.writeStartElement("ns2", "DateTimeValue", "urn:generic.ws.rightnow.com/v1_4");
		    xsw.writeCharacters(str);
		    xsw.writeEndElement();
		}
		else {
			xsw.writeAttribute("xsi", "http://www.w3.org/2001/XMLSchema-instance", "nil", "true");
		}
	}

	@Override
	public String toString(PhoenixDateTime obj, OracleServiceCloudMetaField field, XMLStreamWriter w) throws ServiceException {
		return null;
	}


	@Override
	public Object toNative(PhoenixDateTime obj, OracleServiceCloudMetaField field, XMLStreamWriter writer) throws ServiceException {
		return null;
	}

}
