package unnamed;

/**
 * What a ResultHandler's context implements: each background request's reply arrives here as
 * (what, reply text); a request that got no reply arrives as (-1, "").
 */
public interface OnResultListener {
	void onResult(int what, String result);
}
