/*
 * Mutable description of one exposed function: its name, documentation, parameters, return type
 * and text, usage example, and deprecated and requiresPeach flags. Besides the bean accessors, it
 * offers ordering by name and then parameter count, a one-line HTML signature, and a round trip
 * through a flat Properties object whose keys end in a caller-supplied id. Each
 * ParameterDescription writes and reads its own keys under the same id. fromProperties expects a
 * fresh instance because it appends to the current parameter list.
 */
package de.galraro.pegasus.api.vo.doc;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

public class MethodDescription implements Comparable<MethodDescription>{

    private String name;
    private String doc;
    /**
     * Starts as an empty list so that size() in compareTo, htmlShortDescription and toProperties
     * works without a prior setParameters call.
     */
    private List<ParameterDescription> parameters = new ArrayList<>();
    private String returnType;
    private String returnDoc;
    private String usageExample;
    private boolean deprecated;
    private boolean requiresPeach;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDoc() {
        return doc;
    }

    public void setDoc(String doc) {
        this.doc = doc;
    }

    public List<ParameterDescription> getParameters() {
        return parameters;
    }

    /**
     * Stores the given list itself, so later changes to that list show through this object and
     * through equals and hashCode.
     */
    public void setParameters(List<ParameterDescription> parameters) {
        this.parameters = parameters;
    }

    public String getReturnType() {
        return returnType;
    }

    public void setReturnType(String returnType) {
        this.returnType = returnType;
    }

    public String getReturnDoc() {
        return returnDoc;
    }

    public void setReturnDoc(String returnDoc) {
        this.returnDoc = returnDoc;
    }

    public String getUsageExample() {
        return usageExample;
    }

    public void setUsageExample(String usageExample) {
        this.usageExample = usageExample;
    }

    public boolean isDeprecated() {
        return deprecated;
    }

    public void setDeprecated(boolean deprecated) {
        this.deprecated = deprecated;
    }

    public boolean isRequiresPeach() {
        return requiresPeach;
    }

    public void setRequiresPeach(boolean requiresPeach) {
        this.requiresPeach = requiresPeach;
    }

    @Override
    public String toString() {
        return "FunctionDescription{\n" +
                "\tname=" + name + "\n" +
                "\tdoc=" + doc + "\n" +
                "\tparameters=" + parameters + "\n" +
                "\treturnType=" + returnType + "\n" +
                "\treturnDoc=" + returnDoc + "\n" +
                "\tusageExample=" + usageExample + "\n" +
                "\tdeprecated=" + deprecated + "\n" +
                "\trequiresPeach=" + requiresPeach + "\n" +
                '}';
    }

