/*
 * Builds OkHttp interceptors for the SDK's API client. One adds Accept, Api-Key and, when
 * available, an x-kontakt-agent header to each request; two log traffic; one percent-encodes pipe
 * characters in request URLs. Each factory returns an independent interceptor with no shared
 * state, and kontaktAgentHeader is recomputed on every request.
 */
package com.kontakt.sdk.android.common.util;

import android.os.Build;
import android.util.Log;

import com.kontakt.sdk.android.cloud.util.StringUtils;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

public class ApiUtils {

    public static Interceptor commonHeadersInterceptor(final String apiKey, final int apiVersion) {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();

                // header() replaces any value of the same name already set by the caller; e.g.
                // apiVersion 10 yields "application/vnd.com.kontakt+json;version=10".
                Request.Builder builder = request.newBuilder()
                        .header("Accept", "application/vnd.com.kontakt+json;version=" + apiVersion)
                        .header("Api-Key", apiKey)
                        .method(request.method(), request.body());

                String kontaktagent = kontaktAgentHeader();
                if (kontaktagent != null) {
                    builder.header("x-kontakt-agent", kontaktagent);
                }

                return chain.proceed(builder.build());
            }
        };
    }

    public static Interceptor httpLoggingInterceptor() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // BODY level logs request and response lines, headers and full bodies.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        return interceptor;
    }

    public static Interceptor loggingInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Response response = chain.proceed(request);

                String content = response.body().string();

                Log.d("com.kontakt.sdk.android", String.format("raw JSON request is: %s %s", request.toString(), request.url())); //NON-NLS
                Log.d("com.kontakt.sdk.android", String.format("raw JSON response is: %s", content));

                return response.newBuilder().body(ResponseBody.create(response.body().contentType(), content)).build();
            }
        };
    }

    public static Interceptor forbiddenCharsEncodingInterceptor() {
        return chain -> {
            final Request request = chain.request();
            // Only "|" is rewritten, to %7C, both in the log text and in the forwarded URL; e.g.
            // "uid=a|b" becomes "uid=a%7Cb".
            Log.d("com.kontakt.sdk.android", "Encoding pipes inside " + request.url() + " -> " + request.url().toString().replace("|", "%7C")); //NON-NLS
            return chain.proceed(request.newBuilder()
                    .url(request.url().toString().replace("|", "%7C"))
                    .build());
        };
    }

    /**
     * Builds the value of the x-kontakt-agent header.
     *
     * @return the header value, or null if it is not ASCII printable.
     */
    private static String kontaktAgentHeader() {
        int sdkint = Build.VERSION.SDK_INT;
        // E.g. SDK_INT 30 gives "sdk-7.0.7-Android-30"; some default locales format %d with
        // non-ASCII digits, which the check below rejects so the header is omitted.
        String dottedVersion = String.format(
                Locale.getDefault(), "sdk-%s-Android-%d", "7.0.7", sdkint); //NON-NLS
        if (!StringUtils.isAsciiPrintable(dottedVersion)) {
            return null;
        }
        return dottedVersion;
    }
}
