/*
 * Adds payValue, which PaymentTask sends; ConsumeTask sends only the inherited fields.
 */
package com.bw.gamecomb.lite.model;

/**
 * A consume that may turn into a payment: payValue is the shortfall to pay, in fen.
 */
public class ConsumeRequest extends ConsumeInfo {

	public int payValue;
}
