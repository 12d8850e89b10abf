/*
 * Value object pairing a raw Class with an optional reflective Type that carries extra type
 * detail. Equality and hashing use both fields, so the same class with and without a type are
 * different keys. toString prints the type name when a type is present and the class name
 * otherwise.
 */
package de.galraro.pegasus.api.vo;

import java.lang.reflect.Type;
import java.util.Objects;

public class ClassType<T> {
    private Class<T> cls;
    private Type type;

    public ClassType(Class<T> cls) {
        this.cls = cls;
    }

    public ClassType(Class<T> cls, Type type) {
        this.cls = cls;
        this.type = type;
    }

    /**
     * Resolves the class with Class.forName, which throws ClassNotFoundException for an unknown
     * name; the cast to Class<T> is unchecked. A null or empty type string leaves type null, and
     * any other string is wrapped in a StringType.
     */
    @SuppressWarnings("unchecked")
    public ClassType(String cls, String type) throws ClassNotFoundException {
        this.cls = (Class<T>) Class.forName(cls);
        this.type = type == null || type.isEmpty() ? null : new StringType(type);
    }

    public Class<T> getCls() {
        return cls;
    }

    public Type getType() {
        return type;
    }


    @Override
    public String toString() {
        // Example: cls java.util.List with no type prints "java.util.List"; with a type set, the
        // type's own getTypeName result is printed instead.
        return type == null ? cls.getName() : type.getTypeName();
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public int hashCode() {
        // Combines the same two fields that equals compares, so equal instances always hash alike.
        int hash = 5;
        hash = 41 * hash + Objects.hashCode(this.cls);
        hash = 41 * hash + Objects.hashCode(this.type);
        return hash;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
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
        final ClassType<?> other = (ClassType<?>) obj;
        if (!Objects.equals(this.cls, other.cls)) {
            return false;
        }
        return Objects.equals(this.type,other.type);
    }


}
