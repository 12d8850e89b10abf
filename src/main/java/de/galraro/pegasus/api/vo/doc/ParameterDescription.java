/*
 * Mutable name, type and doc record for one function parameter. MethodDescription stores it in the
 * same flat Properties as its own fields, under keys of the form
 * methodparam_field_methodID_paramID, where paramID is the parameter's position.
 */
package de.galraro.pegasus.api.vo.doc;

import java.util.Properties;

public class ParameterDescription {

    private String name;

    private String type;

    private String doc;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDoc() {
        return doc;
    }

    public void setDoc(String doc) {
        this.doc = doc;
    }

    @Override
    public String toString() {
        return "ParameterDescription{\n" +
                "\t\tname=" + name + "\n" +
                "\t\ttype=" + type + "\n" +
                "\t\tdoc=" + doc + "\n" +
                "\t}";
    }

    /**
     * The name is always written and must be non-null, because Properties rejects null values;
     * type and doc are written only when set. Example: methodID "3" and paramID "0" give the key
     * methodparam_type_3_0.
     */
    public void toProperties(String methodID, String paramID, Properties properties) {
        properties.setProperty("methodparam_name_"+methodID+"_"+paramID,name);
        if (type != null) {
            properties.setProperty("methodparam_type_"+methodID+"_"+paramID,type);
        }
        if (doc != null) {
            properties.setProperty("methodparam_doc_"+methodID+"_"+paramID,doc);
        }
    }

    /**
     * An absent name reads back as an empty string, and an absent type or doc as null, matching
     * the entries toProperties left out.
     */
    public void fromProperties(String methodID, String paramID, Properties properties) {
        name = properties.getProperty("methodparam_name_"+methodID+"_"+paramID,"");
        type = properties.getProperty("methodparam_type_"+methodID+"_"+paramID);
        doc = properties.getProperty("methodparam_doc_"+methodID+"_"+paramID);
    }

}
