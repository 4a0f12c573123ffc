/*
 * Static HTTP helpers for the app's server calls. They build endpoint URLs from two configured
 * base settings and prepare HttpURLConnection objects for GET, form/JSON/multipart POST, PUT and
 * DELETE. The request helpers attach an SSL socket factory that trusts the certificates in the
 * bundled asset files. They then run the shared static request decorator to add headers before any
 * body is written. readResponse is the common exit: it triggers the call, maps the status code to
 * a body string or a NetworkException, and disconnects. The reauthorization helpers run a
 * LoginTask and, if login succeeds, requeue or retry the original request.
 */
package com.melriro.telematics.network;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.util.Pair;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.authentication.LoginCallback;
import com.melriro.telematics.authentication.LoginTask;
import com.melriro.telematics.base.provider.ProviderRequest;
import com.melriro.telematics.data.AccountHelper;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.network.decorators.HeaderRequestDecorator;
import com.melriro.telematics.network.decorators.RequestDecorator;
import com.melriro.telematics.network.decorators.RequestDecoratorProvider;
import com.melriro.telematics.network.decorators.TokenRequestDecorator;
import com.melriro.telematics.tripdetection.TripManager;
import com.melriro.telematics.invites.InviteViewHolder;
import com.melriro.telematics.utils.NetworkException;
import com.melriro.telematics.utils.NetworkException.ErrorType;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Has no instance state: every member is static, and the request helpers share the one decorator
 * held in sRequestDecorator.
 */
public class ApiClient {

	private static final String TAG = ApiClient.class.getSimpleName();
	/**
	 * Connect timeout in milliseconds (5000 ms). requestObjectWithCache and sendHeartBeat apply
	 * it, and readResponse quotes it in its timeout message.
	 */
	private static final int CONNECT_TIMEOUT = 5 * 1000;
	public static final int LOGIN_SUCCESS = 0;
	public static final int CONNECTION_ERROR = 0;
	/**
	 * HTTP status values exposed for callers. readResponse compares against the HttpURLConnection
	 * constants instead, so changing these does not change its mapping.
	 */
	public static final int AUTHENTICATION_ERROR = 401;
	public static final int BAD_REQUEST_ERROR = 400;
	public static final int INTERNAL_SERVER_ERROR = 500;
	public static final int NO_CONTENT_ERROR = 204;
	@Deprecated
	public static final String URL_PROFILE = "apis/account/v1.0/profile";
	public static final String URL_LOGOUT = "apis/account/v1.0/logout";
	public static final String URL_USER_INFORMATION = "apis/user/v1.0/information";
	public static final String URL_VEHICLES = "apis/account/v1.0/vehicles";

	/**
	 * Relative templates whose three %d slots are filled by callers with String.format. Unlike the
	 * account paths, they start with a slash.
	 */
	public static final String URL_DAY = "/safetyScores/day/%d/%d/%d";
	public static final String URL_WEEK = "/safetyScores/last7Days/%d/%d/%d";

	public static final String URL_LAST_7_DAYS = "/safetyScores/last7Days";
	public static final String URL_LAST_28_DAYS = "/safetyScores/last28Days/%d/%d/%d";
	public static final String URL_HOST_VEHICLES = "apis/driving/v1.0/vehicles/";
	public static final String URL_TODAY = "/safetyScores/today";

	/**
	 * The first %s takes the full base URL from getBaseUrl, which already ends in "/ipaid/", so
	 * the path follows it with no extra slash.
	 */
	private static final String URL_DISASSOCIATE_BLUETOOTH = "%sapis/account/disassociateBluetoothDevice";
	public static final String URL_SILENT_CREATE = "apis/account/v1.0/create/uniqueIdentifier/";

	public static final String URL_PASSWORD = "apis/user/v1.0/changeCredentials";
	/**
	 * The first %s is the user id and the second is the device token; getDeviceNotificationUrl
	 * fills them in that order.
	 */
	private static final String URL_CREATE_PUSH_NOTIFICATION = "api/v2/users/%s/devices/%s";
	private static final String URL_UPDATE_PUSH_NOTIFICATION = "api/v2/users/%s/devices/%s";
	/**
	 * Inserted into the update path by getUpdateUrl, giving "apis/user/v1.0/update".
	 */
	public static final String VERSION = "v1.0";
	/**
	 * Appended to settings key B by getBaseUrl, so every base URL ends in a slash and the relative
	 * paths here without a leading slash join onto it directly.
	 */
	public static final String IPAID = "/ipaid/";
	

	/**
	 * Single decorator shared by every request helper. getRequestDecorator hands out this same
	 * object, so anything a caller adds to it affects all later requests.
	 */
	private static RequestDecorator sRequestDecorator = new DefaultRequestDecorator();

	/**
	 * Registers the token decorator and then the header decorator, in that order, so decorate
	 * calls on sRequestDecorator go through both.
	 */
	static class DefaultRequestDecorator extends RequestDecorator {
		DefaultRequestDecorator() {
			addDecorator(new TokenRequestDecorator());
			addDecorator(new HeaderRequestDecorator());
		}
	}

