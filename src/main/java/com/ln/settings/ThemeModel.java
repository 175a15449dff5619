/*
 * Holds one theme row: key name, shown title, preview drawable and status.
 */
package com.ln.settings;

class ThemeModel {
	String name;
	String title;
	int previewImageId;
	ThemeStatus status;
}
