// Stand-in for obliviate-invs' Gui: a menu's inventory, its icons and their click handlers, and a
// repeating update task that runs while the menu is open.
package mc.obliviate.inventory;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.scheduler.BukkitTask;

public abstract class Gui {
    protected final Player player;
    private final Inventory inventory;
    final Map<Integer, Icon> icons = new HashMap<>();

    private long updateDelay;
    private long updatePeriod;
    private Consumer<BukkitTask> update;
    private BukkitTask updateTask;

    /**
     * The id is ignored in this stub, while obliviate-invs keeps it on the Gui.
     */
    protected Gui(Player player, String id, String title, int rows) {
        this.player = player;
        this.inventory = Bukkit.createInventory(rows * 9, title);
    }

    public void onOpen(InventoryOpenEvent event) {}

    public void open() {
        InventoryAPI.open(this);
        player.openInventory(inventory);
    }

    public Inventory getInventory() { return inventory; }

    public void addItem(int slot, Icon icon) {
        icons.put(slot, icon);
        inventory.setItem(slot, icon.getItem());
    }

    public void fillRow(Icon icon, int row) {
        for (int slot = row * 9; slot < row * 9 + 9; slot++)
            addItem(slot, icon);
    }

    /** Runs the update every period ticks, after delay, from each opening until the menu closes. */
    public void updateTask(long delay, long period, Consumer<BukkitTask> update) {
        this.updateDelay = delay;
        this.updatePeriod = period;
        this.update = update;
    }

    public void sendTitleUpdate(String title) {
        if (player.getOpenInventory() != null && player.getOpenInventory().getTopInventory() == inventory)
            player.getOpenInventory().setTitle(title);
    }

    void startUpdates() {
        if (update == null) return;
        BukkitTask[] task = new BukkitTask[1];
        task[0] = Bukkit.getScheduler().runTaskTimer(InventoryAPI.plugin(), () -> update.accept(task[0]), updateDelay, updatePeriod);
        updateTask = task[0];
    }

    void stopUpdates() {
        if (updateTask != null) updateTask.cancel();
        updateTask = null;
    }
}
