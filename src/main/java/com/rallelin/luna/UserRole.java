package com.rallelin.luna;

/**
 * Class representing the different users that can be logged into the HSM.
 */
public enum UserRole
{
    /**
     * The user role commonly used for Administrative functions.
     */
    USER(0x01),

    /**
     * The user role commonly used for Administrative functions.
     */
    CRYPTO_OFFICER(0x01),

    /**
     * The user role commonly used for most cryptographic operations.
     */
    LIMITED_USER(0x80000001L),

    /**
     * The user role commonly used for most cryptographic operations.
     */
    CRYPTO_USER(0x80000001L);

    /**
     * Two roles share each value: USER and CRYPTO_OFFICER, LIMITED_USER and CRYPTO_USER.
     */
    long pkcsUserType;

    UserRole(long pkcsUserType)
    {
        this.pkcsUserType = pkcsUserType;
    }

    long getPkcsUserType()
    {
        return pkcsUserType;
    }

    static UserRole getRole(long pkcsUserType)
    {
        // values() follows declaration order, so 0x01 maps to USER and 0x80000001 to LIMITED_USER.
        for (UserRole role : UserRole.values())
        {
            if (role.getPkcsUserType() == pkcsUserType)
            {
                return role;
            }
        }

        // Any other value throws; it is shown in hex in the message.
        throw new LunaException("No user role matching value " + Long.toHexString(pkcsUserType));
    }
}
