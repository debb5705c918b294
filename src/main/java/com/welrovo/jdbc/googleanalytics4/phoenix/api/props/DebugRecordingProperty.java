package com.welrovo.jdbc.googleanalytics4.phoenix.api.props;

import com.welrovo.jdbc.googleanalytics4.portal.impl.props.PropertyTypeBase;

/** The file of a debug recording or playback. */
public final class DebugRecordingProperty implements PropertyTypeBase {
    /**
     * Adds nothing of its own and keeps every default of PropertyTypeBase.
     */
    public static final DebugRecordingProperty INSTANCE = new DebugRecordingProperty();
}
