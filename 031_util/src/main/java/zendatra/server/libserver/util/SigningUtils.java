/*
 * Wraps the JCA Signature, KeyStore and X509Certificate APIs in static helpers. Each sign and
 * verify overload funnels into a single method that takes an explicit algorithm: the shorter forms
 * fill in DEFAULT_ALGORITHM, and the certificate forms unwrap the public key first. The keystore
 * helpers load a store from a file, pull a private key or certificate by alias, and list
 * certificates with optional alias filtering; the map variants then key those certificates by SHA1
 * fingerprint through RSAKeyUtils. The only shared state is the static logger, set once in the
 * static block. A main method generates keys, prints their encodings, signs and verifies a sample,
 * and then repeats the check step by step.
 */
package zendatra.server.libserver.util;

import zendatra.server.libserver.util.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;

import sun.security.util.DerInputStream;
import sun.security.util.DerValue;

/**
 * <p>Provides a set of utility methods to sign data and verify the signature of the given data as well as loading the 
 * contents of a PKCS12 keystore file. These methods provide a convenience layer and a simpler alternative to Java's 
 * low level {@link Signature} class and the {@link Provider} scheme.
 */
public class SigningUtils
{
    /**
     * Static logger shared by every method here, used for the missing keystore warning and for
     * provider debug output.
     */
    private static Logger log;

    /**
     * Runs once when the class is initialized, so log is already set before any static method can
     * use it.
     */
    static
    {
        log = Logger.getLogger(SigningUtils.class.getName(), "libraryserverutils");
    }

    /**
     * Default signing algorithm implementation used, which is set to SHA512withRSA.
     */
    public final static String DEFAULT_ALGORITHM = "SHA512withRSA";

    /**
     * Signs a block of bytes using the SHA512withRSA algorithm.
     * @param inputBytes the bytes to sign
     * @param key the private key that maps to the X509 certificate public key which can be used to verify the 
     * signature
     * @return a signed block of bytes
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws SignatureException
     */
    public static byte[] sign(byte[] inputBytes, PrivateKey key)
        throws NoSuchAlgorithmException, InvalidKeyException, SignatureException
    {
      // Delegates to the three-argument form with DEFAULT_ALGORITHM, so changing that constant
      // changes both what default signing produces and what default verification expects.
      return sign(inputBytes, key, DEFAULT_ALGORITHM);
    }

    /**
     * Signs a block of bytes using the given algorithm.
     * @param inputBytes the bytes to sign
     * @param key the private key that maps to the X509 certificate public key which can be used to verify the 
     * signature
     * @param algorithm the algorithm to use such as SHA512withRSA
     * @return a signed block of bytes
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws SignatureException
     */
    public static byte[] sign(byte[] inputBytes, PrivateKey key, String algorithm)
        throws NoSuchAlgorithmException, InvalidKeyException, SignatureException
    {
        // A new Signature object is obtained on every call, so no signing state carries between
        // calls; a name the installed providers do not know makes getInstance throw
        // NoSuchAlgorithmException.
        Signature signer = Signature.getInstance(algorithm);
        // The order initSign, update, sign is required by Signature. initSign throws
        // InvalidKeyException when the key does not suit the algorithm, for example an EC key with
        // SHA512withRSA. An empty input still yields a signature, made over the digest of zero
        // bytes.
        signer.initSign(key);
        signer.update(inputBytes);
        return signer.sign();
    }

    /**
     * Verifies a block of bytes using the SHA512withRSA algorithm.
     * @param inputBytes the bytes that were signed
     * @param signature the signed result of the inputBytes
     * @param publicCert the public certificate used to verify the signature
     * @return true if the signature is valid, otherwise false
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws SignatureException
     */
    public static boolean verify(byte[] inputBytes, byte[] signature, X509Certificate publicCert)
        throws NoSuchAlgorithmException, InvalidKeyException, SignatureException
    {
        // Uses DEFAULT_ALGORITHM, so a signature made with any other algorithm must be checked
        // through the four-argument overload instead.
        return verify(inputBytes, signature, publicCert, DEFAULT_ALGORITHM);
    }

