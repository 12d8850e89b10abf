/*
 * Implements java.lang.reflect.Type with nothing but a stored name, for types known only as text.
 * Two instances are equal exactly when their names are equal, null included, and hashCode uses the
 * same name, so they work as map keys.
 */
package de.galraro.pegasus.api.vo;

import java.lang.reflect.Type;
import java.util.Objects;

/**
 * A type known only by its name, e.g. "java.util.List&lt;java.lang.String&gt;".
 */
public class StringType implements Type {
    private final String typeName;

    public StringType(String typeName) {
        this.typeName = typeName;
    }

    @Override
    public String getTypeName() {
        return typeName;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(typeName);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return Objects.equals(typeName, ((StringType) obj).typeName);
    }
}
