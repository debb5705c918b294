package com.welrovo.jdbc.mongodb.adapter;

import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;

import java.util.ArrayList;
import java.util.List;

/**
 * MongoDBSchemaFilters parses the schemaFilter option from a user-provided 
 * connection property and builds a typed 
 * list of objects that contain the schemaRegexp and tableRegexp filters.
 *
 * There are no checks for duplicate filter or regex expressions.
 */
public class MongoDBSchemaFilters {

    private ArrayList<SchemaFilterRegex> filterRegexList = new ArrayList<>();
    private ArrayList<String> schemaNames = new ArrayList<>();
    private final MongoDBSession session;
    private final String schemaFilter;

    //current offset in string
    private int offset = 0;
    private int filterLength;
    private static final String CONSTRUCTOR_CONTEXT
            = "MongoDBSchemaFilters.MongoDBSchemaFilters()";
    private static final String FIND_VALID_SCHEMA_CONTEXT
            = "MongoDBSchemaFilters.findValidSchema()";
    private static final String FIND_VALID_TABLE_CONTEXT
            = "MongoDBSchemaFilters.findValidTable()";

    /**
     * Construction through a MongoDBSession parameter and an explicit filter regular expression.
     *
     * @param session the session this filter belongs to.
     * @param schemaFilterParam is an unaltered string from a user or a default setting.
     */
    public MongoDBSchemaFilters(final MongoDBSession session, final String schemaFilterParam) {
        filterLength = schemaFilterParam.length();
        this.session = session;
        this.schemaFilter = schemaFilterParam;

        // An empty filter means no filtering and skips parsing entirely.
        if (filterLength == 0) {
            // an empty filter leaves the filter list empty
            return;
        }

        // Grammar: schema ':' table, with entries separated by commas; each part is either a plain
        // name or a /regex/, and "*" means any.
        while (true) {
            // line-up the schemaFilterParam expression scanning logic with that offset...

            SchemaFilterRegex filter = null;
            String schemaName = null;

            //now get the schemaName regex
            schemaName = findValidSchema();
            // Each find method throws on failure, so these null checks only guard against a return
            // without a token.
            if (schemaName == null)
                return;

            //the next char must be a COLON followed by a table filter

            if (!requireCharacter(CONSTRUCTOR_CONTEXT, ':'))
                return;

            //get the table name or table regex...

            String tableName = null;
            tableName = findValidTable();
            if (tableName == null)
                return;
            filter = new SchemaFilterRegex(schemaName, tableName);
            filterRegexList.add(filter);

            //we parsed a valid expression.
            //clear any blank space on the end

            while (offset < filterLength && this.schemaFilter.charAt(offset) == ' ')
                offset += 1;

            //is it a comma?

            if (!acceptCharacter(CONSTRUCTOR_CONTEXT, ','))
                break;
        }

        //we're expecting EOS (End Of String) at this point.

        requireEOS(CONSTRUCTOR_CONTEXT);
    }

    /** 
     * Find the schema name number around [offset...].
     * @return a valid schema; a syntax error is raised if none is found
     */
    private String findValidSchema() {

        String schemaName = null;

        if (offset != filterLength) {

            //look to see if it's a "/schema/" expression first...

            if (acceptCharacter(FIND_VALID_SCHEMA_CONTEXT, '/')) {
                //great - so this expression is actually a regex one.
                schemaName = getStringToken(FIND_VALID_SCHEMA_CONTEXT, offset, '/', false);
                if (schemaName != null)
                    offset += 1;

            } else
                //otherwise read up to the ':' delimiter
                schemaName = getStringToken(FIND_VALID_SCHEMA_CONTEXT, offset, ':', false);

            //check for wildcard

            if ("*".equals(schemaName))
                schemaName = ".*";
        }

        if (schemaName == null)
            logSyntaxErrorMissingToken(FIND_VALID_SCHEMA_CONTEXT, "schema expression", offset);

        return schemaName;
    }

