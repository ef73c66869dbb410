/*
 * Builds app requests as IRequest objects and adds them to the queue held by RequestManager. Each
 * public helper picks a cache config and a URL, then calls a performRequest overload. That
 * overload gets a request from getRequest, which tags it with its caller, sets method 1 and NORMAL
 * priority, and attaches any stored cookie. It then sets the config, URL and listener, copies the
 * parameter map through parseRequestParams, and enqueues the request. Helpers that read data take
 * the returned request and switch its method to 0, while loadImage works apart from the queue,
 * fetching a bitmap on a background thread and saving the response cookies through the same
 * CookieManager.
 */
package cn.prilatec.kuxi.request;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import cn.prilatec.kuxi.activity.BaseActivity;
import cn.prilatec.kuxi.contants.Url;

import com.lidroid.xutils.util.LogUtils;
import com.xdroid.common.utils.StringUtils;
import com.xdroid.request.extension.IRequest;
import com.xdroid.request.extension.config.CacheConfig;
import com.xdroid.request.extension.config.Priority;
import com.xdroid.request.extension.interfaces.OnRequestListener;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.Map;

/**
 * Builds and enqueues the app's network requests.
 */
public class RequestTask {

	/**
	 * Returns the one shared instance, built lazily from the holder class the first time this
	 * runs; the JVM initialises that class only once, even when several threads make the first
	 * call together.
	 */
	public static RequestTask getInstance() {
		return RequestTaskHolder.INSTANCE;
	}
	
	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private RequestTask() {
		super();
	}

	/**
	 * Holding INSTANCE in a nested class delays its creation until getInstance first touches this
	 * class, rather than when RequestTask itself is loaded.
	 */
	private static class RequestTaskHolder{
		public static final RequestTask INSTANCE = new RequestTask();
	}

	/**
	 * Request configuration with caching.
	 */
	private CacheConfig getCacheRequestConfig() {
		// Only doRegist, doReSetPhone and doCommit use this caching config; every other helper
		// takes getRequestConfig.
		return RequestManager.getInstance().getCacheRequestConfig();
	}

	/**
	 * Request configuration without caching.
	 */
	private CacheConfig getRequestConfig() {
		return RequestManager.getInstance().getRequestConfig();
	}

	/**
	 * Chosen over the Context overload whenever the argument's static type is Activity or a
	 * subclass; the request is bound to that activity and tagged with the same object.
	 */
	private IRequest getRequest(Activity activity) {
		IRequest request = new IRequest(activity);
		request.setTag(activity);

		// POST by default
		request.getDefaultRequestBody().setMethod(1);
		request.setPriority(Priority.NORMAL);

		// The Cookie header is added only when CookieManager returns a non-empty string, so a
		// caller with no stored cookies sends no Cookie header; the cookies are looked up twice,
		// once for the check and once for the value.
		if (!StringUtils.isEmpty(CookieManager.getInstance().getCookies(activity))) {
			request.getDefaultRequestBody().getHeaders().put("Cookie", CookieManager.getInstance().getCookies(activity));
			LogUtils.i("\u8bbe\u7f6eCookie");
		}

		return request;
	}

	/**
	 * Same setup as the Activity overload, for callers holding only a Context, such as doAdd,
	 * doShoppingCarts(Context), getIsShoppingCarts and doSendCrash.
	 */
	private IRequest getRequest(Context context) {
		IRequest request = new IRequest(context);
		request.setTag(context);

		// POST by default
		request.getDefaultRequestBody().setMethod(1);
		request.setPriority(Priority.NORMAL);

		if (!StringUtils.isEmpty(CookieManager.getInstance().getCookies(context))) {
			request.getDefaultRequestBody().getHeaders().put("Cookie", CookieManager.getInstance().getCookies(context));
			LogUtils.i("\u8bbe\u7f6eCookie");
		}

		return request;
	}

