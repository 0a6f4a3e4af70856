package com.rallelin.luna.attributes;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

/**
 * Holds boolean, long and byte array PKCS#11 attributes for public, private and secret keys.
 */
public class LunaPkcs11Attributes {
    /** Public Key */
    public static final int PUBLIC = 1;

    /** Private Key */
    public static final int PRIVATE = 2;

    /** Secret Key */
    public static final int SECRET = 3;

    /**
     * One table per key type. Every public method picks among these by PUBLIC, PRIVATE or SECRET
     * and throws IllegalArgumentException for any other value.
     */
    private Attributes publicAttributes;
    private Attributes privateAttributes;
    private Attributes secretAttributes;

    /** High-level attribute table */
    class Attributes {
        /**
         * Keys are PKCS#11 attribute types. The setters keep listed types out of the wrong map,
         * but a type in none of the three lists is accepted by every setter and may end up in
         * several maps at once.
         */
        public HashMap<Long, Boolean> booleanAttributes;
        public HashMap<Long, Long> longAttributes;
        public HashMap<Long, byte[]> byteArrayAttributes;

        public Attributes() {
            booleanAttributes = new HashMap<Long, Boolean>();
            longAttributes = new HashMap<Long, Long>();
            byteArrayAttributes = new HashMap<Long, byte[]>();
        }

        /**
         * Deep copy: the maps are new and every byte array is cloned, so changing one copy's
         * arrays never reaches the other. Boolean and Long values are immutable, so sharing them
         * is enough. A null byte array value stays null.
         */
        public Attributes(Attributes other) {
            this.booleanAttributes = new HashMap<Long, Boolean>(other.booleanAttributes);
            this.longAttributes = new HashMap<Long, Long>(other.longAttributes);

            this.byteArrayAttributes = new HashMap<Long, byte[]>();
            for (long key : other.byteArrayAttributes.keySet()) {
                byte[] value = other.byteArrayAttributes.get(key);
                byteArrayAttributes.put(key, value == null ? null : value.clone());
            }
        }

        /**
         * This overloads equals rather than overriding Object.equals. Byte arrays are compared by
         * content with Arrays.equals, because HashMap.equals would compare array references.
         */
        public boolean equals(Attributes other) {
            if (!this.booleanAttributes.equals(other.booleanAttributes)) {
                return false;
            }
            if (!this.longAttributes.equals(other.longAttributes)) {
                return false;
            }
            if (!this.byteArrayAttributes.keySet().equals(other.byteArrayAttributes.keySet())) {
                return false;
            }
            // The key sets are already known to be equal, so walking one side's keys covers both.
            for (long key : other.byteArrayAttributes.keySet()) {
                if (!Arrays.equals(this.byteArrayAttributes.get(key), other.byteArrayAttributes.get(key))) {
                    return false;
                }
            }
            return true;
        }

        /** Agrees with equals(Attributes): byte arrays are hashed by content. */
        @Override
        public int hashCode() {
            int hash = booleanAttributes.hashCode() * 31 + longAttributes.hashCode();
            for (long key : byteArrayAttributes.keySet()) {
                hash += Long.hashCode(key) ^ Arrays.hashCode(byteArrayAttributes.get(key));
            }
            return hash;
        }
    }

    /**
     * Initialize a set of PKCS#11 attributes.
     */
    public LunaPkcs11Attributes() {
        publicAttributes = new Attributes();
        privateAttributes = new Attributes();
        secretAttributes = new Attributes();
    }

    /**
     * All three tables are copied deeply; see Attributes(Attributes).
     */
    public LunaPkcs11Attributes(LunaPkcs11Attributes other) {
        this.publicAttributes = new Attributes(other.publicAttributes);
        this.privateAttributes = new Attributes(other.privateAttributes);
        this.secretAttributes = new Attributes(other.secretAttributes);
    }

    /**
     * The three type lists must stay disjoint. A type listed in two of them would be refused by
     * every setter, since each setter rejects types found in the other lists. A new array is built
     * on every call.
     */
    private boolean isAttributeTypeBoolean(long attribute) {
        /* PKCS#11 attribute type codes */
        long[] booleanAttributes = { 1L, 259L, 2L, 354L, 368L, 260L, 261L, 264L, 266L, 262L, 263L, 268L, };
        for (long booleanAttribute : booleanAttributes) {
            if (booleanAttribute == attribute) {
                return true;
            }
        }
        return false;
    }

