/*
 * Normalizes and checks the DebugRecord and DebugPlayback options. normalize runs each raw path
 * through toRecordFile and writes back the absolute path of an accepted file or directory, or an
 * empty string when the path is rejected. validate requires a given playback path to be an
 * existing directory, and refuses to have both options set at once. Two static helpers read and
 * write a file's creationTime attribute through java.nio.file.Files.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.props;

import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;
import com.welrovo.jdbc.mongodb.portal.impl.props.Property;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyHandler;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyTypeException;
import com.ellefen.portal.api.FactoryAPI;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.FileTime;

public class RecordPathNormalizer implements PropertyHandler {
    /**
     * The class has no fields, so this one shared instance can serve every caller.
     */
    public final static RecordPathNormalizer INSTANCE = new RecordPathNormalizer();

    @Override
    public void normalize(FactoryAPI api, Property property, ConfigOptions source) {
        String rawDebugRecord = source.getString("DebugRecord");
        String rawDebugPlayback = source.getString("DebugPlayback");

        // Either result may be null. For example, "logs/run.REC" is kept when logs is an existing
        // directory, while "logs/run.txt" maps to null and is stored below as an empty string.
        File debugRecord = toRecordFile(rawDebugRecord);
        File debugPlayback = toRecordFile(rawDebugPlayback);

        String absoluteDebugRecord = debugRecord==null?"":debugRecord.getAbsolutePath();
        String absoluteDebugPlayback = debugPlayback==null?"":debugPlayback.getAbsolutePath();
        try {
            source.setValue("DebugPlayback", absoluteDebugPlayback);
            source.setValue("DebugRecord", absoluteDebugRecord);
        } catch (PropertyTypeException e) {
            // A PropertyTypeException thrown by setValue is rethrown through ErrorFactory2.
            throw ErrorFactory2.propertyTypeException(e);
        }
    }

    /**
     * Accepts an existing directory, or a name ending in .rec in any case whose parent directory
     * exists; the file itself need not exist yet. Empty input and anything else give null.
     */
    static File toRecordFile(String path) {
        if(StringUtils.isEmpty(path)){
            return null;
        }
        File file = new File(path);
        if(file.isDirectory()){
            return file;
        }
        // getAbsoluteFile lets a bare name such as "a.rec" take its parent from the working
        // directory, instead of getting a null parent.
        File parent = file.getAbsoluteFile().getParentFile();
        if(parent != null && parent.isDirectory() && file.getName().toLowerCase().endsWith(".rec")){
            return file;
        }
        return null;
    }

    @Override
    public void validate(FactoryAPI api, Property property, ConfigOptions source) {
        String rawDebugRecord = source.getString("DebugRecord");
        String rawDebugPlayback = source.getString("DebugPlayback");
        // The directory check runs first, so a playback path that is not a directory fails with
        // 9990 even when both options are set.
        if(!StringUtils.isEmpty(rawDebugPlayback)){
            File debugPlayback = new File(rawDebugPlayback);
            if(!debugPlayback.isDirectory()){
                throw ErrorFactory2.newException(9990);
            }
        }
        if(!StringUtils.isEmpty(rawDebugRecord) && !StringUtils.isEmpty(rawDebugPlayback)){
            throw ErrorFactory2.newException(9989);
        }
    }



    /**
     * <p>getCreationTime.</p>
     *
     * @param file a {@link java.io.File} object.
     * @return a long.
     */
    public static long getCreationTime(File file) {
        try {
            // A missing file, an unsupported attribute, a null file or a null attribute all give
            // Long.MIN_VALUE, so a caller cannot tell these cases apart.
            FileTime fileTime = (FileTime) Files.getAttribute(file.toPath(), "creationTime");
            return fileTime==null ? Long.MIN_VALUE : fileTime.toMillis();
        } catch(Exception e) {
            return Long.MIN_VALUE;
        }
    }

    /**
     * <p>setCreationTime.</p>
     *
     * @param file a {@link java.io.File} object.
     * @param time a long.
     * @throws java.io.IOException if any.
     */
    public static void setCreationTime(File file, long time) throws IOException {
        // Any IOException from setAttribute reaches the caller.
        FileTime fileTime = FileTime.fromMillis(time);
        Files.setAttribute(file.toPath(), "creationTime", fileTime);
    }

}
