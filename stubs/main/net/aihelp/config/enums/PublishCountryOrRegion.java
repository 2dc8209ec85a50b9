package net.aihelp.config.enums;

/** Stand-in for AIHelp's publishing regions. */
public enum PublishCountryOrRegion {
    IN
}