	/**
	 * Copies string and file parameters into the request body; returns null when there are no parameters.
	 */
	private IRequest parseRequestParams(IRequest request, Map<String, Object> requestParams) {
		// With a null or empty map the body is left untouched and null is returned; the caller's
		// request object itself is not changed.
		if (requestParams == null || requestParams.size() == 0) {
			request = null;
		} else {
			// Entries are written into the body of the very request object the caller passed in,
			// so the caller sees them without using the return value.
			Iterator<Map.Entry<String, Object>> iterator =  requestParams.entrySet().iterator();
			while(iterator.hasNext()) {
				Map.Entry<String, Object> entry = iterator.next();
				String key = entry.getKey();
				// A null value becomes the empty string, so it is still sent as a text parameter:
				// {"name": null} puts name="" into the params.
				Object value = entry.getValue() == null ? "" : entry.getValue();
				// Files go to the file map and strings to the text map; a value of any other type,
				// such as an Integer, matches neither check and is not sent.
				if (value instanceof File) {
					request.getDefaultRequestBody().getFileParams().put(key, (File)value);
				}
				if (value instanceof String) {
					request.getDefaultRequestBody().getParams().put(key, value.toString());
				}
			}
		}

		return request;
	}

	/**
	 * Shortcut for requests with no body parameters; the null map makes parseRequestParams add
	 * nothing.
	 */
	private IRequest performRequest(Activity activity,CacheConfig cacheConfig,String requestUrl, OnRequestListener<?> onRequestListener) {
		return performRequest(activity, cacheConfig,requestUrl, null, onRequestListener);
	}
	
	/**
	 * Context twin of the shortcut above.
	 */
	private IRequest performRequest(Context context,CacheConfig cacheConfig,String requestUrl, OnRequestListener<?> onRequestListener) {
		return performRequest(context, cacheConfig,requestUrl, null, onRequestListener);
	}
	
	/**
	 * Everything here is set before the add to the queue; anything changed afterwards, such as the
	 * method switch in the GET helpers, is applied to a request the queue already holds.
	 */
	private IRequest performRequest(Activity activity,CacheConfig cacheConfig,String requestUrl, Map<String, Object> requestParams,
			OnRequestListener<?> onRequestListener) {
		IRequest request = getRequest(activity);
		request.setCacheConfig(cacheConfig);
		request.setUrl(requestUrl);
		request.setOnRequestListener(onRequestListener);
		parseRequestParams(request, requestParams);
		RequestManager.getInstance().getRequestQueue().add(request);

		// Only the key names are logged, never the values, for example RequestParams:[a, b].
		if (requestParams != null) {
			LogUtils.i("RequestParams:" + requestParams.keySet().toString());
		}

		// Returned so callers can adjust the request after it is enqueued or keep it as a handle.
		return request;
	}
	
	/**
	 * Context twin of the method above, with the same steps in the same order.
	 */
	private IRequest performRequest(Context context,CacheConfig cacheConfig,String requestUrl, Map<String, Object> requestParams,
			OnRequestListener<?> onRequestListener) {
		IRequest request = getRequest(context);
		request.setCacheConfig(cacheConfig);
		request.setUrl(requestUrl);
		request.setOnRequestListener(onRequestListener);
		parseRequestParams(request, requestParams);
		RequestManager.getInstance().getRequestQueue().add(request);

		if (requestParams != null) {
			LogUtils.i("RequestParams:" + requestParams.keySet().toString());
		}

		return request;
	}

	/**
	 * Register, reset-phone and commit go through the caching config, and their parameters travel
	 * in the body under the default method 1.
	 */
	public IRequest doRegist(BaseActivity activity,
			Map<String, Object> requestParams, OnRequestListener<?> onRequestListener) {
		return performRequest(activity, getCacheRequestConfig(), Url.REGISTER, requestParams, onRequestListener);
	}
	
	public IRequest doReSetPhone(BaseActivity activity,
			Map<String, Object> requestParams, OnRequestListener<?> onRequestListener) {
		return performRequest(activity, getCacheRequestConfig(), Url.RESETPHONE, requestParams, onRequestListener);
	}

	public IRequest doCommit(BaseActivity activity,
			Map<String, Object> requestParams, OnRequestListener<?> onRequestListener) {
		return performRequest(activity, getCacheRequestConfig(), Url.COMMIT, requestParams, onRequestListener);
	}

	/**
	 * From here on every helper uses the non-caching config.
	 */
	public IRequest doSalt(BaseActivity activity,
			Map<String, Object> requestParams, OnRequestListener<?> onRequestListener) {
		return performRequest(activity, getRequestConfig(), Url.DYNAMIC, requestParams, onRequestListener);
	}

