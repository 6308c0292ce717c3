/*
 * Keeps each card's attributes in one int array of 12 slots, read and written through named
 * accessors. Two windows over the array serve saving. The state covers location, owner, order,
 * flags, position and move position (8 slots). The layout covers flags, position, move position,
 * suit and image (7 slots). Rank and points are in neither window and come only from the
 * constructor.
 */
package unnamed;

// One card of the deck: what it is, where it lies and how it is drawn.
public final class Card {
    /**
     * Flag bits, combined in one slot; setFlag and hasFlag work on any mix of them.
     */
    public static final int VISIBLE = 1;
    public static final int FACE_UP = 2;
    public static final int MOVING = 4;
    public static final int SELECTED = 8;
    public static final int BLINKING = 16;
    // slots of values; the state runs from LOCATION to MOVE_Y, the layout from FLAGS to IMAGE
    private static final int RANK = 0;
    private static final int POINTS = 1;
    private static final int LOCATION = 2;
    private static final int OWNER = 3;
    private static final int ORDER = 4;
    private static final int FLAGS = 5;
    private static final int X = 6;
    private static final int Y = 7;
    private static final int MOVE_X = 8;
    private static final int MOVE_Y = 9;
    private static final int SUIT = 10;
    private static final int IMAGE = 11;
    private int[] values = new int[12];

    /**
     * A blank card with every slot 0, to be filled through setState and setLayout.
     */
    public Card() {
    }

    public Card(int rank, int suit, int points, int imageIndex) {
        values[RANK] = rank;
        values[SUIT] = suit;
        values[POINTS] = points;
        values[IMAGE] = imageIndex;
    }

    public int getRank() {
        return values[RANK];
    }

    public int getSuit() {
        return values[SUIT];
    }

    public int getPoints() {
        return values[POINTS];
    }

    public int getImageIndex() {
        return values[IMAGE];
    }

    public int getLocation() {
        return values[LOCATION];
    }

    public int getOwner() {
        return values[OWNER];
    }

    public void setLocation(int location, int owner) {
        values[LOCATION] = location;
        values[OWNER] = owner;
    }

    public int getOrder() {
        return values[ORDER];
    }

    public void setOrder(int order) {
        values[ORDER] = order;
    }

    // A talon card takes its slot (1 to 3) as owner.
    public void setDeckOrder(int slot) {
        // Only the owner changes; the location set earlier stays.
        values[OWNER] = slot;
    }

    public int getX() {
        return values[X];
    }

    public int getY() {
        return values[Y];
    }

    public void setPosition(int x, int y) {
        values[X] = x;
        values[Y] = y;
    }

    public int getMoveX() {
        return values[MOVE_X];
    }

    public int getMoveY() {
        return values[MOVE_Y];
    }

    public void setMovePosition(int x, int y) {
        values[MOVE_X] = x;
        values[MOVE_Y] = y;
    }

    public boolean hasFlag(int flag) {
        return (values[FLAGS] & flag) != 0;
    }

    public void setFlag(int flag, boolean on) {
        if (on) {
            values[FLAGS] |= flag;
        } else {
            values[FLAGS] &= ~flag;
        }
    }

    public int stateLength() {
        // 9 - 2 + 1 = 8 slots; index 0 of getState is the location.
        return MOVE_Y - LOCATION + 1;
    }

    public int getState(int index) {
        return values[LOCATION + index];
    }

    public void setState(int index, int value) {
        values[LOCATION + index] = value;
    }

    public int layoutLength() {
        // 11 - 5 + 1 = 7 slots. Flags, position and move position belong to both windows, so
        // writing one window changes the other.
        return IMAGE - FLAGS + 1;
    }

    public int getLayout(int index) {
        return values[FLAGS + index];
    }

    public void setLayout(int index, int value) {
        values[FLAGS + index] = value;
    }
}
