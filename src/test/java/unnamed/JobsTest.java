/*
 * Drives the whole MIDlet through the Phone helper. Each test starts it fresh, waits for screen 0,
 * presses keys, and checks the canvas's fields, its profile, board and deck, and what the record
 * store holds. playUntil plays seat 0 by keys until a condition holds. The tests that call
 * Phone.restart check that state written on exit comes back. Every wait has a timeout and fails
 * with a message naming what it awaited.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.SOFT_LEFT;
import static unnamed.Phone.SOFT_RIGHT;
import static unnamed.Phone.await;
import static unnamed.Phone.awaitScreen;
import static unnamed.Phone.fire;
import static unnamed.Phone.paint;
import static unnamed.Phone.press;
import static unnamed.Phone.screen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// One test a job of JOBS.md, each from the MIDlet's start, driven by keys.
public class JobsTest {
    private MainCanvas canvas;

    @Before
    public void start() throws Exception {
        canvas = Phone.start();
        awaitScreen(0);
    }

    @After
    public void stop() {
        Phone.stop();
    }

    private short cursor(int level) throws Exception {
        // Reads the canvas's cursors array by name through Phone.field; level 0 is the main menu's
        // cursor, as the first test shows.
        return ((short[]) Phone.field("cursors"))[level];
    }

    // Plays seat 0 as a player with keys would, until the condition holds.
    static void playUntil(String what, Phone.Condition condition, long millis) throws Exception {
        final MainCanvas canvas = Phone.canvas;
        // Each pass checks the deadline, paints once and answers at most one prompt with a fixed
        // key sequence. A pass with nothing to answer sleeps 20 ms so the game can move on.
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            assertTrue("timed out playing until " + what, System.currentTimeMillis() < end);
            paint();
            boolean asked = Phone.asked(0);
            if (canvas.phase == 7 || canvas.phase == 12) {
                fire();
            } else if (asked && canvas.phase == 3 && canvas.stakeVisible) {
                press(Canvas.RIGHT, 3);
                press(Canvas.UP, 1);
                fire();
            } else if (asked && canvas.phase == 5 && canvas.stakeVisible) {
                fire();
            } else if (asked && canvas.phase == 8 && canvas.stakeVisible) {
                press(Canvas.UP, 1);
                press(Canvas.RIGHT, 1);
                press(Canvas.UP, 1);
                fire();
            } else if (asked && canvas.phase == 6) {
                // Cards at location 1 with owner 1 are counted before firing; a drop in that count
                // means the card left the hand.
                final int cards = canvas.cardSet.countCards(0, 0, 1, 1);
                fire();
                await("the card is played or refused", new Phone.Condition() {
                    public boolean holds() {
                        return canvas.blinking || canvas.cardSet.countCards(0, 0, 1, 1) < cards;
                    }
                }, 2000);
                // A refused card blinks. Once it stops, one press right moves to another card for
                // the next pass.
                if (canvas.blinking) {
                    await("the refused card stops blinking", new Phone.Condition() {
                        public boolean holds() {
                            return !canvas.blinking;
                        }
                    }, 2000);
                    press(Canvas.RIGHT, 1);
                }
            } else {
                Thread.sleep(20);
            }
        }
    }

    // From the main menu, the computer level of seat 0's player, set on the players screen.
    private void setOwnLevel() throws Exception {
        // Goes from the second main menu item into the players screen, where the second row, three
        // presses right and a fire set seat 0's player to level 1. It then backs out and returns
        // the cursor to the first item, so that fire starts a game.
        press(Canvas.DOWN, 1);
        fire();
        awaitScreen(1);
        fire();
        awaitScreen(11);
        press(Canvas.DOWN, 1);
        press(Canvas.RIGHT, 3);
        fire();
        assertEquals(1, canvas.profile.getCurrentAi(0));
        press(SOFT_RIGHT);
        press(SOFT_RIGHT);
        awaitScreen(0);
        press(Canvas.UP, 1);
    }

    // From a settings screen, back to the main menu, into a new game and its menu's settings.
    private void openSettingsInAGame() throws Exception {
        // Starts a game from the first menu item, opens the in-game menu with the right soft key,
        // and picks its third item, which leads to screen 1.
        press(SOFT_RIGHT);
        press(SOFT_RIGHT);
        awaitScreen(0);
        press(Canvas.UP, 1);
        fire();
        awaitScreen(2);
        press(SOFT_RIGHT);
        awaitScreen(7);
        press(Canvas.DOWN, 2);
        fire();
        awaitScreen(1);
    }

    private void awaitDealt() throws Exception {
        await("cards are dealt", new Phone.Condition() {
            public boolean holds() {
                // Seven cards at location 1 with owner 1 mark the deal as complete.
                return canvas.phase >= 2 && canvas.cardSet.countCards(0, 0, 1, 1) == 7;
            }
        }, 5000);
    }

    private int[] cardStates() {
        // Location, owner and order of all 24 cards, three ints each, so that two snapshots can be
        // compared.
        int[] states = new int[24 * 3];
        for (int i = 0; i < 24; i++) {
            states[i * 3] = canvas.cardSet.getCard(i).getLocation();
            states[i * 3 + 1] = canvas.cardSet.getCard(i).getOwner();
            states[i * 3 + 2] = canvas.cardSet.getCard(i).getOrder();
        }
        return states;
    }

    @Test
    public void startShowsTheMainMenuWhoseCursorWraps() throws Exception {
        paint();
        press(Canvas.UP, 1);
        paint();
        // Up from the first item wraps to the last, index 5; two presses down then wrap past it to
        // 1.
        assertEquals(5, cursor(0));
        press(Canvas.DOWN, 2);
        assertEquals(1, cursor(0));
        assertEquals(0, screen());
        // a device that names no locale
        Phone.stop();
        // The property is put back in finally, so later tests keep the same locale even if the
        // restart fails.
        System.clearProperty("microedition.locale");
        try {
            canvas = Phone.restart();
        } finally {
            System.setProperty("microedition.locale", "ru");
        }
        awaitScreen(0);
    }

    @Test
    public void aDealIsPlayedWithKeysAndScoredIntoTheTable() throws Exception {
        fire();
        awaitScreen(2);
        assertTrue(canvas.inGame);
        final int[] deal = {0};
        playUntil("seat 0 has played a deal as declarer", new Phone.Condition() {
            public boolean holds() {
                // The deal number is noted while gameState[0] is 0 in phase 6 with the bids shown.
                // The condition holds once gameState[6] has moved past that number, so the deal's
                // score is final.
                if (canvas.phase == 6 && canvas.gameState[0] == 0 && canvas.bidsVisible) {
                    deal[0] = canvas.gameState[6];
                }
                return deal[0] > 0 && canvas.gameState[6] > deal[0];
            }
        }, 120000);
        Board board = canvas.board;
        // The change over the deal must equal the bid won or lost, unless round flag 65536 or 512
        // is set on seat 0 for that deal.
        int change = board.getScore(0, deal[0]) - board.getScore(0, deal[0] - 1);
        boolean capped = board.hasRoundFlag(0, deal[0], 65536) || board.hasRoundFlag(0, deal[0], 512);
        assertTrue("won or lost the bid " + board.getBid(0) + ": " + change,
                board.getBid(0) >= 105 && (change == board.getBid(0) || change == -board.getBid(0) || capped));
        press(SOFT_LEFT);
        awaitScreen(9);
        paint();
        press(SOFT_LEFT);
        awaitScreen(2);
    }

    @Test
    public void aWholeGameOfComputerPlayersPlaysWithFireAlone() throws Exception {
        setOwnLevel();
        // Seat 0 is now a computer player, so fire alone moves the game on; seat 2 plays at level
        // 3.
        canvas.profile.setCurrentAi(2, 3);
        fire();
        awaitScreen(2);
        // a head start of 600 each, so that the game ends sooner
        for (int seat = 0; seat <= 2; seat++) {
            canvas.board.setScore(seat, 0, 600);
        }
        long end = System.currentTimeMillis() + 600000;
        while (screen() != 16) {
            assertTrue("the game ends, at phase " + canvas.phase + " of deal " + canvas.gameState[6] + ", modes "
                    + Phone.agentMode(0) + Phone.agentMode(1) + Phone.agentMode(2),
                    System.currentTimeMillis() < end);
            fire();
        }
        paint();
        int winner = canvas.gameState[0];
        // The winner's score in the last finished round, gameState[6] - 1, must be exactly 1000.
        assertEquals(1000, canvas.board.getScore(winner, canvas.gameState[6] - 1));
        int sum = 0;
        for (int seat = 0; seat <= 2; seat++) {
            sum += canvas.profile.getCurrentMoney(seat);
            assertEquals(1, canvas.profile.getGames(seat, canvas.profile.getSelected(seat)));
            if (seat != winner) {
                assertTrue(canvas.profile.getCurrentMoney(seat) < 0);
            }
        }
        // Money only moves between the three players: it sums to zero, the winner gains and each
        // loser ends below zero.
        assertEquals(0, sum);
        assertTrue(canvas.profile.getCurrentMoney(winner) > 0);
        assertFalse(canvas.inGame);
        press(SOFT_RIGHT);
        awaitScreen(0);
    }

    @Test
    public void theInGameMenuPausesAndContinueResumesTheSameDeal() throws Exception {
        fire();
        awaitScreen(2);
        awaitDealt();
        press(SOFT_RIGHT);
        awaitScreen(7);
        paint();
        int[] cards = cardStates();
        // Cloned because the canvas keeps writing into its own array.
        int[] state = canvas.gameState.clone();
        // Waiting 300 ms with the menu open and finding the cards unmoved shows that the game
        // stands still.
        Thread.sleep(300);
        assertArrayEquals(cards, cardStates());
        fire();
        awaitScreen(2);
        paint();
        assertArrayEquals(cards, cardStates());
        assertEquals(state[5], canvas.gameState[5]);
        assertEquals(state[6], canvas.gameState[6]);
        assertTrue(canvas.inGame);
    }

    @Test
    public void exitSavesAndTheNextStartResumes() throws Exception {
        // Up wraps to the last main menu item, which exits; the restart then starts over from what
        // that first run saved.
        press(Canvas.UP, 1);
        fire();
        canvas = Phone.restart();
        awaitScreen(0);
        fire();
        awaitScreen(2);
        awaitDealt();
        press(SOFT_RIGHT);
        awaitScreen(7);
        // Each saved part gets a value other than its default, so the restart shows it was written
        // and read back.
        canvas.profile.setCurrentMoney(1, 250);
        canvas.profile.setCurrentFace(2, 3);
        canvas.profile.setCurrentAi(2, 3);
        canvas.profile.setGames(0, 1, 4);
        canvas.profile.setName(0, 2, "ТЕСТ    ".toCharArray());
        canvas.opponents[1].agentTarget[1] = 3;
        int[] cards = cardStates();
        int[] state = canvas.gameState.clone();
        int phase = canvas.phase;
        press(Canvas.UP, 1);
        fire();
        canvas = Phone.restart();
        // After an exit from the in-game menu, the next start comes back to that menu, screen 7,
        // with the same deal.
        awaitScreen(7);
        assertEquals(250, canvas.profile.getCurrentMoney(1));
        assertEquals(3, canvas.profile.getCurrentFace(2));
        assertEquals(3, canvas.profile.getCurrentAi(2));
        assertEquals(4, canvas.profile.getGames(0, 1));
        assertEquals("ТЕСТ    ", new String(canvas.profile.getName(0, 2)));
        assertEquals(3, canvas.opponents[1].agentTarget[1]);
        assertArrayEquals(cards, cardStates());
        assertArrayEquals(state, canvas.gameState);
        assertEquals(phase, canvas.phase);
        fire();
        awaitScreen(2);
        paint();
    }

    @Test
    public void playersAreChosenNamedAndSwappedButNotDuringAGame() throws Exception {
        Profile profile = canvas.profile;
        press(Canvas.DOWN, 1);
        fire();
        fire();
        awaitScreen(11);
        press(Canvas.RIGHT, 1);
        press(Canvas.DOWN, 2);
        fire();
        assertEquals(1, profile.getSelected(1));
        press(Canvas.RIGHT, 1);
        fire();
        // Digit keys type letters: two presses of 2 give Б, and a move right followed by 3 gives
        // Д, as the assertion below checks.
        press('2');
        press('2');
        press(Canvas.RIGHT, 1);
        press('3');
        paint();
        fire();
        assertEquals("БД", new String(profile.getName(1, 1), 0, 2));
        press(Canvas.RIGHT, 1);
        int face = profile.getFace(1, 1);
        fire();
        assertEquals((face + 1) % 4, profile.getFace(1, 1));
        press(Canvas.RIGHT, 1);
        profile.setAi(1, 1, 3);
        fire();
        assertEquals(1, profile.getAi(1, 1));
        press(Canvas.UP, 2);
        char[] first = profile.getCurrentName(1);
        char[] second = profile.getCurrentName(2);
        // The left soft key swaps the players of seats 1 and 2.
        press(SOFT_LEFT);
        assertEquals(new String(second), new String(profile.getCurrentName(1)));
        assertEquals(new String(first), new String(profile.getCurrentName(2)));
        press(Canvas.LEFT, 2);
        // Here the left soft key asks for confirmation. Confirming puts seat 1's selection and
        // level and seat 0's name back to their defaults.
        press(SOFT_LEFT);
        assertTrue(canvas.confirmVisible);
        press(Canvas.LEFT, 1);
        fire();
        assertEquals(0, profile.getSelected(1));
        assertEquals(2, profile.getAi(1, 1));
        assertEquals("Игрок   ", new String(profile.getCurrentName(0)));
        paint();
        openSettingsInAGame();
        fire();
        awaitScreen(11);
        // During a game, moving on the players screen only raises the confirm prompt and leaves
        // cursor 2 at 0.
        press(Canvas.DOWN, 1);
        assertTrue(canvas.confirmVisible);
        assertEquals(36, canvas.confirmText);
        assertEquals(0, cursor(2));
    }

    @Test
    public void rulesAreSwitchedChangedResetAndSavedButNotDuringAGame() throws Exception {
        Profile profile = canvas.profile;
        press(Canvas.DOWN, 1);
        fire();
        press(Canvas.DOWN, 5);
        fire();
        awaitScreen(8);
        paint();
        // Id 400 is rule 15: on by default with value 5, which two presses right raise to 7 in
        // steps of 1.
        assertTrue(profile.isRuleOn(400));
        press(Canvas.RIGHT, 2);
        assertEquals(7, profile.ruleValue(400));
        fire();
        assertFalse(profile.isRuleOn(400));
        // Once the rule is off, left leaves its value at 7.
        press(Canvas.LEFT, 1);
        assertEquals(7, profile.ruleValue(400));
        press(Canvas.DOWN, 1);
        fire();
        assertFalse(profile.isRuleOn(401));
        press(SOFT_RIGHT);
        press(SOFT_RIGHT);
        awaitScreen(0);
        // Rules are saved as four-byte ints in the order of ruleData: the mark of rule 15 at 15
        // and its value at 23 + 15.
        int[] saved = canvas.store.readInts("agr", 4);
        assertEquals(0, saved[15]);
        assertEquals(7, saved[23 + 15]);
        fire();
        press(Canvas.DOWN, 5);
        fire();
        // Confirming the reset puts every rule back to its default mark and value.
        press(SOFT_LEFT);
        press(Canvas.RIGHT, 1);
        fire();
        assertTrue(profile.isRuleOn(400));
        assertTrue(profile.isRuleOn(401));
        assertEquals(5, profile.ruleValue(400));
        openSettingsInAGame();
        press(Canvas.DOWN, 5);
        fire();
        awaitScreen(8);
        // In a game, fire does not toggle the rule; it raises the confirm prompt instead.
        fire();
        assertTrue(profile.isRuleOn(400));
        assertTrue(canvas.confirmVisible);
        assertEquals(36, canvas.confirmText);
        paint();
    }

    @Test
    public void optionsOfferWhatTheDeviceHasAndAreSaved() throws Exception {
        press(Canvas.DOWN, 2);
        fire();
        awaitScreen(4);
        paint();
        // Only one option is offered, on by default, and it is saved as a one-byte flag under
        // "set".
        assertEquals(1, canvas.subMenuItems.length);
        assertTrue(canvas.optionFlags[0]);
        fire();
        assertFalse(canvas.optionFlags[0]);
        press(SOFT_RIGHT);
        awaitScreen(0);
        assertFalse(canvas.store.readFlags("set")[0]);
    }

    @Test
    public void theHallOfFameRanksByMoneyThenFewerGames() throws Exception {
        press(Canvas.DOWN, 3);
        fire();
        awaitScreen(13);
        paint();
        // A fresh profile lists no one.
        assertEquals(0, canvas.listIndices.length);
        press(SOFT_RIGHT);
        awaitScreen(0);
        Profile profile = canvas.profile;
        // Rows of seat, slot, money and games.
        int[][] played = {{0, 0, 100, 3}, {1, 2, 300, 5}, {2, 3, 100, 1}, {2, 1, -50, 2}};
        for (int[] player : played) {
            profile.setMoney(player[0], player[1], player[2]);
            profile.setGames(player[0], player[1], player[3]);
        }
        fire();
        awaitScreen(13);
        paint();
        // Ranked by money, and for equal money by fewer games: 300, then 100 with one game, then
        // 100 with three, then -50, each given as seat * 4 + slot.
        assertArrayEquals(new int[] {1 * 4 + 2, 2 * 4 + 3, 0, 2 * 4 + 1}, canvas.listIndices);
    }

    @Test
    public void helpShowsItsFourPagesEachScrolling() throws Exception {
        press(Canvas.DOWN, 4);
        fire();
        awaitScreen(5);
        int[] pages = {12, 15, 14, 6};
        for (int i = 0; i < pages.length; i++) {
            fire();
            awaitScreen(pages[i]);
            paint();
            press(Canvas.DOWN, 1);
            paint();
            assertEquals(pages[i] == 6 ? 0 : pages[i] == 14 ? 1 : 2, cursor(2));
            press(SOFT_RIGHT);
            awaitScreen(5);
            // Back on the help menu, one press down moves to the next page's item.
            press(Canvas.DOWN, 1);
        }
        press(SOFT_RIGHT);
        awaitScreen(0);
    }

    // Exit after the tune has ended (the emulator then closes its player) still saves the game.
    @Test
    public void aMarriagePlaysTheTuneAndExitAfterItStillSaves() throws Exception {
        setOwnLevel();
        final MusicPlayer music = canvas.music;
        // The tune is realized at start, before any marriage.
        assertEquals(Player.REALIZED, music.player.getState());
        fire();
        awaitScreen(2);
        long end = System.currentTimeMillis() + 120000;
        // gameState[4] turns non-zero once a marriage is announced.
        while (canvas.gameState[4] == 0) {
            assertTrue("a marriage is announced", System.currentTimeMillis() < end);
            fire();
        }
        await("the tune plays", new Phone.Condition() {
            public boolean holds() {
                // CLOSED also counts, since the tune may already have ended between two polls.
                return music.player.getState() == Player.STARTED || music.player.getState() == Player.CLOSED;
            }
        }, 1000);
        await("the tune ends", new Phone.Condition() {
            public boolean holds() {
                return music.player.getState() == Player.CLOSED;
            }
        }, 5000);
        press(SOFT_RIGHT);
        awaitScreen(7);
        int[] cards = cardStates();
        int[] state = canvas.gameState.clone();
        press(Canvas.UP, 1);
        fire();
        canvas = Phone.restart();
        awaitScreen(7);
        assertArrayEquals(cards, cardStates());
        assertArrayEquals(state, canvas.gameState);
    }
}
