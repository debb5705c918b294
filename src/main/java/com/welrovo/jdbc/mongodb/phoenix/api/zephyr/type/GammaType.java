package com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type;

/**
 *	Type equivalent to String.
 */
public class GammaType extends StringType {

    /** Gamma type singleton.
     */
    public static final GammaType INSTANCE = new GammaType();

}
