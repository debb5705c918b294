/*
 * Parses report CSV text, in which every value is wrapped in double quotes, into rows for a report
 * reader. It uses a small state machine of inner ParserState objects that share the parser's
 * buffer, row list, state, line and column fields. parse() consumes a whole character stream and
 * returns a filled SfReportReader. The bulk path instead calls initializeParser with an array of
 * streams, then parseBulk and readRow, moving to the next stream whenever one runs out mid-row.
 * The first completed row becomes the column names and every later row is added as data.
 */
package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.phoenix.api.ErrorFactory;
import com.welrovo.jdbc.sforce.phoenix.api.SfException;
import com.welrovo.jdbc.sforce.phoenix.api.core.JsonUtil;
import com.welrovo.jdbc.sforce.phoenix.api.type.ValueFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

class SfReportParser {
	static String footprint = "$Revision$";

	private final SfError error;

	/**
	 * Holds the characters of the value being read; after the data ends, characters taken in
	 * DoneState collect here and are logged as discarded.
	 */
	private final StringBuilder buffer = new StringBuilder();
	/**
	 * Values of the row being built; EndOfLineState copies them into an array and clears the list.
	 */
	private final List<String> row = new ArrayList<String>();

	/**
	 * Position used only when syntaxError reports where the input broke the format.
	 */
	private int column;
	private int lineNumber;

	// CSV parser states; every value is expected to be enclosed in double quotes
	private final ParserState doneState = new DoneState();
	private final ParserState startQuoteState = new StartDoubleQuoteState();
	private final ParserState valueState = new ValueState();
	private final ParserState endQuoteState = new EndDoubleQuoteState();
	private final ParserState commaState = new CommaState();
	private final ParserState endOfLineState = new EndOfLineState();

	private ParserState state;
	private SfReportReaderBase reader;
  private BufferedReader bufferedReader;
  /**
   * Set by EndOfLineState once a row has been handed to the reader; readRow clears it and stops
   * reading, so it returns after that row.
   */
  private boolean rowEnded;
  /**
   * True until the header row arrives; it then stays false for all later rows and streams.
   */
  private boolean firstRow = true;
  /**
   * Index into inputStreams of the stream being read.
   */
  private int streamIndex;
  InputStream[] inputStreams;

	SfReportParser(SfError error) {
		this.error = error;
    this.bufferedReader = null;
    this.rowEnded = false;
    this.streamIndex = 0;
	}

  /**
   * The wrapped exception is thrown from a method without a throws clause, so the type
   * ErrorFactory.ioException returns must be unchecked.
   */
  public void closeBufferedReader() {
    try {
		  bufferedReader.close();
		} catch(IOException e) {
		  throw ErrorFactory.ioException(e);
		}
  }

	/**
	 * Feeds each character to the current state; the row-completing transitions call into
	 * this.reader, so the field is set before the loop starts.
	 */
	SfReportReader parse(BufferedReader reader) throws SfException {
		this.reader = new SfReportReader(error);
		this.column = 2;
		this.lineNumber = 1;
		this.state = startQuoteState;
		this.buffer.setLength(0);
		this.row.clear();

		try {
			for (int c = reader.read(); c != -1; c = reader.read()) {
				state.processNextChar((char) c);
				++column;
			}
			// At end of input, a value closed by its quote but not followed by a newline is
			// completed by one synthetic newline, and a pending end of line by a second one, which
			// emits the last row. Example: with the opening quote already consumed, the text
			// x","y" ends in EndDoubleQuoteState; the first newline moves to EndOfLineState, and
			// the second emits [x, y] and enters DoneState.
			if (state == endQuoteState)
				state.processNextChar('\n');
			if (state == endOfLineState)
				state.processNextChar('\n');
		} catch (IOException ex) {
			throw ErrorFactory.ioException(ex);
		}
		if (error.logger.isLoggable(Level.FINEST) && buffer.length() > 0)
			error.logger.log(Level.FINEST, "Discarding:\n"
					+ buffer.toString());
		// Columns that never received a value get their default size before the reader is handed
		// out; the field is then cleared so the parser keeps no reference to it.
		this.reader.addRowsDone();
		SfReportReader ret = (SfReportReader) this.reader;
		this.reader = null;
		return ret;
	}

  /**
   * Sets up the bulk path; the SfBulkReportReader receives this parser and the streams are read
   * later through parseBulk and readRow.
   */
  public void initializeParser(InputStream[] inputStreams) {
    this.inputStreams = inputStreams;
    reader = new SfBulkReportReader(error,this);
  }

	public SfBulkReportReader getBulkReportreader() {
    return (SfBulkReportReader)reader;
  }

