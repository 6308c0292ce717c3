/*
 * Stores a game's score sheet in one int array of 118 slots. Each seat has a bid, a trick count
 * and a flag word, then four counters, then a 16-round ring of scores and a 16-round ring of round
 * flags; the last slot holds the current round. Every accessor turns a (seat, round) or (seat,
 * kind) pair into a slot, and getState and setState expose the raw slots for saving. openRound
 * must run before markCounter, since it stores the round that markCounter marks, and it carries
 * each seat's score forward from the round before.
 */
package unnamed;

// The score sheet of one game for the three seats, kept as one array so that it saves as ints.
// Rounds are kept in a ring of ROUNDS, which holds a game of any length.
public final class Board {
    private static final int ROUNDS = 16;
    private static final int BID = 0;
    private static final int TRICKS = 3;
    private static final int FLAGS = 6;
    // four counters a seat, for the flags 32768, 65536, 131072 and 262144
    private static final int COUNTER = 9;
    private static final int SCORE = 21;
    /**
     * Scores take slots 21 to 68 and round flags 69 to 116, each seat a block of 16; the current
     * round sits at 117, the last slot.
     */
    private static final int ROUND_FLAGS = SCORE + 3 * ROUNDS;
    private static final int CURRENT_ROUND = ROUND_FLAGS + 3 * ROUNDS;
    private int[] sheet = new int[CURRENT_ROUND + 1];

    public static int stateLength() {
        return CURRENT_ROUND + 1;
    }

    public static int visibleRounds() {
        return 10;
    }

    public int getState(int index) {
        return sheet[index];
    }

    public void setState(int index, int value) {
        sheet[index] = value;
    }

    public int getBid(int seat) {
        return sheet[BID + seat];
    }

    public void setBid(int seat, int bid) {
        sheet[BID + seat] = bid;
    }

    public int getTricks(int seat) {
        return sheet[TRICKS + seat];
    }

    public void setTricks(int seat, int points) {
        sheet[TRICKS + seat] = points;
    }

    public boolean hasFlag(int seat, int flag) {
        return (sheet[FLAGS + seat] & flag) != 0;
    }

    public void setFlag(int seat, int flag, boolean on) {
        if (on) {
            sheet[FLAGS + seat] |= flag;
        } else {
            sheet[FLAGS + seat] &= ~flag;
        }
    }

    public void resetFlags(int seat) {
        sheet[FLAGS + seat] = 0;
    }

    /**
     * Slot of a round within the seat's block; rounds wrap, so seat 2, round 18 gives 32 + 2 = 34,
     * the same slot as round 2.
     */
    private static int round(int seat, int round) {
        return seat * ROUNDS + round % ROUNDS;
    }

    public int getScore(int seat, int round) {
        return sheet[SCORE + round(seat, round)];
    }

    public void setScore(int seat, int round, int score) {
        sheet[SCORE + round(seat, round)] = score;
    }

    public void addScore(int seat, int round, int points) {
        sheet[SCORE + round(seat, round)] += points;
    }

    public void deductScore(int seat, int round, int points) {
        sheet[SCORE + round(seat, round)] -= points;
    }

    // A contract lost costs the bid.
    public void failBid(int seat, int round, int bid) {
        deductScore(seat, round, bid);
    }

    public boolean hasRoundFlag(int seat, int round, int flag) {
        return (sheet[ROUND_FLAGS + round(seat, round)] & flag) != 0;
    }

    public void setRoundFlag(int seat, int round, int flag, boolean on) {
        if (on) {
            sheet[ROUND_FLAGS + round(seat, round)] |= flag;
        } else {
            sheet[ROUND_FLAGS + round(seat, round)] &= ~flag;
        }
    }

    // Starts a round from the scores of the one before.
    public void openRound(int round) {
        // markCounter reads this slot, so it always marks the round opened last.
        sheet[CURRENT_ROUND] = round;
        for (int seat = 0; seat <= 2; seat++) {
            setScore(seat, round, getScore(seat, round - 1));
            // The ring slot may still hold the flags of the round 16 earlier, so it is cleared
            // here.
            sheet[ROUND_FLAGS + round(seat, round)] = 0;
        }
    }

    /**
     * Each doubling of kind above 32768 moves one slot on: seat 1, kind 131072 gives 9 + 4 + 2 =
     * 15. A kind of 32768 or less gives the seat's first counter.
     */
    private static int counter(int seat, int kind) {
        int index = COUNTER + seat * 4;
        for (int flag = 32768; flag < kind; flag <<= 1) {
            index++;
        }
        return index;
    }

    public int getCounter(int seat, int kind) {
        return sheet[counter(seat, kind)];
    }

    public void setCounter(int seat, int kind, int count) {
        sheet[counter(seat, kind)] = count;
    }

    public void addCounter(int seat, int kind, int count) {
        sheet[counter(seat, kind)] += count;
    }

    // Marks on the current round the penalty that the counter brought, in place of the counter's own mark.
    public void markCounter(int seat, int kind, int flag) {
        setRoundFlag(seat, sheet[CURRENT_ROUND], kind, false);
        setRoundFlag(seat, sheet[CURRENT_ROUND], flag, true);
    }

    /**
     * Clears only this seat's fields; the current round and the other seats stay as they are.
     */
    public void resetPlayer(int seat) {
        sheet[BID + seat] = 0;
        sheet[TRICKS + seat] = 0;
        sheet[FLAGS + seat] = 0;
        for (int i = 0; i < 4; i++) {
            sheet[COUNTER + seat * 4 + i] = 0;
        }
        for (int i = 0; i < ROUNDS; i++) {
            sheet[SCORE + seat * ROUNDS + i] = 0;
            sheet[ROUND_FLAGS + seat * ROUNDS + i] = 0;
        }
    }
}
