/*
 * Registers a set of cryptographic service implementations with the Java Cryptography Architecture
 * by filling string maps in the legacy provider property format. The constructor first fills
 * HASHTABLE_NON_FIPS_DISALLOWED with two kinds of entry: keys of the form Type.Algorithm mapped to
 * implementing class names, and Alg.Alias keys mapped to an algorithm name of the same type. It
 * then copies that table into HASHTABLE_NON_FIPS_ALLOWED, adds further services to the copy, and
 * copies the combined table into the provider's own property map. Both tables are static and
 * shared, so every construction refills them with the same entries. The accessors return the
 * constants given to the superclass.
 */
package com.rallelin.luna.provider;

import com.rallelin.luna.provider.cipher.LunaCipherAESCbc;
import com.rallelin.luna.provider.cipher.LunaCipherAESCbcPad;
import com.rallelin.luna.provider.cipher.LunaCipherAESCfb128;
import com.rallelin.luna.provider.cipher.LunaCipherAESCfb8;
import com.rallelin.luna.provider.cipher.LunaCipherAESEcb;
import com.rallelin.luna.provider.cipher.LunaCipherAESGcm;
import com.rallelin.luna.provider.cipher.LunaCipherAESOfb;
import com.rallelin.luna.provider.cipher.LunaCipherAEScbcISO10126Pad;
import com.rallelin.luna.provider.cipher.LunaCipherARIACbc;
import com.rallelin.luna.provider.cipher.LunaCipherARIACbcPad;
import com.rallelin.luna.provider.cipher.LunaCipherARIACfb128;
import com.rallelin.luna.provider.cipher.LunaCipherARIACfb8;
import com.rallelin.luna.provider.cipher.LunaCipherARIAEcb;
import com.rallelin.luna.provider.cipher.LunaCipherARIAOfb;
import com.rallelin.luna.provider.cipher.LunaCipherARIAcbcISO10126Pad;
import com.rallelin.luna.provider.cipher.LunaCipherDES3Cbc;
import com.rallelin.luna.provider.cipher.LunaCipherDES3CbcISO10126Pad;
import com.rallelin.luna.provider.cipher.LunaCipherDES3CbcPad;
import com.rallelin.luna.provider.cipher.LunaCipherDES3Ecb;
import com.rallelin.luna.provider.cipher.LunaCipherDESCbc;
import com.rallelin.luna.provider.cipher.LunaCipherDESCbcPad;
import com.rallelin.luna.provider.cipher.LunaCipherDESEcb;
import com.rallelin.luna.provider.cipher.LunaCipherPBEWithMD2AndDES;
import com.rallelin.luna.provider.cipher.LunaCipherPBEWithMD5AndDES;
import com.rallelin.luna.provider.cipher.LunaCipherPBEWithSHA1AndDESede;
import com.rallelin.luna.provider.cipher.LunaCipherRC2Cbc;
import com.rallelin.luna.provider.cipher.LunaCipherRC2CbcPad;
import com.rallelin.luna.provider.cipher.LunaCipherRC2Ecb;
import com.rallelin.luna.provider.cipher.LunaCipherRC4;
import com.rallelin.luna.provider.cipher.LunaCipherRC5Cbc;
import com.rallelin.luna.provider.cipher.LunaCipherRC5CbcPad;
import com.rallelin.luna.provider.cipher.LunaCipherRC5Ecb;
import com.rallelin.luna.provider.cipher.LunaCipherRSAOAEP;
import com.rallelin.luna.provider.cipher.LunaCipherRSAPKCS;
import com.rallelin.luna.provider.cipher.LunaCipherRSAX509;
import com.rallelin.luna.provider.digest.MD2;
import com.rallelin.luna.provider.digest.MD5;
import com.rallelin.luna.provider.digest.SHA;
import com.rallelin.luna.provider.digest.Sha224;
import com.rallelin.luna.provider.digest.Sha256;
import com.rallelin.luna.provider.digest.Sha384;
import com.rallelin.luna.provider.digest.Sha512;
import com.rallelin.luna.provider.keyagree.LunaKeyAgreementDh;
import com.rallelin.luna.provider.keyagree.LunaKeyAgreementEcDh;
import com.rallelin.luna.provider.keyfactory.LunaKeyFactoryEC;
import com.rallelin.luna.provider.keyfactory.LunaSecretKeyFactoryPBEWithMD2AndDES;
import com.rallelin.luna.provider.keyfactory.LunaSecretKeyFactoryPBEWithMD5AndDES;
import com.rallelin.luna.provider.keyfactory.LunaSecretKeyFactoryPBEWithSHA1AndDESede;
import com.rallelin.luna.provider.keygen.LunaKeyGeneratorAes;
import com.rallelin.luna.provider.keygen.LunaKeyGeneratorAria;
import com.rallelin.luna.provider.keygen.LunaKeyGeneratorDes;
import com.rallelin.luna.provider.keygen.LunaKeyGeneratorDes2;
import com.rallelin.luna.provider.keygen.LunaKeyGeneratorDes3;
import com.rallelin.luna.provider.keygen.LunaKeyGeneratorGenericSecret;
import com.rallelin.luna.provider.keygen.LunaKeyGeneratorRc2;
import com.rallelin.luna.provider.keygen.LunaKeyGeneratorRc4;
import com.rallelin.luna.provider.keygen.LunaKeyGeneratorRc5;
import com.rallelin.luna.provider.keygen.LunaKeyPairGeneratorDh;
import com.rallelin.luna.provider.keygen.LunaKeyPairGeneratorDsa;
import com.rallelin.luna.provider.keygen.LunaKeyPairGeneratorEc;
import com.rallelin.luna.provider.keygen.LunaKeyPairGeneratorRsa;
import com.rallelin.luna.provider.keygen.LunaKeyPairGeneratorRsaX931;
import com.rallelin.luna.provider.mac.LunaMacHmacMD5;
import com.rallelin.luna.provider.mac.LunaMacHmacSHA1;
import com.rallelin.luna.provider.mac.LunaMacHmacSHA256;
import com.rallelin.luna.provider.mac.LunaMacHmacSHA384;
import com.rallelin.luna.provider.mac.LunaMacHmacSHA512;
import com.rallelin.luna.provider.param.LunaAlgorithmParameterGeneratorDSA;
import com.rallelin.luna.provider.param.LunaParametersDSA;
import com.rallelin.luna.provider.param.LunaParametersGcm;
import com.rallelin.luna.provider.param.LunaParametersIv;
import com.rallelin.luna.provider.param.LunaParametersOAEP;
import com.rallelin.luna.provider.param.LunaParametersPSS;
import com.rallelin.luna.provider.param.LunaParametersRC2;
import com.rallelin.luna.provider.param.LunaParametersRC2Cbc;
import com.rallelin.luna.provider.param.LunaParametersRC5;
import com.rallelin.luna.provider.param.LunaParametersRC5Cbc;
import com.rallelin.luna.provider.signature.LunaSignatureDSA;
import com.rallelin.luna.provider.signature.LunaSignatureECDSA;
import com.rallelin.luna.provider.signature.LunaSignatureMD2withRSA;
import com.rallelin.luna.provider.signature.LunaSignatureMD5withRSA;
import com.rallelin.luna.provider.signature.LunaSignatureRSA;
import com.rallelin.luna.provider.signature.LunaSignatureSHA1withDSA;
import com.rallelin.luna.provider.signature.LunaSignatureSHA1withECDSA;
import com.rallelin.luna.provider.signature.LunaSignatureSHA1withRSA;
import com.rallelin.luna.provider.signature.LunaSignatureSHA1withRSAX9_31;
import com.rallelin.luna.provider.signature.LunaSignatureSHA1withRSAandPSS;
import com.rallelin.luna.provider.signature.LunaSignatureSHA224withECDSA;
import com.rallelin.luna.provider.signature.LunaSignatureSHA224withRSA;
import com.rallelin.luna.provider.signature.LunaSignatureSHA224withRSAandPSS;
import com.rallelin.luna.provider.signature.LunaSignatureSHA256withECDSA;
import com.rallelin.luna.provider.signature.LunaSignatureSHA256withRSA;
import com.rallelin.luna.provider.signature.LunaSignatureSHA256withRSAandPSS;
import com.rallelin.luna.provider.signature.LunaSignatureSHA384withECDSA;
import com.rallelin.luna.provider.signature.LunaSignatureSHA384withRSA;
import com.rallelin.luna.provider.signature.LunaSignatureSHA384withRSAandPSS;
import com.rallelin.luna.provider.signature.LunaSignatureSHA512withECDSA;
import com.rallelin.luna.provider.signature.LunaSignatureSHA512withRSA;
import com.rallelin.luna.provider.signature.LunaSignatureSHA512withRSAandPSS;

