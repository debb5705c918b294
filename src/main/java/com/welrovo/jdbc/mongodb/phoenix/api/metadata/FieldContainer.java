package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

import java.util.Collection;
import java.util.List;

/**
 * Something that holds fields: an object or a complex field.
 */
public interface  FieldContainer {

    public List<MetaField>   children(); 
    
    public MetaObject        getObject();    
    
    
    /**
     * Add a member to the container. 
     * 
     * Container may not allow it.
     * 
     * @param m  Member to be added
     */
    public void addField(MetaField m);
    

    /**
     * Add a list of fields to the object.
     * 
     * @param c List of fields to be added
     */
    public void addFields(Collection<? extends MetaField> c);
    
    /**
     * Remove the old list of fields in this container, and add the new list of fields.
     * 
     * @param c List of fields to be set
     */
    public void setFields(Collection<? extends MetaField> c);

    
    /**
     * Looks a member up by name; the complex field returns null when none matches.
     */
    public MetaField getField (String member);
    
    /** 
     * @param idx index of the child
     * @return the child at the given index
     */
    public MetaField child (int idx);
    
    /** 
     * @return the parent container
     */
    public FieldContainer parent ();


    /**
     * Replace a field in the container with another one at the same location
     * 
     * @param curr      Current field 
     * @param newMember New field moved to its location
     */
    public void swap(MetaField curr, MetaField newMember);

    
    /** @return name of the container */
    public String getName();
    
    public String getErrorMessageName();
}
