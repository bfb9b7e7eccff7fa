/*
 * Covers the settings window and saved state. It toggles sound, music and notifications and names
 * the pet through an Android AlertDialog prompt. It also checks that coins, food, the chest,
 * experience, name and settings come back in a new Program after main.pause(). Three static
 * helpers open and close the window and answer the prompt.
 */
package com.fenlavex.moy7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /** Taps the settings button and waits until the window has swung open. */
    static void openSettings(Program p) {
        p.tap(445, 577);
        // Waits until settingsTween reaches exactly 1, the fully open window, so the toggles sit
        // where the taps expect them.
        p.until(() -> p.g.settingsTween.getX() == 1);
    }

    /**
     * Taps the close point and steps frames until menuWindowOpen() reports false.
     */
    static void closeSettings(Program p) {
        p.tap(240, 569);
        p.until(() -> !p.g.menuWindowOpen());
    }

    /** Answers the name prompt: types the text and presses OK, or cancels it. */
    static void answerNamePrompt(Program p, String text) {
        // Two frames let the prompt appear before the latest AlertDialog is fetched and required
        // to be showing.
        p.frames(2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // A null text presses cancel; any string, the empty one included, is typed and confirmed
        // with OK.
        if (text == null) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        } else {
            ((EditText) shadowOf(dialog).getView()).setText(text);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Two more frames let the answer reach the game before a caller checks the name.
        p.frames(2);
    }

    @Test
    public void theSettingsWindowTogglesSoundMusicAndNotifications() {
        Program p = Program.startInHouse();
        assertTrue(p.g.soundOn && p.g.musicOn && p.g.notifOn);
        p.seconds(1);
        assertTrue(p.main.a.music.isPlaying());
        openSettings(p);
        // Together with the later single toggles, these three taps show the order along y 333:
        // sound at 138, music at 240, notifications at 342.
        p.tap(138, 333);
        p.tap(240, 333);
        p.tap(342, 333);
        // While the window is open the house takes no taps.
        p.tap(144, 50);
        closeSettings(p);
        assertFalse(p.g.soundOn || p.g.musicOn || p.g.notifOn);
        assertSame(p.g.mainRoom.kitchen, p.g.mainRoom.activeRoom);
        assertFalse(p.main.a.music.isPlaying());
        // With sound off, playSound returns 0.
        assertEquals(0, p.g.playSound(p.main.a.hardPressS));

        openSettings(p);
        p.tap(240, 333);
        closeSettings(p);
        assertTrue(p.g.musicOn);
        // Music plays again two frames after it is switched back on.
        p.frames(2);
        assertTrue(p.main.a.music.isPlaying());
    }

    @Test
    public void theNamePromptNamesThePet() {
        Program p = Program.startInHouse();
        openSettings(p);
        p.tap(238, 510);
        answerNamePrompt(p, "Bartholomew the Great");
        // The name is kept to its first ten characters, so "Bartholomew the Great" becomes
        // "Bartholome".
        assertEquals("Bartholome", p.g.name);

        p.tap(238, 510);
        answerNamePrompt(p, null);
        // Cancelling leaves the earlier name unchanged.
        assertEquals("Bartholome", p.g.name);
        p.tap(238, 510);
        answerNamePrompt(p, "");
        // Confirming an empty text gives the pet the name "Moy".
        assertEquals("Moy", p.g.name);
    }

    @Test
    public void whatWasPlayedIsSavedOnPauseAndBackOnANewStart() {
        Program p = Program.startInHouse();
        KitchenTest.buy(p, 240, 420); // the second food
        p.tap(400, 200); // the chest
        p.until(() -> !p.g.mainRoom.chest.openChestActive());
        openSettings(p);
        p.tap(138, 333);
        p.tap(238, 510);
        answerNamePrompt(p, "Rex");
        closeSettings(p);
        int coins = p.g.coins;
        float experience = p.g.stats.experience;
        p.main.pause();

        Program q = Program.startInHouse(); // the pacing goes on
        assertEquals(coins, q.g.coins);
        // 500 starting coins, less 50 for the food, plus 100 from the chest, which gives 550.
        assertEquals(500 - 50 + 100, coins);
        assertEquals(1, q.g.mainRoom.kitchen.getFoodQuantity(1));
        assertFalse(q.g.mainRoom.chest.isChestActive());
        assertEquals(experience, q.g.stats.experience, 0.01f);
        assertEquals("Rex", q.g.name);
        // Sound was switched off at (138, 333) and music left on, and both settings come back that
        // way.
        assertFalse(q.g.soundOn);
        assertTrue(q.g.musicOn);
    }
}