	public IRequest doCommitGoods(BaseActivity activity,
			Map<String, Object> requestParams, OnRequestListener<?> onRequestListener) {
		return performRequest(activity, getRequestConfig(), Url.TOBUYCOMMITGOODS,
				requestParams, onRequestListener);
	}
	
	public IRequest doZeroCommitGoods(BaseActivity activity,
			Map<String, Object> requestParams, OnRequestListener<?> onRequestListener) {
		return performRequest(activity, getRequestConfig(), Url.ZEROTOBUYCOMMITGOODS,
				requestParams, onRequestListener);
	}

	public IRequest doCartsCommitGoods(BaseActivity activity,
			Map<String, Object> requestParams, OnRequestListener<?> onRequestListener) {
		return performRequest(activity, getRequestConfig(), Url.COMMITGOODS,
				requestParams, onRequestListener);
	}

	/**
	 * Takes a Context rather than an activity, so it goes through the Context overloads of
	 * performRequest and getRequest.
	 */
	public IRequest doAdd(Context context,
			Map<String, Object> requestParams, OnRequestListener<?> onRequestListener) {
		return performRequest(context, getRequestConfig(), Url.ADDGOODSNUM,
				requestParams, onRequestListener);
	}

	public IRequest doCommitSalt(BaseActivity activity,
			Map<String, Object> requestParams, OnRequestListener<?> onRequestListener) {
		return performRequest(activity, getRequestConfig(), Url.COMMIT_DYNAMIC,
				requestParams, onRequestListener);
	}

	public IRequest doLogin(BaseActivity activity,
			Map<String, Object> requestParams, OnRequestListener<?> onRequestListener) {
		return performRequest(activity, getRequestConfig(), Url.LOGIN, requestParams,
				onRequestListener);
	}

	public IRequest doForgetPwd(BaseActivity activity, Map<String, Object> requestParams,
			OnRequestListener<?> onRequestListener) {
		return performRequest(activity, getRequestConfig(), Url.FORGET_PWD,
				requestParams, onRequestListener);
	}

	public IRequest doMain(BaseActivity activity,
			Map<String, Object> requestParams, String page, String version,
			OnRequestListener<?> onRequestListener) {
		// Example: page "2" and version "1.3" give NEWMAINDATA + "2?version=1.3&platform=android".
		// The values are appended as given, not URL-encoded.
		return performRequest(activity, getRequestConfig(), Url.NEWMAINDATA + page + "?version=" + version + "&platform=android",
				requestParams, onRequestListener);
	}

	/**
	 * The keyword is appended raw, so "ab c" yields SERACH + "?keyword=ab c" with the space left
	 * in; no body parameters are sent.
	 */
	public IRequest getMainSerach(Activity activity, String keyWord, OnRequestListener<?> onRequestListener) {
		IRequest request = performRequest(activity, getRequestConfig(), Url.SERACH + "?keyword=" + keyWord, onRequestListener);
		// GET
		request.getDefaultRequestBody().setMethod(0);
		return request;
	}

	/**
	 * Paging helpers append the page directly to the base path, e.g. NEWESTRECORD + "3".
	 */
	public IRequest getNewestRecord(Activity activity, String page, OnRequestListener<?> onRequestListener) {
		// As in getMainSerach, the method switches from 1 to 0 only after performRequest has
		// already added the request to the queue.
		IRequest request = performRequest(activity, getRequestConfig(), Url.NEWESTRECORD + page, onRequestListener);
		request.getDefaultRequestBody().setMethod(0);
		return request;
	}
	
	/**
	 * Zero-prefixed helpers mirror their counterparts and differ only in the Url constant they
	 * start from.
	 */
	public IRequest getZeroNewestRecord(Activity activity, String page, OnRequestListener<?> onRequestListener) {
		IRequest request = performRequest(activity, getRequestConfig(), Url.ZERONEWESTRECORD + page, onRequestListener);
		request.getDefaultRequestBody().setMethod(0);
		return request;
	}
	
