/*
 * Contract for kiosk entries that expose a name, prefix and folder id, and are comparable.
 */
package com.velrotor.reader.model;

public interface KioskSelectable extends Comparable {

	String getName();

	String getPrefix();

	String getFolderId();

	String toString();

}
