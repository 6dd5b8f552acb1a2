package me.dome22.lambda.faction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.Getter;

import me.dome22.lambda.api.util.StringUtils;
import me.dome22.lambda.util.Placeholdable;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Holds a faction's members and their ranks, keyed by player UUID. Rank 0 is President and belongs
 * only to the owner; ranks 1 to 3 are Vice President, Senior and Member.
 */
@Getter
public class Faction
{
    private final String id;
    private UUID owner;
    private final String name;
    private final String color;
    private final String tag;
    private final List<UUID> members;
    private final Map<UUID, Integer> ranks;

    /**
     * Creates a new instance of a faction.
     * @param rawName The name of the faction.
     * @param color The chat color attribute.
     * @param owner The owner of the faction.
     */
    public Faction(String rawName, String color, UUID owner)
    {
        // The lookup uses the name's id, set below, as the map key. populateFactionMap catches the
        // IllegalArgumentException thrown here and deletes the file.
        if(FactionManager.getFaction(rawName.toLowerCase().replace(" ", "-")) != null)
            throw new IllegalArgumentException("Duplicate faction '" + rawName + "'");

        // The id is both the map key and the file name, e.g. "Red Wolves" becomes "red-wolves".
        this.id = rawName.toLowerCase().replace(" ", "-");
        this.owner = owner;
        this.tag = color + rawName;
        this.name = rawName;
        this.color = color;
        this.members = new ArrayList<>();
        // The owner is always a member, so isMember and getFaction find them.
        members.add(owner);

        this.ranks = new HashMap<>();
        ranks.put(owner, 0);    // 0 = President
    }


    /* Storage Methods */

    /**
     * Returns true if the faction's members contain param uuid.
     * @param uuid UUID of {@link Player}
     * @return if faction contains param's uuid.
     */
    public boolean isMember(UUID uuid)
    {
        return members.stream().anyMatch(uuid::equals);
    }

    /**
     * Adds a new member to memory only.
     * WARNING: cannot add players already in a faction and will NOT save updates to system file.
     * @param player Member to add
     */
    void member_unsafe(UUID player)
    {
        // Skipped when the player already belongs to any loaded faction. New members start as
        // Member (3).
        if(FactionManager.getFaction(player) != null) return;
        members.add(player);
        ranks.put(player, 3);
    }

    /**
     * Adds a new member.
     * @param player Member to add
     */
    public void member(UUID player)
    {
        if(FactionManager.getFaction(player) != null) return;
        members.add(player);
        ranks.put(player, 3);
        FactionManager.get().writeFaction(this);
    }

    /**
     * Kicks the specified member.
     * @param player UUID of player to kick from faction.
     */
    public void kick(UUID player)
    {
        // The rank entry stays in memory. writeFaction saves only listed members, and member()
        // resets the rank to 3 on rejoin.
        members.remove(player);
        FactionManager.get().writeFaction(this);
    }


    /* Rank Methods */

    /**
     * Grabs a {@link Player}'s rank integer.
     * @param player {@link Player} to grab a rank integer.
     * @return Integer of a rank of uuid.
     */
    public int getRank(Player player)
    {
        return getRank(player.getUniqueId());
    }

    /**
     * Grabs a {@link UUID}'s rank integer.
     * @param uuid {@link UUID} to grab a rank integer.
     * @return Integer of a rank of uuid.
     */
    public int getRank(UUID uuid)
    {
        // Unboxing throws NullPointerException for a UUID with no rank entry, so callers check
        // isMember first.
        return ranks.get(uuid);
    }

    /**
     * Transfers ownership to specified player.
     * @param newOwner {@link UUID} player.
     */
    public void transfer(UUID newOwner)
    {
        // Order matters: the old owner drops from 0 to 1 while owner still points at them, then
        // the new owner gets 0. demote also writes the file, and the final write stores the
        // finished state.
        demote(owner);
        ranks.put(newOwner, 0);
        owner = newOwner;
        FactionManager.get().writeFaction(this);
    }

    /**
     * Players cannot be promoted past Vice President, as no new President can be administered
     * without transfer of ownership.
     * @param player {@link UUID} to promote.
     */
    public void promote(UUID player)
    {
        // 3 becomes 2, 2 becomes 1, and 1 stays 1. The result is never 0; applied to the owner it
        // would give 1, so the commands exclude the owner.
        ranks.put(player, Math.clamp(getRank(player) - 1, 1, 3));
        FactionManager.get().writeFaction(this);
    }

    /**
     * Players cannot be demoted past Member.
     * @param player {@link UUID} to demote.
     */
    public void demote(UUID player)
    {
        // 0 becomes 1, 1 becomes 2, 2 becomes 3, and 3 stays 3.
        ranks.put(player, Math.clamp(getRank(player) + 1, 1, 3));
        FactionManager.get().writeFaction(this);
    }

    /**
     * Rank updates without saving faction config.
     * WARNING: Will NOT save updates to system file!
     * @param player {@link Player} to alter
     * @param rank Rank int
     */
    void rank_unsafe(UUID player, int rank)
    {
        // Clamping to 1..3 keeps a loaded file from creating a second President.
        ranks.put(player, Math.clamp(rank, 1, 3));
    }


    /* Messaging */

    /**
     * Faction system called message.
     * @param msg {@link String} message.
     */
    public void systemSend(String msg)
    {
        send(Placeholdable.of("system").get(), msg);
    }

    /**
     * Faction sent faction chat message.
     * @param name Name of sending player
     * @param msg {@link String} message.
     */
    public void send(String name, String msg)
    {
        send(Placeholdable.of("faction_chat_format")
                .at("%username%", name)
                .at("%message%", msg)
                .get()
        );
    }

    private void send(String str)
    {
        // Only online members receive the message, because Bukkit.getPlayer returns null for
        // offline ones.
        members.forEach(m ->
        {
            Player player = Bukkit.getPlayer(m);

            if(player != null)
            {
                player.sendMessage(StringUtils.format(str));
            }
        });
    }


    /* Util Methods */

    /**
     * @param   rank    Rank int 0-3.
     * @return A {@link String} from passed rank param.
     */
    public static String rankToString(int rank)
    {
        return switch (rank)
        {
            case 0 -> "President";
            case 1 -> "Vice President";
            case 2 -> "Senior";
            case 3 -> "Member";
            // Any value outside 0..3 throws.
            default -> throw new IllegalStateException("Unexpected value: " + rank);
        };
    }
}
