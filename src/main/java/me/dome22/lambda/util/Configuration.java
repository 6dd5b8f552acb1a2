/*
 * Typed accessor for one key of the main plugin config: of(key) captures the key, and each asX
 * method reads it from the static config at call time, with an overload that takes a default. The
 * config is a static field shared by all instances. Its Lombok-generated static setter replaces it
 * for every instance at once, including instances created earlier.
 */
package me.dome22.lambda.util;

import java.util.List;
import java.util.Map;

import lombok.Setter;

import me.dome22.lambda.LaFactions;
import me.dome22.lambda.api.util.Config;

public class Configuration {

    @Setter
    private static Config config = LaFactions.config();
    private final String key;

    private Configuration(String key) {
        this.key = key;
    }

    public static Configuration of(String key) {
        return new Configuration(key);
    }

    public Integer asInt() {
        return config.getInt(key);
    }

    public Integer asInt(int def) {
        return config.getInt(key, def);
    }

    public Double asDouble() {
        return config.getDouble(key);
    }

    public Double asDouble(double def) {
        return config.getDouble(key, def);
    }

    public Float asFloat() {
        return config.getFloat(key);
    }

    public Float asFloat(float def) {
        return config.getFloat(key, def);
    }

    public Long asLong() {
        return config.getLong(key);
    }

    public Long asLong(Long def) {
        return config.getLong(key, def);
    }

    public Boolean asBoolean() {
        return config.getBoolean(key);
    }

    public Boolean asBoolean(Boolean def) {
        return config.getBoolean(key, def);
    }

    public String asString() {
        return config.getString(key);
    }

    public String asString(String def) {
        return config.getString(key, def);
    }

    public <T> List<T> asList() {
        return config.getList(key);
    }

    public <T> List<T> asList(List<T> def) {
        return config.getList(key, def);
    }

    public List<String> asStringList() {
        return config.getStringList(key);
    }

    public List<String> asStringList(List<String> def) {
        return config.getStringList(key, def);
    }

    /**
     * Array forms copy the string list read for the key into a new String array.
     */
    public String[] asStringArray() {
        return this.asStringList().toArray(String[]::new);
    }

    public String[] asStringArray(List<String> def) {
        return this.asStringList(def).toArray(String[]::new);
    }

    /**
     * Uses the key passed as an argument, not the one given to of, and so do both get methods.
     */
    public <T, U> List<Map<T, U>> asMapList(String key) {
        return config.getMapList(key);
    }

    public <T> T get(String key) {
        return config.get(key);
    }

    public <T> T get(String key, T def) {
        return config.get(key, def);
    }

    @Override
    public String toString() {
        // Returns the config string stored under the key, not a description of the object.
        return asString();
    }
}
