package me.dome22.lambda.api.util;

import dev.dejvokep.boostedyaml.YamlDocument;
import dev.dejvokep.boostedyaml.settings.dumper.DumperSettings;
import dev.dejvokep.boostedyaml.settings.general.GeneralSettings;
import dev.dejvokep.boostedyaml.settings.loader.LoaderSettings;
import dev.dejvokep.boostedyaml.settings.updater.UpdaterSettings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.Plugin;

/**
 * YAML file backed by BoostedYAML. A missing file is created from the defaults when there are
 * any, otherwise the document starts empty. IO failures are rethrown unchecked.
 */
public class Config {

    private final YamlDocument document;

    /**
     * The file of that name in the plugin's data folder, with the bundled resource of the same name
     * as defaults when the jar has one.
     */
    public Config(Plugin plugin, String name) {
        this(new File(plugin.getDataFolder(), name), plugin.getResource(name),
                GeneralSettings.DEFAULT, LoaderSettings.DEFAULT, DumperSettings.DEFAULT, UpdaterSettings.DEFAULT);
    }

    public Config(File file) {
        this(file, null,
                GeneralSettings.DEFAULT, LoaderSettings.DEFAULT, DumperSettings.DEFAULT, UpdaterSettings.DEFAULT);
    }

    public Config(File file, InputStream defaults, GeneralSettings general, LoaderSettings loader,
                  DumperSettings dumper, UpdaterSettings updater) {
        // BoostedYAML leaves the defaults stream open, so it is closed here once read.
        try (defaults) {
            this.document = defaults == null
                    ? YamlDocument.create(file, general, loader, dumper, updater)
                    : YamlDocument.create(file, defaults, general, loader, dumper, updater);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Integer getInt(String key) {
        return document.getInt(key);
    }

    public Integer getInt(String key, Integer def) {
        return document.getInt(key, def);
    }

    public Double getDouble(String key) {
        return document.getDouble(key);
    }

    public Double getDouble(String key, Double def) {
        return document.getDouble(key, def);
    }

    public Float getFloat(String key) {
        return document.getFloat(key);
    }

    public Float getFloat(String key, Float def) {
        return document.getFloat(key, def);
    }

    public Long getLong(String key) {
        return document.getLong(key);
    }

    public Long getLong(String key, Long def) {
        return document.getLong(key, def);
    }

    public Boolean getBoolean(String key) {
        return document.getBoolean(key);
    }

    public Boolean getBoolean(String key, Boolean def) {
        return document.getBoolean(key, def);
    }

    public String getString(String key) {
        return document.getString(key);
    }

    public String getString(String key, String def) {
        return document.getString(key, def);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getList(String key) {
        return (List<T>) document.getList(key);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getList(String key, List<T> def) {
        return (List<T>) document.getList(key, def);
    }

    public List<String> getStringList(String key) {
        return document.getStringList(key);
    }

    public List<String> getStringList(String key, List<String> def) {
        return document.getStringList(key, def);
    }

    @SuppressWarnings("unchecked")
    public <T, U> List<Map<T, U>> getMapList(String key) {
        return (List<Map<T, U>>) (List<?>) document.getMapList(key);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return (T) document.get(key);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key, T def) {
        return (T) document.get(key, def);
    }

    /**
     * Changes memory only until save is called.
     */
    public void set(String key, Object value) {
        document.set(key, value);
    }

    /**
     * Recreates the parent folders first, since BoostedYAML fails when they are gone.
     */
    public void save() {
        try {
            document.getFile().getParentFile().mkdirs();
            document.save();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Re-reads the file. Values set but not saved are lost.
     */
    public void reload() {
        try {
            document.reload();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
