/*
 * Sends one blocking HTTP request with the Apache client and returns the body as a String, or null
 * when the request fails with an I/O error. request is the shortcut with no parameters; callers
 * here pass method 1 for GET.
 */
package global.mytalktimerecharge;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpHelper {
	/**
	 * Static, so one value is shared by every instance; executeRequest overwrites it on each call.
	 */
	static String response = null;

	public HttpHelper() {

	}

	public String request(String url, int method) {
		return this.executeRequest(url, method, null);
	}

	/* Executing GET/POST request based on passed method*/
	public String executeRequest(String url, int method, List<NameValuePair> params) {
		// a failed request must not hand back the previous call's body
		response = null;
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = null;

			// Checking http request method type
			if (method == 2) {
				// Method 2 sends the params as a URL-encoded form body.
				HttpPost httpPost = new HttpPost(url);
				// adding post params
				if (params != null) {
					httpPost.setEntity(new UrlEncodedFormEntity(params));
				}

				httpResponse = httpClient.execute(httpPost);

			} else if (method == 1) {
				// appending params to url
				if (params != null) {
					// With params such as name=a and id=1, the URL gets ?name=a&id=1, UTF-8
					// encoded. The URL must not already carry a query string, or a second '?' is
					// added.
					String paramString = URLEncodedUtils.format(params, "utf-8");
					url += "?" + paramString;
				}
				HttpGet httpGet = new HttpGet(url);

				httpResponse = httpClient.execute(httpGet);

			}
			response = EntityUtils.toString(httpResponse.getEntity());

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return response;

	}

}
