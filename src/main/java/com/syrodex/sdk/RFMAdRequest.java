package com.syrodex.sdk;

/**
 * What a publisher asks for: the ad server's address and the publisher's app id there.
 */
public class RFMAdRequest {
	private String rfmServer;
	private String rfmAppId;

	/**
	 * @param server the ad server's base address, such as "https://ads.example.com"
	 * @param appId the publisher's app id on that server
	 */
	public void setRFMParams(String server, String appId) {
		rfmServer = server;
		rfmAppId = appId;
	}

	public String getRFMServer() {
		return rfmServer;
	}

	public String getRFMAppId() {
		return rfmAppId;
	}
}
