package jp.elvivan.android.sdk.internal.api;

/**
 * Receives the outcome of one ApiRequest: exactly one of the two methods is called.
 */
public interface ApiCallback<RO> {

	public void onSuccess(RO responseObject);

	public void onFailure(Throwable throwable);
}