	/**
	 * Example: page "2" and type "5" give ALLGOODS + "2?type=5".
	 */
	public IRequest getAllGoods(Activity activity,String page,String type, OnRequestListener<?> onRequestListener) {
		IRequest request = performRequest(activity, getRequestConfig(), Url.ALLGOODS + page + "?type=" + type, onRequestListener);
		request.getDefaultRequestBody().setMethod(0);
		return request;
	}
	
	/**
	 * gp_id becomes the final path segment, e.g. GOODSDETAILS + "88".
	 */
	public IRequest getGoodsDetail(Activity activity, String gp_id, OnRequestListener<?> onRequestListener) {
		IRequest request = performRequest(activity, getRequestConfig(), Url.GOODSDETAILS + gp_id, onRequestListener);
		request.getDefaultRequestBody().setMethod(0);
		return request;
	}
	
	public IRequest getZeroGoodsDetail(Activity activity, String gp_id, OnRequestListener<?> onRequestListener) {
		IRequest request = performRequest(activity, getRequestConfig(), Url.ZEROGOODSDETAILS + gp_id, onRequestListener);
		request.getDefaultRequestBody().setMethod(0);
		return request;
	}
	
	/**
	 * Sent as a POST body with requestParams, like the other do* helpers.
	 */
	public IRequest doGoodsBuy(BaseActivity activity,
			Map<String, Object> requestParams, OnRequestListener<?> onRequestListener) {
		return performRequest(activity, getRequestConfig(), Url.GOODSBUY,
				requestParams, onRequestListener);
	}
	
	public IRequest doShoppingCarts(BaseActivity activity,
			Map<String, Object> requestParams, OnRequestListener<?> onRequestListener) {
		return performRequest(activity, getRequestConfig(), Url.SHOPPINGCARTS, requestParams,
				onRequestListener);
	}
	
	/**
	 * Same endpoint as the BaseActivity overload, for callers without an activity.
	 */
	public IRequest doShoppingCarts(Context context,
			Map<String, Object> requestParams, OnRequestListener<?> onRequestListener) {
		return performRequest(context, getRequestConfig(), Url.SHOPPINGCARTS, requestParams,
				onRequestListener);
	}
	
	public IRequest getNowBuyRecord(BaseActivity activity,String gp_id,String page, OnRequestListener<?> onRequestListener) {
		// Example: gp_id "7" and page "1" give NOWBUYRECORD + "7?page=1".
		IRequest request = performRequest(activity, getRequestConfig(), Url.NOWBUYRECORD + gp_id + "?page=" + page, onRequestListener);
		request.getDefaultRequestBody().setMethod(0);
		return request;
	}
	
	public IRequest getZeroNowBuyRecord(BaseActivity activity,String gp_id,String page, OnRequestListener<?> onRequestListener) {
		IRequest request = performRequest(activity, getRequestConfig(), Url.ZERONOWBUYRECORD + gp_id + "?page=" + page, onRequestListener);
		request.getDefaultRequestBody().setMethod(0);
		return request;
	}
	
	public IRequest getOldAnnounced(BaseActivity activity,String goods_id,String page,OnRequestListener<?> onRequestListener){
		// Same id-then-page layout as getNowBuyRecord, keyed by goods_id.
		IRequest request = performRequest(activity, getRequestConfig(), Url.OLDANNOUNCED + goods_id + "?page=" + page, onRequestListener);
		request.getDefaultRequestBody().setMethod(0);
		return request;
	}
	
	public IRequest getZeroOldAnnounced(BaseActivity activity,String goods_id,String page,OnRequestListener<?> onRequestListener){
		IRequest request = performRequest(activity, getRequestConfig(), Url.ZEROOLDANNOUNCED + goods_id + "?page=" + page, onRequestListener);
		request.getDefaultRequestBody().setMethod(0);
		return request;
	}
	
	public IRequest getOldShare(BaseActivity activity,String goods_id,String page,OnRequestListener<?> onRequestListener){
		IRequest request = performRequest(activity, getRequestConfig(), Url.OLDSHARE + goods_id + "?page=" + page, onRequestListener);
		request.getDefaultRequestBody().setMethod(0);
		return request;
	}
	