	/**
	 * Retries a provider request after a 401. If the request manager says a login call was already
	 * made, the request is requeued at once. Otherwise a LoginTask runs first: success
	 * (ErrorType.NA) requeues the request, and any other result reports 401 to the callback. Both
	 * requeue paths pass false as the fifth argument. A null provider means nothing is requeued,
	 * and a null callback means a failed login is reported to no one.
	 */
	public static void reauthorizeRequest(final Context context, final ProviderRequest provider,
								   final int requestType, final String requestBody,
								   final Map<String, String> headers,
								   final boolean autoSync, final ProviderRequest.ProviderCallback callback) {
		// Checking this flag keeps a second LoginTask from starting for a response whose
		// reauthorization is already in progress or done.
		if (TelematicsRequestManager.INSTANCE.isAuthCallMade()) {
			Log.d(TAG, "reauthorizeRequest: skipping reAuth as its already handled.");
			/** Reauth is already handled for this request/ response. **/
			if (provider != null) {
				Log.d(TAG, "Reload request into the queue.");
				provider.enqueueRequest(requestType, requestBody, headers, callback, false, autoSync);
			}
		} else {
			Log.d(TAG, "reauthorizeRequest: reAuth as its not handled yet.");
			// The lambda is the LoginCallback; ErrorType.NA is the only result treated as a
			// successful login.
			new LoginTask(context, (task, error) -> {
				if (error == ErrorType.NA) {
					//reload request into the queue
					Log.d(TAG, "Reload request into the queue.");
					if (provider != null) {
						provider.enqueueRequest(requestType, requestBody, headers, callback, false, autoSync);
					}
				} else {
					Log.e(TAG, "Reauthentication request is failed. Need to authenticate manually.");
					//failed to authenticate. Need to authenticate manually.
					if (callback != null) {
						// Reports the same status a server rejection would carry, with no body or
						// headers, so callers handle both cases alike.
						callback.onError(401, null, null);
					}
				}
			}).execute();
		}
	}

	/**
	 * Loader counterpart of reauthorizeRequest. It always starts a LoginTask with the loader's own
	 * context and leaves the outcome to ReauthCallbackImpl.
	 */
	public static void reauthorizeAndRetry(final BaseNetworkLoader<?> request) {
		new LoginTask(request.getContext(), new ReauthCallbackImpl(request)).execute();
	}

	/**
	 * Bridges the LoginTask result to a ReauthHandler: on NA it retries the stored loader,
	 * otherwise it passes the error to onFailure with a null third argument.
	 */
	static class ReauthCallbackImpl implements LoginCallback {
		BaseNetworkLoader<?> request;
		/**
		 * A fresh handler is created for each callback, so no handler state is shared between
		 * reauthorizations.
		 */
		ReauthHandler handler = new ReauthHandler();

		public ReauthCallbackImpl(BaseNetworkLoader<?> request) {
			this.request = request;
		}

		@Override
		public void onLoginResult(LoginTask task, NetworkException.ErrorType error) {
			if (error == ErrorType.NA) {
				handler.retry(request);
			} else {
				handler.onFailure(request, error, null);
			}
		}
	}

	/**
	 * Exposes the shared decorator through its provider type, so callers decorate their own
	 * connections the same way these helpers do.
	 */
	public static RequestDecoratorProvider getRequestDecorator() {
		return sRequestDecorator;
	}

	
    private static final String ERROR_INSUFFICIENT_SCORING_DATA = "{\"errorMessage\":\"insufficient-scoring-data\"}";
	/**
	 * The first %s takes the base URL and the second the path segment after "trip/".
	 */
	private static final String URL_UPDATE_TRANSPORT_MODE = "%sapis/driving/v1.0/trip/%s/update";
	private static final String URL_DEVICE_INFO = "apis/device/v1.0/information/phoneId/";
	private static final String URL_ASSOCIATE_BLUETOOTH = "%sapis/account/associateBluetoothDevice";


    /**
     * Asset file names read by createSslSocketFactory. Each one must exist in the app assets or
     * every HTTPS request fails SSL setup. Each name also becomes the key store alias for its
     * certificate. Trusting an additional server chain means adding its file here.
     */
    private static final String[] certificateList = new String[]{
            "2016-certificate.pem",
            "2017-certificate.pem",
            "cloud.norsatia.com-2018.pem",
            "ds-box1.aws.melriro.com-2018.pem",
            "ds-dev.aws.melriro.com-2018.pem",
            "ds-stage1.aws.melriro.com-2018.pem",
            "ds-test.aws.melriro.com-2018.pem",
			"ds-perf.aws.melriro.com.pem"
    };



	
	
	/**
	 * Prepares a DELETE without sending it; the request goes out when the caller reads the
	 * response. SSL setup failure is rethrown as an IOException so callers face one checked type.
	 * Errors while setting the method or decorating are logged, and the connection is returned
	 * either way.
	 */
	public static HttpURLConnection deleteRequest(HttpURLConnection connection, Context context) throws IOException {
		if (connection instanceof HttpsURLConnection) {
			try {
				((HttpsURLConnection) connection).setSSLSocketFactory(createSslSocketFactory(context));
			} catch (SslSetupException e) {
				throw new IOException(e);
			}
		}
		try {
			connection.setRequestMethod("DELETE");
			sRequestDecorator.decorate(connection, context);

			connection.setUseCaches(false);
		} catch (IOException e) {
			Log.e(TAG, "delete request IO error", e);
		} catch (Exception e) {
			Log.e(TAG, "error", e);
		}
		return connection;
	}

	
	/**
	 * Form fields go through encodeParams into an "a=1&b=2" body. With null data the POST is set
	 * up but no body is written.
	 */
	public static HttpURLConnection postForm(HttpURLConnection connection,
											 Pair<String, String>[] postData, Context context) throws IOException {
		if (postData != null) {
			postRequest(connection, encodeParams(postData), context);
		} else {
			postRequest(connection, null, context);
		}
		return connection;
	}
	
