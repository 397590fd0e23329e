package org.velmeno.stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

/**
 * Stand-in for the regional forecast servers, which can't be reached here. Once installed, every
 * http and https URL of this JVM is answered from the folder named by the system property
 * "feeds": the file <folder>/<host><path>, with "?<raw query>" appended when the URL has one.
 * A missing file fails as a server's 404 does, with a FileNotFoundException.
 */
public class FeedServer {
	public static final String FOLDER = "feeds";

	/**
	 * The JVM takes one factory only; Robolectric loads this class again per configuration, so a
	 * later call finds the factory already in place and leaves it.
	 */
	public static void install() {
		try {
			URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
				public URLStreamHandler createURLStreamHandler(String protocol) {
					return protocol.equals("http") || protocol.equals("https") ? new Handler() : null;
				}
			});
		} catch (Error alreadyInstalled) {
		}
	}

	static class Handler extends URLStreamHandler {
		@Override
		protected URLConnection openConnection(URL url) {
			return new URLConnection(url) {
				@Override
				public void connect() {
				}

				@Override
				public InputStream getInputStream() throws IOException {
					String name = url.getHost() + url.getPath();
					if (url.getQuery() != null) {
						name = name + "?" + url.getQuery();
					}
					return new FileInputStream(new File(System.getProperty(FOLDER), name));
				}
			};
		}
	}
}
