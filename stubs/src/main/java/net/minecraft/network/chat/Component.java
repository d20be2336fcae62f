// Stand-in for the host (Minecraft): a chat text, either literal or a translation key resolved through the lang files.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

import net.minecraft.locale.Language;

public record Component(String text, boolean translate) implements Message {
    public static Component literal(String text) { return new Component(text, false); }
    public static Component translatable(String key) { return new Component(key, true); }

    @Override public String getString() { return translate ? Language.getInstance().getOrDefault(text) : text; }
    @Override public String toString() { return getString(); }
}
