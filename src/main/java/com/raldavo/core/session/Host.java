package com.raldavo.core.session;

import com.raldavo.core.event.Effect;
import com.raldavo.core.ui.ScreenModel;

import java.util.List;

/**
 * The launcher-side services a module needs: opening/closing a screen, sending chat, applying
 * effects, and asking for import/export paths.
 */
public interface Host {
    /** Show {@code screen} to the player. */
    void openScreen(ScreenModel screen);

    /** Close the screen currently shown to this player, if any. */
    void closeScreen();

    /** Send a plain line to this player's chat. */
    void chat(String line);

    /**
     * Send a chat line that carries a word.
     *
     * @param highlight a display flag for the word
     * @param bID the book the word lives in
     * @param wID the word entry
     * @param mID the meaning within the word
     */
    void chatWord(String prefix, String word, boolean highlight, int bID, int wID, int mID);

    /** Show {@code text} on this player's action bar. */
    void actionBar(String text);

    /** Apply the given effects for the player. */
    void applyEffects(List<Effect> effects);

    /** Freeze / release the world for the player. */
    void freezeWorld(boolean frozen);

    /** @return whether this is a multiplayer session. */
    boolean isMultiplayer();

    /** Ask the player for a file to import. */
    void askForImportPath();

    /** Ask the player for an export destination for {@code name}. */
    void askForExportPath(String name);

    /** Current wall-clock time in ms (injected so the engine stays testable without real time). */
    long now();
}
