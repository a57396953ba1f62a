// Stand-in for the Galvolia chat/calls core: listener registry and call entry point (filled in later).
package com.galvolia.api;

import java.util.ArrayList;
import java.util.List;

public class Galvolia {
    private static final List<Object> listeners = new ArrayList<>();

    public static void addListener(Object listener) {
        listeners.add(listener);
    }

    public static void removeListener(Object listener) {
        listeners.remove(listener);
    }

    public static void call(String address, boolean video) {
    }

    public static void hangup() {
    }
}
