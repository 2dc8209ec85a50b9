package net.aihelp.ui.listener;

/** Stand-in for AIHelp's listener of the same name. */
public interface OnAIHelpSessionOpenCallback {
    void onAIHelpSessionOpened();
}
