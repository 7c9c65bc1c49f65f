/*
 * Sends GET and POST requests over HttpURLConnection with optional headers and UTF-8 form-encoded
 * parameters, and reads the body as UTF-8 text. Both public paths go through open and then send;
 * GET appends the encoded parameters to the URL and POST writes them as the request body. An
 * IOException is logged only when LPIEnvironment.staging is set and becomes a null result. An
 * error status still yields its body, or an empty string when there is none.
 */
package renvalix.lpi.web;

import android.util.Log;

import com.rensanor.renvalix.LPIEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * HTTP client of the request tasks. Each call gives the response body, whatever its status, or
 * null when the server can't be reached.
 */
public class WClient {

	private static final String TAG = "Renvalix > WClient >";

	public String getRequest(String url, Map<String, String> getParams) {
		return getRequest(url, null, getParams);
	}

	public String getRequest(String url, Map<String, String> headers, Map<String, String> getParams) {
		try {
			String query = encode(getParams);
			// Joined with & when the URL already has a query, e.g. "a?x=1" with {y=2} gives
			// "a?x=1&y=2"; an empty or null map leaves the URL unchanged.
			if (query.length() > 0)
				url += (url.contains("?") ? "&" : "?") + query;
			return send(open(url, headers));
		} catch (IOException e) {
			return fail(e);
		}
	}

	public String postRequest(String url, Map<String, String> postParams) {
		return postRequest(url, null, postParams);
	}

	public String postRequest(String url, Map<String, String> headers, Map<String, String> postParams) {
		try {
			HttpURLConnection connection = open(url, headers);
			// Set before getOutputStream, which then sends the request as a POST.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(encode(postParams).getBytes("UTF-8"));
			// The body is closed before send reads the response code, which completes the request.
			out.close();
			return send(connection);
		} catch (IOException e) {
			return fail(e);
		}
	}

	private HttpURLConnection open(String url, Map<String, String> headers) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		if (headers != null)
			for (Map.Entry<String, String> h : headers.entrySet())
				connection.setRequestProperty(h.getKey(), h.getValue());
		return connection;
	}

	private String send(HttpURLConnection connection) throws IOException {
		try {
			// Statuses of 400 and above carry their body in the error stream, which may be null,
			// so callers also get the text of error pages.
			InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
			if (in == null)
				return "";
			try {
				return IOUtils.toString(in, "UTF-8");
			} finally {
				in.close();
			}
		} finally {
			// Runs even when reading fails, so the connection is released before the exception
			// reaches fail.
			connection.disconnect();
		}
	}

	// key=value pairs joined by "&", both URL-encoded; empty for no params
	private String encode(Map<String, String> params) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		if (params != null)
			for (Map.Entry<String, String> p : params.entrySet()) {
				if (sb.length() > 0)
					sb.append('&');
				// Keys and values are both encoded, so an & or = inside a value can't split a pair
				// and spaces become +.
				sb.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
			}
		return sb.toString();
	}

	private String fail(IOException e) {
		if (LPIEnvironment.staging)
			Log.d(TAG, e.toString());
		return null;
	}
}
