package de.galraro.pegasus.api.bo;

import de.galraro.pegasus.api.vo.ClassType;

import java.util.Objects;

/**
 * A script that returns a value. The returned value is not computed by this,
 * but generics are used to bound the expected return type of the script.
 * 
 * @param <T> The return type of the script.
 */
public abstract class Script<T> {
    private ClassType<T> returnType;
    
    /**
     * Create new Script
     * @param returnType The returnValue class type.
     */
    public Script(ClassType<T> returnType) {
        this.returnType = returnType;
    }

    /**
     * Get the expected return type.
     * @return return type.
     */
    public ClassType<T> getReturnType() {
        return returnType;
    }

    /**
     * Set the expected return type.
     * @param returnType return type.
     */
    public void setReturnType(ClassType<T> returnType) {
        this.returnType = returnType;
    }

    @Override
    public int hashCode() {
        // Hash mixes only returnType, matching equals; a null return type hashes to a fixed value
        // via Objects.hashCode.
        int hash = 5;
        hash = 53 * hash + Objects.hashCode(this.returnType);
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
        // Exact class comparison, not instanceof, so different Script subclasses never compare
        // equal even with the same return type.
        if (getClass() != obj.getClass()) {
            return false;
        }
        // Equality rests only on the return type, so two scripts of the same concrete class with
        // equal return types compare equal whatever else a subclass holds.
        final Script<?> other = (Script<?>) obj;
        if (!Objects.equals(this.returnType, other.returnType)) {
            return false;
        }
        return true;
    }
}
