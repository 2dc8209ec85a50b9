package net.aihelp.ui.listener;

/** Stand-in for AIHelp's listener of the same name. */
public interface OnAIHelpInitializedCallback {
    void onAIHelpInitialized(boolean success, String message);
}
