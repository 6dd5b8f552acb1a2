// Stand-in for a host player: what he is sent is printed under his name.
package standin;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID uuid;
    private final boolean op;
    private InventoryView openInventory;

    StandInPlayer(StandInServer server, String name, UUID uuid, boolean op) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
        this.op = op;
    }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return uuid; }
    @Override public boolean isOnline() { return server.getPlayer(uuid) == this; }
    @Override public Player getPlayer() { return isOnline() ? this : null; }
    /**
     * Null when nothing is open; Bukkit never returns null here but gives the player's own
     * inventory view.
     */
    @Override public InventoryView getOpenInventory() { return openInventory; }
    @Override public void sendMessage(String message) { server.print(name, message); }
    @Override public boolean hasPermission(String node) { return server.hasPermission(name, op, node); }

    /** Opens the inventory once the open event's listeners have filled it, and prints it. */
    @Override
    public void openInventory(Inventory inventory) {
        closeInventory();
        InventoryView view = new StandInInventory.View(this, inventory, ((StandInInventory) inventory).title);
        // Cancelling this event does not stop the opening here, whereas Bukkit opens nothing when
        // InventoryOpenEvent is cancelled.
        server.callEvent(new InventoryOpenEvent(view));
        openInventory = view;
        server.print(name, "opened: " + view.getTitle());
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null) continue;
            ItemMeta meta = item.getItemMeta();
            server.print(name, "  slot " + slot + ": " + item.getType()
                    + (meta != null && meta.getDisplayName() != null ? " \"" + meta.getDisplayName() + "\"" : "")
                    + (meta != null && meta.getLore() != null ? " " + meta.getLore() : ""));
        }
    }

    void closeInventory() {
        if (openInventory == null) return;
        InventoryView view = openInventory;
        openInventory = null;
        server.callEvent(new InventoryCloseEvent(view));
    }
}
