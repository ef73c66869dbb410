/*
 * Callback base for YBRRequest. Subclasses implement OnSuccess and OnFailure, which YBRRequest
 * calls on the main thread, and can pass results on to the stored YBRDataRequestHandler.
 */
package cn.prilatec.kuxi.request;

/**
 * YBRRequest 的回调，把结果转给 YBRDataRequestHandler
 */
public abstract class YBRResponseHandler<T> {

	protected YBRDataRequestHandler<T> m_pDataRequestHandler;

	public YBRResponseHandler(YBRDataRequestHandler<T> handler) {
		m_pDataRequestHandler = handler;
	}

	public abstract void OnSuccess(YBRRequest request);

	public abstract void OnFailure(YBRRequest request);
}
