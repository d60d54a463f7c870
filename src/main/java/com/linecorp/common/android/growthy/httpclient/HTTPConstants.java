/*
 * Error codes the request workers pass to the callback in place of an HTTP status.
 */
package com.linecorp.common.android.growthy.httpclient;

class HTTPConstants {
	// HTTPError Base
	static final int ERROR_NETWORK_UNREACHABLE = 6000;
	static final int ERROR_CLIENT_INTERNAL = 6001;
	private HTTPConstants() {};
}
