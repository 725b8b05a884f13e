/*
 * Holds a version string fixed at construction; with no setter, an instance never changes.
 */
package com.evvirio.bpm.model;

/**
 * A newer app version found by the update check (UpdateDetection).
 */
public class UpgradeInfo {

	private final String version;

	public UpgradeInfo(String version) {
		this.version = version;
	}

	public String getVersion() {
		return version;
	}
}