    /**
     * Verifies a block of bytes using the SHA512withRSA algorithm.
     * @param inputBytes the bytes that were signed
     * @param signature the signed result of the inputBytes
     * @param publicKey the public key used to verify the signature
     * @return true if the signature is valid, otherwise false
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws SignatureException
     */
    public static boolean verify(byte[] inputBytes, byte[] signature, PublicKey publicKey)
        throws NoSuchAlgorithmException, InvalidKeyException, SignatureException
    {
        // Same default as the certificate overload, for callers that already hold the bare public
        // key.
        return verify(inputBytes, signature, publicKey, DEFAULT_ALGORITHM);
    }

    /**
     * Verifies a block of bytes using the given algorithm.
     * @param inputBytes the bytes that were signed
     * @param signature the signed result of the inputBytes
     * @param publicCert the public certificate used to verify the signature
     * @param algorithm the algorithm to use such as SHA512withRSA
     * @return true if the signature is valid, otherwise false
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws SignatureException
     */
    public static boolean verify(byte[] inputBytes, byte[] signature, X509Certificate publicCert, String algorithm)
        throws NoSuchAlgorithmException, InvalidKeyException, SignatureException
    {
        // Only the certificate's public key is used; validity dates, issuer and chain are not
        // examined here, so an expired certificate still verifies a matching signature.
        PublicKey key = publicCert.getPublicKey();
        return verify(inputBytes, signature, key, algorithm);
    }

    /**
     * Verifies a block of bytes using the given algorithm.
     * @param inputBytes the bytes that were signed
     * @param signature the signed result of the inputBytes
     * @param publicKey the public key used to verify the signature
     * @param algorithm the algorithm to use such as SHA512withRSA
     * @return true if the signature is valid, otherwise false
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws SignatureException
     */
    public static boolean verify(byte[] inputBytes, byte[] signature, PublicKey publicKey, String algorithm)
        throws NoSuchAlgorithmException, InvalidKeyException, SignatureException
    {
        // Built fresh per call, as in sign; an unknown algorithm name throws
        // NoSuchAlgorithmException from getInstance.
        Signature verifier = Signature.getInstance(algorithm);

        if (verifier == null)
        {
            log.warning("Unable to retrieve Signature instance for algorithm: " + algorithm);
        }

        // initVerify, update and verify mirror the signing order, and inputBytes must be
        // byte-for-byte what was signed, since a single changed byte changes the digest and the
        // result becomes false.
        verifier.initVerify(publicKey);
        verifier.update(inputBytes);

        // True only when the signature matches the digest of inputBytes under publicKey; otherwise
        // false, or SignatureException if the signature bytes cannot be processed at all.
        return verifier.verify(signature);
    }

    /**
     * Loads the key store of the given type, which is usually a PKCS12 file.  The result may be null if the file does
     * not exist.
     * @param type the type of the key store which is usually PKCS12
     * @param location the file path of the key store
     * @param password the password of the key store
     * @return the key store of the given type, or null if it does not exist 
     * @throws KeyStoreException
     * @throws FileNotFoundException
     * @throws IOException
     * @throws NoSuchAlgorithmException
     * @throws CertificateException
     */
    public static KeyStore loadKeyStore(String type, String location, char[] password)
        throws KeyStoreException, FileNotFoundException, IOException, NoSuchAlgorithmException, CertificateException
    {
        // Remains null unless the file exists and loads, which lets callers detect a missing file;
        // any failure during loading throws instead of returning null.
        KeyStore keystore = null;
        FileInputStream fis = null;

        try
        {
            // getInstance runs before the file check, so an unknown store type throws
            // KeyStoreException even when the file is missing.
            KeyStore ks = KeyStore.getInstance(type);
            File file = new File(location);
            // A missing file is logged and answered with null, whereas a file that exists but is
            // corrupt or has a wrong password fails inside load and the exception propagates.
            if (file.exists())
            {
                fis = new FileInputStream(file);
                // KeyStore.load checks the password against the store, and a wrong password
                // surfaces as IOException.
                ks.load(fis, password);
                // Assigned only after load returns normally, so a failed load never hands back a
                // partly loaded store.
                keystore = ks;
            }
            else
            {
                log.warning("Keystore file does not exist: " + location);
            }
        }
        finally
        {
            // The finally block closes the stream on both the success and the exception path; a
            // failure while closing is swallowed so it cannot replace an exception already thrown
            // by load.
            if (fis != null)
            {
                try
                {
                    fis.close();
                }
                catch (Exception ignore)
                {
                    // Nothing to do
                }
                fis = null;
            }
        }

        return keystore;
    }

