package me.dome22.lambda.faction;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.dome22.lambda.LaFactions;
import me.dome22.lambda.api.util.Config;
import me.dome22.lambda.api.util.Cooldown;
import me.dome22.lambda.api.util.LogUtil;

import org.bukkit.OfflinePlayer;

/**
 * Holds every loaded faction in a static map keyed by faction id, and writes each one to
 * "factions/<id>.yml".
 */
public class FactionManager
{
    private static FactionManager instance;
    private static final Map<String, Faction> factionMap = new HashMap<>();

    public static final Cooldown<UUID> FACTION_CHAT_COOLDOWN = new Cooldown<>();

    private FactionManager()
    {
        // The constructor assigns the singleton before loading. Only get() calls it, on first use.
        instance = this;
        populateFactionMap();
    }

    public static FactionManager get()
    {
        return
                instance == null ?
                        new FactionManager()
                        : instance;
    }

    public void reload()
    {
        // Reload builds new Faction objects from disk, so unsaved in-memory changes are lost.
        factionMap.clear();
        populateFactionMap();
    }



    /* GETTER METHODS */

    /**
     * @param   id  {@link String} of faction id.
     * @return  Faction with param id or null.
     */
    public static Faction getFaction(String id)
    {
        // Keys are ids (lowercased, with spaces as dashes), not display names.
        return factionMap.get(id);
    }

    /**
     * @param   player  {@link OfflinePlayer}
     * @return  Faction with param player member or null.
     */
    public static Faction getFaction(OfflinePlayer player)
    {

        return getFaction(player.getUniqueId());
    }

    /**
     * @param   uuid  {@link UUID} of a player
     * @return  Faction with param uuid faction member or null.
     */
    public static Faction getFaction(UUID uuid)
    {
        // Linear scan over all factions. member() keeps a player in one faction, so the first
        // match is their only one.
        List<Faction> ls = factionMap
                .values()
                .stream()
                .filter(f -> f.isMember(uuid))
                .toList();

        if(ls.isEmpty()) return null;
        return ls.getFirst();
    }

    /**
     * @return  Faction names as {@link List} of registered factions.
     */
    public static List<String> getNames()
    {
        return factionMap.values().stream().map(Faction::getName).toList();
    }



    /* HELPER METHODS */

    /**
     * Registers new faction to memory and filesystem at "factions/{@link Faction#getId()}.yml" in the plugin data folder.
     * @param faction  {@link Faction} to register.
     */
    public void registerNewFaction(Faction faction)
    {
        // Overwrites any faction already under the same id, then saves.
        factionMap.put(faction.getId(), faction);
        writeFaction(faction);
    }

    /**
     * Disbands faction in memory and filesystem at "factions/{@link Faction#getId()}.yml" in the plugin data folder.
     * @param faction  {@link Faction} to disband.
     */
    public void disband(Faction faction)
    {
        // Removes by id. A faction that is not in the map leaves its file untouched.
        Faction f = factionMap.remove(faction.getId());

        if(f == null)
        {
            LogUtil.warn(this, "Unregistered faction found. (please contact the developer.)");
            return;
        }

        new File(LaFactions.inst().getDataFolder(), "factions/"+faction.getId()+".yml").delete();
    }


    /* Filesystem Writer Methods */

    /**
     * Calls {@link FactionManager#writeFaction} for each Faction in {@link FactionManager#factionMap}
     */
    public void writeAll()
    {
        factionMap.values().forEach(this::writeFaction);
    }

    /**
     * Faction filesystem writer.
     * This guarantees the implementor that after the call of this method,
     * param faction will be synchronized with filesystem representation.
     */
    public void writeFaction(Faction faction)
    {
        // Create new config
        Config conf = new Config(LaFactions.inst(), "factions/"+faction.getId()+".yml");

        // Set values
        conf.set("name", faction.getName());
        conf.set("color", faction.getColor());
        // The owner is stored on its own and left out of "members". On load the constructor gives
        // the owner rank 0.
        conf.set("owner", faction.getOwner().toString());
        // Each member entry reads "rank:uuid", e.g. "2:<uuid>" for a Senior.
        conf.set("members",
                faction
                    .getMembers()
                    .stream()
                    // Do not save the owner to members since it is obvious.
                    .filter(u -> !faction.getOwner().equals(u))
                    // Save the rank & uuid
                    .map(uuid -> faction.getRank(uuid)+":"+uuid)
                    .toList());

        // Save
        conf.save();
    }

    /**
     * Called on creation and reload.
     * Populates faction objects to memory using filesystem data.
     */
    private void populateFactionMap()
    {

        File factionsDir = new File(LaFactions.inst().getDataFolder(), "factions");
        // A missing directory is created. If that fails, nothing is loaded.
        if(!(factionsDir.exists() && factionsDir.isDirectory()) && !factionsDir.mkdir())
            return;

        for(File file : factionsDir.listFiles())
        {
            if(file == null) continue;

            // If a file fails in loading, we will delete it and continue
            // creating all other factions.

            if(file.getName().endsWith(".yml")
                    && !file.getName().equals("example_faction.yml"))
            {
                // Every .yml file except example_faction.yml is loaded.
                Config conf = new Config(file);

                Faction faction;
                try
                {
                    faction = new Faction(
                        conf.getString("name"),
                        conf.getString("color"),
                        UUID.fromString(conf.getString("owner"))
                    );
                }
                catch (IllegalArgumentException e)
                {
                    // An IllegalArgumentException, such as a malformed owner UUID or an already
                    // loaded name, deletes the file and skips it.
                    file.delete();
                    continue;
                }


                conf.getStringList("members").forEach(m ->
                {
                    // Splits at the first colon only, so "2:<uuid>" gives rank "2" and the UUID.
                    String[] split = m.split(":", 2);

                    // An entry without a colon or with a malformed UUID is skipped, and one with a
                    // malformed rank keeps rank 3, so the other entries and files still load.
                    try
                    {
                        UUID uuid = UUID.fromString(split[1]);

                        // member_unsafe must come first, because it sets rank 3, which rank_unsafe
                        // then overwrites. A UUID already in a previously loaded faction is not
                        // added as a member.
                        faction.member_unsafe(uuid);
                        faction.rank_unsafe(uuid, Integer.parseInt(split[0]));
                    }
                    catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e)
                    {
                        // skipped as above
                    }
                });

                // The faction is registered only after its members are loaded, so getFaction calls
                // made during loading do not see it.
                factionMap.put(faction.getId(), faction);
            }
        }
    }
}
