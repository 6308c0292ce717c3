/*
 * Checks the game's rules on a live game. Each test gets a fresh emulator; the setup waits for the
 * first deal, pauses the game loop and empties the deal, and the test then lays out cards and
 * board state by hand. Control goes back to the loop by setting canvas.phase and waking it, and
 * the test pauses it again before asserting, since the loop and the computer players work on the
 * same canvas, board and deck. The tests use gameState[0] as the declarer, [1] as the seat to act,
 * [2] as the trick leader, [4] as the trump and [6] as the round.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.await;
import static unnamed.Phone.awaitScreen;
import static unnamed.Phone.fire;
import static unnamed.Phone.paint;
import static unnamed.Phone.press;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// The rules the jobs rest on, each on a deal set up in a running game and played by the game loop.
public class RulesTest {
    /**
     * Suits as put and Deck.find number them. A trump of 0 in gameState[4] means no trump, as the
     * trick test shows when the ten of spades wins with it.
     */
    private static final int SPADES = 1;
    private static final int CLUBS = 2;
    private static final int DIAMONDS = 3;
    private static final int HEARTS = 4;
    /**
     * Card types, nine to ace. Their numeric order is not the trick order, since the ten takes the
     * king in the trick test.
     */
    private static final int NINE = 1;
    private static final int TEN = 2;
    private static final int JACK = 3;
    private static final int QUEEN = 4;
    private static final int KING = 5;
    private static final int ACE = 6;
    private MainCanvas canvas;
    private Board board;

    @Before
    public void start() throws Exception {
        // Phone.start opens a new emulator with an empty memory record store for each test.
        canvas = Phone.start();
        board = canvas.board;
        awaitScreen(0);
        fire();
        awaitScreen(2);
        // Seven cards in seat 0's hand (location 1, owner 1) mark the first deal as finished
        // before clear moves every card away.
        await("cards are dealt", () -> canvas.phase >= 2 && canvas.cardSet.countCards(0, 0, 1, 1) == 7, 5000);
        pause();
        clear();
    }

    @After
    public void stop() {
        Phone.stop();
    }

    // Stops the game loop once no computer player is deciding.
    private void pause() throws Exception {
        // The sleep gives the loop time to reach its pause. The wait then makes sure no computer
        // player is still in mode 1, deciding, while the test edits the deal.
        canvas.pauseGameLoop();
        Thread.sleep(60);
        await("the computer players have decided",
                () -> Phone.agentMode(0) != 1 && Phone.agentMode(1) != 1 && Phone.agentMode(2) != 1, 5000);
    }

    // Takes every card out of play and clears the deal.
    private void clear() {
        // Scores are left alone here; scoreDeal and the giving-up test set the previous round's
        // scores themselves.
        for (int seat = 0; seat <= 2; seat++) {
            canvas.opponents[seat].reset();
            board.setBid(seat, 0);
            board.setTricks(seat, 0);
            board.resetFlags(seat);
        }
        // Every card is parked at location 4, where taken tricks go, with owner 2, so a later put
        // brings it back into play. The 24 cards are the whole deck, as countCards(0, 0, 0, 0)
        // confirms.
        for (int i = 0; i < 24; i++) {
            canvas.cardSet.getCard(i).setLocation(4, 2);
            canvas.cardSet.getCard(i).setFlag(255, false);
        }
        canvas.stakeVisible = false;
        canvas.questionVisible = false;
        canvas.pileDragging = false;
        canvas.blinking = false;
        canvas.keyAction = 0;
        canvas.gameState[3] = 0;
        canvas.gameState[4] = 0;
    }

    /**
     * The owner is stored as seat + 1, which leaves 0 free to match any owner in the deck queries.
     */
    private Card put(int type, int suit, int location, int seat) {
        Card card = canvas.cardSet.find(type, suit, 0, 0, 0, 0);
        card.setLocation(location, seat + 1);
        card.setFlag(Card.VISIBLE | Card.FACE_UP, true);
        return card;
    }

    // Lets the game loop run from the phase until the condition holds, then stops it.
    private void run(int phase, String what, Phone.Condition until) throws Exception {
        // The loop runs from the phase set here. pause stops it afterwards, so the caller asserts
        // on a still state.
        canvas.phase = phase;
        canvas.wakeGameLoop();
        await(what, until, 5000);
        pause();
    }

    // The last trick of a deal: the leader's ace of spades takes two nines; the loop scores the deal.
    private void scoreDeal(int declarer, int bid, int leader, int[] tricks, int[] previous, int round, boolean dark)
            throws Exception {
        // The leader's trick is the last one; the callers give seat 1 110 points before it and
        // measure that against the bid. The previous scores go into round - 1, and the wait ends
        // once gameState[6] moves past the round.
        clear();
        // Flag 33554432 on the declarer is what the dark argument turns on.
        board.setFlag(declarer, 33554432, dark);
        canvas.gameState[0] = declarer;
        canvas.gameState[1] = leader;
        canvas.gameState[2] = leader;
        canvas.gameState[6] = round;
        board.setBid(declarer, bid);
        put(ACE, SPADES, 2, leader);
        put(NINE, SPADES, 2, MainCanvas.nextPlayer(leader + 1));
        put(NINE, CLUBS, 2, MainCanvas.nextPlayer(leader + 2));
        for (int seat = 0; seat <= 2; seat++) {
            board.setTricks(seat, tricks[seat]);
            board.setScore(seat, round - 1, previous[seat]);
        }
        run(9, "the deal is scored", () -> canvas.gameState[6] > round);
    }

    private int[] scores(int round) {
        return new int[] {board.getScore(0, round), board.getScore(1, round), board.getScore(2, round)};
    }

    @Test
    public void queriesMatchLocationsAsMasksAndAZeroMatchesAnything() {
        Deck deck = canvas.cardSet;
        Card hand = put(ACE, HEARTS, 1, 0);
        Card table = put(KING, HEARTS, 2, 1);
        Card talon = put(QUEEN, HEARTS, 8, 0);
        // With deck order 3, the talon card matches 3 in the second query argument instead of its
        // owner 1. So findCard(42, 3, ...) finds it, and countCards(0, HEARTS, 9, 1) below counts
        // only the hand card.
        talon.setDeckOrder(3);
        Card passed = put(JACK, HEARTS, 32, 0);
        // Location 42 is the mask 32 | 8 | 2, so neither the parked cards at 4 nor the hand card
        // at 1 match it.
        assertSame(table, deck.findCard(42, 2, 0, 0));
        assertSame(talon, deck.findCard(42, 3, 0, 0));
        assertSame(passed, deck.findCard(42, 1, 0, 0));
        // Mask 6 covers locations 2 and 4: the 20 cards still parked plus the one on the table.
        assertEquals(20 + 1, deck.countCards(0, 0, 6, 0));
        assertEquals(1, deck.countCards(0, HEARTS, 9, 1));
        assertEquals(6, deck.countCards(0, HEARTS, 0, 0));
        assertEquals(24, deck.countCards(0, 0, 0, 0));
        hand.setFlag(Card.SELECTED, true);
        assertEquals(1, deck.countMatching(0, 0, 0, 0, Card.SELECTED));
        assertSame(hand, deck.findCard(1, 1, Card.SELECTED, 0));
        Set<Card> reached = new HashSet<Card>();
        // Every rank from MAX_RANK down to MIN_RANK yields a different card, 24 in all.
        for (int rank = Deck.MAX_RANK; rank >= Deck.MIN_RANK; rank--) {
            reached.add(deck.findByRank(rank, 0, 0, 0, 0, 0));
        }
        assertEquals(24, reached.size());
        assertNull(deck.findByRank(Deck.MAX_RANK, 0, 0, 8, 0, 0));
    }

    @Test
    public void theTrickGoesToTheBestCardOfTheLeadSuitOrOfTheTrump() throws Exception {
        // The trump is first 0, then HEARTS. With no trump, seat 1's ten of spades takes the
        // trick; with hearts, seat 2's nine of hearts does.
        for (int trump = 0; trump <= HEARTS; trump += HEARTS) {
            clear();
            canvas.gameState[1] = 1;
            canvas.gameState[2] = 1;
            canvas.gameState[4] = trump;
            Card[] trick = {put(TEN, SPADES, 2, 1), put(NINE, HEARTS, 2, 2), put(KING, SPADES, 2, 0)};
            put(NINE, CLUBS, 1, 0);
            put(NINE, DIAMONDS, 1, 1);
            put(JACK, CLUBS, 1, 2);
            run(9, "the trick is taken", () -> canvas.phase == 6);
            int winner = trump == 0 ? 1 : 2;
            assertEquals(winner, canvas.gameState[2]);
            // The winner is credited 14, the sum from the ten, the nine and the king.
            assertEquals(14, board.getTricks(winner));
            for (Card card : trick) {
                assertEquals(4, card.getLocation());
                assertEquals(winner + 1, card.getOwner());
            }
        }
    }

    @Test
    public void aContractWonAddsTheBidALostOneTakesItAndADarkDealDoublesBoth() throws Exception {
        // Seat 1's 110 plus the last trick reaches the bid, so 200 + 120 = 320. Seat 0's 57 scores
        // 55 and seat 2's 43 scores 45, giving 155 and 345.
        scoreDeal(1, 120, 1, new int[] {57, 110, 43}, new int[] {100, 200, 300}, 20, false);
        assertArrayEquals(new int[] {155, 320, 345}, scores(20));
        assertEquals(1, canvas.returnPhase);
        // The same tricks against a bid of 150 lose: 200 - 150 = 50, while the other seats score
        // as before.
        scoreDeal(1, 150, 1, new int[] {57, 110, 43}, new int[] {100, 200, 300}, 21, false);
        assertArrayEquals(new int[] {155, 50, 345}, scores(21));
        // In a dark deal from zero, every score is doubled: 240 for the declarer, and 110 and 90
        // for the others.
        scoreDeal(1, 120, 1, new int[] {57, 110, 43}, new int[] {0, 0, 0}, 22, true);
        assertArrayEquals(new int[] {110, 240, 90}, scores(22));
        assertTrue(board.hasRoundFlag(0, 22, 33554432));
        // The loop is woken, since press waits for a new frame; the left soft key then leads to
        // screen 9, which must paint without an exception.
        canvas.wakeGameLoop();
        press(Phone.SOFT_LEFT);
        awaitScreen(9);
        paint();
    }

    @Test
    public void theBarrelHoldsAt880AndTheGameEndsAt1000() throws Exception {
        // Seat 0's 860 + 30 would make 890 but stays at 880, with round flag 65536. Seat 2 gets
        // 300 + 45.
        scoreDeal(1, 120, 1, new int[] {30, 110, 45}, new int[] {860, 0, 300}, 5, false);
        assertArrayEquals(new int[] {880, 120, 345}, scores(5));
        assertTrue(board.hasRoundFlag(0, 5, 65536));
        profileRule(1, false);
        // From 880 with no points, seat 0 drops 120 to 760, gets flag 134217728 instead of 65536,
        // and its counter 65536 stands at 1. With rule 1 off, seat 2 goes from 860 + 20 to 880.
        scoreDeal(1, 120, 1, new int[] {0, 110, 20}, new int[] {880, 0, 860}, 6, false);
        assertArrayEquals(new int[] {760, 120, 880}, scores(6));
        assertTrue(board.hasRoundFlag(0, 6, 134217728));
        assertFalse(board.hasRoundFlag(0, 6, 65536));
        assertEquals(1, board.getCounter(0, 65536));
        profileRule(0, false);
        profileRule(1, true);
        // The same deal with rule 0 off and rule 1 on leaves seat 2 at 760 instead of 880.
        scoreDeal(1, 120, 1, new int[] {0, 110, 20}, new int[] {880, 0, 860}, 7, false);
        assertArrayEquals(new int[] {760, 120, 760}, scores(7));
        // The declarer reaching 880 is held there too. From 880, a lost bid of 150 gives 730, and
        // a won 120 gives 1000 with returnPhase 13 instead of an ordinary deal's 1.
        scoreDeal(1, 120, 1, new int[] {0, 110, 20}, new int[] {0, 800, 0}, 8, false);
        assertEquals(880, board.getScore(1, 8));
        assertTrue(board.hasRoundFlag(1, 8, 65536));
        scoreDeal(1, 150, 1, new int[] {0, 110, 20}, new int[] {0, 880, 0}, 9, false);
        assertEquals(730, board.getScore(1, 9));
        assertTrue(board.hasRoundFlag(1, 9, 134217728));
        scoreDeal(1, 120, 1, new int[] {0, 110, 20}, new int[] {0, 880, 0}, 10, false);
        assertEquals(1000, board.getScore(1, 10));
        assertEquals(13, canvas.returnPhase);
    }

    private void profileRule(int id, boolean on) {
        // toggleRule flips a rule, so it is called only when the rule is not already as wanted.
        if (canvas.profile.isRuleOn(id) != on) {
            canvas.profile.toggleRule(id);
        }
    }

    @Test
    public void aDealWithoutPointsIsABoltTheThirdCosts120AndTheDumpValueFallsToZero() throws Exception {
        // Seat 2 starts with two counts of 131072, so its pointless deal below is the third.
        board.setCounter(2, 131072, 2);
        // Seat 2's third pointless deal costs 120 (300 to 180), sets flag 1048576 instead of
        // 131072 and resets the counter. Seat 0's 500 + 55 makes 555, which becomes 0 with flag
        // 512.
        scoreDeal(1, 120, 1, new int[] {55, 110, 0}, new int[] {500, 0, 300}, 3, false);
        assertArrayEquals(new int[] {0, 120, 180}, scores(3));
        assertTrue(board.hasRoundFlag(0, 3, 512));
        assertTrue(board.hasRoundFlag(2, 3, 1048576));
        assertFalse(board.hasRoundFlag(2, 3, 131072));
        assertEquals(0, board.getCounter(2, 131072));
        // A first pointless deal for seat 0 sets flag 131072 and counter 1, and leaves the score
        // at 0.
        scoreDeal(1, 120, 1, new int[] {0, 110, 5}, new int[] {0, 0, 0}, 4, false);
        assertTrue(board.hasRoundFlag(0, 4, 131072));
        assertEquals(1, board.getCounter(0, 131072));
        assertEquals(0, board.getScore(0, 4));
    }

    @Test
    public void givingUpCostsTheBidAndGivesHalfOfItToThePassers() throws Exception {
        for (int rule = 0; rule <= 1; rule++) {
            clear();
            // Runs with rule 100 off in round 2, then on in round 3. Seats 0 and 2 carry flag
            // 16384, and phase 11 scores the deal.
            profileRule(100, rule == 1);
            final int round = 2 + rule;
            canvas.gameState[0] = 1;
            canvas.gameState[1] = 1;
            canvas.gameState[2] = 1;
            canvas.gameState[6] = round;
            board.setBid(1, 130);
            board.setFlag(0, 16384, true);
            board.setFlag(2, 16384, true);
            for (int seat = 0; seat <= 2; seat++) {
                board.setScore(seat, round - 1, 0);
            }
            run(11, "the deal is scored", () -> canvas.gameState[6] > round);
            // Half of the 130 bid is 65 with rule 100 off; with it on, the passers get 60.
            int half = rule == 1 ? 60 : 65;
            assertArrayEquals(new int[] {half, -130, half}, scores(round));
            // The declarer's counter 32768 grows by one each time through the loop: 1, then 2.
            assertEquals(rule + 1, board.getCounter(1, 32768));
        }
        clear();
        // With counter 32768 already at 3, seat 0 holds ten cards and a bid of 100 and tries to
        // give up from phase 5; the game shows question 37 instead.
        board.setCounter(0, 32768, 3);
        canvas.gameState[0] = 0;
        canvas.gameState[1] = 0;
        canvas.gameState[2] = 0;
        board.setBid(0, 100);
        for (int i = 0; i < 10; i++) {
            canvas.cardSet.getCard(i).setLocation(1, 1);
        }
        canvas.stakeVisible = true;
        canvas.stakes[0] = 2;
        canvas.stakes[1] = 3;
        canvas.stakes[2] = 5;
        canvas.stakeRow = 2;
        run(5, "seat 0 passes its cards", () -> Phone.asked(0));
        // run left the loop paused, and press waits for a new frame, so the loop must be woken
        // before any key.
        canvas.wakeGameLoop();
        fire();
        await("giving up is refused", () -> canvas.questionVisible && canvas.questionText == 37, 2000);
    }

    @Test
    public void onlyACardOfTheLeadSuitOrElseOfTheTrumpMayBePlayed() throws Exception {
        // the card allowed, the card refused and the trump, against a king of spades
        int[][] hands = {{NINE, SPADES, ACE, HEARTS, 0}, {ACE, HEARTS, NINE, DIAMONDS, HEARTS}};
        // hand[4] is the trump. With none, the nine of spades must follow the king. With hearts as
        // trump and no spade held, the ace of hearts must be played instead of the nine of
        // diamonds.
        for (final int[] hand : hands) {
            clear();
            canvas.gameState[0] = 1;
            canvas.gameState[1] = 0;
            canvas.gameState[2] = 1;
            canvas.gameState[4] = hand[4];
            put(KING, SPADES, 2, 1);
            final Card allowed = put(hand[0], hand[1], 1, 0);
            final Card refused = put(hand[2], hand[3], 1, 0);
            put(NINE, CLUBS, 1, 1);
            put(JACK, CLUBS, 1, 2);
            run(6, "seat 0 is asked to play", () -> Phone.asked(0));
            canvas.wakeGameLoop();
            select(refused);
            fire();
            // A refused card blinks and stays in the hand at location 1.
            await("the card blinks", () -> canvas.blinking && refused.hasFlag(Card.BLINKING), 2000);
            await("the card stops blinking", () -> !canvas.blinking, 2000);
            assertEquals(1, refused.getLocation());
            select(allowed);
            fire();
            await("the card is played", () -> allowed.getLocation() == 2, 2000);
            pause();
        }
    }

    private void select(Card card) throws Exception {
        // Each right press moves the selection; after three presses the card must be selected.
        for (int i = 0; i < 3 && !card.hasFlag(Card.SELECTED); i++) {
            press(Canvas.RIGHT, 1);
        }
        assertTrue(card.hasFlag(Card.SELECTED));
    }

    @Test
    public void aMarriageIsAnnouncedOnlyAfterATrickUnlessRule500AndFourAcesOnlyUnderRule502() {
        canvas.gameState[1] = 0;
        canvas.gameState[2] = 0;
        Card king = put(KING, HEARTS, 1, 0);
        put(QUEEN, HEARTS, 1, 0);
        Card ace = put(ACE, SPADES, 1, 0);
        // With no card of seat 0 at location 4 yet, playing the king gives 0.
        assertEquals(0, canvas.tryPlayCard(king));
        Card taken = put(NINE, CLUBS, 4, 0);
        assertEquals(0, canvas.tryPlayCard(ace));
        // Once a taken card lies at location 4, the king with its queen scores 100 and makes
        // hearts the trump.
        assertEquals(100, canvas.tryPlayCard(king));
        assertEquals(HEARTS, canvas.gameState[4]);
        assertTrue(board.hasFlag(0, 8388608));
        taken.setLocation(4, 2);
        // With the taken card gone again, rule 500 lets the marriage count at once.
        profileRule(500, true);
        assertEquals(100, canvas.tryPlayCard(king));
        for (int suit = CLUBS; suit <= HEARTS; suit++) {
            put(ACE, suit, 1, 0);
        }
        // Four aces in hand give 200 and set the trump to 6, a value past the four suits.
        assertEquals(200, canvas.tryPlayCard(ace));
        assertEquals(6, canvas.gameState[4]);
        // Rule 502 was on, since the 200 came with it. Switched off, the aces give 0 and the trump
        // stays 0.
        profileRule(502, false);
        canvas.gameState[4] = 0;
        assertEquals(0, canvas.tryPlayCard(ace));
        assertEquals(0, canvas.gameState[4]);
    }

    @Test
    public void aBidStopsAtTheMarriagesHeldUnlessRule501() throws Exception {
        // Seat 0 bids over seat 2's 100, holding one marriage in hearts and a king of spades
        // without its queen; bidAmount starts at 105.
        canvas.gameState[0] = 2;
        canvas.gameState[1] = 0;
        board.setBid(2, 100);
        int[][] hand = {{KING, HEARTS}, {QUEEN, HEARTS}, {NINE, SPADES}, {JACK, SPADES}, {NINE, CLUBS},
                {JACK, CLUBS}, {KING, SPADES}};
        for (int[] card : hand) {
            put(card[0], card[1], 1, 0);
        }
        canvas.bidAmount = 105;
        run(3, "seat 0 is asked to bid", () -> Phone.asked(0) && canvas.stakeVisible);
        canvas.wakeGameLoop();
        // With that one marriage, 25 presses leave the stake at 220. With rule 501 on, 45 more
        // reach 420, which up and fire make the bid.
        press(Canvas.RIGHT, 25);
        assertEquals(220, canvas.stakes[1]);
        assertEquals(2, canvas.stakeArrows);
        profileRule(501, true);
        press(Canvas.RIGHT, 45);
        assertEquals(420, canvas.stakes[1]);
        press(Canvas.UP, 1);
        fire();
        await("the bid is made", () -> board.getBid(0) == 420, 2000);
    }

    @Test
    public void fourNinesLetSeat0AskForARedeal() throws Exception {
        for (int yes = 0; yes <= 1; yes++) {
            clear();
            canvas.gameState[0] = 2;
            canvas.gameState[1] = 0;
            // gameState[5] = 2 and four nines in seat 0's hand bring phase 7, with question 24 and
            // parameter 4.
            canvas.gameState[5] = 2;
            for (int suit = SPADES; suit <= HEARTS; suit++) {
                put(NINE, suit, 1, 0);
            }
            put(ACE, SPADES, 1, 0);
            run(2, "seat 0 is asked", () -> canvas.phase == 7 && canvas.questionVisible);
            assertEquals(24, canvas.questionText);
            assertEquals(4, canvas.questionParam);
            canvas.wakeGameLoop();
            // Fire alone keeps the hand of four nines and the ace. A left press first picks the
            // other answer, after which the hand is no longer those five cards.
            if (yes == 1) {
                press(Canvas.LEFT, 1);
            }
            fire();
            await("the question is answered", () -> canvas.phase != 7, 2000);
            pause();
            assertEquals(yes == 0, canvas.cardSet.countCards(NINE, 0, 1, 1) == 4
                    && canvas.cardSet.countCards(0, 0, 1, 1) == 5);
        }
    }

    // Seat 1 has won the bid with the hand and passes its cards.
    private void passFrom(int bid, int[][] hand) throws Exception {
        clear();
        canvas.gameState[0] = 1;
        canvas.gameState[1] = 1;
        canvas.gameState[2] = 1;
        board.setBid(1, bid);
        for (int[] card : hand) {
            put(card[0], card[1], 1, 1);
        }
        // The wait ends at phase 8, or at phase 12 when it will return to 8.
        run(5, "the cards are passed", () -> canvas.phase == 8 || canvas.phase == 12 && canvas.returnPhase == 8);
    }

    @Test
    public void computerPlayersPassOneCardToEachOpponentAndFollowSuit() throws Exception {
        passFrom(120, new int[][] {{ACE, SPADES}, {TEN, SPADES}, {KING, SPADES}, {QUEEN, SPADES}, {ACE, HEARTS},
                {TEN, HEARTS}, {KING, HEARTS}, {QUEEN, HEARTS}, {NINE, CLUBS}, {JACK, CLUBS}});
        // Location 32 holds passed cards: one goes to owner 1 and one to owner 3, and seat 1 keeps
        // 8.
        assertEquals(1, canvas.cardSet.countCards(0, 0, 32, 1));
        assertEquals(1, canvas.cardSet.countCards(0, 0, 32, 3));
        assertEquals(8, canvas.cardSet.countCards(0, 0, 1, 2));
        // two full suits and a contract just above them: the cards go from the suits, not from the empty ones
        passFrom(245, new int[][] {{ACE, CLUBS}, {TEN, CLUBS}, {KING, CLUBS}, {QUEEN, CLUBS}, {JACK, CLUBS},
                {ACE, DIAMONDS}, {TEN, DIAMONDS}, {KING, DIAMONDS}, {QUEEN, DIAMONDS}, {JACK, DIAMONDS}});
        assertEquals(2, canvas.cardSet.countCards(0, 0, 32, 0));
        // three marriages, of which only the hearts with their ace are kept
        passFrom(100, new int[][] {{KING, SPADES}, {QUEEN, SPADES}, {KING, CLUBS}, {QUEEN, CLUBS}, {ACE, HEARTS},
                {KING, HEARTS}, {QUEEN, HEARTS}, {NINE, DIAMONDS}, {JACK, DIAMONDS}, {TEN, DIAMONDS}});
        assertEquals(1, canvas.opponents[1].occupied[0]);
        clear();
        canvas.gameState[0] = 1;
        canvas.gameState[1] = 2;
        canvas.gameState[2] = 1;
        put(KING, SPADES, 2, 1);
        put(ACE, HEARTS, 1, 2);
        put(NINE, DIAMONDS, 1, 2);
        final Card follow = put(NINE, SPADES, 1, 2);
        put(TEN, HEARTS, 1, 0);
        // Seat 2 must follow the king of spades with its only spade. The wait is for one card of
        // owner 3 on the table.
        run(6, "seat 2 plays", () -> canvas.cardSet.countCards(0, 0, 2, 3) == 1);
        assertEquals(2, follow.getLocation());
        // leading with the ace and ten of trumps, both counted as sure
        clear();
        canvas.gameState[0] = 1;
        canvas.gameState[1] = 1;
        canvas.gameState[2] = 1;
        canvas.gameState[4] = HEARTS;
        put(ACE, HEARTS, 1, 1);
        put(TEN, HEARTS, 1, 1);
        put(NINE, SPADES, 1, 1);
        put(NINE, CLUBS, 1, 2);
        put(NINE, DIAMONDS, 1, 0);
        run(6, "seat 1 leads", () -> canvas.cardSet.countCards(0, 0, 2, 2) == 1);
        assertArrayEquals(new int[] {2, HEARTS}, canvas.opponents[1].reserve);
    }

    @Test
    public void everyKindOfRecordRoundTripsThroughTheRecordStore() {
        // Uses the emulator's memory record store; a record never created reads as null.
        RecordStore store = new RecordStore("test");
        assertNull(store.readInts("ints", 4));
        int[] ints = {-70000, 0, 1000000};
        int[] shorts = {-300, 12, 32767};
        int[] bytes = {-5, 3, 127};
        // The last argument is the byte width. The values test the sign and the top of each width:
        // 1000000 needs four bytes, 32767 two and 127 one.
        store.createInts("ints", ints, 4);
        store.createInts("shorts", shorts, 2);
        store.createInts("bytes", bytes, 1);
        // The Cyrillic name checks that chars keep values above one byte.
        store.createChars("chars", "Игрок".toCharArray());
        store.createFlags("flags", new boolean[] {true, false});
        assertArrayEquals(ints, store.readInts("ints", 4));
        assertArrayEquals(shorts, store.readInts("shorts", 2));
        assertArrayEquals(bytes, store.readInts("bytes", 1));
        assertEquals("Игрок", new String(store.readChars("chars")));
        assertTrue(store.readFlags("flags")[0]);
        assertFalse(store.readFlags("flags")[1]);
        // Updates with shorter arrays replace the whole record, so reads return just the new
        // elements, and they still read back after close.
        store.updateInts("ints", new int[] {7}, 4);
        store.updateChars("chars", "Я".toCharArray());
        store.updateFlags("flags", new boolean[] {false});
        store.close();
        assertArrayEquals(new int[] {7}, store.readInts("ints", 4));
        assertEquals("Я", new String(store.readChars("chars")));
        assertFalse(store.readFlags("flags")[0]);
        // After delete the record reads as null, as do names never created.
        store.delete("ints");
        assertNull(store.readInts("ints", 4));
        assertNull(store.readChars("none"));
        assertNull(store.readFlags("none"));
    }
}
