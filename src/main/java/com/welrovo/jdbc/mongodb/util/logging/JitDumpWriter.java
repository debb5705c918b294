package com.welrovo.jdbc.mongodb.util.logging;

import com.welrovo.jdbc.mongodb.snoop.TraceChecker;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.LinkedList;

/**
 * Handles formatting a dump record matching a jit alert.
 * 
 */
public class JitDumpWriter {
	private OutputStreamWriter writer;
	public OutputStreamWriter getWriter() {
		return writer;
	}
	public void setWriter(OutputStreamWriter writer) {
		this.writer = writer;
	}
	/**
	 * data is circular: positions wrap to 0 at dataLimit.
	 */
	private final byte[] data;
	private final int dataLimit;
	JitRecord.RecordState state;

	/** whether an EBCDIC column is added to each line */
	private boolean ebcdicEnabled;
	/** bytes per output line */
	private final int lineSize;
	/** current line being built */
	private final byte[] lineBuffer;

	/** Set to show EBCDIC equivalents*/
	public void setEbcdic(boolean ebcdic) {
		ebcdicEnabled = ebcdic;
	}

	
	/** index into current line */
	private int lineFill = 0;
	/** total bytes in current packet */
	private int totalBytes = 0;
	/** pending number of asterisks */
	private int pendingStars = 0;
	/** number of bytes about to be overwritten */
	private int missingBytes = 0;
	private final StringBuilder lineBuilder = new StringBuilder();


	/** pending events in current direction */
	protected LinkedList<TraceChecker.SnoopEvent> pendingEvents = new LinkedList<TraceChecker.SnoopEvent>();

	/**
	 * lineSize must be positive; createJitLogger ensures this through getPositiveInt.
	 */
	public JitDumpWriter(OutputStreamWriter writer, byte[] data, int limit, int lineSize, boolean userEbcdicEnabled) {
		super();
		this.data = data;
		this.dataLimit = limit;
		this.ebcdicEnabled = userEbcdicEnabled;
		this.lineSize = lineSize;
		this.lineBuffer = new byte[lineSize];
		this.writer = writer;
	}
	
	/**
	 * Flushes the current line and byte total, then switches state so the next data record gets a
	 * fresh header.
	 */
	public void beginRead() throws IOException {
		flushPending(true);
		state = JitRecord.RecordState.ATTEMPTING_READ;
	}

	/**
	 * Append the data represented in the specified record
	 * 
	 * @param record
	 *            the record
	 * @throws IOException
	 *             if the write failed
	 */
	public void write(JitRecord.DataRecord record) throws IOException {
		// compute the number of bytes missing
		missingBytes = record.length - record.offset;

		// if first record, or write direction has changed
		if (state != record.state) {
			// cleanup written bytes, and dump summary of current packet
			writeHeader(record);
		}

		// if any bytes missing due to start at non-zero offset
		if (0 != missingBytes) {
			// E.g. length 100, offset 40: the first 60 positions print nothing, and the last 40
			// are read from startOffset.
			lineBuilder.setLength(0);
			lineBuilder.append("*** The next ").append(missingBytes).append(" bytes are no longer in the cache ***\n");
			writer.write(lineBuilder.toString());
		}

		// set tracking events
		if (JitRecord.RecordState.OUT_STREAM == record.state && null != record.dumpEvents && !record.dumpEvents.isEmpty()) {
			// writeHeader sets pendingEvents to null, so the first record after a header takes its
			// event list as is; later records append to it.
			if (null == pendingEvents) {
				pendingEvents = record.dumpEvents;
			} else {
				// merge event
				for (TraceChecker.SnoopEvent se : record.dumpEvents) {
					pendingEvents.add(se);
				}
			}
		}

		writeBytes(record);
	}
	// end of write method

	void writeBytes(JitRecord.DataRecord record) throws IOException {

		// write a number of characters
		for (int ii = 0; ii < record.length;) {
			// inject asterisk if pending
			applyEvents(record);

			// build next line, or more generally next masked set of characters
			if (pendingStars > 0) {
				// A star replaces a real byte, so when data is present startOffset still advances
				// past the masked byte.
				pendingStars--;
				lineBuffer[lineFill++] = '*';
				// skip writing next character?
				if (0 == missingBytes)
					record.startOffset++;
			} else if (0 == missingBytes) {
				lineBuffer[lineFill++] = data[record.startOffset++];
			}
			// else whatever data was there is gone

			// wrap buffer?
			if (record.startOffset >= dataLimit) {
				record.startOffset = 0;
			}

			// need to output line?
			if (lineFill == lineSize) {
				// Only full lines are written here; a partial line waits for flushPending.
				writer.write(formatLine(lineBuffer, lineSize));
				lineFill = 0;
			}

			// step to next byte
			if (0 != missingBytes)
				missingBytes--;
			ii++;
			// Counts every position, including missing and masked ones, so event offsets line up
			// with positions in the packet.
			totalBytes++;
		}
	}
	// end of writeBytes method

