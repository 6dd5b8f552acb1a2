// Stand-in for Zapper's DependencyManager: on load(), places each requested group:artifact:version
// jar in the libs folder, taken from the local Maven repository, and adds it to the plug-in's
// class loader.
package revxrsal.zapper;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import revxrsal.zapper.classloader.URLClassLoaderWrapper;

public final class DependencyManager {
    private final File directory;
    private final URLClassLoaderWrapper loader;
    private final List<String> dependencies = new ArrayList<>();

    public DependencyManager(File directory, URLClassLoaderWrapper loader) {
        this.directory = directory;
        this.loader = loader;
    }

    public void dependency(String coordinates) {
        dependencies.add(coordinates);
    }

    public void load() {
        // Jars come only from the local Maven repository; Zapper's manager downloads them from the
        // repositories it is given.
        File repository = new File(System.getProperty("maven.repo.local",
                System.getProperty("user.home") + "/.m2/repository"));
        try {
            for (String coordinates : dependencies) {
                String[] gav = coordinates.split(":");
                String jar = gav[1] + "-" + gav[2] + ".jar";
                File target = new File(directory, jar);
                if (!target.exists()) {
                    Files.createDirectories(directory.toPath());
                    Files.copy(new File(repository, gav[0].replace('.', '/') + "/" + gav[1] + "/" + gav[2] + "/" + jar).toPath(), target.toPath());
                }
                loader.addURL(target.toURI().toURL());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
