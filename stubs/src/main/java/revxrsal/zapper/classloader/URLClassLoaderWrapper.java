// Stand-in for Zapper's URLClassLoaderWrapper: adds jars to a URLClassLoader through its public
// addURL, which the host's plug-in loader offers.
package revxrsal.zapper.classloader;

import java.net.URL;
import java.net.URLClassLoader;

public final class URLClassLoaderWrapper {
    private final URLClassLoader loader;

    private URLClassLoaderWrapper(URLClassLoader loader) {
        this.loader = loader;
    }

    public static URLClassLoaderWrapper wrap(URLClassLoader loader) {
        return new URLClassLoaderWrapper(loader);
    }

    public void addURL(URL url) {
        try {
            loader.getClass().getMethod("addURL", URL.class).invoke(loader, url);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot add " + url + " to " + loader, e);
        }
    }
}
