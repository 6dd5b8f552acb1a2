/*
 * Stores user property values in an embedded H2 database, with one row per user and property key
 * holding the value as JSON. start must run first, since it creates the connection pool and the
 * table that the other methods use. Users are loaded on first request into an in-memory cache, and
 * their saves go through a SaveQueue, which calls saveUser to upsert every value the user holds.
 * updateProperty rewrites one property for all stored users at once and keeps cached users in
 * step. stop drains the queue and closes the pool.
 */
package me.dome22.lambda.api.user;

import com.google.gson.Gson;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import me.dome22.lambda.api.LambdaAPI;
import me.dome22.lambda.api.user.property.Property;
import me.dome22.lambda.api.user.property.PropertyRegistry;
import me.dome22.lambda.api.util.Config;
import me.dome22.lambda.api.util.LogUtil;

import org.bukkit.NamespacedKey;

public class UserDatabase {

    private final SaveQueue saveQueue;
    /**
     * Holds the users loaded by getUser for the life of this object; updateProperty also reads it
     * to change users already in memory.
     */
    private final Map<UUID, LambdaUser> cache = new HashMap<>();
    private final Gson gson = new Gson();

    private HikariDataSource dataSource;

    public UserDatabase() {
        this.saveQueue = new SaveQueue(this);
    }

    public void start(LambdaAPI api, Config lambdaConfig) {
        HikariConfig config = new HikariConfig();
        config.setDriverClassName("org.h2.Driver");

        String pluginsPath = api.getDataFolder().getParent();
        // The database file is located relative to the process working directory, in a LambdaLib
        // folder beside this plugin's data folder.
        config.setJdbcUrl("jdbc:h2:./" + pluginsPath + "/LambdaLib/userdb;mode=MySQL;FILE_LOCK=SOCKET");

        config.setMaximumPoolSize(lambdaConfig.getInt("database.pool.maximum-pool-size", 10));

        config.setUsername(lambdaConfig.getString("db_user"));
        config.setPassword(lambdaConfig.getString("db_password"));

        dataSource = new HikariDataSource(config);
        // The composite primary key gives each user at most one row per property, which lets the
        // MERGE in saveUser replace rows instead of adding them. A failure here is only logged, so
        // start still returns.
        try (Connection conn = dataSource.getConnection();
             PreparedStatement ps = conn.prepareStatement(
                     "CREATE TABLE IF NOT EXISTS user_properties (" +
                             "uuid VARCHAR(36), " +
                             "prop_key VARCHAR(255), " +
                             "prop_value TEXT, " +
                             "PRIMARY KEY (uuid, prop_key))")) {
            ps.execute();

        } catch (SQLException e) {
            LogUtil.error(this, "Failed to setup database table", e);
        }
    }

    public void queueSave(final LambdaUser user) {
        this.saveQueue.add(user);
    }

    public LambdaUser getUser(final UUID uuid) {
        // The user is loaded once and then served from the cache. A load that hits an SQL error
        // throws, so no partial user is cached.
        return this.cache.computeIfAbsent(uuid, this::loadUser);
    }

    public LambdaUser loadUser(final UUID uuid) {
        if (uuid == null) {
            throw new IllegalArgumentException("Invalid UUID");
        }

        LambdaUser user = new LambdaUser(uuid, this);

        try (Connection conn = dataSource.getConnection();
             PreparedStatement ps = conn.prepareStatement(
                     "SELECT prop_key, prop_value FROM user_properties WHERE uuid = ?")) {

            ps.setString(1, uuid.toString());
            try(ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    String keyStr = rs.getString("prop_key");
                    String json = rs.getString("prop_value");

                    // Rows whose key does not parse, or whose property is not registered in this
                    // run, are skipped. Their stored values are left in the table but are not
                    // loaded.
                    NamespacedKey key = NamespacedKey.fromString(keyStr);
                    if (key == null)
                        continue;

                    Property<?> property = PropertyRegistry.get(key);
                    if (property == null)
                        continue;

                    // The JSON is decoded as the type the property declares, so a value reads back
                    // as the type it was registered with.
                    Object value = gson.fromJson(json, property.getType());
                    user.set(key, value);
                }
            }
        } catch (SQLException e) {
            // On an SQL error no user is returned, since one holding only the rows read before
            // the failure would overwrite the stored values when saved.
            LogUtil.error(this, "Error in userdb get sequence at {}. Exception: {}", uuid, e);
            throw new IllegalStateException("Could not load user " + uuid, e);
        }