	public IRequest getZeroOldShare(BaseActivity activity,String goods_id,String page,OnRequestListener<?> onRequestListener){
		IRequest request = performRequest(activity, getRequestConfig(), Url.ZEROOLDSHARE + goods_id + "?page=" + page, onRequestListener);
		request.getDefaultRequestBody().setMethod(0);
		return request;
	}
	
	public IRequest getShareDetails(BaseActivity activity,String evaluate_id,OnRequestListener<?> onRequestListener){
		// The id travels only as a query parameter, with no path segment added to ShAREDETAILS.
		IRequest request = performRequest(activity, getRequestConfig(), Url.ShAREDETAILS + "?evaluate_id=" + evaluate_id, onRequestListener);
		request.getDefaultRequestBody().setMethod(0);
		return request;
	}
	
	public IRequest getZeroShareDetails(BaseActivity activity,String evaluate_id,OnRequestListener<?> onRequestListener){
		IRequest request = performRequest(activity, getRequestConfig(), Url.ZEROShAREDETAILS + "?evaluate_id=" + evaluate_id, onRequestListener);
		request.getDefaultRequestBody().setMethod(0);
		return request;
	}
	
	public IRequest doResetPassword(BaseActivity activity,
			Map<String, Object> requestParams, OnRequestListener<?> onRequestListener){
		return performRequest(activity, getRequestConfig(), Url.RESETPASSWORD, requestParams,
				onRequestListener);
	}
	
	public IRequest getHistoryRecord(BaseActivity activity,String user_id,String page,OnRequestListener<?> onRequestListener){
		// Example: user_id "42" and page "2" give HISTORYRECORD + "42?page=2".
		IRequest request = performRequest(activity, getRequestConfig(), Url.HISTORYRECORD + user_id + "?page=" + page, onRequestListener);
		request.getDefaultRequestBody().setMethod(0);
		return request;
	}
	
	public IRequest getAllZeroRecord(BaseActivity activity,String user_id,String page,OnRequestListener<?> onRequestListener){
		IRequest request = performRequest(activity, getRequestConfig(), Url.ZEROALL + user_id + "?page=" + page, onRequestListener);
		request.getDefaultRequestBody().setMethod(0);
		return request;
	}
	
     public IRequest doUserinfo(BaseActivity activity,Map<String, Object> requestParams,OnRequestListener<?> onRequestListener){
    	 return performRequest(activity, getRequestConfig(), Url.USERINFO, requestParams,
 				onRequestListener);
     }
     
     public IRequest doUserinfoEdit(BaseActivity activity,Map<String, Object> requestParams,OnRequestListener<?> onRequestListener){
    	 return performRequest(activity, getRequestConfig(), Url.USERINFOEDIT, requestParams,
 				onRequestListener);
     }
     
     /**
      * Unlike the GET helpers, this one keeps method 1 and sends requestParams as the body, while
      * page and type go into the URL.
      */
     public IRequest doJoinRecordDoing(Activity activity, String page, String type, Map<String, Object> requestParams,
    		 OnRequestListener<?> onRequestListener) {
    	 return performRequest(activity, getRequestConfig(), Url.JOINRECORDDOING + page + "?type=" + type , requestParams,
    			 onRequestListener);
     }
     
     public IRequest doJoinDetails(Activity activity, String gp_id, Map<String, Object> requestParams,
    		 OnRequestListener<?> onRequestListener){
    	   return performRequest(activity, getRequestConfig(), Url.JOINDETAILS + gp_id, requestParams,
      			 onRequestListener);
     }
     
     public IRequest doZeroJoinDetails(Activity activity, String gp_id, Map<String, Object> requestParams,
    		 OnRequestListener<?> onRequestListener){
    	   return performRequest(activity, getRequestConfig(), Url.ZEROJOINDETAILS + gp_id, requestParams,
      			 onRequestListener);
     }
     
     public IRequest doAlreadyPublic(Activity activity,String page ,Map<String, Object> requestParams, 
    		 OnRequestListener<?> onRequestListener){
    	 // The type value is fixed at 3, so only page varies: page "1" gives ALREADYPUBLIC +
    	 // "1?type=3".
    	 return performRequest(activity, getRequestConfig(), Url.ALREADYPUBLIC + page + "?type=3", requestParams,
      			 onRequestListener);
     }
     
