/*
 * Serves as the base class for plugins that use the library. The constructor loads runtime
 * libraries into the plugin's class loader, adding the Adventure artifacts only when the Adventure
 * class cannot be found, plus whatever the dependencies hook adds. onEnable builds the scheduler,
 * the shared LambdaLib config, the user database and the inventory API, and then calls the
 * subclass's enable. onDisable runs the subclass's disable before it stops the database and
 * cancels every scheduled task.
 */
package me.dome22.lambda.api;

import dev.dejvokep.boostedyaml.settings.dumper.DumperSettings;
import dev.dejvokep.boostedyaml.settings.general.GeneralSettings;
import dev.dejvokep.boostedyaml.settings.loader.LoaderSettings;
import dev.dejvokep.boostedyaml.settings.updater.UpdaterSettings;

import java.io.File;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.UUID;
import java.util.function.Function;

import mc.obliviate.inventory.InventoryAPI;

import me.dome22.lambda.api.scheduler.Schedulers;
import me.dome22.lambda.api.user.LambdaUser;
import me.dome22.lambda.api.user.UserDatabase;
import me.dome22.lambda.api.util.Config;

import org.bukkit.NamespacedKey;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.ApiStatus;

import revxrsal.zapper.DependencyManager;
import revxrsal.zapper.classloader.URLClassLoaderWrapper;

public abstract class LambdaAPI extends JavaPlugin {

   /**
    * Static so getUser, updateProperty and getLambdaConfig work without an instance. Both fields
    * are null until onEnable runs.
    */
   @ApiStatus.Internal
   private static Config lambdaConfig;
   private static UserDatabase userDatabase;

   public LambdaAPI() {
      // Libraries go to a libs folder under the data folder. The cast requires the plugin class
      // loader to be a URLClassLoader.
      DependencyManager manager = new DependencyManager(
              new File(getDataFolder(), "libs"),
              URLClassLoaderWrapper.wrap((URLClassLoader) getClassLoader())
      );

      try {
         // initialize=false only checks whether the class is present, without running its static
         // initialisers.
         Class.forName("net.kyori.adventure.Adventure", false, this.getClass().getClassLoader());
      }
      catch(ClassNotFoundException e) {
         manager.dependency("net.kyori:adventure-api:4.25.0");
         manager.dependency("net.kyori:examination-api:1.3.0");
      }

      // Called from the superclass constructor, so a subclass override runs before that subclass's
      // own field initialisers.
      dependencies(manager);
      // Runs after every dependency has been declared, including those added by the subclass hook.
      manager.load();
   }

   @Override
   public void onEnable() {

      new Schedulers(this);
      // Lives in the sibling LambdaLib folder, with defaults from the bundled resource.
      // Auto-update merges new default keys, and keep-all retains keys the defaults lack.
      lambdaConfig = new Config(
              new File(getDataFolder().getParentFile(), "LambdaLib/config.yml"),
              LambdaAPI.class.getResourceAsStream("/lambdalib/config.yml"),
              GeneralSettings.builder()
                      .setUseDefaults(false)
                      .build(),
              LoaderSettings.builder()
                      .setAutoUpdate(true)
                      .build(),
              DumperSettings.DEFAULT,
              UpdaterSettings.builder()
                      .setKeepAll(true)
                      .build()
      );

      userDatabase = new UserDatabase();
      // Started after the config because it receives it.
      userDatabase.start(this, lambdaConfig);

      new InventoryAPI(this).init();

      // Runs last so the subclass can use the scheduler, the database and the inventory API.
      enable();
   }

   @Override
   public void onDisable() {
      // The subclass disables first so it can still save while the database is running.
      disable();
      userDatabase.stop();
      Schedulers.get().cancelAll();
   }

   public void enable() {}

   public void disable() {}

   /**
    * @param manager the dependency loader for this plugin
    */
   public void dependencies(DependencyManager manager) {}

   public void reload() {
      lambdaConfig.reload();
   }

   /**
    * Returns the wall-clock milliseconds that reload took.
    */
   public final long reloadTimed() {
      long start = System.currentTimeMillis();
      reload();

      return System.currentTimeMillis() - start;
   }

   public void registerEvent(Listener event) {
      getServer().getPluginManager().registerEvents(event, this);
   }

   public void registerEvents(Listener... events) {
      Arrays.stream(events).forEach(this::registerEvent);
   }

   public static LambdaUser getUser(UUID uuid) {
      return userDatabase.getUser(uuid);
   }

   public static <T> void updateProperty(NamespacedKey propertyKey, Function<T, T> transformer) {
      userDatabase.updateProperty(propertyKey, transformer);
   }

   public static Config getLambdaConfig() {
      return lambdaConfig;
   }
}
