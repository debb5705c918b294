/*
 * Enforces a CPU-count and product-version license, an evaluation period and a license term for a
 * connection, keeping timing state in a properties file, ddjdbc.dat, beside the driver classes.
 * The constructor looks for the ddjdbc.lic resource and builds both file paths from where this
 * class was loaded. checkLicense decodes the licensed CPU count and version; on a shortfall or
 * mismatch it starts a grace period recorded in the dat file, warns at most daily and then hourly
 * in the last five days, and throws once the period ends. checkLicenseTerm applies the same
 * warning scheme in the 30 days before the term expiration, and checkEvalPeriod fails a connection
 * 15 days after the evaluation start it records. All time comparisons use currentDate, fixed at
 * construction, and checkEvalPeriod relies on driverName having been set by checkLicense or
 * checkLicenseTerm.
 */
package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.ResourcePropertyReader;
import com.welrovo.jdbc.mongodb.util.SystemUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.SQLException;
import java.util.Date;
import java.util.Properties;

public class LicenseChecker
{
    private static String footprint = "$Revision$";

    /**
     * Version that the decoded ProductVersion entry must equal; any other value starts the grace
     * period.
     */
    private static final long productVersion = 600;
    private static final String expiredKeySuffix = "febod";
    /**
     * Decoding keeps the stored number's remainder modulo licenseModulus and accepts it only when
     * that remainder is an exact multiple of cpuCountDivisor. That multiple is the decoded value.
     */
    long cpuCountDivisor = 270815413524L;
    long licenseModulus = 2708154135240077L;
    /**
     * Processors visible to the JVM, filled in by checkLicense.
     */
    int cpuCount = 0;
    long cpuCountLic = 0;
    /**
     * Milliseconds in a day and in an hour, used for all grace-period and warning-spacing
     * arithmetic.
     */
    long dayMillis = 86400000L;
    long hourMillis = 3600000L;

    public String licenseFilePath = null;
    public String datFilePath = null;
    Date currentDate = null;
    BaseConnection connection = null;
    String driverName = null;
    /**
     * End of the CPU/version grace period, computed in checkLicense and read by recordWhine to
     * count the days left.
     */
    Date endWhineDate = null;
    /**
     * End of the license term warning period, computed in checkLicenseTerm and read by
     * recordLicenseTermWhine.
     */
    Date endLicenseTermDate = null;
    protected Properties licenseProps = null;
    protected Properties datProps = null;
    /**
     * Set when the diagnose_lic system property exists. The collected log is then thrown as error
     * 6136 at several points, turning warnings into failures.
     */
    boolean diagnoseMode = false;
    /**
     * False when ddjdbc.lic is not found as a resource beside this class, which makes
     * loadLicenseProperties read from licenseFilePath instead.
     */
    boolean licenseFileExists = true;
    StringBuilder diagnosticLog = new StringBuilder();

