/*
 * Wraps a password as its UTF-8 bytes; valueOf and toClearTextString convert to and from String.
 */
package valvoza.auth.security.credentials;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class Password implements Serializable {

	public static final Charset UTF_8 = StandardCharsets.UTF_8;

	private byte[] password;

	private Password(byte[] password) {
		this.password = password;
	}

	/**
	 * Null input gives null, as does any error thrown while encoding. For "pä" the array holds
	 * three bytes, one for p and two for ä.
	 */
	public static Password valueOf(final String password) {

		Password retval = null;

		if (password == null) {
			retval = null;

		} else {

			try {
				retval = new Password(password.getBytes(UTF_8));

			} catch (Throwable ex) {
				retval = null;
			}
		}

		return retval;
	}

	/**
	 * Decodes the stored bytes back to the original text; any failure is reported as null.
	 */
	public String toClearTextString() {

		try {
			return new String(password, UTF_8);

		} catch (Throwable ex) {
			return null;
		}
	}

	public static Object idcVersionInfo(Object arg) {
                return
                        "releaseInfo=dev,releaseRevision=$Rev: 173283 $";
         } 
}
