package me.dome22.lambda.events;

import java.util.Objects;

import me.dome22.lambda.LaFactions;
import me.dome22.lambda.api.LambdaAPI;
import me.dome22.lambda.faction.FactionManager;
import me.dome22.lambda.util.Configuration;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

/**
 * Cancels player-on-player damage inside one faction, unless both players have PvP enabled or
 * "allow-pvp" is true.
 */
public class DamageListener
implements Listener
{
    @EventHandler
    public void onDamage(EntityDamageByEntityEvent e)
    {
        // Only direct hits match. For a projectile hit the projectile is the damager, so the event
        // passes through.
        if(e.getDamager() instanceof Player atk
                && e.getEntity() instanceof Player vic)
        {
            // Are they both in factions?
            if(FactionManager.getFaction(atk.getUniqueId()) == null
                    || FactionManager.getFaction(vic.getUniqueId()) == null)
                return;

            // Check if attacker & victim are in the same factions.
            if(Objects.equals(FactionManager.getFaction(atk.getUniqueId()),
                    FactionManager.getFaction(vic.getUniqueId())))
            {
                // The PvP property must hold a Boolean for both users, because a null value fails
                // the unboxing.
                boolean attackerPvp = LambdaAPI.getUser(atk.getUniqueId()).get(LaFactions.PROPERTY_PVP);
                boolean victimPvp = LambdaAPI.getUser(vic.getUniqueId()).get(LaFactions.PROPERTY_PVP);

                if(attackerPvp && victimPvp) return;

                if(!Configuration.of("allow-pvp").asBoolean())
                    e.setCancelled(true);
            }
        }
    }
}
