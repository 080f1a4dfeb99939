/*
 * Stand-in for Amazon's Appstore purchasing API (not served).
 */
package com.amazon.device.iap.model;

public enum FulfillmentResult { FULFILLED }
