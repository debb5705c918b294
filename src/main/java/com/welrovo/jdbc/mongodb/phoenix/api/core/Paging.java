/*
 * Builds immutable paging rules for REST requests by layering optional PagingParams over a base
 * Paging, then infers a PagingMode from which parameters, elements and headers are set. The
 * getters expose the merged settings under two sets of names, and getMaximumPageSize substitutes a
 * default when no size was given. persist writes the settings as namespaced XML attributes and
 * read turns those attributes back into PagingParams. The mode itself is not written, so a Paging
 * rebuilt from read's result re-derives it in the constructor. copy and clone share a private
 * field-by-field copy that skips inference and validation.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.core;

import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class Paging {

    /**
     * Never null, because the constructor starts from NONE or from the base's already inferred
     * mode.
     */
    private final PagingMode mode ;
    /**
     * Zero or negative means unset. getMaximumPageSize then reports 2000, and only a positive
     * value lets the constructor infer OFFSET or PAGE from the parameter names alone.
     */
    protected final int      maximumPageSize ;
    protected final int      firstPageNumber ;
    protected final int      firstRowNumber ;
    /**
     * May carry placeholder text such as {NEXT}, {OFFSET} or {PAGE}, in any letter case, which the
     * constructor reads to infer the mode when nothing else decides it.
     */
    protected final String   pageSizeParameter ;
    protected final String   rowOffsetParameter ;
    protected final String   pageNumberParameter ;
    protected final String   nextPageParameter ;
    protected final String   pageSizeElement ;
    protected final String   totalRowsElement ;
    protected final String   totalPagesElement ;
    protected final String   nextPageElement ;
    protected final String   hasMoreElement ;
    protected final String   fieldListParameter ;
    protected final String   nextPageRequestHeader ;
    protected final String   nextPageResponseHeader ;
    protected final String   postBodyPaging ;

    /**
     * Either argument may be null. Values are taken from base first, then from each non-null
     * override field, so an override can replace a base setting but never clear it. The mode is
     * decided in stages where later stages win, and a row-offset or page-number parameter with no
     * positive maximum and no placeholder fails with a missingRequiredOption error for
     * maximumPageSize. For example, rowOffsetParam "start" with max 0 fails.
     */
    public Paging (Paging base, PagingParams override)
    {
        // The locals start empty, so a null base with a null override yields NONE, zero counts and
        // null names.
        PagingMode mode    = PagingMode.NONE ;
        int      max = 0 ;
        int firstPage = 0 ;
        int firstRow = 0 ;
        String pageSizeParam = null ;
        String rowOffsetParam = null ;
        String pageNumberParam = null ;
        String nextPageParam = null ;
        String pageSizeElement = null ;
        String totalRowsElement = null ;
        String totalPagesElement = null ;
        String nextPageElement = null ;
        String hasMoreElement = null ;
        String fieldListParam = null ;
        String nextPageRequestHeader = null ;
        String nextPageResponseHeader = null ;
        String postBodyPaging = null ;

        if (base != null)
        {
            // The base's inferred mode is kept unless a rule below replaces it. A PAGE base stays
            // PAGE when the override adds nothing, but becomes TOKEN if the override adds a
            // next-page parameter.
            mode = base.mode ;
            max = base.maximumPageSize ;
            firstPage = base.firstPageNumber ;
            firstRow = base.firstRowNumber ;
            pageSizeParam = base.pageSizeParameter ;
            rowOffsetParam = base.rowOffsetParameter ;
            pageNumberParam = base.pageNumberParameter ;
            nextPageParam = base.nextPageParameter ;
            pageSizeElement = base.pageSizeElement ;
            totalRowsElement = base.totalRowsElement ;
            totalPagesElement = base.totalPagesElement ;
            nextPageElement = base.nextPageElement ;
            hasMoreElement = base.hasMoreElement ;
            fieldListParam = base.fieldListParameter ;
            nextPageRequestHeader = base.nextPageRequestHeader ;
            nextPageResponseHeader = base.nextPageResponseHeader ;
            postBodyPaging = base.postBodyPaging ;
        }
        if (override != null)
        {
            if (override.maximumPageSize     != null) max              = override.maximumPageSize ;
            if (override.firstPageNumber     != null) firstPage        = override.firstPageNumber ;
            if (override.firstRowNumber      != null) firstRow         = override.firstRowNumber ;
            if (override.pageSizeParameter   != null) pageSizeParam    = override.pageSizeParameter ;
            if (override.rowOffsetParameter  != null) rowOffsetParam   = override.rowOffsetParameter ;
            if (override.pageNumberParameter != null) pageNumberParam  = override.pageNumberParameter ;
            if (override.nextPageParameter   != null) nextPageParam    = override.nextPageParameter ;
            if (override.pageSizeElement     != null) pageSizeElement  = override.pageSizeElement ;
            if (override.totalRowsElement    != null) totalRowsElement = override.totalRowsElement ;
            if (override.totalPagesElement   != null) totalPagesElement = override.totalPagesElement ;
            if (override.nextPageElement     != null) nextPageElement  = override.nextPageElement ;
            if (override.hasMoreElement      != null) hasMoreElement  = override.hasMoreElement ;
            if (override.fieldListParameter  != null) fieldListParam   = override.fieldListParameter ;
            if (override.nextPageRequestHeader  != null) nextPageRequestHeader   = override.nextPageRequestHeader ;
            if (override.nextPageResponseHeader != null) nextPageResponseHeader  = override.nextPageResponseHeader ;
            if (override.postBodyPaging         != null) postBodyPaging          = override.postBodyPaging ;
        }

        // Any next-page parameter, element or header implies TOKEN paging
        if (nextPageParam     != null ||
            nextPageElement   != null ||
            nextPageRequestHeader  != null ||
            nextPageResponseHeader != null)
        {
        	mode = PagingMode.TOKEN ;
        }

        // If a max size is declared then the paging type can also be inferred from available params.
        if (max > 0)
        {
            // Example: max 100 with both rowOffsetParam and nextPageParam set first becomes TOKEN
            // above, then OFFSET here. Once a size is known, offset and page parameters outrank
            // the token settings.
            if (rowOffsetParam != null)
                mode = PagingMode.OFFSET ;
            else if (pageNumberParam != null)
                mode = PagingMode.PAGE ;
        }
        
        // Try to figure out paging from the implicit rules.
        if (mode == PagingMode.NONE)
        {
            // Input case is ignored, so a pageSizeParam of "size=50&cursor={next}" yields TOKEN.
            // The checks run in the order NEXT, OFFSET, PAGE and the first hit wins.
            if      (anyContains ("{NEXT}",   pageSizeParam, nextPageParam))   mode = PagingMode.TOKEN ;
            else if (anyContains ("{OFFSET}", pageSizeParam, rowOffsetParam))  mode = PagingMode.OFFSET ;
            else if (anyContains ("{PAGE}",   pageSizeParam, pageNumberParam)) mode = PagingMode.PAGE ;
        }
        
        // If we didn't set a paging mode here using the implicit rules, we've run out of ways to discern it.
        if (mode == PagingMode.NONE && max <= 0 && (rowOffsetParam != null || pageNumberParam != null)) throw ErrorFactory2.missingRequiredOption ("maximumPageSize") ;

        // From here on the object never changes. copy, persist, toString and all getters read only
        // these final values.
        this.mode              = mode ;
        this.maximumPageSize   = max ;
        this.firstPageNumber   = firstPage ;
        this.firstRowNumber    = firstRow ;
        this.pageSizeParameter = pageSizeParam ;
        this.rowOffsetParameter = rowOffsetParam ;
        this.pageNumberParameter = pageNumberParam ;
        this.nextPageParameter = nextPageParam ;
        this.pageSizeElement   = pageSizeElement ;
        this.totalRowsElement  = totalRowsElement ;
        this.totalPagesElement = totalPagesElement ;
        this.nextPageElement   = nextPageElement ;
        this.hasMoreElement    = hasMoreElement ;
        this.fieldListParameter = fieldListParam ;
        this.nextPageRequestHeader  = nextPageRequestHeader ;
        this.nextPageResponseHeader = nextPageResponseHeader ;
        this.postBodyPaging = postBodyPaging;
    }
    
    /**
     * Copies every field as is, with no merging, inference or validation. All fields are final and
     * hold enums, ints or strings, so the copy cannot be altered through its source.
     */
    private Paging (Paging base)
    {
        this.mode              = base.mode ;
        this.maximumPageSize   = base.maximumPageSize ;
        this.firstPageNumber   = base.firstPageNumber ;
        this.firstRowNumber    = base.firstRowNumber ;
        this.pageSizeParameter = base.pageSizeParameter ;
        this.rowOffsetParameter = base.rowOffsetParameter ;
        this.pageNumberParameter = base.pageNumberParameter ;
        this.nextPageParameter = base.nextPageParameter ;
        this.pageSizeElement   = base.pageSizeElement ;
        this.totalRowsElement  = base.totalRowsElement ;
        this.totalPagesElement = base.totalPagesElement ;
        this.nextPageElement   = base.nextPageElement ;
        this.hasMoreElement    = base.hasMoreElement ;
        this.fieldListParameter = base.fieldListParameter ;
        this.nextPageRequestHeader  = base.nextPageRequestHeader ;
        this.nextPageResponseHeader = base.nextPageResponseHeader ;
        this.postBodyPaging  = base.postBodyPaging ;
    }
    
    /**
     * Returns true if any non-null input, upper-cased, contains val, so val must itself be upper
     * case to match. With no inputs, or only nulls, it returns false.
     */
    static boolean anyContains (String val, String... inputs)
    {
        for (String in : inputs)
            if (in != null && in.toUpperCase().contains (val))
                return true ;
        return false ;
    }

    public PagingMode getMode ()
    {
        return mode ;
    }
    
    /**
     * Example: a stored 0 or -5 reads as 2000, while 500 reads as 500. The raw field, not this
     * result, is what persist writes and what the constructor tests.
     */
    public int getMaximumPageSize ()
    {
        if (this.maximumPageSize <= 0)
            return 2000 ;
        else
            return this.maximumPageSize ;
    }

    public int getFirstPageNumber ()
    {
        return firstPageNumber ;
    }

    public int getFirstRowNumber ()
    {
        return firstRowNumber ;
    }

    public String getPageSizeParameter ()
    {
        return pageSizeParameter ;
    }

    public String getRowOffsetParameter () {
        return rowOffsetParameter ;
    }

    public String getPageNumberParameter ()
    {
        return pageNumberParameter ;
    }
    
    public String getNextPageParameter ()
    {
        return nextPageParameter ;
    }

    public String getPageSizeElement ()
    {
        return pageSizeElement ;
    }

    public String getTotalRowsElement ()
    {
        return totalRowsElement ;
    }

    public String getTotalPagesElement ()
    {
        return totalPagesElement ;
    }
    
    public String getNextPageElement ()
    {
        return nextPageElement ;
    }

    public String getHasMoreElement() {
    	return hasMoreElement;
    }

    public String getFieldListParameter ()
    {
        return fieldListParameter ;
    }

    public String getNextPageRequestHeader()
    {
        return this.nextPageRequestHeader ;
    }
    
    public String getNextPageResponseHeader ()
    {
        return this.nextPageResponseHeader ;
    }

    public String getPostBodyPaging() {
    	return this.postBodyPaging;
    }
    /**
     * Writes nothing while mode is NONE, even if parameters are set. Otherwise each setting
     * becomes a namespaced attribute on the writer's current start element, so the caller must
     * have opened that element first.
     */
    public void persist (XMLStreamWriter writer) throws XMLStreamException
    {
        if (mode != null && mode != PagingMode.NONE)
        {
            // The raw size is written, so an unset size stays absent in the XML rather than being
            // saved as 2000.
            if (maximumPageSize   != 0)    writeIntAttribute       (writer, "maximumPageSize",   maximumPageSize) ;
            if (firstPageNumber   != 0)    writeIntAttribute       (writer, "firstPageNumber",   firstPageNumber) ;
            if (firstRowNumber    != 0)    writeIntAttribute       (writer, "firstRowNumber",    firstRowNumber) ;
            if (pageSizeParameter != null) writeStringAttribute    (writer, "pageSizeParameter",   pageSizeParameter) ;
            if (rowOffsetParameter != null) writeStringAttribute   (writer, "rowOffsetParameter",  rowOffsetParameter) ;
            if (pageNumberParameter != null) writeStringAttribute  (writer, "pageNumberParameter", pageNumberParameter) ;
            if (nextPageParameter != null) writeStringAttribute  (writer, "nextPageParameter",     nextPageParameter) ;
            if (pageSizeElement   != null) writeStringAttribute    (writer, "pageSizeElement",      pageSizeElement) ;
            if (totalRowsElement  != null) writeStringAttribute    (writer, "totalRowsElement",     totalRowsElement) ;
            if (totalPagesElement != null) writeStringAttribute    (writer, "totalPagesElement",    totalPagesElement) ;
            if (nextPageElement   != null) writeStringAttribute    (writer, "nextPageElement",      nextPageElement) ;
            if (hasMoreElement    != null) writeStringAttribute    (writer, "hasMoreElement",       hasMoreElement) ;
            if (fieldListParameter != null) writeStringAttribute (writer, "fieldListParameter",    fieldListParameter) ;
            if (nextPageRequestHeader != null) writeStringAttribute   (writer, "nextPageRequestHeader",    nextPageRequestHeader) ;
            if (nextPageResponseHeader != null) writeStringAttribute   (writer, "nextPageResponseHeader",   nextPageResponseHeader) ;
            if (postBodyPaging != null) writeStringAttribute (writer, "postBodyPaging", postBodyPaging);
        }
    }

    /**
     * Reads the attributes persist writes, from the reader's current element. Absent or empty
     * attributes stay null, so they leave base settings untouched when the result is passed to the
     * constructor. A non-numeric integer attribute makes Integer.parseInt throw
     * NumberFormatException.
     */
    public static PagingParams read (XMLStreamReader reader)
    {
        PagingParams p = new PagingParams () ;

        p.maximumPageSize =   readIntAttribute (reader, "maximumPageSize") ;
        p.firstPageNumber =   readIntAttribute (reader, "firstPageNumber") ;
        p.firstRowNumber  =   readIntAttribute (reader, "firstRowNumber") ;
        p.pageSizeParameter = readStringAttribute     (reader, "pageSizeParameter") ;
        p.pageNumberParameter = readStringAttribute   (reader, "pageNumberParameter") ;
        p.rowOffsetParameter = readStringAttribute    (reader, "rowOffsetParameter") ;
        p.nextPageParameter = readStringAttribute     (reader, "nextPageParameter") ;
        p.pageSizeElement   = readStringAttribute     (reader, "pageSizeElement") ;
        p.totalRowsElement  = readStringAttribute     (reader, "totalRowsElement") ;
        p.totalPagesElement = readStringAttribute     (reader, "totalPagesElement") ;
        p.nextPageElement   = readStringAttribute     (reader, "nextPageElement") ;
        p.hasMoreElement    = readStringAttribute     (reader, "hasMoreElement") ;
        p.fieldListParameter = readStringAttribute    (reader, "fieldListParameter") ;
        p.nextPageRequestHeader  = readStringAttribute(reader, "nextPageRequestHeader") ;
        p.nextPageResponseHeader = readStringAttribute(reader, "nextPageResponseHeader") ;
        p.postBodyPaging = readStringAttribute(reader, "postBodyPaging");
        return p ;
    }

    /**
     * Uses the "z" prefix with the same namespace URI that the read helpers look up, so written
     * attributes can be read back by read.
     */
    private static void writeIntAttribute (XMLStreamWriter writer, String name, int value) throws XMLStreamException
    {
        if (value != 0)
            writer.writeAttribute("z", "http://datadirect.com/cloud/native/zephyr", name, Integer.toString(value)) ;
    }

    /**
     * Values that StringUtils.isEmpty reports as empty are left out, just as null values are left
     * out by persist.
     */
    private static void writeStringAttribute (XMLStreamWriter writer, String name, String value) throws XMLStreamException
    {
        if (!StringUtils.isEmpty(value))
            writer.writeAttribute("z", "http://datadirect.com/cloud/native/zephyr", name, value) ;
    }

    /**
     * Returns null rather than 0 for a missing attribute, so that PagingParams can tell "not
     * given" apart from an explicit zero when merging.
     */
    private static Integer readIntAttribute (XMLStreamReader reader, String attName)
    {
        String value = reader.getAttributeValue ("http://datadirect.com/cloud/native/zephyr", attName) ;
        return StringUtils.isEmpty(value) ?
            null :
            Integer.valueOf (Integer.parseInt (value)) ;
    }

    private static String readStringAttribute (XMLStreamReader reader, String attName)
    {
        String value = reader.getAttributeValue ("http://datadirect.com/cloud/native/zephyr", attName) ;
        return StringUtils.isEmpty(value) ?
            null :
            value ;
    }

    /**
     * Clone the paging rules
     *
     * @return an independent copy of the rules
     *
     */
    public Paging copy()
    {
        return new Paging(this);
    }

    /**
     * Return a string representation of the paging rules. Primarily for debugging.
     *
     * @return a string description of the paging rules
     */
    @Override
    public String toString ()
    {
        // Each set field becomes a bracketed name=value pair, for example
        // "[mode=TOKEN][nextPageElement=next]". Zero integers and null strings are left out.
        StringBuilder sb = new StringBuilder () ;
        if (mode               != null)    sb.append ("[mode=").append(mode.toString()).append(']') ;
        if (maximumPageSize    != 0)       sb.append ("[maximumPageSize=").append(maximumPageSize).append(']') ;
        if (firstPageNumber    != 0)       sb.append ("[firstPageNumber=").append(firstPageNumber).append(']') ;
        if (firstRowNumber     != 0)       sb.append ("[firstRowNumber=").append(firstRowNumber).append(']') ;
        if (pageSizeParameter  != null)    sb.append ("[pageSizeParameter=").append(pageSizeParameter).append(']') ;
        if (rowOffsetParameter != null)    sb.append ("[rowOffsetParameter=").append(rowOffsetParameter).append(']') ;
        if (pageNumberParameter != null)   sb.append ("[pageNumberParameter=").append(pageNumberParameter).append(']') ;
        if (nextPageParameter  != null)    sb.append ("[nextPageParameter=").append(nextPageParameter).append(']') ;
        if (pageSizeElement    != null)    sb.append ("[pageSizeElement=").append(pageSizeElement).append(']') ;
        if (totalRowsElement   != null)    sb.append ("[totalRowsElement=").append(totalRowsElement).append(']') ;
        if (totalPagesElement  != null)    sb.append ("[totalPagesElement=").append(totalPagesElement).append(']') ;
        if (nextPageElement    != null)    sb.append ("[nextPageElement=").append(nextPageElement).append(']') ;
        if (hasMoreElement     != null)    sb.append ("[hasMoreElement=").append(hasMoreElement).append(']') ;
        if (fieldListParameter != null)    sb.append ("[fieldListParameter=").append(fieldListParameter).append(']') ;
        if (nextPageRequestHeader  != null) sb.append ("[nextPageRequestHeader=").append(nextPageRequestHeader).append(']') ;
        if (nextPageResponseHeader != null) sb.append ("[nextPageResponseHeader=").append(nextPageResponseHeader).append(']') ;
        if (postBodyPaging != null) sb.append("[postBodyPaging=").append(postBodyPaging).append(']');

        if (sb.length() == 0)
            return "[no paging]" ;
        else
            return sb.toString () ;
    }

    /**
     * Returns copy() instead of calling super.clone, so the class needs no Cloneable marker and
     * this method never throws the declared exception.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return copy();
    }

    /**
     * Optional paging settings that override those of a base Paging
     */
    public static class PagingParams
    {
        /**
         * A null in any field means "keep the base value" in the Paging constructor, and read
         * fills only the attributes that are present.
         */
        public Integer maximumPageSize ;
        public Integer firstPageNumber ;
        public Integer firstRowNumber ;
        public String pageSizeParameter ;
        public String rowOffsetParameter ;
        public String pageNumberParameter ;
        public String nextPageParameter ;
        public String pageSizeElement ;
        public String totalRowsElement ;
        public String totalPagesElement ;
        public String nextPageElement ;
        public String hasMoreElement ;
        public String fieldListParameter ;
        public String nextPageRequestHeader ;
        public String nextPageResponseHeader ;
        public String postBodyPaging ;

        /**
         * Only the string settings are checked, so params holding nothing but the three integer
         * fields still count as empty.
         */
        public boolean isEmpty()
        {
        	return   pageSizeParameter    == null &&
        			 rowOffsetParameter   == null &&
        			 pageNumberParameter  == null &&
        			 nextPageParameter    == null &&
        			 pageSizeElement      == null &&
        			 totalRowsElement     == null &&
        			 totalPagesElement    == null &&
        			 nextPageElement      == null &&
        			 hasMoreElement       == null &&
        			 fieldListParameter   == null &&
        			 nextPageRequestHeader    == null &&
        			 nextPageResponseHeader   == null &&
        			 postBodyPaging           == null;
        }
    }


    /*
     * The settings under the names the generic REST driver asks for.
     */

    public PagingMode getPagingMode ()
    {
        return getMode () ;
    }

    /**
     * The page-number parameter is served under this name.
     */
    public String getPagingQueryParam ()
    {
        return pageNumberParameter ;
    }

    /**
     * The post-body paging setting is what the driver receives as its query suffix.
     */
    public String getPagingQuerySuffix ()
    {
        return postBodyPaging ;
    }

    public String getPagingRowParam ()
    {
        return rowOffsetParameter ;
    }

    /**
     * Returns the raw first row number with no default applied, unlike getMaximumPageSize, so 0
     * means either unset or an explicit zero.
     */
    public int getStartRowOffset ()
    {
        return firstRowNumber ;
    }

    public int getPageNumberOffset ()
    {
        return firstPageNumber ;
    }

    /**
     * The field-list parameter is served as the filter parameter name.
     */
    public String getFilterParamName ()
    {
        return fieldListParameter ;
    }

    public String getPageSizeParamName ()
    {
        return pageSizeParameter ;
    }

    /**
     * The total-rows response element is served as the paging total.
     */
    public String getPagingTotalParam ()
    {
        return totalRowsElement ;
    }

    public String getNextPageParamName ()
    {
        return nextPageParameter ;
    }
}