	public static HttpURLConnection postJson(HttpURLConnection connection,
											 String postData, Context context) throws IOException {
		// Must be set before postRequest, because postRequest opens the output stream, and
		// HttpURLConnection rejects header changes once it is connected.
		connection.setRequestProperty("Content-Type", "application/json");
		postRequest(connection, postData, context);
		return connection;
	}

	/**
	 * URL-encodes each pair as UTF-8 and joins them. For example, ("a","1 2") and ("b","x&y") give
	 * "a=1+2&b=x%26y". A null array, key or value raises a NullPointerException that is caught,
	 * and the result is then the empty string, because result is only assigned after the loop. An
	 * empty array also gives "".
	 */
	public static String encodeParams(Pair<? extends CharSequence, ? extends CharSequence>[] postData) {
		String result = "";
		try {
			StringBuilder sb = new StringBuilder();
			// Empty before the first pair and "&" afterwards, so the output has no leading or
			// trailing ampersand.
			String separator = "";
			for (Pair<? extends CharSequence, ? extends CharSequence> data : postData) {
				sb.append(separator);
				separator = "&";
				sb.append(URLEncoder.encode(data.first.toString(), "utf-8"));
				sb.append("=");
				sb.append(URLEncoder.encode(data.second.toString(), "utf-8"));
			}
			result = sb.toString();
		} catch (UnsupportedEncodingException e) {
			Log.d(TAG, e.getMessage());
		} catch (NullPointerException npe) {
		}

		return result;
	}
	
	/**
	 * The order matters: socket factory, method, doOutput, decoration and cache flag are all set
	 * before getOutputStream, which connects and freezes the request headers. A malformed URL
	 * becomes a RuntimeException with a localized message. Other exceptions are logged, not
	 * rethrown, and the connection is returned for the caller to read.
	 */
	private static HttpURLConnection postRequest(HttpURLConnection connection, String postData, Context context) throws IOException {
		if (connection instanceof HttpsURLConnection) {
			try {
				((HttpsURLConnection) connection).setSSLSocketFactory(createSslSocketFactory(context));
			} catch (SslSetupException e) {
				throw new IOException(e);
			}
		}
		OutputStreamWriter writer = null;
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);

			sRequestDecorator.decorate(connection, context);

			connection.setUseCaches(false);

