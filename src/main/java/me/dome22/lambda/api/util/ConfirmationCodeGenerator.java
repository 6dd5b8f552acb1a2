package me.dome22.lambda.api.util;

import java.security.SecureRandom;

public final class ConfirmationCodeGenerator {
    private ConfirmationCodeGenerator() {

    }

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Lowercase letters are always used. The flags add uppercase letters, digits and special
     * characters to the pool.
     */
    public static String generateCode(int length, boolean useUppercase, boolean useDigits, boolean useSpecialChars) {
        String chars = "abcdefghijklmnopqrstuvwxyz";
        if (useUppercase) chars += "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        if (useDigits) chars += "0123456789";
        if (useSpecialChars) chars += "!@#%*?";

        StringBuilder code = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            code.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return code.toString();
    }
}
