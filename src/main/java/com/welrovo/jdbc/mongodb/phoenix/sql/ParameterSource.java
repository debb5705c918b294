package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;
import org.hsqldb.OpTypes;

/**
 * A parameter marker (?): its value is the statement's argument at parameterIndex.
 */
public class ParameterSource extends Expression {

    private Object[] boundArguments;

    ParameterSource(int index) {
        super(OpTypes.DYNAMIC_PARAM);
        this.nodes = emptyArray;
        this.parameterIndex = index;
    }

    /** whether the statement is running, so the parameter has the value of the run */
    public boolean isBound() {
        return boundArguments != null;
    }

    void bind(Object[] arguments) {
        boundArguments = arguments;
    }

    @Override
    Object getValue(SessionContext state) {
        // Without a session context the arguments given to bind are read; with one, the context's
        // dynamicArguments are read instead.
        Object[] args = state == null ? boundArguments : state.dynamicArguments;
        // No arguments, or an index past their end (index 3 of two arguments), read as SQL NULL
        // rather than failing.
        if (args == null || parameterIndex >= args.length) {
            return null;
        }
        return args[parameterIndex];
    }

    @Override
    void collectParameters(java.util.List<ParameterSource> list) {
        list.add(this);
    }

    /** the type of the parameter, taken from what it is compared with or assigned to */
    void setDataType(Collator type) {
        // Only the first type set sticks; a later context does not retype the parameter.
        if (dataType == null) {
            dataType = type;
        }
    }

    @Override
    public Collator getDataType() {
        // A parameter that no context has typed reads as VARCHAR.
        return dataType == null ? Collator.SQL_VARCHAR : dataType;
    }
}
