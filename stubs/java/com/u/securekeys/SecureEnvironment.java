// Stand-in for SecureKeys: holds no keys, so every key reads as an empty string.
package com.u.securekeys;

public final class SecureEnvironment {
    private SecureEnvironment() {
    }

    public static String getString(String key) {
        return "";
    }
}
