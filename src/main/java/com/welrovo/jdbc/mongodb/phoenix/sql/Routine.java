package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.sql.error.ErrorFactory;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A routine a statement calls: a Java static method, or a body of statements (PSM).
 */
public class Routine {

    /** a call of the routine alone (CALL name(args)), not inside an expression */
    boolean isDirectCall;
    int declaredResultSets;
    Method javaMethod;

    /** the Java method takes a java.sql.Connection as its first parameter */
    boolean passesConnection;

    /** the statements of a PSM routine */
    Statement body;

    final NameManager.ExecContext name;
    ColumnMeta[] parameters = new ColumnMeta[0];
    Collator returnType;
    int variableCount;
    boolean returnsTable;

    Routine(NameManager.ExecContext name, Method javaMethod, Collator returnType) {
        this.name = name;
        this.javaMethod = javaMethod;
        this.returnType = returnType;
        if (javaMethod != null) {
            Class<?>[] types = javaMethod.getParameterTypes();
            // Only when the first declared parameter is exactly java.sql.Connection; a subtype, or
            // a Connection in a later position, does not count.
            passesConnection = types.length > 0 && types[0] == java.sql.Connection.class;
        }
    }

    boolean isPsm() {
        // Any routine without a Java method is taken as PSM.
        return javaMethod == null;
    }

    int getDynamicResultLimit() {
        return declaredResultSets;
    }

    ColumnMeta getParameter(int i) {
        return parameters[i];
    }

    int getParameterCount() {
        return parameters.length;
    }

    int getVariableCount() {
        return variableCount;
    }

    boolean returnsTable() {
        return returnsTable;
    }

    Collator getReturnType() {
        return returnType;
    }

    NameManager.ExecContext getLockName() {
        return name;
    }

    NameManager.ExecContext getUnlockName() {
        return name;
    }

    /** the Java arguments of the SQL ones, with a first slot for the connection where it takes one */
    Object[] toJavaArguments(Session session, Object[] values) {
        // With a connection parameter, SQL value i goes to Java slot i + 1. Two values and a
        // connection give 3 slots, values at 1 and 2; slot 0 is left null here.
        int offset = passesConnection ? 1 : 0;
        Object[] data = new Object[values.length + offset];
        Class<?>[] types = javaMethod.getParameterTypes();
        for (int i = 0; i < values.length; i++) {
            // The method must declare at least values.length + offset parameters.
            Class<?> target = types[i + offset];
            Object value = values[i];
            // an OUT or INOUT parameter is an array of one element
            if (target.isArray() && !target.getComponentType().isPrimitive()) {
                // The holder is typed to the parameter's component type, so a value of another
                // type fails with ArrayStoreException.
                Object[] holder = (Object[]) java.lang.reflect.Array.newInstance(target.getComponentType(), 1);
                holder[0] = value;
                value = holder;
            }
            data[i + offset] = value;
        }
        return data;
    }

    /** runs the Java method; its return value is a one-value result */
    QueryResult invokeJava(Session session, Object[] data) {
        try {
            // The method is static, so the receiver is null.
            Object value = javaMethod.invoke(null, data);
            // Any other return, null included, gives the empty result; OUT values come back
            // through copyJavaResults.
            if (value instanceof QueryResult) {
                return (QueryResult) value;
            }
            return QueryResult.emptyResult;
        } catch (InvocationTargetException e) {
            // The routine's own exception, not the reflection wrapper, becomes the error result.
            return QueryResult.newErrorResult(e.getCause(), null);
        } catch (IllegalAccessException e) {
            return QueryResult.newErrorResult(e, null);
        }
    }

    /** copies the values of OUT parameters back from their holders */
    void copyJavaResults(Session session, Object[] values, Object[] data) {
        int offset = passesConnection ? 1 : 0;
        for (int i = 0; i < values.length; i++) {
            // Only slots that are object arrays and declared as arrays are holders; element 0 is
            // what the method left there.
            if (data[i + offset] instanceof Object[] && javaMethod.getParameterTypes()[i + offset].isArray()) {
                values[i] = ((Object[]) data[i + offset])[0];
            }
        }
    }

    /** the value of a call of the routine inside an expression */
    Object invoke(Session session, Object[] args) {
        if (javaMethod == null) {
            // A PSM routine cannot be called inside an expression.
            throw ErrorFactory.runtimeError(201, "Routine");
        }
        try {
            return javaMethod.invoke(null, args);
        } catch (InvocationTargetException e) {
            // The routine's own exception is wrapped, not the reflection wrapper.
            throw ErrorFactory.error(org.hsqldb.error.ErrorCode.GENERAL_ERROR, e.getCause());
        } catch (IllegalAccessException e) {
            throw ErrorFactory.error(org.hsqldb.error.ErrorCode.GENERAL_ERROR, e);
        }
    }
}