    /**
     * Resolves the license and dat file locations next to this class.
     */
    public LicenseChecker(BaseConnection connection) throws SQLException
    {

        if (System.getProperty("diagnose_lic") != null)
            diagnoseMode = true;

        URL location = null;
        try
        {
            // getClass inside the anonymous action resolves a relative name against the action's
            // package, which is this class's package, so the lookup finds ddjdbc.lic beside
            // LicenseChecker.
            location = (URL) AccessController.doPrivileged(
                    new PrivilegedExceptionAction()
                    {
                        public URL findLicenseUrl()
                        {
                            return getClass().getResource("ddjdbc.lic");
                        }

                        public Object run()
                                throws Exception
                        {
                            return findLicenseUrl();
                        }
                    });
        }
        catch (PrivilegedActionException e)
        {
            throw connection.getExceptions().wrapException(e.getException());
        }
        if (location == null)
            licenseFileExists = false;

        //get location of class files
        URL anchorLoc = null;

        // The simple name plus ".class" locates this class's own file, and its URL path shows
        // whether the driver runs from a jar or from a directory.
        final String cleanAnchor = LicenseChecker.class.getSimpleName();
        try
        {
            anchorLoc = (URL) AccessController.doPrivileged(
                    new PrivilegedExceptionAction()
                    {
                        public URL findAnchorUrl()
                        {
                            return getClass().getResource(cleanAnchor + ".class");
                        }

                        public Object run()
                                throws Exception
                        {
                            return findAnchorUrl();
                        }
                    });
        }
        catch (PrivilegedActionException e)
        {
            throw connection.getExceptions().wrapException(e.getException());
        }
        if (diagnoseMode)
        {
            diagnosticLog.append("location URL: " + location+"\n");
            diagnosticLog.append("anchorLoc URL: " + anchorLoc+"\n");
        }
        if (anchorLoc == null)
        {
            if (diagnoseMode)
            {
                String[] msgParams = {diagnosticLog.toString()};
                throw connection.getExceptions().createExceptionWithArgs(6136, msgParams);
            }
            else
                throw connection.getExceptions().createExceptionWithSqlState(new com.welrovo.jdbc.mongodb.util.UtilException(1028, "ddjdbc.lic"), "08000");
        }


        // A '!' marks a jar URL path such as
        // "file:/opt/lib/drv.jar!/com/.../LicenseChecker.class"; the part before it is the jar's
        // own path.
        int index = anchorLoc.getPath().indexOf('!');
        if (index != -1) // in JAR
        {
            //parse out jar filename
            String jarfile = anchorLoc.getPath().substring(0, index);
            // The jar's file name, for example "drv.jar", is cut off so both files end up in the
            // jar's directory.
            int beginIdx = jarfile.lastIndexOf('/');
            if (beginIdx == -1) //windows files separator
                beginIdx = jarfile.lastIndexOf('\\');
            String clearLoc = jarfile.substring(beginIdx + 1);
            // On Windows the path looks like "file:/C:/lib/drv.jar!/...", so dropping six
            // characters removes "file:/" and leaves "C:/lib/". Elsewhere five characters remove
            // "file:" and keep the leading slash, as in "/opt/lib/".
            if (getOsName().indexOf("windows") != -1)
            {
                licenseFilePath = anchorLoc.getPath().substring(6, anchorLoc.getPath().lastIndexOf(clearLoc)) + "ddjdbc.lic";
                datFilePath = anchorLoc.getPath().substring(6, anchorLoc.getPath().lastIndexOf(clearLoc)) + "ddjdbc.dat";
            }
            else
            {
                licenseFilePath = anchorLoc.getPath().substring(5, anchorLoc.getPath().lastIndexOf(clearLoc)) + "ddjdbc.lic";
                datFilePath = anchorLoc.getPath().substring(5, anchorLoc.getPath().lastIndexOf(clearLoc)) + "ddjdbc.dat";
            }
        }
        else //in file system
        {
            if (getOsName().indexOf("windows") != -1)
            {
                // For classes on disk the path looks like "/C:/dir/com/.../", and only on Windows
                // is the leading slash dropped; both files sit in this class's package directory.
                licenseFilePath = anchorLoc.getPath().substring(1, anchorLoc.getPath().lastIndexOf("/") + 1) + "ddjdbc.lic";
                datFilePath = anchorLoc.getPath().substring(1, anchorLoc.getPath().lastIndexOf("/") + 1) + "ddjdbc.dat";
            }
            else
            {
                licenseFilePath = anchorLoc.getPath().substring(0, anchorLoc.getPath().lastIndexOf("/") + 1) + "ddjdbc.lic";
                datFilePath = anchorLoc.getPath().substring(0, anchorLoc.getPath().lastIndexOf("/") + 1) + "ddjdbc.dat";
            }
        }


        if(diagnoseMode)
        {
            diagnosticLog.append("licFileLoc: "+licenseFilePath+"\n");
            diagnosticLog.append("datFileLoc: "+datFilePath+"\n");
        }


        // Every later date comparison uses this one instant, so a long-lived checker never
        // advances its clock.
        currentDate = new Date();
        this.connection = connection;

        // Start empty so the file-reading branches below have objects to load into.
        licenseProps = new Properties();
        datProps = new Properties();

    }

