/*
 * Stores and loads raw settings bytes as one file per profile, source and driver, in the
 * application user directory from CaptureStateManager. A lazily created singleton fronts the
 * paired load and save calls, which share buildFilename.
 */
package oracle.oddc.client.profile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import oracle.oddc.client.CaptureStateManager;

public class ProfileSettingsManager {

	private static ProfileSettingsManager INSTANCE = null;

	private ProfileSettingsManager() {

	}

	public static ProfileSettingsManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new ProfileSettingsManager();
		}
		return INSTANCE;
	}

	private String buildFilename(String profileID, String driverName, String sourceName) {
		String filename = profileID + "_" + sourceName + "_" + driverName + ".config";
		// Characters not allowed in Windows file names become underscores: profile "A/B", source
		// "S:1" and driver "D" give "A_B_S_1_D.config". The source comes before the driver even
		// though the parameter order is driver then source.
		filename = filename.replaceAll("[?:\\\\/*\"<>|]", "_");
		return filename;
	}

	public byte[] loadProfileSettings(String profileID, String driverName, String sourceName) throws IOException {
		String filename = buildFilename(profileID, driverName, sourceName);
		return loadSettings(filename);
	}

	/**
	 * A missing file yields an empty array, not null; a single read call fills the buffer sized
	 * from the file length.
	 */
	private byte[] loadSettings(String filename) throws IOException {
		byte[] settings = new byte[0];
		{
			String path = CaptureStateManager.getApplicationUserPath();
			File file = new File(path, filename);
			if (file.exists()) {
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(file);
					settings = new byte[(int) file.length()];
					fis.read(settings);
				} finally {
					if (fis != null) {
						fis.close();
					}
				}
			}
		}
		return settings;
	}

	public void saveProfileSettings(String profileID, String driverName, String sourceName, byte[] settings) throws IOException {
		String filename = buildFilename(profileID, driverName, sourceName);
		saveSettings(filename, settings);
	}

	private void saveSettings(String filename, byte[] settings) throws IOException {
		String path = CaptureStateManager.getApplicationUserPath();
		File file = new File(path, filename);
		FileOutputStream fos = null;

		try {
			// Opening the stream replaces any existing file for this key.
			fos = new FileOutputStream(file);
			fos.write(settings);
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
	}

}
