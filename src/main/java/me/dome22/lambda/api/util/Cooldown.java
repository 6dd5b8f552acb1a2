package me.dome22.lambda.api.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-key cooldowns. A key has a cooldown until the time given to addCooldown has passed.
 */
public class Cooldown<T> {

    private final Map<T, Long> expiries = new HashMap<>();

    public boolean hasCooldown(T key) {
        Long expiry = expiries.get(key);
        return expiry != null && expiry > System.currentTimeMillis();
    }

    /**
     * Replaces any running cooldown of the key.
     */
    public void addCooldown(T key, long millis) {
        expiries.put(key, System.currentTimeMillis() + millis);
    }
}
