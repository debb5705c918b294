package com.welrovo.jdbc.dynamics365.phoenix.api.io;

import com.welrovo.jdbc.dynamics365.portal.impl.props.PropertySet;

/** The I/O handler the driver opens for one connection. */
public class Communicator extends IoHandler {
    /**
     * Adds nothing to IoHandler; the options go straight to it.
     */
    public Communicator(PropertySet options) {
        super(options);
    }
}
