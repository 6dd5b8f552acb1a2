/*
 * Serves as the plugin's entry point. LambdaAPI.onEnable calls enable only after the scheduler and
 * user database exist. enable then loads three YAML files and hands messages and config to the
 * static helpers. It registers two per-user properties and starts a timer that prunes expired
 * invites. It hooks PlaceholderAPI when that plugin is enabled, then registers the commands, their
 * wildcard permissions and a damage listener. disable cancels the timer and writes all faction
 * data, and reload re-reads every file in the same order and checks PlaceholderAPI again.
 */
package me.dome22.lambda;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import me.dome22.lambda.api.LambdaAPI;
import me.dome22.lambda.api.command.CommandService;
import me.dome22.lambda.api.scheduler.Schedulable;
import me.dome22.lambda.api.scheduler.Schedulers;
import me.dome22.lambda.api.user.LambdaUser;
import me.dome22.lambda.api.user.property.Property;
import me.dome22.lambda.api.util.Config;
import me.dome22.lambda.commands.FactionsCommand;
import me.dome22.lambda.commands.ReloadCommand;
import me.dome22.lambda.commands.feature.ChatCommands;
import me.dome22.lambda.commands.feature.PvPCommand;
import me.dome22.lambda.commands.lifecycle.CreateCommand;
import me.dome22.lambda.commands.lifecycle.DisbandCommand;
import me.dome22.lambda.commands.lifecycle.InfoCommand;
import me.dome22.lambda.commands.members.InviteCommand;
import me.dome22.lambda.commands.members.InvitesCommand;
import me.dome22.lambda.commands.members.JoinCommand;
import me.dome22.lambda.commands.members.KickCommand;
import me.dome22.lambda.commands.members.LeaveCommand;
import me.dome22.lambda.commands.rank.DemoteCommand;
import me.dome22.lambda.commands.rank.PromoteCommand;
import me.dome22.lambda.commands.rank.TransferCommand;
import me.dome22.lambda.events.DamageListener;
import me.dome22.lambda.faction.FactionInvite;
import me.dome22.lambda.faction.FactionManager;
import me.dome22.lambda.placeholder.HookPlaceholderAPI;
import me.dome22.lambda.util.Configuration;
import me.dome22.lambda.util.Placeholdable;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;

public final class LaFactions extends LambdaAPI {
   /**
    * Set at the start of enable, so inst() returns null until the plugin has been enabled.
    */
   private static LaFactions instance;

   @Getter
   private static Config messages;
   private static Config config;
   private static Config guiInvites;

   /**
    * Kept so disable can cancel the timer. It stays null if enable stopped before the timer was
    * scheduled.
    */
   private Schedulable tick_task;

   @Getter
   public static boolean placeholderAPI;
   /**
    * Both keys are assigned inside the property collector callback; the invite-pruning timer reads
    * PROPERTY_INVITES.
    */
   public static NamespacedKey PROPERTY_INVITES;
   public static NamespacedKey PROPERTY_PVP;

   @Override
   public void enable() {
      instance = this;
      // Checked before the hook registration further down, which runs only when this is true.
      placeholderAPI = getServer().getPluginManager().isPluginEnabled("PlaceholderAPI");

      // Each loaded file is passed straight to its static holder so helper code reads this same
      // instance; reload repeats both hand-offs after re-reading.
      messages = new Config(this, "messages.yml");
      Placeholdable.setMessages(messages);
      config = new Config(this, "config.yml");
      Configuration.setConfig(config);
      guiInvites = new Config(this, "invites-menu.yml");

      // invites holds a list of serialized invite strings and defaults to a new empty ArrayList.
      // TypeToken builds the List<String> type because a class literal cannot carry the type
      // argument. pvp defaults to false.
      LambdaUser.pushProperties(this, collector -> {
         PROPERTY_INVITES = collector.add(
                 new Property<>("invites", TypeToken.getParameterized(List.class, String.class).getType(), ArrayList::new));
         PROPERTY_PVP = collector.add(new Property<>("pvp", boolean.class, () -> false));
      });

      FactionManager.get();

      // The timer has delay 0 and period 1, but the body prunes only on cycles divisible by 20 (0,
      // 20, 40, ...). On those cycles it loads the user for every player the server knows and
      // removes each invite string whose deserialized invite reports itself expired.
      this.tick_task = Schedulers.get().runTimer(s -> {
         if(s.getCycle() % 20 == 0) {
            for(OfflinePlayer plr : Bukkit.getOfflinePlayers()) {
               LambdaAPI.getUser(plr.getUniqueId())
                       .update(PROPERTY_INVITES,
                               (List<String> invites) -> invites.removeIf(str -> FactionInvite.deserialize(str).isExpired())
                       );
            }
         }
      }, 0, 1);

      if (isPlaceholderAPI())
         new HookPlaceholderAPI().register();

      // Every register call below goes through one CommandManager, which records each command in
      // its tree.
      CommandService commands = new CommandService(this);

      commands.register(
              new FactionsCommand(),
              new ReloadCommand()
      );

      commands.register(
              new CreateCommand(),
              new DisbandCommand(),
              new InfoCommand()
      );

      commands.register(
              new InviteCommand(),
              new InvitesCommand(),
              new JoinCommand(),
              new KickCommand(),
              new LeaveCommand()
      );

      commands.register(
              new DemoteCommand(),
              new PromoteCommand(),
              new TransferCommand()
      );

      commands.register(
              new ChatCommands(),
              new PvPCommand()
      );

      // Players holding lafactions.user.* pass the check for each listed node.
      // CommandManager.hasPermission falls back to these lowercase mappings when the direct
      // permission check fails.
      commands.wildcard("lafactions.user.*")
              .subordinate("lafactions.user")
              .subordinate("lafactions.user.create")
              .subordinate("lafactions.user.disband")
              .subordinate("lafactions.user.info")
              .subordinate("lafactions.user.chat")
              .subordinate("lafactions.user.pvp")
              .subordinate("lafactions.user.invite")
              .subordinate("lafactions.user.invitesgui")
              .subordinate("lafactions.user.join")
              .subordinate("lafactions.user.kick")
              .subordinate("lafactions.user.leave")
              .subordinate("lafactions.user.demote")
              .subordinate("lafactions.user.promote")
              .subordinate("lafactions.user.transfer")
              .submit();

      commands.wildcard("lafactions.admin.*")
              .subordinate("lafactions.admin")
              .subordinate("lafactions.admin.reload")
              .submit();

      registerEvent(new DamageListener());

   }

   @Override
   public void disable() {

      // Null when enable never reached the scheduling step.
      if(this.tick_task != null) {
         this.tick_task.cancel();
      }

      // Runs before LambdaAPI.onDisable stops the user database, because that happens only after
      // disable returns.
      FactionManager.get().writeAll();
   }

   @Override
   public void reload() {
      // Reloads the shared LambdaLib config first.
      super.reload();

      messages.reload();
      Placeholdable.setMessages(messages);
      config.reload();
      Configuration.setConfig(config);
      guiInvites.reload();
      FactionManager.get().reload();

      // The hook is registered again on every reload while PlaceholderAPI is enabled.
      placeholderAPI = getServer().getPluginManager().isPluginEnabled("PlaceholderAPI");
      if (isPlaceholderAPI())
         new HookPlaceholderAPI().register();
   }

   public static LaFactions inst() { return instance; }
   public static Config config() { return config; }
   public static Config guiInvites() { return guiInvites; }
}
