/*
 * Stand-in for Amazon's Appstore purchasing API (not served).
 */
package com.amazon.device.iap.model;

/**
 * Carries only a status and a receipt, without the request id and user data that Amazon's class
 * also has.
 */
public final class PurchaseResponse {
	public enum RequestStatus { SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_PURCHASED, NOT_SUPPORTED }

	private final RequestStatus status;
	private final Receipt receipt;

	public PurchaseResponse(RequestStatus status, Receipt receipt) {
		this.status = status;
		this.receipt = receipt;
	}

	public RequestStatus getRequestStatus() {
		return status;
	}

	public Receipt getReceipt() {
		return receipt;
	}
}
