/*
 * Serves characters from a byte region of a random access file, starting at startOffset and
 * spanning length bytes, reading each char as two bytes through RandomAccessFile.readChar.
 * position counts bytes consumed, so available reports remaining bytes; close, mark, reset and
 * validate do nothing and the file stays open.
 */
package com.welrovo.jdbc.mongodb.base;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.sql.SQLException;

class CharStream extends Reader implements ResourceLifecycle {
	

		private static String footprint = "$Revision$";
		
		RandomAccessFile file;

		long startOffset;

		long length;

		long position;

		protected CharStream(RandomAccessFile file, long startOffset, long length) {
			this.file = file;
			this.startOffset = startOffset;
			this.length = length;
			position = 0;
		}

		public int available() throws IOException {
			return (int) (length - position);
		}

		public void close() throws IOException {
		}

		@Override
		public void validate() throws SQLException {
		}

		public synchronized void mark(int readAheadLimit) {
		}

		public boolean markSupported() {
			return false;
		}

		public int read() throws IOException {
			int ch;
			// Seeking happens only before the first char, so later reads rely on nobody else
			// moving the shared file pointer.
			if (position == 0) {
				file.seek(startOffset);
			}
			if (position == length) {
				ch = -1;
			} else {
				ch = file.readChar();
				position += 2;
			}
			return ch;
		}

		public int read(char[] chars, int offset, int len) throws IOException {
			int count = 0;
			int last = 0;

			for (int k = 0; (k < len) && (last > -1); k++) {
				last = read();
				if (last != -1) {
					chars[offset + k] = (char) last;
					count++;
				}
			}
			return (count == 0) ? -1 : count;
		}

		public synchronized void reset() throws IOException {
		}
	}
