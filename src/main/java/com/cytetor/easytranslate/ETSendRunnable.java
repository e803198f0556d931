/*
 * Holds one player and one finished text so that a scheduled task can deliver the text to that
 * player later, apart from the code that built it.
 */
package com.cytetor.easytranslate;

import org.bukkit.entity.Player;

/**
 * Sends one translated message to one player when the scheduler runs it.
 */
public class ETSendRunnable implements Runnable {

    Player player;
    String message;

    public ETSendRunnable(Player player, String message) {
        this.player = player;
        this.message = message;
    }

    @Override
    public void run() {
        player.sendMessage(message);
    }

}
