// Stand-in for obliviate-invs' InventoryAPI: tracks each player's open Gui and routes the host's
// open, click and close events to it.
package mc.obliviate.inventory;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class InventoryAPI implements Listener {
    private static InventoryAPI instance;
    private static final Map<UUID, Gui> OPEN = new ConcurrentHashMap<>();

    private final JavaPlugin plugin;

    public InventoryAPI(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void init() {
        instance = this;
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    static JavaPlugin plugin() {
        return instance.plugin;
    }

    static void open(Gui gui) {
        OPEN.put(gui.player.getUniqueId(), gui);
    }

    private static Gui guiOf(org.bukkit.event.inventory.InventoryEvent event) {
        Gui gui = OPEN.get(event.getView().getPlayer().getUniqueId());
        return gui != null && gui.getInventory() == event.getInventory() ? gui : null;
    }

    @EventHandler
    public void onOpen(InventoryOpenEvent event) {
        Gui gui = guiOf(event);
        if (gui == null) return;
        gui.onOpen(event);
        gui.startUpdates();
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        Gui gui = guiOf(event);
        if (gui == null) return;
        event.setCancelled(true);
        Icon icon = gui.icons.get(event.getSlot());
        if (icon != null && icon.getClickAction() != null && event.getCurrentItem() != null)
            icon.getClickAction().accept(event);
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        Gui gui = guiOf(event);
        if (gui == null) return;
        OPEN.remove(event.getPlayer().getUniqueId());
        gui.stopUpdates();
    }
}
