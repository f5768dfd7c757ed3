// Stand-in for the Paper API: only the members that Bedrock Essentials calls, plus what the host needs.
package org.bukkit;

public enum Material {
    AIR(true),
    STONE(true),
    OBSIDIAN(true),
    BEDROCK(true),
    GLOWSTONE(true),
    RESPAWN_ANCHOR(true),
    END_CRYSTAL(false),
    TOTEM_OF_UNDYING(false);

    private final boolean block;

    Material(boolean block) {
        this.block = block;
    }

    public boolean isBlock() {
        return block;
    }
}
