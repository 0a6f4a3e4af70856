/*
 * Base class for the token tests. Before any test of a subclass runs, it registers LunaProvider
 * once per JVM and logs in with the password from a system property. Static helpers generate a key
 * pair, sign or verify one buffer with a named provider, and build a self-signed certificate with
 * the JDK's internal X.509 classes, so subclasses can mix this provider with others.
 */
package com.rallelin.luna;

import com.rallelin.luna.provider.LunaProvider;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.junit.jupiter.api.BeforeAll;

import sun.security.x509.AlgorithmId;
import sun.security.x509.CertificateAlgorithmId;
import sun.security.x509.CertificateSerialNumber;
import sun.security.x509.CertificateValidity;
import sun.security.x509.CertificateVersion;
import sun.security.x509.CertificateX509Key;
import sun.security.x509.X500Name;
import sun.security.x509.X509CertImpl;
import sun.security.x509.X509CertInfo;

/**
 * Base of the tests: LunaProvider added and the token logged in, as a user of the provider does.
 */
public abstract class LunaTest {
    /**
     * Read once from the system property; it is null when the property is not set.
     */
    protected static final String PASSWORD = System.getProperty("hsm.stub.password");
    protected static final String LUNA = "LunaProvider";

    @BeforeAll
    static void loginToToken() {
        // Checked first so that a later test class does not add the provider again; the login
        // still runs for each class.
        if (Security.getProvider(LUNA) == null) {
            Security.addProvider(new LunaProvider());
        }
        LunaSlotManager.getInstance().login(PASSWORD);
    }

    protected static KeyPair keyPair(String alg, String provider, int bits) throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance(alg, provider);
        g.initialize(bits);
        return g.generateKeyPair();
    }

    protected static byte[] sign(String alg, String provider, PrivateKey key, byte[] data) throws Exception {
        Signature s = Signature.getInstance(alg, provider);
        s.initSign(key);
        s.update(data);
        return s.sign();
    }

    protected static boolean verify(String alg, String provider, PublicKey key, byte[] data, byte[] sig)
            throws Exception {
        Signature s = Signature.getInstance(alg, provider);
        s.initVerify(key);
        s.update(data);
        return s.verify(sig);
    }

    /** A certificate for the key pair, signed by its own private key with the signature given. */
    protected static X509Certificate selfSigned(KeyPair pair, String cn, String sigAlg, String provider)
            throws Exception {
        X509CertInfo info = new X509CertInfo();
        X500Name name = new X500Name("CN=" + cn);
        Date now = new Date();
        info.set(X509CertInfo.VERSION, new CertificateVersion(CertificateVersion.V3));
        info.set(X509CertInfo.SERIAL_NUMBER, new CertificateSerialNumber(1));
        info.set(X509CertInfo.ALGORITHM_ID, new CertificateAlgorithmId(AlgorithmId.get(sigAlg)));
        info.set(X509CertInfo.SUBJECT, name);
        info.set(X509CertInfo.ISSUER, name);
        info.set(X509CertInfo.KEY, new CertificateX509Key(pair.getPublic()));
        // Valid from now for 86400000 ms, that is 24 × 60 × 60 × 1000, one day.
        info.set(X509CertInfo.VALIDITY, new CertificateValidity(now, new Date(now.getTime() + 86400000L)));
        X509CertImpl cert = new X509CertImpl(info);
        // X509CertImpl encodes and signs the info in this step, using the given provider for
        // sigAlg, the same algorithm recorded in the info above.
        cert.sign(pair.getPrivate(), sigAlg, provider);
        return cert;
    }
}
