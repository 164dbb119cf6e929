// Stand-in for Brigadier's com.mojang.brigadier.suggestion.Suggestions, written for RAD Companion from its calls.
package com.mojang.brigadier.suggestion;

import java.util.List;

/** The completions offered for the word being typed, in the order they were added. */
public class Suggestions {

    private final List<String> list;

    public Suggestions(List<String> list) {
        this.list = List.copyOf(list);
    }

    public List<String> getList() {
        return list;
    }

}