import java.security.Provider;
import java.util.Hashtable;

/**
 * A Java Crypto API provider that supports encryption and digests
 * on SafeNet Luna hardware
 */
public class LunaProvider extends Provider {
    /**
     * The serial version UID of this serializable class.
     */
    static final long serialVersionUID = 0;
    /*
     * Maps name of algorithm and services with corresponding class names
     */
    public static Hashtable<String, String> HASHTABLE_NON_FIPS_ALLOWED = new Hashtable<String, String>();
    /**
     * Both tables are static, public and mutable, so every LunaProvider instance shares them and
     * they outlive any one instance. HASHTABLE_NON_FIPS_DISALLOWED holds the base set of entries.
     * HASHTABLE_NON_FIPS_ALLOWED holds that base set plus the additions made later in the
     * constructor, and only that table is copied into the provider. Hashtable.put replaces the
     * value of an equal key, so constructing the provider twice leaves the same keys rather than
     * duplicates.
     */
    public static Hashtable<String, String> HASHTABLE_NON_FIPS_DISALLOWED = new Hashtable<String, String>();

    /**
     * Passed to the superclass constructor and also returned by getName, so both paths report the
     * same name. Security.getProvider finds the provider by this string.
     */
    private static final String NAME = "LunaProvider";
    /**
     * Description text given to the superclass and returned unchanged by getInfo.
     */
    private static final String INFO = "Java Security Provider for SafeNet Luna hardware";
    /**
     * Provider version number. It is declared double because the Provider constructor used below
     * takes a double, and getVersion returns it unchanged.
     */
    private static final double VERSION = 5;

