/*
 * Lists the states a theme row can take; SELECTED marks the current theme.
 */
package com.ln.settings;

enum ThemeStatus {
	PURCHASED, UNPURCHASED, SELECTED
}
