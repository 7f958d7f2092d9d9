/*
 * RSA key helpers: key pair generation, the PKCS#1 and PKCS#8 encodings of RSA keys in DER and
 * PEM form, and certificate fingerprints. The JDK encodes private keys as PKCS#8 and public keys as
 * X.509 SubjectPublicKeyInfo (the "PUBLIC KEY" PEM); the PKCS#1 forms are built here from the key
 * numbers as DER sequences of INTEGERs.
 */
package zendatra.server.libserver.util;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;

public class RSAKeyUtils
{
    /** Digests for fingerprints; the name of each is its MessageDigest algorithm. */
    public enum digest_algorithm { sha1, md5 }

    public static KeyPair generateRSAKeyPair(int keySize) throws NoSuchAlgorithmException
    {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(keySize);
        return generator.generateKeyPair();
    }

    public static RSAPrivateKey getRSAPrivateKeyFromKeyPair(KeyPair keyPair)
    {
        return (RSAPrivateKey)keyPair.getPrivate();
    }

    public static RSAPublicKey getRSAPublicKeyFromKeyPair(KeyPair keyPair)
    {
        return (RSAPublicKey)keyPair.getPublic();
    }

    /**
     * Fingerprint of the certificate's encoded form, as hex digits in pairs, e.g. "AB:01:..." with
     * colons and in upper case, or "ab01..." with neither.
     */
    public static String getFingerprint(X509Certificate cert, digest_algorithm algorithm, boolean withColons, boolean lowerCase)
        throws NoSuchAlgorithmException, CertificateEncodingException
    {
        byte[] digest = MessageDigest.getInstance(algorithm.name()).digest(cert.getEncoded());
        StringBuilder sb = new StringBuilder();
        for (byte b : digest)
        {
            if (withColons && sb.length() > 0)
            {
                sb.append(':');
            }
            sb.append(String.format(lowerCase ? "%02x" : "%02X", b));
        }
        return sb.toString();
    }

    /** PKCS#1 RSAPrivateKey: version 0, n, e, d, p, q, d mod (p-1), d mod (q-1), q^-1 mod p. */
    public static byte[] getPkcs1DEREncoding(RSAPrivateKey key)
    {
        RSAPrivateCrtKey k = (RSAPrivateCrtKey)key;
        return derSequence(BigInteger.ZERO, k.getModulus(), k.getPublicExponent(), k.getPrivateExponent(),
            k.getPrimeP(), k.getPrimeQ(), k.getPrimeExponentP(), k.getPrimeExponentQ(), k.getCrtCoefficient());
    }

    /** PKCS#1 RSAPublicKey: n, e. */
    public static byte[] getPkcs1DEREncoding(RSAPublicKey key)
    {
        return derSequence(key.getModulus(), key.getPublicExponent());
    }

    /** PKCS#8 for a private key, X.509 SubjectPublicKeyInfo for a public key. */
    public static byte[] getPkcs8DEREncoding(Key key)
    {
        return key.getEncoded();
    }

    public static String getPkcs1PEM(RSAPrivateKey key)
    {
        return pem("RSA PRIVATE KEY", getPkcs1DEREncoding(key));
    }

    public static String getPkcs1PEM(RSAPublicKey key)
    {
        return pem("RSA PUBLIC KEY", getPkcs1DEREncoding(key));
    }

    public static String getPkcs8PEM(RSAPrivateKey key)
    {
        return pem("PRIVATE KEY", getPkcs8DEREncoding(key));
    }

    public static String getPkcs8PEM(RSAPublicKey key)
    {
        return pem("PUBLIC KEY", getPkcs8DEREncoding(key));
    }

    private static String pem(String label, byte[] der)
    {
        String body = Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(der);
        return "-----BEGIN " + label + "-----\n" + body + "\n-----END " + label + "-----\n";
    }

    /** DER SEQUENCE of INTEGERs (tag 0x30 holding tags 0x02). */
    private static byte[] derSequence(BigInteger... values)
    {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (BigInteger value : values)
        {
            derWrite(content, 0x02, value.toByteArray());
        }
        ByteArrayOutputStream sequence = new ByteArrayOutputStream();
        derWrite(sequence, 0x30, content.toByteArray());
        return sequence.toByteArray();
    }

    /** Tag, length (short form below 128, else 0x80 + count of length bytes), then the value. */
    private static void derWrite(ByteArrayOutputStream out, int tag, byte[] value)
    {
        out.write(tag);
        int length = value.length;
        if (length < 128)
        {
            out.write(length);
        }
        else
        {
            byte[] lengthBytes = BigInteger.valueOf(length).toByteArray();
            int start = lengthBytes[0] == 0 ? 1 : 0;
            out.write(0x80 | (lengthBytes.length - start));
            out.write(lengthBytes, start, lengthBytes.length - start);
        }
        out.write(value, 0, value.length);
    }
}
