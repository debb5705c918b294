package com.welrovo.jdbc.mongodb.util.logging;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayDeque;
import java.util.Date;

/**
 * The last maxElements jit records, with the last maxBytes bytes of traced protocol data in a
 * circular byte buffer. A dump writes them out in order; data records whose bytes have been
 * overwritten are shown as missing.
 */
public class CircularJitRecordQueue {
	private final int maxElements;
	private final byte[] data;
	/** Count of all data bytes ever added; byte n sits at data[n % data.length]. */
	private long totalBytes;
	private final ArrayDeque<Entry> records = new ArrayDeque<Entry>();
	private int bytesPerLine = LoggerFactory.DEFAULT_BYTES_PER_LINE;
	private boolean ebcdic = LoggerFactory.DEFAULT_EBCDIC;

	private static final class Entry {
		final JitRecord record;
		/** Position of the record's first byte in the data stream (data records only). */
		final long dataStart;

		Entry(JitRecord record, long dataStart) {
			this.record = record;
			this.dataStart = dataStart;
		}
	}

	public CircularJitRecordQueue(int maxElements, int maxBytes) {
		// At least one element, so a zero or negative limit still keeps the latest record.
		this.maxElements = Math.max(1, maxElements);
		// At least one byte, so the modulo arithmetic on data.length never divides by zero.
		this.data = new byte[Math.max(1, maxBytes)];
	}

	public void setBytesPerLine(int bytesPerLine) {
		this.bytesPerLine = bytesPerLine;
	}

	public void setEbcdic(boolean ebcdic) {
		this.ebcdic = ebcdic;
	}

	public synchronized void add(JitRecord record) {
		push(new Entry(record, -1));
	}

	/**
	 * Adds a data record; its bytes are source[record.startOffset .. + record.length].
	 */
	public synchronized void addData(JitRecord.DataRecord record, byte[] source) {
		long start = totalBytes;
		int len = record.length;
		int from = record.startOffset;
		// only the last data.length bytes can be kept
		int skip = Math.max(0, len - data.length);
		// Example: with data.length 8, start 30 and len 20, skip is 12 and the last 8 bytes go to
		// positions 42 % 8 = 2 onward, wrapping at 8.
		int pos = (int) ((start + skip) % data.length);
		for (int i = skip; i < len; i++) {
			data[pos] = source[from + i];
			if (++pos == data.length) {
				pos = 0;
			}
		}
		// Counts the skipped bytes too, so later records keep their true stream positions.
		totalBytes += len;
		push(new Entry(record, start));
	}

	private void push(Entry e) {
		// The oldest record is dropped first; its bytes stay in the buffer until overwritten.
		if (records.size() == maxElements) {
			records.removeFirst();
		}
		records.addLast(e);
	}

	public synchronized int size() {
		return records.size();
	}

	public synchronized void reset() {
		records.clear();
		totalBytes = 0;
	}

	/** Writes every record, oldest first, with the bytes of data records as hex lines. */
	public synchronized void dump(OutputStreamWriter out) throws IOException {
		JitDumpWriter writer = new JitDumpWriter(out, data, data.length, bytesPerLine, ebcdic);
		// Stream position of the oldest byte still in the buffer: totalBytes 100 with 64 bytes
		// kept gives 36.
		long firstKept = Math.max(0, totalBytes - data.length);
		StringBuilder sb = new StringBuilder();
		for (Entry e : records) {
			if (e.record instanceof JitRecord.DataRecord) {
				JitRecord.DataRecord dr = (JitRecord.DataRecord) e.record;
				long from = Math.max(firstKept, e.dataStart);
				long kept = e.dataStart + dr.length - from;
				// The record is changed in place: offset becomes the count of its bytes still
				// kept, clamped to 0..length, so a fully overwritten record gets 0.
				dr.offset = (int) Math.max(0, Math.min(dr.length, kept));
				// From here startOffset points into the circular buffer, not the source array.
				dr.startOffset = (int) (from % data.length);
				writer.write(dr);
			} else {
				// Pending hex lines are written before the text line so the output stays in record
				// order.
				writer.flushPending(true);
				writer.state = JitRecord.RecordState.LOGGER;
				sb.setLength(0);
				sb.append(new Date(e.record.timeMillis)).append(" [").append(e.record.threadId).append("] ")
						.append(e.record.text).append('\n');
				out.write(sb.toString());
			}
		}
		writer.flushPending(true);
		out.flush();
	}
}
