package net.aihelp.config.enums;

/** Stand-in for AIHelp's push platforms. */
public enum PushPlatform {
    FIREBASE
}