  void parseBulk(int _streamIndex) throws SfException {
    // Decodes with JsonUtil.CHARSET; a stream whose first character is not a quote, an empty one
    // included, is not parsed and the state is left as it was.
    InputStreamReader inputStreamReader = new InputStreamReader(inputStreams[_streamIndex],JsonUtil.CHARSET);
    bufferedReader = new BufferedReader(inputStreamReader);
    int c;

		try {
			c = bufferedReader.read();
		} catch (IOException ex) {
			throw ErrorFactory.ioException(ex);
		}
		// the stream must start with the opening quote of the first value
		if(c != '"') {
      return;
    }
		// Same reset as in parse(); the column starts at 2 because the opening quote just read was
		// column 1.
		this.column = 2;
		this.lineNumber = 1;
		this.state = startQuoteState;
		this.buffer.setLength(0);
		this.row.clear();
		readRow();
  }

	/**
	 * Feeds characters until EndOfLineState marks a row as ended or the stream runs out.
	 */
	void readRow() throws SfException {
    int c;
    try {
      for (c = bufferedReader.read(); c != -1; c = bufferedReader.read()) {
        state.processNextChar((char) c);
        ++column;
        if (rowEnded) {
					rowEnded = false;
					break;
				}
      }
      // The stream ran out mid-row, so the next stream is restarted from its opening quote by
      // parseBulk and reading continues there.
      if(c == -1 && !rowEnded) {
        ++streamIndex;
        if(streamIndex < inputStreams.length) {
          parseBulk(streamIndex);
          readRow();
        }
      }
      // A stream that ended right after a newline still has its last row pending; a synthetic
      // newline emits it.
      if (state == endOfLineState)
        state.processNextChar('\n');
    } catch (IOException ex) {
      throw ErrorFactory.ioException(ex);
    }
    if (error.logger.isLoggable(Level.FINEST) && buffer.length() > 0)
      error.logger.log(Level.FINEST, "Discarding:\n"
          + buffer.toString());
		if(reader == null) {
			throw error.newError(9055);
		}
  }

  private SfException syntaxError() {
		return error.reportSyntaxError(lineNumber, column);
	}

	/**
	 * An empty value, such as two adjacent quotes, is stored as null; any other value goes through
	 * ValueFactory.normalize.
	 */
	private void appendValueToRow() {
		String value;
		if (buffer.length() == 0)
			value = null;
		else {
			String raw = buffer.toString();
			value = ValueFactory.normalize(raw);
		}
		row.add(value);
		buffer.setLength(0);
	}


	abstract class ParserState {
		abstract void processNextChar(char c) throws SfException;
	}

	/**
	 * Entered just after an opening quote. A quote here either closes an empty value or starts a
	 * doubled quote, and EndDoubleQuoteState tells the two apart by the next character.
	 */
	class StartDoubleQuoteState extends ParserState {

		@Override
		void processNextChar(char c) throws SfException {
			if (c == '"')
				state = endQuoteState;
			else {
				state = valueState;
				buffer.append(c);
			}
		}
	}

	/**
	 * Entered after a quote inside a value. Another quote is an escaped literal quote, a comma or
	 * newline ends the value, and any other character, a carriage return included, is a syntax
	 * error.
	 */
	class EndDoubleQuoteState extends ParserState {

		@Override
		void processNextChar(char c) throws SfException {
			if (c == '"') {
				buffer.append(c);
				state = valueState;
			} else if (c == ',')
				state = commaState;
			else if (c == '\n')
				state = endOfLineState;
			else
				throw syntaxError();
		}
	}

	/**
	 * The finished value is stored only when the next character arrives, and that character must
	 * open the next value.
	 */
	class CommaState extends ParserState {

		@Override
		void processNextChar(char c) throws SfException {
			appendValueToRow();
			if (c == '"')
				state = startQuoteState;
			else
				throw syntaxError();
		}
	}

	class ValueState extends ParserState {

		@Override
		void processNextChar(char c) throws SfException {
			if (c != '"')
				buffer.append(c);
			else
				state = endQuoteState;
		}
	}

	/**
	 * Runs on the character after a newline, so a row is emitted one character late. A quote
	 * starts the next row and a second newline switches to DoneState. The column is set to 1 and
	 * the caller's increment then makes it 2, matching the quote just consumed.
	 */
	class EndOfLineState extends ParserState {

		@Override
		void processNextChar(char c) throws SfException {
			appendValueToRow();
			String[] rowArray = new String[row.size()];
			row.toArray(rowArray);
			row.clear();
			// the first row holds the column names
			if (firstRow) {
				reader.initialize(rowArray);
				firstRow = false;
			} else
				reader.addRow(rowArray);

			rowEnded = true;
			if (c == '"')
				state = startQuoteState;
			else if (c == '\n')
				state = doneState;
			++lineNumber;
			column = 1;
		}
	}

	/**
	 * Collects everything after the blank line that ended the data, only for the FINEST discard
	 * log.
	 */
	class DoneState extends ParserState {

		@Override
		void processNextChar(char c) throws SfException {
			buffer.append(c);
		}
	}
}