     public IRequest doJoinRecordAll(Activity activity,String page,Map<String, Object> requestParams,
    		  OnRequestListener<?> onRequestListener){
    	 // type is fixed at 1 here and in the zero variant below.
    	 return performRequest(activity, getRequestConfig(), Url.JOINRECORDALL + page + "?type=1" , requestParams,
      			 onRequestListener);
     }
     
     public IRequest doZeroJoinRecordAll(Activity activity,String page,Map<String, Object> requestParams,
   		  OnRequestListener<?> onRequestListener){
   	 return performRequest(activity, getRequestConfig(), Url.ZEROJOINRECORDALL + page + "?type=1" , requestParams,
     			 onRequestListener);
    }
     
     /**
      * Nothing is appended; the URL is HELPCENTER exactly as it stands.
      */
     public IRequest getHelpCenter(BaseActivity activity,OnRequestListener<?> onRequestListener){
    	 IRequest request = performRequest(activity, getRequestConfig(), Url.HELPCENTER, onRequestListener);
 		 request.getDefaultRequestBody().setMethod(0);
 		 return request;
     }
     
     public IRequest getHelpDetails(BaseActivity activity,String id,OnRequestListener<?> onRequestListener){
    	 IRequest request = performRequest(activity, getRequestConfig(), Url.HELPDETAILS + id, onRequestListener);
 		 request.getDefaultRequestBody().setMethod(0);
 		 return request;
     }
     
     /**
      * The page is appended with no query separator, e.g. WINRECORD + "4", and the body carries
      * requestParams.
      */
     public IRequest doWinRecord(Activity activity,String page,Map<String, Object> requestParams,
    		 OnRequestListener<?> onRequestListener){
    	  return performRequest(activity, getRequestConfig(), Url.WINRECORD + page, requestParams,
      			 onRequestListener);
     }
     
     public IRequest doZeroWinRecord(Activity activity,String page,Map<String, Object> requestParams,
    		 OnRequestListener<?> onRequestListener){
    	  return performRequest(activity, getRequestConfig(), Url.ZEROWINRECORD + page, requestParams,
      			 onRequestListener);
     }
     
     public IRequest doAddCarts(Activity activity,Map<String, Object> requestParams,OnRequestListener<?> onRequestListener){
    	 return performRequest(activity, getRequestConfig(), Url.ADDCARTS, requestParams,onRequestListener);
     }
     
     public IRequest doShare(Activity activity,Map<String, Object> requestParams,OnRequestListener<?> onRequestListener){
    	 return performRequest(activity, getRequestConfig(), Url.SHARE, requestParams,onRequestListener);
     }
     
     public IRequest doDeleteGoods(BaseActivity activity,
 			Map<String, Object> requestParams, OnRequestListener<?> onRequestListener) {
 		return performRequest(activity, getRequestConfig(), Url.DELETEGOODS, requestParams,
 				onRequestListener);
 	}
     
     /**
      * gp_id is appended straight after ANNOUNCE, and the method is switched to 0 afterwards.
      */
     public IRequest getAnnounced(BaseActivity activity,String gp_id,OnRequestListener<?> onRequestListener){
    	 IRequest request = performRequest(activity, getRequestConfig(), Url.ANNOUNCE+ gp_id, onRequestListener);
    	 request.getDefaultRequestBody().setMethod(0);
    	 return request;
     }
     public IRequest getZeroAnnounced(BaseActivity activity,String gp_id,OnRequestListener<?> onRequestListener){
    	 IRequest request = performRequest(activity, getRequestConfig(), Url.ZEROANNOUNCE+ gp_id, onRequestListener);
    	 request.getDefaultRequestBody().setMethod(0);
    	 return request;
     }
	
