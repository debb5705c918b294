/*
 * Holds a service's packages in order plus its pick-list sets, and serves as its own metadata
 * context, so getMetaData returns this same instance.
 */
package com.welrovo.jdbc.sforce.phoenix.api.metadata;

import com.welrovo.jdbc.sforce.phoenix.api.MetadataContext;

import java.util.ArrayList;
import java.util.List;

/** The native metadata of a service: its packages of objects and the pick lists. */
public class MetaSchema implements MetadataContext {
    private final List<MetaPackage> packages = new ArrayList<>();
    private final List<OptionSet> optionSets = new ArrayList<>();

    @Override
    public MetaSchema getMetaData() {
        return this;
    }

    public int getPackageCount() {
        return packages.size();
    }

    public MetaPackage getPackage(int i) {
        return packages.get(i);
    }

    public void setPackages(ArrayList<MetaPackage> list) {
        // Replaces the contents by copying, so later changes to the caller's list do not reach the
        // schema.
        packages.clear();
        packages.addAll(list);
    }

    public void addOptionSet(OptionSet set) {
        optionSets.add(set);
    }

    public List<OptionSet> getOptionSets() {
        return optionSets;
    }

    /** The object with a name in any package. */
    public MetaTable findObject(String name) {
        // Packages are searched in order with MetaPackage's case-insensitive lookup; the first hit
        // wins, and null means no package has the name.
        for (MetaPackage p : packages) {
            MetaTable t = p.getMetaObject(name);
            if (t != null) {
                return t;
            }
        }
        return null;
    }
}
