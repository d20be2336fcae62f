// Stand-in for the host (Mojang brigadier): a piece of text shown to the player.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
