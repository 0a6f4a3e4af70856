package com.rallelin.luna.provider;

import com.rallelin.luna.LunaAPI;
import com.rallelin.luna.LunaException;
import com.rallelin.luna.LunaSession;
import com.rallelin.luna.LunaSessionManager;
import com.rallelin.luna.LunaSlotManager;
import com.rallelin.luna.LunaTokenObject;
import com.rallelin.luna.provider.key.LunaKey;
import com.rallelin.luna.provider.key.LunaSecretKey;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.crypto.SecretKey;

/**
 * The token as a key store: its entries are the token's keys and certificates, named by their
 * labels. Every change is made on the token at once, so store has nothing to write.
 */
public class LunaKeyStore extends KeyStoreSpi {

    private static final LunaAPI lunaAPI = LunaSlotManager.getInstance().getLunaAPI();

    /**
     * Logs in to the token with the password; the stream is not read. A null password leaves the
     * login as it is.
     */
    public void engineLoad(InputStream stream, char[] password) throws IOException {
        if (password == null) {
            return;
        }

        try {
            LunaSlotManager.getInstance().login(new String(password));
        } catch (LunaException excp) {
            throw new IOException("Couldn't log in to the token", excp);
        }
    }

    public void engineStore(OutputStream stream, char[] password) {
        // the entries are on the token already
    }

    public Enumeration<String> engineAliases() {
        Set<String> aliases = new LinkedHashSet<String>();

        for (LunaTokenObject object : FindObjects(null, 1L, 4L)) {
            aliases.add(object.GetAlias());
        }
        return Collections.enumeration(aliases);
    }

    public boolean engineContainsAlias(String alias) {
        return !FindObjects(alias, 1L, 4L).isEmpty();
    }

    public int engineSize() {
        return Collections.list(engineAliases()).size();
    }

    public boolean engineIsKeyEntry(String alias) {
        return !FindObjects(alias, 2L, 4L).isEmpty();
    }

    public boolean engineIsCertificateEntry(String alias) {
        return !FindObjects(alias, 1L, 1L).isEmpty() && !engineIsKeyEntry(alias);
    }

    /**
     * The typed Luna key of the alias, or null when there is none. The password is not used.
     */
    public Key engineGetKey(String alias, char[] password) {
        try {
            return LunaKey.LocateKeyByHandle(LunaTokenObject.LocateKeyByAlias(alias).GetHandle());
        } catch (KeyStoreException notFound) {
            return null;
        }
    }

    public Certificate engineGetCertificate(String alias) {
        List<LunaTokenObject> certificates = FindObjects(alias, 1L, 1L);

        if (certificates.isEmpty()) {
            return null;
        }

        try {
            // attribute 17 is CKA_VALUE, the certificate's DER
            byte[] encoded = certificates.get(0).GetLargeAttribute(17L);
            return CertificateFactory.getInstance("X.509", "SUN").generateCertificate(new ByteArrayInputStream(encoded));
        } catch (GeneralSecurityException excp) {
            throw new LunaException("Couldn't read the certificate of '" + alias + "'", excp);
        }
    }

    /**
     * A key entry's chain is its one certificate.
     */
    public Certificate[] engineGetCertificateChain(String alias) {
        Certificate certificate = engineGetCertificate(alias);

        if ((certificate == null) || !engineIsKeyEntry(alias)) {
            return null;
        }
        return new Certificate[] {certificate};
    }

    public String engineGetCertificateAlias(Certificate cert) {
        try {
            byte[] encoded = cert.getEncoded();

            for (LunaTokenObject object : FindObjects(null, 1L, 1L)) {
                if (Arrays.equals(object.GetLargeAttribute(17L), encoded)) {
                    return object.GetAlias();
                }
            }
        } catch (GeneralSecurityException excp) {
            throw new LunaException("Couldn't encode the certificate", excp);
        }
        return null;
    }

