/*
 * Stand-in for the vendor codec library's UrlBuilder, which no registry serves: it turns a page
 * path into the query-safe target that the auto-login address carries.
 */
package vendor.codec.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlBuilder {
	public static String build(String path) {
		try {
			return URLEncoder.encode(path, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return path;
		}
	}
}
