package unnamed;

// The deck of 24 cards, added weakest first, so that a card's place is its strength.
// Locations are bits (1 hand, 2 table, 4 taken tricks, 8 talon, 32 passed) and a query matches them
// as a mask; a 0 in any query argument matches anything.
public final class Deck {
    public static final int MIN_RANK = 0;
    public static final int MAX_RANK = 23;
    private Card[] cards = new Card[MAX_RANK + 1];
    private int cardCount = 0;

    // No caller reads the last value, so it is not kept.
    public void addCard(int type, int suit, int points, int imageIndex, int x) {
        cards[cardCount] = new Card(type, suit, points, imageIndex);
        cardCount++;
    }

    public Card getCard(int index) {
        return cards[index];
    }

    private static boolean matches(Card card, int type, int suit, int location, int owner, int flag, int order) {
        return (type == 0 || card.getRank() == type) && (suit == 0 || card.getSuit() == suit)
                && (location == 0 || (card.getLocation() & location) != 0) && (owner == 0 || card.getOwner() == owner)
                && (flag == 0 || card.hasFlag(flag)) && (order == 0 || card.getOrder() == order);
    }

    public int countCards(int type, int suit, int location, int owner) {
        return countMatching(type, suit, location, owner, 0);
    }

    public int countMatching(int type, int suit, int location, int owner, int flag) {
        int count = 0;
        for (int i = 0; i < cardCount; i++) {
            if (matches(cards[i], type, suit, location, owner, flag, 0)) {
                count++;
            }
        }
        return count;
    }

    // The weakest matching card.
    public Card find(int type, int suit, int location, int owner, int flag, int order) {
        for (int i = 0; i < cardCount; i++) {
            if (matches(cards[i], type, suit, location, owner, flag, order)) {
                return cards[i];
            }
        }
        return null;
    }

    public Card findCard(int location, int owner, int flag, int order) {
        return find(0, 0, location, owner, flag, order);
    }

    // The card of that strength, if it matches.
    public Card findByRank(int rank, int type, int suit, int location, int owner, int flag) {
        if (matches(cards[rank], type, suit, location, owner, flag, 0)) {
            return cards[rank];
        }
        return null;
    }

    public Card findLowest(int suit, int location, int owner) {
        return find(0, suit, location, owner, 0, 0);
    }

    public Card findTop(int suit, int location, int owner) {
        for (int i = cardCount - 1; i >= 0; i--) {
            if (matches(cards[i], 0, suit, location, owner, 0, 0)) {
                return cards[i];
            }
        }
        return null;
    }

    // The marriage of a suit (1 to 4), or the four aces (6).
    public static int marriageValue(int suit) {
        if (suit == 6) {
            return 200;
        }
        return 20 + suit * 20;
    }

    // Ten points for each sure trick.
    public static int deckValue(int tricks) {
        return tricks * 10;
    }
}
