package com.welrovo.jdbc.mongodb.portal.impl.config;

import com.welrovo.jdbc.mongodb.base.BaseDriver;
import org.json.JSONArray;
import org.json.JSONObject;
import com.welrovo.jdbc.mongodb.portal.impl.util.HttpResponse2;
import com.welrovo.jdbc.mongodb.portal.impl.util.Strings;
import com.welrovo.jdbc.mongodb.util.PropertiesLoader;
import com.ellefen.portal.api.Caller;
import com.ellefen.portal.api.MIME;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.security.CodeSource;
import java.util.Calendar;

public class AboutHandler {
    private final BaseDriver driver;
    private final Caller caller;

    AboutHandler(BaseDriver driver, Caller caller) {
        this.driver = driver;
        this.caller = caller;
        this.driverRootName = driver.getDriverRootName();
        int _buildId = 0;
        try {
            // The resource name is the root name lower-cased plus .properties. Any failure here is
            // swallowed and leaves the build number at 0, including a missing resource, an empty
            // buildid or a non-numeric buildid.
            PropertiesLoader loader = new PropertiesLoader(driver.getClass(), driverRootName.toLowerCase() + ".properties");
            String buildVersion = loader.loadProperties().getProperty("buildid");
            _buildId = Strings.isEmptySequence(buildVersion) ? 0 : Integer.parseInt(buildVersion);
        } catch (Exception ex) {
        }
        this.buildId = _buildId;
    }

    private final String driverRootName;
    private final int buildId;

    HttpResponse2 buildAboutResponse() throws IOException {
        // Determine the location of the driver's .jar file.
        CodeSource codeSource = PortalRequestHandler.class.getProtectionDomain().getCodeSource();
        // The location path is URL-encoded, so decoding turns sequences such as %20 back into
        // spaces before the File is built.
        File jarPath = new File(URLDecoder.decode(codeSource.getLocation().getPath(), "utf-8"));
        String jarLocation = jarPath.getAbsolutePath();

        // Construct the version in the form major.minor.servicepack.build.
        String version =
                driver.getMajorVersion() + "." +
                        driver.getMinorVersion() + "." +
                        driver.getServicePackNumber() + "." +
                        buildId;

        // Construct the copyright years array starting with 2019
        // and ending with the current year.
        JSONArray copyrightYears = new JSONArray();
        copyrightYears.put(2019);
        // The array always holds two entries, with the fixed start year first and the current year
        // from the default calendar second, even when the two are equal.
        copyrightYears.put(Calendar.getInstance().get(Calendar.YEAR));

        // For major 1, minor 2, service pack 3 and build 45, the Version field reads 1.2.3.45.
        JSONObject json = new JSONObject();
        json.put("Name", driverRootName);
        json.put("Version", version);
        json.put("Location", jarLocation);
        json.put("CopyrightYears", copyrightYears);

        return new HttpResponse2().setStatus(200).setMIME(MIME.JSON).setJsonEntity(json);
    }
}
