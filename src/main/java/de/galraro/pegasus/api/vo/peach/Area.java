package de.galraro.pegasus.api.vo.peach;

/**
 * Marker interface for areas. {@link PeachArea} is the implementation that
 * wraps an area of the Peach library.
 */
public interface Area {}
