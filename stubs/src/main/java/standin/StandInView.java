// Stand-in host: an open inventory view, for the Paper API stand-in.
package standin;

import org.bukkit.inventory.InventoryView;

/**
 * Raw slots run through the top inventory, then the player's inventory. In the player's own view
 * the top is the result and 2x2 crafting grid, followed by the armour (head first), storage
 * (player slots 9-35), hotbar (0-8) and off hand (raw 45, player slot 40); a container view shows
 * only storage and hotbar below the container.
 */
public record StandInView(boolean own, int topSize) implements InventoryView {
    public static final StandInView OWN = new StandInView(true, 5);

    public static StandInView container(int size) {
        return new StandInView(false, size);
    }

    @Override
    public int convertSlot(int rawSlot) {
        int slot = rawSlot - topSize;
        if (slot < 0) {
            return rawSlot;
        }
        if (own && slot < 4) {
            return 39 - slot;
        }
        if (own && slot == 40) {
            return 40;
        }
        slot -= own ? 4 : 0;
        return slot < 27 ? slot + 9 : slot - 27;
    }
}