    /**
     * Find the table name number around [offset...].
     * @return a valid table name; a syntax error is raised if none is found
     */
    private String findValidTable() {

        String tableName = null;

        if (offset != filterLength) {

            //look to see if it's a "/table/"
            if (acceptCharacter(FIND_VALID_SCHEMA_CONTEXT, '/')) {
                //great - so this expression is actually a regex one.
                tableName = getStringToken(FIND_VALID_TABLE_CONTEXT, offset, '/', false);
                if (tableName != null)
                    offset += 1;

            } else
                //otherwise read up to the ',' delimiter or the end of the string
                tableName = getStringToken(FIND_VALID_TABLE_CONTEXT, offset, ',', true);

            //check for wildcard

            if ("*".equals(tableName))
                tableName = ".*";
        }

        if (tableName == null)
            logSyntaxErrorMissingToken(FIND_VALID_SCHEMA_CONTEXT, "table expression", offset);

        return tableName;
    }

    /**
     * The (recursive descent) parser calls requireCharacter when it needs a specific character
     * to exist around [offset...], otherwise it is a fatal error.
     *
     * @param context string containing the method that started a parser request.
     * @param arg a character that must be found in the parser string
     *
     * @return true if found.
     */
    private boolean requireCharacter(String context, char arg) {
        //skip spaces
        while (offset < filterLength && schemaFilter.charAt(offset) == ' ')
            offset += 1;

        boolean isValidCharacter = (offset < filterLength && arg == schemaFilter.charAt(offset));

        if (isValidCharacter) {
            offset += 1;
            ; //normal operation
        } else {
            String errArg = null;

            if (offset >= filterLength)
                errArg = "EndOfString";
            else
                errArg = schemaFilter.substring(offset, offset + 1);

            // logSyntaxError always throws, so the clearing and offset reset below never run.
            logSyntaxError(context, arg + "", errArg, offset);

            // mark offset as being beyond the last valid position of the string

            clearFilters();

            offset = filterLength;

        }
        return isValidCharacter;
    }

    /**
     * requireEOS lets the parser verify we are at the end of the parser expression.
     *
     * @return true if we get to EOS nicely.
     */
    private boolean requireEOS(String context) {
        //skip spaces -  often called after a comma so we know we're not at EOS yet. 
        while (offset < filterLength && schemaFilter.charAt(offset) == ' ')
            offset += 1;

        boolean eos = (offset == filterLength);

        if (!eos) {
            // The loop above guarantees offset is inside the string here, so the one-character
            // substring is in range.
            String gotit = schemaFilter.substring(offset, offset + 1);
            logSyntaxError(context, "COMMA or EndOfString", gotit, offset);
            clearFilters();
            offset = filterLength;
        }
        return eos;
    }

    /**
     * acceptCharacter(String context, char ch) is a recursive-descent parser method  
     * that is called when looking for a specific character to create a branch in a 
     * table parsing method; when it is found we can reject all other candidate 
     * branch nodes.  Unlike requireCharacter, it is not an error to not find the character.
     * <p>
     * the offset member var is advanced over the input scanning logic.
     *
     * @param context identifies the calling method (unused)
     * @param ch is the specific character we're looking for
     * @return true if found, false otherwise
     */
    private boolean acceptCharacter(String context, char ch) {
        //skip spaces
        while (offset < filterLength
                && schemaFilter.charAt(offset) == ' ')
            offset += 1;

        boolean isValidCharacter = (offset < filterLength
                && ch == schemaFilter.charAt(offset));

        if (isValidCharacter)
            offset += 1;

        return isValidCharacter;
    }

