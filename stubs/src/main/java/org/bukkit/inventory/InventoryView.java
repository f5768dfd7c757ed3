// Stand-in for the Paper API: only the members that Bedrock Essentials calls, plus what the host needs.
package org.bukkit.inventory;

public interface InventoryView {
    /** The index inside its own inventory of a raw slot of this view. */
    int convertSlot(int rawSlot);
}
