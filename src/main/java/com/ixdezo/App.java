package com.ixdezo;

public class App extends dev.matrix.App {
    /**
     * Shared log tag; other tags here repeat its value as a "IxdeZo/" prefix.
     */
    public static final String TAG = "IxdeZo";
}
