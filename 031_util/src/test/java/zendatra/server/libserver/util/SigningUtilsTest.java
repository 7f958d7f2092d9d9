/*
 * Creates a PKCS12 keystore with the JDK keytool and checks that SigningUtils loads it, signs with
 * its key and verifies with its certificate. It also checks that a changed message is rejected,
 * that certificates are keyed by SHA-1 fingerprint, and that a missing file gives null. A second
 * test checks RSAKeyUtils: the PKCS#1 encoding of each key of a new pair is the tail of its wider
 * encoding, and the public PKCS#1 PEM has the expected header.
 */
package zendatra.server.libserver.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SigningUtilsTest {

    @Test
    void signsWithKeystoreKeyAndVerifiesWithItsCertificate(@TempDir Path dir) throws Exception {
        File store = dir.resolve("signer.p12").toFile();
        // keytool from java.home runs as a child process, and inheritIO sends its output to the
        // test's console. The keystore file exists only once the process has exited with 0.
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keyalg", "RSA", "-keysize", "2048", "-alias", "signer", "-dname", "CN=signer",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "secret1", "-keypass", "secret1")
                .inheritIO().start();
        assertEquals(0, keytool.waitFor());

        // The same password opens the store and recovers the key, matching -storepass and -keypass
        // above.
        char[] password = "secret1".toCharArray();
        KeyStore keystore = SigningUtils.loadKeyStore("PKCS12", store.getPath(), password);
        PrivateKey key = SigningUtils.getPrivateKey(keystore, "signer", password);
        X509Certificate cert = SigningUtils.getX509Certificate(keystore, "signer");

        byte[] data = "hello world".getBytes(StandardCharsets.UTF_8);
        byte[] signature = SigningUtils.sign(data, key);
        assertTrue(SigningUtils.verify(data, signature, cert));
        // One changed character must make verify return false rather than throw.
        assertFalse(SigningUtils.verify("hello worle".getBytes(StandardCharsets.UTF_8), signature, cert));

        Map<String, X509Certificate> byFingerprint = SigningUtils.getX509CertificatesMap(keystore);
        String sha1 = SigningUtils.getSHA1FingerPrint(cert);
        // A SHA-1 digest has 20 bytes, so the fingerprint is 20 upper-case hex pairs joined by 19
        // colons.
        assertTrue(sha1.matches("([0-9A-F]{2}:){19}[0-9A-F]{2}"), sha1);
        // The store holds only the signer entry, so the map has exactly one certificate under its
        // fingerprint.
        assertEquals(Map.of(sha1, cert), byFingerprint);

        // A missing keystore file gives null rather than an exception.
        assertNull(SigningUtils.loadKeyStore("PKCS12", dir.resolve("absent.p12").toString(), password));
    }

    @Test
    void pkcs1EncodingsAreTheKeysInsideThePkcs8AndX509Encodings() throws Exception {
        KeyPair pair = RSAKeyUtils.generateRSAKeyPair(2048);
        byte[] privatePkcs1 = RSAKeyUtils.getPkcs1DEREncoding(RSAKeyUtils.getRSAPrivateKeyFromKeyPair(pair));
        byte[] privatePkcs8 = RSAKeyUtils.getPkcs8DEREncoding(RSAKeyUtils.getRSAPrivateKeyFromKeyPair(pair));
        byte[] publicPkcs1 = RSAKeyUtils.getPkcs1DEREncoding(RSAKeyUtils.getRSAPublicKeyFromKeyPair(pair));
        byte[] publicX509 = RSAKeyUtils.getPkcs8DEREncoding(RSAKeyUtils.getRSAPublicKeyFromKeyPair(pair));
        // A PKCS#8 private key wraps the PKCS#1 RSA key as its final field, so the last bytes must
        // match. The same holds on the next line for the public key, whose tail inside the
        // encoding that getPkcs8DEREncoding returns is its PKCS#1 form.
        assertArrayEquals(privatePkcs1, Arrays.copyOfRange(privatePkcs8, privatePkcs8.length - privatePkcs1.length, privatePkcs8.length));
        assertArrayEquals(publicPkcs1, Arrays.copyOfRange(publicX509, publicX509.length - publicPkcs1.length, publicX509.length));
        assertTrue(RSAKeyUtils.getPkcs1PEM(RSAKeyUtils.getRSAPublicKeyFromKeyPair(pair)).startsWith("-----BEGIN RSA PUBLIC KEY-----\nMIIBCgKCAQEA"));
    }
}
