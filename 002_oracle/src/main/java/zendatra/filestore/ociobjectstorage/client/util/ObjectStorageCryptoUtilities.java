/*
 * Wraps streams in AES/CBC/PKCS5Padding cipher streams so data is encrypted as it is written and
 * decrypted as it is read. A caller generates a random key and initialization vector, then passes
 * both to writeToEncryptedTemporaryFile to stream plaintext into a new temporary file. Later it
 * passes the same pair to readFromEncryptedFile or decrypt to get the plaintext back. Nothing is
 * stored here, so the caller must keep the exact key and IV used for encryption.
 */
package zendatra.filestore.ociobjectstorage.client.util;

import zendatra.server.libserver.util.LibraryServerIOUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 *
 * This is a helper class that provides useful methods for
 * transforming streams for purposes of encryption/decryption.
 *
 */
public class ObjectStorageCryptoUtilities
{
    /**
     * Use AES with Cipher Block Chaining and PKCS5 padding for encryption/decryption
     * You should always have an 'initialization vector' when using this mode.
     */
    public static final String DEFAULT_TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * Use AES for generating key.
     */
    public static final String DEFAULT_KEY_GENERATOR_ALGORITHM = "AES";

    /**
     * Use 128 bits as key size.
     */
    public static final int DEFAULT_KEY_SIZE = 128;

    /**
     * Use SHA1PRNG as algorithm.
     */
    public static final String DEFAULT_RANDOM_NUMBER_GENERATOR_ALGORITHM = "SHA1PRNG";

    /**
     * Use 16 bytes as the IV size.
     */
    public static final int DEFAULT_INITIALIZATION_VECTOR_SIZE = 16;

    /**
     * Default prefix for the temporary file used for storing the result stream
     */
    public static final String DEFAULT_TEMP_FILE_PREFIX = "docs";

    /**
     * Default suffix for the temporary file used for storing the result stream
     */
    public static final String DEFAULT_TEMP_FILE_SUFFIX = ".aes";

    /**
     * read from an encrypted file and creates a stream that decodes as one
     * reads.
     *
     * @param encryptedFile the encrypted file
     * @param key secret key used for decoding
     * @param ivspec the initialization vector also used for decoding
     * @return decrypting input stream over the file
     * @throws IOException
     * @throws GeneralSecurityException
     */
    public static InputStream readFromEncryptedFile(File encryptedFile, final SecretKey key, final IvParameterSpec ivspec) throws IOException, GeneralSecurityException
    {
        InputStream responseStream = null;
        try
        {
            // The returned stream wraps the FileInputStream opened here. The caller owns it and
            // must close it to release the file handle.
            responseStream = decrypt(new FileInputStream(encryptedFile), key, ivspec);

            return responseStream;
        }
        catch(IOException e)
        {
            // Both catch blocks rethrow the same exception unchanged, so failures reach the caller
            // exactly as thrown.
            throw e;
        }
        catch(GeneralSecurityException gse1)
        {
            throw gse1;
        }
    }

    /**
     * pipes the input stream to a new temporary encrypted file.
     *
     * @param inputStream   the unencrypted input stream
     * @param temporaryDirectory the directory in which the temporary file will be saved
     * @param key       the secret key used to encrypt the input stream
     * @param ivspec    the ivspec used to initialize the cipher
     * @return EncryptedFile object containing the temporary File object and the no. of bytes transferred
     * @throws IOException, GeneralSecurityException
     */
    public static EncryptedFile writeToEncryptedTemporaryFile(InputStream inputStream, File temporaryDirectory,
                                                                                    final SecretKey key, final IvParameterSpec ivspec) throws IOException, GeneralSecurityException
    {
        File encryptedFile = null;
        OutputStream outputStream = null;
        try
        {
            encryptedFile = LibraryServerIOUtilities.createTemporaryFile(temporaryDirectory, DEFAULT_TEMP_FILE_PREFIX, DEFAULT_TEMP_FILE_SUFFIX, true);

            // The file stream is wrapped before anything is written, so only ciphertext ever
            // reaches the temporary file.
            outputStream = encrypt(new FileOutputStream(encryptedFile), key, ivspec);

            // The count is whatever pipeStream reports. With PKCS5 padding the file on disk is
            // always a whole number of 16-byte blocks and longer than the plaintext: 20 plaintext
            // bytes occupy 32 bytes.
            long bytesPiped = LibraryServerIOUtilities.pipeStream(inputStream, true, outputStream, true);

            return new EncryptedFile(encryptedFile, bytesPiped);
        }
        catch(IOException ioe)
        {
            throw ioe;
        }
        catch(GeneralSecurityException gse2)
        {
            throw gse2;
        }
        finally
        {
            // Runs on success and on failure. Closing the cipher stream writes the final padded
            // block, and the finally block completes before the caller receives the EncryptedFile,
            // so the file is complete by then. The caller's input stream is closed too and cannot
            // be reused.
            LibraryServerIOUtilities.streamClose(inputStream);
            LibraryServerIOUtilities.streamClose(outputStream);
        }
    }

