/*
 * An exception that carries a SQL state string and a numeric error code beside its message and
 * cause. The state can be replaced after construction; the code has no setter here.
 */
package com.welrovo.jdbc.mongodb.phoenix.api;

import com.ellefen.portal.errors.PortalException;

public class ConversionException extends PortalException {

    private static final long serialVersionUID = 6777296358053388657L;


    protected String message;
    protected String sqlState;
    protected int code;

    /**
     * Only this constructor sets the state, the code and the message field. The superclass
     * receives a null message, so the text lives only in the field.
     */
    protected ConversionException(Throwable cause, String message, String state, int code) {
        super(null, cause);
        this.message = message;
        this.sqlState = state;
        this.code = code;
    }
    protected ConversionException() {
        super(null, null);
        this.message = null;
        this.sqlState = null;
        this.code = 0;
    }
    protected ConversionException(String message, Throwable cause) {
        super(message, cause);
        this.message = null;
        this.sqlState = null;
        this.code = 0;
    }
    /**
     * The text goes to the superclass, while the message field and state stay null and the code
     * stays zero.
     */
    protected ConversionException(String message) {
        super(message, null);
        this.message = null;
        this.sqlState = null;
        this.code = 0;
    }
    protected ConversionException(Throwable cause) {
        super(null, cause);
        this.message = null;
        this.sqlState = null;
        this.code = 0;
    }
    public final String getSqlState() {
        return this.sqlState;
    }
    public final void setSqlState(String sqlState) {
        this.sqlState = sqlState;
    }
    /**
     * Zero unless the exception was built through the four-argument constructor.
     */
    public final int getErrorCode() {
        return this.code;
    }
}