    /**
     * Constructor for the LunaProvider.
     */
    public LunaProvider() {
        // Java requires this call before the rest of the body. It records the name, version and
        // info that the JCA reports for this provider before any service entry is added.
        super(NAME, VERSION, INFO);

        // Each key store type name maps to its own class. A KeyStore.getInstance request for one
        // of these types from this provider instantiates the listed class by its name.
        HASHTABLE_NON_FIPS_DISALLOWED.put("KeyStore.Luna", LunaKeyStore.class.getName());
        HASHTABLE_NON_FIPS_DISALLOWED.put("KeyStore.LunaMP", LunaKeyStoreMP.class.getName());
        HASHTABLE_NON_FIPS_DISALLOWED.put("KeyStore.Luna1_3", LunaKeyStore1_3.class.getName());
        HASHTABLE_NON_FIPS_DISALLOWED.put("KeyStore.LunaSIM", LunaKeyStoreSIM.class.getName());

        // The stored value is the fully qualified class name taken from the class literal. Moving
        // or renaming an implementation class therefore keeps the entry correct as long as the
        // import follows it.
        HASHTABLE_NON_FIPS_DISALLOWED.put("KeyPairGenerator.RSA", LunaKeyPairGeneratorRsa.class.getName());

        HASHTABLE_NON_FIPS_DISALLOWED.put("KeyPairGenerator.RSAX9_31", LunaKeyPairGeneratorRsaX931.class.getName());
        // Alias entries map an alternate name to the standard name of the same service type, not
        // to a class. Here both RSA/X9.31 and RSA/X9_31 resolve to the RSAX9_31 entry just above,
        // so that target key must exist under KeyPairGenerator for the alias to lead anywhere.
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.KeyPairGenerator.RSA/X9.31", "RSAX9_31");
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.KeyPairGenerator.RSA/X9_31", "RSAX9_31");

        HASHTABLE_NON_FIPS_DISALLOWED.put("KeyPairGenerator.EC", LunaKeyPairGeneratorEc.class.getName());
        // A KeyPairGenerator request named ECDSA yields the same class as a request named EC.
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.KeyPairGenerator.ECDSA", "EC");

        // DSA key pairs and DSA domain parameters are registered as separate services. Callers can
        // obtain parameters from the parameter generator on their own, apart from key pair
        // generation.
        HASHTABLE_NON_FIPS_DISALLOWED.put("KeyPairGenerator.DSA", LunaKeyPairGeneratorDsa.class.getName());
        HASHTABLE_NON_FIPS_DISALLOWED.put("AlgorithmParameterGenerator.DSA", LunaAlgorithmParameterGeneratorDSA.class.getName());

        // Each AlgorithmParameters name selects the class that encodes and decodes that kind of
        // parameter object. IV and GCM go with the block cipher entries below, and OAEP and PSS go
        // with the RSA padding schemes.
        HASHTABLE_NON_FIPS_DISALLOWED.put("AlgorithmParameters.IV", LunaParametersIv.class.getName());
        HASHTABLE_NON_FIPS_DISALLOWED.put("AlgorithmParameters.OAEP", LunaParametersOAEP.class.getName());
        HASHTABLE_NON_FIPS_DISALLOWED.put("AlgorithmParameters.PSS", LunaParametersPSS.class.getName());
        HASHTABLE_NON_FIPS_DISALLOWED.put("AlgorithmParameters.DSA", LunaParametersDSA.class.getName());
        HASHTABLE_NON_FIPS_DISALLOWED.put("AlgorithmParameters.GCM", LunaParametersGcm.class.getName());

        // Signature.RSA has no digest in its name, and the NONEwithRSA alias below resolves to it.
        // Each SHA-n withRSA name gets its own class instead of sharing this one.
        HASHTABLE_NON_FIPS_DISALLOWED.put("Signature.RSA", LunaSignatureRSA.class.getName());
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Signature.NONEwithRSA", "RSA");
        HASHTABLE_NON_FIPS_DISALLOWED.put("Signature.SHA1withRSA", LunaSignatureSHA1withRSA.class.getName());
        HASHTABLE_NON_FIPS_DISALLOWED.put("Signature.SHA224withRSA", LunaSignatureSHA224withRSA.class.getName());
        HASHTABLE_NON_FIPS_DISALLOWED.put("Signature.SHA256withRSA", LunaSignatureSHA256withRSA.class.getName());
        HASHTABLE_NON_FIPS_DISALLOWED.put("Signature.SHA384withRSA", LunaSignatureSHA384withRSA.class.getName());
        HASHTABLE_NON_FIPS_DISALLOWED.put("Signature.SHA512withRSA", LunaSignatureSHA512withRSA.class.getName());

        // The five alternate spellings below all resolve to SHA1withX9_31RSA. A caller's choice of
        // hyphen, slash or word order therefore reaches the same class.
        HASHTABLE_NON_FIPS_DISALLOWED.put("Signature.SHA1withX9_31RSA", LunaSignatureSHA1withRSAX9_31.class.getName());
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Signature.SHA-1withX9_31RSA", "SHA1withX9_31RSA");
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Signature.SHAwithX9_31RSA", "SHA1withX9_31RSA");
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Signature.SHA-1/RSA/X9.31", "SHA1withX9_31RSA");
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Signature.SHA1/RSA/X9.31", "SHA1withX9_31RSA");
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Signature.SHA/RSA/X9.31", "SHA1withX9_31RSA");

        // For the PSS family, names ending in andMGF1 are the registered standard names, and the
        // PSS and PssRSA spellings are aliases pointing at them.
        HASHTABLE_NON_FIPS_DISALLOWED.put("Signature.SHA1withRSAandMGF1", LunaSignatureSHA1withRSAandPSS.class.getName());
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Signature.SHA-1withRSAandMGF1", "SHA1withRSAandMGF1");
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Signature.SHAwithRSAandMGF1", "SHA1withRSAandMGF1");
        // RSASSA_PSS and the dotted identifier on the next line carry no digest name. Both resolve
        // to the class registered for SHA1withRSAandMGF1.
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Signature.RSASSA_PSS", "SHA1withRSAandMGF1");
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Signature.1.2.840.113549.1.1.10", "SHA1withRSAandMGF1");
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Signature.SHA1withRSA/PSS", "SHA1withRSAandMGF1");
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Signature.SHAwithRSA/PSS", "SHA1withRSAandMGF1");
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Signature.SHA-1/RSA/PSS", "SHA1withRSAandMGF1");
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Signature.SHA1/RSA/PSS", "SHA1withRSAandMGF1");
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Signature.SHA/RSA/PSS", "SHA1withRSAandMGF1");
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Signature.SHA-1withPssRSA", "SHA1withRSAandMGF1");
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Signature.SHA1withPssRSA", "SHA1withRSAandMGF1");
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Signature.SHAwithPssRSA", "SHA1withRSAandMGF1");

        // The SHA-224 through SHA-512 groups each have one standard SHAnwithRSAandMGF1 entry plus
        // seven aliases. The alias sets differ from the SHA-1 group. For example, the
        // withRSAandMGF1/PSS form exists for each larger digest but not for SHA-1, so adding a
        // spelling to one group does not add it to the others.
        HASHTABLE_NON_FIPS_DISALLOWED.put("Signature.SHA224withRSAandMGF1", LunaSignatureSHA224withRSAandPSS.class.getName());
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Signature.SHA-224withRSAandMGF1/PSS", "SHA224withRSAandMGF1");
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Signature.SHA224withRSA/PSS", "SHA224withRSAandMGF1");
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Signature.SHA-224withRSA/PSS", "SHA224withRSAandMGF1");
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Signature.SHA224/RSA/PSS", "SHA224withRSAandMGF1");
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Signature.SHA-224/RSA/PSS", "SHA224withRSAandMGF1");
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Signature.SHA224withPssRSA", "SHA224withRSAandMGF1");
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Signature.SHA-224withPssRSA", "SHA224withRSAandMGF1");
        HASHTABLE_NON_FIPS_DISALLOWED.put("Signature.SHA256withRSAandMGF1", LunaSignatureSHA256withRSAandPSS.class.getName());
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Signature.SHA-256withRSAandMGF1/PSS", "SHA256withRSAandMGF1");
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Signature.SHA256withRSA/PSS", "SHA256withRSAandMGF1");
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Signature.SHA-256withRSA/PSS", "SHA256withRSAandMGF1");
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Signature.SHA256/RSA/PSS", "SHA256withRSAandMGF1");
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Signature.SHA-256/RSA/PSS", "SHA256withRSAandMGF1");
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Signature.SHA256withPssRSA", "SHA256withRSAandMGF1");
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Signature.SHA-256withPssRSA", "SHA256withRSAandMGF1");
        HASHTABLE_NON_FIPS_DISALLOWED.put("Signature.SHA384withRSAandMGF1", LunaSignatureSHA384withRSAandPSS.class.getName());
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Signature.SHA-384withRSAandMGF1/PSS", "SHA384withRSAandMGF1");
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Signature.SHA384withRSA/PSS", "SHA384withRSAandMGF1");
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Signature.SHA-384withRSA/PSS", "SHA384withRSAandMGF1");
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Signature.SHA384/RSA/PSS", "SHA384withRSAandMGF1");
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Signature.SHA-384/RSA/PSS", "SHA384withRSAandMGF1");
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Signature.SHA384withPssRSA", "SHA384withRSAandMGF1");
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Signature.SHA-384withPssRSA", "SHA384withRSAandMGF1");
        HASHTABLE_NON_FIPS_DISALLOWED.put("Signature.SHA512withRSAandMGF1", LunaSignatureSHA512withRSAandPSS.class.getName());
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Signature.SHA-512withRSAandMGF1/PSS", "SHA512withRSAandMGF1");
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Signature.SHA512withRSA/PSS", "SHA512withRSAandMGF1");
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Signature.SHA-512withRSA/PSS", "SHA512withRSAandMGF1");
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Signature.SHA512/RSA/PSS", "SHA512withRSAandMGF1");
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Signature.SHA-512/RSA/PSS", "SHA512withRSAandMGF1");
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Signature.SHA512withPssRSA", "SHA512withRSAandMGF1");
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Signature.SHA-512withPssRSA", "SHA512withRSAandMGF1");

        HASHTABLE_NON_FIPS_DISALLOWED.put("Signature.SHA1withDSA", LunaSignatureSHA1withDSA.class.getName());
        // ECDSA without a digest, also reachable as NONEwithECDSA. Only SHA1withECDSA joins it in
        // the base table; the SHA-224 to SHA-512 ECDSA classes are added to
        // HASHTABLE_NON_FIPS_ALLOWED further down.
        HASHTABLE_NON_FIPS_DISALLOWED.put("Signature.ECDSA", LunaSignatureECDSA.class.getName());
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Signature.NONEwithECDSA", "ECDSA");
        HASHTABLE_NON_FIPS_DISALLOWED.put("Signature.SHA1withECDSA", LunaSignatureSHA1withECDSA.class.getName());
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Signature.1.2.840.10045.2.1", "SHA1withECDSA");

        // RawDSA and its alias NONEwithDSA reach LunaSignatureDSA. This class is separate from the
        // SHA1withDSA class registered above.
        HASHTABLE_NON_FIPS_DISALLOWED.put("Signature.RawDSA", LunaSignatureDSA.class.getName());
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Signature.NONEwithDSA", "RawDSA");

        // A plain DSA request resolves to SHA1withDSA, not to RawDSA. A caller who wants
        // LunaSignatureDSA must ask for RawDSA or NONEwithDSA.
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Signature.DSA", "SHA1withDSA");

        // The names without a hyphen are the registered digest names, and hyphenated spellings
        // such as SHA-1 are aliases. MessageDigest.getInstance with either spelling reaches the
        // same class.
        HASHTABLE_NON_FIPS_DISALLOWED.put("MessageDigest.SHA", SHA.class.getName());
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.MessageDigest.SHA1", "SHA");
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.MessageDigest.SHA-1", "SHA");

        HASHTABLE_NON_FIPS_DISALLOWED.put("MessageDigest.SHA224", Sha224.class.getName());
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.MessageDigest.SHA-224", "SHA224");

        HASHTABLE_NON_FIPS_DISALLOWED.put("MessageDigest.SHA256", Sha256.class.getName());
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.MessageDigest.SHA-256", "SHA256");

        HASHTABLE_NON_FIPS_DISALLOWED.put("MessageDigest.SHA384", Sha384.class.getName());
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.MessageDigest.SHA-384", "SHA384");

        HASHTABLE_NON_FIPS_DISALLOWED.put("MessageDigest.SHA512", Sha512.class.getName());
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.MessageDigest.SHA-512", "SHA512");

        // The SecureRandom service is registered only as LunaRNG. No alias maps a generic
        // algorithm name to it, so SecureRandom.getInstance must use that exact name.
        HASHTABLE_NON_FIPS_DISALLOWED.put("SecureRandom.LunaRNG", LunaRandom.class.getName());

        // EC is the only KeyFactory entry in either table. Password-based key factories are
        // registered separately under SecretKeyFactory.
        HASHTABLE_NON_FIPS_DISALLOWED.put("KeyFactory.EC", LunaKeyFactoryEC.class.getName());
        // DES, DES2 and DESede key generators are three separate classes. DES3 is accepted only
        // through the alias below, which resolves to DESede.
        HASHTABLE_NON_FIPS_DISALLOWED.put("KeyGenerator.DES", LunaKeyGeneratorDes.class.getName());
        HASHTABLE_NON_FIPS_DISALLOWED.put("KeyGenerator.DES2", LunaKeyGeneratorDes2.class.getName());
        HASHTABLE_NON_FIPS_DISALLOWED.put("KeyGenerator.DESede", LunaKeyGeneratorDes3.class.getName());

        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.KeyGenerator.DES3", "DESede");

        HASHTABLE_NON_FIPS_DISALLOWED.put("KeyGenerator.AES", LunaKeyGeneratorAes.class.getName());
        HASHTABLE_NON_FIPS_DISALLOWED.put("KeyGenerator.ARIA", LunaKeyGeneratorAria.class.getName());
        // HmacSHA1 keys come from the generic secret key generator. The same class is registered
        // later for HmacMD5, so both names share one implementation.
        HASHTABLE_NON_FIPS_DISALLOWED.put("KeyGenerator.HmacSHA1", LunaKeyGeneratorGenericSecret.class.getName());

        // This PBE secret key factory pairs with the PBE cipher registered further down under the
        // same base name PBEWithSHA1AndDESede.
        HASHTABLE_NON_FIPS_DISALLOWED.put("SecretKeyFactory.PBEWithSHA1AndDESede", LunaSecretKeyFactoryPBEWithSHA1AndDESede.class.getName());
        HASHTABLE_NON_FIPS_DISALLOWED.put("Mac.HmacSHA1", LunaMacHmacSHA1.class.getName());

        // Mac entries from SHA-1 through SHA-512 live in the base table. HmacMD5 is added only to
        // the extended table.
        HASHTABLE_NON_FIPS_DISALLOWED.put("Mac.HmacSHA256", LunaMacHmacSHA256.class.getName());
        HASHTABLE_NON_FIPS_DISALLOWED.put("Mac.HmacSHA384", LunaMacHmacSHA384.class.getName());
        HASHTABLE_NON_FIPS_DISALLOWED.put("Mac.HmacSHA512", LunaMacHmacSHA512.class.getName());
        // A bare Cipher request for RSA resolves to the raw RSA class. The RSA entries leave the
        // mode field empty, so their full transformation strings contain two adjacent slashes.
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Cipher.RSA", "RSA//NoPadding");
        HASHTABLE_NON_FIPS_DISALLOWED.put("Cipher.RSA//NoPadding", LunaCipherRSAX509.class.getName());
        // PKCS1v1_5 is the registered padding name. PKCS1Padding, the usual JCA spelling, reaches
        // the same class only through the alias on the next line.
        HASHTABLE_NON_FIPS_DISALLOWED.put("Cipher.RSA//PKCS1v1_5", LunaCipherRSAPKCS.class.getName());
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Cipher.RSA//PKCS1Padding", "RSA//PKCS1v1_5");
        // OAEP is registered only with SHA-1 and MGF1 in its padding name. No alias maps other
        // OAEP digest names to it.
        HASHTABLE_NON_FIPS_DISALLOWED.put("Cipher.RSA//OAEPWithSHA1AndMGF1Padding", LunaCipherRSAOAEP.class.getName());

        // Each mode and padding combination is its own Cipher entry with its own class. The JCA
        // looks up the full transformation string against these keys.
        HASHTABLE_NON_FIPS_DISALLOWED.put("Cipher.DES/ECB/NoPadding", LunaCipherDESEcb.class.getName());
        HASHTABLE_NON_FIPS_DISALLOWED.put("Cipher.DES/CBC/NoPadding", LunaCipherDESCbc.class.getName());
        HASHTABLE_NON_FIPS_DISALLOWED.put("Cipher.DES/CBC/PKCS5Padding", LunaCipherDESCbcPad.class.getName());

        // This alias lets a request naming only PBEWithSHA1AndDESede reach the CBC PKCS5Padding
        // class on the next line. It is put before its target, which does no harm because lookups
        // happen only after the table is complete.
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Cipher.PBEWithSHA1AndDESede", "PBEWithSHA1AndDESede/CBC/PKCS5Padding");
        HASHTABLE_NON_FIPS_DISALLOWED.put("Cipher.PBEWithSHA1AndDESede/CBC/PKCS5Padding", LunaCipherPBEWithSHA1AndDESede.class.getName());

        // The DESede entries include ISO10126Padding, which single DES lacks here. The DES3
        // aliases that follow map each DESede transformation one to one.
        HASHTABLE_NON_FIPS_DISALLOWED.put("Cipher.DESede/ECB/NoPadding", LunaCipherDES3Ecb.class.getName());
        HASHTABLE_NON_FIPS_DISALLOWED.put("Cipher.DESede/CBC/NoPadding", LunaCipherDES3Cbc.class.getName());
        HASHTABLE_NON_FIPS_DISALLOWED.put("Cipher.DESede/CBC/PKCS5Padding", LunaCipherDES3CbcPad.class.getName());
        HASHTABLE_NON_FIPS_DISALLOWED.put("Cipher.DESede/CBC/ISO10126Padding", LunaCipherDES3CbcISO10126Pad.class.getName());
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Cipher.DES3/ECB/NoPadding", "DESede/ECB/NoPadding");
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Cipher.DES3/CBC/NoPadding", "DESede/CBC/NoPadding");
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Cipher.DES3/CBC/PKCS5Padding", "DESede/CBC/PKCS5Padding");
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Cipher.DES3/CBC/ISO10126Padding", "DESede/CBC/ISO10126Padding");

        // AES gets ECB, CBC with three paddings, CFB with 8-bit and 128-bit feedback, OFB and GCM,
        // and each has its own class.
        HASHTABLE_NON_FIPS_DISALLOWED.put("Cipher.AES/ECB/NoPadding", LunaCipherAESEcb.class.getName());
        HASHTABLE_NON_FIPS_DISALLOWED.put("Cipher.AES/CBC/NoPadding", LunaCipherAESCbc.class.getName());
        HASHTABLE_NON_FIPS_DISALLOWED.put("Cipher.AES/CBC/PKCS5Padding", LunaCipherAESCbcPad.class.getName());
        HASHTABLE_NON_FIPS_DISALLOWED.put("Cipher.AES/CBC/ISO10126Padding", LunaCipherAEScbcISO10126Pad.class.getName());
        HASHTABLE_NON_FIPS_DISALLOWED.put("Cipher.AES/CFB8/NoPadding", LunaCipherAESCfb8.class.getName());
        HASHTABLE_NON_FIPS_DISALLOWED.put("Cipher.AES/CFB128/NoPadding", LunaCipherAESCfb128.class.getName());
        // A request for AES/CFB/NoPadding with no feedback size resolves to the CFB8 class, not to
        // CFB128.
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Cipher.AES/CFB/NoPadding", "AES/CFB8/NoPadding");
        HASHTABLE_NON_FIPS_DISALLOWED.put("Cipher.AES/OFB/NoPadding", LunaCipherAESOfb.class.getName());
        // GCM is registered for AES only. The ARIA set below has the same modes except GCM.
        HASHTABLE_NON_FIPS_DISALLOWED.put("Cipher.AES/GCM/NoPadding", LunaCipherAESGcm.class.getName());

        HASHTABLE_NON_FIPS_DISALLOWED.put("Cipher.ARIA/ECB/NoPadding", LunaCipherARIAEcb.class.getName());
        HASHTABLE_NON_FIPS_DISALLOWED.put("Cipher.ARIA/CBC/NoPadding", LunaCipherARIACbc.class.getName());
        HASHTABLE_NON_FIPS_DISALLOWED.put("Cipher.ARIA/CBC/PKCS5Padding", LunaCipherARIACbcPad.class.getName());
        HASHTABLE_NON_FIPS_DISALLOWED.put("Cipher.ARIA/CBC/ISO10126Padding", LunaCipherARIAcbcISO10126Pad.class.getName());
        HASHTABLE_NON_FIPS_DISALLOWED.put("Cipher.ARIA/CFB8/NoPadding", LunaCipherARIACfb8.class.getName());
        HASHTABLE_NON_FIPS_DISALLOWED.put("Cipher.ARIA/CFB128/NoPadding", LunaCipherARIACfb128.class.getName());
        // As with AES, plain CFB for ARIA maps to the CFB8 class.
        HASHTABLE_NON_FIPS_DISALLOWED.put("Alg.Alias.Cipher.ARIA/CFB/NoPadding", "ARIA/CFB8/NoPadding");
        HASHTABLE_NON_FIPS_DISALLOWED.put("Cipher.ARIA/OFB/NoPadding", LunaCipherARIAOfb.class.getName());

        // NON FIPS
        HASHTABLE_NON_FIPS_ALLOWED.putAll(HASHTABLE_NON_FIPS_DISALLOWED);

        // The copy of the base table made just above has to come before these puts. Hashtable.put
        // replaces the value of an equal key, so in this order an entry added here would override
        // a base entry with the same key. None of the keys added below repeat a base key, so the
        // extended table keeps every base entry unchanged.
        HASHTABLE_NON_FIPS_ALLOWED.put("KeyPairGenerator.DiffieHellman", LunaKeyPairGeneratorDh.class.getName());
        HASHTABLE_NON_FIPS_ALLOWED.put("Alg.Alias.KeyPairGenerator.DH", "DiffieHellman");

        // RC2 and RC5 each have two parameter classes, one under the bare name and one under a
        // CBC-suffixed name.
        HASHTABLE_NON_FIPS_ALLOWED.put("AlgorithmParameters.RC2", LunaParametersRC2.class.getName());
        HASHTABLE_NON_FIPS_ALLOWED.put("AlgorithmParameters.RC2CBC", LunaParametersRC2Cbc.class.getName());
        HASHTABLE_NON_FIPS_ALLOWED.put("AlgorithmParameters.RC5", LunaParametersRC5.class.getName());
        HASHTABLE_NON_FIPS_ALLOWED.put("AlgorithmParameters.RC5CBC", LunaParametersRC5Cbc.class.getName());
        // The MD2- and MD5-based RSA signatures and the digest-specific ECDSA signatures appear
        // only in this extended table.
        HASHTABLE_NON_FIPS_ALLOWED.put("Signature.MD2withRSA", LunaSignatureMD2withRSA.class.getName());
        HASHTABLE_NON_FIPS_ALLOWED.put("Signature.MD5withRSA", LunaSignatureMD5withRSA.class.getName());
        HASHTABLE_NON_FIPS_ALLOWED.put("Signature.SHA224withECDSA", LunaSignatureSHA224withECDSA.class.getName());
        HASHTABLE_NON_FIPS_ALLOWED.put("Signature.SHA256withECDSA", LunaSignatureSHA256withECDSA.class.getName());
        HASHTABLE_NON_FIPS_ALLOWED.put("Signature.SHA384withECDSA", LunaSignatureSHA384withECDSA.class.getName());
        HASHTABLE_NON_FIPS_ALLOWED.put("Signature.SHA512withECDSA", LunaSignatureSHA512withECDSA.class.getName());
        // Unlike the SHA digests in the base table, MD5 and MD2 have no hyphenated aliases.
        HASHTABLE_NON_FIPS_ALLOWED.put("MessageDigest.MD5", MD5.class.getName());
        HASHTABLE_NON_FIPS_ALLOWED.put("MessageDigest.MD2", MD2.class.getName());
        // DH is registered as an alias under both KeyPairGenerator and KeyAgreement because
        // aliases are scoped to one service type. Each resolves to DiffieHellman within its own
        // type.
        HASHTABLE_NON_FIPS_ALLOWED.put("KeyAgreement.DiffieHellman", LunaKeyAgreementDh.class.getName());
        HASHTABLE_NON_FIPS_ALLOWED.put("Alg.Alias.KeyAgreement.DH", "DiffieHellman");

        // ECDH key agreement is present only in the extended table. EC key pair generation, the EC
        // key factory and ECDSA signing are in the base table.
        HASHTABLE_NON_FIPS_ALLOWED.put("KeyAgreement.ECDH", LunaKeyAgreementEcDh.class.getName());
        HASHTABLE_NON_FIPS_ALLOWED.put("KeyGenerator.RC2", LunaKeyGeneratorRc2.class.getName());
        HASHTABLE_NON_FIPS_ALLOWED.put("KeyGenerator.RC4", LunaKeyGeneratorRc4.class.getName());
        HASHTABLE_NON_FIPS_ALLOWED.put("KeyGenerator.RC5", LunaKeyGeneratorRc5.class.getName());
        // HmacMD5 reuses the generic secret key generator already registered for HmacSHA1.
        HASHTABLE_NON_FIPS_ALLOWED.put("KeyGenerator.HmacMD5", LunaKeyGeneratorGenericSecret.class.getName());
        // These two PBE secret key factories pair with the PBE ciphers registered below under the
        // same base names.
        HASHTABLE_NON_FIPS_ALLOWED.put("SecretKeyFactory.PBEWithMD2AndDES", LunaSecretKeyFactoryPBEWithMD2AndDES.class.getName());
        HASHTABLE_NON_FIPS_ALLOWED.put("SecretKeyFactory.PBEWithMD5AndDES", LunaSecretKeyFactoryPBEWithMD5AndDES.class.getName());
        HASHTABLE_NON_FIPS_ALLOWED.put("Mac.HmacMD5", LunaMacHmacMD5.class.getName());
        // As with PBEWithSHA1AndDESede in the base table, each PBE cipher has a bare-name alias
        // pointing at its full CBC PKCS5Padding transformation.
        HASHTABLE_NON_FIPS_ALLOWED.put("Cipher.PBEWithMD2AndDES/CBC/PKCS5Padding", LunaCipherPBEWithMD2AndDES.class.getName());
        HASHTABLE_NON_FIPS_ALLOWED.put("Alg.Alias.Cipher.PBEWithMD2AndDES", "PBEWithMD2AndDES/CBC/PKCS5Padding");
        HASHTABLE_NON_FIPS_ALLOWED.put("Cipher.PBEWithMD5AndDES/CBC/PKCS5Padding", LunaCipherPBEWithMD5AndDES.class.getName());
        HASHTABLE_NON_FIPS_ALLOWED.put("Alg.Alias.Cipher.PBEWithMD5AndDES", "PBEWithMD5AndDES/CBC/PKCS5Padding");
        HASHTABLE_NON_FIPS_ALLOWED.put("Cipher.RC2/ECB/NoPadding", LunaCipherRC2Ecb.class.getName());
        HASHTABLE_NON_FIPS_ALLOWED.put("Cipher.RC2/CBC/NoPadding", LunaCipherRC2Cbc.class.getName());
        HASHTABLE_NON_FIPS_ALLOWED.put("Cipher.RC2/CBC/PKCS5Padding", LunaCipherRC2CbcPad.class.getName());
        // RC4 has a single entry, with NONE as the mode and NoPadding. The alias on the next line
        // lets a bare RC4 request reach it.
        HASHTABLE_NON_FIPS_ALLOWED.put("Cipher.RC4/NONE/NoPadding", LunaCipherRC4.class.getName());
        HASHTABLE_NON_FIPS_ALLOWED.put("Alg.Alias.Cipher.RC4", "RC4/NONE/NoPadding");
        // RC5 mirrors the RC2 set: ECB and CBC without padding, plus CBC with PKCS5Padding.
        HASHTABLE_NON_FIPS_ALLOWED.put("Cipher.RC5/ECB/NoPadding", LunaCipherRC5Ecb.class.getName());
        HASHTABLE_NON_FIPS_ALLOWED.put("Cipher.RC5/CBC/NoPadding", LunaCipherRC5Cbc.class.getName());
        HASHTABLE_NON_FIPS_ALLOWED.put("Cipher.RC5/CBC/PKCS5Padding", LunaCipherRC5CbcPad.class.getName());

        // Copies the finished extended table into the provider's own property map, which is where
        // the JCA looks services up. This must be the last step, because the provider keeps its
        // own copies of the entries and later puts to the static table would not reach it.
        putAll(HASHTABLE_NON_FIPS_ALLOWED);

    }

    /**
     * Returns the constant given to the superclass constructor, so it reports the same name as the
     * superclass.
     */
    public String getName() {
        return NAME;
    }

    /**
     * Returns the same info text that was passed to the superclass.
     */
    public String getInfo() {
        return INFO;
    }

    /**
     * Returns the version constant unchanged, so it matches the value given to the superclass
     * constructor.
     */
    public double getVersion() {
        return VERSION;
    }
}
