package com.evvirio.bpm.form.event;

/**
 * Empty class with no members.
 */
public class GeoAddressFragment {}
