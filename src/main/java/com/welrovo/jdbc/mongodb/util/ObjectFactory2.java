package com.welrovo.jdbc.mongodb.util;

/**
 * This class extends object creation in java by adding a context parameter to allow specialized instance creation.
 * Its methods do not declare any exceptions to be thrown.
 */
public abstract class ObjectFactory2<T> {
    /**
     * Construct and initialize an instance without a context.
     */
    public T createInstance() {
        // create receives a null context here, so implementations must accept null.
        return create(null);
    }

    /**
     * Construct and initialize an instance.
     *
     * @param ctx
     *            a context object for specialized instance creation
     */
    public abstract T create(Event ctx);
}