    /**
     * Returns the private key of the given key store for the given key alias retrieved using the given password. 
     * The method explicitly throws {@link KeyStoreException}, {@link NoSuchAlgorithmException} and 
     * {@link UnrecoverableKeyException} if invalid key store, algorithm and keys were provided respectively.
     * @param keystore the key store to retrieve the private key from
     * @param keyAlias the key alias to look up in the key store
     * @param password the key password 
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws UnrecoverableKeyException
     */
    public static PrivateKey getPrivateKey(KeyStore keystore, String keyAlias, char[] password)
        throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException
    {
        // The password is the entry password, which may differ from the store password given to
        // loadKeyStore. getKey returns null when the alias is absent or names no key entry, so
        // this may return null. A key that is not a PrivateKey, such as a secret key, makes the
        // cast throw ClassCastException.
        return (PrivateKey)keystore.getKey(keyAlias, password);
    }

    /**
     * Returns the X509Certificate container given the key store and the certificate alias. The method explicitly 
     * throws {@link KeyStoreException} if an invalid key store was provided.
     * @param keystore the key store to retrieve the X509 certificate container from
     * @param keyAlias the certificate alias to look up in the key store
     * @return an X509Certificate container
     * @throws KeyStoreException
     */
    public static X509Certificate getX509Certificate(KeyStore keystore, String keyAlias) throws KeyStoreException
    {
        // Returns null when the alias has no certificate; a certificate that is not X509 makes the
        // cast throw ClassCastException.
        return (X509Certificate)keystore.getCertificate(keyAlias);
    }

    /**
     * Returns a List of X509Certificate objects stored in the given key store.
     * @param keystore the key store to retrieve the X509 Certificates from
     * @return a List of X509Certificate objects
     * @throws KeyStoreException 
     */
    public static List<X509Certificate> getX509Certificates(KeyStore keystore) throws KeyStoreException
    {
        // Null for both filters leaves includesProvided and excludesProvided false, so every alias
        // is considered.
        return getFilteredX509Certificates(keystore, null, null);
    }

    /**
     * Returns a List of X509Certificate objects stored in the given key store with the optionally inclusion / 
     * exclusion aliases applied.
     * @param keystore the key store to retrieve the X509 Certificates from
     * @param excludedAliases list of aliases to exclude
     * @param includedAliases list of aliases to include
     * @return a List of X509Certificate objects
     * @throws KeyStoreException 
     */
    public static List<X509Certificate> getFilteredX509Certificates(KeyStore keystore, 
                                                                    List<String> excludedAliases,
                                                                    List<String> includedAliases) 
        throws KeyStoreException
    {
        // Includes take priority: a non-empty include list switches the exclude list off entirely,
        // so excludesProvided can only be true when no includes are given. Null and empty lists
        // both count as not provided.
        boolean includesProvided = (includedAliases != null && includedAliases.size() > 0);
        boolean excludesProvided = (!includesProvided && (excludedAliases != null && excludedAliases.size() > 0));
        ArrayList<X509Certificate> certificates = new ArrayList<X509Certificate>();
        Enumeration<String> keyAliases = keystore.aliases();

        while (keyAliases.hasMoreElements())
        {
            // Aliases are lower-cased before matching, so filter entries must be lower case. For
            // aliases "Signer" and "other" with includes ["signer"], only "signer" passes, while
            // includes ["Signer"] would match nothing. The lower-cased alias is also the one
            // passed to the entry checks and the lookup below.
            String keyAlias = keyAliases.nextElement().toLowerCase();

            // With includes, any alias not listed is skipped; with only excludes, any listed alias
            // is skipped. For example, includes ["a"] together with excludes ["a"] still keeps
            // "a", because excludesProvided is false.
            if (includesProvided && !includedAliases.contains(keyAlias) || 
                (excludesProvided && excludedAliases.contains(keyAlias)))
            {
                continue;
            }

            // Only private key entries and trusted certificate entries carry a certificate to
            // return; secret key entries and any other kinds are left out.
            if (keystore.entryInstanceOf(keyAlias, KeyStore.PrivateKeyEntry.class) ||
                keystore.entryInstanceOf(keyAlias, KeyStore.TrustedCertificateEntry.class))
            {
                // For a private key entry, getCertificate yields the first certificate of that
                // entry's chain.
                certificates.add(getX509Certificate(keystore, keyAlias));
            }
        }

        // Follows the keystore's alias enumeration order; the list may be empty but is never null.
        return certificates;
    }