    public Date engineGetCreationDate(String alias) {
        List<LunaTokenObject> objects = FindObjects(alias, 1L, 4L);

        return objects.isEmpty() ? null : objects.get(0).GetDateMadePersistent();
    }

    /**
     * Makes the key a token object under the alias, a software key injected first, and keeps
     * chain[0] as a certificate under the same alias. What the alias held before is replaced. The
     * password is not used.
     */
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
        try {
            LunaKey lunaKey;

            if (key instanceof LunaKey) {
                lunaKey = (LunaKey) key;
            } else if (key instanceof SecretKey) {
                lunaKey = LunaSecretKey.InjectSecretKey((SecretKey) key);
            } else if (key instanceof PrivateKey) {
                lunaKey = LunaKey.InjectPrivateKey((PrivateKey) key);
            } else {
                throw new KeyStoreException("Unsupported key type: " + key.getClass());
            }

            for (LunaTokenObject object : FindObjects(alias, 1L, 4L)) {
                if (object.GetHandle() != lunaKey.GetKeyHandle()) {
                    object.DestroyObject();
                }
            }
            lunaKey.MakePersistent(alias);

            if ((chain != null) && (chain.length > 0)) {
                StoreCertificate(alias, chain[0]);
            }
        } catch (LunaException excp) {
            throw new KeyStoreException("Couldn't store the key under '" + alias + "'", excp);
        }
    }

    /**
     * Keys are stored as objects of the token, never as protected bytes.
     */
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
        throw new KeyStoreException("Protected key bytes are not supported; store the key itself");
    }

    /**
     * Keeps the certificate under the alias, replacing the certificate entry it held before; an
     * alias that holds a key entry is refused.
     */
    public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
        if (engineIsKeyEntry(alias)) {
            throw new KeyStoreException("'" + alias + "' holds a key entry");
        }
        try {
            engineDeleteEntry(alias);
            StoreCertificate(alias, cert);
        } catch (LunaException excp) {
            throw new KeyStoreException("Couldn't store the certificate under '" + alias + "'", excp);
        }
    }

    /**
     * Destroys the key and the certificate of the alias.
     */
    public void engineDeleteEntry(String alias) {
        for (LunaTokenObject object : FindObjects(alias, 1L, 4L)) {
            object.DestroyObject();
        }
    }

    /**
     * Creates the certificate on the token from its DER and makes it a token object.
     */
    private void StoreCertificate(String alias, Certificate cert) throws KeyStoreException {
        byte[] encoded;
        int handle;

        try {
            encoded = cert.getEncoded();
        } catch (GeneralSecurityException excp) {
            throw new KeyStoreException("Couldn't encode the certificate", excp);
        }

        LunaSession session = LunaSessionManager.getSession();
        try {
            // class 1 is CKO_CERTIFICATE, of type 0, X.509
            handle = lunaAPI.CreateObject(session.GetSessionHandle(), 1L, 0L, encoded);
        } finally {
            session.Free();
        }
        new LunaTokenObject(handle, session.getSlot()).MakePersistent(alias);
    }

    /**
     * The token objects of the classes firstClass to lastClass (1 certificate, 2 public key, 3
     * private key, 4 secret key) labelled with the alias; every labelled one when alias is null.
     */
    private List<LunaTokenObject> FindObjects(String alias, long firstClass, long lastClass) {
        List<LunaTokenObject> objects = new ArrayList<LunaTokenObject>();
        LunaSession session = LunaSessionManager.getSession();

        try {
            int hSession = session.GetSessionHandle();

            for (long objectClass = firstClass; objectClass <= lastClass; objectClass++) {
                for (int handle : lunaAPI.FindObjects(hSession, objectClass)) {
                    String label = lunaAPI.GetKeyAlias(hSession, handle);
                    if ((label != null) && ((alias == null) || alias.equals(label))) {
                        objects.add(new LunaTokenObject(handle, session.getSlot()));
                    }
                }
            }
        } finally {
            session.Free();
        }
        return objects;
    }
}
