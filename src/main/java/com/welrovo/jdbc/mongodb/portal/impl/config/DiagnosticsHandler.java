/*
 * Answers the diagnostics request with one JSON object of three sections: JVM processor and memory
 * figures, the JVM system properties, and the driver's third-party component names. Memory sizes
 * pass through formatBytes, which picks a decimal unit by magnitude, and every value is gathered
 * fresh on each call.
 */
package com.welrovo.jdbc.mongodb.portal.impl.config;

import com.welrovo.jdbc.mongodb.base.BaseDriver;
import org.json.JSONObject;
import com.welrovo.jdbc.mongodb.portal.impl.util.HttpResponse2;
import com.ellefen.portal.api.Caller;
import com.ellefen.portal.api.MIME;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;
import java.util.TreeMap;

public class DiagnosticsHandler {
    private final BaseDriver driver;
    private final Caller caller;

    DiagnosticsHandler(BaseDriver driver, Caller caller) {
        this.driver = driver;
        this.caller = caller;
    }

    HttpResponse2 serveDiagnostics(String url) {

        JSONObject root = new JSONObject();
        JSONObject jvmSection = new JSONObject();
        JSONObject systemSection = new JSONObject();
        JSONObject thirdPartySection = new JSONObject();

        root.put("JVM Status", jvmSection);
        root.put("Third-Party Components", thirdPartySection);
        root.put("System Properties", systemSection);

        jvmSection.put("Available Processors", Runtime.getRuntime().availableProcessors());
        jvmSection.put("Free Memory", formatBytes(Runtime.getRuntime().freeMemory()));
        jvmSection.put("Total Memory", formatBytes(Runtime.getRuntime().totalMemory()));
        jvmSection.put("Maximum Memory", formatBytes(Runtime.getRuntime().maxMemory()));


        // Load the system properties in a sorted map.
        Map<String, Object> systemProperties = new TreeMap<>();
        // Copying into a TreeMap keyed by the string form of each key sorts the properties by name
        // before they are written.
        for (Map.Entry<Object, Object> entry : System.getProperties().entrySet()) {
            systemProperties.put(entry.getKey().toString(), entry.getValue());
        }
// Append system properties to body.
        for (Map.Entry<String, Object> entry : systemProperties.entrySet()) {
            // Values are stored as strings, so a property value that is not a string is written in
            // its toString form.
            systemSection.put(entry.getKey(), entry.getValue().toString());
        }

        // Load and append third-party components from the driver.
        String[] thirdPartyComponents = driver.getThirdPartyComponents(caller);
        for (String component : thirdPartyComponents) {
            // Only the names matter here, and each is mapped to an empty string; a duplicate name
            // overwrites itself and appears once.
            thirdPartySection.put(component,"");
        }

        // Send the response.
        return new HttpResponse2().setMIME(MIME.JSON).setJsonEntity(root)
                .setStatus(200);
    }

    private static final BigDecimal GIGABYTE = new BigDecimal(1_000_000_000);
    private static final BigDecimal MEGABYTE = new BigDecimal(1_000_000);


    /**
     * Formats a number of bytes as a string with a magnitude label
     * (gigabytes, megabytes, bytes); plain byte counts use thousands separators.
     *
     * @param numBytes a number of bytes
     * @return the formatted string
     */
    private static String formatBytes(long numBytes) {
        // Units are decimal powers of ten, not multiples of 1024. For example, 1,500,000,000 bytes
        // gives 1.5 gigabytes, and 2,345,678 bytes gives 2.3 megabytes after HALF_UP rounding to
        // one decimal.
        if (numBytes >= GIGABYTE.longValue()) {
            // Division by a power of ten always ends in a finite decimal, so this divide without a
            // scale cannot throw.
            return new BigDecimal(numBytes).divide(GIGABYTE)
                    .setScale(1, RoundingMode.HALF_UP).toPlainString() +
                    " gigabytes";
        } else if (numBytes >= MEGABYTE.longValue()) {
            return new BigDecimal(numBytes).divide(MEGABYTE)
                    .setScale(1, RoundingMode.HALF_UP).toPlainString() +
                    " megabytes";
        } else {
            // Below one million the raw count is printed with grouping separators from the default
            // locale, such as 999,999 bytes.
            return String.format("%,d", numBytes) + " bytes";
        }
    }

}
