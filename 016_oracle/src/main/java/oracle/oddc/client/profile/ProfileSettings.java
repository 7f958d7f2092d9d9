/*
 * Holds per-profile capture options (an opaque driver settings byte array plus new-batch and
 * separator-sheet flags) and turns the whole object into bytes and back with Java serialization.
 * deserializeFromByteArray reverses serializeToByteArray and gives a default instance for null or
 * empty input. On a 64-bit JVM it hands the bytes to Settings64BitDeserializer instead of reading
 * them itself.
 */
package oracle.oddc.client.profile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import oracle.oddc.client.data.ClientProfile;
import oracle.oddc.client.util.Settings64BitDeserializer;
import oracle.oddc.client.util.VMUtil;

public class ProfileSettings implements Serializable {

	/**
	 * Keeping this at 1L lets ObjectInputStream read byte arrays written earlier; changing it, or
	 * making incompatible field changes, makes readObject fail on them.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * The setter stores and the getter returns the same array reference with no copy, so a caller
	 * that mutates it changes these settings.
	 */
	private byte[] iceDriverSettings;
	
	// New Batch Settings
	private boolean appendToExistingDocument;
	private boolean createSingleDocument;
	private boolean captureOnePageOnly;
	/**
	 * A new instance starts with VARIABLE_PAGES; the other new-batch flags start false and the
	 * threshold starts at 0.
	 */
	private ClientProfile.DocumentCreationType documentCreationOption = ClientProfile.DocumentCreationType.VARIABLE_PAGES;
	private boolean enableSeparatorSheets;
	private int separatorSheetByteThreshold;
	
	public void setIceDriverSettings(byte[] iceDriverSettings) {
		this.iceDriverSettings = iceDriverSettings;
	}

	public byte[] getIceDriverSettings() {
		return iceDriverSettings;
	}
	
	/**
	 * For null or zero-length input no stream is opened, so callers get defaults rather than the
	 * EOFException an empty ObjectInputStream would raise.
	 */
	public static ProfileSettings deserializeFromByteArray(byte[] xml) throws IOException, ClassNotFoundException {
		if(xml == null || xml.length == 0) {
			return new ProfileSettings();
		} else {
			// 64-bit JVMs use a dedicated deserializer
			ProfileSettings ps = null;
			if ( VMUtil.is64BitJvm() ) {
				ps = Settings64BitDeserializer.deserialize(xml);
			} else {
				ByteArrayInputStream bais = new ByteArrayInputStream(xml);
				try(ObjectInputStream ois = new ObjectInputStream(bais)) {
					// A stream holding anything but a ProfileSettings fails here with
					// ClassCastException, which is printed and rethrown like any read error.
					ps = (ProfileSettings)ois.readObject();
				} catch (Exception e) {
					e.printStackTrace(System.out);
					throw e; // pass the exception up to the caller
				}
			}
			
			return ps;
		}
	}

	public byte[] serializeToByteArray() throws IOException {
		byte[] response;
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = null;
			
			IOException ioEx = null;
			
			// The first failure wins: a close error is kept only when writeObject succeeded, and
			// either one is thrown from finally.
			try {
				oos = new ObjectOutputStream(bos);
				oos.writeObject(this);
			} catch (IOException e) {
				ioEx = e;
			}finally{
				if (oos != null) {
					try {
						oos.close();
					} catch (IOException ioe) {
						if (ioEx == null) {
							ioEx = ioe;
						}
					}
				}
				
				if (ioEx != null) {
					throw ioEx;
				}
			}
			
			// This runs only after close, because ObjectOutputStream buffers its output and the
			// bytes reach bos only once close flushes them.
			response = bos.toByteArray();
		}
		
		return response;
	}

	public void setAppendToExistingDocument(boolean appendToExistingDocument) {
		this.appendToExistingDocument = appendToExistingDocument;
	}

	public boolean isAppendToExistingDocument() {
		return appendToExistingDocument;
	}

	public void setCreateSingleDocument(boolean createSingleDocument) {
		this.createSingleDocument = createSingleDocument;
	}

	public boolean isCreateSingleDocument() {
		return createSingleDocument;
	}

	public void setCaptureOnePageOnly(boolean captureOnePageOnly) {
		this.captureOnePageOnly = captureOnePageOnly;
	}
	
	public boolean isCaptureOnePageOnly() {
		return captureOnePageOnly;
	}
	
	public void setDocumentCreationOption(ClientProfile.DocumentCreationType documentCreationOption) {
		this.documentCreationOption = documentCreationOption;
	}
	
	public ClientProfile.DocumentCreationType getDocumentCreationOption() {
		return this.documentCreationOption;
	}
	
	public void setEnableSeparatorSheets(boolean enableSeparatorSheets) {
		this.enableSeparatorSheets = enableSeparatorSheets;
	}
	
	public boolean isEnableSeparatorSheets() {
		return enableSeparatorSheets;
	}
	
	public void setSeparatorSheetByteThreshold(int separtorSheetByteThreshold) {
		this.separatorSheetByteThreshold = separtorSheetByteThreshold;
	}
	
	public int getSeparatorSheetByteThreshold() {
		return separatorSheetByteThreshold;
	}
}