    /**
     * Returns the key store as a Map whose keys are the SHA1 fingerprints of the X509 certificates stored in the 
     * key store.  The values of the map are X509Certificate objects.
     * @param keystore the key store to retrieve the X509 Certificates from
     * @return a Map of X509Certificate objects
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws CertificateEncodingException
     */
    public static Map<String, X509Certificate> getX509CertificatesMap(KeyStore keystore) 
        throws KeyStoreException, NoSuchAlgorithmException, CertificateEncodingException
    {
        // Null filters again mean that every certificate-bearing entry ends up in the map.
        return getFilteredX509CertificatesMap(keystore, null, null);
    }

    /**
     * Returns the key store as a Map whose keys are the SHA1 fingerprints of the X509 certificates stored in the 
     * key store and with the given optionally inclusion / exclusion aliases applied.  
     * The values of the map are X509Certificate objects.
     * @param keystore the key store to retrieve the X509 Certificates from
     * @param excludedAliases list of aliases to exclude
     * @param includedAliases list of aliases to include
     * @return a Map of X509Certificate objects
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws CertificateEncodingException
     */
    public static Map<String, X509Certificate> getFilteredX509CertificatesMap(KeyStore keystore,
                                                                              List<String> excludedAliases,
                                                                              List<String> includedAliases) 
        throws KeyStoreException, NoSuchAlgorithmException, CertificateEncodingException
    {
        // Filtering happens first, in getFilteredX509Certificates, with the same
        // include-over-exclude rule; each surviving certificate is then keyed by its fingerprint.
        List<X509Certificate> certificates = getFilteredX509Certificates(keystore, excludedAliases, includedAliases);
        // Sized to the filtered count, which is the most entries the map can end up holding.
        HashMap<String, X509Certificate> certificatesMap = new HashMap<String, X509Certificate>(certificates.size());

        for (X509Certificate publicCert : certificates)
        {
            String fingerPrint = getSHA1FingerPrint(publicCert);
            // The same certificate stored under two aliases gives the same fingerprint, so the
            // later put overwrites the earlier one and the map then has fewer entries than the
            // list.
            certificatesMap.put(fingerPrint, publicCert);
        }

        return certificatesMap;
    }

    /**
     * Computes the SHA1 fingerprint used for the certificate map keys.
     * @param publicCert the X509 certificate to create the SHA1 fingerprint of
     * @return a string containing the SHA1 fingerprint
     * @throws NoSuchAlgorithmException
     * @throws CertificateEncodingException
     */
    public static String getSHA1FingerPrint(X509Certificate publicCert) 
        throws NoSuchAlgorithmException, CertificateEncodingException
    {
        // Delegates to RSAKeyUtils with the sha1 algorithm; the two boolean flags are passed
        // unchanged and are the same as in getMD5FingerPrint, so the two methods differ only in
        // the digest.
        return RSAKeyUtils.getFingerprint(publicCert, RSAKeyUtils.digest_algorithm.sha1, true, false);
    }

    /**
     * Computes the MD5 fingerprint.
     * @param publicCert the X509 certificate to create the MD5 fingerprint of
     * @return a string containing the MD5 fingerprint
     * @throws NoSuchAlgorithmException
     * @throws CertificateEncodingException
     */
    public static String getMD5FingerPrint(X509Certificate publicCert) 
        throws NoSuchAlgorithmException, CertificateEncodingException
    {
        return RSAKeyUtils.getFingerprint(publicCert, RSAKeyUtils.digest_algorithm.md5, true, false);
    }

