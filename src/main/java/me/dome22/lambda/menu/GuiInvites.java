/*
 * Shows a player their pending faction invites in a paged chest menu and lets them accept one by
 * clicking. Each open clears and rebuilds the view: decoration rows from the menu config, then one
 * head icon per invite read from the user's stored invite list, then a pagination update that
 * places the icons into the slot range chosen in the constructor. Unexpired icons carry the
 * serialized invite in their persistent data. The click handler reads it back from the clicked
 * item, checks it again and adds the player to the faction.
 */
package me.dome22.lambda.menu;

import java.util.List;

import mc.obliviate.inventory.Gui;
import mc.obliviate.inventory.Icon;
import mc.obliviate.inventory.pagination.PaginationManager;

import me.dome22.lambda.LaFactions;
import me.dome22.lambda.api.LambdaAPI;
import me.dome22.lambda.api.util.Config;
import me.dome22.lambda.api.util.FastItemFactory;
import me.dome22.lambda.api.util.LogUtil;
import me.dome22.lambda.api.util.StringUtils;
import me.dome22.lambda.api.util.unit.Pair;
import me.dome22.lambda.faction.FactionInvite;
import me.dome22.lambda.faction.FactionManager;
import me.dome22.lambda.util.Configuration;
import me.dome22.lambda.util.Placeholdable;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.jspecify.annotations.NonNull;

public class GuiInvites extends Gui {

    /**
     * Key in this plugin's namespace under which an available icon stores its serialized invite;
     * the click handler in onOpen reads the same key, so writer and reader must keep using this
     * one key.
     */
    private static final NamespacedKey INVITE_KEY = new NamespacedKey(LaFactions.inst(), "faction_invite");

    private final PaginationManager pagination = new PaginationManager(this);
    /**
     * Menu config shared by every instance and read for the title, row count, decoration and icon
     * texts.
     */
    private static final Config config = LaFactions.guiInvites();

    public GuiInvites(@NonNull Player player) {
        super(
                player, "gui-invites",
                StringUtils.format(config.getString("title")),
                config.getInt("rows")
        );

        // Page slots come from the configured row count; pageSlots picks ranges that avoid the
        // rows decorationRows fills for the same count.
        Pair<Integer, Integer> p = pageSlots();
        pagination.registerPageSlotsBetween(p.first(), p.second());

        // Re-formats and re-sends the configured title on a repeating task with no initial delay
        // and a 20-tick period.
        updateTask(0L, 20L, t -> {
            sendTitleUpdate(StringUtils.format(config.getString("title")));
        });
    }

