/*
 * An API-key identity: tenancy, user and key fingerprint make the key id "tenancy/user/fingerprint",
 * and the private key comes from PEM text or a PEM file (PKCS#8, PKCS#1, or encrypted PKCS#8 with
 * its passphrase).
 */
package oracle.objectstorage.api.bmcauth.v1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import oracle.objectstorage.api.bmcauth.auth.AuthenticationDetailsProvider;

public class SimpleAuthenticationDetailsProvider implements AuthenticationDetailsProvider {

    private final String keyId;
    private final PrivateKey privateKey;

    private SimpleAuthenticationDetailsProvider(String keyId, PrivateKey privateKey) {
        this.keyId = keyId;
        this.privateKey = privateKey;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String getKeyId() {
        return keyId;
    }

    @Override
    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public static class Builder {
        private String tenantId;
        private String userId;
        private String fingerprint;
        private String pem;
        private String pemFile;
        private String passphrase;

        public Builder tenantId(String tenantId) {
            this.tenantId = tenantId;
            return this;
        }

        public Builder userId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder fingerprint(String fingerprint) {
            this.fingerprint = fingerprint;
            return this;
        }

        public Builder privateKeyPEMContents(String pem) {
            this.pem = pem;
            return this;
        }

        public Builder privateKeyFile(String pemFile) {
            this.pemFile = pemFile;
            return this;
        }

        public Builder privateKeyPassphrase(String passphrase) {
            this.passphrase = passphrase;
            return this;
        }

        public SimpleAuthenticationDetailsProvider build() throws IOException, GeneralSecurityException {
            String text = pem != null ? pem : new String(Files.readAllBytes(Paths.get(pemFile)), StandardCharsets.US_ASCII);
            return new SimpleAuthenticationDetailsProvider(tenantId + "/" + userId + "/" + fingerprint,
                readPrivateKey(text, passphrase));
        }
    }

    static PrivateKey readPrivateKey(String pem, String passphrase) throws GeneralSecurityException, IOException {
        String type = pem.substring(pem.indexOf("-----BEGIN ") + 11, pem.indexOf("-----", pem.indexOf("-----BEGIN ") + 11));
        String base64 = pem.substring(pem.indexOf('\n', pem.indexOf("-----BEGIN ")) + 1, pem.indexOf("-----END"))
            .replaceAll("\\s", "");
        byte[] der = Base64.getDecoder().decode(base64);
        switch (type) {
            case "RSA PRIVATE KEY":
                der = pkcs1ToPkcs8(der);
                break;
            case "ENCRYPTED PRIVATE KEY":
                EncryptedPrivateKeyInfo info = new EncryptedPrivateKeyInfo(der);
                SecretKeyFactory factory = SecretKeyFactory.getInstance(info.getAlgName());
                Cipher cipher = Cipher.getInstance(info.getAlgName());
                cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new PBEKeySpec(
                    passphrase == null ? new char[0] : passphrase.toCharArray())), info.getAlgParameters());
                return KeyFactory.getInstance("RSA").generatePrivate(info.getKeySpec(cipher));
            case "PRIVATE KEY":
                break;
            default:
                throw new GeneralSecurityException("Unsupported private key PEM type " + type);
        }
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
    }

    /** Wraps an RSAPrivateKey (PKCS#1) in a PrivateKeyInfo (PKCS#8) with the rsaEncryption algorithm. */
    private static byte[] pkcs1ToPkcs8(byte[] pkcs1) throws IOException {
        byte[] version = {0x02, 0x01, 0x00};
        byte[] algorithm = {0x30, 0x0d, 0x06, 0x09, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x01,
            0x01, 0x05, 0x00};
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(version);
        body.write(algorithm);
        body.write(der(0x04, pkcs1));
        return der(0x30, body.toByteArray());
    }

    private static byte[] der(int tag, byte[] content) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (content.length < 0x80) {
            out.write(content.length);
        } else {
            byte[] length = BigInteger.valueOf(content.length).toByteArray();
            int skip = length[0] == 0 ? 1 : 0;
            out.write(0x80 | (length.length - skip));
            out.write(length, skip, length.length - skip);
        }
        out.write(content);
        return out.toByteArray();
    }
}