     /**
      * Downloads an image in the background, stores the response cookies and shows it in the view.
      */
    public void loadImage(final Context context,final String url,final ImageView imageView){
		AsyncTask<Void, Void, Bitmap> mTask = new AsyncTask<Void, Void, Bitmap>() {
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			
			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				// Runs on the main thread; after any failure, result is null and is passed to the
				// view as is.
				imageView.setImageBitmap(result);
			}
			
			@Override
			protected Bitmap doInBackground(Void... params) {
			  InputStream is=null;
				try {
					// A malformed url throws here and ends in the catch, which gives a null
					// bitmap.
					URL imageURL = new URL(url);
					URLConnection con=imageURL.openConnection();
					con.setDoInput(true); 
		            con.connect(); 
		            is = con.getInputStream();
					// decodeStream returns null instead of throwing when the bytes are not an
					// image, so that case still reaches the cookie save and returns null.
					Bitmap bm=BitmapFactory.decodeStream(is,null,null);
					// Cookies are saved only after the body is decoded; the cast holds for http
					// and https URLs, and any other scheme throws ClassCastException, which the
					// catch turns into a null result.
					CookieManager.getInstance()
					.saveCookies(context,(HttpURLConnection)con);
					return bm;
				} catch (Exception e) {
					// Any failure is logged at debug level and reported as a null bitmap;
					// prefixing "" turns a null message into the text null.
					LogUtils.d(""+e.getMessage());
					return null;
				}finally{
					// The stream is closed on every path, and the null check covers failures that
					// happen before getInputStream returns.
					if(is!=null){
						try {
							is.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		// THREAD_POOL_EXECUTOR lets several image loads run in parallel, instead of queuing on
		// AsyncTask's default serial executor.
		mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
    /**
     * Context-based, like doAdd, so it can be called from code without an activity.
     */
    public IRequest getIsShoppingCarts(Context context,Map<String, Object> requestParams,OnRequestListener<?> onRequestListener){
    	return performRequest(context, getRequestConfig(), Url.ISONSHOPPING, requestParams,onRequestListener);
    }
    
    public IRequest doRechargeRecord(BaseActivity activity,
			Map<String, Object> requestParams, OnRequestListener<?> onRequestListener) {
		return performRequest(activity, getRequestConfig(), Url.RECHARGERECORD, requestParams,
				onRequestListener);
	}
    
    public IRequest doRecharge(BaseActivity activity,
			Map<String, Object> requestParams, OnRequestListener<?> onRequestListener) {
		return performRequest(activity, getRequestConfig(), Url.RECHARGE, requestParams,
				onRequestListener);
	}
	
    /**
     * Each of these four lucky-number helpers posts requestParams to its own endpoint with the
     * non-caching config.
     */
    public IRequest doGetLuckyNum(BaseActivity activity,
			Map<String, Object> requestParams, OnRequestListener<?> onRequestListener) {
		return performRequest(activity, getRequestConfig(), Url.GETLUCKNUM, requestParams,
				onRequestListener);
	}
    
    public IRequest doGetZeroLuckyNum(BaseActivity activity,
			Map<String, Object> requestParams, OnRequestListener<?> onRequestListener) {
		return performRequest(activity, getRequestConfig(), Url.ZEROGETLUCKNUM, requestParams,
				onRequestListener);
	}
	
    public IRequest doCheckLuckyNum(BaseActivity activity,
			Map<String, Object> requestParams, OnRequestListener<?> onRequestListener) {
		return performRequest(activity, getRequestConfig(), Url.CHECKAIBEI, requestParams,
				onRequestListener);
	}
    
    public IRequest doZeroCheckLuckyNum(BaseActivity activity,
			Map<String, Object> requestParams, OnRequestListener<?> onRequestListener) {
		return performRequest(activity, getRequestConfig(), Url.ZEROCHECKAIBEI, requestParams,
				onRequestListener);
	}
    
    /**
     * Checks for an app update for the given version code.
     */
    public IRequest doUpdateApp(BaseActivity activity,
			int versionCode, OnRequestListener<?> onRequestListener) {
		// versionCode is concatenated as a decimal number, so 12 gives UPDATE +
		// "?version_code=12"; no body parameters are sent, yet the method stays 1.
		return performRequest(activity, getRequestConfig(), Url.UPDATE + "?"+ "version_code=" + versionCode,
				onRequestListener);
	}
    
    /**
     * Sends a crash report.
     */
    public IRequest doSendCrash(Context context,
    		Map<String, Object> requestParams, OnRequestListener<?> onRequestListener) {
		// Uses the Context overloads, so a report can be queued without an activity.
		return performRequest(context, getRequestConfig(), Url.SENDCRASH,  requestParams,
				onRequestListener);
	}
    
}