    /**
     * Utility method to log the algorithms of the given type installed with the given provider, including aliases.
     * @param prov the {@link Provider} to inspect
     * @param typeClass the service type class, such as MessageDigest
     */
    public static final void logHashAlgorithms(Provider prov, Class<?> typeClass)
    {
        // The simple class name serves as the service type, so MessageDigest.class gives
        // "MessageDigest", which is matched case-insensitively against each service's type.
        String type = typeClass.getSimpleName();

        // Matching services are collected first so that the provider header line is written only
        // when at least one match exists.
        List<Provider.Service> algos = new ArrayList<>();
        Set<Provider.Service> services = prov.getServices();
        for (Provider.Service service : services)
        {
            if (service.getType().equalsIgnoreCase(type))
            {
                algos.add(service);
            }
        }

        if (!algos.isEmpty())
        {
            // The isDebug checks stop the formatting work from running when debug logging is off.
            if (log.isDebug())
            {
                log.debugf(" --- Provider %s, version %.2f --- %n", prov.getName(), prov.getVersion());
            }

            for (Provider.Service service : algos)
            {
                String algo = service.getAlgorithm();
                if (log.isDebug())
                {
                    log.debugf("Algorithm name: \"%s\"%n", algo);
                }
            }
        }

        // Aliases are not listed as services; a provider records them as property keys of the form
        // Alg.Alias.<type>.<alias> whose value is the target algorithm, so this loop scans the
        // provider's own keys. A key Alg.Alias.MessageDigest.SHA, for instance, would be logged as
        // alias SHA pointing to its stored value.
        Set<Object> keys = prov.keySet();
        for (Object key : keys)
        {
            String prefix = "Alg.Alias." + type + ".";
            if (key.toString().startsWith(prefix))
            {
                String value = prov.get(key.toString()).toString();
                log.debugf("Alias: \"%s\" -> \"%s\"%n", key.toString().substring(prefix.length()), value);
            }
        }
    }

