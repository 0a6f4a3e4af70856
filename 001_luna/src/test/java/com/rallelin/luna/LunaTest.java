package com.rallelin.luna;

import com.rallelin.luna.provider.LunaProvider;

import java.security.Security;

import org.junit.jupiter.api.BeforeAll;

/**
 * Base of the tests: LunaProvider added and the token logged in, as a user of the provider does.
 */
public abstract class LunaTest {
    protected static final String PASSWORD = System.getProperty("hsm.stub.password");
    protected static final String LUNA = "LunaProvider";

    @BeforeAll
    static void loginToToken() {
        if (Security.getProvider(LUNA) == null) {
            Security.addProvider(new LunaProvider());
        }
        LunaSlotManager.getInstance().login(PASSWORD);
    }
}
