/*
 * Answers a request for driver property descriptions with JSON. handle reads the "dv" entry from
 * the request properties and has the driver fill an initially empty map for that value. It then
 * turns the filled map into a JSON object through ErrorIssue and returns it with status 200.
 */
package com.welrovo.jdbc.mongodb.portal.impl.config;

import com.welrovo.jdbc.mongodb.base.BaseDriver;
import org.json.JSONObject;
import com.welrovo.jdbc.mongodb.portal.impl.props.ErrorIssue;
import com.welrovo.jdbc.mongodb.portal.impl.util.PortalResponse;
import com.ellefen.portal.api.Caller;
import com.ellefen.portal.api.MIME;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Handler that describes driver properties.
 * Defined property is "dv".
 * The returned JSON describes the properties the driver reports for that value.
 */
public class DriverPropertiesHandler {

    private final BaseDriver driver;
    private final Caller caller;

    DriverPropertiesHandler(BaseDriver driver, Caller caller){
        this.driver=driver;
        this.caller=caller;
    }

    public PortalResponse handle(Map<String, String> props) throws IOException {
        // Null when the request has no "dv" entry; the value goes to the driver as it is.
        String flavourId = props.get("dv");

        LinkedHashMap map = new LinkedHashMap<>();

        // The driver fills the map in place; nothing is returned from this call.
        driver.getDriverProperties(flavourId,map);

        JSONObject json = ErrorIssue.problemsToJson(map);

        return new PortalResponse().status(200).contentType(MIME.JSON).json(json);
    }
}