    private String getOsName()  throws SQLException
    {
        String osName = "";
        try
        {
            // os.name is read inside a privileged block and lowercased for the "windows" substring
            // tests in the constructor.
            return (String) AccessController.doPrivileged(
                    new PrivilegedExceptionAction()
                    {
                        public String readOsName()
                        {
                            return System.getProperty("os.name").toLowerCase();
                        }

                        public Object run()
                                throws Exception
                        {
                            return readOsName();
                        }
                    });
        }
        catch (PrivilegedActionException e)
        {
            throw connection.getExceptions().wrapException(e.getException());
        }

    }

    public Properties loadLicenseProperties() throws SQLException
    {
        // A classpath resource is read through ResourcePropertyReader. Otherwise the computed path
        // is read, and a missing or unreadable file leaves the properties as they were, empty
        // after construction, instead of failing.
        if (licenseFileExists)
        {
            try
            {
                licenseProps = new ResourcePropertyReader(getClass(), "ddjdbc.lic").read();
            } catch (com.welrovo.jdbc.mongodb.util.UtilException e)
            {
                throw connection.getExceptions().wrapException(e);
            }
        }
        else
        {

            try
            {
                licenseProps = (Properties)AccessController.doPrivileged(
                        new PrivilegedExceptionAction()
                        {
                            public Properties readLicenseFile()
                            {
                                try
                                {
                                    licenseProps.load(new FileInputStream(licenseFilePath));
                                }
                                catch (IOException e)
                                {/*nothing to do*/}
                                return licenseProps;
                            }

                            public Object run()
                                    throws Exception
                            {
                                return readLicenseFile();
                            }
                        });
            }
            catch (PrivilegedActionException e)
            {
                throw connection.getExceptions().wrapException(e.getException());
            }
        }
        return licenseProps;
    }


    public Properties loadDatProperties() throws SQLException
    {
        try
        {
            // IOExceptions are swallowed, so the call returns the current, possibly empty,
            // properties. Because load adds to the same object, entries loaded earlier stay unless
            // the file overrides them.
            datProps = (Properties)AccessController.doPrivileged(
                    new PrivilegedExceptionAction()
                    {
                        public Properties readDatFile()
                        {
                            try
                            {
                                datProps.load(new FileInputStream(datFilePath));
                            }
                            catch (IOException e)
                            {/*nothing to do*/}
                            return datProps;
                        }

                        public Object run()
                                throws Exception
                        {
                            return readDatFile();
                        }
                    });
            return datProps;
        }
        catch (PrivilegedActionException e)
        {
            throw connection.getExceptions().wrapException(e.getException());
        }

    }


    public void storeDatProperties() throws SQLException
    {
        try
        {
            datProps = (Properties)AccessController.doPrivileged(
                    new PrivilegedExceptionAction()
                    {
                        public Properties writeDatFile()
                        {
                            try
                            {
                                // An IOException while writing is ignored and the method returns
                                // normally; no header comment is written.
                                datProps.store(new FileOutputStream(datFilePath), null);
                            }
                            catch (IOException e)
                            {/*nothing to do*/}
                            return datProps;
                        }

                        public Object run()
                                throws Exception
                        {
                            return writeDatFile();
                        }
                    });
            return;
        }
        catch (PrivilegedActionException e)
        {
            throw connection.getExceptions().wrapException(e.getException());
        }
    }




    public String getLicenseFilePath()
    {
        return licenseFilePath;
    }

    public String getDatFilePath()
    {
        return datFilePath;
    }

    /**
     * Returns true only when this call created the file; an existing file or any error gives
     * false, so callers test existence separately.
     */
    public boolean createFileIfAbsent(String fileName)
    {
        File dat = new File(fileName);
        try
        {
            return dat.createNewFile();
        } catch (Exception e)
        {
            return false;
        }

    }