    /**
     * Creates an stream that encrypts as one writes.
     *
     * @param unencryptedStream the output stream
     * @param key stream encryption key
     * @param ivspec initialization vector
     * @return encrypting output stream
     * @throws GeneralSecurityException
     */
    public static OutputStream encrypt(OutputStream unencryptedStream, final SecretKey key,final IvParameterSpec ivspec) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException
    {
        // A new Cipher is built per call, since Cipher objects hold per-operation state. For AES
        // in CBC mode the IV must be 16 bytes, or init throws InvalidAlgorithmParameterException.
        Cipher encryptionCipher = Cipher.getInstance(DEFAULT_TRANSFORMATION);
        encryptionCipher.init(Cipher.ENCRYPT_MODE, key, ivspec);
        return new CipherOutputStream(unencryptedStream, encryptionCipher);
    }

    /**
     * Creates an stream that decodes as one reads.
     *
     * @param encryptedStream the input stream
     * @param key stream encryption key
     * @param ivspec initialization vector
     * @return decrypting input stream
     * @throws GeneralSecurityException
     */
    public static InputStream decrypt(InputStream encryptedStream, final SecretKey key, final IvParameterSpec ivspec) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException
    {
        // Needs the same key and IV that encrypt used. Under CBC a different IV changes only the
        // first 16-byte block of output, so an IV mismatch is not always obvious.
        Cipher decryptionCipher = Cipher.getInstance(DEFAULT_TRANSFORMATION);
        decryptionCipher.init(Cipher.DECRYPT_MODE, key, ivspec);
        return new CipherInputStream(encryptedStream, decryptionCipher);
    }

    /**
     * Generate a random secret key to be used for encrypting and decrypting data.
     */
    public static SecretKey generateRandomKey() throws NoSuchAlgorithmException
    {
        // Produces a fresh 128-bit AES key on every call.
        KeyGenerator keyGen = KeyGenerator.getInstance(DEFAULT_KEY_GENERATOR_ALGORITHM);
        keyGen.init(DEFAULT_KEY_SIZE);
        return keyGen.generateKey();
    }

    /**
     * Generate random bytes to be used as an initialization vector for encrypting and decrypting data.
     */
    public static IvParameterSpec generateRandomInitializationVector() throws NoSuchAlgorithmException
    {
        byte[] iv = new byte[DEFAULT_INITIALIZATION_VECTOR_SIZE];
        // Sixteen bytes matches the AES block size that CBC needs for its IV. A fresh IV per
        // encryption keeps identical plaintexts from giving identical ciphertext under the same
        // key.
        SecureRandom.getInstance(DEFAULT_RANDOM_NUMBER_GENERATOR_ALGORITHM).nextBytes(iv);
        return new IvParameterSpec(iv);
    }

    /**
     * Helper class for returning an EncryptedFile object along with the number of bytes written
     * to it
     */
    protected static class EncryptedFile
    {
        private File m_encryptedFile;

        /**
         * Byte count reported by the pipe, not read from the file's length on disk.
         */
        private long m_bytesPiped;

        /**
         * Private, so only the enclosing class creates instances.
         */
        private EncryptedFile(File encryptedFile, long bytesPiped)
        {
            m_encryptedFile = encryptedFile;
            m_bytesPiped = bytesPiped;
        }

        public File getEncryptedFile()
        {
            return m_encryptedFile;
        }

        public long getBytesPiped()
        {
            return m_bytesPiped;
        }
    }

    /**
     * Returns a fixed release descriptor; the argument is not used.
     */
    public static Object idcVersionInfo(Object oPackage)
    {
        return "releaseInfo=dev,"
               + "releaseRevision=$Rev: 167510 $";
    }
}