    @Override
    public int hashCode() {
        // Mixes in every field that equals checks, keeping hashCode consistent with equals.
        int hash = 7;
        hash = 29 * hash + Objects.hashCode(this.name);
        hash = 29 * hash + Objects.hashCode(this.doc);
        hash = 29 * hash + Objects.hashCode(this.parameters);
        hash = 29 * hash + Objects.hashCode(this.returnType);
        hash = 29 * hash + Objects.hashCode(this.returnDoc);
        hash = 29 * hash + Objects.hashCode(this.usageExample);
        hash = 29 * hash + (this.deprecated ? 1 : 0);
        hash = 29 * hash + (this.requiresPeach ? 1 : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final MethodDescription other = (MethodDescription) obj;
        // The cheap primitive flags are compared first; the parameter lists, which compare element
        // by element, are checked last.
        if (this.deprecated != other.deprecated) {
            return false;
        }
        if (this.requiresPeach != other.requiresPeach) {
            return false;
        }
        if (!Objects.equals(this.name, other.name)) {
            return false;
        }
        if (!Objects.equals(this.doc, other.doc)) {
            return false;
        }
        if (!Objects.equals(this.returnType, other.returnType)) {
            return false;
        }
        if (!Objects.equals(this.returnDoc, other.returnDoc)) {
            return false;
        }
        if (!Objects.equals(this.usageExample, other.usageExample)) {
            return false;
        }
        return Objects.equals(this.parameters, other.parameters);
    }

    /**
     * The case-insensitive name comparison is scaled by 100 and the parameter-count difference is
     * added, so names decide the order and overloads of one name sort by arity. Example: "abs"
     * with 2 parameters against "abs" with 1 gives 0*100 + 1 = 1; "abs" against "max" gives
     * ('a'-'m')*100 = -1200 plus the count difference.
     */
    @Override
    public int compareTo(MethodDescription o) {
        int methodName = name.compareToIgnoreCase(o.name) * 100;
        int methodParamCount = parameters.size() - o.parameters.size();
        return methodName + methodParamCount;
    }


    /**
     * Builds a signature such as "max (int a, int b) : <i>int</i>": each parameter is type then
     * name, parameters are separated by ", ", and the return type is set in italics.
     */
    public String htmlShortDescription() {
        String desc = "";
        desc = desc + name + " (";
        for (int i = 0; i < parameters.size(); i++) {
            if (i>0) {
                desc=desc+", ";
            }
            ParameterDescription parameter = parameters.get(i);
            desc = desc + parameter.getType();
            desc=desc+" ";
            desc=desc+ parameter.getName();
        }
        desc=desc+") : <i>"+returnType+"</i>";
        return desc;
    }


    /**
     * Writes keys of the form field_id. Null strings and false flags are left out, and
     * fromProperties reads those gaps back as null or false. The name is always written, so it
     * must be non-null, because Properties rejects null values.
     */
    public void toProperties(String id, Properties properties) {
        properties.setProperty("name_"+id,name);
        if (doc != null) {
            properties.setProperty("doc_"+id,doc);
        }
        if (returnType != null) {
            properties.setProperty("returnType_"+id,returnType);
        }
        if (returnDoc != null) {
            properties.setProperty("returnDoc_"+id,returnDoc);
        }
        if (usageExample != null) {
            properties.setProperty("usageExample_"+id,usageExample);
        }
        if (deprecated) {
            properties.setProperty("deprecated_"+id,Boolean.toString(deprecated));
        }
        if (requiresPeach) {
            properties.setProperty("requiresPeach_"+id,Boolean.toString(requiresPeach));
        }
        // The count tells fromProperties how many indexed parameter entries to read. Example: id
        // "3" with two parameters writes parameter_count_3=2, then methodparam_name_3_0 and
        // methodparam_name_3_1.
        properties.setProperty("parameter_count_"+id, Integer.toString(parameters.size()));
        for (int i = 0; i < parameters.size(); i++) {
            ParameterDescription pd = parameters.get(i);
            pd.toProperties(id,Integer.toString(i),properties);
        }
    }



    /**
     * A missing name reads as an empty string, missing optional strings stay null, missing flags
     * are false, and a missing count is 0. A count that is not an integer makes parseInt throw
     * NumberFormatException.
     */
    public void fromProperties(String id, Properties properties) {
        name = properties.getProperty("name_"+id,"");
        doc = properties.getProperty("doc_"+id);
        returnType = properties.getProperty("returnType_"+id);
        returnDoc = properties.getProperty("returnDoc_"+id);
        usageExample = properties.getProperty("usageExample_"+id);
        deprecated = Boolean.parseBoolean(properties.getProperty("deprecated_"+id,"false"));
        requiresPeach = Boolean.parseBoolean(properties.getProperty("requiresPeach_"+id,"false"));
        int parameterCount = Integer.parseInt(properties.getProperty("parameter_count_"+id,"0"));
        for (int i = 0; i < parameterCount; i++) {
            ParameterDescription pd = new ParameterDescription();
            pd.fromProperties(id,Integer.toString(i),properties);
            // Appends to the existing list, so calling this twice on one instance duplicates the
            // parameters.
            parameters.add(pd);
        }
    }
}
