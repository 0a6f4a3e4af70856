import com.rallelin.luna.provider.LunaProvider;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Security;
import java.util.Collections;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Logs in to the token through the "Luna" key store, encrypts and decrypts the line given on the
 * command line with an AES key generated on the token, then stores the key under an alias.
 */
public class LunaProviderExample {
    public static void main(String[] args) throws Exception {
        String line = args.length > 0 ? String.join(" ", args) : "Hello, HSM";

        Security.addProvider(new LunaProvider());
        KeyStore keyStore = KeyStore.getInstance("Luna", "LunaProvider");
        keyStore.load(null, System.getProperty("hsm.stub.password").toCharArray());

        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "LunaProvider");
        keyGenerator.init(256);
        SecretKey key = keyGenerator.generateKey();

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "LunaProvider");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] encrypted = cipher.doFinal(line.getBytes(StandardCharsets.UTF_8));
        System.out.println("encrypted: " + com.rallelin.luna.LunaUtils.getHexString(encrypted, true));

        cipher.init(Cipher.DECRYPT_MODE, key, cipher.getParameters());
        System.out.println("decrypted: " + new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8));

        keyStore.setKeyEntry("example-aes", key, null, null);
        System.out.println("aliases: " + Collections.list(keyStore.aliases()));
    }
}
