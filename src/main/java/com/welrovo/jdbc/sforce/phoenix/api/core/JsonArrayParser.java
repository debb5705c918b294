/*
 * Reads the whole stream into one string. If the trimmed text is a JSON array, it is returned as
 * parsed; otherwise the text is split by parseCsv into rows of fields, and parse pairs each later
 * row with the first row's names. The whole body is held in memory at once.
 */
package com.welrovo.jdbc.sforce.phoenix.api.core;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.welrovo.jdbc.sforce.phoenix.api.ErrorFactory;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads result rows as a JSON array: a JSON array as it is, or CSV text (a header line of column
 * names, then one line per row; fields may be quoted with doubled quotes inside) as one object per
 * row, field name to text.
 */
public class JsonArrayParser {
    /**
     * Any IOException while reading or parsing is rethrown through ErrorFactory.ioException, so
     * callers get no checked exception.
     */
    public ArrayNode parse(InputStream in, Charset charset) {
        String text;
        try {
            text = new String(in.readAllBytes(), charset);
        } catch (IOException e) {
            throw ErrorFactory.ioException(e);
        }
        // Only the JSON check uses the trimmed text; the CSV branch gets the text untrimmed, so
        // leading whitespace stays in the first header name.
        String t = text.trim();
        if (t.startsWith("[")) {
            try {
                // Text that starts with "[" but is not valid JSON throws here instead of falling
                // back to CSV.
                JsonNode node = JsonUtil.objectMapper.readTree(t);
                if (node instanceof ArrayNode) {
                    return (ArrayNode) node;
                }
            } catch (IOException e) {
                throw ErrorFactory.ioException(e);
            }
        }
        ArrayNode array = JsonUtil.objectMapper.createArrayNode();
        List<List<String>> rows = parseCsv(text);
        // Empty input gives no rows and so an empty array.
        if (rows.isEmpty()) {
            return array;
        }
        List<String> header = rows.get(0);
        for (int r = 1; r < rows.size(); r++) {
            List<String> row = rows.get(r);
            // A blank line parses as a single empty field and is skipped; for example "a,b\n\n1,2"
            // yields one object, not two.
            if (row.size() == 1 && row.get(0).isEmpty()) {
                continue;
            }
            ObjectNode o = array.addObject();
            for (int i = 0; i < header.size(); i++) {
                // Missing trailing fields become JSON null and fields past the header are dropped;
                // for example header [id, name] with row ["7"] gives {"id":"7","name":null}. With
                // a repeated header name, the later column wins.
                o.put(header.get(i), i < row.size() ? row.get(i) : null);
            }
        }
        return array;
    }

    /**
     * Walks the text one character at a time, tracking whether it is inside quotes. Commas end
     * fields and line ends end rows. Quotes may open mid-field, so a"b,c"d becomes the single
     * field ab,cd, and line breaks inside quotes stay in the field.
     */
    static List<List<String>> parseCsv(String text) {
        List<List<String>> rows = new ArrayList<>();
        List<String> row = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quoted) {
                // Inside quotes a doubled quote gives one quote character: "say ""hi""" becomes
                // say "hi".
                if (c == '"' && i + 1 < text.length() && text.charAt(i + 1) == '"') {
                    cur.append('"');
                    i++;
                } else if (c == '"') {
                    quoted = false;
                } else {
                    cur.append(c);
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == ',') {
                row.add(cur.toString());
                cur.setLength(0);
            } else if (c == '\n' || c == '\r') {
                // A \r\n pair counts as one line end, so Windows line endings do not produce an
                // extra empty row after each line.
                if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') {
                    i++;
                }
                row.add(cur.toString());
                cur.setLength(0);
                rows.add(row);
                row = new ArrayList<>();
            } else {
                cur.append(c);
            }
        }
        // Adds a last line that has no line end. Text ending in a newline adds no extra row, and
        // an unclosed quote keeps the rest of the text in the last field.
        if (cur.length() > 0 || !row.isEmpty()) {
            row.add(cur.toString());
            rows.add(row);
        }
        return rows;
    }
}
