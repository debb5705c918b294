/*
 * Holds an optional head NamedValue, an optional tail array and an SqlException that belongs to
 * the group. appendTo writes the head and then each tail value, each preceded by ";".
 */
package com.welrovo.jdbc.mongodb.phoenix.api.io;

import com.welrovo.jdbc.mongodb.phoenix.sql.SqlException;

public class ValueGroup {
    private NamedValue head;
    private NamedValue[] tail;
    private SqlException error;

    public ValueGroup(NamedValue[] array) {
        this.tail = array;
    }

    public ValueGroup(NamedValue head, NamedValue[] array) {
        setHead(head);
        this.tail = array;
    }

    public ValueGroup(NamedValue head) {
        setHead(head);
    }

    public NamedValue[] getTail() {
        return this.tail;
    }

    public void setHead(NamedValue value) {
        this.head = value;
    }

    public NamedValue getHead() {
        return this.head;
    }

    /**
     * With head a=1 and tail [b=2, c=3], this appends "a=1;b=2;c=3". With no head, the output
     * starts with ";". Tail elements must be non-null.
     */
    public void appendTo(StringBuilder buf) {
        if (this.head != null) {
            this.head.appendTo(buf);
        }
        if (this.tail != null) {
            for (int i = 0; i < this.tail.length; i++) {
                NamedValue value = this.tail[i];
                buf.append(";");
                value.appendTo(buf);
            }
        }
    }

    public void setError(SqlException error) {
        this.error = error;
    }

    public SqlException getError() {
        return this.error;
    }
}