    /**
     * Generates a fresh 2048-bit RSA key pair and prints every encoding of both keys, then signs
     * and verifies a sample string and rebuilds that check by hand, printing each intermediate
     * value; args is not read.
     */
    public static void main(String[] args) throws Exception
    {
		KeyPair keyPair = RSAKeyUtils.generateRSAKeyPair(2048);
		
		// Each print shows the length, then the text. For the private key the order is PKCS1 PEM,
		// PKCS8 PEM, base64 of the PKCS1 and PKCS8 DER bytes, then hex of the same two, and the
		// public key repeats that order below.
		String x = RSAKeyUtils.getPkcs1PEM(RSAKeyUtils.getRSAPrivateKeyFromKeyPair(keyPair));
		System.out.println("" + x.length() + " : " + x);
		
		x = RSAKeyUtils.getPkcs8PEM(RSAKeyUtils.getRSAPrivateKeyFromKeyPair(keyPair));
		System.out.println("" + x.length() + " : " + x);
		
		x = LibraryServerIOUtilities.toBase64String(RSAKeyUtils.getPkcs1DEREncoding(RSAKeyUtils.getRSAPrivateKeyFromKeyPair(keyPair)));
		System.out.println("" + x.length() + " : " + x);
		
		x = LibraryServerIOUtilities.toBase64String(RSAKeyUtils.getPkcs8DEREncoding(RSAKeyUtils.getRSAPrivateKeyFromKeyPair(keyPair)));
		System.out.println("" + x.length() + " : " + x);
		
		x = LibraryServerIOUtilities.toHex(RSAKeyUtils.getPkcs1DEREncoding(RSAKeyUtils.getRSAPrivateKeyFromKeyPair(keyPair)));
		System.out.println("" + x.length() + " : " + x);
		
		x = LibraryServerIOUtilities.toHex(RSAKeyUtils.getPkcs8DEREncoding(RSAKeyUtils.getRSAPrivateKeyFromKeyPair(keyPair)));
		System.out.println("" + x.length() + " : " + x);
		
		x = RSAKeyUtils.getPkcs1PEM(RSAKeyUtils.getRSAPublicKeyFromKeyPair(keyPair));
		System.out.println("" + x.length() + " : " + x);
		
		x = RSAKeyUtils.getPkcs8PEM(RSAKeyUtils.getRSAPublicKeyFromKeyPair(keyPair));
		System.out.println("" + x.length() + " : " + x);
		
		x = LibraryServerIOUtilities.toBase64String(RSAKeyUtils.getPkcs1DEREncoding(RSAKeyUtils.getRSAPublicKeyFromKeyPair(keyPair)));
		System.out.println("" + x.length() + " : " + x);
		
		x = LibraryServerIOUtilities.toBase64String(RSAKeyUtils.getPkcs8DEREncoding(RSAKeyUtils.getRSAPublicKeyFromKeyPair(keyPair)));
		System.out.println("" + x.length() + " : " + x);
		
		x = LibraryServerIOUtilities.toHex(RSAKeyUtils.getPkcs1DEREncoding(RSAKeyUtils.getRSAPublicKeyFromKeyPair(keyPair)));
		System.out.println("" + x.length() + " : " + x);
		
		x = LibraryServerIOUtilities.toHex(RSAKeyUtils.getPkcs8DEREncoding(RSAKeyUtils.getRSAPublicKeyFromKeyPair(keyPair)));
		System.out.println("" + x.length() + " : " + x);

		PrivateKey   privateKey = keyPair.getPrivate();
        PublicKey    publicKey = keyPair.getPublic();

        String       data = "hello world";
        // The signed bytes are the UTF-8 encoding, so anyone verifying must encode the string the
        // same way to reproduce them.
        byte[]       dataBytes = data.getBytes("UTF8");

        byte[]       sig = sign(dataBytes, privateKey);

        // The signature passes through URL-safe base64 and back before verification, so a true
        // result also shows that the encoding round trip keeps every byte.
        String urlsafeSig = LibraryServerIOUtilities.toBase64URLSafeString(sig);
        System.out.println("Generated signature in base 64 encoded form: " + urlsafeSig);

        byte[]       signature = LibraryServerIOUtilities.fromBase64URLSafe(urlsafeSig);

        // Uses DEFAULT_ALGORITHM, matching the sign call above.
        boolean      verified = verify(dataBytes, signature, publicKey);
        System.out.println("Is Signature Verified?: " + verified);

        // decrypting the signature with the public key. The signature is the encrypted sha-512 of the data bytes 
        // so it needs to be decrypted and hence the corresponding public key.

        // perform cryptographic operation using the public key to decrypt the signature bytes
        Cipher cipher = Cipher.getInstance("RSA");
        // With the provider's default RSA padding, decrypting strips the padding and leaves
        // exactly the structure that the private-key operation in sign covered, rather than the
        // original data.
        cipher.init(Cipher.DECRYPT_MODE, publicKey);

        byte[] decryptedSignatureBytes = cipher.doFinal(sig);
        LibraryServerIOUtilities.hexView(decryptedSignatureBytes, 16, false);

        // The recovered bytes are a DER SEQUENCE that holds the digest algorithm identifier
        // followed by an OCTET STRING containing the hash.
        DerInputStream derReader = new DerInputStream(decryptedSignatureBytes);
        byte[] extractedHashValue = null;

        // getSequence(0) reads the outer sequence, and the loop prints each element and keeps the
        // octet string's bytes. If no octet string appears, extractedHashValue stays null and the
        // manual comparison below prints false.
        DerValue[] seq = derReader.getSequence(0);
        for (DerValue v : seq)
        {
            System.out.println(v);
            if (v.getTag() == DerValue.tag_OctetString)
            {
                extractedHashValue = v.getOctetString();
                LibraryServerIOUtilities.hexView(extractedHashValue, 16, false);

                System.out.println("SHA-512 checksum extracted from decrypted signature bytes: " + 
                    LibraryServerIOUtilities.toBase64URLSafeString(extractedHashValue));
            }
        }

        // calculate the checksum manually and compare against the signed checksum

        byte[] calculatedHashValue = LibraryServerIOUtilities.getDigest(dataBytes, "SHA-512");
        // SHA-512 is the hash inside SHA512withRSA, so this digest should equal the bytes pulled
        // out of the decrypted signature.
        System.out.println("SHA-512 checksum of input data in base64 encoded form: " + 
            LibraryServerIOUtilities.toBase64URLSafeString(calculatedHashValue));

        // output as a boolean indicating if the digest calculated from scratch is the same as the digest extracted from
        // the signed checksum (decrypted signature)

        System.out.println("Is Signature Manually Verified?: " + Arrays.equals(extractedHashValue, calculatedHashValue));

        // generate the signature from scratch
        Cipher cipher1 = Cipher.getInstance("RSA");
        // Encrypting the recovered structure with the private key repeats by hand the operation
        // that sign performed.
        cipher1.init(Cipher.ENCRYPT_MODE, privateKey);
        byte[] encryptedBytes = cipher1.doFinal(decryptedSignatureBytes);

        System.out.println("Encrypted signature bytes in base 64 encoded form: " + 
        LibraryServerIOUtilities.toBase64URLSafeString(encryptedBytes));
        // The bytes match the original signature because this signature padding contains no random
        // part, so the same key and the same input always give identical bytes.
        System.out.println("Is Manually Generated Signature Equal?: " + Arrays.equals(sig, encryptedBytes));

    }
}
