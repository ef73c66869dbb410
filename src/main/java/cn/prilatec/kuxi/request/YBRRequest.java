/*
 * Sends a multipart/form-data POST with text fields and files on a new background thread, then
 * reports the outcome to the handler on the main thread. Callers add fields with SetParamValue and
 * files with AddImageData, then call StartRequest. Fields are written first in insertion order,
 * then files in the order they were added, and the in-memory login cookie is sent as well. On HTTP
 * 200 the body is parsed into m_pResponseJson before OnSuccess is called. Any other status, an I/O
 * error or a JSON parse error leads to OnFailure.
 */
package cn.prilatec.kuxi.request;

import android.os.Handler;
import android.os.Looper;

import com.xdroid.common.utils.StringUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * multipart/form-data 表单上传（晒单），结果在主线程回调
 */
public class YBRRequest {

	private String m_strUrl;
	private YBRResponseHandler<?> m_pHandler;
	/**
	 * LinkedHashMap keeps the order in which fields were set. Setting the same key twice keeps its
	 * first position with the last value.
	 */
	private Map<String, String> m_pParams = new LinkedHashMap<String, String>();
	/**
	 * These are parallel lists: entry i of m_pFileFields is the form field name for the file at
	 * index i of m_pFiles.
	 */
	private List<String> m_pFileFields = new ArrayList<String>();
	private List<File> m_pFiles = new ArrayList<File>();
	private JSONObject m_pResponseJson = new JSONObject();

	public YBRRequest(String url, String unused, YBRResponseHandler<?> handler) {
		m_strUrl = url;
		m_pHandler = handler;
	}

	/**
	 * The value comes before the key in the arguments, and a null value is sent as an empty
	 * string.
	 */
	public void SetParamValue(String value, String key) {
		m_pParams.put(key, value == null ? "" : value);
	}

	public void AddImageData(File[] files, String fieldName) throws FileNotFoundException {
		for (File f : files) {
			// Each file is checked before it is queued, so a directory or missing path throws
			// FileNotFoundException at that file. Files queued earlier in the array stay in the
			// lists.
			if (!f.isFile()) {
				throw new FileNotFoundException(f.getPath());
			}
			m_pFileFields.add(fieldName);
			m_pFiles.add(f);
		}
	}

	public void setM_bSilent(boolean silent) {
	}

	public JSONObject getM_pResponseJson() {
		return m_pResponseJson;
	}

	public void StartRequest() {
		new Thread() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					ok = post();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean success = ok;
				// The result is posted to the main looper so that the handler can update views.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (success) {
							m_pHandler.OnSuccess(YBRRequest.this);
						} else {
							m_pHandler.OnFailure(YBRRequest.this);
						}
					}
				});
			}
		}.start();
	}

	private boolean post() throws Exception {
		// The boundary is made new for each call. Its text must not appear inside any field value
		// or file content.
		String boundary = "----YBR" + System.currentTimeMillis();
		HttpURLConnection con = (HttpURLConnection) new URL(m_strUrl).openConnection();
		con.setDoOutput(true);
		con.setRequestMethod("POST");
		con.setConnectTimeout(15000);
		con.setReadTimeout(30000);
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// Passing a null context means only the in-memory cookie is used and the disk copy is not
		// read here.
		String cookie = CookieManager.getInstance().getCookies(null);
		if (!StringUtils.isEmpty(cookie)) {
			con.setRequestProperty("Cookie", cookie);
		}
		byte[] buf = new byte[8192];
		OutputStream out = con.getOutputStream();
		for (Map.Entry<String, String> e : m_pParams.entrySet()) {
			// Each field is written as a part: "--" and the boundary, CRLF, a Content-Disposition
			// line with the name, a blank line, the value, then CRLF.
			write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
					+ e.getValue() + "\r\n");
		}
		for (int i = 0; i < m_pFiles.size(); i++) {
			File f = m_pFiles.get(i);
			// The content type is guessed from the file extension, for example "a.jpg" gives
			// image/jpeg. Unknown names fall back to application/octet-stream.
			String type = URLConnection.guessContentTypeFromName(f.getName());
			write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + m_pFileFields.get(i)
					+ "\"; filename=\"" + f.getName() + "\"\r\nContent-Type: "
					+ (type == null ? "application/octet-stream" : type) + "\r\n\r\n");
			try (InputStream in = new FileInputStream(f)) {
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
				}
			}
			write(out, "\r\n");
		}
		// The boundary followed by "--" marks the end of the multipart body.
		write(out, "--" + boundary + "--\r\n");
		out.close();
		// Only status 200 counts as success, so other 2xx codes are reported as failures.
		if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
			con.disconnect();
			return false;
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = con.getInputStream()) {
			for (int n; (n = in.read(buf)) != -1;) {
				body.write(buf, 0, n);
			}
		}
		con.disconnect();
		// A body that is not a JSON object makes the constructor throw. StartRequest catches this
		// and reports a failure.
		m_pResponseJson = new JSONObject(body.toString("UTF-8"));
		return true;
	}

	private static void write(OutputStream out, String s) throws Exception {
		out.write(s.getBytes("UTF-8"));
	}
}