        return user;
    }

    /**
     * Only users that already have a row for this key are changed; users without one keep the
     * default. Does nothing if the key has no registered property.
     */
    public <T> void updateProperty(final NamespacedKey propertyKey, final Function<T, T> transformer) {

        Property<T> property = (Property<T>) PropertyRegistry.get(propertyKey);
        if (property == null)
            return;

        Map<UUID, T> updates = new HashMap<>();

        String selectQuery = "SELECT uuid, prop_value FROM user_properties WHERE prop_key = ?";

        try (Connection conn = dataSource.getConnection();
             PreparedStatement ps = conn.prepareStatement(selectQuery)) {

            ps.setString(1, propertyKey.toString());

            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    UUID uuid = UUID.fromString(rs.getString("uuid"));
                    T oldValue = gson.fromJson(rs.getString("prop_value"), property.getType());

                    T newValue = transformer.apply(oldValue);

                    updates.put(uuid, newValue);

                    // A cached user gets the new value too, so a later saveUser from memory does
                    // not write the old value back over the row updated below.
                    LambdaUser cachedUser = this.cache.get(uuid);
                    if (cachedUser != null) {
                        cachedUser.set(propertyKey, newValue);
                    }
                }
            }

            // All rows are rewritten in one batch on the same connection, after reading has
            // finished.
            String updateQuery = "UPDATE user_properties SET prop_value = ? WHERE uuid = ? AND prop_key = ?";
            try (PreparedStatement ups = conn.prepareStatement(updateQuery)) {
                for (Map.Entry<UUID, T> entry : updates.entrySet()) {
                    ups.setString(1, gson.toJson(entry.getValue()));
                    ups.setString(2, entry.getKey().toString());
                    ups.setString(3, propertyKey.toString());
                    ups.addBatch();
                }
                ups.executeBatch();
            }
        } catch (SQLException e) {
            // Errors are logged and not thrown; cached users changed before the failure keep their
            // new values.
            LogUtil.error(this, "Error in bulk property update for {}: {}", propertyKey, e.getMessage());
        }
    }

    public void saveUser(final LambdaUser user) {
        if (user == null || user.getUuid() == null) {
            throw new IllegalArgumentException("Invalid user");
        }

        // MERGE with KEY(uuid, prop_key) is H2's upsert: it updates the row that matches both
        // columns or inserts a new one.
        try (Connection conn = dataSource.getConnection();
             PreparedStatement ps =
                     conn.prepareStatement(
                             "MERGE INTO user_properties (uuid, prop_key, prop_value) KEY(uuid, prop_key) VALUES (?, ?, ?)")) {

            // Only keys held in memory are written, and no rows are ever deleted. An empty map
            // executes an empty batch. The values are read under the user's lock, so a change made
            // meanwhile on another thread waits for them.
            synchronized (user) {
                for (Map.Entry<NamespacedKey, Object> entry : user.getAllValues().entrySet()) {
                    ps.setString(1, user.getUuid().toString());
                    ps.setString(2, entry.getKey().toString());
                    ps.setString(3, gson.toJson(entry.getValue()));
                    ps.addBatch();
                }
            }
            ps.executeBatch();

        } catch (SQLException e) {
            LogUtil.error(this, "Error in userdb save sequence at {}. Exception: {}", user.getUuid(), e);
        }
    }

    public void stop() {
        // The queued saves finish before the pool they write through is closed.
        this.saveQueue.shutdown();

        // The pool is null if start never ran.
        if (dataSource != null)
            dataSource.close();
    }
}
