package dev.alroren.combat;

import java.util.Locale;

/** The cow's combat patterns; NONE comes first, since a synced ordinal of 0 means no pattern. */
public enum CombatPattern {
    NONE, CHARGE, DREAM, STOMP, AWAKEN;

    /** The attack command's word in any case; a word that names no pattern gives NONE. */
    public static CombatPattern parse(String word) {
        // Locale.ROOT keeps upper-casing the same under any default locale, so "stomp" matches
        // STOMP everywhere.
        for (CombatPattern pattern : values()) if (pattern != NONE && pattern.name().equals(word.toUpperCase(Locale.ROOT))) return pattern;
        return NONE;
    }
}