    @Override
    public void onOpen(InventoryOpenEvent event) {
        // Both the inventory and the pagination list are cleared first, so reopening the menu
        // rebuilds it from current data instead of adding a second copy of every icon.
        getInventory().clear();
        pagination.getItems().clear();

        ItemStack item = FastItemFactory
                .builder(Material.valueOf(config.getString("decoration.material")))
                .allFlags()
                .tooltip(true)
                .build();
        // Glow is made by adding a Binding Curse enchantment, only when decoration.glow is true.
        FastItemFactory.mutate(item, factory -> {
            if (config.getBoolean("decoration.glow")) {
                factory.enchant(Enchantment.BINDING_CURSE, 1);
            }
        });
        // Row count comes from the real inventory size, e.g. 54 slots gives 6 rows and decoration
        // rows 0 and 5; -1 marks a side that is not filled.
        Pair<Integer, Integer> p = decorationRows(getInventory().getSize() / 9);
        if (p.first() != -1) fillRow(new Icon(item), p.first());
        if (p.second() != -1) fillRow(new Icon(item), p.second());

        // Invites are kept on the user as a list of serialized strings and turned back into
        // FactionInvite objects here; icons follow the order of that list.
        List<FactionInvite> invites = LambdaAPI.getUser(player.getUniqueId()).<List<String>>get(LaFactions.PROPERTY_INVITES)
                .stream()
                .map(FactionInvite::deserialize)
                .toList();

        for (FactionInvite inv : invites) {
            // Expiry moment in milliseconds, with the lifetime setting read as seconds: created
            // 1,000,000 and invite-lifetime 300 give 1,300,000, and %time% then shows formatTime
            // of 1,300,000 minus the current time.
            long inviteTime = inv.getCreated() + (Configuration.of("invite-lifetime").asLong() * 1000L);

            // Expired invites get a display-only icon with no persistent key and no click action.
            if (inv.isExpired()) {
                ItemStack expired = FastItemFactory.builder(Material.PLAYER_HEAD)
                        .name(config.getString("invite-icon.expired.name")
                                .replace("%sender%", inv.getPlayer().getName())
                                .replace("%faction%", inv.getFaction().getTag())
                                .replace("%faction_raw%", inv.getFaction().getName())
                        )
                        .lore(StringUtils.replaceList(
                                config.getStringList("invite-icon.expired.lore"),
                                Pair.of("%sender%", inv.getPlayer().getName()),
                                Pair.of("%faction%", inv.getFaction().getTag()),
                                Pair.of("%faction_raw%", inv.getFaction().getName())
                        ))
                        .enchantIf(stack -> config.getBoolean("invite-icon.expired.glow"), Enchantment.BINDING_CURSE, 1)
                        .allFlags()
                        .skullOwner("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYmViNTg4YjIxYTZmOThhZDFmZjRlMDg1YzU1MmRjYjA1MGVmYzljYWI0MjdmNDYwNDhmMThmYzgwMzQ3NWY3In19fQ==")
                        .build();

                pagination.addItem(new Icon(expired));
            } else {
                // Available invites also store inv.serialize() under INVITE_KEY, so the click
                // handler can rebuild the invite from the clicked item.
                ItemStack available = FastItemFactory.builder(Material.PLAYER_HEAD)
                        .name(config.getString("invite-icon.available.name")
                                .replace("%sender%", inv.getPlayer().getName())
                                .replace("%faction%", inv.getFaction().getTag())
                                .replace("%faction_raw%", inv.getFaction().getName())
                                .replace("%time%", StringUtils.formatTime(inviteTime - System.currentTimeMillis()))
                        )
                        .lore(StringUtils.replaceList(
                                config.getStringList("invite-icon.available.lore"),
                                Pair.of("%sender%", inv.getPlayer().getName()),
                                Pair.of("%faction%", inv.getFaction().getTag()),
                                Pair.of("%faction_raw%", inv.getFaction().getName()),
                                Pair.of("%time%", StringUtils.formatTime(inviteTime - System.currentTimeMillis()))
                        ))
                        .enchantIf(stack -> config.getBoolean("invite-icon.available.glow"), Enchantment.BINDING_CURSE, 1)
                        .allFlags()
                        .persistentKey(INVITE_KEY, PersistentDataType.STRING, inv.serialize())
                        .skullOwner("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZDk5ODBjMWQyMTE4MDlhOWI2NTY1MDg4ZjU2YTM4ZjJlZjQ5MTE1YzEwNTRmYTY2MjQ1MTIyZTllZWVkZWNjMiJ9fX0=")
                        .build();

                // Checks run in order and the first one that fails sends its message and returns,
                // leaving the stored invites untouched.
                pagination.addItem(new Icon(available).onClick(ev -> {
                    ItemStack stack = ev.getCurrentItem();
                    if (stack == null) return;
                    // Empty string is the default when the item has no value under INVITE_KEY, and
                    // that case is reported as an error.
                    String data = FastItemFactory.from(stack).key(INVITE_KEY, PersistentDataType.STRING, "");
                    if (data.isEmpty()) {
                        ev.getWhoClicked().sendMessage("§cSomething went wrong with persistent faction invites in GuiInvites. Please contact the developer if you see this message.");
                        LogUtil.error(GuiInvites.class, "Something went wrong with persistent faction invites in GuiInvites. Please contact the developer if you see this message.\n{}", stack.serialize());
                        return;
                    }
                    Player player = (Player) ev.getWhoClicked();
                    FactionInvite invite = FactionInvite.deserialize(data);

                    // Being in a faction already blocks the join before the invite itself is
                    // looked at.
                    if (FactionManager.getFaction(player) != null) {
                        player.sendMessage(Placeholdable.of("join.in_faction").get());
                        return;
                    }

                    // Expiry is checked again at click time because the icon was built when the
                    // menu opened and the invite may have expired since.
                    if (invite.isExpired()) {
                        player.sendMessage(Placeholdable.of("invite.expired").get());
                        return;
                    }

                    // Cap check counts the joining player: with member-cap 10, a faction of 9
                    // passes (10 > 10 is false) and a faction of 10 is rejected.
                    if (invite.getFaction().getMembers().size() + 1 > Configuration.of("member-cap").asInt()) {
                        player.sendMessage(
                                Placeholdable.of("join.faction_full")
                                        .at("%faction%", invite.getFaction().getTag())
                                        .at("%faction_raw%", invite.getFaction().getName())
                                        .get()
                        );
                        return;
                    }

                    // On success the player is added, the faction gets a join message, and the
                    // user's whole invite list is emptied, not only the accepted invite.
                    invite.getFaction().member(player.getUniqueId());
                    invite.getFaction().systemSend(Placeholdable.of("join.success").at("%username%", player.getName()).get());
                    LambdaAPI.getUser(player.getUniqueId()).<List<String>>update(LaFactions.PROPERTY_INVITES, invs -> {
                        invs.clear();
                    });
                }));
            }
        }
        // Pushes the collected icons into the page slots registered in the constructor.
        pagination.update();
    }

    /**
     * Maps the configured row count to the first and last page slot: 1 or 2 rows use 0 to 8, 3
     * rows 0 to 17, 4 rows 9 to 26, 5 rows 9 to 35, any other value 9 to 44.
     */
    private Pair<Integer, Integer> pageSlots() {
        return switch(config.getInt("rows")) {
            case 1, 2 -> Pair.of(0, 8);
            case 3 -> Pair.of(0, 17);
            case 4 -> Pair.of(9, 26);
            case 5 -> Pair.of(9, 35);
            default -> Pair.of(9, 44);
        };
    }

    /**
     * Gives the top and bottom decoration row for a row count, -1 meaning none: 1 row has none, 2
     * and 3 rows only a bottom row, 4 and 5 rows the first and last row, and anything else rows 0
     * and 5.
     */
    private Pair<Integer, Integer> decorationRows(int rows) {
        return switch(rows) {
            case 1 -> Pair.of(-1, -1);
            case 2 -> Pair.of(-1, 1);
            case 3 -> Pair.of(-1, 2);
            case 4 -> Pair.of(0, 3);
            case 5 -> Pair.of(0, 4);
            default -> Pair.of(0, 5);
        };
    }
}
