/*
 * Checks that an Item built from a material keeps its display name and lore in the item meta along
 * with its max stack size, and that the amount and damage setters clamp their input.
 */
package me.dome22.lambda.api.item;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

/** Items. */
class ItemTest {

    @Test
    void itemsCarryTheirMetaAndClampAmountAndDamage() {
        Item rock = Item.of(Material.STONE).name("Rock").lore(List.of("grey", "hard")).maxStack(16);
        assertEquals("Rock", rock.get().getItemMeta().getDisplayName());
        assertEquals(List.of("grey", "hard"), rock.get().getItemMeta().getLore());
        assertEquals(16, rock.maxStack());

        // Amounts clamp to 0..64 here, not to the max stack of 16: 70 and 60+10 give 64, while -3
        // and 2−5 give 0. increment() adds one and increment(1) another, so 1 becomes 3.
        assertEquals(64, rock.amount(70).amount());
        assertEquals(0, rock.amount(-3).amount());
        assertEquals(64, rock.amount(60).increase(10).amount());
        assertEquals(0, rock.amount(2).decrease(5).amount());
        assertEquals(3, rock.amount(1).increment().increment(1).amount());

        Item sword = Item.of(Material.IRON_SWORD);
        // A double is the share of the sword's 250 durability left: 250 × (1 − 0.4) = 150. 1.5 is
        // held to 1, giving 0, and −1 is held to 0, giving 250. An int sets the damage directly.
        assertEquals(150, sword.damage(0.4).damage());
        assertEquals(0, sword.damage(1.5).damage());
        assertEquals(250, sword.damage(-1d).damage());
        assertEquals(7, sword.damage(7).damage());
    }
}
