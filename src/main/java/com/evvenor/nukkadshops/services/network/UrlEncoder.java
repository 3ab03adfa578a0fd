package com.evvenor.nukkadshops.services.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Form encoding in UTF-8, the same as the request body. A null value is encoded as "".
 */
public class UrlEncoder {

    public static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }
}
