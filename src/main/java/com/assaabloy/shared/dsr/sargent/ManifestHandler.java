/*
 * Loads the manifest of the jar this class was loaded from, once at construction, and reads main
 * attributes from it. When the class does not come from a jar, or the connection fails, an empty
 * manifest is used, so both getters then return null.
 */
package com.assaabloy.shared.dsr.sargent;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class ManifestHandler {

	private static final Logger LOGGER = LogManager.getLogger(ManifestHandler.class);

	private Manifest manifest;

	public ManifestHandler() {
		try {

			URL jarURL = this.getClass().getResource("/com/assaabloy/shared/dsr/sargent/ManifestHandler.class");
			URLConnection conn = jarURL.openConnection();

			// Only a jar URL gives a JarURLConnection; a class loaded from a directory gives
			// another connection type.
			if (conn instanceof JarURLConnection) {
				JarURLConnection jurlConn = (JarURLConnection) jarURL.openConnection();
				manifest = jurlConn.getManifest();
			} else {
				LOGGER.warn("No manifest found in jar: " + conn.getURL().toExternalForm());
				manifest = new Manifest();
			}
		} catch (IOException e) {
			LOGGER.error("Failed to create jar connection: " + e.getMessage());
			manifest = new Manifest();
		}
	}

	public String getImplementationVersion() {
		return getManifestAttribute("Implementation-Version");
	}

	public String getImplementationBuild() {
		return getManifestAttribute("Implementation-Build");
	}

	/**
	 * Returns null when the key is absent, rather than an empty string.
	 */
	private String getManifestAttribute(String key) {
		if (manifest != null) {
			Attributes attr = manifest.getMainAttributes();

			if (attr != null && attr.getValue(key) != null) {
				return attr.getValue(key);
			}
		}

		return null;
	}
}
