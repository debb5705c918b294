/*
 * Converts delimited text from a stream into a Jackson array of objects, one object per non-empty
 * data line, keyed by the names on the first line. parse pulls Token objects one at a time. Each
 * Token reads characters through a one-character pushback slot and takes the field separator from
 * the first listed delimiter it meets. The slot and the separator live on the parser instance, so
 * they carry over between tokens and into later parse calls on the same instance.
 * ensureUniqueHeader keeps the header names unique as each header cell arrives.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.core;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class CsvParser {
    private enum TokenType {
        FS, NEWLINE, TEXT, EOF
    }

    /**
     * Candidate separators: whichever of these appears first outside quotes becomes the separator
     * for the rest of the input, and the others then count as plain text.
     */
    static final String DELIMITERS = ",|\t:;";

    /**
     * Every Token reuses this buffer for its text, so a Token must take its value before the next
     * one is built.
     */
    private StringBuilder buffer = new StringBuilder();
    /**
     * One-character pushback, -1 when empty; it holds the character that ended a text token so the
     * next Token sees it.
     */
    private int pushedBack = -1;
    private int fieldSeparator = -1;

    public ArrayNode parse(InputStream inputStream, Charset charset) {
        ArrayNode rootNode = StringUtils.JSON_MAPPER.createArrayNode();
        try {
            Token token;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, charset))) {
                List<String> fieldNames = new ArrayList<>();
                // The header starts with one default name: a header text cell overwrites the last
                // name and each separator appends a new one, so the line "a,,b" yields a, C2, b.
                fieldNames.add("C1");
                int column = 0;
                int row = 0;
                // Stays null while the header line is read, and each line break creates a fresh
                // object, so data rows always have one to fill.
                ObjectNode node = null;
                do {
                    token = new Token(reader);
                    switch (token.type) {
                        case EOF:
                            // Adds the last line when the input does not end with a line break; as
                            // at a line break, empty objects from blank lines are dropped.
                            if (node != null) {
                                if (node.size() > 0) {
                                    rootNode.add(node);
                                }
                            }
                            break;
                        case FS:
                            if (0 == row) {
                                fieldNames.add("");
                                ensureUniqueHeader(fieldNames);
                            } else {
                                ++column;
                            }
                            break;
                        case NEWLINE:
                            if (node != null) {
                                if (node.size() > 0) {
                                    rootNode.add(node);
                                }
                            }
                            // Row 0 is the header; the first line break moves on to data rows.
                            ++row;
                            column = 0;
                            node = StringUtils.JSON_MAPPER.createObjectNode();
                            break;
                        default:
                            if (0 == row) {
                                fieldNames.set(fieldNames.size() - 1, token.value == null ? "" : token.value);
                                ensureUniqueHeader(fieldNames);
                            } else {
                                // Cells beyond the header's width are discarded.
                                if (column < fieldNames.size()) {
                                    node.put(fieldNames.get(column), token.value);
                                }
                            }
                            break;
                    }
                } while (token.type != TokenType.EOF);
            }
        } catch (IOException e) {
            throw ErrorFactory2.ioException(e);
        }
        return rootNode;
    }

    /**
     * Replaces the newest name with C followed by its 1-based position when it is empty or repeats
     * an earlier name, counting upward until the name is free: with x, C3, x the last name tries
     * C3, which is taken, and becomes C4.
     */
    private void ensureUniqueHeader(List<String> fieldNames) {
        int i = fieldNames.size();
        String lastElement = fieldNames.get(i - 1);
        while (lastElement.isEmpty() || isDuplicateHeader(fieldNames, lastElement)) {
            lastElement = String.format("C%d", i++);
        }
        fieldNames.set(fieldNames.size() - 1, lastElement);
    }

    /**
     * Compares against every name except the last, which is the one being checked.
     */
    private boolean isDuplicateHeader(List<String> fieldNames, String lastElement) {
        for (int i = fieldNames.size() - 2; i >= 0; --i) {
            if (fieldNames.get(i).equals(lastElement)) {
                return true;
            }
        }
        return false;
    }

    private class Token {
        TokenType type;
        String value;

        /**
         * Reads one token: a line break (\r, \n or \r\n), a separator, end of input, or a text
         * cell; spaces before a token are skipped.
         */
        Token(BufferedReader reader) throws IOException {
            buffer.setLength(0);
            boolean escape = false;
            boolean quoted = false;
            int quote = -1;
            int c;
            while (true) {
                c = readChar(reader);
                if (c == -1) {
                    type = TokenType.EOF;
                    return;
                }
                if (c == '\r') {
                    c = readChar(reader);
                    // A lone \r also ends the line; the character after it is kept.
                    if (c != -1 && c != '\n') {
                        unread(c);
                    }
                    type = TokenType.NEWLINE;
                    return;
                } else if (c == '\n') {
                    type = TokenType.NEWLINE;
                    return;
                }

                // Tabs are skipped as padding only once a different separator is fixed; before
                // that, a tab can become the separator itself.
                if (c == ' ' || (fieldSeparator != -1 && fieldSeparator != '\t' && c == '\t')) {
                    continue;
                }

                if (fieldSeparator == -1 && DELIMITERS.indexOf(c) > -1) {
                    fieldSeparator = c;
                }

                if (fieldSeparator == c) {
                    type = TokenType.FS;
                    return;
                }

                type = TokenType.TEXT;
                // A leading single or double quote opens a quoted cell; any other character is
                // pushed back so the text loop reads it.
                quoted = (c == '"' || c == '\'');
                if (quoted) {
                    quote = c;
                } else {
                    unread(c);
                }

                while ((c = readChar(reader)) != -1) {
                    // A backslash makes the next character literal in quoted and unquoted text,
                    // and an escaped \r\n is stored as a single \n.
                    if (escape) {
                        escape = false;
                        if (c == '\r') {
                            c = readChar(reader);
                            if (c != '\n') {
                                unread(c);
                                c = '\r';
                            }
                        }
                        buffer.append((char) c);
                        continue;
                    }

                    if (c == '\\') {
                        escape = true;
                        continue;
                    }

                    // Inside quotes a doubled quote stands for one quote; a single closing quote
                    // ends the token, and whatever follows it is pushed back for the next token.
                    if (c == quote) {
                        c = readChar(reader);
                        if (c == quote) {
                            buffer.append((char) c);
                            continue;
                        }
                        unread(c);
                        quote = -1;
                        break;
                    }

                    if (quote != -1) {
                        buffer.append((char) c);
                        continue;
                    }

                    // The line break or separator is pushed back so the next Token returns it as
                    // its own token.
                    if (c == '\r' || c == '\n' || fieldSeparator == c) {
                        unread(c);
                        break;
                    }

                    if (fieldSeparator != -1 || DELIMITERS.indexOf(c) <= -1) {
                        buffer.append((char) c);
                        continue;
                    }

                    // The first delimiter met inside unquoted text becomes the separator and ends
                    // the cell: in "name;age" the ';' is chosen, and later commas stay text.
                    fieldSeparator = c;
                    unread(c);
                    break;
                }
                break;
            }

            // Trailing spaces and tabs are trimmed from unquoted text only, so padding inside
            // quotes survives.
            if (!quoted) {
                int i = buffer.length();
                while (i > 0 && (buffer.charAt(i - 1) == ' ' || buffer.charAt(i - 1) == '\t')) {
                    --i;
                }
                buffer.setLength(i);
            }

            // An empty cell gives null, which parse turns into a generated header name.
            value = 0 == buffer.length() ? null : buffer.toString();
        }

        private int readChar(BufferedReader reader) throws IOException {
            if (pushedBack != -1) {
                int i = pushedBack;
                pushedBack = -1;
                return i;
            }
            return reader.read();
        }

        /**
         * Only one character can be pending; a second unread before a read would overwrite it.
         */
        private void unread(int c) {
            assert (pushedBack == -1);
            pushedBack = c;
        }
    }
}