    private boolean isAttributeTypeLong(long attribute) {
        /* PKCS#11 attribute type codes */
        long[] longAttributes = { 0L, 256L, 353L, 289L, 352L, };
        for (long longAttribute : longAttributes) {
            if (longAttribute == attribute) {
                return true;
            }
        }
        return false;
    }

    private boolean isAttributeTypeByteArray(long attribute) {
        /* PKCS#11 attribute type codes */
        long[] byteArrayAttributes = { 3L, 290L, 304L, 305L, 306L, 384L, };
        for (long byteArrayAttribute : byteArrayAttributes) {
            if (byteArrayAttribute == attribute) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets a boolean attribute.
     * 
     * @param keyType
     *            - One of {@link #PUBLIC}, {@link #PRIVATE}, or {@link #SECRET}
     * @param attribute
     *            - The PKCS#11 type of the attribute. Must not be one of the long or byte array attribute types.
     * @param enabled
     *            - The attribute value.
     */
    public void setBooleanAttribute(int keyType, long attribute, boolean enabled) {
        // Only types listed as long or byte array are refused, so a type in no list is stored as a
        // boolean.
        if (isAttributeTypeLong(attribute) || isAttributeTypeByteArray(attribute)) {
            throw new IllegalArgumentException("Attribute type is not valid for booleans.");
        }
        switch (keyType) {
            case PUBLIC:
                publicAttributes.booleanAttributes.put(attribute, enabled);
                break;
            case PRIVATE:
                privateAttributes.booleanAttributes.put(attribute, enabled);
                break;
            case SECRET:
                secretAttributes.booleanAttributes.put(attribute, enabled);
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Reads a boolean attribute
     * 
     * @param keyType
     *            - One of {@link #PUBLIC}, {@link #PRIVATE}, or {@link #SECRET}
     * @param attribute
     *            - The PKCS#11 type of the attribute.
     * @return the state of the attribute
     * @throws IllegalStateException
     *             if the attribute is not already set
     */
    public boolean getBooleanAttribute(int keyType, long attribute) {
        Boolean ret = null;
        switch (keyType) {
            case PUBLIC:
                ret = publicAttributes.booleanAttributes.get(attribute);
                break;
            case PRIVATE:
                ret = privateAttributes.booleanAttributes.get(attribute);
                break;
            case SECRET:
                ret = secretAttributes.booleanAttributes.get(attribute);
                break;
            default:
                throw new IllegalArgumentException();
        }
        // The map returns null for a missing key, which is reported as IllegalStateException; call
        // isBooleanAttributeSet first to avoid it.
        if (ret == null) {
            throw new IllegalStateException("attribute not set");
        }
        return ret;
    }

    /**
     * Returns true if the boolean attribute is set
     * 
     * @param keyType
     *            - One of {@link #PUBLIC}, {@link #PRIVATE}, or {@link #SECRET}
     * @param attribute
     *            - The PKCS#11 type of the attribute.
     */
    public boolean isBooleanAttributeSet(int keyType, long attribute) {
        switch (keyType) {
            case PUBLIC:
                return publicAttributes.booleanAttributes.containsKey(attribute);
            case PRIVATE:
                return privateAttributes.booleanAttributes.containsKey(attribute);
            case SECRET:
                return secretAttributes.booleanAttributes.containsKey(attribute);
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Sets a long attribute
     * 
     * @param keyType
     *            - One of {@link #PUBLIC}, {@link #PRIVATE}, or {@link #SECRET}
     * @param attribute
     *            - The PKCS#11 type of the attribute. Must not be one of the boolean or byte array attribute types.
     * @param value
     *            - The attribute value.
     */
    public void setLongAttribute(int keyType, long attribute, long value) {
        // Only types listed as boolean or byte array are refused, so a type in no list is stored
        // as a long.
        if (isAttributeTypeBoolean(attribute) || isAttributeTypeByteArray(attribute)) {
            throw new IllegalArgumentException("Attribute type is not valid for longs.");
        }
        switch (keyType) {
            case PUBLIC:
                publicAttributes.longAttributes.put(attribute, value);
                break;
            case PRIVATE:
                privateAttributes.longAttributes.put(attribute, value);
                break;
            case SECRET:
                secretAttributes.longAttributes.put(attribute, value);
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Reads a long attribute
     * 
     * @param keyType
     *            - One of {@link #PUBLIC}, {@link #PRIVATE}, or {@link #SECRET}
     * @param attribute
     *            - The PKCS#11 type of the attribute.
     * @return the value of the attribute
     * @throws IllegalStateException
     *             if the attribute is not already set
     */
    public long getLongAttribute(int keyType, long attribute) {
        Long ret = null;
        switch (keyType) {
            case PUBLIC:
                ret = publicAttributes.longAttributes.get(attribute);
                break;
            case PRIVATE:
                ret = privateAttributes.longAttributes.get(attribute);
                break;
            case SECRET:
                ret = secretAttributes.longAttributes.get(attribute);
                break;
            default:
                throw new IllegalArgumentException();
        }
        // The map returns null for a missing key, which is reported as IllegalStateException; call
        // isLongAttributeSet first to avoid it.
        if (ret == null) {
            throw new IllegalStateException("attribute not set");
        }
        return ret;
    }

    /**
     * Returns true if the long attribute is set
     * 
     * @param keyType
     *            - One of {@link #PUBLIC}, {@link #PRIVATE}, or {@link #SECRET}
     * @param attribute
     *            - The PKCS#11 type of the attribute.
     */
    public boolean isLongAttributeSet(int keyType, long attribute) {
        switch (keyType) {
            case PUBLIC:
                return publicAttributes.longAttributes.containsKey(attribute);
            case PRIVATE:
                return privateAttributes.longAttributes.containsKey(attribute);
            case SECRET:
                return secretAttributes.longAttributes.containsKey(attribute);
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Sets a byte array attribute
     * 
     * @param keyType
     *            - One of {@link #PUBLIC}, {@link #PRIVATE}, or {@link #SECRET}
     * @param attribute
     *            - The PKCS#11 type of the attribute. Must not be one of the boolean or long attribute types.
     * @param value
     *            - The attribute value.
     */
    public void setByteArrayAttribute(int keyType, long attribute, byte[] value) {
        // Only types listed as boolean or long are refused, so a type in no list is stored as a
        // byte array.
        if (isAttributeTypeBoolean(attribute) || isAttributeTypeLong(attribute)) {
            throw new IllegalArgumentException("Attribute type is not valid for byte arrays.");
        }
        // The caller's array itself is stored, not a copy, so later changes to it show in this
        // object. A null value is stored as given.
        switch (keyType) {
            case PUBLIC:
                publicAttributes.byteArrayAttributes.put(attribute, value);
                break;
            case PRIVATE:
                privateAttributes.byteArrayAttributes.put(attribute, value);
                break;
            case SECRET:
                secretAttributes.byteArrayAttributes.put(attribute, value);
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Reads a byte array attribute
     * 
     * @param keyType
     *            - One of {@link #PUBLIC}, {@link #PRIVATE}, or {@link #SECRET}
     * @param attribute
     *            - The PKCS#11 type of the attribute.
     * @return the attribute data
     * @throws IllegalStateException
     *             if the attribute is not already set
     */
    public byte[] getByteArrayAttribute(int keyType, long attribute) {
        byte[] ret = null;
        switch (keyType) {
            case PUBLIC:
                ret = publicAttributes.byteArrayAttributes.get(attribute);
                break;
            case PRIVATE:
                ret = privateAttributes.byteArrayAttributes.get(attribute);
                break;
            case SECRET:
                ret = secretAttributes.byteArrayAttributes.get(attribute);
                break;
            default:
                throw new IllegalArgumentException();
        }
        // A type stored with a null array also lands here, although isByteArrayAttributeSet
        // reports it as set.
        if (ret == null) {
            throw new IllegalStateException("attribute not set");
        }
        // The stored array itself is returned, so changes the caller makes alter the held value.
        return ret;
    }

    /**
     * Returns true if the byte array attribute is set
     * 
     * @param keyType
     *            - One of {@link #PUBLIC}, {@link #PRIVATE}, or {@link #SECRET}
     * @param attribute
     *            - The PKCS#11 type of the attribute.
     */
    public boolean isByteArrayAttributeSet(int keyType, long attribute) {
        switch (keyType) {
            case PUBLIC:
                return publicAttributes.byteArrayAttributes.containsKey(attribute);
            case PRIVATE:
                return privateAttributes.byteArrayAttributes.containsKey(attribute);
            case SECRET:
                return secretAttributes.byteArrayAttributes.containsKey(attribute);
            default:
                throw new IllegalArgumentException();
        }
    }

    /** Compares with another LunaPkcs11Attributes by contents. */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // instanceof is false for null, so null gives false.
        if (other instanceof LunaPkcs11Attributes) {
            // The cast selects the LunaPkcs11Attributes overload instead of recursing into this
            // method.
            return this.equals((LunaPkcs11Attributes) other);
        }
        return false;
    }

    /** Agrees with equals: content-equal sets give the same hash. */
    @Override
    public int hashCode() {
        return (publicAttributes.hashCode() * 31 + privateAttributes.hashCode()) * 31 + secretAttributes.hashCode();
    }

    /** compare the contents of two attribute sets */
    public boolean equals(LunaPkcs11Attributes other) {
        // All three tables must match. A null argument throws NullPointerException here.
        return (this.publicAttributes.equals(other.publicAttributes) && this.privateAttributes.equals(other.privateAttributes) && this.secretAttributes
                .equals(other.secretAttributes));
    }

    /**
     * Unboxes the keys into a primitive array. The order follows HashMap iteration and is not
     * defined. An empty set gives an empty array.
     */
    private long[] getAttributeTypes(Set<Long> attributeTypesSet) {
        long[] attributeTypes = new long[attributeTypesSet.size()];
        int i = 0;
        for (long attributeType : attributeTypesSet) {
            attributeTypes[i] = attributeType;
            i++;
        }
        return attributeTypes;
    }

    /**
     * Returns the set of boolean attribute types that have been specified for the given key type.
     * 
     * @param keyType
     *            - One of {@link #PUBLIC}, {@link #PRIVATE}, or {@link #SECRET}
     * @return the attribute types
     */
    public long[] getBooleanAttributeTypes(int keyType) {
        // Types come from the map keys, so a type stored with false is still listed.
        Set<Long> attributeTypesSet = null;
        switch (keyType) {
            case PUBLIC:
                attributeTypesSet = publicAttributes.booleanAttributes.keySet();
                break;
            case PRIVATE:
                attributeTypesSet = privateAttributes.booleanAttributes.keySet();
                break;
            case SECRET:
                attributeTypesSet = secretAttributes.booleanAttributes.keySet();
                break;
            default:
                throw new IllegalArgumentException();
        }
        return getAttributeTypes(attributeTypesSet);
    }

    /**
     * Returns the set of long attribute types that have been specified for the given key type.
     * 
     * @param keyType
     *            - One of {@link #PUBLIC}, {@link #PRIVATE}, or {@link #SECRET}
     * @return the attribute types
     */
    public long[] getLongAttributeTypes(int keyType) {
        Set<Long> attributeTypesSet = null;
        switch (keyType) {
            case PUBLIC:
                attributeTypesSet = publicAttributes.longAttributes.keySet();
                break;
            case PRIVATE:
                attributeTypesSet = privateAttributes.longAttributes.keySet();
                break;
            case SECRET:
                attributeTypesSet = secretAttributes.longAttributes.keySet();
                break;
            default:
                throw new IllegalArgumentException();
        }
        return getAttributeTypes(attributeTypesSet);
    }

    /**
     * Returns the set of byte array attribute types that have been specified for the given key type.
     * 
     * @param keyType
     *            - One of {@link #PUBLIC}, {@link #PRIVATE}, or {@link #SECRET}
     * @return the attribute types
     */
    public long[] getByteArrayAttributeTypes(int keyType) {
        Set<Long> attributeTypesSet = null;
        switch (keyType) {
            case PUBLIC:
                attributeTypesSet = publicAttributes.byteArrayAttributes.keySet();
                break;
            case PRIVATE:
                attributeTypesSet = privateAttributes.byteArrayAttributes.keySet();
                break;
            case SECRET:
                attributeTypesSet = secretAttributes.byteArrayAttributes.keySet();
                break;
            default:
                throw new IllegalArgumentException();
        }
        return getAttributeTypes(attributeTypesSet);
    }
}
