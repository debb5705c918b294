package com.welrovo.jdbc.db2.base;

import java.sql.SQLException;
import java.sql.Types;

/**
 * The parameters of one execution: per marker (counted from 1) an input value, an output value
 * and its descriptor. Slots: 1 input, 2 output, 4 input/output (the input and output values of one
 * marker).
 */
public class BaseParameters
{
    public static final int SLOT_IN = 1;
    public static final int SLOT_OUT = 2;
    public static final int SLOT_INOUT = 4;

    public BaseParameterDescriptor[] descriptors;
    private final BaseParameter[] inputs;
    private final BaseParameter[] outputs;
    private final BaseExceptions exceptions;
    private final BaseConnection connection;

    public BaseParameters(int count, BaseExceptions exceptions, BaseConnection connection)
    {
        descriptors = new BaseParameterDescriptor[count];
        inputs = new BaseParameter[count];
        outputs = new BaseParameter[count];
        this.exceptions = exceptions;
        this.connection = connection;
    }

    public int getCount()
    {
        return descriptors.length;
    }

    /** The descriptor of parameter i, counted from 0. */
    public BaseParameterDescriptor getDescriptor(int i)
    {
        return descriptors[i];
    }

    public void setDescriptor(int i, BaseParameterDescriptor descriptor)
    {
        descriptors[i] = descriptor;
    }

    /** The value of parameter index (from 1) in the given slot, null where none is set. */
    public BaseParameter getParameter(int index, int slot) throws SQLException
    {
        check(index);
        // SLOT_IN and SLOT_INOUT both read the input value; only SLOT_OUT reads the output value.
        return slot == SLOT_OUT ? outputs[index - 1] : inputs[index - 1];
    }

    public void setParameter(int index, int slot, BaseParameter value) throws SQLException
    {
        check(index);
        // An output slot never holds null once set: a null value becomes a NULL-typed placeholder,
        // so the marker still counts as an output.
        if (slot == SLOT_OUT || slot == SLOT_INOUT)
            outputs[index - 1] = value != null ? value : new BaseParameter(Types.NULL, null);
        if (slot == SLOT_IN || slot == SLOT_INOUT)
            inputs[index - 1] = value;
        BaseParameterDescriptor d = descriptors[index - 1];
        if (d == null)
            descriptors[index - 1] = d = new BaseParameterDescriptor();
        // Mode follows the order of calls. An output after an input gives 2, an output alone gives
        // 4, and a later input turns 4 into 2. An input with no output leaves the mode as it was
        // (1 by default).
        if (slot == SLOT_OUT)
            d.mode = (d.mode == 1 || d.mode == 2) && inputs[index - 1] != null ? 2 : 4;
        else if (slot == SLOT_INOUT)
            d.mode = 2;
        else if (outputs[index - 1] != null)
            d.mode = 2;
    }

    /** The output value of parameter index (from 1), made on first use. */
    public BaseParameter getOutputParameter(int index) throws SQLException
    {
        check(index);
        if (outputs[index - 1] == null)
            outputs[index - 1] = new BaseParameter(Types.NULL, null);
        return outputs[index - 1];
    }

    /** Every input parameter was set. */
    public boolean isComplete()
    {
        // An output-only marker (mode 4) needs no input value. A marker with no descriptor counts
        // as an input and must be set.
        for (int i = 0; i < inputs.length; i++)
            if (inputs[i] == null && (descriptors[i] == null || descriptors[i].mode != 4))
                return false;
        return true;
    }

    /**
     * Fills the descriptors from the values' own types, for servers that cannot describe the
     * parameters of a statement.
     */
    public void applyDefaults()
    {
        for (int i = 0; i < descriptors.length; i++)
        {
            if (descriptors[i] == null)
                descriptors[i] = new BaseParameterDescriptor();
            BaseParameter v = inputs[i] != null ? inputs[i] : outputs[i];
            // A type the server described is kept. One filled earlier from a value is refreshed,
            // so a later value of another type replaces it.
            if (v != null && (descriptors[i].sqlType == Types.NULL || descriptors[i].defaulted))
            {
                descriptors[i].sqlType = v.sqlType;
                descriptors[i].scale = v.scale;
                descriptors[i].defaulted = true;
            }
        }
    }

    /** A copy holding the same values and descriptors (one entry of a batch). */
    public BaseParameters copy()
    {
        // Only the arrays are new; the descriptor and parameter objects are shared with the copy.
        // Replacing an entry here later does not touch the copy.
        BaseParameters c = new BaseParameters(descriptors.length, exceptions, connection);
        System.arraycopy(descriptors, 0, c.descriptors, 0, descriptors.length);
        System.arraycopy(inputs, 0, c.inputs, 0, inputs.length);
        System.arraycopy(outputs, 0, c.outputs, 0, outputs.length);
        return c;
    }

    public void clear()
    {
        // Only the inputs are cleared; output values and descriptors, and so the modes, stay.
        java.util.Arrays.fill(inputs, null);
    }

    private void check(int index) throws SQLException
    {
        // Indexes count from 1, so both 0 and count + 1 are rejected with SQLState 07009.
        if (index < 1 || index > descriptors.length)
        {
            if (exceptions != null)
                throw exceptions.createSQLException(6005, new String[] { String.valueOf(index) }, "07009", 6005);
            throw new SQLException("Parameter index out of range: " + index, "07009");
        }
    }
}
