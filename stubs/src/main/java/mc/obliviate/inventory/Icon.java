// Stand-in for obliviate-invs' Icon: an item stack and what a click on it does.
package mc.obliviate.inventory;

import java.util.function.Consumer;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class Icon {
    private final ItemStack item;
    private Consumer<InventoryClickEvent> clickAction;

    public Icon(ItemStack item) {
        this.item = item;
    }

    public Icon onClick(Consumer<InventoryClickEvent> clickAction) {
        this.clickAction = clickAction;
        return this;
    }

    public ItemStack getItem() { return item; }
    public Consumer<InventoryClickEvent> getClickAction() { return clickAction; }
}
