/*
 * Keeps twelve players, four slots for each of three seats, in parallel arrays indexed seat * 4 +
 * slot. Each seat's selected slot picks the player now at the table, and the getCurrent and
 * setCurrent methods go through that selection. Names sit in one char array, eight chars each.
 * Rules are 23 entries in six groups, addressed by ids of the form group * 100 + position.
 * ruleData holds all on/off marks and then all values, so it saves as one int array.
 */
package unnamed;

// The players of the three seats (0 you, 1 and 2 the opponents) and the rules of the game.
public final class Profile {
    private static final int SLOTS = 4;
    private static final int NAME_LENGTH = 8;
    // the rule groups, by id / 100: their sizes and the place of their first rule
    private static final int[] GROUP_SIZES = {4, 4, 5, 2, 5, 3};
    /**
     * Starts are the running sums of the sizes, which add up to RULES, 23.
     */
    private static final int[] GROUP_STARTS = {0, 4, 8, 13, 15, 20};
    // defaults by rule: on (1) or off (0), and the value with its step and range, 2000 for none
    private static final int[] DEFAULT_ON = {1, 1, 0, 0, 0, 0, 0, 1, 0, 1, 0, 1, 1, 0, 0, 1, 1, 1, 1, 0, 0, 0, 1};
    private static final int[] DEFAULT_VALUES = {2000, 2000, 2000, 2000, 2000, 2000, 2000, 2000, -100, 555, 2000, 2000,
            2000, 2000, 2000, 5, 14, 2000, 2000, 2000, 2000, 2000, 2000};
    /**
     * A rule with step 0 also has max 0, so neither increaseRule nor decreaseRule ever changes its
     * value, such as 2000.
     */
    private static final int[] STEPS = {0, 0, 0, 0, 0, 0, 0, 0, 10, 5, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0};
    private static final int[] MIN_VALUES = {0, 0, 0, 0, 0, 0, 0, 0, -300, 100, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0};
    private static final int[] MAX_VALUES = {0, 0, 0, 0, 0, 0, 0, 0, 0, 875, 0, 0, 0, 0, 0, 30, 40, 0, 0, 0, 0, 0, 0};
    private static final int RULES = 23;
    /**
     * Twelve names of eight chars, 96 in all; player p's name starts at p * 8.
     */
    public char[] nameData = new char[3 * SLOTS * NAME_LENGTH];
    private int[] money = new int[3 * SLOTS];
    private int[] faces = new int[3 * SLOTS];
    private int[] levels = new int[3 * SLOTS];
    private int[] games = new int[3 * SLOTS];
    private int[] selected = new int[3];
    // on/off of each rule, then its value
    private int[] ruleData = new int[2 * RULES];

    public static int slotCount() {
        return SLOTS;
    }

    public static int nameLength() {
        return NAME_LENGTH;
    }

    public static int faceCount() {
        return 4;
    }

    public static int aiCount() {
        return 4;
    }

    private static int player(int seat, int slot) {
        return seat * SLOTS + slot;
    }

    public int getSelected(int seat) {
        return selected[seat];
    }

    public void setSelected(int seat, int slot) {
        selected[seat] = slot;
    }

    public char[] getName(int seat, int slot) {
        // Returns a fresh array, so changing it leaves the profile alone; copyName fills the
        // caller's own buffer instead.
        char[] name = new char[NAME_LENGTH];
        copyName(seat, slot, name);
        return name;
    }

    public void copyName(int seat, int slot, char[] name) {
        System.arraycopy(nameData, player(seat, slot) * NAME_LENGTH, name, 0, NAME_LENGTH);
    }

    public void setName(int seat, int slot, char[] name) {
        System.arraycopy(name, 0, nameData, player(seat, slot) * NAME_LENGTH, NAME_LENGTH);
    }

    // Takes the default names, one a line, seat by seat; a name is cut or padded to its length.
    public void loadNames(char[] text) {
        // Each of the twelve names takes the next line, up to its end or eight chars, padded with
        // spaces. Longer lines are skipped to their end, and pos++ steps over the newline. Text
        // "Ann\nBob" gives "Ann     ", "Bob     " and then ten names of spaces, as the text runs
        // out.
        int pos = 0;
        for (int i = 0; i < nameData.length / NAME_LENGTH; i++) {
            for (int c = 0; c < NAME_LENGTH; c++) {
                if (pos < text.length && text[pos] != '\n') {
                    nameData[i * NAME_LENGTH + c] = text[pos];
                    pos++;
                } else {
                    nameData[i * NAME_LENGTH + c] = ' ';
                }
            }
            while (pos < text.length && text[pos] != '\n') {
                pos++;
            }
            pos++;
        }
    }

    public int getMoney(int seat, int slot) {
        return money[player(seat, slot)];
    }

    public void setMoney(int seat, int slot, int value) {
        money[player(seat, slot)] = value;
    }

