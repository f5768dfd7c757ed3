// Stand-in for the Paper API: only the members that Bedrock Essentials calls, plus what the host needs.
package org.bukkit;

public enum FluidCollisionMode {
    NEVER,
    SOURCE_ONLY,
    ALWAYS
}
