package de.jalnevan.wallet.integration.android;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
