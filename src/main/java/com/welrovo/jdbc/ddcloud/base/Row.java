package com.welrovo.jdbc.ddcloud.base;

/**
 * The parameter values of one execution: an input and an output value for each parameter,
 * numbered from 1.
 */
public class Row
{
    private final ParameterValue[] inputs;
    private final ParameterValue[] outputs;

    public Row(BaseConnection connection, int[] sqlTypes)
    {
        int count = sqlTypes.length;
        inputs = new ParameterValue[count];
        outputs = new ParameterValue[count];
        for (int i = 0; i < count; i++) {
            inputs[i] = new ParameterValue(connection, sqlTypes[i]);
            outputs[i] = new ParameterValue(connection, sqlTypes[i]);
        }
    }

    public int size()
    {
        return inputs.length;
    }

    public ParameterValue getInputValue(int index)
    {
        // Indexes start at 1. Passing 0 or more than size() throws ArrayIndexOutOfBoundsException.
        return inputs[index - 1];
    }

    public ParameterValue getOutputValue(int index)
    {
        return outputs[index - 1];
    }

    /** A copy of the input values, as a batch keeps each row it is given. */
    public Row copyInputs(BaseConnection connection) throws java.sql.SQLException
    {
        int[] types = new int[inputs.length];
        for (int i = 0; i < types.length; i++)
            types[i] = inputs[i].getSqlType();
        Row copy = new Row(connection, types);
        for (int i = 0; i < inputs.length; i++) {
            ParameterValue from = inputs[i];
            ParameterValue to = copy.inputs[i];
            TypedValue v = from.getValue();
            // An input that was never set has no TypedValue. It is copied as a null of TYPE_NULL,
            // so it counts as set in the copy.
            if (from.isNull() || v == null)
                to.setNull(v == null ? BaseDataValue.TYPE_NULL : v.getType());
            else
                to.setValue(v.getType(), from.getObject(), v.getCalendar());
        }
        return copy;
    }
}