    public void checkLicense() throws SQLException
    {
        // Before Java 1.4 the processor-count API is unavailable, so one CPU is assumed.
        double jvmVersion = SystemUtil.getSpecVersion();
        if (jvmVersion >= 1.4)
            cpuCount = Runtime.getRuntime().availableProcessors();
        else
            cpuCount = 1;

        driverName = connection.getDriverName().toLowerCase();
        licenseProps = loadLicenseProperties();
        // The entry named by the lowercased driver name holds the encoded CPU count, and
        // ProductVersion holds the encoded version.
        String encryptedCPUCountString = licenseProps.getProperty(driverName);
        String encryptedVersionString = licenseProps.getProperty("ProductVersion");
        if (diagnoseMode)
        {
            diagnosticLog.append("detectedCPUs: "+cpuCount+"\n");
            diagnosticLog.append("driverName: "+driverName+"\n");
            diagnosticLog.append("encryptedCPUCountString: "+encryptedCPUCountString+"\n");
            diagnosticLog.append("encryptedVersionString: "+encryptedVersionString+"\n");
        }
        // A missing entry triggers a second lookup of the CPU entry through PropertyFile; the
        // version is not looked up again.
        if (licenseProps == null || encryptedCPUCountString == null || encryptedVersionString == null)
        {
            //if license values were not found - try reading them through the property file
            try
            {
                PropertyFile crypt = new PropertyFile();
                encryptedCPUCountString = crypt.getProperty("ddjdbc.lic", driverName);
            } catch (Exception e)
            {
                // ignore - treated as not found
            }
            if (encryptedCPUCountString == null)
            {
                // If the license file neither can be created nor already exists, a 6116 warning is
                // added and printed, and the check ends without enforcing anything.
                if (!createFileIfAbsent(licenseFilePath))
                    if (!new File(licenseFilePath).exists())
                    {
                        String[] msgParams = {getLicenseFilePath()};
                        connection.getWarningManager().addWarning(6116, msgParams);
                        System.out.println(connection.getWarningManager().getLastWarning().getMessage());
                        System.err.println(connection.getWarningManager().getLastWarning().getMessage());
                        return;
                    }
                // The properties are reloaded, but encryptedCPUCountString and
                // encryptedVersionString keep the values found above.
                licenseProps = loadLicenseProperties();
            }
        }

        cpuCountLic = 0;
        long productVersion = 0;
        long multiplier;




        if (encryptedCPUCountString != null)
        {
            // Example: a remainder of exactly 4 × cpuCountDivisor decodes to 4 CPUs, while a
            // remainder that is not an exact multiple decodes to 0. A non-numeric entry throws
            // NumberFormatException.
            multiplier = (new Long(encryptedCPUCountString)).longValue();
            cpuCountLic = (multiplier%licenseModulus)/cpuCountDivisor;
            if((multiplier%licenseModulus)%cpuCountDivisor != 0)
                cpuCountLic = 0;
        }
        else
            cpuCountLic = 0;

        if (encryptedVersionString != null)
        {
            multiplier = (new Long(encryptedVersionString)).longValue();
            // The version uses the same decoding, so a malformed value yields 0, which never
            // equals productVersion.
            productVersion = (multiplier%licenseModulus)/cpuCountDivisor;
            if((multiplier%licenseModulus)%cpuCountDivisor != 0)
                productVersion = 0;
        }

        if(diagnoseMode)
         {
            diagnosticLog.append("cpuCountLic: "+cpuCountLic+"\n");
            diagnosticLog.append("productVersion: "+productVersion+"\n");
            diagnosticLog.append("PRODUCTVERSION: "+LicenseChecker.productVersion+"\n");
         }


        // More processors than licensed, or any version mismatch, leads into the grace-period
        // branch; otherwise the method returns without touching the dat file.
        if (cpuCount > cpuCountLic || productVersion != LicenseChecker.productVersion)
        {
            datProps = loadDatProperties();
            if (datProps == null)
            {
                if (!createFileIfAbsent(datFilePath))
                {
                    String[] msgParams = {getDatFilePath()};
                    connection.getWarningManager().addWarning(6116, msgParams);
                    System.out.println(connection.getWarningManager().getLastWarning().getMessage());
                    System.err.println(connection.getWarningManager().getLastWarning().getMessage());
                    return;
                }
                datProps = loadLicenseProperties();
            }
            // Each driver has three dat entries: the start of the grace period, the time of the
            // last warning, and an optional duration override in milliseconds.
            String dbgn = driverName.toLowerCase() + ".wdbgn";
            String dlw = driverName.toLowerCase() + ".dlw";
            String dwd = driverName.toLowerCase() + ".wdur";
            String whineDateBeginString = datProps.getProperty(dbgn);
            String dateOfLastWhineString = datProps.getProperty(dlw);
            String whineDurationString = datProps.getProperty(dwd);

            // Default grace is 15 days. An override of 864000000 ms, for example, gives "10" in
            // whineDurationDays after integer division.
            long timeToElapseUntilNextWhine = dayMillis * 15;
            if (whineDurationString != null)
                timeToElapseUntilNextWhine = Long.parseLong(whineDurationString);
          String whineDurationDays = String.valueOf(timeToElapseUntilNextWhine / 1000 / 60 / 60 / 24);

            if (diagnoseMode)
            {
                diagnosticLog.append("whineDateBeginString: "+whineDateBeginString+"\n");
                diagnosticLog.append("dateOfLastWhineString: "+dateOfLastWhineString+"\n");
                diagnosticLog.append("whineDurationString: "+whineDurationString+"\n");
                diagnosticLog.append("whineDuration: "+timeToElapseUntilNextWhine+"\n");
                diagnosticLog.append("whineDurationDays: "+whineDurationDays+"\n");
                diagnosticLog.append("currentDate: "+currentDate.toString()+"\n");
             }
            // Both timestamps are needed to judge an existing grace period; if either is missing,
            // a new period starts now.
            if (whineDateBeginString != null && dateOfLastWhineString != null)
            {
                // Example: a start at day 0 with the 15-day default puts endWhineDate at day 15.
                endWhineDate = new Date(Long.parseLong(whineDateBeginString) + timeToElapseUntilNextWhine);
                if (diagnoseMode)
                    diagnosticLog.append("endWhineDate: "+endWhineDate.toString()+"\n");
                if (currentDate.after(endWhineDate))
                {
                    if (diagnoseMode)
                    {
                        String[] msgParams = {diagnosticLog.toString()};
                        throw connection.getExceptions().createExceptionWithArgs(6136, msgParams);
                    }
                    // Past the end, a version mismatch is reported as 6135, ahead of the CPU
                    // shortfall error 6114.
                    if (productVersion != LicenseChecker.productVersion)
                    {
                        String[] msgParams = {String.valueOf(productVersion), "DriverVer:" + String.valueOf(LicenseChecker.productVersion)};
                        throw connection.getExceptions().createExceptionWithArgs(6135, msgParams);
                    }
                    else
                    {
                        String[] msgParams = {String.valueOf(cpuCountLic), String.valueOf(cpuCount), whineDurationDays};
                        throw connection.getExceptions().createExceptionWithArgs(6114, msgParams);
                    }
                }
                else //not in whine mode, take action based if it is time to (re)whine and we've allowed at least 1 whine time
                {
                    // The last five days warn hourly: with the end at day 15, that window opens at
                    // day 10. In it, or at any time when the decoded CPU count is 0, a warning
                    // fires once more than an hour has passed since the last one.
                    Date hourlyWhineDate = new Date(endWhineDate.getTime() - (dayMillis * 5));
                    if (diagnoseMode)
                        diagnosticLog.append("hourlyWhineDate: "+hourlyWhineDate+"\n");
                    if ((currentDate.after(hourlyWhineDate) || cpuCountLic == 0) && currentDate.after(new Date(Long.parseLong(dateOfLastWhineString) + hourMillis)))
                    {
                        recordWhine();
                    }
                    else if (currentDate.after(new Date(Long.parseLong(dateOfLastWhineString) + dayMillis)))
                    {
                        // Outside that window, a warning is recorded only after a full day has
                        // passed since the previous one.
                        recordWhine();
                    }

                }
            }


            else
            {
                // The start time goes into datProps here and is saved by the store inside
                // recordWhine, which also issues the first warning.
                datProps.setProperty(driverName + ".wdbgn", String.valueOf(currentDate.getTime()));
                endWhineDate = new Date(currentDate.getTime() + timeToElapseUntilNextWhine);
                recordWhine();
            }
        }
    }




