/*
 * Wraps a Reader so that reads, skip, mark, reset and close run under lockObject and, unless
 * checks are disabled, reads, skip and reset first confirm the reader is open and its connection
 * still has an implementation whose socketTimeout is not 1, failing with message code 6009
 * otherwise. charsRead counts characters delivered: reaching maxLength ends the stream early, and
 * when declaredLength is not -1, reading past it or ending before it raises code 6031. An unknown
 * length is resolved by bufferContent, which copies the stream into a PagedBuffer and swaps in a
 * reader over that copy.
 */
package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.BufferException;
import com.welrovo.jdbc.mongodb.util.CharReaderAdapter;
import com.welrovo.jdbc.mongodb.util.PagedBuffer;
import com.welrovo.jdbc.mongodb.util.ReaderInputStream2;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.SQLException;

/**
 * Reader wrapper that enforces a declared length and checks that it and its
 * connection are still usable before reading.
 */
public  class TrackedReader extends Reader {

				private static String footprint = "$Revision$";

				Reader reader;

				public long maxLength = Long.MAX_VALUE;

				BaseExceptions exceptions;

				long declaredLength;

				long charsRead;

				long markedCharsRead;

				boolean checksEnabled = true;

				Object lockObject;

				BaseConnection connection;

				boolean closed;

				PagedBuffer buffer;

				void disableChecks() {
					checksEnabled = false;
				}

				void checkUsable() throws IOException {
					if (closed) {
						throw new IOException(exceptions.createByCode(6009).getMessage());
					}
					if (connection != null) {
						if (connection.implConnection == null || connection.implConnection.socketTimeout == 1) {
							throw new IOException(exceptions.createByCode(6009).getMessage());
						}
					}
				}

				void setConnection(BaseConnection connection) {
					this.connection = connection;
					lockObject = connection;
				}

				public TrackedReader(Reader reader, long declaredLength, BaseConnection connection,
						BaseExceptions exceptions) {
					this.reader = reader;
					this.exceptions = exceptions;
					this.declaredLength = declaredLength; // may be -1

					this.charsRead = 0;

					closed = false;
					this.connection = connection;
					// Sharing the connection's monitor makes this reader wait for, and block,
					// other code that synchronizes on the same connection; without a connection
					// the reader locks on itself.
					if (connection != null)
						this.lockObject = (Object) connection;
					else
						this.lockObject = (Object) this;
				}

				public void close() throws IOException {
					synchronized (lockObject) {
						// A second close does nothing; the buffer from bufferContent is released
						// only once, and if release throws BufferException the field keeps its
						// reference.
						if (!closed) {
							reader.close();
							closed = true;

							if (buffer != null) {
								try {
									buffer.release(true);
									buffer = null;
								} catch (com.welrovo.jdbc.mongodb.util.BufferException e) {
									// ignored
								}
							}
						}
					}
				}

				public synchronized void mark(int i) throws IOException {
					synchronized (lockObject) {
						if (!closed) {
							reader.mark(i);
							// Saving charsRead here lets reset restore the count along with the
							// stream position.
							markedCharsRead = charsRead;
						}
					}
				}

				public boolean markSupported() {
					synchronized (lockObject) {
						return closed ? false : reader.markSupported();
					}
				}

				public int read() throws IOException {
					synchronized (lockObject) {
						if (checksEnabled) {
							checkUsable();
						}

						// Example: with maxLength 10 and 10 chars read, -1 comes back without
						// touching the inner reader.
						if (charsRead == maxLength) {
							return -1;
						}

						int read = reader.read();

						boolean error = false;

						if (declaredLength != -1) {
							if (read != -1) {
								charsRead++;
								// Example: declaredLength 3; the fourth char is counted, making
								// charsRead 4, then the IOException is thrown, so that char is
								// consumed but not returned. An end of stream at charsRead 2 also
								// throws.
								if (charsRead > declaredLength) {
									error = true;
								}
							} else if (charsRead != declaredLength) {
								error = true;
							}

							if (error) {
								throw new IOException(BaseMessages.getDefaultMessages().formatMessage(
										6031, null));
							}
						} else if (read != -1) {
							charsRead++;
						}
						return read;
					}
				}

				public int read(char[] chars, int offset, int len) throws IOException {
					synchronized (lockObject) {
						if (checksEnabled) {
							checkUsable();
						}

						if (charsRead == maxLength) {
							return -1;
						}

						// Only the room after offset is checked; for example a 10-char array with
						// offset 8 and len 3 fails with code 6065.
						if (((chars.length - offset) < len)) {
							throw new IOException(exceptions.createByCode(6065)
									.getMessage());
						}

						if (charsRead + len > maxLength) {
							// Example: maxLength 10, charsRead 8 and len 5 trim len to 2 so the
							// cap is not passed.
							len = (int) (maxLength - charsRead);
						}

						int read = reader.read(chars, offset, len);

						boolean error = false;
						if (declaredLength != -1) {
							if (read != -1) {
								charsRead += read;
								if (charsRead > declaredLength) {
									error = true;
								}
							} else if (charsRead != declaredLength) {
								error = true;
							}
						} else if (read != -1) {
							charsRead += read;
						}

						if (error) {
							throw new IOException(BaseMessages.getDefaultMessages().formatMessage(
									6031, null));
						}

						return read;
					}
				}

				public int read(char[] buf) throws IOException {
					synchronized (lockObject) {
						return this.read(buf, 0, buf.length);
					}
				}

				public synchronized void reset() throws IOException {
					synchronized (lockObject) {
						if (checksEnabled) {
							checkUsable();
						}

						reader.reset();
						// The count returns to its value at the mark position.
						charsRead = markedCharsRead;
					}
				}

				public long skip(long x) throws IOException {
					synchronized (lockObject) {
						if (checksEnabled) {
							checkUsable();
						}
						long skipped = reader.skip(x);
						// Skipped chars count toward charsRead but are not compared with
						// declaredLength or maxLength here.
						charsRead += skipped;
						return skipped;
					}
				}

				public long length() {
					return declaredLength;
				}

				public long getCharLength() throws SQLException {

					if (declaredLength == -1) {
						bufferContent();
					}
					return declaredLength;
				}

				/**
				 * Buffers the contents of the reader and returns its length in characters.
				 */
				public long bufferContent() throws SQLException {
					try {
						InputStream inputStream = new ReaderInputStream2(reader);
						buffer = new PagedBuffer(2048);
						long totalBytes = 0;
						byte[] buf = new byte[1024];
						int bytesRead = 0;

						while (bytesRead != -1) {
							bytesRead = inputStream.read(buf);

							if (bytesRead != -1) {
								buffer.write(totalBytes, buf, 0, bytesRead);
								totalBytes += bytesRead;
							}
						}
						inputStream.close();
						// The original reader is closed and replaced, so later reads come from the
						// buffered copy, which close releases.
						reader.close();

						reader = new CharReaderAdapter(buffer.getInputStream());
						// The byte count is halved: for example 10 buffered bytes give
						// declaredLength 5.
						declaredLength = totalBytes / 2;
					} catch (IOException e) {
						throw exceptions.translate(e);
					} catch (BufferException e) {
						throw exceptions.translate(e);
					}

					return declaredLength;
				}

				/** Reads on after the connection is closed (the value was read in full before). */
				public void disableOpenCheck() {
					// Has the same effect as disableChecks; nothing in this class sets
					// checksEnabled back to true.
					checksEnabled = false;
				}

				/** Gets the reader ready to be sent; a reader needs no preparation. */
				public void open() throws SQLException {
				}
}
