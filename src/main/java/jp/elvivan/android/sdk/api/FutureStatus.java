/*
 * Values reported by ApiRequestFuture.getStatus: PROCESSING plus three outcome states.
 */
package jp.elvivan.android.sdk.api;

public enum FutureStatus {
    PROCESSING,
    SUCCESS,
    FAILED,
    CANCELED
}
