/*
 * Holds a pending invitation of an online player to a faction, together with its creation time in
 * milliseconds, and converts it to and from a tagged key=value string. The invite counts as
 * expired once more time has passed than the configured "invite-lifetime" in seconds.
 */
package me.dome22.lambda.faction;

import lombok.Getter;

import me.dome22.lambda.api.util.LogUtil;
import me.dome22.lambda.util.Configuration;
import me.dome22.lambda.util.SerializationUtil;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

@Getter
public final class FactionInvite
extends SerializationUtil
{
    private final Faction faction;
    private final Player player;
    private final long created;

    /**
     * Used by deserialize to keep the stored creation time, while the public constructor stamps
     * the current time.
     */
    private FactionInvite(Faction faction, Player player, long created)
    {
        this.faction = faction;
        this.player = player;
        this.created = created;
    }

    public FactionInvite(Faction faction, Player player)
    {
        this(faction, player, System.currentTimeMillis());
    }

    public boolean isExpired()
    {
        // Multiplying by 1000L makes the product a long. With a lifetime of 60 the limit is 60000
        // ms, and an invite exactly 60000 ms old is not yet expired.
        return System.currentTimeMillis() - created > (Configuration.of("invite-lifetime").asInt() * 1000L);
    }

    public String serialize()
    {
        StringBuilder b = builder("FInviteSerial");
        lineAppend(b, "faction", faction.getId());
        lineAppend(b, "player", player.getName());
        lineAppend(b, "created", Long.toString(created));
        return finalize(b);
    }

    public static FactionInvite deserialize(String serial)
    {
        if(!serial.startsWith("<FInviteSerial>"))
        {
            LogUtil.debug(FactionInvite.class, "Invalid format. Serial: {}", serial);
            throw new IllegalArgumentException("Invalid format");
        }

        Faction faction = null;
        Player  player  = null;
        long    created = -1;

        // The text between the first "{" and the last "}" is split on ";", and each part only on
        // its first "=", so a value may itself contain "=". Unknown keys are ignored.
        String[] parts = serial.substring(serial.indexOf("{") + 1, serial.lastIndexOf("}")).split(";");
        for(String part : parts)
        {
            String[] kv = part.split("=", 2);
            switch (kv[0])
            {
                case "faction" -> faction = FactionManager.getFaction(kv[1]);
                case "player"  -> player = Bukkit.getPlayer(kv[1]);
                case "created" -> created = Long.parseLong(kv[1]);
            }
        }

        // -1 marks a missing time. The player is not required and stays null when no online player
        // matches the stored name. A malformed time has already thrown NumberFormatException,
        // which is also an IllegalArgumentException.
        if(faction == null || created == -1)
        {
            LogUtil.debug(FactionInvite.class,
                    "Serial shows invalid faction or creation time. Serial: {}", serial);

            throw new IllegalArgumentException("Serial shows invalid faction or creation time.");
        }

        return new FactionInvite(faction, player, created);
    }
}
