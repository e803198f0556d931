// Stand-in for Bukkit's API.
package org.bukkit.event;

public enum EventPriority {
    /**
     * Only three priorities here; Bukkit also has LOWEST, HIGHEST and MONITOR.
     */
    LOW, NORMAL, HIGH
}