    public int getFace(int seat, int slot) {
        return faces[player(seat, slot)];
    }

    public void setFace(int seat, int slot, int face) {
        faces[player(seat, slot)] = face;
    }

    public int getAi(int seat, int slot) {
        return levels[player(seat, slot)];
    }

    public void setAi(int seat, int slot, int level) {
        levels[player(seat, slot)] = level;
    }

    public int getGames(int seat, int slot) {
        return games[player(seat, slot)];
    }

    public void setGames(int seat, int slot, int count) {
        games[player(seat, slot)] = count;
    }

    public char[] getCurrentName(int seat) {
        return getName(seat, selected[seat]);
    }

    public void setCurrentName(int seat, char[] name) {
        setName(seat, selected[seat], name);
    }

    public int getCurrentMoney(int seat) {
        return getMoney(seat, selected[seat]);
    }

    public void setCurrentMoney(int seat, int value) {
        setMoney(seat, selected[seat], value);
    }

    public int getCurrentFace(int seat) {
        return getFace(seat, selected[seat]);
    }

    public void setCurrentFace(int seat, int face) {
        setFace(seat, selected[seat], face);
    }

    public int getCurrentAi(int seat) {
        return getAi(seat, selected[seat]);
    }

    public void setCurrentAi(int seat, int level) {
        setAi(seat, selected[seat], level);
    }

    // Counts a game for the three active players.
    public void recordGame() {
        for (int seat = 0; seat <= 2; seat++) {
            // Only the selected slot of each seat is counted.
            games[player(seat, selected[seat])]++;
        }
    }

    public void resetMoney() {
        for (int i = 0; i < money.length; i++) {
            money[i] = 0;
        }
    }

    public void resetFaces() {
        for (int i = 0; i < faces.length; i++) {
            // SLOTS equals faceCount(), so i % 4 is the slot, and each slot's face is its slot
            // number in every seat.
            faces[i] = i % faceCount();
        }
    }

    // Seat 0 is played by keys, the opponents at the middle level.
    public void resetAi() {
        for (int i = 0; i < levels.length; i++) {
            levels[i] = i < SLOTS ? 0 : 2;
        }
    }

    public void resetGames() {
        for (int i = 0; i < games.length; i++) {
            games[i] = 0;
        }
    }

    // The hall of fame reads each player by index, seat * slotCount() + slot.
    public int rankMoney(int index) {
        return money[index];
    }

    public int rankGames(int index) {
        return games[index];
    }

    public int rankOrder(int index) {
        return index;
    }

    private static int rule(int id) {
        // Id 400 gives GROUP_STARTS[4] + 0 = 15, and 401 gives 16. The on/off mark sits at that
        // index and the value at RULES plus it.
        return GROUP_STARTS[id / 100] + id % 100;
    }

    public static int ruleCount(int listBase) {
        return GROUP_SIZES[listBase / 100];
    }

    public static int ruleTextIndex(int listBase) {
        return GROUP_STARTS[listBase / 100];
    }

    public boolean isRuleOn(int id) {
        return ruleData[rule(id)] != 0;
    }

    public int ruleValue(int id) {
        return ruleData[RULES + rule(id)];
    }

    public void toggleRule(int id) {
        // Flips 1 and 0.
        ruleData[rule(id)] = 1 - ruleData[rule(id)];
    }

    public void increaseRule(int id) {
        int k = rule(id);
        // A step applies only if it stays within range: rule 15 (id 400) at 30 with step 1 stays
        // 30, while rule 8 (id 200) goes from -100 to -90.
        if (ruleData[RULES + k] + STEPS[k] <= MAX_VALUES[k]) {
            ruleData[RULES + k] += STEPS[k];
        }
    }

    public void decreaseRule(int id) {
        int k = rule(id);
        // The same at the floor: rule 8 at -300 stays -300.
        if (ruleData[RULES + k] - STEPS[k] >= MIN_VALUES[k]) {
            ruleData[RULES + k] -= STEPS[k];
        }
    }

    public void resetRules() {
        for (int k = 0; k < RULES; k++) {
            ruleData[k] = DEFAULT_ON[k];
            ruleData[RULES + k] = DEFAULT_VALUES[k];
        }
    }

    public void resetRuleGroup(int listBase) {
        // Runs from the group's first rule to that plus its size, so id 400 resets rules 15 to 19
        // and leaves the other groups alone.
        for (int k = ruleTextIndex(listBase); k < ruleTextIndex(listBase) + ruleCount(listBase); k++) {
            ruleData[k] = DEFAULT_ON[k];
            ruleData[RULES + k] = DEFAULT_VALUES[k];
        }
    }

    public int ruleDataLength() {
        // 46 ints: the 23 marks, then the 23 values, in the order they are saved.
        return ruleData.length;
    }

    public int getRuleData(int index) {
        return ruleData[index];
    }

    public void setRuleData(int index, int value) {
        ruleData[index] = value;
    }
}
