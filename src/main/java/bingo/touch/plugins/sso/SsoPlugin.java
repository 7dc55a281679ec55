/*
 * Bridges Cordova calls from JavaScript to an SSO client for password login, logout, token refresh
 * and issuing login and service tickets. execute routes each action name to a handler. The logout,
 * refresh and ticket handlers first read the current Authentication from the MainActivity runtime
 * variables and answer "Authentication is missing" when none is stored, so login must succeed
 * before they can work. Login stores the Authentication, its access token id and the HTTP cookie
 * store, and logout clears the stored Authentication. Each handler uses a newly built SSOClient
 * whose endpoint depends on the activity's debug flag, and results or errors go back through the
 * CallbackContext.
 */
package bingo.touch.plugins.sso;

import android.content.Context;
import android.util.Log;

import bingo.sso.client.android.Authentication;
import bingo.sso.client.android.AuthenticationException;
import bingo.sso.client.android.LogoutException;
import bingo.sso.client.android.SSOClient;
import bingo.sso.client.android.SSOClientBuilder;
import bingo.sso.client.android.SingleSignOnException;
import bingo.sso.client.android.Token;
import bingo.sso.client.android.TokenException;
import bingo.sso.client.android.UserNamePasswordCredentials;
import bingo.sso.client.android.utils.HttpClientUtils;
import bingo.touch.core.MainActivity;
import bingo.touch.core.utils.JsonSerializer;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.http.client.CookieStore;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SsoPlugin extends CordovaPlugin {
    /**
     * Static, so it is shared by all plugin instances; every getSsoClient call overwrites it with
     * the client it just built.
     */
    private static SSOClient ssoClient = null;
    private static String TAG = "SSOPlugin";
    /**
     * Used as the key for the shared-preferences lookup in debug mode and for the activity
     * property otherwise.
     */
    private static String SSO_URL = "ssoServerUrl";
    /**
     * Runtime-variable key for the Authentication object saved by a successful login.
     */
    private static String SSO_AUTHENTICATION = "SSO_AUTHENTICATION";
    private static String SSO_ACCESSTOKEN = "SSO_ACCESSTOKEN";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Action names are compared case-sensitively.
        if (action.equals("login")) {
            ssoLogin(args, callbackContext);
        } else if (action.equals("logout")) {
            ssoLogout(args, callbackContext);
        } else if (action.equals("refreshToken")) {
            ssoRefreshToken(args, callbackContext);
        } else if (action.equals("loginTicket")) {
            ssoLoginTicket(args, callbackContext);
        } else if (action.equals("serviceTicket")) {
            ssoServiceTicket(args, callbackContext);
        } else if (action.equals("isLogined")) {
            isLogined(callbackContext);
        } else {
            // An unrecognized action returns false, so the bridge answers it with "Invalid action".
            return false;
        }
        // True only tells the bridge that the action was recognized; the result itself goes
        // through callbackContext.
        return true;
    }

    public void isLogined(CallbackContext callbackContext) {
        // Login state is sent as the string "true" or "false", not as a boolean; a stored value
        // that is not an Authentication counts as logged out.
        if (getAuthentication() == null) {
            callbackContext.success("false");
        } else {
            callbackContext.success("true");
        }
    }

    public void ssoLogin(JSONArray args, CallbackContext callbackContext) throws JSONException {
        // args[0] must be a JSON object with credential_type; a missing key throws JSONException
        // out of execute.
        JSONObject json = args.getJSONObject(0);
        String credential_type = json.getString("credential_type");
        try {
            // Only "password", in any letter case, is handled; for any other type the method
            // returns without calling callbackContext.
            if (credential_type.equalsIgnoreCase("password")) {
                UserNamePasswordCredentials credentials = new UserNamePasswordCredentials(json.getString("username"), json.getString("password"));
                // Absent flags count as false, so {"get_spec_secret":true} sets only the first
                // flag.
                credentials.markGetAppSpecifiedSecret(json.has("get_spec_secret") && json.getBoolean("get_spec_secret"));
                credentials.markGetServiceTicket(json.has("get_service_ticket") && json.getBoolean("get_service_ticket"));
                // The access token is always requested because its id is read right after login.
                credentials.markGetOauthAccessToken(true);
                try {
                    Authentication auth = getSsoClient().login(credentials);
                    // Authentication, token id and cookie store are all stored before success is
                    // sent, so the next call from JavaScript already sees the session.
                    setAuthentication(auth);
                    setAccessToken(auth.getAccessToken().getId());
                    setCookieStore(HttpClientUtils.cookieStore);
                    // The whole Authentication is serialized to JSON for the JavaScript side.
                    callbackContext.success(JsonSerializer.toJSON(auth));
                } catch (AuthenticationException ee) {
                    ee.printStackTrace();
                    // The error payload is a single-quoted string built around the exception
                    // message.
                    callbackContext.error("{'msg':'" + ee.getMessage() + "'}");
                }
            }
        } catch (AuthenticationException e) {
            Log.e(TAG, e.getMessage());
            callbackContext.error("{'msg':'" + e.getMessage() + "'}");
        }
    }

    public void ssoLogout(JSONArray args, CallbackContext callbackContext) throws JSONException {
        try {
            Authentication auth = getAuthentication();
            if (auth == null) {
                Log.e(TAG, "Authentication is missing");
                callbackContext.error("Authentication is missing");
            } else {
                // The stored Authentication is cleared only after logout returns without
                // LogoutException, so a failed logout keeps the session.
                getSsoClient().logout(auth.getToken());
                setAuthentication(null);
                callbackContext.success("logout success");
            }
        } catch (LogoutException e) {
            Log.e(TAG, e.getMessage());
            callbackContext.error(e.getMessage());
        }
    }

    public void ssoRefreshToken(JSONArray args, CallbackContext callbackContext) throws JSONException {
        try {
            Authentication auth = getAuthentication();
            if (auth == null) {
                Log.e(TAG, "Authentication is missing");
                callbackContext.error("Authentication is missing");
            } else {
                // The new token is set on the fetched Authentication and only its id is returned
                // to the caller.
                Token token = getSsoClient().refreshTokenExpires(auth.getToken());
                auth.setToken(token);
                callbackContext.success(token.getId());
            }
        } catch (TokenException e) {
            Log.e(TAG, e.getMessage());
            callbackContext.error(e.getMessage());
        } catch (AuthenticationException e) {
            Log.e(TAG, e.getMessage());
            callbackContext.error(e.getMessage());
        } catch (SingleSignOnException e) {
            Log.e(TAG, e.getMessage());
            callbackContext.error(e.getMessage());
        }
    }

    public void ssoLoginTicket(JSONArray args, CallbackContext callbackContext) throws JSONException {
        try {
            Authentication auth = getAuthentication();
            if (auth == null) {
                Log.e(TAG, "Authentication is missing");
                callbackContext.error("Authentication is missing");
            } else {
                // The issued ticket is the success payload.
                callbackContext.success(getSsoClient().issueLoginTicket(auth.getToken()));
            }
        } catch (TokenException e) {
            Log.e(TAG, e.getMessage());
            callbackContext.error(e.getMessage());
        } catch (AuthenticationException e) {
            Log.e(TAG, e.getMessage());
            callbackContext.error(e.getMessage());
        } catch (SingleSignOnException e) {
            Log.e(TAG, e.getMessage());
            callbackContext.error(e.getMessage());
        }
    }

    /**
     * AuthenticationException is not caught here; because execute declares only JSONException, it
     * must be unchecked and it propagates out of execute.
     */
    public void ssoServiceTicket(JSONArray args, CallbackContext callbackContext) throws JSONException, AuthenticationException {
        try {
            Authentication auth = getAuthentication();
            if (auth == null) {
                Log.e(TAG, "Authentication is missing");
                callbackContext.error("Authentication is missing");
            } else {
                callbackContext.success(getSsoClient().issueServiceTicket(auth.getToken()));
            }
        } catch (TokenException e) {
            Log.e(TAG, e.getMessage());
            callbackContext.error(e.getMessage());
        } catch (SingleSignOnException e) {
            Log.e(TAG, e.getMessage());
            callbackContext.error(e.getMessage());
        }
    }

    /**
     * A fresh client is built on every call, so a changed endpoint setting takes effect on the
     * next action.
     */
    private SSOClient getSsoClient() {
        SSOClientBuilder client_builder = new SSOClientBuilder();
        String ssoBaseEndpoint = "";
        // In debug mode the server URL comes from the app's shared preferences instead of the config
        if (((MainActivity) this.cordova.getActivity()).getBooleanProperty("IsDebugMode", false)) {
            // Preferences file is named after the package; an unset key yields an empty endpoint.
            ssoBaseEndpoint = this.cordova.getActivity().getSharedPreferences(this.cordova.getActivity().getPackageName(), Context.MODE_PRIVATE).getString(SSO_URL, "");
        } else {
            // Outside debug mode the URL comes from the activity's string property, defaulting to
            // an empty string.
            ssoBaseEndpoint = ((MainActivity) this.cordova.getActivity()).getStringProperty(SSO_URL, "");
        }
        client_builder.setClientId("clientId").setClientSecret("clientSecret").setSsoBaseEndpoint(ssoBaseEndpoint);
        ssoClient = client_builder.build();
        return ssoClient;
    }

    private Authentication getAuthentication() {
        // Returns null both when nothing is stored and when the stored value is of another type.
        Object ret = ((MainActivity) this.cordova.getActivity()).getRuntimeVariable(SSO_AUTHENTICATION, null);
        if (ret instanceof Authentication) {
            return (Authentication) ret;
        }
        return null;
    }

    private void setAuthentication(Authentication auth) {
        ((MainActivity) this.cordova.getActivity()).setRuntimeVariable(SSO_AUTHENTICATION, auth);
    }

    private String getAccessToken() {
        Object ret = ((MainActivity) this.cordova.getActivity()).getRuntimeVariable(SSO_ACCESSTOKEN, null);
        // The cast expects a String or null; any other stored type throws ClassCastException.
        return (String) ret;
    }

    private void setAccessToken(String access_token) {
        ((MainActivity) this.cordova.getActivity()).setRuntimeVariable(SSO_ACCESSTOKEN, access_token);
    }

    /**
     * Stored under a literal key rather than one of the constants above.
     */
    private void setCookieStore(CookieStore cookieStore) {
        ((MainActivity) this.cordova.getActivity()).setRuntimeVariable("OauthCookieObject", cookieStore);
    }
}