	/**
	 * Write the text of the next pending event, if it is due at the current
	 * byte, and set the number of bytes to mask with asterisks.
	 */
	protected void applyEvents(JitRecord.DataRecord record) throws IOException {
		// ignore unless writing out
		if (JitRecord.RecordState.OUT_STREAM != record.state || null == pendingEvents || pendingEvents.isEmpty())
			return;

		TraceChecker.SnoopEvent event = pendingEvents.getFirst();
		// Events must be in ascending offset order; only the first pending event is checked, and
		// only for an exact offset match.
		if (event.offset != totalBytes)
			return;

		// first summarize event
		if (null != event.text) {
			// flush pending characters
			flushPending(false);
			// now write named trace
			lineBuilder.setLength(0);
			lineBuilder.append(event.text);
			if (lineFill > 0) {
				lineBuilder.append(" (at offset ").append(lineFill).append(')');
			}
			lineBuilder.append('\n');
			writer.write(lineBuilder.toString());
		}

		// now set pending mask
		if (event.kind == 1) {
			// Masks the next event.length bytes with '*'.
			pendingStars = event.length;
		}

		// and remove event
		pendingEvents.removeFirst();
	}
	// end of applyEvents method

	/**
	 * Insert header for packet, where an empty line is displayed first,
	 * followed by the direction, the date and the time in milliseconds.
	 *
	 */
	protected void writeHeader(JitRecord.DataRecord record) throws IOException {
		// flush pending chars first
		if (JitRecord.RecordState.ATTEMPTING_READ != record.state) {
			// Read-attempt records skip the flush, so a partial line is printed after the new
			// header.
			flushPending(true);
		}
		lineBuilder.setLength(0);
		lineBuilder.append('\n');
		if (JitRecord.RecordState.OUT_STREAM == record.state) {
			// Every state other than OUT_STREAM, including ATTEMPTING_READ, is labelled Receive.
			lineBuilder.append("Send :");
		} else {
			lineBuilder.append("Receive :");
		}
		Date date = new Date(record.timeMillis);
		lineBuilder.append(date.toString() + " : " + date.getTime());
		lineBuilder.append('\n');
		writer.write(lineBuilder.toString());

		// reset vars
		this.pendingEvents = null;
		this.pendingStars = 0;
		this.totalBytes = 0;
		this.state = record.state;
	}
	// end of writeHeader method

	/**
	 * Format a line from the byte data.
	 * 
	 * @param line
	 *            the line to format
	 * @param dataLength
	 *            number to byte to format
	 * @return formatted string
	 * */
	protected String formatLine(byte[] line, int dataLength) {
		// E.g. lineSize 16 and 5 bytes: 11 pads of three spaces keep the ASCII column aligned with
		// full lines, since each byte prints as "hh ".
		final int padChars = lineSize - dataLength;
		lineBuilder.setLength(0);

		// export hex
		for (int ii = 0; ii < dataLength; ii++) {
			char[] twoChars = TraceChecker.byteToHex(line[ii]);
			lineBuilder.append(Character.toString(twoChars[0])).append(Character.toString(twoChars[1]));
			lineBuilder.append(' ');
		}

		// pad after hex byte display output
		for (int ii = 0; ii < padChars; ii++) {
			lineBuilder.append("   ");
		}
		lineBuilder.append("    ");

		// write native ascii
		for (int ii = 0; ii < dataLength; ii++) {
			lineBuilder.append(Character.toString(TraceChecker.byteToASCII(line[ii])));
		}

		// write optional EBCDIC dump
		if (ebcdicEnabled) {
			// pad before EBCDIC byte display
			for (int ii = 0; ii < padChars; ii++) {
				// One space per missing byte, matching the one-character-per-byte ASCII column.
				lineBuilder.append(' ');
			}
			lineBuilder.append("    ");

			// export EBCDIC form
			for (int ii = 0; ii < dataLength; ii++) {
				lineBuilder.append(Character.toString(TraceChecker.byteToEBCDIC(line[ii])));
			}
		}

		// end of line output
		lineBuilder.append('\n');
		return lineBuilder.toString();
	}
	// end of formatLine method

	/**
	 * Flush any pending characters not yet written.
	 * 
	 * @param isOut
	 *            determines trailing summary in last line
	 */
	public void flushPending(boolean isOut) throws IOException {
		// With isOut set, also prints the byte total, labelled by the current state, and resets it
		// even when it is zero.
		if (0 != lineFill) {
			String text = formatLine(lineBuffer, lineFill);
			writer.write(text);
			lineFill = 0;
		}
		if (isOut) {
			if (0 != totalBytes) {
				lineBuilder.setLength(0);
				lineBuilder.append("Bytes ").append((JitRecord.RecordState.OUT_STREAM == state) ? "Sent" : "Received")
						.append(" : ").append(totalBytes).append("\n");
				writer.write(lineBuilder.toString());
			}
			totalBytes = 0;
		}
	}
	// end of flushPending method
}
