/*
 * Holds one koi's species, size and pond. PondModel fills in the row id from the koi table and
 * sets fromDB on the koi it loads from there.
 */
package com.ln.models;

/**
 * One koi of a pond, kept as a row of the koi table.
 */
public class KoiModel {

	public enum KoiSize {
		SMALL, MEDIUM, BIG
	}

	/**
	 * The table row id. It is package-private, so only code in com.ln.models, such as PondModel,
	 * can set it.
	 */
	long id;
	public String species;
	public KoiSize size;
	public boolean fromDB;
	public int pondId;
}
