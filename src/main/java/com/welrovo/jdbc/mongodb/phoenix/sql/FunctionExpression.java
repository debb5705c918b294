/*
 * Evaluates a routine call by evaluating each argument node in order against the same session
 * context and passing the values to the routine. The routine's declared return type serves as the
 * expression's type.
 */
package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.sql.lib.ObjectSet;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;
import org.hsqldb.OpTypes;

/**
 * A call of a routine with its arguments as nodes.
 */
public class FunctionExpression extends Expression {

    Routine routine;

    FunctionExpression(Routine routine, Expression[] arguments) {
        super(OpTypes.FUNCTION, arguments);
        this.routine = routine;
    }

    @Override
    Object getValue(SessionContext state) {
        Object[] args = new Object[nodes.length];
        for (int i = 0; i < nodes.length; i++) {
            args[i] = nodes[i].getValue(state);
        }
        // A null context hands the routine a null session instead of failing, but the arguments
        // above were already evaluated with that null context.
        return routine.invoke(state == null ? null : state.session, args);
    }

    @Override
    public Collator getDataType() {
        return routine.getReturnType();
    }

    @Override
    public ObjectSet collectObjects(ObjectSet set) {
        if (set == null) {
            set = new ObjectSet();
        }
        // The routine goes into the set first. The inherited collection then adds to the same set,
        // so even a call with no arguments reports its routine.
        set.add(routine);
        return super.collectObjects(set);
    }
}
