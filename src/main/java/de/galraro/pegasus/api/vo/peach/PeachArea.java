/*
 * Wraps a Peach library area behind the Area interface, delegating equality, hash code and string
 * form to the wrapped value, which may be null.
 */
package de.galraro.pegasus.api.vo.peach;

import java.util.Objects;

public class PeachArea implements Area {
    private final de.hsc.peach.vo.area.Area peachArea;

    public PeachArea(final de.hsc.peach.vo.area.Area peachArea) {
        this.peachArea = peachArea;
    }

    public de.hsc.peach.vo.area.Area getPeachArea() {
        return peachArea;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        // A null wrapped area hashes to 0 here, giving 89 * 5 + 0 = 445.
        hash = 89 * hash + Objects.hashCode(this.peachArea);
        return hash;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class comparison means a subclass instance never equals a PeachArea, even when
        // both wrap the same area.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final PeachArea other = (PeachArea) obj;
        return Objects.equals(this.peachArea, other.peachArea);
    }

    @Override
    public String toString() {
        // Yields "null" instead of throwing when no area is wrapped.
        return String.valueOf(this.peachArea);
    }
}
