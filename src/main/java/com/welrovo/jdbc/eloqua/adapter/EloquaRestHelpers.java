/*
 * Turns one row of column values into the JSON body that EloquaRequest sends for an insert or
 * update. buildJsonPayload walks the columns in order and converts each value by its SQL type. It
 * then hands the value to updatePayload, or a null to updatePayloadForNull. Both helpers put a
 * column that has an id attribute into a shared fieldValues array of id/value objects, and put any
 * other column directly on the top-level object under its path. getOperation only supplies the
 * operation word for the null-value error message.
 */
package com.welrovo.jdbc.eloqua.adapter;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.welrovo.jdbc.eloqua.phoenix.api.DriverException;
import com.welrovo.jdbc.eloqua.phoenix.api.Session;
import com.welrovo.jdbc.eloqua.phoenix.api.SqlErrors;
import com.welrovo.jdbc.eloqua.phoenix.api.core.Operation;
import com.welrovo.jdbc.eloqua.phoenix.api.core.Util;
import com.welrovo.jdbc.eloqua.phoenix.api.metadata.ColumnHandle;
import com.welrovo.jdbc.eloqua.phoenix.api.type.TimestampValue;
import com.welrovo.jdbc.eloqua.phoenix.api.type.Timestamps;
import com.welrovo.jdbc.eloqua.phoenix.api.zephyr.ColumnMetadata;
import com.welrovo.jdbc.eloqua.phoenix.api.zephyr.ZephyrTable;
import com.welrovo.jdbc.eloqua.phoenix.api.zephyr.type.TypeHandler;

import java.math.BigDecimal;
import java.sql.Types;

public class EloquaRestHelpers {
    static void buildJsonPayload(ZephyrTable table, ObjectNode payloadNode, Session session,
                                 ColumnHandle[] columns, int columnIndex, Object[] rowValues, Operation operation) throws DriverException {
        ArrayNode fieldValues = Util.MAPPER.createArrayNode();
        for (int i = 0; i < columns.length; i++) {
            ColumnMetadata column = (ColumnMetadata) columns[i].getMetadata();
            // On UPDATE only updatable columns and the ID column are sent, while INSERT sends
            // every column; the name check ignores case.
            if (operation != Operation.UPDATE ||
                    column.isUpdatable() || column.getName().toUpperCase().equals("ID")) {

                String id = column.getAttribute("id");
                Object o = rowValues[i];
                ObjectNode n = payloadNode;
                Object j = null;
                // ZID records whether the column has an id attribute, which decides between a
                // fieldValues entry and a top-level field.
                boolean ZID = id != null;
                if (null == o) {
                    // A null ID is left out entirely, so an insert without an id sends no id
                    // field; any other null is refused for a non-nullable column and otherwise
                    // sent as JSON null.
                    if (!column.getName().toUpperCase().equals("ID")) {
                        if (!column.isNullable())
                            throw SqlErrors.create(getOperation(operation) + " Failed! Column " + column.getName() + " cannot be set to 'Null' value.", "HY000", 9936);
                        else
                            updatePayloadForNull(fieldValues, column, id, n, ZID, NullNode.getInstance());
                    }
                } else {
                    TypeHandler handler = column.getTypeHandler();
                    Object value;
                    switch (column.getSqlType()) {
                        case Types.TINYINT:
                        case Types.INTEGER:
                        case Types.SMALLINT:
                            value = handler.toInteger(o, column, session);
                            break;
                        case Types.BIGINT:
                            value = handler.toLong(o, column, session);
                            break;
                        case Types.DECIMAL: {
                            BigDecimal decimal = handler.toBigDecimal(o, column, session);
                            String text = decimal.toPlainString();
                            // whole numbers are sent without a fraction
                            if (Long.valueOf(Long.parseLong(text.substring(text.indexOf(".") + 1))).longValue() == 0L) {
                                value = decimal.longValue();
                                break;
                            }
                            value = decimal;
                            break;
                        }
                        case Types.DOUBLE: {
                            Double d = handler.toDouble(o, column, session);
                            String text = BigDecimal.valueOf(d).toPlainString();
                            // The plain text has no exponent, so 3.0 gives a fraction of "0" and is
                            // sent as the whole number 3.
                            String fraction = text.indexOf(".") < 0 ? "" : text.substring(text.indexOf(".") + 1);
                            if (fraction.matches("0*")) {
                                value = BigDecimal.valueOf(d).toBigInteger();
                                break;
                            }
                            // A fractional double such as 2.5 is sent as the text "2.5".
                            value = text;
                            break;
                        }
                        case Types.BOOLEAN: {
                            boolean flag = (Boolean) o;
                            // A column may name its own true and false words through attributes;
                            // without them the words True and False are used.
                            value = flag ? column.getAttribute("true") : column.getAttribute("false");
                            if (value == null) {
                                value = flag ? "True" : "False";
                            }
                            break;
                        }
                        case Types.TIMESTAMP:
                            // seconds since the epoch
                            value = Long.toString(Timestamps.toMillis((TimestampValue) o) / 1000L);
                            break;
                        default:
                            // An array column wraps the string form of its single value in a
                            // one-element JSON array, so the value x becomes ["x"].
                            if (column.isArray()) {
                                ArrayNode items = Util.MAPPER.createArrayNode();
                                items.add(String.valueOf(o));
                                value = items;
                                break;
                            }
                            value = handler.toValue(o, column, session);
                            break;
                    }
                    updatePayload(fieldValues, column, id, n, ZID, value);
                }
            }
        }
        // fieldValues is attached only when a column with an id attribute added an entry, so a row
        // of plain path columns produces no fieldValues key.
        if (fieldValues.size() > 0) {
            payloadNode.set("fieldValues", fieldValues);
        }
    }

    /**
     * Every value is turned into a string except an array on a path column, so numbers and
     * booleans reach the API as JSON strings, for example the BigInteger 3 becomes "3"; for a
     * column with an id attribute an array goes in as its JSON text.
     */
    private static void updatePayload(ArrayNode fieldValues, ColumnMetadata column, String id, ObjectNode n, boolean ZID, Object o) {
        if (ZID) {
            ObjectNode fv = Util.MAPPER.createObjectNode();
            fv.put("id", id);
            fv.put("value", String.valueOf(o));
            fieldValues.add(fv);
        } else {
            if (column.isArray()) {
                n.set(column.getPath(), (ArrayNode) o);
            } else {
                n.put(column.getPath(), String.valueOf(o));
            }
        }
    }

    /**
     * Unlike updatePayload, a null on a path array column is written as the string "[]" rather
     * than an empty array, while other nulls stay JSON null.
     */
    private static void updatePayloadForNull(ArrayNode fieldValues, ColumnMetadata column, String id, ObjectNode n, boolean ZID, JsonNode value) {
        if (ZID) {
            ObjectNode fv = Util.MAPPER.createObjectNode();
            fv.put("id", id);
            fv.set("value", value);
            fieldValues.add(fv);
        } else {
            if (column.isArray()) {
                n.put(column.getPath(), "[]");
            } else {
                n.set(column.getPath(), value);
            }
        }
    }

    private static String getOperation(Operation operation) {
        switch (operation) {
            case INSERT:
                return "INSERT";
            case UPDATE:
                return "UPDATE";
            case DELETE:
                return "DELETE";
            default:
                return "Unknown Operation";
        }
    }
}
