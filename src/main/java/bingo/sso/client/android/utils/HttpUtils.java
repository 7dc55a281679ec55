/*
 * Builds one HttpClient on the first call and returns that same object on every later call.
 * Because of this, cookies and pooled connections persist across all SSO requests. The client
 * knows only two schemes: http on port 80 through plain sockets, and https on port 443 through
 * sockets from a TLS context that uses EasyX509TrustManager.
 */
package bingo.sso.client.android.utils;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

/**
 * 
 * The HttpClient the SSO client shares (with its cookies): http, and https whose server
 * certificate EasyX509TrustManager checks.
 * 
 */
public class HttpUtils {

	/**
	 * Created lazily under the class lock, so concurrent first calls still produce a single
	 * instance.
	 */
	private static AbstractHttpClient httpClient;

	public static synchronized AbstractHttpClient getHttpClient() {
		if (httpClient == null) {
			try {
				SSLContext sslContext = SSLContext.getInstance("TLS");
				// Null key managers means no client certificate is offered; a null SecureRandom
				// selects the default source.
				sslContext.init(null, new TrustManager[] { new EasyX509TrustManager(null) }, null);
				SchemeRegistry registry = new SchemeRegistry();
				registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
				registry.register(new Scheme("https", new SSLSocketFactory(sslContext.getSocketFactory()), 443));
				// The pooling manager lets the one shared client serve requests from several
				// threads.
				httpClient = new DefaultHttpClient(new PoolingClientConnectionManager(registry));
			} catch (GeneralSecurityException e) {
				// Failure to set up TLS is rethrown unchecked, and httpClient stays null so the
				// next call tries again.
				throw new IllegalStateException(e);
			}
		}
		return httpClient;
	}
}
