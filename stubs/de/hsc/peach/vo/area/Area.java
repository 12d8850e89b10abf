// Stand-in for the PEACH holiday library, which no registry serves: only what PeachHolidayManager calls.
package de.hsc.peach.vo.area;

import java.util.Objects;

/**
 * A holiday area, given by its country and postcode.
 */
public class Area {
    private final String country;
    private final String postcode;

    public Area(String country, String postcode) {
        this.country = country;
        this.postcode = postcode;
    }

    @Override
    public int hashCode() {
        return Objects.hash(country, postcode);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final Area other = (Area) obj;
        return Objects.equals(country, other.country) && Objects.equals(postcode, other.postcode);
    }

    @Override
    public String toString() {
        return postcode == null || postcode.isBlank() ? country : country + "-" + postcode;
    }
}