    /**
     * getStringToken is called by the recursive descent schema and table filter parser. This
     * parser method builds as much string token as it can before finding the parameter parameterchar
     * (usually a '/' or ':'). Unless the delimiter is '/', white space is trimmed from the token.
     *
     * @param context is a method identifying the caller.
     * @param startoffset is the scanning position (which is always 'offset'); the offset is advanced to the delimiter.
     * @param parameterchar is the delimiting character
     * @param notrim if true, reaching the end of the string is accepted in place of the delimiter.
     *
     * @return the String that was found; a missing delimiter or an empty token raises a syntax error.
     */
    private String getStringToken(String context, int startoffset, char parameterchar, boolean notrim) {
        String token = null;

        int result = schemaFilter.indexOf(parameterchar, startoffset);
        int endtoken = result;

        if (endtoken == -1)
            endtoken = filterLength;

        // Only the last table name may run to the end of the string; any other token without its
        // delimiter is an error.
        boolean errorCondition = (!notrim && endtoken == filterLength);

        if (errorCondition) {
            StringBuilder diag = new StringBuilder(parameterchar == '/' ? "regex" : "name token");
            diag.append(" but did not find the delimiting '").append(parameterchar).append("' character");
            logSyntaxErrorMissingToken(context, diag.toString(), offset);
            offset = endtoken;
            token = null;
        } else {
            token = schemaFilter.substring(startoffset, endtoken);
            // Regex tokens keep their spaces because they can matter inside a pattern; names are
            // trimmed.
            if (parameterchar != '/')
                token = token.trim();

            // A token of only spaces, or "//", counts as missing.
            if (token.length() == 0) {
                StringBuilder diag = new StringBuilder(parameterchar == '/' ? "regex" : "name token");
                diag.append(" but it was an empty string");
                logSyntaxErrorMissingToken(context, diag.toString(), offset);
                token = null;
            }
            offset = endtoken;
        }

        return token;
    }

    /** clearFilters resets all the filters. */
    private void clearFilters() {
        schemaNames.clear();
        filterRegexList.clear();
    }

    /**
     * logSyntaxError throws an exception and records the parser failure.
     *
     * @param context identifies the calling method (does nothing)
     * @param expectedString is the char or C-string expected by the parser
     * @param actualString is what the parser found starting at error position
     * offset
     * @param position is the offset into the schemaFilter String member var.
     *
     */
    private void logSyntaxError(String context, String expectedString, String actualString, int position) {
        // The filters are cleared first so a parse failure leaves no partial list behind.
        clearFilters();
        //throw an exception here  
        throw ErrorFactory2.newException(10214,
                new Object[]{position, expectedString, actualString});
    }

    /**
     * logSyntaxErrorMissingToken throws an exception and records the parser failure.
     *
     * @param context identifies the calling method (does nothing)
     * @param invalidCharacterFound describes the token that was expected but missing.
     * @param position is the offset into the schemaFilter String member var.
     *
     */
    private void logSyntaxErrorMissingToken(final String context, final String invalidCharacterFound,
                                            final int position) {
        clearFilters();
        //throw an exception here
        throw ErrorFactory2.newException(10215,
                new Object[]{position, invalidCharacterFound});
    }

    /**
     * getFilterRegexList returns an instance of the list of filter regular expressions.
     * the list items are an instance of SchemaFilterRegex.
     * @return a list, possibly empty, of SchemaFilterRegex objects.
     */
    public List<SchemaFilterRegex> getFilterRegexList() {
        // The live list is returned, so changes made by callers affect this object.
        return filterRegexList;
    }

//------ Inner Classes ------// 

    /**
     * SchemaFilterRegex holds the parsed expression that describes which tables we are interested in
     * obtaining meta-data for. Literal tokens are encoded as a regular expression.
     */
    public class SchemaFilterRegex {

        String schemaRegex;
        String tableRegex;

        SchemaFilterRegex(String schema, String table) {
            schemaRegex = schema;
            tableRegex = table;
        }

        /** Get the schema regular expression string. */
        public String getSchemaRegex() {
            return schemaRegex;
        }

        /** Get the table regular expression string. */
        public String getTableRegex() {
            return tableRegex;
        }

    }//SchemaFilterRegex
}
