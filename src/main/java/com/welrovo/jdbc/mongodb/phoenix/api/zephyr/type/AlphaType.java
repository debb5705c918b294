package com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type;

/**
 *	Binary-based type.
 *
 */
public class AlphaType extends BinaryType {

    /** Alpha type singleton.
     */
    public static final AlphaType INSTANCE = new AlphaType();

}