       public void checkEvalPeriod() throws SQLException
       {
           // Runs only for evaluation licenses; driverName must already be set, since it is read
           // below without being assigned.
           if (!connection.isEvalLicense())
               return;//only track eval period for eval lic
           datProps = loadDatProperties();
           if (datProps == null)
           {
               if (!createFileIfAbsent(datFilePath))
               {
                   String[] msgParams = {getDatFilePath()};
                   connection.getWarningManager().addWarning(6116, msgParams);
                   System.out.println(connection.getWarningManager().getLastWarning().getMessage());
                   System.err.println(connection.getWarningManager().getLastWarning().getMessage());
                   return;
               }
               datProps = loadLicenseProperties();
           }
           // The evaluation start is kept under "<driver>.febod" in epoch milliseconds. With a
           // start at day 0, connections fail with 6171 from just after day 15.
           String dbgn = driverName.toLowerCase() + "." + expiredKeySuffix;
           String evalPeriodBegin = datProps.getProperty(dbgn);
           long evalPeriodDuration = dayMillis * 15;

           if (evalPeriodBegin != null)
           {
               Date endEvalDate = new Date(Long.parseLong(evalPeriodBegin) + evalPeriodDuration);
               if (currentDate.after(endEvalDate))
               {
                throw connection.getExceptions().createException(6171);
               }
               else
               {
                   return; //still in valid eval period
               }
           }


           // With no recorded start, the current time becomes the evaluation start in datProps.
           datProps.setProperty(dbgn, String.valueOf(currentDate.getTime()));//record the eval period begin in the dat file
       }


