/*
 * Builds the JSON body of a bulk export definition: a random name with a fixed prefix, equal
 * auto-delete and retention durations, a filter, an optional record limit and a map of output
 * fields. The six-argument constructor builds an activity filter from a type and id bounds. The
 * three-argument constructor passes no type, so the caller's filter is kept as given. toString
 * renders the body, and the export URI is held separately through its setter and getter.
 */
package com.welrovo.jdbc.eloqua.adapter;

import java.util.Map;
import java.util.UUID;

class BulkSync {

   @SuppressWarnings("unused")
   BulkSync(String filter, Map<String,String> fields, int duration){
      this(filter,fields,duration,null,0,0);
   }

   @SuppressWarnings("unused")
   BulkSync(String filter, Map<String,String> fields, int duration, String type, long min, long max){
      // One duration value fills both fields, so the two rendered durations are always equal.
      dataRetentionDuration = this.autoDeleteDuration = duration;
      this.fields = fields;
      if (type==null)
         this.filter = filter;
      else{
         this.filter="'{{Activity.Type}}'='"+type+'\'';
         // A minimum of 0 or 1 adds no lower bound. For example, type "Open", min 5 and max 0 give
         // "'{{Activity.Type}}'='Open' AND '{{Activity.Id}}'>='5'".
         if (min>1)
            this.filter+=" AND '{{Activity.Id}}'>='"+min+"'";
         if (max>0)
            this.filter+=" AND '{{Activity.Id}}'<='"+max+"'";
         // The caller's filter is wrapped in parentheses so that any OR inside it stays grouped
         // under the AND.
         if (filter!=null)
            this.filter+=" AND ("+filter+')';
      }
   }

   /**
    * The random UUID gives each instance its own name.
    */
   private final String _name = "ACMEDRV:"+UUID.randomUUID();
   private int maxRecords;
   private String filter;
   private final int autoDeleteDuration;
   private final int dataRetentionDuration;
   private final Map<String,String> fields;

   @SuppressWarnings("unused")
   void setExportUri(String exportUri){
       this.exportUri = exportUri;
   }

   @SuppressWarnings("unused")
   String getExportUri(){
      return exportUri;
   }

   private String exportUri;

   @Override
   public String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append('{');
      if (_name!=null)
         sb.append(quote("name")).append(':').append(quote(_name));
      if (autoDeleteDuration>0){
         // A length above 1 means something follows the opening brace, so a comma is needed before
         // the next member.
         if (sb.length()>1)
            sb.append(',');
         // Seconds are written as an ISO-8601 duration, so 3600 becomes "PT3600S".
         sb.append("\"autoDeleteDuration\":\"PT").append(autoDeleteDuration).append("S\"");
      }
      if (dataRetentionDuration>0){
         if (sb.length()>1)
            sb.append(',');
         sb.append("\"dataRetentionDuration\":\"PT").append(dataRetentionDuration).append("S\"");
      }
      if (filter!=null){
         if (sb.length()>1)
            sb.append(',');
         sb.append(quote("filter")).append(':').append(quote(filter));
      }
      if (maxRecords>0){
         if (sb.length()>1)
            sb.append(',');
         sb.append(quote("maxRecords")).append(':').append(maxRecords);
      }
      if (fields!=null&&fields.size()>0){
         if (sb.length()>1)
            sb.append(',');
         sb.append(quote("fields")).append(":{");
         boolean first = true;
         for(Map.Entry<String,String> entry : fields.entrySet()){
            if (first)
               first=false;
            else
               sb.append(',');
            // Each value is wrapped in double braces, so the entry "email"→"EmailAddress" becomes
            // "email":"{{EmailAddress}}".
            sb.append(quote(entry.getKey())).append(':').append(quote("{{"+entry.getValue()+"}}"));
         }
         sb.append('}');
      }
      sb.append('}');
      return sb.toString();
   }

   private String quote(String s){
      // Only double quotes are escaped before the string is wrapped in quotes.
      return '"'+s.replace("\"","\\\"")+'"';
   }
}
