/*
 * Turns HTTP response pages into rows of strings and builds request bodies from row values. JSON
 * pages are walked along the query name, split on '/', with a stack of nodes, so each row's column
 * lookups can see the current element and its enclosing nodes. CSV pages are read line by line,
 * and each column is matched to a header position. The JSON and CSV paths both add rows to the
 * same response's row list. The JSON path uses the Pair for start and end indexes and page-level
 * bookkeeping. populateJson and buildMultipart go the other way, writing one row of values, taken
 * from an offset in a flat array, as JSON fields or multipart text parts.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.zephyr;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.DoubleNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractResultSet;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.Pair;

import com.welrovo.jdbc.mongodb.phoenix.api.ResponseHandler2;
import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.phoenix.api.core.MessageType;
import com.welrovo.jdbc.mongodb.phoenix.api.core.ErrorDetail;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type.AbstractTypeConverter;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type.FloatConverter;
import com.welrovo.jdbc.mongodb.util.DigitWriter;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;
import java.util.logging.Level;

public class ResponseMapper {

	public static int parsePageFromJSON(AbstractResultSet rs, ResponseHandler2 qr, ErrorDetail detail, HttpResponse response)
			throws ConversionException {
		AsyncLogger log = rs.getLogBuilder();
		if (log.isLoggable(Level.FINE)) {
			log.startLogMessage();
			detail.logRaw(log, log.isLoggable(Level.FINER));
			log.log(Level.FINE, "parsePageFromJSON");
		}
		ZephyrResponse src = (ZephyrResponse) qr;
		ZephyrQuery query = (ZephyrQuery) qr.getSessionHandle();
		String paramName = query.getQueryMeta().getNextPageParamName();
		// When the configured next-page field in the body reads as false, the response is
		// cancelled, but the current page is still mapped below.
		if (paramName != null && DigitWriter.isFalse(StringUtils.getString(StringUtils.getNode(detail.getJson(), paramName), null))) {
			src.cancel();
		}
		paramName = query.getQueryMeta().getFilterParamName();
		if (paramName != null) {
			String filter = StringUtils.getString(StringUtils.getNode(detail.getJson(), paramName), null);
			// The value of the configured filter field, or null if it is absent, is stored as the
			// session's cursor name.
			qr.getSessionHandle().setCursorName(filter);
		}
		Stack<JsonNode> s = new Stack<JsonNode>();
		s.push(detail.getJson());
		return mapPath(s, query.getName(), src.getRows(), query, qr.getResult(), rs, response, 0);
	}

	public static int parsePageFromCSV(AbstractResultSet rs, ResponseHandler2 qr, ErrorDetail detail)
			throws ConversionException {
		ZephyrResponse src = (ZephyrResponse) qr;
		// A one-character pushback shared by every readCsvLine call on this reader, because a lone
		// '\r' makes readCsvLine read one character that belongs to the next line.
		int[] readerPushback = new int[] { -1 };
		boolean readHeaders = src.getRequestConfig().getQueryMeta().hasCsvHeaders();
		String[] headers = null;
		InputStreamReader reader = null;
		try {
			reader = new InputStreamReader(detail.getStream(), StringUtils.UTF8);
			if (readHeaders)
				headers = readCsvLine(reader, readerPushback);
			else {
				CharSequence rootValue = (CharSequence) src.getRequestConfig().getRootValue();
				headers = StringUtils.splitString(rootValue, ',');
			}
		} catch (IOException e) {
			rs.getDelegate().logFailure(src.getRequest().toString(), e, detail.getDuration());
			throw rs.getZephyrError().wrap(e, "I/O Error in mapping CSV/REST labels",
					"[mode=CSV][row=header][uri=" + src.getRequest() + ']', false);
		}

		ZephyrColumn zc;
		String name;
		// row2index[i] is the CSV field index for column i, or -1 when no header matches; with
		// duplicate header names, the last match wins because the inner loop does not stop.
		int[] row2index = new int[src.getRequestConfig().getPosition()];
		Arrays.fill(row2index, -1);
		for (int i = 0; i < src.getRequestConfig().getPosition(); i++) {
			zc = ((ZephyrColumn) src.getRequestConfig().getColumns()[i].getColumnDef());
			// With a header line, columns are matched by export name, then label, then name;
			// without one, the headers come from the request's root value and are matched against
			// the column path.
			if (readHeaders) {
				name = zc.getExportName();
				if (name == null)
					name = zc.getLabel();
				if (name == null)
					name = zc.getName();
			} else
				name = zc.getPath();
			for (int j = 0; j < headers.length; j++) {
				if (headers[j].equals(name))
					row2index[i] = j;
			}
		}

		long position = 1;
		String[] fields;
		while (true) {
			try {
				// readCsvLine returns an empty array only at end of input with no pending text, so
				// a blank line (one empty field) does not end the loop.
				if ((fields = readCsvLine(reader, readerPushback)).length == 0)
					break;
			} catch (IOException e) {
				rs.getDelegate().logFailure(src.getRequest().toString(), e, detail.getDuration());
				throw rs.getZephyrError()
						.wrap(e, "I/O Error in mapping CSV/REST relative row " + position,
								"[mode=CSV][row=" + position + "][uri=" + src.getRequest() + ']', false);
			}
			String[] row = new String[src.getRequestConfig().getPosition()];
			for (int i = 0; i < src.getRequestConfig().getPosition(); i++) {
				// Fields missing from a short line, and unmatched columns, stay null in the row.
				if (row2index[i] != -1 && row2index[i] < fields.length)
					row[i] = fields[row2index[i]];
			}
			src.getRows().add(row);
			position += 1;
		}
		// Counts every row in the response's list, including rows that were already there before
		// this page.
		return src.getRows().size();
	}

	/**
	 * Reads one CSV line into fields, ending at '\n', '\r', "\r\n" or end of input. Double quotes
	 * only toggle quoting and are not kept, so a,"b,c" gives ["a", "b,c"], and commas and line
	 * breaks inside quotes are kept as text.
	 */
	static String[] readCsvLine(Reader reader, int[] readerPushback)
			throws IOException {
		ArrayList<String> fields = new ArrayList<String>();
		Boolean inQuotes = false;
		int next;
		StringBuilder value = new StringBuilder();
		// inQuotes becomes null once the line is complete
		while (inQuotes != null) {
			if (readerPushback[0] == -1) {
				next = reader.read();
			} else {
				next = readerPushback[0];
				readerPushback[0] = -1;
			}
			switch (next) {
				case '\r':
					if (inQuotes)
						value.append((char) next);
					else {
						// A '\r' is looked past once so that "\r\n" counts as a single line end;
						// any other character is saved in the pushback for the next read.
						next = reader.read();
						if (next != '\n') {
							readerPushback[0] = next;
						}
						fields.add(value.toString());
						inQuotes = null;
					}
					break;
				case '\n':
					if (inQuotes)
						value.append((char) next);
					else {
						fields.add(value.toString());
						inQuotes = null;
					}
					break;
				case ',':
					if (inQuotes)
						value.append((char) next);
					else {
						fields.add(value.toString());
						value.setLength(0);
					}
					break;
				case '"':
					inQuotes = !inQuotes;
					break;
				// At end of input, a trailing empty field is dropped, so an empty remainder yields
				// an empty array, which is the caller's end-of-data signal.
				case -1:
					if (value.length() > 0)
						fields.add(value.toString());
					inQuotes = null;
					break;
				default:
					value.append((char) next);
					break;
			}
		}

		return fields.toArray(new String[0]);
	}

	/**
	 * Walks a '/'-separated path from the node on top of ctx and maps rows at the last segment. It
	 * returns the number of records found there, which is the full array size rather than the
	 * number of rows mapped. For example, path "data/items" over {"data":{"items":[a,b,c]}} with
	 * start 0 and end 2 maps a and b and returns 3.
	 */
	private static int mapPath(Stack<JsonNode> ctx, String path, ArrayList<String[]> rows,
			ZephyrQuery select,
			Pair pf,
			AbstractResultSet rs,
			HttpResponse response,
			int depth)
			throws ConversionException {
		int rtt = 0;
		JsonNode node = ctx.peek();
		int slash = path.indexOf('/');

		// f is 1 once this call has pushed a node, which it must pop before returning so the stack
		// is unchanged for the caller.
		int f = 0;

		if (slash == -1) {
			if (path.equals(".")) {
				// "." maps the current node itself
			} else {
				node = node.get(path);
				if (node == null)
					return 0;
				ctx.push(node);
				f = 1;
			}
			if (!(node == null || node instanceof NullNode)) {
				if (node.isArray()) {
					rtt += node.size();
					pf.setLevel(depth + 1);
					int ipIdx = pf.getStartIndex();
					int top = pf.getEndIndex();
					// Only elements from the Pair's start index up to the smaller of its end index
					// and the array size are mapped.
					top = Math.min(rtt, top);

					for (int i = ipIdx; i < top; i++) {
						// Each element replaces the array in the pushed slot, so column lookups
						// see the element on top with its parents below.
						if (f == 1)
							ctx.set(ctx.size() - 1, node.get(i));
						else
							ctx.push(node.get(i));
						mapRow(ctx, rows, select, rs, response);
						if (f == 0)
							ctx.pop();
					}
					pf.endPage();
				} else {
					mapRow(ctx, rows, select, rs, response);
					rtt += 1;
				}
			}
		} else {
			// For an inner segment that is missing, no node is pushed, so returning at once leaves
			// the stack balanced.
			node = node.get(path.substring(0, slash));
			if (node == null)
				return 0;
			ctx.push(node);
			f = 1;
			String path2 = path.substring(slash + 1);
			// Every element of an inner array is descended into, one level deeper, and the counts
			// from each branch are added together.
			if (node.isArray()) {
				for (int i = 0; i < node.size(); i++) {
					if (f == 1)
						ctx.set(ctx.size() - 1, node.get(i));
					else
						ctx.push(node.get(i));
					pf.setLevel(depth + 1);
					rtt += mapPath(ctx, path2, rows,
							select, pf, rs, response, depth + 1);
					if (f == 0)
						ctx.pop();
				}
			} else {
				rtt += mapPath(ctx, path2, rows,
						select, pf, rs, response, depth);
			}
		}
		if (f == 1) {
			ctx.pop();
		}

		return rtt;

	}

	/**
	 * Builds one row from the node on top of ctx, with one cell per column of the query. A
	 * column's value comes from the statement's values or default options (echoed), from a
	 * response header, from the node's text (content), or from a JSON lookup. The row is added to
	 * rows even when every cell is null.
	 */
	static void mapRow(Stack<JsonNode> ctx,
			ArrayList<String[]> rows, ZephyrQuery query, AbstractResultSet rs, HttpResponse response)
			throws ConversionException {
		Map<String, String> defaultOptions = rs.getDefaultQueryOptions();

		JsonNode node = ctx.peek();
		int columns = query.getPosition();
		Map<ColumnMetadata, Object> values = query.getValues();
		String[] row = new String[columns];
		int i = 0;
		ColumnMetadata columnDef;
		ZephyrColumn zephyrColumn;
		JsonNode valueNode;
		String column;
		for (int j = 0; j < columns; j++) {
			columnDef = query.getColumns()[j];
			zephyrColumn = ((ZephyrColumn) columnDef.getColumnDef());
			// Each '?' in a column path is replaced by the column's index; for example "field?"
			// becomes "field2" for column 2.
			column = zephyrColumn.getPath().replace("?", j + "");
			if (zephyrColumn.isEchoed()) {
				if (values.containsKey(columnDef))
					row[j] = (String) zephyrColumn.getTypedAccessor()
							.toText(values.get(columnDef), zephyrColumn,
									rs);
				else if (defaultOptions != null)
					row[j] = defaultOptions.get(zephyrColumn.getMetaPath().getKey());

			} else if (zephyrColumn.fromHttpHeader()) {
				Header header = response.getFirstHeader(zephyrColumn.getPath());
				row[j] = header == null ? null : header.getValue();
			} else if (zephyrColumn.fromHttpContent()) {
				row[j] = response.getEntity() == null ? null : node.asText();
			} else {
				// When the current node is an array, values are taken by position, and i advances
				// only for columns with an index, so skipped columns do not use up elements.
				if (query.getColumnIndex(j) == -1)
					valueNode = null;
				else if (node.isArray()) {
					valueNode = node.get(i++);
				} else
					valueNode = StringUtils.findNodeOnStack(ctx, column);
				if (valueNode == null || valueNode instanceof NullNode) {
					row[j] = null;
				} else if (zephyrColumn.getDataType().isArray()) {
					// Arrays become comma-joined element text, and objects become key=value pairs.
					row[j] = joinArray((ArrayNode) valueNode);
				} else if (zephyrColumn.getDataType().isHash()) {
					row[j] = formatObject(valueNode);
				} else if (zephyrColumn.getDataType().getAccessor() == FloatConverter.INSTANCE) {
					row[j] = valueNode.toString();
				} else if (valueNode instanceof DoubleNode) {
					row[j] = valueNode.decimalValue().toString();
				} else {
					row[j] = valueNode.asText();
				}
			}
		}
		rows.add(row);
	}

	private static String joinArray(ArrayNode node) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < node.size(); i++) {
			if (i > 0)
				sb.append(',');
			sb.append(node.get(i).asText());
		}
		return sb.toString();
	}

	/**
	 * Values are written with their JSON form, so {"a":1,"b":"x"} becomes a=1,b="x".
	 */
	private static String formatObject(JsonNode obj) {
		StringBuilder sb = new StringBuilder();
		Iterator<Map.Entry<String, JsonNode>> it = obj.fields();
		Map.Entry<String, JsonNode> e;
		while (it.hasNext()) {
			e = it.next();
			if (sb.length() > 0)
				sb.append(',');
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}

	/**
	 * Writes one row, taken from data starting at offset, into rootNode and returns whether any
	 * long-data column was met. Long-data columns are not written here.
	 */
	static boolean populateJson(ObjectNode rootNode, ZephyrConnection session, ColumnMetadata[] columns, int offset, Object[] data,
			MessageType type)
			throws ConversionException {
		ColumnMetadata column;
		ZephyrColumn columnDef;
		ObjectNode node;
		String path;
		Object obj;
		boolean hasLongData = false;
		for (int i = 0; i < columns.length; i++) {
			column = columns[i];
			columnDef = (ZephyrColumn) column.getColumnDef();
			// Echoed, generated and header columns are never sent; INSERT skips columns that are
			// not creatable, and UPDATE skips columns that are not updateable.
			if (columnDef.isEchoed() || columnDef.isGenerated() || columnDef.fromHttpHeader()
					|| type == MessageType.INSERT && !columnDef.isCreateable()
					|| type == MessageType.UPDATE && !columnDef.isUpdateable())
				continue;
			if (columnDef.getDataType().isLongData())
				hasLongData = true;
			else {
				obj = data[offset + i];
				node = rootNode;
				path = columnDef.getPath();
				int slash = path.indexOf('/');
				String subPath;
				ObjectNode n;
				// Each '/' in the path opens or reuses a nested object, so "a/b/c" writes field c
				// inside root.a.b.
				while (slash > -1) {
					subPath = path.substring(0, slash);
					path = path.substring(slash + 1);
					slash = path.indexOf('/');
					n = (ObjectNode) node.get(subPath);
					if (n == null)
						node = node.putObject(subPath);
					else
						node = n;
				}
				// A null in a mandatory column throws; otherwise UPDATE writes an explicit JSON
				// null, while INSERT leaves the field out.
				if (obj == null) {
					if (columnDef.isMandatory())
						throw session.getZephyrError().mandatoryValueMissing(null, columnDef.getName());
					else if (type != MessageType.INSERT)
						node.set(path, (JsonNode) null);
				} else {
					AbstractTypeConverter<?> typed = columnDef.getTypedAccessor();
					// HSQL type codes of the column
					switch (columnDef.getHSqlType().getTypeCode()) {
						case -6:
						case 4:
						case 5:
							node.put(path,
									typed.asInt(obj, columnDef, session));
							break;
						case 3:
							node.put(path,
									typed.asBigDecimal(obj, columnDef, session));
							break;
						case 8:
							node.put(path,
									typed.asDouble(obj, columnDef, session));
							break;
						case 16:
							node.put(path,
									typed.asBoolean(obj, columnDef, session));
							break;
						case 25:
							node.put(path,
									typed.asLong(obj, columnDef, session));
							break;
						default:
							node.put(path,
									(String) typed.toNative(obj, columnDef, session));
							break;
					}
				}
			}
		}
		return hasLongData;
	}

	/**
	 * Builds a multipart body with one text part per column sent, from data starting at offset,
	 * including long-data columns.
	 */
	static HttpEntity buildMultipart(ZephyrConnection session, ColumnMetadata[] columns, int offset, Object[] data,
			MessageType type)
			throws ConversionException {
		MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
		ColumnMetadata column;
		ZephyrColumn columnDef;
		String path;
		Object obj;
		int i;
		for (i = 0; i < columns.length; i++) {
			column = columns[i];
			columnDef = (ZephyrColumn) column.getColumnDef();
			// The same skip rules as populateJson apply, but long-data columns are sent as text
			// here.
			if (columnDef.isEchoed() || columnDef.isGenerated() || columnDef.fromHttpHeader()
					|| type == MessageType.INSERT && !columnDef.isCreateable()
					|| type == MessageType.UPDATE && !columnDef.isUpdateable())
				continue;
			obj = data[offset + i];
			AbstractTypeConverter<?> typed = columnDef.getTypedAccessor();
			// The part name is the column name with only its first letter upper case, so
			// "userName" becomes "Username".
			path = columnDef.getName();
			entityBuilder.addTextBody(path.substring(0, 1).toUpperCase() + path.substring(1).toLowerCase(),
					(String) typed.toNative(obj, columnDef, session));
		}
		return entityBuilder.build();
	}


	/** Maps a JSON (or XML or text) page of the response's query; see parsePageFromJSON. */
	public static int parsePage(ZephyrConnection session, ZephyrResponse response, ErrorDetail detail,
			HttpResponse httpResponse) throws ConversionException {
		return parsePageFromJSON(response.getQuery(), response, detail, httpResponse);
	}

	/** Maps a CSV page, whose first line may hold the labels; see parsePageFromCSV. */
	public static int mapLabels(ZephyrConnection session, ZephyrResponse response, ErrorDetail detail)
			throws ConversionException {
		return parsePageFromCSV(response.getQuery(), response, detail);
	}
}
