// Stand-in for the host (Mojang brigadier): a sorted list of completions without duplicates.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private static final Comparator<Suggestion> ORDER = Comparator
            .comparing(Suggestion::getText, String.CASE_INSENSITIVE_ORDER)
            .thenComparing(Suggestion::getText);

    private final List<Suggestion> list;

    /** Sorts the given suggestions by text and keeps one of each text. */
    public Suggestions(List<Suggestion> suggestions) {
        List<Suggestion> sorted = new ArrayList<>(suggestions);
        sorted.sort(ORDER);
        List<Suggestion> unique = new ArrayList<>();
        for (Suggestion suggestion : sorted) {
            if (unique.isEmpty() || !unique.get(unique.size() - 1).getText().equals(suggestion.getText())) {
                unique.add(suggestion);
            }
        }
        this.list = List.copyOf(unique);
    }

    public List<Suggestion> getList() {
        return list;
    }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(new Suggestions(List.of()));
    }
}
