/*
 * Abstract callback with separate success and failure hooks, each receiving a T.
 */
package cn.prilatec.kuxi.request;

public abstract class YBRDataRequestHandler<T> {
	
	public abstract void OnSuccess(T t);
	
	public abstract void OnFailure(T t);

}
