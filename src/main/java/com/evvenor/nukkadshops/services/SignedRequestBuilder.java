/*
 * Builds the signed header set for API requests and interprets the JSON replies. A caller first
 * passes the request's parameters to setHeaders, then calls buildHeaders, which hashes those
 * parameters together with the stored auth key and a millisecond nonce into a SHA-1 signature.
 * handleResponse turns a raw reply into a success flag and reports failures through an
 * OperationCallback.
 */
package com.evvenor.nukkadshops.services;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.ns.arief.R;
import com.evvenor.nukkadshops.services.network.HttpClient;
import com.evvenor.nukkadshops.services.network.UrlEncoder;
import com.evvenor.nukkadshops.util.PrefsHelper;
import com.evvenor.nukkadshops.util.ToastHelper;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SignedRequestBuilder {

    private Context context;
    protected HttpClient client = null;
    /**
     * Parameters the signature is computed over; replaced by setHeaders and sorted in place by
     * computeSignature, so their caller-side order is not kept.
     */
    private final List<NameValuePair> headers = new ArrayList<NameValuePair>();
    private String authKey = "";

    public SignedRequestBuilder(Context aContext) {
        context = aContext;
        client = new HttpClient( aContext );
        // Missing preference yields an empty key, which is then appended to every signature.
        authKey = PrefsHelper.getString( aContext, "authkey", "" );
    }
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        // Case-sensitive prefix test: a model that already names its maker is used alone,
        // otherwise the maker is capitalized and prefixed while the model is kept as given.
        if (model.startsWith(manufacturer)) {
            return capitalizeWords(model);
        } else {
            return capitalizeWords(manufacturer) + " " + model;
        }
    }

    /**
     * Hashes the parameters from setHeaders, not the headers built by buildHeaders; on an encoding
     * or digest failure it returns an empty string instead of throwing.
     */
    private String computeSignature( long nonce ){
        String signature = "";
        try {

            StringBuilder builder = new StringBuilder();

            // Sorting by name with case-sensitive compareTo gives a stable order, so the server
            // can rebuild the same string whatever order the parameters came in.
            Collections.sort(headers, new Comparator<NameValuePair>() {
                @Override
                public int compare(NameValuePair nameValuePair, NameValuePair other) {
                    return nameValuePair.getName().compareTo( other.getName() );
                }
            });

            for ( NameValuePair nvp : headers ){
                String value = nvp.getValue();
                String name = nvp.getName();
                // The auth key entry is left out of the name=value part because the key is
                // appended separately after the parameters.
                if( !name.equalsIgnoreCase("x-nukkad-authentication-key") ) {
                    String encoded = UrlEncoder.encode(value);
                    builder.append(name).append("=").append(encoded).append("&");
                }
            }
            // remove last & character
            if( builder.length() > 0 ){
                builder = builder.deleteCharAt( builder.length() - 1);
            }
            // For parameters a and b, key k and nonce 5, the hashed text is
            // a=<encoded>&b=<encoded>k5 followed by the constant suffix.
            builder.append( authKey ).append( nonce );
            builder.append("API_SIGNATURE_SALT");

            signature = sha1( builder.toString() );

        } catch (UnsupportedEncodingException e) {
            ToastHelper.logDebug("UnsupportedEncodingException");
        } catch (NoSuchAlgorithmException e) {
            ToastHelper.logDebug("NoSuchAlgorithmException");
        }

        return signature;
    }

    private String sha1(String s) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        // Using s.length() as the byte count is correct here because ISO-8859-1 encodes every
        // character as exactly one byte.
        digest.update(s.getBytes("iso-8859-1"),0, s.length());
        byte[] sha1hash = digest.digest();
        return toHex( sha1hash ) ;
    }

    private String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            int nibble = b;
            // The shift binds tighter than the mask, so this takes the high nibble; for byte 0xAF
            // the loop emits a (10-10+97) then f from b & 0xF, giving lowercase hex.
            nibble = nibble >>> 4 & 0xF;
            for (int i = 0; i < 2; i++) {
                if (nibble >= 0 && nibble <= 9) sb.append((char)(nibble + 48));
                else {
                    sb.append((char) (nibble - 10 + 97));
                }
                nibble = b & 0xF;
            }
        }
        return sb.toString();
    }

    private static String capitalizeWords(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder sb = new StringBuilder();
        for (char c : arr) {
            // Only a letter clears the flag, so leading digits do not use it up: "1st gen" becomes
            // "1St Gen".
            if (capitalizeNext && Character.isLetter(c)) {
                sb.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            sb.append(c);
        }
        return sb.toString();
    }
    public ArrayList<NameValuePair> buildHeaders(Context aContext) {
        // The same nonce goes into the signature and the nonce header so the receiver can
        // recompute the hash.
        long nonce = System.currentTimeMillis();
        // Local list shadows the field; the field keeps the signed parameters and is not sent
        // here.
        ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
        BasicNameValuePair signatureValue = new BasicNameValuePair("x-nukkad-signature", computeSignature( nonce ) );
        BasicNameValuePair nonceValue = new BasicNameValuePair("x-nukkad-nonce",nonce + "");
        BasicNameValuePair authkeyValue = new BasicNameValuePair("x-nukkad-authentication-key", authKey );
        // Pipe-separated: device ANDROID_ID, 1, app version string, device name, OS release, 25.
        String deviceDetails = Settings.Secure.getString(aContext.getContentResolver(), Settings.Secure.ANDROID_ID)
                +"|"+"1"+"|"+aContext.getString(R.string.app_version)+"|"+getDeviceName()+"|"+ Build.VERSION.RELEASE+"|"+"25";
        BasicNameValuePair deviceInfo = new BasicNameValuePair("x-nukkad-device-info", deviceDetails );
        String language = PrefsHelper.getString(aContext,"language","en");

        BasicNameValuePair languageNameValuePair = new BasicNameValuePair("Accept-Language", language );
        headers.add(signatureValue);
        headers.add(nonceValue);
        headers.add(authkeyValue);
        headers.add(deviceInfo);
        headers.add(languageNameValuePair);
        return headers;
    }


    public void setHeaders(List<? extends NameValuePair> aHeaders ){
        headers.clear();
        if ( aHeaders != null && aHeaders.size() > 0 ) {
            headers.addAll(aHeaders);
        }
        // Rereading the key picks up one saved after this builder was constructed.
        authKey = PrefsHelper.getString( context, "authkey", "" );
    }

    /**
     * A true response returns without calling the callback, so the caller must report success
     * itself.
     */
    public boolean handleResponse( int status, String responseString, OperationCallback callback ) {

        int statusCode = 0;
        boolean aSuccess = false;
        String message = "";

        if ( responseString == null ){
            if ( callback != null ) {
                callback.operationComplete(aSuccess, status, message);
            }
            return aSuccess;
        }

        try {
                JSONObject jObj = new JSONObject(responseString);
                aSuccess = jObj.getBoolean("response");
                if (!aSuccess) {
                    if (jObj.has("message")) {
                        if (jObj.has("status_code")) {
                            statusCode = jObj.getInt("status_code");
                        } else {
                            // -5 marks a failure reply that gave a message but no status code.
                            statusCode = -5;
                        }

                        if ( callback != null ) {
                            // The message is read only when a callback exists, so a null callback
                            // skips that lookup.
                            message = jObj.getString("message");
                            callback.operationComplete(aSuccess, statusCode, message);
                        }
                    } else {
                        if ( callback != null ) {
                            callback.operationComplete(aSuccess, -5, "");
                        }
                    }
                }
        } catch (JSONException e) {
            e.printStackTrace();
            if ( callback != null ) {
                callback.operationComplete(aSuccess, -5, "");
            }
        }

        return aSuccess;
    }


}
