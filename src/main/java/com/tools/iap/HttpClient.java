/*
 * Blocking HTTP and reflection helpers for the purchase code. execute sends one JSON POST and
 * returns status, reason and body text, waiting for the whole exchange, so Android requires it to
 * run off the main thread. resolveClassName finds the type argument a class gives a named generic
 * interface.
 */
package com.tools.iap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public final class HttpClient {

    /**
     * POSTs the JSON body with the request's headers and timeout. Statuses of 400 and above are
     * returned with the error stream's body.
     */
    public static HttpResponse execute(HttpRequest request) throws IOException {
        // openConnection does not connect yet, so the settings below still take effect.
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            // The same value limits connecting and each read separately, e.g. 30000 ms by default.
            connection.setConnectTimeout(request.timeout);
            connection.setReadTimeout(request.timeout);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            // Applied after Content-Type, so a header of that name in request.headers replaces the
            // default.
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            // A null body throws here, and the finally block still disconnects.
            out.write(request.body.getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            InputStream in = status >= HttpURLConnection.HTTP_BAD_REQUEST
                    ? connection.getErrorStream() : connection.getInputStream();
            // The reason phrase and body are read before the finally block disconnects.
            return new HttpResponse(status, connection.getResponseMessage(), read(in));
        } finally {
            // Runs on success and on any exception, which still propagates to the caller.
            connection.disconnect();
        }
    }

    /**
     * The class name of the type argument with which clazz (or a superclass) implements the
     * generic interface of that simple name; String's when it implements the interface raw, and
     * null when it does not implement it.
     */
    public static String resolveClassName(Class<?> clazz, String interfaceName) {
        // Checks the class itself first, then each superclass; interfaces inherited through other
        // interfaces are not examined. Example: for class A implements Callback<Order>,
        // resolveClassName(A.class, "Callback") returns Order's full name.
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Type type : c.getGenericInterfaces()) {
                if (type instanceof Class && ((Class<?>) type).getSimpleName().equals(interfaceName)) {
                    return String.class.getName();
                }
                if (type instanceof ParameterizedType) {
                    ParameterizedType parameterized = (ParameterizedType) type;
                    // Only the first type argument counts.
                    Type argument = parameterized.getActualTypeArguments()[0];
                    // A wildcard or type-variable argument does not match, so the search goes on.
                    if (((Class<?>) parameterized.getRawType()).getSimpleName().equals(interfaceName)
                            && argument instanceof Class) {
                        return ((Class<?>) argument).getName();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Collects the stream in 4 KB chunks and decodes it as UTF-8 only at the end, so characters
     * split across chunks stay whole.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            // getErrorStream can return null, for instance when the response had no body.
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        while ((length = in.read(buffer)) > 0) {
            out.write(buffer, 0, length);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
