// Stand-in for obliviate-invs' PaginationManager: lays a Gui's paged icons into its page slots.
package mc.obliviate.inventory.pagination;

import java.util.ArrayList;
import java.util.List;

import mc.obliviate.inventory.Gui;
import mc.obliviate.inventory.Icon;

public class PaginationManager {
    private final Gui gui;
    private final List<Integer> slots = new ArrayList<>();
    private final List<Icon> items = new ArrayList<>();

    public PaginationManager(Gui gui) {
        this.gui = gui;
    }

    /** Both ends are included. */
    public void registerPageSlotsBetween(int from, int to) {
        for (int slot = from; slot <= to; slot++)
            slots.add(slot);
    }

    public List<Icon> getItems() { return items; }

    public void addItem(Icon... icons) {
        items.addAll(List.of(icons));
    }

    /** Shows the first page: one icon a slot, the slots past the last icon emptied. */
    public void update() {
        for (int i = 0; i < slots.size(); i++) {
            if (i < items.size()) gui.addItem(slots.get(i), items.get(i));
            else gui.getInventory().setItem(slots.get(i), null);
        }
    }
}
