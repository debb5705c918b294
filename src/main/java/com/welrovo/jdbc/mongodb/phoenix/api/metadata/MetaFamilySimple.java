/*
 * Builds a leaf column node for a single field. The node's destiny tells how the value is read,
 * such as a field, key, value, position or JSON. It attaches itself to its parent and registers in
 * builder.nodesByObject.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import java.util.logging.Level;

/**
 * meta column node
 *
 */
class MetaFamilySimple extends FieldNode {

  @Override
  protected TableType getNodeType() { return TableType.SIMPLE; }
  
   /**
    * A negative index marks a repeated copy, so -2 gives index 2 with repeated true. The node is
    * registered under its field, so a later node for the same field replaces it in nodesByObject.
    */
   MetaFamilySimple(FieldNode parent, MetaField mcf, int index, FieldRole origin, MetaPathKind mtf, ColumnSpec cxc) {
     super(parent.builder, parent, 
         (index < 0 ? -index : index),
         (index < 0), 
         mcf, origin, cxc);
     children = null;
     contextName = (cxc == null ? null : cxc.getMappedName());
     destiny = mtf;
     complexField = null;
     AsyncLogger lb = builder.logBuilder;
     if (lb.isFinestLoggable()) {
       lb.startLogMessage();
       lb.addLogPair("parent", parent.field.toString());
       lb.addLogPair(mcf.isSimple() ? "simple" : "complex", mcf.name);
       lb.addLogPair("path", mcf.metaPath.toString());
       lb.addLogPair("index", index);
       lb.addLogPair("key", origin.toString());
       lb.addLogPair("destiny", mtf.toString());
       if (cxc != null) {
         lb.addSection("cxc");
         lb.addText(cxc.toString());
         lb.endSection();
       }
       lb.log(Level.FINEST, "MetaFamilySimple");
     } 
     parent.addChild(this);
    builder.nodesByObject.put(field, this);
   }
}
