package com.welrovo.jdbc.mongodb.phoenix.api.type;

public interface TimeValue extends FractionalTime {


    /**
     * Time values add an int form to the fractional-time contract.
     */
    public int toIntValue();

}
