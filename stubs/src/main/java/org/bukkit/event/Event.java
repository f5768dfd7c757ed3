// Stand-in for the Paper API: only the members that Bedrock Essentials calls, plus what the host needs.
package org.bukkit.event;

public abstract class Event {
    public enum Result {
        DENY,
        DEFAULT,
        ALLOW
    }
}
