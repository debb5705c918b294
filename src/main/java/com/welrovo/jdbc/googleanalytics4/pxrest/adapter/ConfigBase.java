package com.welrovo.jdbc.googleanalytics4.pxrest.adapter;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import com.welrovo.jdbc.googleanalytics4.phoenix.api.Errors;

/**
 * The REST config a driver carries: where it is, and the MD5 checksum of the version the driver
 * was made with. A config that differs is used, with a warning.
 */
public abstract class ConfigBase {
    public abstract String getConfigPath();

    public abstract byte[] getExpectedChecksum();

    public URL getConfigURL(QueryContext session) {
        // Looked up beside the driver's class. A missing resource is an error, not a warning.
        URL url = getClass().getResource(getConfigPath());
        if (url == null)
            throw Errors.create(Errors.GENERAL, new Object[]{"REST config not found", getConfigPath()});
        try (InputStream in = url.openStream()) {
            // The whole resource is read and hashed on each call. A differing checksum only adds a
            // warning, and the URL is still returned.
            byte[] digest = MessageDigest.getInstance("MD5").digest(in.readAllBytes());
            if (!Arrays.equals(digest, getExpectedChecksum()))
                session.addWarning(Errors.create(Errors.GENERAL, new Object[]{"REST config differs from the one this driver was made with", getConfigPath()}));
        } catch (IOException | NoSuchAlgorithmException e) {
            throw Errors.wrap(e);
        }
        return url;
    }
}
