/*
 * Stand-in for Amazon's Appstore purchasing API (not served).
 */
package com.amazon.device.iap.model;

public final class UserDataResponse {
	public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

	private final RequestStatus status;

	public UserDataResponse(RequestStatus status) {
		this.status = status;
	}

	public RequestStatus getRequestStatus() {
		return status;
	}
}
