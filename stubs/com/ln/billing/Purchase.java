/*
 * Stand-in for the in-app billing helper's purchase, part of the billing service that is not
 * rebuilt here.
 */
package com.ln.billing;

public class Purchase {

	private final String sku;

	Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
