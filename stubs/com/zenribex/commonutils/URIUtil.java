// Stand-in for the vendor utility class com.zenribex.commonutils.URIUtil (only encodePathQuery is
// used): escapes an unescaped URI string.
package com.zenribex.commonutils;

import java.nio.charset.Charset;

public class URIUtil {
    /** Characters that stay as they are: RFC 2396 unreserved and reserved characters. */
    private static final String ALLOWED = "-_.!~*'();/?:@&=+$,";

    /**
     * Percent-encodes (UTF-8) every character of the path and query that is neither unreserved
     * nor reserved, e.g. a space becomes %20 and '%' becomes %25.
     */
    public static String encodePathQuery(String unescaped) {
        StringBuilder sb = new StringBuilder();
        for (byte b : unescaped.getBytes(Charset.forName("UTF-8"))) {
            char c = (char) (b & 0xFF);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || ALLOWED.indexOf(c) >= 0) {
                sb.append(c);
            } else {
                sb.append('%').append(String.format("%02X", b & 0xFF));
            }
        }
        return sb.toString();
    }
}