			if (postData != null) {
				// OutputStreamWriter uses the platform default charset, which is UTF-8 on Android.
				writer = new OutputStreamWriter(connection.getOutputStream());
				writer.write(postData);
				writer.flush();
				writer.close();				
			}
		} catch (MalformedURLException e) {
			throw new RuntimeException(
					context.getString(StringResourceIds.error_typo_in_url), e);
		} catch (ConnectException ce) {
			Log.e(TAG, "Connect Exception : ", ce);
		} catch (SSLHandshakeException she) {
			Log.e(TAG, "SSL exception", she);
		} catch (IOException e) {
			Log.e(TAG, "post request IO error", e);
		} catch (Exception e) {
			Log.e(TAG, "error", e);
		} finally {
			if (writer != null) {
				writer.close();				
			}
		}
		return connection;
	}
	
	/**
	 * Same sequence as postRequest but with PUT. It has no ConnectException branch, so connect
	 * failures land in the generic IOException log. acceptEula sends its form body through it.
	 */
	public static HttpURLConnection putRequest(HttpURLConnection connection, String postData, Context context) throws IOException {
		if (connection instanceof HttpsURLConnection) {
			try {
				((HttpsURLConnection) connection).setSSLSocketFactory(createSslSocketFactory(context));
			} catch (SslSetupException e) {
				throw new IOException(e);
			}
		}
		OutputStreamWriter writer = null;
		try {
			connection.setRequestMethod("PUT");
			connection.setDoOutput(true);

			sRequestDecorator.decorate(connection, context);
			connection.setUseCaches(false);

			if (postData != null) {
				writer = new OutputStreamWriter(connection.getOutputStream());
				writer.write(postData);
				writer.flush();
				writer.close();				
			}
		} catch (MalformedURLException e) {
			throw new RuntimeException(
					context.getString(StringResourceIds.error_typo_in_url), e);
		} catch (SSLHandshakeException she) {
			Log.e(TAG, "SSL exception", she);
		} catch (IOException e) {
			Log.e(TAG, "post request IO error", e);
		} catch (Exception e) {
			Log.e(TAG, "error", e);
		} finally {
			if (writer != null) {
				writer.close();				
			}			
		}
		return connection;
	}
	
	/**
	 * Reads the stream line by line and appends "\n" after each line, so "a\r\nb" becomes
	 * "a\nb\n". Line endings are normalised and a trailing newline is added whenever any line was
	 * read. The input stream is closed in the finally block. A read error returns whatever was
	 * collected so far.
	 */
	public static String convertStreamToString(InputStream is) {
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();
	    String line = null;
	    try {
	        while ((line = reader.readLine()) != null) {
	            sb.append(line + "\n");
	        }
	    } catch (IOException e) {
	        Log.e(TAG, "convertStreamToString IO error", e);
	    } finally {
	        try {
	            is.close();
	        } catch (IOException e) {
	    		Log.e(TAG, "convertStreamToString error", e);
	        }
	    }
	    return sb.toString();
	}
	
	/**
	 * Uncached variant: the request is sent with Cache-Control max-age=0.
	 */
	protected static String requestObject(String urlString, Context context) {
		return requestObjectWithCache(urlString, context, false);
	}

	/**
	 * Performs a GET, the default method, on an instrumented connection with the connect timeout
	 * and caching enabled, and returns readResponse's body. A timeout becomes
	 * SOCKET_TIME_OUT_EXCEPTION. Other IOExceptions go to NetworkException.checkException. A
	 * NetworkException from readResponse propagates to the caller. An SSL setup failure is only
	 * logged and the method returns null.
	 */
	protected static String requestObjectWithCache(String urlString,
												  Context context, boolean objectCached) {
		String response = null;
		HttpURLConnection connection = null;
		try {
			URLConnection con = new URL(urlString).openConnection();
			// Firebase Performance wraps the connection so request timing is recorded. The cast
			// holds because the wrapper keeps the HTTP connection type.
			connection = (HttpURLConnection) com.google.firebase.perf.network.FirebasePerfUrlConnection.instrument(
					con);
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setUseCaches(true);

			sRequestDecorator.decorate(connection, context);

			if (connection instanceof HttpsURLConnection) {
				((HttpsURLConnection) connection).setSSLSocketFactory(createSslSocketFactory(context));
			}

			if (!objectCached) {
				// max-age=0 makes an HTTP cache revalidate with the server instead of serving a
				// stored copy. addRequestProperty keeps any Cache-Control value already set by the
				// decorators.
				connection.addRequestProperty("Cache-Control", "max-age=0");
			}
			response = readResponse(context, connection);
		} catch (MalformedURLException e) {
			throw new RuntimeException(
					context.getString(StringResourceIds.error_typo_in_url), e);
		} catch (IOException e) {
			Log.e(TAG, "requestObject IO error", e);
			// SocketTimeoutException is an IOException subclass, so it has to be picked out here
			// before the generic check.
			if (e instanceof SocketTimeoutException) {
				throw new NetworkException(NetworkException.ErrorType.SOCKET_TIME_OUT_EXCEPTION, context);
			}
			NetworkException.checkException(e, context);
		} catch (NetworkException e) {
			if (objectCached || e.getErrorType() != NetworkException.ErrorType.NO_INTERNET_CONNECTION) {
				throw e;
			} else {
				throw (e);
			}
		} catch (SslSetupException e) {
			Log.e(TAG, "Initialize SSL exception: ", e);
		}
		// Stays null when SSL setup failed or when the IOException handling returns without
		// throwing.
		return response;
	}

    /**
     * True if the active network is connected or connecting. Otherwise it falls back to the Wi-Fi
     * network's isConnected state. getNetworkInfo can return null, for example on devices without
     * Wi-Fi, hence the null check.
     */
    public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        if (!isConnected) {
        	Log.d(TAG, "isConnected_false = " + isConnected);
        	NetworkInfo nInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        	if (nInfo != null) {
        		isConnected = nInfo.isConnected();
        	}
        }
		return isConnected;
	}
	
	/**
	 * Sends a GET to the heartbeat URL, with the identifiers and a diagnosis JSON passed as
	 * request headers, and returns the response body. Any Exception, including a NetworkException
	 * from readResponse, is caught and turned into the string imei + "\n" + message. Callers
	 * therefore get text instead of an exception.
	 */
	public static String sendHeartBeat(Context context) {
		String imei = AccountHelper.getImei(context);
		String urlHeartBeat = getHeartbeatUrl(context);

		Log.d(TAG, "sendHeartBeat for: " + imei);

		String result;
		try {
			URL url = new URL(urlHeartBeat);
			HttpURLConnection connection = (HttpURLConnection) com.google.firebase.perf.network.FirebasePerfUrlConnection.instrument(
					url.openConnection());
			if (connection instanceof HttpsURLConnection) {
				try {
					((HttpsURLConnection) connection).setSSLSocketFactory(createSslSocketFactory(context));

					
				} catch (SslSetupException e) {
					throw new IOException(e);
				}
			}			
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setUseCaches(true);
			connection.setRequestProperty("token", imei);

			String userID = SessionManager.loadUserId(context);
			String tgtID = AccountHelper.getUserId(context);

			connection.setRequestProperty("userID", userID);
			connection.setRequestProperty("tgtID", tgtID);
			String diagnosis = TripManager.getInstance(context).getStatusJson(context);
			// A raw newline would end the header line, so the multi-line status JSON is flattened
			// with tabs before it is sent as one header value.
			connection.setRequestProperty("diagnosis", diagnosis.replace("\n", "\t"));
			result = readResponse(context, connection);
		} catch (Exception e) {
			Log.e(TAG, "heartbeat error", e);
			result = imei + "\n" + e.getMessage();
		}		
		return result;
	}
	
	/**
	 * Posts the three credential fields as a form and returns the status code. A blank user name
	 * is sent as "". For a 400, readResponse returns the error body, since 400 falls in its
	 * generic 4xx branch. If that body contains "Username already exists", the call throws
	 * LOGIN_AUTH_FAIL. readResponse throws instead when the invite accept flag is set.
	 */
	@Deprecated
	public static int changeCredentials(Context context, String userName, String currentPassword, String newPassword) throws NetworkException, IOException {
		Pair<String, String>[] postData = new Pair[3];
		postData[0] = new Pair<String, String>("currentPassword", currentPassword);
		postData[1] = new Pair<String, String>("newPassword", newPassword);
		postData[2] = new Pair<String, String>("newUsername", org.apache.commons.lang3.StringUtils.defaultIfBlank(userName, ""));
		HttpURLConnection connection = null;
		int responseCode = -1;
		// Produces the base URL followed by "apis/user/v1.0/changeCredentials".
		String urlString = String.format(getBaseUrl(context) + "%s", URL_PASSWORD);
		URL url = new URL(urlString);
		connection = (HttpURLConnection) com.google.firebase.perf.network.FirebasePerfUrlConnection.instrument(
				url.openConnection());
		postForm(connection, postData, context);
		String response = ApiClient.readResponse(context, connection);
		responseCode = connection.getResponseCode();
		Log.d(TAG, "Response code " + responseCode + " for request " + urlString);
		if (responseCode == BAD_REQUEST_ERROR) {
			if (response.contains("Username already exists")) {
				/** Reported as a login auth failure. **/
				throw new NetworkException(NetworkException.ErrorType.LOGIN_AUTH_FAIL);
			}
		}
		return responseCode;
	}
	
	
	/**
	 * Uncached GET of the profile endpoint through requestObject; returns null under the same
	 * conditions as requestObjectWithCache.
	 */
	@Deprecated
	public static String getProfile(Context context) {
		String urlString = String.format(getBaseUrl(context) + "%s", URL_PROFILE);
		return requestObject(urlString, context);
	}

	
	/**
	 * Only builds the URL; nothing is sent. The partner id is inserted as given, between "users/"
	 * and "/eula".
	 */
	public static String getEulaUrl(Context context, String partnerId) {
		return getBaseUrl(context) + "api/v2/users/" + partnerId + "/eula";
	}

	/**
	 * Returns -1 without any network call when accepted is false. Otherwise it PUTs the form
	 * "action=accept_eula" to the update URL and returns the status code. An IOException goes to
	 * checkException, and 0 is returned if that does not throw. The finally block disconnects
	 * whenever a connection was opened, including on the early return.
	 */
	@Deprecated
	public static int acceptEula(Context context, boolean accepted) {
		
		HttpURLConnection connection = null;
    	int responseCode;
		try {
			
			if (!accepted) {
				return -1;
			}
			Pair<? extends CharSequence, ? extends CharSequence>[] postData = new Pair[1];
			postData[0] = new Pair<String, String>("action", "accept_eula");
			
			URL url = getUpdateUrl(context);
			connection = (HttpURLConnection) com.google.firebase.perf.network.FirebasePerfUrlConnection.instrument(url.openConnection());
			putRequest(connection, encodeParams(postData), context);
			responseCode = connection.getResponseCode();
		} catch (IOException e) {
			NetworkException.checkException(e, context);
			return 0;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return responseCode;
	}
	
	/**
	 * Builds "<base>/ipaid/apis/user/v1.0/update" from getBaseUrl and VERSION. A malformed result
	 * becomes a RuntimeException, so callers never see MalformedURLException.
	 */
	private static URL getUpdateUrl(Context context) {
		URL url;
		String urlString = String.format(Locale.US, "%sapis/user/%s/update",  getBaseUrl(context), VERSION); 
		try {
			url = new URL(urlString);
		} catch (MalformedURLException e) {
			throw new RuntimeException("developer typo in URL", e);
		}
		return url;
	}
	
	/**
	 * Settings key B followed by "/ipaid/". This is the prefix for every relative path in this
	 * class except the heartbeat.
	 */
	public static String getBaseUrl(Context context) {
		return AppConfig.getInstance(context).getSettingsKeyB() + IPAID;
	}

	/**
	 * The heartbeat uses settings key A with "/hb" and not the IPAID base, so the two settings can
	 * point at different hosts.
	 */
	private static String getHeartbeatUrl(Context context) {
		return AppConfig.getInstance(context).getSettingsKeyA() + "/hb";
	}

	public static String getPrivacyPolicyUrl(Context context) {
		// The final path segment is read from a string resource, so the content key follows the
		// resources chosen for the device's configuration.
		String urlString = getBaseUrl(context) + "api/v2/system/i18nContent/" + context.getResources().getString(StringResourceIds.privacy_policy_resource_key);
		return urlString;
	}
	
	public static String getTrialMarketingUrl(Context context) {
		String urlString = getBaseUrl(context) + "api/v2/system/i18nContent/" + context.getResources().getString(StringResourceIds.trial_marketing_material_key);
		return urlString;
	}
	
	public static String getMarketingMaterialUrl(Context context) {
		String urlString = getBaseUrl(context) + "api/v2/system/i18nContent/" + context.getResources().getString(StringResourceIds.marketing_material_key);
		return urlString;
	}
	
	public static String getActivationAgreementUrl(Context context) {
		String urlString = getBaseUrl(context) + "api/v2/system/i18nContent/mobileApp.activation.agreement.terms";
		return urlString;
	}
	
	/**
	 * Calling getResponseCode sends the request. 200 and 201 return the UTF-8 body. 204 returns
	 * "[]". 401, 501, 409, 403, 422 and 500 throw a NetworkException of a matching type. A 503
	 * throws a maintenance error carrying the error body. Any other 4xx or 5xx returns the error
	 * body as if it were a response. Codes outside these, such as 3xx, leave the result null.
	 * NetworkException is unchecked and not an IOException, so it passes through the catch blocks
	 * after the finally block has disconnected.
	 */
	protected static String readResponse(Context activityContext, HttpURLConnection connection) {
		String response = null;			
		try {
			String connectionURL = connection.getURL().toString();
			/** initiate call **/
			int responseCode = connection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
				// Commons IO reads the whole body as UTF-8.
				response = org.apache.commons.io.IOUtils.toString(connection.getInputStream(), org.apache.commons.io.Charsets.UTF_8);
			} else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
				throw new NetworkException(ErrorType.SERVICE_TICKET_EXPIRED, activityContext);
			} else if(responseCode == HttpURLConnection.HTTP_UNAVAILABLE) {
				try {
					String errorMsg = org.apache.commons.io.IOUtils.toString(connection.getErrorStream(), org.apache.commons.io.Charsets.UTF_8);
					throw new NetworkException(ErrorType.SERVER_MAINTENANCE_IN_PROGRESS, activityContext, errorMsg);
				} catch (IOException e) {
					// an unreadable error stream is handled as a timeout
					throw new SocketTimeoutException("failed to connect to " + connectionURL + " after " + CONNECT_TIMEOUT + "ms");
				}
			} else if (responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
				// A JSON empty array, so callers that parse a list get zero items instead of a
				// null or empty string.
				response = "[]";
			} else if (responseCode == HttpURLConnection.HTTP_NOT_IMPLEMENTED) {
				throw new NetworkException(ErrorType.SERVER_FEATURE_NOT_IMPLEMENTED);
			} else if (responseCode == HttpURLConnection.HTTP_CONFLICT) {
				//Case 409: EULA not accepted. The main screen hears this and asks for it.
				if (activityContext != null) {
					// LocalBroadcastManager delivers only within this process. With a null context
					// the broadcast is skipped, but the exception is still thrown.
					androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activityContext)
							.sendBroadcast(new android.content.Intent("com.melriro.telematics.ACTION_TERMS_AND_CONDITIONS_NOT_ACCEPTED"));
				}
				throw new NetworkException(ErrorType.EULA_NOT_ACCEPTED);
			} else if(responseCode == HttpURLConnection.HTTP_FORBIDDEN){
				//Case 403: forbidden
				Log.d(TAG, "Received 403");
				throw new NetworkException(ErrorType.FORBIDDEN);
			} else if (responseCode == 422 || responseCode == 500) {
				//Case 500: Internal server error
				String errorMsg = org.apache.commons.io.IOUtils.toString(connection.getErrorStream(), org.apache.commons.io.Charsets.UTF_8);
				throw new NetworkException(ErrorType.OTHER, activityContext, errorMsg);
			} else if ((responseCode >= 400) && responseCode < 600) {
				// Static flag set outside this class. It is cleared before throwing, so only the
				// first 4xx or 5xx response in this branch after it is set becomes an exception
				// carrying the error body.
				if(InviteViewHolder.acceptClicked){
					InviteViewHolder.acceptClicked = false;
					String errorMsg = org.apache.commons.io.IOUtils.toString(connection.getErrorStream(), org.apache.commons.io.Charsets.UTF_8);
					throw new NetworkException(ErrorType.OTHER, activityContext, errorMsg);
				}
				/**
				 * Other error codes between 400 and 599 return the error stream content.
				 */
				response = org.apache.commons.io.IOUtils.toString(connection.getErrorStream(), org.apache.commons.io.Charsets.UTF_8);
			}
		} catch (MalformedURLException e) {
			throw new RuntimeException("developer typo in URL", e);
		} catch (SocketTimeoutException e) {
			if (connection != null && connection.getURL() != null) {
				Log.e(TAG, "Request timed out " + connection.getURL().toString());
			} else {				
				Log.e(TAG, "Request timed out " + connection);
			}
			// Catches timeouts from getResponseCode and the unreadable-503 case thrown above, and
			// turns both into SOCKET_TIME_OUT_EXCEPTION.
			throw new NetworkException(ErrorType.SOCKET_TIME_OUT_EXCEPTION, activityContext);
		} catch (SSLHandshakeException she) {
			Log.e(TAG, "Certificate expired", she);
			// Handshake failures are logged and then passed to the shared exception mapping like
			// other IOExceptions.
			NetworkException.checkException(she, activityContext);
		} catch (IOException e) {
			Log.e(TAG, "requestObject IO error", e);
			NetworkException.checkException(e, activityContext);
		} finally {
			connection.disconnect();
		}
		return response;
	}

	/**
	 * Asks Google Play Services to update the security provider, logging rather than throwing on
	 * its failures. A NullPointerException is swallowed only when the build fingerprint is
	 * "robolectric"; otherwise it is rethrown. On SDK 21 and below it then installs a wrapped
	 * default TLS factory as the process-wide HTTPS default. For example, SDK 21 gets the wrapper
	 * and SDK 22 returns early.
	 */
	public static void installSecurityProvider(Context context){
		try {
			ProviderInstaller.installIfNeeded(context);
		} catch (GooglePlayServicesRepairableException e) {
			// Indicates that Google Play Services is out of date, disabled, etc.
			e.printStackTrace();
		} catch (GooglePlayServicesNotAvailableException e) {
			// Indicates a non-recoverable error; the ProviderInstaller is not able
			// to install an up-to-date Provider.
			Log.e("SecurityException", "Google Play Services not available.");
		} catch (NullPointerException ne) {
			if (android.os.Build.FINGERPRINT.equals("robolectric")) {
				// Robolectric throws NPE
				Log.d(TAG, "not installing Google Play Services for Robolectric test");
			} else {
				throw ne;
			}

		}
		if(Build.VERSION.SDK_INT > 21){	//The wrapped default socket factory is only set up to API 21
			return;
		}
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			// Null arguments select the default key managers, trust managers and random source, so
			// this trusts the system CAs, unlike createSslSocketFactory.
			sslContext.init(null, null, null);
			HttpsURLConnection.setDefaultSSLSocketFactory(new SslSocketFactoryWrapper(sslContext.getSocketFactory()));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Builds a new factory on every call. The key store starts empty and is filled only with the
	 * listed asset certificates, so a server chain must lead to one of them; system CAs are not
	 * included. No key managers are given, so no client certificate is offered. Any security or
	 * read failure is thrown as SslSetupException.
	 */
	public static SSLSocketFactory createSslSocketFactory(Context context) {
		SSLSocketFactory sslSocketFactory = null;
		try {
			// Load CAs from the bundled asset files
			final CertificateFactory cf = CertificateFactory.getInstance("X.509");
			AssetManager assetManager = context.getAssets();
			// Create a KeyStore containing our trusted CAs
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with nulls initialises an empty key store; setCertificateEntry throws on a
			// key store that was never loaded.
			keyStore.load(null, null);
			for (String certificate: certificateList) {

				InputStream caInput = new BufferedInputStream(assetManager.open(certificate));
				try {
					final Certificate ca = cf.generateCertificate(caInput);
					keyStore.setCertificateEntry(certificate, ca);
				} finally {
					// Closes each asset stream even when parsing fails, before the exception
					// leaves the loop.
					caInput.close();
				}
			}
			// Create a TrustManager that trusts the CAs in our KeyStore
			final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(keyStore);

			// Create an SSLContext that uses our TrustManager
			try {
				SSLContext sslContext = SSLContext.getInstance("TLS");
				sslContext.init(null, tmf.getTrustManagers(), null);
				// Wrapped in the same SslSocketFactoryWrapper that installSecurityProvider uses
				// for the default factory.
				sslSocketFactory = new SslSocketFactoryWrapper(sslContext.getSocketFactory());
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				throw new SslSetupException(e);
			} catch (KeyManagementException e) {
				e.printStackTrace();
				throw new SslSetupException(e);
			}

		} catch (GeneralSecurityException gse) {
			Log.d(TAG, "GeneralSecurityException: " + gse);
			throw new SslSetupException(gse);
		} catch (IOException ioe) {
			Log.e(TAG, "Cannot read certificate : " + ioe);
			throw new SslSetupException(ioe);
		}
		return sslSocketFactory;
	}

	/**
	 * For user id "u1" and token "t9" this returns base + "api/v2/users/u1/devices/t9". Both
	 * values are inserted as given.
	 */
	public static String getDeviceNotificationUrl(Context context, String token) {
		String urlString;
		String userId = SessionManager.loadUserId(context);

		String subUrl = String.format(Locale.US, URL_CREATE_PUSH_NOTIFICATION, userId, token);
		urlString = String.format(Locale.US, "%s%s", ApiClient.getBaseUrl(context), subUrl);
		return urlString;
	}

	/**
	 * Builds its URL from the same template and inputs as getDeviceNotificationUrl.
	 */
	public static String getDeviceNotificationUrlForPhone(Context context, String token) {
		String urlString;
		String userId = SessionManager.loadUserId(context);

		String subUrl = String.format(Locale.US, URL_CREATE_PUSH_NOTIFICATION, userId, token);
		urlString = String.format(Locale.US, "%s%s", ApiClient.getBaseUrl(context), subUrl);
		return urlString;
	}
	
	/**
	 * Returns 0.5 for any URL containing "mockdata". Otherwise it returns the first
	 * "/v<digits>[.<digit>]/" segment as a double. For example, "apis/account/v1.0/profile" gives
	 * 1.0 and "api/v2/users" gives 2.0. "/v1.25/" does not match because only one decimal digit
	 * may precede the slash. A URL with no match returns 0.
	 */
	public static double parseApiVersion(String url) {
		if (url.contains("mockdata")) {
			return 0.5;
		}
		Pattern pattern = Pattern.compile("\\/v(\\d+(\\.\\d)?)\\/");
		Matcher matcher = pattern.matcher(url);

		if (matcher.find()) {
		  String versionStr = matcher.group(1);
		  if (versionStr.contains("/")) {
			  versionStr = versionStr.replaceAll("/", "");
		  }
		  return Double.valueOf(versionStr);
		}
		return 0;
	}

	/**
	 * CookieManager.getDefault is the inherited CookieHandler.getDefault. If no process-wide
	 * handler exists, it installs a CookieManager with the default in-memory store, which keeps
	 * cookies only for the life of the process, and accepts every cookie. It then returns
	 * whichever handler is installed.
	 */
	public static CookieHandler getCookieHandler() {
		if (CookieManager.getDefault() == null) {
			CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
		}

		return CookieHandler.getDefault();
	}

	/**
	 * Run once at start-up: installs the cookie handler that keeps the session cookie, so every
	 * connection sends it back to the server.
	 */
	public static void configure() {
		getCookieHandler();
	}

	/**
	 * Logs the URL of a request about to be sent, so it is known even when the call throws.
	 */
	public static void setLastUrl(String url) {
		Log.d(TAG, "request: " + url);
	}

	/**
	 * Writes a multipart/form-data POST body: one part per form field, then an optional file part,
	 * then the closing boundary. SslSetupException is not an IOException, so an SSL setup failure
	 * falls into the generic catch and is only logged. Like the other helpers, it returns the
	 * connection for the caller to read.
	 */
	public static HttpURLConnection postMultipart(HttpURLConnection connection,
		Pair<String, String>[] postData, final String filePartFileName, final String filePartContentType, final File fileToUpload, Context context) throws IOException {
		DataOutputStream dsos = null;
		try {

		    
		    if (connection instanceof HttpsURLConnection) {
				((HttpsURLConnection)connection).setSSLSocketFactory(ApiClient.createSslSocketFactory(context));
			}
			connection.setRequestMethod("POST");
			// The boundary suffix is the current time in hex; for example, a time value of 255
			// would give "ff". The boundary must not occur inside any part's content.
			String boundary = "------------------------------------------------" + Long.toHexString(System.currentTimeMillis()); // Unique boundary from the current time.
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			connection.setDoOutput(true); // Triggers POST.

 			sRequestDecorator.decorate(connection, context);
			connection.setUseCaches(false);

			// With neither fields nor a file, getOutputStream is never called and the POST has no
			// body.
			if (postData != null || fileToUpload != null) {
				dsos = new DataOutputStream(connection.getOutputStream());

				if (postData != null) {					
					// send form fields
				    for (int i = 0; i < postData.length; i++) {
						// Each field part is "--boundary", CRLF, a Content-Disposition line, a
						// blank line, then the value and CRLF, all encoded as UTF-8 bytes. The
						// name and value are inserted as given.
						dsos.write(new StringWriter()													
							.append("--").append(boundary)
							.append("\r\n")
						    .append("Content-Disposition: form-data; name=\"" + postData[i].first + "\"").append("\r\n")
						    .append("\r\n")
						    .append(postData[i].second)
						    .append("\r\n")
						    .toString().getBytes("UTF-8")
						);
				    }
				}
				
				if (fileToUpload != null) {
					// send multipart data necessary for file up load
				    dsos.write(new StringWriter()
					    .append("--").append(boundary)
					    .append("\r\n")
					    .append("Content-Disposition: form-data; name=\"" + filePartFileName + "\"; filename=\"").append(fileToUpload.getName()).append("\"")
					    .append("\r\n")
					    .append("Content-Type: ").append(filePartContentType)
					    .append("\r\n")
					    .append("\r\n")
					    .toString().getBytes("UTF-8"));
				    InputStream inputStream = null;
				    try {
					    inputStream = new FileInputStream(fileToUpload);
					    // Streams the file in 1024-byte chunks, so large files are never held in
					    // memory whole.
					    byte[] buffer = new byte[1024];
					    int bytesRead = -1;
					    while ((bytesRead = inputStream.read(buffer)) > 0) {
							dsos.write(buffer, 0, bytesRead);
					    }
					    dsos.flush();
				    } finally {
					    if (inputStream != null) {
						try {
						    inputStream.close();
						} catch (IOException e) {
						}
					    }
				    }
				}

				// After the file part a leading CRLF ends its data; field parts already end with one.
				// A trailing "--" after the boundary marks the end of the body.
				dsos.writeBytes(new StringWriter().append(fileToUpload != null ? "\r\n" : "").append("--").append(boundary).append("--").append("\r\n").toString());
			    dsos.flush();
			    dsos.close();
			}
		} catch (MalformedURLException e) {
			throw new RuntimeException(
					context.getString(StringResourceIds.error_typo_in_url), e);
		} catch (IOException e) {
			Log.e(TAG, "post request IO error", e);
		} catch (Exception e) {
			Log.e(TAG, "error", e);
		} finally {
			if (dsos != null) {
				dsos.close();				
			}
		}
		return connection;
	}
}
