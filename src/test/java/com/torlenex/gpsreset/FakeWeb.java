/*
 * Installs a JVM-wide URL handler that turns every https connection into a fixed 200 response. The
 * body is read from a system property on each getInputStream call, so later serve calls change it.
 * Other protocols get null from the factory and keep their default handlers.
 */
package com.torlenex.gpsreset;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;

/** Test helper: every https request answers 200 with the body a test gives, sent as UTF-8. */
public class FakeWeb {
    // A system property, because the handler is set once per JVM and each sandbox loads this
    // class anew.
    private static final String BODY = "fakeweb.body";

    public static void serve(String body) {
        System.setProperty(BODY, body);
        try {
            // URL.setURLStreamHandlerFactory throws an Error on a second call, which is what the
            // catch below absorbs.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) {
                    return new HttpURLConnection(url) {
                        @Override
                        public void connect() {
                        }

                        @Override
                        public void disconnect() {
                        }

                        @Override
                        public boolean usingProxy() {
                            return false;
                        }

                        @Override
                        public int getResponseCode() {
                            return HTTP_OK;
                        }

                        @Override
                        public InputStream getInputStream() {
                            // The body is sent as UTF-8 bytes, so accented text arrives as
                            // multi-byte sequences that the reader has to decode as UTF-8.
                            return new ByteArrayInputStream(System.getProperty(BODY).getBytes(StandardCharsets.UTF_8));
                        }
                    };
                }
            });
        } catch (Error alreadySet) {
            // An earlier test set it; it reads the new body.
        }
    }
}
