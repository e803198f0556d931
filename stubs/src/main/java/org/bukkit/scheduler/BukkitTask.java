// Stand-in for Bukkit's API.
package org.bukkit.scheduler;

/**
 * No methods; Bukkit's BukkitTask offers cancel and getTaskId.
 */
public interface BukkitTask {
}