    private void recordWhine() throws SQLException
    {
        // The last-warning time is set before saving, so the hourly and daily spacing checks in
        // checkLicense measure from this warning.
        datProps.setProperty(driverName + ".dlw", String.valueOf(currentDate.getTime())); //start the clock for next 24 hours whine days

        storeDatProperties();
        // Days left are truncated: 14.9 days until endWhineDate reports 14.
        String durationInDays = String.valueOf((endWhineDate.getTime() - currentDate.getTime()) / 1000 / 60 / 60 / 24);
         String[] msgParams = {String.valueOf(cpuCountLic),String.valueOf(cpuCount), durationInDays};
        //alert user about impending functionality termination as of endWhineTime date
        connection.getWarningManager().addWarning(6115, msgParams);
        System.out.println(connection.getWarningManager().getLastWarning().getMessage());//log to a system console also
        System.err.println(connection.getWarningManager().getLastWarning().getMessage());
        // In diagnose mode the warning is still recorded and saved, and then the diagnostic log is
        // thrown as error 6136.
        if (diagnoseMode)
        {
            String[] msgParams1 = {diagnosticLog.toString()};
            throw connection.getExceptions().createExceptionWithArgs(6136, msgParams1);
        }
    }

    public void checkLicenseTerm() throws SQLException
    {
        // A term expiration of 0 means there is no term, so nothing is tracked.
        if (connection.getLicenseTermExpiration() == 0)
            return; //no term date to check
        long timeToElapseUntilNextWhine = dayMillis * 30;
        // Tracking begins 30 days before the term expiration; a term ending on day 100, for
        // example, starts warnings on day 70.
        Date oneMonthBeforeTerm = new Date(connection.getLicenseTermExpiration() - timeToElapseUntilNextWhine);
        if (currentDate.after(oneMonthBeforeTerm))
        {
            //within 30 days of license term expiration - activate license term period tracking
            driverName = connection.getDriverName().toLowerCase();
            datProps = loadDatProperties();
            if (datProps == null)
            {
                if (!createFileIfAbsent(datFilePath))
                {
                    String[] msgParams = {getDatFilePath()};
                    connection.getWarningManager().addWarning(6116, msgParams);
                    System.out.println(connection.getWarningManager().getLastWarning().getMessage());
                    System.err.println(connection.getWarningManager().getLastWarning().getMessage());
                    return;
                }
                datProps = loadDatProperties();
            }
            // The term uses its own dat entries, marked with lt, so its timestamps stay separate
            // from the CPU grace period.
            String dbgn = driverName.toLowerCase() + ".ltwdbgn";
            String dlw = driverName.toLowerCase() + ".ltdlw";
            String dwd = driverName.toLowerCase() + ".ltwdur";
            String whineDateBeginString = datProps.getProperty(dbgn);
            String dateOfLastWhineString = datProps.getProperty(dlw);
            String whineDurationString = datProps.getProperty(dwd);
            if (whineDurationString != null)
                timeToElapseUntilNextWhine = Long.parseLong(whineDurationString); //make whine period configurable
            String whineDurationDays = String.valueOf(timeToElapseUntilNextWhine / 1000 / 60 / 60 / 24);
            if (diagnoseMode)
            {
                diagnosticLog.append("whineDateBeginString: "+whineDateBeginString+"\n");
                diagnosticLog.append("dateOfLastWhineString: "+dateOfLastWhineString+"\n");
                diagnosticLog.append("whineDurationString: "+whineDurationString+"\n");
                diagnosticLog.append("whineDuration: "+timeToElapseUntilNextWhine+"\n");
                diagnosticLog.append("whineDurationDays: "+whineDurationDays+"\n");
                diagnosticLog.append("currentDate: "+currentDate.toString()+"\n");
            }
            if (whineDateBeginString != null && dateOfLastWhineString != null)
            {
                // The failure point is the tracking start plus the duration, not the term
                // expiration itself. With the 30-day default and tracking begun on day 70,
                // connections fail with 6197 after day 100.
                endLicenseTermDate = new Date(Long.parseLong(whineDateBeginString) + timeToElapseUntilNextWhine);
                if (diagnoseMode)
                    diagnosticLog.append("endWhineDateForLicenseTerm: "+endLicenseTermDate.toString()+"\n");
                if (currentDate.after(endLicenseTermDate))
                {
                    if (diagnoseMode)
                    {
                        String[] msgParams = {diagnosticLog.toString()};
                        throw connection.getExceptions().createExceptionWithArgs(6136, msgParams);
                    }
                    throw connection.getExceptions().createException(6197);
                }
                else //not expired, take action based if it is time to (re)whine and we've allowed at least 1 whine time
                {
                    Date hourlyWhineDate = new Date(endLicenseTermDate.getTime() - (dayMillis * 5));
                    if (diagnoseMode)
                        diagnosticLog.append("hourlyWhineDate: "+hourlyWhineDate+"\n");
                    // Unlike checkLicense there is no zero-CPU shortcut: hourly warnings start
                    // five days before endLicenseTermDate and daily ones apply before that.
                    if (currentDate.after(hourlyWhineDate) && currentDate.after(new Date(Long.parseLong(dateOfLastWhineString) + hourMillis)))
                        recordLicenseTermWhine();
                    else if (currentDate.after(new Date(Long.parseLong(dateOfLastWhineString) + dayMillis)))
                        recordLicenseTermWhine();
                }
            }
            else
            {
                // The first check inside the window records the start, and recordLicenseTermWhine
                // saves it together with the warning time.
                datProps.setProperty(driverName + ".ltwdbgn", String.valueOf(currentDate.getTime()));
                endLicenseTermDate = new Date(currentDate.getTime() + timeToElapseUntilNextWhine);
                recordLicenseTermWhine();
            }
        }
    }


    private void recordLicenseTermWhine() throws SQLException
    {
        datProps.setProperty(driverName + ".ltdlw", String.valueOf(currentDate.getTime())); //start the clock for next 24 hours whine days


        storeDatProperties();
        // The only message argument is the whole number of days left until endLicenseTermDate;
        // 29.6 days, for example, reports 29.
        String durationInDays = String.valueOf((endLicenseTermDate.getTime() - currentDate.getTime()) / 1000 / 60 / 60 / 24);
        String[] msgParams = {durationInDays};
        //alert user about impending functionality termination as of endWhineTime date
        connection.getWarningManager().addWarning(6198, msgParams);
        System.out.println(connection.getWarningManager().getLastWarning().getMessage());//log to a system console also
        System.err.println(connection.getWarningManager().getLastWarning().getMessage());
        if (diagnoseMode)
        {
            String[] msgParams1 = {diagnosticLog.toString()};
            throw connection.getExceptions().createExceptionWithArgs(6136, msgParams1);
        }
    }
}
