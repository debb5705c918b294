/*
 * Describes a custom object component sent with the xsi type CustomObject. The name field is
 * stored as a nested CustomField, while the plural label, deployment status and sharing model are
 * stored as named entries.
 */
package com.welrovo.jdbc.sforce.soap.structs;

/** A custom object of the metadata API. */
public class CustomObject extends MetadataObject {
    public CustomObject() {
        super("CustomObject");
    }

    public void setNameField(CustomField nameField) {
        put("nameField", nameField);
    }

    public void setPluralLabel(String label) {
        put("pluralLabel", label);
    }

    public void setDeploymentStatus(String status) {
        put("deploymentStatus", status);
    }

    public void setSharingModel(String model) {
        put("sharingModel", model);
    }
}
