package unnamed;

import cg1000.CG1000;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainCanvas extends Canvas implements Runnable {
    public int[] digits = new int[7];
    public int screenWidth;
    public int screenHeight;
    public int offsetX;
    public int offsetY;
    public int fontStyle = 0;
    public int blinkStyleOn = 0;
    public int blinkStyleOff = 0;
    public int textLength = 0;
    public boolean textMode = false;
    public boolean repaintPending = false;
    public boolean recordingText = false;
    public boolean blinkPhase = false;
    public char[] textChars = new char[10];
    public int[] textCoords = new int[20];
    public boolean directPaint = true;
    private Image offscreenImage;
    private boolean repaintRequested = false;
    private long frameTime = 0L;
    private int sleepMillis;
    public char[] layoutX = new char[6];
    public char[] layoutY = new char[6];
    public char[] dealX = new char[6];
    public char[] dealY = new char[6];
    public int loadProgress = 0;
    public int keyLeft;
    public int keyRight;
    public int keyUp;
    public int keyDown;
    public int keyFire;
    public int softKeyLeft1;
    public int softKeyLeft2;
    public int softKeyRight1;
    public int softKeyRight2;
    public int keyAction = 0;
    public int repeatAction = 0;
    public boolean keyHeld = false;
    public int lastKeyCode;
    // 0-2: speech bubbles of the players, 4-5: key repeat, 6: text blinking
    public int[] timers = {-1, -1, -1, -1, -1, -1, -1};
    public long lastTick;
    private int screen;
    public int[] screenStack = new int[4];
    public Display display;
    public boolean running;
    public Thread thread;
    public Profile profile = new Profile();
    public UnitAgent[] opponents = new UnitAgent[3];
    public Deck cardSet = new Deck();
    public Random random = new Random();
    public RecordStore store;
    public Board board = new Board();
    public MusicPlayer music;
    public Card paintCard;
    public Card selectedCard;
    public boolean exitRequested;
    public char[] messages;
    public char[] pageText;
    public boolean confirmVisible = false;
    public boolean actionPending = false;
    public boolean[] feedbackFlags;
    public boolean[] optionFlags;
    public int[] listIndices;
    public int confirmText = -1;
    public int confirmType = 0;
    private short[] cursors = new short[3];
    private int columnIndex = 0;
    private int fieldIndex = 0;
    private int charIndex;
    private int charCycle;
    private int lastChar = 0;
    private int scrollOffset = 0;
    private int listBase;
    public boolean confirmYes = false;
    public byte[] titleIds = new byte[3];
    public int pageLineCount;
    public byte[] mainMenuItems;
    public byte[] subMenuItems;
    public byte[] subMenuStates;
    public byte[] softKeyTexts = new byte[3];
    public int softKeyFlags = 0;
    public char[] nameBuffer = new char[Profile.nameLength()];
    public boolean nameEditing = false;
    public int stakeRow = 0;
    public int stakeArrows = 0;
    public Card[] trickCards = new Card[3];
    public Card[] movingCards = new Card[3];
    public int questionText = -1;
    public int questionParam = 0;
    public int questionType = 0;
    public int[] stakes = new int[3];
    public int phase = 0;
    public int returnPhase = 0;
    public int savedPhase = 0;
    public int[] gameState = new int[10];
    public int bidAmount;
    public int[] dragDx = new int[3];
    public int[] dragDy = new int[3];
    public boolean inGame;
    public boolean stakeVisible = false;
    public boolean bidsVisible = false;
    public boolean pileDragging = false;
    public boolean blinking = false;
    public boolean questionVisible = false;
    public boolean questionYes;
    public boolean talonOpen = false;
    public int blinkCount;
    public Image bgMenuImage;
    public Image motorBgImage;
    public Image scoreBgImage;
    public Image bgHelpImage;
    public Image cardsRedImage;
    public Image cardsBlackImage;
    public Image cardBackImage;
    public Image fontImage;
    public Image itemsImage;
    public Image menuSymbols;
    public Image skinKeyImage;
    public Image questionImage;
    public Image stakeImage;
    public Image motorSymbols;
    public Image faceImage;
    public Image image1000;
    public short[] spriteRect = new short[4];
    // [0] top of the glyph row, [1] glyph height, [2] row step per font style, then glyph x offsets
    public byte[] latinFont = {0, 10, 60, 0, 6, 8, 13, 21, 29, 37, 44, 46, 50, 54, 60, 66, 68, 73, 75, 80, 0, 6, 12, 18, 24,
            30, 36, 42, 48, 54, 60, 62, 64, 70, 75, 81, 87};
    public byte[] cyrillicFont = {20, 10, 60, 0, 6, 12, 18, 24, 32, 38, 46, 52, 59, 66, 72, 78, 85, 91, 97, 103, 0, 6, 12, 18,
            24, 32, 38, 45, 51, 59, 68, 75, 83, 89, 95, 103, 109, 0, 5, 10, 15, 20, 28, 33, 41, 46, 52, 58, 63, 69, 76,
            81, 86, 91, 0, 5, 10, 16, 21, 29, 35, 41, 46, 53, 61, 67, 75, 80, 85, 93, 98};
    // characters cycled through by the number keys, six per key
    public char[] symbolChars = {'.', ',', '"', '1', '-', '#', '\u0410', '\u0411', '\u0412', '\u0413', '2', '#', '\u0414',
            '\u0415', '\u0416', '\u0417', '3', '#', '\u0418', '\u0419', '\u041a', '\u041b', '4', '#', '\u041c',
            '\u041d', '\u041e', '\u041f', '5', '#', '\u0420', '\u0421', '\u0422', '\u0423', '6', '#', '\u0424',
            '\u0425', '\u0426', '\u0427', '7', '#', '\u0428', '\u0429', '\u042a', '\u042b', '\u042c', '8', '\u042d',
            '\u042e', '\u042f', '9', '#', '#', '.', ',', '"', '0', '-', '#', ' ', '#', '#', '#', '#', '#', ' ', '#',
            '#', '#', '#', '#', '#'};

    private void initScreen() {
        setFullScreenMode(true);
        // [0] music available, [1] vibration available
        feedbackFlags = new boolean[]{false, false};
        music = new MusicPlayer();
        feedbackFlags[0] = music.load("/mar.mid");
        display = Display.getDisplay(CG1000.instance);
        feedbackFlags[1] = display.vibrate(1);
        softKeyLeft1 = -21;
        softKeyLeft2 = 21;
        softKeyRight1 = -22;
        softKeyRight2 = 22;
        keyLeft = getKeyCode(LEFT);
        keyRight = getKeyCode(RIGHT);
        keyUp = getKeyCode(UP);
        keyDown = getKeyCode(DOWN);
        keyFire = getKeyCode(FIRE);
    }

    private void playSignal(int sound) {
        if (feedbackFlags[0] && optionFlags[0] && sound == 0) {
            music.play();
        }
    }

    private void stopMusic() {
        if (feedbackFlags[0]) {
            music.stop();
        }
    }

    private void vibrateAlert() {
        if (feedbackFlags[1] && optionFlags[1]) {
            display.vibrate(200);
            display.vibrate(150);
        }
    }

    public MainCanvas() {
        initScreen();
        screenWidth = getWidth();
        screenHeight = getHeight();
        offsetX = 0;
        offsetY = 0;
        if (screenWidth > 176) {
            offsetX = (screenWidth - 176) / 2;
        }
        if (screenHeight > 204) {
            offsetY = (screenHeight - 204) / 2;
        }
        if (!isDoubleBuffered()) {
            offscreenImage = Image.createImage(screenWidth, screenHeight);
            directPaint = false;
        }
    }

    public final void loadResources() {
        try {
            bgMenuImage = Image.createImage("/bgmenu.png");
            loadProgress += 5;
            fontImage = Image.createImage("/font.png");
            loadProgress += 5;
            itemsImage = Image.createImage("/ru_item.png");
            loadProgress += 5;
            bgHelpImage = Image.createImage("/bghelp.png");
            loadProgress += 5;
            image1000 = Image.createImage("/1000.png");
            loadProgress += 5;
            skinKeyImage = Image.createImage("/skreenkey.png");
            loadProgress += 5;
            menuSymbols = Image.createImage("/sym_menu.png");
            loadProgress += 5;
        } catch (IOException ex) {
            System.out.println("Excpt:" + ex);
        }
        messages = readText("/ru_mess.dat");
        loadProgress += 5;
        initDeck();
        loadSaved();
        loadProgress = 100;
    }

    private void loadScreenImages(boolean load) {
        if (load) {
            try {
                motorBgImage = Image.createImage("/bgmotor.png");
                cardsRedImage = Image.createImage("/cardsred.png");
                cardsBlackImage = Image.createImage("/cardsblack.png");
                cardBackImage = Image.createImage("/cardback.png");
                motorSymbols = Image.createImage("/sym_motor.png");
                faceImage = Image.createImage("/face.png");
            } catch (IOException ex) {
                System.out.println("Excpt:" + ex);
            }
            if (stakeVisible) {
                try {
                    stakeImage = Image.createImage("/win_stake.png");
                } catch (IOException ex) {
                    System.out.println("Excpt:" + ex);
                }
            }
            if (questionVisible) {
                try {
                    questionImage = Image.createImage("/win_question.png");
                } catch (IOException ex) {
                    System.out.println("Excpt:" + ex);
                }
            }
        } else {
            motorBgImage = null;
            scoreBgImage = null;
            cardsRedImage = null;
            cardsBlackImage = null;
            cardBackImage = null;
            motorSymbols = null;
            faceImage = null;
            questionImage = null;
            stakeImage = null;
            System.gc();
        }
    }

    private void initDeck() {
        cardSet.addCard(1, 1, 0, 1, 0);
        cardSet.addCard(1, 2, 0, 2, 0);
        cardSet.addCard(1, 3, 0, 1, 0);
        cardSet.addCard(1, 4, 0, 2, 0);
        cardSet.addCard(3, 1, 2, 5, 13);
        cardSet.addCard(3, 2, 2, 6, 13);
        cardSet.addCard(3, 3, 2, 5, 17);
        cardSet.addCard(3, 4, 2, 6, 17);
        cardSet.addCard(4, 1, 3, 7, 14);
        cardSet.addCard(4, 2, 3, 8, 14);
        cardSet.addCard(4, 3, 3, 7, 18);
        cardSet.addCard(4, 4, 3, 8, 18);
        cardSet.addCard(5, 1, 4, 9, 15);
        cardSet.addCard(5, 2, 4, 10, 15);
        cardSet.addCard(5, 3, 4, 9, 19);
        cardSet.addCard(5, 4, 4, 10, 19);
        cardSet.addCard(2, 1, 10, 3, 0);
        cardSet.addCard(2, 2, 10, 4, 0);
        cardSet.addCard(2, 3, 10, 3, 0);
        cardSet.addCard(2, 4, 10, 4, 0);
        cardSet.addCard(6, 1, 11, 11, 16);
        cardSet.addCard(6, 2, 11, 12, 16);
        cardSet.addCard(6, 3, 11, 11, 20);
        cardSet.addCard(6, 4, 11, 12, 20);
        opponents[0] = new UnitAgent(0, board, gameState, cardSet, this, profile);
        opponents[0].start();
        opponents[1] = new UnitAgent(1, board, gameState, cardSet, this, profile);
        opponents[1].start();
        opponents[2] = new UnitAgent(2, board, gameState, cardSet, this, profile);
        opponents[2].start();
        loadProgress += 5;
    }

    private void loadSaved() {
        store = new RecordStore("cg1000");
        if (!restoreRules()) {
            profile.resetRules();
            saveRules(true);
        }
        loadProgress += 5;
        char[] nameChars;
        if ((nameChars = store.readChars("name")) != null && nameChars.length == profile.nameData.length) {
            profile.nameData = nameChars;
        } else {
            profile.loadNames(readText("/ru_name.dat"));
            if (nameChars == null) {
                store.createChars("name", profile.nameData);
            } else if (nameChars.length != profile.nameData.length) {
                store.updateChars("name", profile.nameData);
            }
        }
        loadProgress += 5;
        if (!restoreMoney()) {
            profile.resetMoney();
            saveMoney(true);
        }
        loadProgress += 5;
        if (!restoreFaces()) {
            profile.resetFaces();
            saveFaces(true);
        }
        loadProgress += 5;
        if (!restoreAi()) {
            profile.resetAi();
            saveAi(true);
        }
        loadProgress += 5;
        if (!restoreGames()) {
            profile.resetGames();
            saveGames(true);
        }
        loadProgress += 5;
        if (!restoreSettings()) {
            optionFlags = new boolean[]{true, true};
            saveSettings(true);
        }
        loadProgress += 5;
        if (!restoreState()) {
            inGame = false;
            saveState(true);
        }
        loadProgress = 95;
        if (!restoreSmart()) {
            opponents[0].clearTarget();
            opponents[1].clearTarget();
            opponents[2].clearTarget();
            saveSmart(true);
        }
    }

    // Reads a resource, converting two-byte UTF-8 Cyrillic into chars.
    private char[] readText(String name) {
        char[] chars = new char[0];
        int count = 0;
        int value = 0;
        if (name == null) {
            return null;
        }
        DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(name));
        try {
            while (value != -1) {
                if ((value = stream.read()) >= 208) {
                    value = stream.read();
                    count++;
                    continue;
                }
                count++;
            }
            chars = new char[count];
            stream.close();
            stream = new DataInputStream(getClass().getResourceAsStream(name));
            int index = 0;
            int read = 0;
            while (read != -1) {
                if ((read = stream.read()) >= 208 && index < chars.length) {
                    chars[index] = (char) read;
                    chars[index] <<= 8;
                    chars[index] |= (char) stream.read();
                    if (chars[index] >= '\ud000' && chars[index] < '\ud100') {
                        chars[index] -= 52352;
                    } else {
                        chars[index] -= 52544;
                    }
                    index++;
                    continue;
                }
                if (index < chars.length) {
                    chars[index] = (char) read;
                    index++;
                }
            }
        } catch (IOException ex) {
            System.out.println(ex);
            ex.printStackTrace();
        }
        try {
            stream.close();
        } catch (IOException ex) {
            System.out.println(ex);
            ex.printStackTrace();
        }
        return chars;
    }

    private void loadMainMenuImages(boolean load) {
        if (load) {
            if (bgMenuImage == null || itemsImage == null || bgHelpImage == null || image1000 == null) {
                try {
                    bgMenuImage = Image.createImage("/bgmenu.png");
                    itemsImage = Image.createImage("/ru_item.png");
                    bgHelpImage = Image.createImage("/bghelp.png");
                    image1000 = Image.createImage("/1000.png");
                } catch (IOException ex) {
                    System.out.println("Excpt:" + ex);
                }
            }
            cursors[0] = 0;
            mainMenuItems = new byte[]{0, 1, 2, 3, 4, 5};
            return;
        }
        bgMenuImage = null;
        itemsImage = null;
        bgHelpImage = null;
        image1000 = null;
        System.gc();
    }

    private void loadGameMenuImages(boolean load) {
        if (load) {
            if (bgMenuImage == null || itemsImage == null || bgHelpImage == null || image1000 == null) {
                try {
                    bgMenuImage = Image.createImage("/bgmenu.png");
                    itemsImage = Image.createImage("/ru_item.png");
                    bgHelpImage = Image.createImage("/bghelp.png");
                    image1000 = Image.createImage("/1000.png");
                } catch (IOException ex) {
                    System.out.println("Excpt:" + ex);
                }
            }
            cursors[0] = 0;
            mainMenuItems = new byte[]{6, 7, 1, 2, 3, 4, 5};
            return;
        }
        bgMenuImage = null;
        itemsImage = null;
        bgHelpImage = null;
        image1000 = null;
        System.gc();
    }

    private void startGame(boolean load) {
        loadScreenImages(load);
        if (!inGame) {
            opponents[0].clearTarget();
            opponents[1].clearTarget();
            opponents[2].clearTarget();
            phase = 1;
            stakeVisible = false;
            bidsVisible = false;
            pileDragging = false;
            blinking = false;
            questionVisible = false;
            for (int i = 0; i < gameState.length; i++) {
                gameState[i] = 0;
            }
            gameState[5] = randomRange(0, 2);
            gameState[0] = gameState[5];
            gameState[6] = 1;
            board.resetPlayer(0);
            board.resetPlayer(1);
            board.resetPlayer(2);
        }
        actionPending = true;
    }

    private void loadScoreImage() {
        if (scoreBgImage == null) {
            try {
                scoreBgImage = Image.createImage("/bgscore.png");
            } catch (IOException ex) {
                System.out.println("Excpt:" + ex);
            }
        }
    }

    private void loadHelpImage() {
        if (bgHelpImage == null) {
            try {
                bgHelpImage = Image.createImage("/bghelp.png");
            } catch (IOException ex) {
                System.out.println("Excpt:" + ex);
            }
        }
    }

    private void setSettingsMenu() {
        cursors[1] = 0;
        titleIds[1] = 1;
        subMenuItems = new byte[]{8, 9, 10, 11, 12, 13, 14};
        subMenuStates = null;
    }

    private void loadAgreement(boolean load) {
        if (load) {
            listBase = (cursors[1] - 1) * 100;
            pageText = readText("/ru_agr.dat");
            try {
                faceImage = Image.createImage("/face.png");
            } catch (IOException ex) {
                System.out.println("Excpt:" + ex);
            }
            cursors[2] = 0;
            scrollOffset = 0;
            return;
        }
        faceImage = null;
        pageText = null;
        System.gc();
    }

    private void loadFaceImage(boolean load) {
        if (load) {
            try {
                faceImage = Image.createImage("/face.png");
            } catch (IOException ex) {
                System.out.println("Excpt:" + ex);
            }
            cursors[2] = 0;
            columnIndex = 0;
            fieldIndex = 0;
            return;
        }
        faceImage = null;
        System.gc();
    }

    private void setHelpMenu() {
        cursors[1] = 0;
        titleIds[1] = 4;
        subMenuItems = new byte[]{15, 16, 17, 18};
        subMenuStates = null;
    }

    private void loadRules(boolean load) {
        if (load) {
            pageText = readText("/ru_rule.dat");
            cursors[2] = 0;
            pageLineCount = 0;
            titleIds[2] = 15;
            for (int i = 0; i < pageText.length; i++) {
                if (pageText[i] == '\n') {
                    pageLineCount++;
                }
            }
            pageLineCount -= 7;
            return;
        }
        pageText = null;
        System.gc();
    }

    private void loadDescription(boolean load) {
        if (load) {
            pageText = readText("/ru_des.dat");
            cursors[2] = 0;
            pageLineCount = 0;
            titleIds[2] = 16;
            for (int i = 0; i < pageText.length; i++) {
                if (pageText[i] == '\n') {
                    pageLineCount++;
                }
            }
            pageLineCount -= 7;
            return;
        }
        pageText = null;
        System.gc();
    }

    private void loadSpecs(boolean load) {
        if (load) {
            pageText = readText("/ru_spec.dat");
            if (motorSymbols == null) {
                try {
                    motorSymbols = Image.createImage("/sym_motor.png");
                } catch (IOException ex) {
                    System.out.println("Excpt:" + ex);
                }
            }
            cursors[2] = 0;
            pageLineCount = 14;
            return;
        }
        pageText = null;
        System.gc();
    }

    private void loadAbout(boolean load) {
        if (load) {
            pageText = readText("/ru_about.dat");
            cursors[2] = 0;
            pageLineCount = 0;
            titleIds[2] = 18;
            for (int i = 0; i < pageText.length; i++) {
                if (pageText[i] == '\n') {
                    pageLineCount++;
                }
            }
            pageLineCount = 0;
            return;
        }
        pageText = null;
        System.gc();
    }

    private void setOptionsMenu() {
        int count = 0;
        int item = 0;
        int state = 0;
        listIndices = new int[optionFlags.length];
        for (int i = 0; i < optionFlags.length; i++) {
            if (feedbackFlags[i]) {
                listIndices[i] = count;
                count++;
            }
        }
        subMenuItems = new byte[count];
        subMenuStates = new byte[count];
        for (int i = 0; i < optionFlags.length; i++) {
            if (feedbackFlags[i] && listIndices[i] < subMenuItems.length) {
                if (i == 0) {
                    item = 21;
                    state = optionFlags[0] ? 19 : 20;
                } else if (i == 1) {
                    item = 22;
                    state = optionFlags[1] ? 19 : 20;
                }
                subMenuItems[listIndices[i]] = (byte) item;
                subMenuStates[listIndices[i]] = (byte) state;
            }
        }
        cursors[1] = 0;
        titleIds[1] = 2;
    }

    private void sortHallOfFame() {
        cursors[1] = 0;
        int total = Profile.slotCount() * 3;
        int count = 0;
        for (int i = 0; i < total; i++) {
            if (profile.rankGames(i) > 0) {
                count++;
            }
        }
        listIndices = new int[count];
        if (listIndices.length != 0) {
            int filled = 0;
            for (int i = 0; i < total; i++) {
                if (profile.rankGames(i) > 0 && filled < listIndices.length) {
                    listIndices[filled] = i;
                    filled++;
                }
            }
            for (int pass = 0; pass < listIndices.length; pass++) {
                for (int j = 0; j < listIndices.length - 1; j++) {
                    int first = listIndices[j];
                    int second = listIndices[j + 1];
                    if (profile.rankMoney(second) > profile.rankMoney(first)) {
                        listIndices[j] = second;
                        listIndices[j + 1] = first;
                    } else if (profile.rankMoney(second) == profile.rankMoney(first)
                            && profile.rankGames(second) < profile.rankGames(first)) {
                        listIndices[j] = second;
                        listIndices[j + 1] = first;
                    } else if (profile.rankMoney(second) == profile.rankMoney(first)
                            && profile.rankGames(second) == profile.rankGames(first)
                            && profile.rankOrder(second) < profile.rankOrder(first)) {
                        listIndices[j] = second;
                        listIndices[j + 1] = first;
                    }
                }
            }
        }
    }

    private void exitGame() {
        Display.getDisplay(CG1000.instance).setCurrent(null);
        stopMusic();
        saveState(false);
        saveMoney(false);
        saveFaces(false);
        saveAi(false);
        saveGames(false);
        saveSmart(false);
        store.updateChars("name", profile.nameData);
        store.close();
        exitRequested = true;
        CG1000.exitMidlet();
    }

    private void saveRules(boolean create) {
        int[] values = new int[profile.ruleDataLength()];
        for (int i = 0; i < values.length; i++) {
            values[i] = profile.getRuleData(i);
        }
        if (create) {
            store.createInts("agr", values, 4);
            return;
        }
        store.updateInts("agr", values, 4);
    }

    private void saveState(boolean create) {
        synchronized (this) {
            int[] values = new int[450];
            // bit flags of the visible panels, followed by the serialized game
            values[0] = 0;
            values[0] |= inGame ? 1 : 0;
            values[0] |= stakeVisible ? 2 : 0;
            values[0] |= bidsVisible ? 4 : 0;
            values[0] |= pileDragging ? 8 : 0;
            values[0] |= blinking ? 16 : 0;
            values[0] |= questionVisible ? 32 : 0;
            values[0] |= questionYes ? 64 : 0;
            values[0] |= talonOpen ? 128 : 0;
            int k = 1;
            if (1 < values.length) {
                for (int i = 0; i < gameState.length; i++) {
                    values[k] = gameState[i];
                    k++;
                }
                for (int i = 0; i < Board.stateLength(); i++) {
                    values[k] = board.getState(i);
                    k++;
                }
                for (int i = 0; i < 3; i++) {
                    if (trickCards[i] == null) {
                        trickCards[i] = new Card();
                    }
                    for (int j = 0; j < trickCards[i].layoutLength(); j++) {
                        values[k] = trickCards[i].getLayout(j);
                        k++;
                    }
                }
                for (int i = 0; i < 3; i++) {
                    if (movingCards[i] == null) {
                        movingCards[i] = new Card();
                    }
                    for (int j = 0; j < movingCards[i].layoutLength(); j++) {
                        values[k] = movingCards[i].getLayout(j);
                        k++;
                    }
                }
                for (int i = 0; i < 24; i++) {
                    for (int j = 0; j < cardSet.getCard(i).stateLength(); j++) {
                        values[k] = cardSet.getCard(i).getState(j);
                        k++;
                    }
                }
                for (int i = 0; i < stakes.length; i++) {
                    values[k] = stakes[i];
                    k++;
                }
                for (int i = 0; i < dragDx.length; i++) {
                    values[k] = dragDx[i];
                    k++;
                }
                for (int i = 0; i < dragDy.length; i++) {
                    values[k] = dragDy[i];
                    k++;
                }
                for (int i = 0; i < 4; i++) {
                    values[k] = timers[i];
                    k++;
                }
                for (int i = 0; i < screenStack.length; i++) {
                    values[k] = screenStack[i];
                    k++;
                }
                values[k] = blinkCount;
                k++;
                values[k] = phase;
                k++;
                values[k] = returnPhase;
                k++;
                values[k] = savedPhase;
                k++;
                values[k] = questionText;
                k++;
                values[k] = screen;
                k++;
                values[k] = stakeRow;
                k++;
                values[k] = stakeArrows;
                k++;
                values[k] = bidAmount;
                k++;
                values[k] = questionType;
                k++;
                values[k] = questionParam;
            }
            if (create) {
                store.createInts("m_int", values, 4);
            } else {
                store.updateInts("m_int", values, 4);
            }
        }
    }

    private void saveMoney(boolean create) {
        int[] values = new int[Profile.slotCount() * 3 + 3];
        int i;
        for (i = 0; i < Profile.slotCount() * 3; i++) {
            values[i] = profile.getMoney(i % 3, i % Profile.slotCount());
        }
        values[i] = profile.getSelected(0);
        i++;
        values[i] = profile.getSelected(1);
        i++;
        values[i] = profile.getSelected(2);
        if (create) {
            store.createInts("money", values, 4);
            return;
        }
        store.updateInts("money", values, 4);
    }

    private void saveFaces(boolean create) {
        int[] values = new int[Profile.slotCount() * 3];
        for (int i = 0; i < Profile.slotCount() * 3; i++) {
            values[i] = profile.getFace(i % 3, i % Profile.slotCount());
        }
        if (create) {
            store.createInts("face", values, 1);
            return;
        }
        store.updateInts("face", values, 1);
    }

    private void saveAi(boolean create) {
        int[] values = new int[Profile.slotCount() * 3];
        for (int i = 0; i < Profile.slotCount() * 3; i++) {
            values[i] = profile.getAi(i % 3, i % Profile.slotCount());
        }
        if (create) {
            store.createInts("ai", values, 1);
            return;
        }
        store.updateInts("ai", values, 1);
    }

    private void saveGames(boolean create) {
        int[] values = new int[Profile.slotCount() * 3];
        for (int i = 0; i < Profile.slotCount() * 3; i++) {
            values[i] = profile.getGames(i % 3, i % Profile.slotCount());
        }
        if (create) {
            store.createInts("volgame", values, 2);
            return;
        }
        store.updateInts("volgame", values, 2);
    }

    private void saveSettings(boolean create) {
        if (create) {
            store.createFlags("set", optionFlags);
            return;
        }
        store.updateFlags("set", optionFlags);
    }

    private void saveSmart(boolean create) {
        int length = opponents[0].agentTarget.length;
        int[] values = new int[length * 3];
        for (int i = 0; i < values.length; i++) {
            values[i] = opponents[i / length].agentTarget[i % length];
        }
        if (create) {
            store.createInts("smart", values, 1);
            return;
        }
        store.updateInts("smart", values, 1);
    }

    private boolean restoreRules() {
        int[] values = store.readInts("agr", 4);
        boolean ok = true;
        if (values == null) {
            ok = false;
        } else if (values.length != profile.ruleDataLength()) {
            store.delete("agr");
            ok = false;
        } else {
            int count = profile.ruleDataLength();
            for (int i = 0; i < count; i++) {
                profile.setRuleData(i, values[i]);
            }
        }
        return ok;
    }

    private boolean restoreMoney() {
        int[] values = store.readInts("money", 4);
        boolean ok = true;
        if (values == null) {
            ok = false;
        } else if (values.length != Profile.slotCount() * 3 + 3) {
            store.delete("money");
            ok = false;
        } else {
            int i;
            for (i = 0; i < Profile.slotCount() * 3; i++) {
                profile.setMoney(i % 3, i % Profile.slotCount(), values[i]);
            }
            profile.setSelected(0, values[i]);
            i++;
            profile.setSelected(1, values[i]);
            i++;
            profile.setSelected(2, values[i]);
        }
        return ok;
    }

    private boolean restoreFaces() {
        int[] values = store.readInts("face", 1);
        boolean ok = true;
        if (values == null) {
            ok = false;
        } else if (values.length != Profile.slotCount() * 3) {
            store.delete("face");
            ok = false;
        } else {
            for (int i = 0; i < Profile.slotCount() * 3; i++) {
                profile.setFace(i % 3, i % Profile.slotCount(), values[i]);
            }
        }
        return ok;
    }

    private boolean restoreAi() {
        int[] values = store.readInts("ai", 1);
        boolean ok = true;
        if (values == null) {
            ok = false;
        } else if (values.length != Profile.slotCount() * 3) {
            store.delete("ai");
            ok = false;
        } else {
            for (int i = 0; i < Profile.slotCount() * 3; i++) {
                profile.setAi(i % 3, i % Profile.slotCount(), values[i]);
            }
        }
        return ok;
    }

    private boolean restoreGames() {
        int[] values = store.readInts("volgame", 2);
        boolean ok = true;
        if (values == null) {
            ok = false;
        } else if (values.length != Profile.slotCount() * 3) {
            store.delete("volgame");
            ok = false;
        } else {
            for (int i = 0; i < Profile.slotCount() * 3; i++) {
                profile.setGames(i % 3, i % Profile.slotCount(), values[i]);
            }
        }
        return ok;
    }

    private boolean restoreSettings() {
        optionFlags = store.readFlags("set");
        boolean ok = true;
        if (optionFlags == null) {
            ok = false;
        } else if (optionFlags.length != 2) {
            ok = false;
            store.delete("set");
        }
        return ok;
    }

    private boolean restoreSmart() {
        int[] values = store.readInts("smart", 1);
        boolean ok = true;
        int length = opponents[0].agentTarget.length;
        if (values == null) {
            ok = false;
        } else if (values.length != length * 3) {
            store.delete("smart");
            ok = false;
        } else {
            for (int i = 0; i < values.length; i++) {
                opponents[i / length].agentTarget[i % length] = values[i];
            }
        }
        return ok;
    }

    private boolean restoreState() {
        boolean ok = true;
        int[] values;
        if ((values = store.readInts("m_int", 4)) == null) {
            ok = false;
        } else if (values.length != 450) {
            ok = false;
            store.delete("m_int");
        } else {
            inGame = (values[0] & 1) > 0;
            if (inGame) {
                stakeVisible = (values[0] & 2) > 0;
                bidsVisible = (values[0] & 4) > 0;
                pileDragging = (values[0] & 8) > 0;
                blinking = (values[0] & 0x10) > 0;
                questionVisible = (values[0] & 0x20) > 0;
                questionYes = (values[0] & 0x40) > 0;
                talonOpen = (values[0] & 0x80) > 0;
                synchronized (this) {
                    int k = 1;
                    if (1 < values.length) {
                        for (int i = 0; i < gameState.length; i++) {
                            gameState[i] = values[k];
                            k++;
                        }
                        for (int i = 0; i < Board.stateLength(); i++) {
                            board.setState(i, values[k]);
                            k++;
                        }
                        for (int i = 0; i < 3; i++) {
                            if (trickCards[i] == null) {
                                trickCards[i] = new Card();
                            }
                            for (int j = 0; j < trickCards[i].layoutLength(); j++) {
                                trickCards[i].setLayout(j, values[k]);
                                k++;
                            }
                        }
                        for (int i = 0; i < 3; i++) {
                            if (movingCards[i] == null) {
                                movingCards[i] = new Card();
                            }
                            for (int j = 0; j < movingCards[i].layoutLength(); j++) {
                                movingCards[i].setLayout(j, values[k]);
                                k++;
                            }
                        }
                        for (int i = 0; i < 24; i++) {
                            for (int j = 0; j < cardSet.getCard(i).stateLength(); j++) {
                                cardSet.getCard(i).setState(j, values[k]);
                                k++;
                            }
                        }
                        for (int i = 0; i < stakes.length; i++) {
                            stakes[i] = values[k];
                            k++;
                        }
                        for (int i = 0; i < dragDx.length; i++) {
                            dragDx[i] = values[k];
                            k++;
                        }
                        for (int i = 0; i < dragDy.length; i++) {
                            dragDy[i] = values[k];
                            k++;
                        }
                        for (int i = 0; i < 4; i++) {
                            timers[i] = values[k];
                            k++;
                        }
                        for (int i = 0; i < screenStack.length; i++) {
                            screenStack[i] = values[k];
                            k++;
                        }
                        blinkCount = values[k];
                        k++;
                        phase = values[k];
                        k++;
                        returnPhase = values[k];
                        k++;
                        savedPhase = values[k];
                        k++;
                        questionText = values[k];
                        k++;
                        screen = values[k];
                        k++;
                        stakeRow = values[k];
                        k++;
                        stakeArrows = values[k];
                        k++;
                        bidAmount = values[k];
                        k++;
                        questionType = values[k];
                        k++;
                        questionParam = values[k];
                    }
                }
            }
        }
        return ok;
    }

    public final void startGameLoop() {
        if (inGame) {
            loadGameMenuImages(true);
            pushScreen(7);
        } else {
            loadMainMenuImages(true);
            pushScreen(0);
        }
        exitRequested = false;
        thread = new Thread(this);
        thread.start();
        wakeGameLoop();
    }

    public final synchronized void wakeGameLoop() {
        running = true;
        notifyAll();
    }

    public final synchronized void pauseGameLoop() {
        running = false;
    }

    public final void run() {
        while (!exitRequested) {
            frameTime = System.currentTimeMillis();
            if (lastTick < frameTime - 50L) {
                lastTick = frameTime;
                decayRepeatTimers();
            }
            if (keyHeld) {
                if (claimTimer(4)) {
                    setRepeatTimer(5, 4);
                    keyAction = repeatAction;
                }
                if (isTimerClaimed(4) && claimTimer(5)) {
                    setRepeatTimer(5, 4);
                    keyAction = repeatAction;
                }
            }
            if (textMode && claimTimer(6)) {
                setRepeatTimer(6, 4);
                blinkPhase = !blinkPhase;
                repaintPending = true;
            }
            if (screen == 2 || screen == 16) {
                handleGameInput();
            } else if (screen == 1) {
                handleSettingsMenu();
            } else if (screen == 8) {
                handleAgreement();
            } else if (screen == 11) {
                handlePlayers();
            } else if (screen == 0) {
                handleMainMenu();
            } else if (screen == 7) {
                handleGameMenu();
            } else if (screen == 9) {
                handleScore();
            } else if (screen == 5) {
                handleHelpMenu();
            } else if (screen == 12 || screen == 15 || screen == 6) {
                handleTextPage();
            } else if (screen == 14) {
                handleSpecs();
            } else if (screen == 4) {
                handleOptions();
            } else if (screen == 13) {
                handleHallOfFame();
            }
            if (actionPending != hasFlag(2)) {
                requestRepaint();
            }
            if (repaintRequested) {
                repaint();
            }
            if (repaintPending) {
                repaint();
                repaintPending = false;
            }
            sleepMillis = 20 - (int) (System.currentTimeMillis() - frameTime);
            if (sleepMillis < 5) {
                sleepMillis = 5;
            }
            try {
                Thread.sleep(sleepMillis);
                synchronized (this) {
                    while (!running) {
                        wait();
                    }
                }
            } catch (InterruptedException ex) {
            }
        }
    }

    // Maps key codes to actions: 1 left, 2 right, 3 up, 4 down, 5 fire, 7 '#', 8 left soft key, 9 right soft key.
    public final void keyPressed(int keyCode) {
        this.lastKeyCode = keyCode;
        if (keyCode == keyLeft) {
            keyCode = 1;
        } else if (keyCode == keyRight) {
            keyCode = 2;
        } else if (keyCode == keyUp) {
            keyCode = 3;
        } else if (keyCode == keyDown) {
            keyCode = 4;
        } else if (keyCode == keyFire) {
            keyCode = 5;
        } else if (keyCode == KEY_POUND) {
            keyCode = 7;
        } else if (keyCode != softKeyLeft1 && keyCode != softKeyLeft2) {
            if (keyCode == softKeyRight1 || keyCode == softKeyRight2) {
                keyCode = 9;
            }
        } else {
            keyCode = 8;
        }
        keyAction = keyCode;
        if (keyCode != 1 && keyCode != 2 && keyCode != 3 && keyCode != 4) {
            repeatAction = 0;
        } else {
            repeatAction = keyCode;
        }
        keyHeld = true;
        setRepeatTimer(4, 12);
        requestRepaint();
    }

    public final void keyReleased(int keyCode) {
        keyHeld = false;
        repeatAction = 0;
    }

    private boolean consumeSelect(int action) {
        boolean consumed = false;
        if (action == 5) {
            actionPending = true;
        }
        if (keyAction == 5) {
            consumed = true;
            actionPending = false;
        }
        return consumed;
    }

    private boolean consumeKey(int action) {
        boolean consumed = false;
        if (action == keyAction) {
            keyHeld = false;
            keyAction = 0;
            repeatAction = 0;
            consumed = true;
        }
        return consumed;
    }

    public final void paint(Graphics graphics) {
        Graphics target = null;
        if (!directPaint) {
            target = graphics;
            graphics = offscreenImage.getGraphics();
        }
        if (textMode) {
            // only the recorded characters are redrawn while they blink
            int savedFont = fontStyle;
            if (blinkPhase) {
                setFontStyle(blinkStyleOn);
            } else {
                setFontStyle(blinkStyleOff);
            }
            for (int i = 0; i < textLength; i++) {
                if (textChars[i] == ' ') {
                    drawChar(graphics, textCoords[i * 2], textCoords[i * 2 + 1], '?');
                } else {
                    drawChar(graphics, textCoords[i * 2], textCoords[i * 2 + 1], textChars[i]);
                }
            }
            setFontStyle(savedFont);
        } else {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            if (screen == 0 || screen == 7) {
                paintMenu(graphics);
            } else if (screen == 1 || screen == 4 || screen == 5) {
                paintSubMenu(graphics);
            } else if (screen == 8) {
                paintAgreement(graphics);
            } else if (screen == 11) {
                paintPlayers(graphics);
            } else if (screen == 2) {
                paintGame(graphics);
            } else if (screen == 9) {
                paintTable(graphics);
            } else if (screen == 16) {
                paintEndScreen(graphics);
            } else if (screen == 12 || screen == 15 || screen == 6) {
                paintTextPage(graphics);
            } else if (screen == 14) {
                paintSpecs(graphics);
            } else if (screen == 13) {
                paintHallOfFame(graphics);
            }
            paintControls(graphics);
            clearRepaint();
        }
        if (!directPaint) {
            target.drawImage(offscreenImage, 0, 0, 20);
        }
    }

    private void paintMenu(Graphics graphics) {
        layoutThree(layoutX, layoutY, 13, 9, 15, 50, 0, 0);
        layoutY[2] = 17;
        graphics.drawImage(bgMenuImage, offsetX, offsetY, 20);
        graphics.drawImage(image1000, layoutX[0], layoutY[0], 20);
        drawMenuItems(graphics, layoutX[1], layoutY[1], layoutY[2], mainMenuItems, null, cursors[0]);
        paintMessagePanel(graphics);
    }

    private void paintSubMenu(Graphics graphics) {
        layoutThree(layoutX, layoutY, 0, 50, 15, 50, 0, 0);
        layoutY[2] = 17;
        graphics.drawImage(bgMenuImage, offsetX, offsetY, 20);
        drawSprite(graphics, layoutX[0] + bgMenuImage.getWidth() / 2, (layoutY[0] - lineHeight() - offsetY) / 2 + offsetY,
                itemsImage, setBigIconRect(titleIds[1]), 2);
        drawMenuItems(graphics, layoutX[1], layoutY[1], layoutY[2], subMenuItems, subMenuStates, cursors[1]);
    }

    private void paintAgreement(Graphics graphics) {
        layoutSix(layoutX, layoutY, 0, 0, 4, 30, 148, 30, 154, 41, 0, 0, 0, 0);
        layoutY[4] = 30;
        layoutY[5] = 6;
        graphics.drawImage(bgHelpImage, offsetX, offsetY, 20);
        drawSprite(graphics, offsetX + bgMenuImage.getWidth() / 2, offsetY + 1, itemsImage, setBigIconRect(8 + cursors[1]), 2);
        for (int i = 0; i < layoutY[5] && i + scrollOffset < Profile.ruleCount(listBase); i++) {
            int row = i * layoutY[4];
            if (cursors[2] - scrollOffset == i && !confirmVisible) {
                graphics.setClip(offsetX + 1, layoutY[1] + row - 1, bgMenuImage.getWidth() - 2, lineHeight() * 2 + 1);
                graphics.setColor(4479298);
                graphics.fillRect(offsetX + 1, layoutY[1] + row - 1, bgMenuImage.getWidth() - 2, lineHeight() * 2 + 1);
                setFontStyle(2);
            } else {
                setFontStyle(1);
            }
            drawTextLinesWidth(graphics, layoutX[1], layoutY[1] + row, pageText, Profile.ruleTextIndex(listBase) + (i + scrollOffset), 0, 1);
            int slot = i + listBase + scrollOffset;
            int icon = 4;
            if (profile.isRuleOn(slot)) {
                icon = 5;
            }
            drawSprite(graphics, layoutX[2], layoutY[2] + row, menuSymbols, setSmallIconRect(icon), 1);
            if (profile.ruleValue(slot) != 2000) {
                int width = drawNumber(graphics, layoutX[3], layoutY[3] + row, profile.ruleValue(slot), 3, 2);
                if (cursors[2] - scrollOffset == i && profile.isRuleOn(slot) && !confirmVisible && !inGame) {
                    setSmallIconRect(8);
                    drawSprite(graphics, layoutX[3] - width / 2 - spriteRect[2] - 2, layoutY[3] + row, menuSymbols, setSmallIconRect(8), 1);
                    drawSprite(graphics, layoutX[3] + width / 2 + 2, layoutY[3] + row, menuSymbols, setSmallIconRect(9), 1);
                }
            }
        }
        paintMessagePanel(graphics);
    }

    private void paintPlayers(Graphics graphics) {
        layoutSix(layoutX, layoutY, 30, 35, 30, 47, 19, 60, 41, 60, 1, 31, 0, 0);
        layoutX[5] = 173;
        layoutY[5] = 44;
        graphics.drawImage(bgHelpImage, offsetX, offsetY, 20);
        drawSprite(graphics, offsetX + bgHelpImage.getWidth() / 2, offsetY + 1, itemsImage, setBigIconRect(8), 2);
        int colWidth = (layoutX[5] - 2) / 3;
        if (cursors[2] == 0) {
            graphics.setClip(layoutX[4], layoutY[4], layoutX[5], layoutY[5]);
            graphics.setColor(4479298);
            graphics.fillRect(layoutX[4], layoutY[4], layoutX[5], layoutY[5]);
        }
        for (int i = 0; i <= 2; i++) {
            int dx = colWidth * i;
            if (columnIndex == i) {
                graphics.setClip(layoutX[4] + dx + 1, layoutY[4] + 1, colWidth, layoutY[5] - 2);
                if (cursors[2] == 0) {
                    graphics.drawImage(bgHelpImage, offsetX, offsetY, 20);
                } else {
                    graphics.setColor(4479298);
                    graphics.fillRect(layoutX[4] + dx + 1, layoutY[4] + 1, colWidth, layoutY[5] - 2);
                }
                setFontStyle(2);
            } else {
                setFontStyle(1);
            }
            drawText(graphics, layoutX[0] + dx, layoutY[0], profile.getName(i, profile.getSelected(i)), 0,
                    profile.getName(i, profile.getSelected(i)).length, 2);
            drawTextLinesWidth(graphics, layoutX[1] + dx, layoutY[1], messages, 20, profile.getMoney(i, profile.getSelected(i)), 2);
            drawSprite(graphics, layoutX[2] + dx, layoutY[2], faceImage, setLabelRect(profile.getCurrentFace(i)), 2);
            drawSprite(graphics, layoutX[3] + dx, layoutY[3], menuSymbols, setSmallIconRect(profile.getCurrentAi(i)), 2);
        }
        layoutSix(layoutX, layoutY, 1, 82, 5, 82, 20, 82, 96, 82, 135, 82, 156, 82);
        int rowWidth = bgHelpImage.getWidth() - 2;
        int clipW = 0;
        for (int i = 0; i < Profile.slotCount(); i++) {
            int rowY = layoutY[0] + i * 17;
            if (cursors[2] > 0 && cursors[2] - 1 == i) {
                graphics.setClip(layoutX[0], rowY - 2, rowWidth, 16);
                graphics.setColor(4479298);
                graphics.fillRect(layoutX[0], rowY - 2, rowWidth, 16);
                if (fieldIndex == 0) {
                    setSmallIconRect(6);
                    clipW = spriteRect[2] + 4;
                } else if (fieldIndex == 1) {
                    clipW = charWidth('\u0414') * Profile.nameLength();
                } else if (fieldIndex == 3) {
                    setLabelRect(0);
                    clipW = spriteRect[2] + 4;
                } else if (fieldIndex == 4) {
                    setSmallIconRect(3);
                    clipW = spriteRect[2] + 4;
                }
                graphics.setClip(layoutX[1 + fieldIndex] - 2, rowY - 1, clipW, 14);
                graphics.drawImage(bgHelpImage, offsetX, offsetY, 20);
                setFontStyle(2);
            } else {
                setFontStyle(1);
            }
            int icon = 6;
            if (i == profile.getSelected(columnIndex)) {
                icon = 7;
            }
            drawSprite(graphics, layoutX[1], rowY, menuSymbols, setSmallIconRect(icon), 1);
            if (cursors[2] > 0 && cursors[2] - 1 == i && nameEditing) {
                int charX = 0;
                for (int c = 0; c < nameBuffer.length; c++) {
                    if (c == charIndex) {
                        blinkText(0, 2);
                    } else {
                        setFontStyle(2);
                    }
                    charX += drawChar(graphics, layoutX[2] + charX, rowY, nameBuffer[c]);
                }
                setFontStyle(1);
            } else {
                drawText(graphics, layoutX[2], rowY, profile.getName(columnIndex, i), 0, profile.getName(columnIndex, i).length, 1);
            }
            drawTextLinesWidth(graphics, layoutX[3], rowY, messages, 20, profile.getMoney(columnIndex, i), 2);
            drawSprite(graphics, layoutX[4], rowY, faceImage, setLabelRect(profile.getFace(columnIndex, i)), 1);
            drawSprite(graphics, layoutX[5], rowY, menuSymbols, setSmallIconRect(profile.getAi(columnIndex, i)), 1);
        }
        paintMessagePanel(graphics);
    }

    private void paintGame(Graphics graphics) {
        graphics.drawImage(motorBgImage, offsetX, offsetY, 20);
        paintCards(graphics);
        paintStakePanel(graphics);
        paintQuestionPanel(graphics);
        paintBetPanel(graphics);
        paintBubbles(graphics);
    }

    private void paintTextPage(Graphics graphics) {
        layoutThree(layoutX, layoutY, 0, 0, 6, 24, 0, 0);
        layoutY[2] = 13;
        graphics.drawImage(bgHelpImage, offsetX, offsetY, 20);
        drawSprite(graphics, offsetX + bgMenuImage.getWidth() / 2, offsetY + 1, itemsImage, setBigIconRect(titleIds[2]), 2);
        setFontStyle(1);
        drawTextLines(graphics, layoutX[1], layoutY[1], pageText, cursors[2], layoutY[2]);
        graphics.setClip(offsetX, offsetY, 100, 20);
        graphics.setColor(16777215);
    }

    private void paintSpecs(Graphics graphics) {
        int lineHeight = lineHeight();
        layoutThree(layoutX, layoutY, 6, 19, 6, 18, 0, 0);
        layoutY[2] = 12;
        graphics.drawImage(bgHelpImage, offsetX, offsetY, 20);
        drawSprite(graphics, offsetX + bgMenuImage.getWidth() / 2, offsetY + 1, itemsImage, setBigIconRect(17), 2);
        int icon = 0;
        int consumed = 0;
        int rowHeight = 0;
        setSmallIconRect(0);
        int iconWidth = spriteRect[2] + 2;
        setFontStyle(1);
        int line = cursors[2];
        int y = 0;
        for (int row = 0; row < layoutY[2] && line < pageLineCount; row++, line++) {
            if (consumed >= layoutY[2] - 1) {
                return;
            }
            if (line == 0) {
                icon = 6;
            } else if (line == 1) {
                icon = 8;
            } else if (line == 2) {
                icon = 5;
            } else if (line == 3) {
                icon = 16;
            } else if (line == 4) {
                icon = 7;
            } else if (line == 5) {
                icon = 15;
            } else if (line == 6) {
                icon = 17;
            } else if (line == 7) {
                icon = 3;
            } else if (line == 8) {
                icon = 2;
            } else if (line == 9) {
                icon = 1;
            } else if (line == 10) {
                icon = 0;
            } else if (line == 11) {
                icon = 4;
            } else if (line == 12) {
                icon = 0;
            } else if (line == 13) {
                icon = 1;
            }
            y += rowHeight * lineHeight + 3;
            if (line < 12) {
                setIconRect(icon);
            } else {
                setSmallIconRect(icon);
            }
            graphics.setColor(5358170);
            graphics.setClip(layoutX[0] - 1, layoutY[0] + y - 1, iconWidth, spriteRect[3] + 2);
            if (line < 12) {
                setIconRect(icon);
                graphics.fillRect(layoutX[0] - 1, layoutY[0] + y - 1, iconWidth, spriteRect[3] + 2);
                drawSprite(graphics, layoutX[0] + iconWidth / 2, layoutY[0] + y, motorSymbols, setIconRect(icon), 2);
            } else {
                drawSprite(graphics, layoutX[0] + iconWidth / 2, layoutY[0] + y, menuSymbols, setSmallIconRect(icon), 2);
            }
            rowHeight = drawTextLinesWidth(graphics, layoutX[1] + iconWidth + 1, layoutY[1] + y, pageText, line, 0, 1)[1];
            consumed += rowHeight;
        }
    }

    private void paintTable(Graphics graphics) {
        graphics.setColor(0, 80, 0);
        graphics.fillRect(offsetX, offsetY, motorBgImage.getWidth(), motorBgImage.getHeight());
        int startX = 3 + offsetX;
        int startY = 3 + offsetY;
        layoutSix(layoutX, layoutY, 30, 4, 29, 17, 23, 28, 23, 38, 23, 48, 38, 40);
        for (int seat = 0; seat <= 2; seat++) {
            graphics.setClip(startX, startY, scoreBgImage.getWidth(), scoreBgImage.getHeight());
            graphics.drawImage(scoreBgImage, startX, startY, 20);
            setFontStyle(1);
            drawText(graphics, layoutX[0], layoutY[0], profile.getCurrentName(seat), 0, profile.getCurrentName(seat).length, 2);
            setFontStyle(0);
            drawTextLinesWidth(graphics, layoutX[1], layoutY[1], messages, 20, profile.getCurrentMoney(seat), 2);
            drawNumber(graphics, layoutX[2], layoutY[2], board.getCounter(seat, 131072), 2, 2);
            drawNumber(graphics, layoutX[3], layoutY[3], board.getCounter(seat, 32768), 2, 2);
            drawNumber(graphics, layoutX[4], layoutY[4], board.getCounter(seat, 65536), 2, 2);
            drawSprite(graphics, layoutX[5], layoutY[5], faceImage, setLabelRect(profile.getCurrentFace(seat)), 1);
            for (int i = 0; i < layoutX.length; i++) {
                layoutX[i] += 58;
            }
            startX += 58;
        }
        int firstRound = 0;
        if (gameState[6] >= Board.visibleRounds()) {
            firstRound = gameState[6] - Board.visibleRounds();
        }
        layoutThree(layoutX, layoutY, 10, 60, 53, 59, 0, 0);
        int side = 0;
        int iconY = layoutY[0];
        int scoreY = layoutY[1];
        while (side <= 2) {
            int round = firstRound;
            int icon = 0;
            while (round < gameState[6]) {
                if (board.hasRoundFlag(side, round, 33554432)) {
                    setFontStyle(2);
                } else {
                    setFontStyle(1);
                }
                if (board.hasRoundFlag(side, round, 131072)) {
                    icon = 6;
                } else if (board.hasRoundFlag(side, round, 1048576)) {
                    icon = 8;
                } else if (board.hasRoundFlag(side, round, 65536)) {
                    icon = 5;
                } else if (board.hasRoundFlag(side, round, 134217728)) {
                    icon = 16;
                } else if (board.hasRoundFlag(side, round, 512)) {
                    icon = 17;
                } else if (board.hasRoundFlag(side, round, 32768)) {
                    icon = 7;
                } else if (board.hasRoundFlag(side, round, 1024)) {
                    icon = 15;
                }
                if (icon > 0) {
                    drawSprite(graphics, layoutX[0], iconY, motorSymbols, setIconRect(icon), 2);
                }
                drawNumber(graphics, layoutX[1], scoreY, board.getScore(side, round), 4, 4);
                iconY += 12;
                scoreY += 12;
                round++;
                icon = 0;
            }
            layoutX[0] += 58;
            layoutX[1] += 58;
            side++;
            iconY = layoutY[0];
            scoreY = layoutY[1];
        }
    }

    private void paintEndScreen(Graphics graphics) {
        graphics.drawImage(bgHelpImage, offsetX, offsetY, 20);
        layoutThree(layoutX, layoutY, 86, 14, 41, 30, 41, 44);
        int leader;
        for (leader = 0; leader <= 2 && !board.hasRoundFlag(leader, gameState[6] - 1, 262144); leader++) {
        }
        int firstOther = nextPlayer(leader + 1);
        int secondOther = nextPlayer(leader + 2);
        int[] scores = new int[3];
        scores[firstOther] = 1000 - board.getScore(firstOther, gameState[6] - 1);
        scores[secondOther] = 1000 - board.getScore(secondOther, gameState[6] - 1);
        scores[leader] += scores[firstOther] + scores[secondOther];
        for (int i = 0; i < 3; i++) {
            int seat = nextPlayer(leader + i);
            int title;
            if (i == 0) {
                setFontStyle(2);
                title = 18;
            } else {
                setFontStyle(1);
                title = 9;
            }
            drawText(graphics, layoutX[0], layoutY[0], profile.getCurrentName(seat), 0, profile.getCurrentName(seat).length, 2);
            int rowWidth = drawTextLinesWidth(graphics, layoutX[1], layoutY[1], messages, title, 0, 1)[0] + 5;
            drawTextLinesWidth(graphics, layoutX[1] + rowWidth, layoutY[1], messages, 20, scores[seat], 1);
            drawTextLinesWidth(graphics, layoutX[2], layoutY[2], messages, 8, 0, 1);
            drawTextLinesWidth(graphics, layoutX[2] + rowWidth, layoutY[2], messages, 20, profile.getCurrentMoney(seat), 1);
            for (int j = 0; j < layoutY.length; j++) {
                layoutY[j] += 52;
            }
        }
    }

    private void paintHallOfFame(Graphics graphics) {
        layoutSix(layoutX, layoutY, 4, 30, 24, 30, 100, 30, 150, 30, 0, 0, 0, 0);
        graphics.drawImage(bgHelpImage, offsetX, offsetY, 20);
        drawSprite(graphics, offsetX + bgMenuImage.getWidth() / 2, offsetY + 1, itemsImage, setBigIconRect(3), 2);
        setFontStyle(1);
        if (listIndices != null && listIndices.length != 0) {
            int end;
            if ((end = cursors[1] + Board.visibleRounds()) > listIndices.length) {
                end = listIndices.length;
            }
            int rowHeight = lineHeight() + 1;
            int row = 0;
            for (int i = cursors[1]; i < end; i++) {
                int rowY = layoutY[0] + row * rowHeight;
                int seat = listIndices[i] / Profile.slotCount();
                int slot = listIndices[i] - seat * Profile.slotCount();
                int numWidth = drawNumber(graphics, layoutX[0], rowY, i + 1, 2, 1);
                drawChar(graphics, layoutX[0] + numWidth + 1, rowY, '.');
                drawText(graphics, layoutX[1], rowY, profile.getName(seat, slot), 0, profile.getName(seat, slot).length, 1);
                drawTextLinesWidth(graphics, layoutX[2], rowY, messages, 20, profile.getMoney(seat, slot), 2);
                drawTextLinesWidth(graphics, layoutX[3], rowY, messages, 19, profile.getGames(seat, slot), 2);
                row++;
            }
            return;
        }
        drawTextLinesWidth(graphics, offsetX + bgMenuImage.getWidth() / 2, layoutY[0], messages, 17, 0, 2);
    }

    private void drawMenuItems(Graphics graphics, int x, int y, int step, byte[] icons, byte[] states, int rowIndex) {
        if (icons != null && icons.length > 0) {
            setBigIconRect(icons[0]);
            graphics.setClip(offsetX + 1, y + step * rowIndex, bgMenuImage.getWidth() - 2, spriteRect[3]);
            graphics.drawImage(bgHelpImage, offsetX, offsetY, 20);
            for (int i = 0; i < icons.length; i++) {
                setBigIconRect(icons[i]);
                int sx = x - spriteRect[0];
                int sy = y - spriteRect[1];
                graphics.setClip(x, y, spriteRect[2], spriteRect[3]);
                graphics.drawImage(itemsImage, sx, sy, 20);
                if (states != null && i < states.length) {
                    int stateX = x + spriteRect[2];
                    setBigIconRect(states[i]);
                    int stx = stateX - spriteRect[0];
                    int sty = y - spriteRect[1];
                    graphics.setClip(stateX, y, spriteRect[2], spriteRect[3]);
                    graphics.drawImage(itemsImage, stx, sty, 20);
                }
                y += step;
            }
        }
    }

    private void paintControls(Graphics graphics) {
        int width;
        int height;
        if (motorBgImage != null) {
            width = motorBgImage.getWidth();
            height = motorBgImage.getHeight();
        } else if (bgMenuImage != null) {
            width = bgMenuImage.getWidth();
            height = bgMenuImage.getHeight();
        } else {
            width = screenWidth;
            height = screenHeight;
        }
        int barY = height + offsetY - skinKeyImage.getHeight() - 1;
        if (hasFlag(1) && !confirmVisible && softKeyTexts[0] > -1) {
            int x = width * 20 / 100 + offsetX;
            graphics.setClip(0, barY, screenWidth, screenHeight);
            graphics.drawImage(skinKeyImage, x, barY, 17);
            setFontStyle(0);
            drawTextLinesWidth(graphics, x + 1, barY, messages, softKeyTexts[0], 0, 2);
        }
        if (hasFlag(4) && !confirmVisible && softKeyTexts[2] > -1) {
            int x = width * 80 / 100 + offsetX;
            graphics.setClip(0, barY, screenWidth, screenHeight);
            graphics.drawImage(skinKeyImage, x, barY, 17);
            setFontStyle(0);
            drawTextLinesWidth(graphics, x + 1, barY, messages, softKeyTexts[2], 0, 2);
        }
        setFlag(2, actionPending);
        if (actionPending && softKeyTexts[1] > -1) {
            int x = width * 50 / 100 + offsetX;
            setFontStyle(1);
            drawTextLinesWidth(graphics, x, barY, messages, softKeyTexts[1], 0, 2);
        }
        if (hasFlag(16) && !confirmVisible) {
            int x = width * 50 / 100 - 5 + offsetX;
            setFontStyle(0);
            drawSprite(graphics, x, barY, menuSymbols, setSmallIconRect(11), 2);
        }
        if (hasFlag(8) && !confirmVisible) {
            int x = width * 50 / 100 + 5 + offsetX;
            setFontStyle(0);
            drawSprite(graphics, x, barY, menuSymbols, setSmallIconRect(10), 2);
        }
    }

    private void updateSoftKeys() {
        if (screen == 0 || screen == 7) {
            setSoftKeys(-1, -1, -1);
            setOnlyFlag(0);
        } else if (screen == 2) {
            setSoftKeys(13, 21, 12);
            setOnlyFlag(7);
        } else if (screen == 9) {
            setSoftKeys(11, -1, -1);
            setOnlyFlag(1);
        } else if (screen == 1 || screen == 5 || screen == 4) {
            setSoftKeys(-1, -1, 11);
            setOnlyFlag(4);
        } else if (screen == 8) {
            setSoftKeys(29, -1, 11);
            setOnlyFlag(20);
            setFlag(1, !inGame);
        } else if (screen == 11) {
            setSoftKeys(-1, 21, 11);
            setOnlyFlag(7);
        } else if (screen == 13) {
            setSoftKeys(-1, -1, 11);
            setOnlyFlag(4);
            if (listIndices != null && listIndices.length > Board.visibleRounds()) {
                setFlag(16, true);
            }
        } else if (screen == 12 || screen == 14 || screen == 15) {
            setSoftKeys(-1, -1, 11);
            setOnlyFlag(20);
        } else if (screen == 6) {
            setSoftKeys(-1, -1, 11);
            setOnlyFlag(4);
        } else if (screen == 16) {
            setSoftKeys(-1, -1, 12);
            setOnlyFlag(4);
        }
    }

    private void setSoftKeys(int left, int center, int right) {
        softKeyTexts[0] = (byte) left;
        softKeyTexts[1] = (byte) center;
        softKeyTexts[2] = (byte) right;
    }

    private int getSoftKey(int key) {
        if (key == 1) {
            return softKeyTexts[0];
        }
        if (key == 2) {
            return softKeyTexts[1];
        }
        if (key == 4) {
            return softKeyTexts[2];
        }
        return -1;
    }

    private void setFlag(int flag, boolean on) {
        if (on) {
            softKeyFlags |= flag;
            return;
        }
        softKeyFlags &= ~flag;
    }

    private void setOnlyFlag(int flag) {
        softKeyFlags = flag;
    }

    private boolean hasFlag(int flag) {
        if ((softKeyFlags & flag) > 0) {
            return true;
        }
        return false;
    }

    private static int drawSprite(Graphics graphics, int x, int y, Image image, short[] rect, int anchor) {
        if (anchor == 2) {
            x -= rect[2] / 2 + rect[2] % 2;
        }
        int dx = x - rect[0];
        int dy = y - rect[1];
        graphics.setClip(x, y, rect[2], rect[3]);
        graphics.drawImage(image, dx, dy, 20);
        return rect[3];
    }

    private void drawCard(Graphics graphics, Card card, boolean front) {
        if (card != null) {
            int width = cardBackImage.getWidth();
            int height = cardBackImage.getHeight();
            int x;
            int y;
            if (front) {
                x = card.getX();
                y = card.getY();
            } else {
                x = card.getMoveX();
                y = card.getMoveY();
            }
            int imageIndex = card.getImageIndex();
            if (x == 0 && y == 0 || !card.hasFlag(Card.VISIBLE) && front) {
                return;
            }
            graphics.setClip(x, y, width, height);
            if (card.hasFlag(Card.FACE_UP)) {
                imageIndex--;
                int sy = y;
                int sx = x - imageIndex * width;
                if (imageIndex > 3) {
                    sx = x - imageIndex % 4 * width;
                    sy = y - imageIndex / 4 * height;
                }
                if (card.getSuit() != 1 && card.getSuit() != 2) {
                    graphics.drawImage(cardsRedImage, sx, sy, 20);
                } else {
                    graphics.drawImage(cardsBlackImage, sx, sy, 20);
                }
                return;
            }
            graphics.drawImage(cardBackImage, x, y, 20);
        }
    }

    private void paintCards(Graphics graphics) {
        paintCard = null;
        for (int rank = Deck.MAX_RANK; rank >= Deck.MIN_RANK; rank--) {
            paintCard = cardSet.findByRank(rank, 0, 0, 1, 0, 0);
            if (paintCard != null && (paintCard.getOwner() == 2 || paintCard.getOwner() == 3)) {
                drawCard(graphics, paintCard, true);
            }
        }
        for (int i = 1; i < 11; i++) {
            paintCard = cardSet.findCard(1, 1, 0, i);
            if (paintCard != null) {
                drawCard(graphics, paintCard, true);
            }
        }
        if (cardSet.countCards(0, 0, 8, 0) > 0) {
            drawCard(graphics, trickCards[1], true);
            drawCard(graphics, trickCards[0], true);
            drawCard(graphics, trickCards[2], true);
        } else {
            drawCard(graphics, trickCards[gameState[2]], true);
            drawCard(graphics, trickCards[nextPlayer(gameState[2] + 1)], true);
            drawCard(graphics, trickCards[nextPlayer(gameState[2] + 2)], true);
        }
        if (pileDragging) {
            drawCard(graphics, movingCards[0], false);
            drawCard(graphics, movingCards[1], false);
            drawCard(graphics, movingCards[2], false);
        }
    }

    private void layoutCards(boolean move) {
        synchronized (this) {
            int suitCount = 0;
            int order = 1;
            layoutThree(dealX, dealY, 0, 145, 2, 30, 129, 30);
            dealX[3] = 12;
            dealX[4] = 7;
            dealY[3] = 5;
            selectedCard = null;
            int count1;
            if ((count1 = cardSet.countCards(0, 1, 1, 1)) > 0) {
                suitCount++;
            }
            int count2;
            if ((count2 = cardSet.countCards(0, 2, 1, 1)) > 0) {
                suitCount++;
            }
            int count3;
            if ((count3 = cardSet.countCards(0, 3, 1, 1)) > 0) {
                suitCount++;
            }
            int count4;
            if ((count4 = cardSet.countCards(0, 4, 1, 1)) > 0) {
                suitCount++;
            }
            int total = count1 + count2 + count3 + count4;
            // centers the own hand, grouped by suit
            int shift = (176 - ((total - 1) * dealX[3] + (suitCount - 1) * dealX[4]) - cardBackImage.getWidth()) / 2;
            dealX[0] += shift;
            for (int suit = 1; suit <= 4; suit++) {
                int found = 0;
                for (int rank = Deck.MAX_RANK; rank >= Deck.MIN_RANK; rank--) {
                    selectedCard = cardSet.findByRank(rank, 0, suit, 1, 1, 0);
                    if (selectedCard != null) {
                        found = 1;
                        selectedCard.setOrder(order);
                        order++;
                        char lift;
                        if (selectedCard.hasFlag(Card.SELECTED)) {
                            lift = dealY[3];
                        } else {
                            lift = 0;
                        }
                        selectedCard.setPosition(dealX[0], dealY[0] - lift);
                        selectedCard.setFlag(Card.VISIBLE | Card.FACE_UP, true);
                        dealX[0] += dealX[3];
                    }
                }
                if (found != 0) {
                    dealX[0] += dealX[4];
                }
            }
            for (int rank = Deck.MAX_RANK; rank >= Deck.MIN_RANK; rank--) {
                selectedCard = cardSet.findByRank(rank, 0, 0, 1, 0, 0);
                if (selectedCard != null) {
                    if (selectedCard.getOwner() == 2) {
                        selectedCard.setPosition(dealX[1], dealY[1]);
                        selectedCard.setFlag(Card.FACE_UP, false);
                        selectedCard.setFlag(Card.VISIBLE, true);
                        dealX[1] += 2;
                    } else if (selectedCard.getOwner() == 3) {
                        selectedCard.setPosition(dealX[2], dealY[2]);
                        selectedCard.setFlag(Card.FACE_UP, false);
                        selectedCard.setFlag(Card.VISIBLE, true);
                        dealX[2] += 2;
                    }
                }
            }
            layoutThree(dealX, dealY, 72, 48, 55, 48, 88, 48);
            dealY[3] = 33;
            for (int i = 0; i <= 2; i++) {
                if (i == 0 && cardSet.countCards(0, 0, 8, 0) == 0) {
                    dealY[i] += dealY[3];
                }
                trickCards[i] = cardSet.findCard(42, i + 1, 0, 0);
                if (trickCards[i] != null) {
                    if (trickCards[i].getLocation() == 2) {
                        trickCards[i].setFlag(Card.FACE_UP, true);
                    } else if (trickCards[i].getLocation() == 8) {
                        trickCards[i].setFlag(Card.FACE_UP, talonOpen);
                    }
                    trickCards[i].setPosition(dealX[i], dealY[i]);
                }
            }
            layoutThree(dealX, dealY, 16, 139, 16, 27, 124, 27);
            if (cardSet.countMatching(0, 0, 4, 0, 0) != 0) {
                for (int rank = Deck.MAX_RANK; rank >= Deck.MIN_RANK; rank--) {
                    selectedCard = cardSet.findByRank(rank, 0, 0, 4, 0, 0);
                    if (selectedCard != null) {
                        int owner = selectedCard.getOwner() - 1;
                        selectedCard.setPosition(dealX[owner], dealY[owner]);
                        selectedCard.setFlag(Card.FACE_UP, false);
                    }
                }
            }
            if (move) {
                pileDragging = true;
                movingCards[0] = null;
                movingCards[1] = null;
                movingCards[2] = null;
                int limit;
                if ((limit = cardSet.countMatching(0, 0, 0, 0, Card.MOVING)) > 3) {
                    limit = 3;
                }
                int index = 0;
                for (int rank = Deck.MAX_RANK; rank >= Deck.MIN_RANK; rank--) {
                    movingCards[index] = cardSet.findByRank(rank, 0, 0, 0, 0, Card.MOVING);
                    if (movingCards[index] != null) {
                        movingCards[index].setFlag(Card.VISIBLE, false);
                        dragDx[index] = (movingCards[index].getX() - movingCards[index].getMoveX()) / 4;
                        dragDy[index] = (movingCards[index].getY() - movingCards[index].getMoveY()) / 4;
                        int moveX = movingCards[index].getMoveX() + dragDx[index];
                        int moveY = movingCards[index].getMoveY() + dragDy[index];
                        movingCards[index].setMovePosition(moveX, moveY);
                        if (++index >= limit) {
                            break;
                        }
                    }
                }
                setRepeatTimer(3, 1);
            }
        }
        requestRepaint();
    }

    private void blinkCard() {
        blinking = true;
        blinkCount = 6;
        setRepeatTimer(3, 2);
    }

    private void updateDrag() {
        synchronized (this) {
            if (claimTimer(3)) {
                setRepeatTimer(3, 1);
                for (int i = 0; i < movingCards.length; i++) {
                    if (movingCards[i] != null) {
                        int x = movingCards[i].getMoveX() + dragDx[i];
                        int y;
                        if ((y = movingCards[i].getMoveY() + dragDy[i]) < movingCards[i].getY() + 5 && y > movingCards[i].getY() - 5
                                && x < movingCards[i].getX() + 7 && x > movingCards[i].getX() - 7) {
                            movingCards[i].setFlag(Card.VISIBLE, true);
                            movingCards[i].setFlag(Card.MOVING, false);
                            movingCards[i] = null;
                        } else if (movingCards[i].hasFlag(Card.MOVING)) {
                            movingCards[i].setMovePosition(x, y);
                        }
                    }
                }
                if (movingCards[0] == null && movingCards[1] == null && movingCards[2] == null) {
                    pileDragging = false;
                }
                requestRepaint();
            }
        }
    }

    private void updateBlink() {
        if (claimTimer(3)) {
            blinkCount--;
            if (blinkCount <= 0) {
                blinking = false;
            }
            selectedCard = cardSet.findCard(0, 0, Card.BLINKING, 0);
            if (selectedCard != null) {
                if (blinking) {
                    selectedCard.setFlag(Card.VISIBLE, !selectedCard.hasFlag(Card.VISIBLE));
                    setRepeatTimer(3, 2);
                } else {
                    selectedCard.setFlag(Card.VISIBLE, true);
                    selectedCard.setFlag(Card.BLINKING, false);
                }
            }
            requestRepaint();
        }
    }

    private void paintStakePanel(Graphics graphics) {
        if (stakeVisible) {
            layoutThree(layoutX, layoutY, 72, 90, 76, 96, 149, 106);
            layoutY[3] = 13;
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.drawImage(stakeImage, layoutX[0], layoutY[0], 20);
            int centerX = stakeImage.getWidth() / 2 + layoutX[0];
            int row = 0;
            int rowY = layoutY[1];
            while (row < 3) {
                if (stakeRow == row) {
                    setFontStyle(2);
                    graphics.setColor(4479298);
                    graphics.setClip(layoutX[1], rowY, layoutX[2] - layoutX[1], layoutY[2] - layoutY[1]);
                    graphics.fillRect(layoutX[1], rowY, layoutX[2] - layoutX[1], layoutY[2] - layoutY[1]);
                } else {
                    setFontStyle(1);
                }
                if (stakes[row] < 100) {
                    drawTextLinesWidth(graphics, centerX, rowY, messages, stakes[row], 0, 2);
                } else {
                    int width = drawNumber(graphics, centerX, rowY, stakes[row], 3, 2);
                    if (stakeRow == row) {
                        if (stakeArrows != 0) {
                            setSmallIconRect(8);
                            drawSprite(graphics, centerX - spriteRect[2] - 2 - width / 2, rowY, menuSymbols, setSmallIconRect(8), 1);
                        }
                        if (stakeArrows != 2) {
                            drawSprite(graphics, centerX + 2 + width / 2, rowY, menuSymbols, setSmallIconRect(9), 1);
                        }
                    }
                }
                row++;
                rowY += layoutY[3];
            }
        }
    }

    private void setStake(int first, int second, int third, int arrows, int row) {
        if (stakeImage == null) {
            try {
                stakeImage = Image.createImage("/win_stake.png");
            } catch (IOException ex) {
                System.out.println("Excpt:" + ex);
            }
        }
        stakeVisible = true;
        if (first >= 0) {
            stakes[0] = first;
        }
        if (second >= 0) {
            stakes[1] = second;
        }
        if (third >= 0) {
            stakes[2] = third;
        }
        if (arrows >= 0) {
            stakeArrows = arrows;
        }
        if (row >= 0) {
            this.stakeRow = row;
        }
        requestRepaint();
    }

    private void setStakeVisible(boolean visible) {
        this.stakeVisible = visible;
        requestRepaint();
    }

    private void hideStake() {
        stakeVisible = false;
        stakeImage = null;
    }

    private void paintQuestionPanel(Graphics graphics) {
        if (questionVisible) {
            layoutSix(layoutX, layoutY, 70, 67, 0, 84, 0, 123, 145, 69, 0, 0, 0, 0);
            int centerX = questionImage.getWidth() / 2 + layoutX[0];
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.drawImage(questionImage, layoutX[0], layoutY[0], 20);
            setFontStyle(0);
            drawText(graphics, layoutX[3], layoutY[3], profile.getCurrentName(gameState[1]), 0, profile.getCurrentName(gameState[1]).length, 2);
            setFontStyle(1);
            drawTextLinesWidth(graphics, centerX, layoutY[1], messages, questionText, questionParam, 2);
            setFontStyle(2);
            if (questionType == 0) {
                drawTextLinesWidth(graphics, centerX, layoutY[2], messages, 21, 0, 2);
                return;
            }
            if (questionType == 1) {
                int textId = 22;
                if (questionYes) {
                    textId = 23;
                }
                int width = drawTextLinesWidth(graphics, centerX, layoutY[2], messages, textId, 0, 2)[0];
                setSmallIconRect(8);
                drawSprite(graphics, centerX - spriteRect[2] - 2 - width / 2, layoutY[2], menuSymbols, setSmallIconRect(8), 1);
                drawSprite(graphics, centerX + 2 + width / 2, layoutY[2], menuSymbols, setSmallIconRect(9), 1);
            }
        }
    }

    private void showQuestion(int text, int param, int type, boolean yes) {
        if (text == -1) {
            questionVisible = false;
        } else {
            if (questionImage == null) {
                try {
                    questionImage = Image.createImage("/win_question.png");
                } catch (IOException ex) {
                    System.out.println("Excpt:" + ex);
                }
            }
            questionVisible = true;
            questionType = type;
            questionText = text;
            questionParam = param;
            this.questionYes = yes;
        }
        requestRepaint();
    }

    private void setQuestionSide(boolean yes) {
        questionVisible = true;
        this.questionYes = yes;
        requestRepaint();
    }

    private void hideQuestion() {
        questionVisible = false;
        questionImage = null;
        requestRepaint();
    }

    private void paintMessagePanel(Graphics graphics) {
        if (confirmVisible) {
            layoutSix(layoutX, layoutY, 40, 71, 0, 88, 0, 127, 145, 73, 0, 0, 0, 0);
            int centerX = questionImage.getWidth() / 2 + layoutX[0];
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.drawImage(questionImage, layoutX[0], layoutY[0], 20);
            setFontStyle(1);
            drawTextLinesWidth(graphics, centerX, layoutY[1], messages, confirmText, 0, 2);
            setFontStyle(2);
            if (confirmType == 0) {
                drawTextLinesWidth(graphics, centerX, layoutY[2], messages, 21, 0, 2);
                return;
            }
            if (confirmType == 1) {
                int textId = 22;
                if (confirmYes) {
                    textId = 23;
                }
                int width = drawTextLinesWidth(graphics, centerX, layoutY[2], messages, textId, 0, 2)[0];
                setSmallIconRect(8);
                drawSprite(graphics, centerX - spriteRect[2] - 2 - width / 2, layoutY[2], menuSymbols, setSmallIconRect(8), 1);
                drawSprite(graphics, centerX + 2 + width / 2, layoutY[2], menuSymbols, setSmallIconRect(9), 1);
            }
        }
    }

    private void showMessage(int text, int type, boolean yes) {
        if (text == -1) {
            confirmVisible = false;
        } else {
            if (questionImage == null) {
                try {
                    questionImage = Image.createImage("/win_question.png");
                } catch (IOException ex) {
                    System.out.println("Excpt:" + ex);
                }
            }
            actionPending = true;
            confirmVisible = true;
            this.confirmText = text;
            this.confirmType = type;
            this.confirmYes = yes;
        }
        requestRepaint();
    }

    private void setMessageFlag(boolean yes) {
        confirmVisible = true;
        this.confirmYes = yes;
        requestRepaint();
    }

    private void hideMessage() {
        confirmVisible = false;
        questionImage = null;
        requestRepaint();
    }

    private void paintBetPanel(Graphics graphics) {
        layoutThree(layoutX, layoutY, 35, 116, 35, 4, 142, 4);
        setFontStyle(1);
        for (int i = 0; i <= 2; i++) {
            drawText(graphics, layoutX[i], layoutY[i], profile.getCurrentName(i), 0, profile.getCurrentName(i).length, 2);
        }
        int icon = 0;
        if (gameState[4] == 6) {
            icon = 4;
        } else if (gameState[4] >= 1 && gameState[4] <= 4) {
            icon = gameState[4] - 1;
        }
        layoutThree(layoutX, layoutY, 37, 127, 37, 15, 144, 15);
        layoutX[3] = 17;
        layoutY[3] = 1;
        layoutX[4] = 25;
        setFontStyle(0);
        for (int i = 0; i <= 2; i++) {
            if (bidsVisible) {
                if (gameState[3] == i && gameState[4] > 0) {
                    drawSprite(graphics, layoutX[i] + layoutX[3], layoutY[i] + layoutY[3], motorSymbols, setIconRect(icon), 2);
                }
                drawNumber(graphics, layoutX[i], layoutY[i], board.getTricks(i), 3, 2);
            }
            if (board.hasRoundFlag(i, gameState[6] - 1, 65536)) {
                drawSprite(graphics, layoutX[i] + layoutX[4], layoutY[i] + layoutY[3], motorSymbols, setIconRect(5), 2);
            }
        }
        layoutThree(layoutX, layoutY, 14, 127, 14, 15, 121, 15);
        for (int i = 0; i <= 2; i++) {
            setFontStyle(1);
            if (board.hasFlag(i, 16384)) {
                drawTextLinesWidth(graphics, layoutX[i], layoutY[i], messages, 0, 0, 2);
            } else if (board.getBid(i) > 99 && board.getBid(i) < 501) {
                if (board.hasFlag(i, 33554432)) {
                    setFontStyle(2);
                }
                drawNumber(graphics, layoutX[i], layoutY[i], board.getBid(i), 3, 2);
            }
        }
    }

    private void paintBubbles(Graphics graphics) {
        int icon = 9;
        if (gameState[4] == 6) {
            icon = 13;
        } else if (gameState[4] >= 1 && gameState[4] <= 4) {
            icon = gameState[4] + 8;
        }
        layoutThree(layoutX, layoutY, 16, 139, 16, 27, 124, 27);
        layoutX[3] = 3;
        layoutY[3] = 8;
        layoutX[4] = 26;
        layoutY[4] = 9;
        for (int i = 0; i <= 2; i++) {
            if (!opponents[i].isIdle()) {
                setFontStyle(0);
                if (board.hasFlag(i, 2097152) || board.hasFlag(i, 4194304) || board.hasFlag(i, 8388608)) {
                    drawSprite(graphics, layoutX[i], layoutY[i], motorSymbols, setIconRect(14), 1);
                    drawSprite(graphics, layoutX[i] + layoutX[3], layoutY[i] + layoutY[3], faceImage, setLabelRect(profile.getCurrentFace(i)), 1);
                }
                if (board.hasFlag(i, 2097152)) {
                    if (board.hasFlag(i, 16384)) {
                        drawTextLinesWidth(graphics, layoutX[i] + layoutX[4], layoutY[i] + layoutY[4], messages, 0, 0, 2);
                    }
                } else if (board.hasFlag(i, 4194304)) {
                    if (board.hasFlag(i, 33554432)) {
                        setFontStyle(2);
                    }
                    drawNumber(graphics, layoutX[i] + layoutX[4], layoutY[i] + layoutY[4], board.getBid(i), 3, 2);
                } else if (board.hasFlag(i, 8388608) && gameState[3] == i) {
                    drawSprite(graphics, layoutX[i] + layoutX[4], layoutY[i] + layoutY[4], motorSymbols, setIconRect(icon), 2);
                }
            }
        }
    }

    private synchronized void popScreen() {
        screen = screenStack[screenStack[0]];
        screenStack[0]--;
        updateSoftKeys();
    }

    private synchronized void pushScreen(int newScreen) {
        if (newScreen != 0 && newScreen != 7 && newScreen != 2) {
            screenStack[0]++;
        } else {
            screenStack[0] = 1;
            screen = newScreen;
        }
        screenStack[screenStack[0]] = screen;
        screen = newScreen;
        updateSoftKeys();
    }

    private synchronized void requestRepaint() {
        repaintRequested = true;
        textMode = false;
        repaintPending = false;
    }

    private synchronized void clearRepaint() {
        repaintRequested = false;
    }

    private void layoutThree(char[] xs, char[] ys, int x1, int y1, int x2, int y2, int x3, int y3) {
        xs[0] = (char) (x1 + offsetX);
        xs[1] = (char) (x2 + offsetX);
        xs[2] = (char) (x3 + offsetX);
        ys[0] = (char) (y1 + offsetY);
        ys[1] = (char) (y2 + offsetY);
        ys[2] = (char) (y3 + offsetY);
    }

    private void layoutSix(char[] xs, char[] ys, int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4, int x5,
            int y5, int x6, int y6) {
        xs[0] = (char) (x1 + offsetX);
        xs[1] = (char) (x2 + offsetX);
        xs[2] = (char) (x3 + offsetX);
        xs[3] = (char) (x4 + offsetX);
        xs[4] = (char) (x5 + offsetX);
        xs[5] = (char) (x6 + offsetX);
        ys[0] = (char) (y1 + offsetY);
        ys[1] = (char) (y2 + offsetY);
        ys[2] = (char) (y3 + offsetY);
        ys[3] = (char) (y4 + offsetY);
        ys[4] = (char) (y5 + offsetY);
        ys[5] = (char) (y6 + offsetY);
    }

    // Draws message number messageIndex of a '#'-separated text; '&' is replaced by value.
    private int[] drawTextLinesWidth(Graphics graphics, int x, int y, char[] text, int messageIndex, int value, int align) {
        int index = 0;
        int[] result = {0, 0};
        int lineLength = 0;
        char[] buffer = new char[30];
        for (int pos = 0; pos < text.length; pos++) {
            if (text[pos] == '#') {
                if (index == messageIndex) {
                    int lineStart = pos + 1;
                    while (text[lineStart] != '#') {
                        int bufLen = 0;
                        int last = 0;
                        for (int p = lineStart; p < text.length; p++) {
                            lineLength = p - lineStart;
                            if (text[p] == '&') {
                                char[] number = formatNumber(value);
                                for (int n = 0; n < number.length; n++) {
                                    buffer[bufLen] = number[n];
                                    bufLen++;
                                }
                            }
                            buffer[bufLen] = text[p];
                            last = bufLen;
                            if (text[p] == '\n') {
                                break;
                            }
                            bufLen++;
                        }
                        result[0] = Math.max(result[0], drawText(graphics, x, y, buffer, 0, last, align));
                        result[1]++;
                        if ((lineStart = lineStart + lineLength + 1) >= text.length) {
                            return result;
                        }
                        y += lineHeight();
                    }
                    return result;
                }
                index++;
            }
        }
        return result;
    }

    private void drawTextLines(Graphics graphics, int x, int y, char[] text, int startLine, int lineCount) {
        int pos = 0;
        int line = 0;
        for (; pos < text.length && startLine != line; pos++) {
            if (text[pos] == '\n') {
                line++;
            }
        }
        int drawn = 0;
        int len;
        for (; pos < text.length && drawn != lineCount; pos += len + 1, drawn++) {
            int end;
            for (end = pos; end < text.length && text[end] != '\n'; end++) {
            }
            len = end - pos;
            drawText(graphics, x, y, text, pos, len, 1);
            y += lineHeight() + 1;
        }
    }

    private int drawNumber(Graphics graphics, int x, int y, int value, int digitCount, int align) {
        int negative = 0;
        int started = 0;
        char[] cs = new char[digitCount + 1];
        if (value < 0) {
            negative = 1;
        }
        int abs = Math.abs(value);
        for (int i = digitCount - 1; i >= 0; i--) {
            digits[i] = abs % 10;
            abs /= 10;
        }
        if (negative != 0) {
            cs[0] = '-';
        } else {
            cs[0] = '#';
        }
        for (int i = 0; i < digitCount; i++) {
            if (digits[i] == 0 && started == 0 && i != digitCount - 1) {
                cs[i + 1] = '#';
            } else {
                cs[i + 1] = '0';
                cs[i + 1] += digits[i];
                started = 1;
            }
        }
        return drawText(graphics, x, y, cs, 0, cs.length, align);
    }

    private static char[] formatNumber(int value) {
        int negative = 0;
        int started = 0;
        char[] cs = new char[7];
        int[] ds = new int[6];
        if (value < 0) {
            negative = 1;
        }
        int abs = Math.abs(value);
        for (int i = 5; i >= 0; i--) {
            ds[i] = abs % 10;
            abs /= 10;
        }
        int n = 0;
        if (negative != 0) {
            cs[0] = '-';
            n++;
        }
        for (int i = 0; i < 6; i++) {
            if (ds[i] != 0 || started != 0 || i == 5) {
                cs[n] = '0';
                cs[n] += ds[i];
                started = 1;
                n++;
            }
        }
        char[] result = new char[n];
        for (int i = 0; i < result.length; i++) {
            result[i] = cs[i];
        }
        return result;
    }

    private int drawChar(Graphics graphics, int x, int y, char c1) {
        if (recordingText && textLength < textChars.length) {
            textChars[textLength] = c1;
            textCoords[textLength * 2] = x;
            textCoords[textLength * 2 + 1] = y;
            textLength++;
        }
        int lead = cyrillicFont[2] * fontStyle;
        if (c1 != '#' && c1 != '&') {
            if (c1 > '\u001f' && c1 < '@') {
                int dy;
                int idx;
                if (c1 > '/') {
                    dy = y - (latinFont[0] + latinFont[1] + lead);
                    idx = c1 - 28;
                } else {
                    dy = y - (latinFont[0] + lead);
                    idx = c1 - 29;
                }
                int w = latinFont[idx + 1] - latinFont[idx];
                if (c1 == ' ') {
                    return w;
                }
                int sx = x - latinFont[idx];
                graphics.setClip(x, y, w, latinFont[1]);
                graphics.drawImage(fontImage, sx, dy, 20);
                return w + 1;
            }
            if (c1 > '\u040f' && c1 < '\u0450') {
                int dy;
                int idx;
                if (c1 > '\u043f') {
                    dy = y - (cyrillicFont[0] + cyrillicFont[1] * 3 + lead);
                    idx = c1 - 1034;
                } else if (c1 > '\u042f') {
                    dy = y - (cyrillicFont[0] + cyrillicFont[1] * 2 + lead);
                    idx = c1 - 1035;
                } else if (c1 > '\u041f') {
                    dy = y - (cyrillicFont[0] + cyrillicFont[1] + lead);
                    idx = c1 - 1036;
                } else {
                    dy = y - (cyrillicFont[0] + lead);
                    idx = c1 - 1037;
                }
                int w = cyrillicFont[idx + 1] - cyrillicFont[idx];
                int sx = x - cyrillicFont[idx];
                graphics.setClip(x, y, w, cyrillicFont[1]);
                graphics.drawImage(fontImage, sx, dy, 20);
                return w + 1;
            }
            return 0;
        }
        return 0;
    }

    private int drawText(Graphics graphics, int x, int y, char[] text, int start, int len, int align) {
        int end;
        if ((end = start + len) > text.length) {
            return 0;
        }
        int width = textWidth(text, start, len);
        if (align == 2) {
            x -= width / 2;
        } else if (align == 4) {
            x -= width;
        }
        for (int i = start; i < end; i++) {
            x += drawChar(graphics, x, y, text[i]);
        }
        return width;
    }

    private int charWidth(char c1) {
        if (c1 != '#' && c1 != '&') {
            if (c1 > '\u001f' && c1 < '@') {
                int idx;
                if (c1 > '/') {
                    idx = c1 - 28;
                } else {
                    idx = c1 - 29;
                }
                int w = latinFont[idx + 1] - latinFont[idx];
                if (c1 == ' ') {
                    return w;
                }
                return w + 1;
            }
            if (c1 > '\u040f' && c1 < '\u0450') {
                int idx;
                if (c1 > '\u043f') {
                    idx = c1 - 1034;
                } else if (c1 > '\u042f') {
                    idx = c1 - 1035;
                } else if (c1 > '\u041f') {
                    idx = c1 - 1036;
                } else {
                    idx = c1 - 1037;
                }
                return cyrillicFont[idx + 1] - cyrillicFont[idx] + 1;
            }
            return 0;
        }
        return 0;
    }

    // Width of the text; trailing spaces are not counted.
    private int textWidth(char[] text, int start, int len) {
        int total = 0;
        int pending = 0;
        int seenText = 0;
        int end;
        if ((end = start + len) > text.length) {
            return 0;
        }
        for (int i = start; i < end; i++) {
            if (text[i] == ' ' && seenText != 0) {
                pending += charWidth(text[i]);
            } else {
                seenText = 1;
                total += charWidth(text[i]);
                if (pending > 0) {
                    total += pending;
                    pending = 0;
                }
            }
        }
        return total;
    }

    private int lineHeight() {
        return cyrillicFont[1] + 1;
    }

    private void setFontStyle(int style) {
        this.fontStyle = style;
        recordingText = false;
    }

    private void blinkText(int styleOn, int styleOff) {
        textMode = true;
        recordingText = true;
        textLength = 0;
        this.blinkStyleOn = styleOn;
        blinkStyleOff = styleOff;
        repaintPending = true;
        setRepeatTimer(6, 4);
    }

    // Puts all cards back into the talon and deals seven cards to each player.
    private void resetBoard() {
        selectedCard = null;
        synchronized (cardSet) {
            for (int i = 0; i < 24; i++) {
                selectedCard = cardSet.getCard(i);
                selectedCard.setLocation(8, 0);
                selectedCard.setPosition(0, 0);
                selectedCard.setFlag(255, false);
                selectedCard.setFlag(Card.VISIBLE | Card.FACE_UP, true);
            }
            for (int owner = 3; owner >= 1; owner--) {
                while (cardSet.countCards(0, 0, 1, owner) < 7) {
                    int index = randomRange(0, 23);
                    selectedCard = cardSet.getCard(index);
                    if (selectedCard.getLocation() != 8) {
                        continue;
                    }
                    selectedCard.setLocation(1, owner);
                }
            }
            int order = 0;
            for (int rank = Deck.MAX_RANK; rank >= Deck.MIN_RANK; rank--) {
                selectedCard = cardSet.findByRank(rank, 0, 0, 8, 0, 0);
                if (selectedCard != null) {
                    selectedCard.setDeckOrder(1 + order);
                    order++;
                }
            }
        }
        for (int seat = 0; seat <= 2; seat++) {
            board.setBid(seat, 0);
            board.resetFlags(seat);
            board.setTricks(seat, 0);
        }
        gameState[4] = 0;
        gameState[3] = 0;
    }

    private void beginRound() {
        resetBoard();
        setStakeVisible(false);
        talonOpen = false;
        bidsVisible = false;
        layoutCards(false);
        if (profile.isRuleOn(300) && gameState[8] < 3) {
            board.setFlag(gameState[5], 33554432, true);
        }
        gameState[1] = nextPlayer(gameState[5] + 1);
        gameState[0] = gameState[5];
        phase = 2;
    }

    private void phaseDeal() {
        int state;
        if ((state = opponents[gameState[1]].takeMode()) == 0) {
            opponents[gameState[1]].setCommand(2);
            return;
        }
        if (state == 1) {
            return;
        }
        if (state == 2) {
            int humanText = 24;
            int agentText = 30;
            int param = 0;
            if (board.hasFlag(gameState[1], 4096)) {
                humanText = 24;
                agentText = 30;
                param = 4;
            } else if (board.hasFlag(gameState[1], 8192)) {
                humanText = 25;
                agentText = 31;
                param = profile.ruleValue(401);
            }
            if (opponents[gameState[1]].isIdle()) {
                askQuestion(1, humanText, param);
                board.setFlag(gameState[1], 2048, true);
            } else {
                setPendingAction(1, agentText, param);
            }
            opponents[gameState[1]].finish();
            return;
        }
        if (state == 3) {
            advancePlayer();
            if (board.hasFlag(0, 2048) && board.hasFlag(1, 2048) && board.hasFlag(2, 2048)) {
                if (board.hasFlag(gameState[5], 33554432)) {
                    board.setBid(gameState[5], 120);
                    board.setFlag(nextPlayer(gameState[5] + 1), 16384, true);
                    board.setFlag(nextPlayer(gameState[5] + 2), 16384, true);
                    gameState[0] = gameState[5];
                    gameState[2] = gameState[5];
                    gameState[1] = gameState[5];
                    setPendingAction(4, -1, 0);
                    talonOpen = true;
                    layoutCards(false);
                    return;
                }
                phase = 3;
                board.setBid(gameState[5], 100);
                gameState[1] = nextPlayer(gameState[5] + 1);
                gameState[0] = gameState[5];
                bidAmount = 105;
                return;
            }
        }
    }

    private void phaseBid() {
        int state;
        if ((state = opponents[gameState[1]].takeMode()) == 0) {
            opponents[gameState[1]].setCommand(3);
            return;
        }
        if (state == 1) {
            return;
        }
        if (state == 2) {
            if (!stakeVisible) {
                setStake(7, bidAmount, 0, 0, 1);
            }
            if (keyAction == 1) {
                if (stakeRow == 1) {
                    int minBid = board.getBid(gameState[0]) + 5;
                    bidAmount -= 5;
                    int arrows = 1;
                    if (bidAmount <= minBid) {
                        bidAmount = minBid;
                        arrows = 0;
                    }
                    setStake(-1, bidAmount, -1, arrows, -1);
                }
            } else if (keyAction == 2) {
                if (stakeRow == 1) {
                    int maxBid = 420;
                    if (!profile.isRuleOn(501)) {
                        maxBid = bidLimit(gameState[1] + 1);
                    }
                    bidAmount += 5;
                    int arrows = 1;
                    if (bidAmount >= maxBid) {
                        bidAmount = maxBid;
                        arrows = 2;
                    }
                    setStake(-1, bidAmount, -1, arrows, -1);
                }
            } else if (stakeRow == 0 && consumeSelect(5)) {
                opponents[gameState[1]].finish();
                board.setBid(gameState[1], bidAmount);
                hideStake();
            } else if (stakeRow == 2 && consumeSelect(5)) {
                board.setFlag(gameState[1], 16384, true);
                opponents[gameState[1]].finish();
                hideStake();
            }
            keyAction = 0;
            return;
        }
        if (state == 3) {
            int passed = 0;
            int remaining = 0;
            for (int i = 0; i <= 2; i++) {
                if (board.hasFlag(i, 16384)) {
                    passed++;
                } else {
                    remaining = i;
                }
            }
            if (passed == 2) {
                gameState[0] = remaining;
                gameState[2] = remaining;
                gameState[1] = remaining;
                setPendingAction(4, -1, 0);
                talonOpen = true;
                layoutCards(false);
                return;
            }
            bidAmount = board.getBid(gameState[0]) + 5;
            if (!board.hasFlag(gameState[1], 16384)) {
                gameState[0] = gameState[1];
                bidAmount = board.getBid(gameState[0]) + 5;
            }
            advancePlayer();
            requestRepaint();
        }
    }

    private void phaseTalon() {
        int state;
        if ((state = opponents[gameState[1]].takeMode()) == 0 && !pileDragging) {
            opponents[gameState[1]].setCommand(4);
            return;
        }
        if (state == 1) {
            return;
        }
        if (state == 2) {
            int humanText = 32;
            int agentText = 14;
            int param = 0;
            if (board.hasFlag(gameState[1], 536870912)) {
                humanText = 32;
                agentText = 14;
                param = 2;
            } else if (board.hasFlag(gameState[1], 268435456)) {
                humanText = 33;
                agentText = 15;
                param = profile.ruleValue(400);
            }
            if (opponents[gameState[1]].isIdle()) {
                askQuestion(1, humanText, param);
            } else {
                setPendingAction(1, agentText, param);
                opponents[gameState[1]].reset();
            }
            opponents[gameState[1]].finish();
            return;
        }
        if (state == 3) {
            for (int rank = Deck.MAX_RANK; rank >= Deck.MIN_RANK; rank--) {
                selectedCard = cardSet.findByRank(rank, 0, 0, 8, 0, 0);
                if (selectedCard != null) {
                    selectedCard.setLocation(1, gameState[0] + 1);
                    selectedCard.setFlag(Card.MOVING, true);
                }
            }
            layoutCards(true);
            if (opponents[gameState[2]].isIdle()) {
                setStake(2, 3, 5, 0, 0);
            }
            phase = 5;
        }
    }

    private void phasePassCards() {
        int state;
        if ((state = opponents[gameState[1]].takeMode()) == 0 && !pileDragging) {
            opponents[gameState[1]].setCommand(5);
            return;
        }
        if (state == 1) {
            return;
        }
        if (state == 2) {
            if (opponents[gameState[1]].isIdle()) {
                if (cardSet.findCard(1, gameState[1] + 1, Card.SELECTED, 0) == null) {
                    clearSelection();
                }
                if (consumeSelect(5)) {
                    if (stakeRow == 0) {
                        selectedCard = cardSet.findCard(32, 2, 0, 0);
                        if (selectedCard != null) {
                            selectedCard.setLocation(1, 1);
                            selectedCard.setFlag(Card.MOVING, true);
                            setStake(2, -1, -1, -1, 0);
                        } else {
                            selectedCard = cardSet.findCard(1, gameState[1] + 1, Card.SELECTED, 0);
                            if (selectedCard != null) {
                                selectedCard.setLocation(32, 2);
                                selectedCard.setFlag(Card.MOVING, true);
                                selectedCard.setFlag(Card.SELECTED, false);
                                setStake(6, -1, -1, -1, 1);
                            }
                        }
                        if (cardSet.countCards(0, 0, 32, 0) == 2) {
                            opponents[gameState[1]].finish();
                            setStakeVisible(false);
                        }
                        layoutCards(true);
                    } else if (stakeRow == 1) {
                        selectedCard = cardSet.findCard(32, 3, 0, 0);
                        if (selectedCard != null) {
                            selectedCard.setLocation(1, 1);
                            selectedCard.setFlag(Card.MOVING, true);
                            setStake(-1, 3, -1, -1, 1);
                        } else {
                            selectedCard = cardSet.findCard(1, gameState[1] + 1, Card.SELECTED, 0);
                            if (selectedCard != null) {
                                selectedCard.setLocation(32, 3);
                                selectedCard.setFlag(Card.MOVING, true);
                                selectedCard.setFlag(Card.SELECTED, false);
                                setStake(-1, 6, -1, -1, 0);
                            }
                        }
                        if (cardSet.countCards(0, 0, 32, 0) == 2) {
                            opponents[gameState[1]].finish();
                            setStakeVisible(false);
                        }
                        layoutCards(true);
                    } else if (stakeRow == 2) {
                        if (profile.isRuleOn(103) && board.getCounter(gameState[1], 32768) >= 3) {
                            setPendingAction(5, 37, 0);
                        } else {
                            opponents[gameState[1]].reset();
                            askQuestion(11, 26, 0);
                        }
                    }
                } else if (keyAction == 2) {
                    selectNext();
                } else if (keyAction == 1) {
                    selectPrev();
                }
                keyAction = 0;
                return;
            }
            if (board.hasFlag(gameState[1], 32768)) {
                opponents[gameState[1]].reset();
                setPendingAction(11, 16, 0);
                return;
            }
        } else if (state == 3) {
            if (cardSet.countCards(0, 0, 32, 0) == 2) {
                if (opponents[gameState[1]].isIdle()) {
                    bidAmount = board.getBid(gameState[1]);
                    setStake(7, bidAmount, 6, 0, 2);
                    phase = 8;
                } else {
                    setPendingAction(8, -1, 0);
                }
            }
            layoutCards(true);
        }
    }

    private void phaseRaise() {
        int state;
        if ((state = opponents[gameState[1]].takeMode()) == 0) {
            opponents[gameState[1]].setCommand(8);
        } else {
            if (state == 1) {
                return;
            }
            if (state == 2) {
                if (keyAction == 1) {
                    if (stakeRow == 1) {
                        int minBid = board.getBid(gameState[0]);
                        bidAmount -= 5;
                        int arrows = 1;
                        if (bidAmount <= minBid) {
                            bidAmount = minBid;
                            arrows = 0;
                        }
                        setStake(-1, bidAmount, -1, arrows, -1);
                    }
                } else if (keyAction == 2) {
                    if (stakeRow == 1) {
                        int maxBid = 420;
                        if (!profile.isRuleOn(501)) {
                            maxBid = bidLimit(gameState[1] + 1);
                        }
                        bidAmount += 5;
                        int arrows = 1;
                        if (bidAmount >= maxBid) {
                            bidAmount = maxBid;
                            arrows = 2;
                        }
                        setStake(-1, bidAmount, -1, arrows, -1);
                    }
                } else if (stakeRow == 2 && consumeSelect(5)) {
                    selectedCard = cardSet.findCard(32, 2, 0, 0);
                    if (selectedCard != null) {
                        selectedCard.setLocation(1, 1);
                        selectedCard.setFlag(Card.MOVING, true);
                    }
                    selectedCard = cardSet.findCard(32, 3, 0, 0);
                    if (selectedCard != null) {
                        selectedCard.setLocation(1, 1);
                        selectedCard.setFlag(Card.MOVING, true);
                    }
                    phase = 5;
                    opponents[gameState[1]].reset();
                    setStake(2, 3, 5, 0, 0);
                    layoutCards(true);
                } else if (stakeRow == 0 && consumeSelect(5)) {
                    opponents[gameState[1]].finish();
                    board.setBid(gameState[1], bidAmount);
                    hideStake();
                }
            } else if (state == 3) {
                selectedCard = cardSet.findCard(32, nextPlayer(gameState[1] + 1) + 1, 0, 0);
                if (selectedCard != null) {
                    selectedCard.setLocation(1, nextPlayer(gameState[1] + 1) + 1);
                    selectedCard.setFlag(Card.MOVING, true);
                }
                selectedCard = cardSet.findCard(32, nextPlayer(gameState[1] + 2) + 1, 0, 0);
                if (selectedCard != null) {
                    selectedCard.setLocation(1, nextPlayer(gameState[1] + 2) + 1);
                    selectedCard.setFlag(Card.MOVING, true);
                }
                layoutCards(true);
                bidsVisible = true;
                gameState[7] = 0;
                phase = 6;
            }
        }
        keyAction = 0;
    }

    private void phasePlay() {
        int state;
        if ((state = opponents[gameState[1]].takeMode()) == 0) {
            if (opponents[gameState[1]].isIdle()) {
                clearSelection();
            }
            opponents[gameState[1]].setCommand(6);
            return;
        }
        if (state == 1) {
            return;
        }
        if (state == 2) {
            if (opponents[gameState[1]].isIdle()) {
                if (keyAction == 2) {
                    selectNext();
                } else if (keyAction == 1) {
                    selectPrev();
                } else if (consumeSelect(5)) {
                    selectedCard = cardSet.findCard(1, gameState[1] + 1, Card.SELECTED, 0);
                    if (selectedCard != null) {
                        if (canPlayCard(selectedCard)) {
                            int gain;
                            if ((gain = tryPlayCard(selectedCard)) != 0) {
                                board.setTricks(gameState[1], board.getTricks(gameState[1]) + gain);
                            }
                            selectedCard.setLocation(2, 1);
                            selectedCard.setFlag(Card.MOVING, true);
                            layoutCards(true);
                            opponents[gameState[1]].finish();
                        } else {
                            selectedCard.setFlag(Card.BLINKING, true);
                            blinkCard();
                        }
                    }
                }
                keyAction = 0;
                return;
            }
        } else if (state == 3) {
            advancePlayer();
            if (cardSet.countCards(0, 0, 2, 0) == 3) {
                keyAction = 0;
                setPendingAction(9, -1, 0);
            }
            layoutCards(true);
        }
    }

    private void phaseResolve() {
        if (!board.hasFlag(gameState[0], 32768)) {
            int winner = trickWinner();
            board.setTricks(winner, board.getTricks(winner) + collectTrick(winner + 1));
            gameState[1] = winner;
            gameState[2] = winner;
            gameState[7]++;
        }
        layoutCards(true);
        if (cardSet.countCards(0, 0, 1, 0) != 0 && !board.hasFlag(gameState[0], 32768)) {
            phase = 6;
            return;
        }
        board.openRound(gameState[6]);
        if (board.hasFlag(gameState[0], 33554432)) {
            board.setRoundFlag(0, gameState[6], 33554432, true);
            board.setRoundFlag(1, gameState[6], 33554432, true);
            board.setRoundFlag(2, gameState[6], 33554432, true);
        }
        for (int seat = 0; seat < 3; seat++) {
            // tricks are rounded to a multiple of five
            int remainder;
            int points;
            if ((remainder = board.getTricks(seat) % 5) < 3) {
                points = board.getTricks(seat) - remainder;
            } else {
                points = board.getTricks(seat) - remainder + 5;
            }
            if (seat != gameState[0]) {
                if (points == 0 && board.getScore(seat, gameState[6] - 1) != 880) {
                    board.setRoundFlag(seat, gameState[6], 131072, true);
                    if (profile.isRuleOn(203)) {
                        if (checkBoltsTotal(seat)) {
                            points = -120;
                        }
                    } else if (profile.isRuleOn(202)) {
                        if (checkBoltsInRow(seat)) {
                            points = -120;
                        }
                    } else if (board.hasRoundFlag(seat, gameState[6], 33554432)) {
                        board.addCounter(seat, 131072, 2);
                    } else {
                        board.addCounter(seat, 131072, 1);
                    }
                }
                if (board.hasRoundFlag(seat, gameState[6], 33554432)) {
                    points *= 2;
                }
                board.addScore(seat, gameState[6], points);
                if (board.getScore(seat, gameState[6]) >= 880) {
                    board.setScore(seat, gameState[6], 880);
                    board.setRoundFlag(seat, gameState[6], 65536, true);
                }
            } else {
                if (board.getBid(seat) > board.getTricks(seat)) {
                    boolean charged;
                    if (board.hasRoundFlag(seat, gameState[6], 33554432)) {
                        board.failBid(seat, gameState[6], board.getBid(seat) * 2);
                        charged = true;
                        if (board.hasFlag(seat, 32768)) {
                            board.setRoundFlag(seat, gameState[6], 32768, true);
                        }
                    } else if (board.hasFlag(seat, 32768)) {
                        charged = chargeGiveUp(seat);
                    } else {
                        board.failBid(seat, gameState[6], board.getBid(seat));
                        charged = true;
                    }
                    if (charged && board.getScore(seat, gameState[6] - 1) == 880) {
                        board.addCounter(seat, 65536, 1);
                        board.markCounter(seat, 65536, 134217728);
                    }
                } else if (board.hasRoundFlag(seat, gameState[6], 33554432)) {
                    board.addScore(seat, gameState[6], board.getBid(seat) * 2);
                    gameState[9]++;
                } else {
                    board.addScore(seat, gameState[6], board.getBid(seat));
                }
                if (board.getScore(seat, gameState[6] - 1) != 880 && board.getScore(seat, gameState[6]) > 880) {
                    board.setScore(seat, gameState[6], 880);
                    board.setRoundFlag(seat, gameState[6], 65536, true);
                } else {
                    int limit = 1000;
                    if (profile.isRuleOn(3)) {
                        limit = 1001;
                    }
                    if (board.getScore(seat, gameState[6]) >= 880 && board.getScore(seat, gameState[6]) < limit) {
                        board.setScore(seat, gameState[6], 880);
                        board.setRoundFlag(seat, gameState[6], 65536, true);
                    }
                    if (board.getScore(seat, gameState[6]) >= limit) {
                        board.setScore(seat, gameState[6], limit);
                    }
                }
            }
            if (profile.isRuleOn(201)) {
                int score = board.getScore(seat, gameState[6]);
                if (score == profile.ruleValue(201)) {
                    board.setScore(seat, gameState[6], 0);
                    board.setRoundFlag(seat, gameState[6], 512, true);
                }
            }
        }
        if (board.getScore(gameState[0], gameState[6]) >= 1000) {
            setPendingAction(13, 27, 0);
            gameState[6]++;
            gameState[1] = gameState[0];
            return;
        }
        if (profile.isRuleOn(0)) {
            knockOffBarrel();
        }
        if (profile.isRuleOn(1)) {
            resolveTies();
        }
        for (int seat = 0; seat <= 2; seat++) {
            if (gameState[6] - 3 >= 0 && board.getScore(seat, gameState[6] - 3) == 880 && board.getScore(seat, gameState[6] - 2) == 880
                    && board.getScore(seat, gameState[6] - 1) == 880 && board.getScore(seat, gameState[6]) == 880) {
                board.addCounter(seat, 65536, 1);
                board.deductScore(seat, gameState[6], 120);
                board.setRoundFlag(seat, gameState[6], 65536, false);
                board.markCounter(seat, 65536, 134217728);
            }
        }
        if (profile.isRuleOn(204)) {
            clearStreaks();
        }
        if (profile.isRuleOn(300)) {
            gameState[8]++;
            if (gameState[9] < 1 && gameState[8] >= 3) {
                if (profile.isRuleOn(301)) {
                    gameState[8] = 0;
                    gameState[6]++;
                    board.openRound(gameState[6]);
                    for (int seat = 0; seat <= 2; seat++) {
                        board.setCounter(seat, 32768, 0);
                        board.setCounter(seat, 131072, 0);
                    }
                } else {
                    gameState[8] = 0;
                }
            }
            if (profile.isRuleOn(301) && gameState[9] < 1 && gameState[8] >= 3) {
                gameState[8] = 0;
                gameState[6]++;
                board.openRound(gameState[6]);
                for (int seat = 0; seat <= 2; seat++) {
                    board.setCounter(seat, 32768, 0);
                    board.setCounter(seat, 131072, 0);
                }
            }
        }
        gameState[6]++;
        gameState[5] = nextPlayer(gameState[5] + 1);
        if (board.hasFlag(gameState[2], 32768)) {
            phase = 1;
            return;
        }
        setPendingAction(1, -1, 0);
    }

    private void phaseAnswer() {
        if (consumeSelect(5)) {
            if (questionYes) {
                phase = returnPhase;
                opponents[gameState[1]].reset();
            } else {
                phase = savedPhase;
            }
            showQuestion(-1, 0, 1, false);
        } else if (keyAction == 1) {
            setQuestionSide(!questionYes);
        } else if (keyAction == 2) {
            setQuestionSide(!questionYes);
        }
        keyAction = 0;
    }

    private void phaseWait() {
        if (consumeSelect(5)) {
            phase = returnPhase;
            showQuestion(-1, 0, 0, false);
            keyAction = 0;
        }
    }

    private void phaseGiveUp() {
        hideStake();
        board.setTricks(gameState[2], 0);
        board.setFlag(gameState[2], 32768, true);
        int value = board.getBid(gameState[2]) / 2;
        if (profile.isRuleOn(100)) {
            value = 60;
        }
        for (int seat = 0; seat <= 2; seat++) {
            if (board.hasFlag(seat, 16384)) {
                board.setTricks(seat, value);
            }
        }
        phase = 9;
    }

    private void finishGame() {
        int winner = gameState[0];
        int winnerMoney = profile.getCurrentMoney(winner);
        int firstMoney = profile.getCurrentMoney(nextPlayer(winner + 1));
        int secondMoney = profile.getCurrentMoney(nextPlayer(winner + 2));
        int firstScore = board.getScore(nextPlayer(winner + 1), gameState[6] - 1);
        int secondScore = board.getScore(nextPlayer(winner + 2), gameState[6] - 1);
        int winnerWins = board.getCounter(winner, 262144) + 1;
        int firstWins = board.getCounter(nextPlayer(winner + 1), 262144);
        int secondWins = board.getCounter(nextPlayer(winner + 2), 262144);
        int newWinnerMoney = winnerMoney + (1000 - firstScore) + (1000 - secondScore);
        int newFirstMoney = firstMoney - (1000 - firstScore);
        int newSecondMoney = secondMoney - (1000 - secondScore);
        stakeVisible = false;
        bidsVisible = false;
        questionVisible = false;
        pileDragging = false;
        blinking = false;
        profile.setCurrentMoney(winner, newWinnerMoney);
        profile.setCurrentMoney(nextPlayer(winner + 1), newFirstMoney);
        profile.setCurrentMoney(nextPlayer(winner + 2), newSecondMoney);
        board.setRoundFlag(winner, gameState[6] - 1, 262144, true);
        board.setCounter(winner, 262144, winnerWins);
        board.setCounter(nextPlayer(winner + 1), 262144, firstWins);
        board.setCounter(nextPlayer(winner + 2), 262144, secondWins);
        profile.recordGame();
        hideQuestion();
        loadScreenImages(false);
        loadHelpImage();
        pushScreen(16);
        requestRepaint();
        inGame = false;
    }

    private void advancePlayer() {
        gameState[1]++;
        if (gameState[1] > 2) {
            gameState[1] = 0;
        }
    }

    private int trickWinner() {
        int result = 0;
        int leadSuit = cardSet.findCard(2, gameState[2] + 1, 0, 0).getSuit();
        selectedCard = null;
        if (gameState[4] > 0 && gameState[4] <= 4 && cardSet.countCards(0, gameState[4], 2, 0) > 0) {
            selectedCard = cardSet.findTop(gameState[4], 2, 0);
        } else {
            selectedCard = cardSet.findTop(leadSuit, 2, 0);
        }
        if (selectedCard != null) {
            result = selectedCard.getOwner() - 1;
        }
        return result;
    }

    private int collectTrick(int owner) {
        selectedCard = cardSet.findCard(2, 1, 0, 0);
        selectedCard.setLocation(4, owner);
        selectedCard.setFlag(Card.MOVING, true);
        int sum1 = selectedCard.getPoints();
        selectedCard = cardSet.findCard(2, 2, 0, 0);
        selectedCard.setLocation(4, owner);
        selectedCard.setFlag(Card.MOVING, true);
        int sum2 = sum1 + selectedCard.getPoints();
        selectedCard = cardSet.findCard(2, 3, 0, 0);
        selectedCard.setLocation(4, owner);
        selectedCard.setFlag(Card.MOVING, true);
        return sum2 + selectedCard.getPoints();
    }

    private boolean canPlayCard(Card card) {
        boolean ok = true;
        if (gameState[2] == gameState[1]) {
            ok = true;
        } else {
            Card lead;
            if ((lead = cardSet.findCard(2, gameState[2] + 1, 0, 0)) != null) {
                if (cardSet.countCards(0, lead.getSuit(), 1, gameState[1] + 1) > 0) {
                    if (card.getSuit() != lead.getSuit()) {
                        ok = false;
                    }
                } else if (cardSet.countCards(0, gameState[4], 1, gameState[1] + 1) > 0 && card.getSuit() != gameState[4]
                        && gameState[4] > 0 && gameState[4] <= 4) {
                    ok = false;
                }
            }
        }
        if (!ok) {
            playSignal(1);
        }
        return ok;
    }

    // Returns the marriage bonus for leading the card, zero if it announces none.
    public final synchronized int tryPlayCard(Card card) {
        int result = 0;
        if (card != null) {
            check: {
                if (gameState[2] == gameState[1]) {
                    if (profile.isRuleOn(500) || cardSet.countCards(0, 0, 4, gameState[1] + 1) == 0) {
                        if (!profile.isRuleOn(500)) {
                            break check;
                        }
                    }
                    int rank = card.getRank();
                    if ((rank == 4 || rank == 5) && cardSet.countCards(5, card.getSuit(), 1, gameState[1] + 1)
                            + cardSet.countCards(4, card.getSuit(), 1, gameState[1] + 1) == 2) {
                        result = Deck.marriageValue(card.getSuit());
                        gameState[4] = card.getSuit();
                        board.setFlag(gameState[1], 8388608, true);
                        board.setFlag(gameState[1], 16777216, true);
                        gameState[3] = gameState[1];
                    }
                    if (card.getRank() == 6 && cardSet.countCards(6, 0, 1, gameState[1] + 1) == 4) {
                        if (profile.isRuleOn(502)) {
                            result = 200;
                            gameState[4] = 6;
                            board.setFlag(gameState[1], 8388608, true);
                            board.setFlag(gameState[1], 16777216, true);
                            gameState[3] = gameState[1];
                        }
                    }
                }
            }
            if (result != 0) {
                playSignal(0);
                vibrateAlert();
            }
        }
        return result;
    }

    public static synchronized int nextPlayer(int index) {
        if (index > 2) {
            index -= 3;
        }
        return index;
    }

    public final synchronized int bidLimit(int owner) {
        int bid = 120;
        if (cardSet.countCards(4, 1, 1, owner) == 1 && cardSet.countCards(5, 1, 1, owner) == 1) {
            bid += 40;
        }
        if (cardSet.countCards(4, 2, 1, owner) == 1 && cardSet.countCards(5, 2, 1, owner) == 1) {
            bid += 60;
        }
        if (cardSet.countCards(4, 3, 1, owner) == 1 && cardSet.countCards(5, 3, 1, owner) == 1) {
            bid += 80;
        }
        if (cardSet.countCards(4, 4, 1, owner) == 1 && cardSet.countCards(5, 4, 1, owner) == 1) {
            bid += 100;
        }
        if (profile.isRuleOn(502) && cardSet.countCards(6, 0, 1, owner) == 4) {
            bid += 200;
        }
        return bid;
    }

    private void knockOffBarrel() {
        for (int seat = 0; seat <= 2; seat++) {
            if (board.getScore(seat, gameState[6] - 1) < 880 && board.getScore(seat, gameState[6]) == 880) {
                for (int step = 1; step <= 2; step++) {
                    int other = nextPlayer(seat + step);
                    if (board.getScore(other, gameState[6] - 1) == 880 && board.getScore(other, gameState[6]) == 880) {
                        board.addCounter(other, 65536, 1);
                        board.markCounter(other, 65536, 134217728);
                        board.deductScore(other, gameState[6], 120);
                        board.setRoundFlag(other, gameState[6], 65536, false);
                    }
                }
                return;
            }
        }
    }

    private void resolveTies() {
        int count = 0;
        for (int seat = 0; seat <= 2; seat++) {
            if (board.getScore(seat, gameState[6]) == 880) {
                count++;
            }
        }
        if (count > 1) {
            for (int seat = 0; seat <= 2; seat++) {
                if (board.getScore(seat, gameState[6]) == 880) {
                    board.deductScore(seat, gameState[6], 120);
                    board.markCounter(seat, 65536, 134217728);
                    board.setRoundFlag(seat, gameState[6], 65536, false);
                    board.addCounter(seat, 65536, 1);
                }
            }
        }
    }

    private void clearStreaks() {
        for (int seat = 0; seat <= 2; seat++) {
            if (board.getCounter(seat, 65536) >= 3) {
                board.setScore(seat, gameState[6], 0);
                board.setCounter(seat, 65536, 0);
            }
        }
    }

    private boolean checkBoltsTotal(int seat) {
        boolean result = false;
        board.setRoundFlag(seat, gameState[6], 131072, true);
        if (board.hasRoundFlag(seat, gameState[6], 33554432)) {
            board.addCounter(seat, 131072, 2);
        } else {
            board.addCounter(seat, 131072, 1);
        }
        if (board.getCounter(seat, 131072) >= 3) {
            board.setCounter(seat, 131072, 0);
            board.markCounter(seat, 131072, 1048576);
            result = true;
        }
        return result;
    }

    private boolean checkBoltsInRow(int seat) {
        boolean result = false;
        board.setRoundFlag(seat, gameState[6], 131072, true);
        if (board.hasRoundFlag(seat, gameState[6], 33554432)) {
            board.addCounter(seat, 131072, 2);
        } else {
            board.addCounter(seat, 131072, 1);
        }
        if (board.hasRoundFlag(seat, gameState[6], 33554432)) {
            if (gameState[6] - 2 >= 0 && board.hasRoundFlag(seat, gameState[6] - 1, 131072)
                    && board.hasRoundFlag(seat, gameState[6], 131072)) {
                board.setCounter(seat, 131072, 0);
                board.markCounter(seat, 131072, 1048576);
                result = true;
            }
        } else if (gameState[6] - 2 >= 0 && board.hasRoundFlag(seat, gameState[6] - 2, 131072)
                && board.hasRoundFlag(seat, gameState[6] - 1, 131072) && board.hasRoundFlag(seat, gameState[6], 131072)) {
            board.setCounter(seat, 131072, 0);
            board.markCounter(seat, 131072, 1048576);
            result = true;
        }
        return result;
    }

    // Charges a declarer who gave up the round.
    private boolean chargeGiveUp(int seat) {
        boolean charged = false;
        if (profile.isRuleOn(102)) {
            if (board.getCounter(seat, 32768) == 2) {
                if (profile.isRuleOn(103)) {
                    board.addCounter(seat, 32768, 1);
                    board.setRoundFlag(seat, gameState[6], 32768, true);
                } else {
                    board.setCounter(seat, 32768, 0);
                    board.setRoundFlag(seat, gameState[6], 32768, true);
                }
                board.markCounter(seat, 32768, 1024);
                if (!profile.isRuleOn(101)) {
                    board.failBid(seat, gameState[6], board.getBid(seat));
                    charged = true;
                }
            } else {
                board.addCounter(seat, 32768, 1);
                board.setRoundFlag(seat, gameState[6], 32768, true);
            }
        } else if (!profile.isRuleOn(103) || board.getCounter(seat, 32768) != 3) {
            board.addCounter(seat, 32768, 1);
            board.setRoundFlag(seat, gameState[6], 32768, true);
            if (profile.isRuleOn(103) && board.getCounter(seat, 32768) == 3) {
                board.markCounter(seat, 32768, 1024);
            }
            if (!profile.isRuleOn(101)) {
                board.failBid(seat, gameState[6], board.getBid(seat));
                charged = true;
            }
        }
        if (!charged) {
            board.addScore(seat, gameState[6], 0);
        }
        return charged;
    }

    private void selectPrev() {
        int index = 1;
        int count = cardSet.countCards(0, 0, 1, 1);
        selectedCard = cardSet.findCard(1, 1, Card.SELECTED, 0);
        if (selectedCard != null) {
            selectedCard.setFlag(Card.SELECTED, false);
            if ((index = selectedCard.getOrder() - 1) < 1) {
                index = count;
            }
        }
        selectedCard = cardSet.findCard(1, 1, 0, index);
        if (selectedCard == null) {
            selectedCard = cardSet.findCard(1, 1, 0, count);
            if (selectedCard != null) {
                selectedCard.setFlag(Card.SELECTED, true);
            }
        } else {
            selectedCard.setFlag(Card.SELECTED, true);
        }
        layoutCards(false);
    }

    private void selectNext() {
        int index = 1;
        selectedCard = cardSet.findCard(1, 1, Card.SELECTED, 0);
        if (selectedCard != null) {
            selectedCard.setFlag(Card.SELECTED, false);
            index = selectedCard.getOrder() + 1;
        }
        selectedCard = cardSet.findCard(1, 1, 0, index);
        if (selectedCard == null) {
            selectedCard = cardSet.findCard(1, 1, 0, 1);
            if (selectedCard != null) {
                selectedCard.setFlag(Card.SELECTED, true);
            }
        } else {
            selectedCard.setFlag(Card.SELECTED, true);
        }
        layoutCards(false);
    }

    private void clearSelection() {
        selectedCard = cardSet.findCard(1, 1, Card.SELECTED, 0);
        if (selectedCard != null) {
            selectedCard.setFlag(Card.SELECTED, false);
        }
        int count;
        if ((count = cardSet.countCards(0, 0, 1, 1)) == 0) {
            return;
        }
        if (count != 1) {
            count = count % 2 + count / 2;
        }
        selectedCard = cardSet.findCard(1, 1, 0, count);
        if (selectedCard != null) {
            selectedCard.setFlag(Card.SELECTED, true);
        }
        layoutCards(false);
    }

    private void scrollUp() {
        if (cursors[2] > 0) {
            cursors[2]--;
            if (scrollOffset > cursors[2]) {
                scrollOffset--;
            }
        }
        if (cursors[2] == 0) {
            setFlag(8, false);
        }
        if (cursors[2] != Profile.ruleCount(listBase) - 1) {
            setFlag(16, true);
        }
        requestRepaint();
    }

    private void scrollDown() {
        if (cursors[2] < Profile.ruleCount(listBase) - 1) {
            cursors[2]++;
            if (cursors[2] - 2 > scrollOffset && Profile.ruleCount(listBase) > layoutY[5]) {
                scrollOffset++;
            }
        }
        if (cursors[2] != 0) {
            setFlag(8, true);
        }
        if (cursors[2] == Profile.ruleCount(listBase) - 1) {
            setFlag(16, false);
        }
        requestRepaint();
    }

    private synchronized void askQuestion(int nextPhase, int text, int param) {
        returnPhase = nextPhase;
        savedPhase = phase;
        phase = 7;
        actionPending = true;
        showQuestion(text, param, 1, false);
    }

    private synchronized void setPendingAction(int nextPhase, int text, int param) {
        returnPhase = nextPhase;
        phase = 12;
        showQuestion(text, param, 0, false);
    }

    public final int randomRange(int min, int max) {
        return min + Math.abs(random.nextInt()) % (max + 1 - min);
    }

    private boolean handleDigitKey() {
        boolean ok = true;
        int digit = 0;
        if (lastKeyCode == '1') {
            digit = 0;
        } else if (lastKeyCode == '2') {
            digit = 6;
        } else if (lastKeyCode == '3') {
            digit = 12;
        } else if (lastKeyCode == '4') {
            digit = 18;
        } else if (lastKeyCode == '5') {
            digit = 24;
        } else if (lastKeyCode == '6') {
            digit = 30;
        } else if (lastKeyCode == '7') {
            digit = 36;
        } else if (lastKeyCode == '8') {
            digit = 42;
        } else if (lastKeyCode == '9') {
            digit = 48;
        } else if (lastKeyCode == '0') {
            digit = 54;
        } else if (lastKeyCode == '*') {
            digit = 60;
        } else if (lastKeyCode == '#') {
            digit = 66;
        } else {
            ok = false;
        }
        if (ok) {
            if (digit + charCycle < symbolChars.length) {
                if (symbolChars[digit + charCycle] == '#' || charCycle > 5 || lastKeyCode != lastChar) {
                    charCycle = 0;
                    lastChar = lastKeyCode;
                }
                nameBuffer[charIndex] = symbolChars[digit + charCycle];
            } else {
                ok = false;
            }
        }
        return ok;
    }

    private void handleMainMenu() {
        if (keyAction == 3) {
            cursors[0]--;
            if (cursors[0] < 0) {
                cursors[0] = (short) (mainMenuItems.length - 1);
            }
            requestRepaint();
        } else if (keyAction == 4) {
            cursors[0]++;
            if (cursors[0] == mainMenuItems.length) {
                cursors[0] = 0;
            }
            requestRepaint();
        } else if (keyAction == 5) {
            if (cursors[0] == 0) {
                loadMainMenuImages(false);
                startGame(true);
                inGame = true;
                pushScreen(2);
            } else if (cursors[0] == 1) {
                setSettingsMenu();
                pushScreen(1);
            } else if (cursors[0] == 2) {
                setOptionsMenu();
                pushScreen(4);
            } else if (cursors[0] == 3) {
                sortHallOfFame();
                pushScreen(13);
            } else if (cursors[0] == 4) {
                setHelpMenu();
                pushScreen(5);
            } else if (cursors[0] == 5) {
                exitGame();
            }
            requestRepaint();
        }
        keyAction = 0;
    }

    private void handleGameMenu() {
        if (confirmVisible) {
            if (consumeKey(5)) {
                if (confirmYes) {
                    inGame = false;
                    loadMainMenuImages(true);
                    pushScreen(0);
                }
                hideMessage();
                keyAction = 0;
                return;
            }
            if (keyAction == 1) {
                setMessageFlag(!confirmYes);
                keyAction = 0;
                return;
            }
            if (keyAction == 2) {
                setMessageFlag(!confirmYes);
                keyAction = 0;
                return;
            }
        } else {
            if (keyAction == 3) {
                cursors[0]--;
                if (cursors[0] < 0) {
                    cursors[0] = (short) (mainMenuItems.length - 1);
                }
                requestRepaint();
                keyAction = 0;
                return;
            }
            if (keyAction == 4) {
                cursors[0]++;
                if (cursors[0] == mainMenuItems.length) {
                    cursors[0] = 0;
                }
                requestRepaint();
                keyAction = 0;
                return;
            }
            if (keyAction == 5) {
                if (cursors[0] == 0) {
                    loadMainMenuImages(false);
                    startGame(true);
                    pushScreen(2);
                } else if (cursors[0] == 1) {
                    showMessage(35, 1, false);
                } else if (cursors[0] == 2) {
                    setSettingsMenu();
                    pushScreen(1);
                } else if (cursors[0] == 3) {
                    setOptionsMenu();
                    pushScreen(4);
                } else if (cursors[0] == 4) {
                    sortHallOfFame();
                    pushScreen(13);
                } else if (cursors[0] == 5) {
                    setHelpMenu();
                    pushScreen(5);
                } else if (cursors[0] == 6) {
                    exitGame();
                }
                keyAction = 0;
                requestRepaint();
            }
        }
    }

    private void handleGameInput() {
        if (!inGame) {
            if (consumeKey(9)) {
                startGame(false);
                loadMainMenuImages(true);
                pushScreen(0);
                requestRepaint();
                keyAction = 0;
                return;
            }
        } else {
            if (consumeKey(8)) {
                actionPending = false;
                loadScoreImage();
                pushScreen(9);
                requestRepaint();
                keyAction = 0;
            } else if (consumeKey(9)) {
                startGame(false);
                loadGameMenuImages(true);
                pushScreen(7);
                requestRepaint();
                keyAction = 0;
                return;
            }
            for (int seat = 0; seat <= 2; seat++) {
                if (claimTimer(seat)) {
                    board.setFlag(seat, 2097152, false);
                    board.setFlag(seat, 4194304, false);
                    board.setFlag(seat, 8388608, false);
                    requestRepaint();
                } else if (board.hasFlag(seat, 16777216)) {
                    setRepeatTimer(seat, 50);
                    board.setFlag(seat, 16777216, false);
                }
            }
            if (stakeVisible) {
                if (keyAction == 3) {
                    stakeRow--;
                    if (stakes[1] >= 100 && board.hasFlag(0, 33554432) && stakeRow == 1) {
                        stakeRow = 0;
                    }
                    if (stakeRow < 0) {
                        stakeRow = 2;
                    }
                    requestRepaint();
                    keyAction = 0;
                } else if (keyAction == 4) {
                    stakeRow++;
                    if (stakes[1] >= 100 && board.hasFlag(0, 33554432) && stakeRow == 1) {
                        stakeRow = 2;
                    }
                    if (stakeRow > 2) {
                        stakeRow = 0;
                    }
                    requestRepaint();
                    keyAction = 0;
                }
                if (stakeRow == 1 && actionPending && stakes[1] >= 100) {
                    actionPending = false;
                    requestRepaint();
                }
            }
            if (pileDragging) {
                updateDrag();
                return;
            }
            if (blinking) {
                updateBlink();
                return;
            }
            if (phase == 1) {
                beginRound();
                return;
            }
            if (phase == 2) {
                phaseDeal();
                return;
            }
            if (phase == 3) {
                phaseBid();
                return;
            }
            if (phase == 4) {
                phaseTalon();
                return;
            }
            if (phase == 5) {
                phasePassCards();
                return;
            }
            if (phase == 6) {
                phasePlay();
                return;
            }
            if (phase == 8) {
                phaseRaise();
                return;
            }
            if (phase == 9) {
                phaseResolve();
                return;
            }
            if (phase == 7) {
                phaseAnswer();
                return;
            }
            if (phase == 12) {
                phaseWait();
                return;
            }
            if (phase == 11) {
                phaseGiveUp();
                return;
            }
            if (phase == 13) {
                finishGame();
            }
        }
    }

    private void handleScore() {
        if (consumeKey(8) || consumeKey(9)) {
            popScreen();
            requestRepaint();
        }
    }

    private void handleSettingsMenu() {
        if (keyAction == 3) {
            cursors[1]--;
            if (cursors[1] < 0) {
                cursors[1] = (short) (subMenuItems.length - 1);
            }
            requestRepaint();
        } else if (keyAction == 4) {
            cursors[1]++;
            if (cursors[1] == subMenuItems.length) {
                cursors[1] = 0;
            }
            requestRepaint();
        } else if (keyAction == 5) {
            if (cursors[1] == 0) {
                loadFaceImage(true);
                pushScreen(11);
            } else {
                loadAgreement(true);
                pushScreen(8);
            }
            requestRepaint();
        } else if (consumeKey(9)) {
            saveRules(false);
            popScreen();
            requestRepaint();
            loadAgreement(false);
            loadFaceImage(false);
        }
        keyAction = 0;
    }

    private void handleAgreement() {
        if (confirmVisible) {
            if (keyAction == 5) {
                if (confirmYes && !inGame) {
                    profile.resetRuleGroup(listBase);
                }
                hideMessage();
                keyAction = 0;
                return;
            }
            if (keyAction == 1) {
                setMessageFlag(!confirmYes);
                keyAction = 0;
                return;
            }
            if (keyAction == 2) {
                setMessageFlag(!confirmYes);
                keyAction = 0;
                return;
            }
        } else {
            if (keyAction == 3) {
                scrollUp();
                keyAction = 0;
                return;
            }
            if (keyAction == 4) {
                scrollDown();
                keyAction = 0;
                return;
            }
            if ((keyAction == 1 || keyAction == 2 || keyAction == 5) && inGame) {
                showMessage(36, 0, false);
                keyAction = 0;
                return;
            }
            if (!inGame && keyAction == 1) {
                if (profile.isRuleOn(listBase + cursors[2])) {
                    profile.decreaseRule(listBase + cursors[2]);
                }
                keyAction = 0;
                requestRepaint();
                return;
            }
            if (!inGame && keyAction == 2) {
                if (profile.isRuleOn(listBase + cursors[2])) {
                    profile.increaseRule(listBase + cursors[2]);
                }
                keyAction = 0;
                requestRepaint();
                return;
            }
            if (!inGame && keyAction == 5) {
                profile.toggleRule(listBase + cursors[2]);
                keyAction = 0;
                requestRepaint();
                return;
            }
            if (!inGame && consumeKey(8)) {
                showMessage(28, 1, false);
                keyAction = 0;
                return;
            }
            if (consumeKey(9)) {
                popScreen();
                keyAction = 0;
                requestRepaint();
            }
        }
    }

    private void handlePlayers() {
        if (confirmVisible) {
            if (keyAction == 5) {
                if (cursors[2] == 0 && columnIndex == 0 && confirmYes && !inGame) {
                    profile.loadNames(readText("/ru_name.dat"));
                    profile.resetMoney();
                    profile.resetFaces();
                    profile.resetAi();
                    profile.resetGames();
                    for (int seat = 0; seat <= 2; seat++) {
                        profile.setSelected(seat, 0);
                    }
                }
                hideMessage();
                keyAction = 0;
                return;
            }
            if (keyAction == 1) {
                setMessageFlag(!confirmYes);
                keyAction = 0;
                return;
            }
            if (keyAction == 2) {
                setMessageFlag(!confirmYes);
                keyAction = 0;
                return;
            }
        } else {
            if (!inGame && cursors[2] == 0 && columnIndex == 0 && getSoftKey(1) != 29) {
                setSoftKeys(29, -1, 11);
                setFlag(1, true);
                requestRepaint();
            }
            if (!inGame && cursors[2] == 0 && columnIndex != 0 && getSoftKey(1) != 10) {
                setSoftKeys(10, -1, 11);
                setFlag(1, true);
                requestRepaint();
            }
            if (cursors[2] != 0 && getSoftKey(1) != -1) {
                setSoftKeys(-1, 21, 11);
                requestRepaint();
            }
            if (cursors[2] > 0) {
                if (fieldIndex == 0 && profile.getSelected(columnIndex) == cursors[2] - 1) {
                    actionPending = false;
                } else {
                    actionPending = true;
                }
            }
            if (nameEditing) {
                if (keyAction == 5) {
                    nameEditing = false;
                    profile.setName(columnIndex, cursors[2] - 1, nameBuffer);
                    setFlag(5, true);
                    keyAction = 0;
                    requestRepaint();
                    return;
                }
                if (handleDigitKey()) {
                    charCycle++;
                    lastKeyCode = 0;
                    requestRepaint();
                    return;
                }
                if (keyAction == 2) {
                    charIndex++;
                    if (charIndex >= Profile.nameLength()) {
                        charIndex = Profile.nameLength() - 1;
                    }
                    charCycle = 0;
                    keyAction = 0;
                    requestRepaint();
                    return;
                }
                if (keyAction == 1) {
                    charIndex--;
                    if (charIndex < 0) {
                        charIndex = 0;
                    }
                    charCycle = 0;
                    keyAction = 0;
                    requestRepaint();
                    return;
                }
            } else {
                if (keyAction == 3) {
                    cursors[2]--;
                    if (cursors[2] < 0) {
                        cursors[2] = (short) Profile.slotCount();
                    }
                    keyAction = 0;
                    requestRepaint();
                    return;
                }
                if (keyAction == 4 && inGame) {
                    showMessage(36, 0, false);
                    keyAction = 0;
                    return;
                }
                if (keyAction == 4 && !inGame) {
                    cursors[2]++;
                    if (cursors[2] > Profile.slotCount()) {
                        cursors[2] = 0;
                    }
                    keyAction = 0;
                    requestRepaint();
                    return;
                }
                if (keyAction == 1) {
                    if (cursors[2] == 0) {
                        columnIndex--;
                        if (columnIndex < 0) {
                            columnIndex = 2;
                        }
                    } else {
                        fieldIndex--;
                        if (fieldIndex == 2) {
                            fieldIndex--;
                        }
                        if (fieldIndex < 0) {
                            fieldIndex = 4;
                        }
                    }
                    keyAction = 0;
                    requestRepaint();
                    return;
                }
                if (keyAction == 2) {
                    if (cursors[2] == 0) {
                        columnIndex++;
                        if (columnIndex > 2) {
                            columnIndex = 0;
                        }
                    } else {
                        fieldIndex++;
                        if (fieldIndex == 2) {
                            fieldIndex++;
                        }
                        if (fieldIndex > 4) {
                            fieldIndex = 0;
                        }
                    }
                    keyAction = 0;
                    requestRepaint();
                    return;
                }
                if (keyAction == 5) {
                    if (cursors[2] > 0) {
                        if (fieldIndex == 0) {
                            profile.setSelected(columnIndex, cursors[2] - 1);
                        } else if (fieldIndex == 1) {
                            nameEditing = true;
                            profile.copyName(columnIndex, cursors[2] - 1, nameBuffer);
                            charIndex = 0;
                            charCycle = 0;
                            setFlag(5, false);
                        } else if (fieldIndex == 3) {
                            int face = profile.getFace(columnIndex, cursors[2] - 1);
                            face++;
                            if (face >= Profile.faceCount()) {
                                face = 0;
                            }
                            profile.setFace(columnIndex, cursors[2] - 1, face);
                        } else if (fieldIndex == 4) {
                            int ai = profile.getAi(columnIndex, cursors[2] - 1);
                            ai++;
                            if (ai >= Profile.aiCount()) {
                                if (columnIndex == 0) {
                                    ai = 0;
                                } else {
                                    ai = 1;
                                }
                            }
                            profile.setAi(columnIndex, cursors[2] - 1, ai);
                        }
                    }
                    keyAction = 0;
                    requestRepaint();
                    return;
                }
                if (consumeKey(8) && !inGame) {
                    if (cursors[2] == 0) {
                        if (columnIndex == 0) {
                            showMessage(34, 1, false);
                        } else {
                            // swaps the two opponents
                            char[] name = new char[Profile.nameLength()];
                            profile.copyName(2, profile.getSelected(2), name);
                            profile.setCurrentName(2, profile.getCurrentName(1));
                            profile.setCurrentName(1, name);
                            int money = profile.getCurrentMoney(2);
                            profile.setCurrentMoney(2, profile.getCurrentMoney(1));
                            profile.setCurrentMoney(1, money);
                            int face = profile.getCurrentFace(2);
                            profile.setCurrentFace(2, profile.getCurrentFace(1));
                            profile.setCurrentFace(1, face);
                            int ai = profile.getCurrentAi(2);
                            profile.setCurrentAi(2, profile.getCurrentAi(1));
                            profile.setCurrentAi(1, ai);
                            columnIndex++;
                            if (columnIndex > 2) {
                                columnIndex = 1;
                            }
                            requestRepaint();
                        }
                        keyAction = 0;
                        return;
                    }
                } else if (consumeKey(9)) {
                    popScreen();
                    requestRepaint();
                }
            }
        }
    }

    public final void commitName() {
        if (nameEditing) {
            nameEditing = false;
            profile.setName(columnIndex, cursors[2] - 1, nameBuffer);
            setFlag(5, true);
            keyAction = 0;
            requestRepaint();
        }
    }

    private void handleHelpMenu() {
        if (keyAction == 3) {
            cursors[1]--;
            if (cursors[1] < 0) {
                cursors[1] = (short) (subMenuItems.length - 1);
            }
            requestRepaint();
        } else if (keyAction == 4) {
            cursors[1]++;
            if (cursors[1] == subMenuItems.length) {
                cursors[1] = 0;
            }
            requestRepaint();
        } else if (consumeSelect(5)) {
            if (cursors[1] == 0) {
                loadRules(true);
                pushScreen(12);
            } else if (cursors[1] == 1) {
                loadDescription(true);
                pushScreen(15);
            } else if (cursors[1] == 2) {
                loadSpecs(true);
                pushScreen(14);
            } else if (cursors[1] == 3) {
                loadAbout(true);
                pushScreen(6);
            }
            requestRepaint();
        } else if (consumeKey(9)) {
            popScreen();
            requestRepaint();
        }
        keyAction = 0;
    }

    private void handleTextPage() {
        if (keyAction == 3) {
            if (cursors[2] - 2 >= 0) {
                cursors[2] -= 2;
            } else {
                cursors[2] = 0;
            }
            if (cursors[2] == 0) {
                setFlag(8, false);
            }
            if (cursors[2] != pageLineCount) {
                setFlag(16, true);
            }
            requestRepaint();
        } else if (keyAction == 4) {
            if (cursors[2] + 2 <= pageLineCount) {
                cursors[2] += 2;
            } else {
                cursors[2] = (short) pageLineCount;
            }
            if (cursors[2] != 0) {
                setFlag(8, true);
            }
            if (cursors[2] == pageLineCount) {
                setFlag(16, false);
            }
            requestRepaint();
        }
        if (consumeKey(9)) {
            popScreen();
            requestRepaint();
            loadRules(false);
        }
        keyAction = 0;
    }

    private void handleSpecs() {
        if (keyAction == 3) {
            if (cursors[2] - 1 >= 0) {
                cursors[2]--;
            } else {
                cursors[2] = 0;
            }
            if (cursors[2] == 0) {
                setFlag(8, false);
            }
            if (cursors[2] != pageLineCount) {
                setFlag(16, true);
            }
            requestRepaint();
        } else if (keyAction == 4) {
            if (cursors[2] + 1 <= pageLineCount - 3) {
                cursors[2]++;
            } else {
                cursors[2] = (short) (pageLineCount - 3);
            }
            if (cursors[2] != 0) {
                setFlag(8, true);
            }
            if (cursors[2] == pageLineCount - 3) {
                setFlag(16, false);
            }
            requestRepaint();
        }
        if (consumeKey(9)) {
            popScreen();
            requestRepaint();
            loadSpecs(false);
        }
        keyAction = 0;
    }

    private void handleOptions() {
        if (subMenuItems != null && subMenuItems.length > 0) {
            if (keyAction == 3) {
                cursors[1]--;
                if (cursors[1] < 0) {
                    cursors[1] = (short) (subMenuItems.length - 1);
                }
                requestRepaint();
            } else if (keyAction == 4) {
                cursors[1]++;
                if (cursors[1] == subMenuItems.length) {
                    cursors[1] = 0;
                }
                requestRepaint();
            } else if (consumeSelect(5)) {
                for (int i = 0; i < optionFlags.length; i++) {
                    if (feedbackFlags[i] && cursors[1] == listIndices[i]) {
                        optionFlags[i] = !optionFlags[i];
                        if (optionFlags[i]) {
                            subMenuStates[listIndices[i]] = 19;
                        } else {
                            subMenuStates[listIndices[i]] = 20;
                        }
                    }
                }
                requestRepaint();
            }
        }
        if (consumeKey(9)) {
            popScreen();
            requestRepaint();
            saveSettings(false);
            listIndices = null;
        }
        keyAction = 0;
    }

    private void handleHallOfFame() {
        if (keyAction == 3) {
            int last;
            if ((last = listIndices.length - Board.visibleRounds()) > 0) {
                cursors[1]--;
                if (cursors[1] < 0) {
                    cursors[1] = 0;
                }
                if (cursors[1] == 0) {
                    setFlag(8, false);
                }
                if (cursors[1] != last) {
                    setFlag(16, true);
                }
                requestRepaint();
            }
        } else if (keyAction == 4) {
            int last;
            if ((last = listIndices.length - Board.visibleRounds()) > 0) {
                cursors[1]++;
                if (cursors[1] >= last) {
                    cursors[1] = (short) last;
                }
                if (cursors[1] != 0) {
                    setFlag(8, true);
                }
                if (cursors[1] == last) {
                    setFlag(16, false);
                }
                requestRepaint();
            }
        } else if (consumeKey(9)) {
            popScreen();
            requestRepaint();
        }
        keyAction = 0;
    }

    private void decayRepeatTimers() {
        synchronized (timers) {
            for (int i = 0; i < timers.length; i++) {
                if (timers[i] > 0) {
                    timers[i]--;
                }
            }
        }
    }

    private void setRepeatTimer(int index, int value) {
        synchronized (timers) {
            timers[index] = value;
        }
    }

    private boolean claimTimer(int index) {
        synchronized (timers) {
            if (timers[index] == 0) {
                timers[index] = -1;
                return true;
            }
            return false;
        }
    }

    private boolean isTimerClaimed(int index) {
        synchronized (timers) {
            if (timers[index] == -1) {
                return true;
            }
            return false;
        }
    }

    private short[] setIconRect(int index) {
        switch (index) {
            case 0:
                spriteRect[0] = 0;
                spriteRect[1] = 0;
                spriteRect[2] = 7;
                spriteRect[3] = 8;
                break;
            case 1:
                spriteRect[0] = 7;
                spriteRect[1] = 0;
                spriteRect[2] = 7;
                spriteRect[3] = 8;
                break;
            case 2:
                spriteRect[0] = 14;
                spriteRect[1] = 0;
                spriteRect[2] = 7;
                spriteRect[3] = 8;
                break;
            case 3:
                spriteRect[0] = 21;
                spriteRect[1] = 0;
                spriteRect[2] = 7;
                spriteRect[3] = 8;
                break;
            case 4:
                spriteRect[0] = 28;
                spriteRect[1] = 0;
                spriteRect[2] = 6;
                spriteRect[3] = 8;
                break;
            case 5:
                spriteRect[0] = 34;
                spriteRect[1] = 0;
                spriteRect[2] = 6;
                spriteRect[3] = 8;
                break;
            case 6:
                spriteRect[0] = 46;
                spriteRect[1] = 0;
                spriteRect[2] = 7;
                spriteRect[3] = 8;
                break;
            case 7:
                spriteRect[0] = 60;
                spriteRect[1] = 0;
                spriteRect[2] = 6;
                spriteRect[3] = 8;
                break;
            case 8:
                spriteRect[0] = 53;
                spriteRect[1] = 0;
                spriteRect[2] = 7;
                spriteRect[3] = 8;
                break;
            case 9:
                spriteRect[0] = 0;
                spriteRect[1] = 8;
                spriteRect[2] = 10;
                spriteRect[3] = 9;
                break;
            case 10:
                spriteRect[0] = 9;
                spriteRect[1] = 8;
                spriteRect[2] = 11;
                spriteRect[3] = 9;
                break;
            case 11:
                spriteRect[0] = 20;
                spriteRect[1] = 8;
                spriteRect[2] = 9;
                spriteRect[3] = 9;
                break;
            case 12:
                spriteRect[0] = 29;
                spriteRect[1] = 8;
                spriteRect[2] = 9;
                spriteRect[3] = 9;
                break;
            case 13:
                spriteRect[0] = 38;
                spriteRect[1] = 8;
                spriteRect[2] = 8;
                spriteRect[3] = 9;
                break;
            case 14:
                spriteRect[0] = 66;
                spriteRect[1] = 0;
                spriteRect[2] = 40;
                spriteRect[3] = 23;
                break;
            case 15:
                spriteRect[0] = 59;
                spriteRect[1] = 8;
                spriteRect[2] = 6;
                spriteRect[3] = 8;
                break;
            case 16:
                spriteRect[0] = 40;
                spriteRect[1] = 0;
                spriteRect[2] = 6;
                spriteRect[3] = 8;
                break;
            case 17:
                spriteRect[0] = 51;
                spriteRect[1] = 8;
                spriteRect[2] = 8;
                spriteRect[3] = 8;
                break;
            default:
                break;
        }
        return spriteRect;
    }

    private short[] setLabelRect(int index) {
        switch (index) {
            case 0:
                spriteRect[0] = 0;
                break;
            case 1:
                spriteRect[0] = 10;
                break;
            case 2:
                spriteRect[0] = 20;
                break;
            case 3:
                spriteRect[0] = 30;
                break;
            default:
                break;
        }
        spriteRect[1] = 0;
        spriteRect[2] = 10;
        spriteRect[3] = 12;
        return spriteRect;
    }

    private short[] setBigIconRect(int index) {
        switch (index) {
            case 0:
                spriteRect[0] = 0;
                spriteRect[1] = 0;
                spriteRect[2] = 78;
                break;
            case 1:
                spriteRect[0] = 0;
                spriteRect[1] = 14;
                spriteRect[2] = 114;
                break;
            case 2:
                spriteRect[0] = 58;
                spriteRect[1] = 112;
                spriteRect[2] = 42;
                break;
            case 3:
                spriteRect[0] = 0;
                spriteRect[1] = 42;
                spriteRect[2] = 56;
                break;
            case 4:
                spriteRect[0] = 112;
                spriteRect[1] = 70;
                spriteRect[2] = 53;
                break;
            case 5:
                spriteRect[0] = 78;
                spriteRect[1] = 0;
                spriteRect[2] = 46;
                break;
            case 6:
                spriteRect[0] = 0;
                spriteRect[1] = 56;
                spriteRect[2] = 87;
                break;
            case 7:
                spriteRect[0] = 0;
                spriteRect[1] = 70;
                spriteRect[2] = 112;
                break;
            case 8:
                spriteRect[0] = 88;
                spriteRect[1] = 84;
                spriteRect[2] = 48;
                break;
            case 9:
                spriteRect[0] = 0;
                spriteRect[1] = 84;
                spriteRect[2] = 88;
                break;
            case 10:
                spriteRect[0] = 56;
                spriteRect[1] = 28;
                spriteRect[2] = 57;
                break;
            case 11:
                spriteRect[0] = 0;
                spriteRect[1] = 28;
                spriteRect[2] = 56;
                break;
            case 12:
                spriteRect[0] = 0;
                spriteRect[1] = 112;
                spriteRect[2] = 58;
                break;
            case 13:
                spriteRect[0] = 0;
                spriteRect[1] = 98;
                spriteRect[2] = 77;
                break;
            case 14:
                spriteRect[0] = 113;
                spriteRect[1] = 28;
                spriteRect[2] = 51;
                break;
            case 15:
                spriteRect[0] = 98;
                spriteRect[1] = 126;
                spriteRect[2] = 58;
                break;
            case 16:
                spriteRect[0] = 56;
                spriteRect[1] = 42;
                spriteRect[2] = 65;
                break;
            case 17:
                spriteRect[0] = 77;
                spriteRect[1] = 98;
                spriteRect[2] = 61;
                break;
            case 18:
                spriteRect[0] = 0;
                spriteRect[1] = 126;
                spriteRect[2] = 98;
                break;
            case 19:
                spriteRect[0] = 136;
                spriteRect[1] = 84;
                spriteRect[2] = 25;
                break;
            case 20:
                spriteRect[0] = 124;
                spriteRect[1] = 0;
                spriteRect[2] = 35;
                break;
            case 21:
                spriteRect[0] = 114;
                spriteRect[1] = 14;
                spriteRect[2] = 39;
                break;
            case 22:
                spriteRect[0] = 87;
                spriteRect[1] = 56;
                spriteRect[2] = 72;
                break;
            default:
                break;
        }
        spriteRect[3] = 14;
        return spriteRect;
    }

    private short[] setSmallIconRect(int index) {
        switch (index) {
            case 0:
                spriteRect[0] = 0;
                spriteRect[1] = 0;
                spriteRect[2] = 9;
                spriteRect[3] = 10;
                break;
            case 1:
                spriteRect[0] = 9;
                spriteRect[1] = 0;
                spriteRect[2] = 11;
                spriteRect[3] = 10;
                break;
            case 2:
                spriteRect[0] = 20;
                spriteRect[1] = 0;
                spriteRect[2] = 13;
                spriteRect[3] = 10;
                break;
            case 3:
                spriteRect[0] = 33;
                spriteRect[1] = 0;
                spriteRect[2] = 15;
                spriteRect[3] = 10;
                break;
            case 4:
                spriteRect[0] = 0;
                spriteRect[1] = 10;
                spriteRect[2] = 13;
                spriteRect[3] = 10;
                break;
            case 5:
                spriteRect[0] = 13;
                spriteRect[1] = 10;
                spriteRect[2] = 13;
                spriteRect[3] = 10;
                break;
            case 6:
                spriteRect[0] = 26;
                spriteRect[1] = 10;
                spriteRect[2] = 9;
                spriteRect[3] = 10;
                break;
            case 7:
                spriteRect[0] = 35;
                spriteRect[1] = 10;
                spriteRect[2] = 9;
                spriteRect[3] = 10;
                break;
            case 8:
                spriteRect[0] = 44;
                spriteRect[1] = 10;
                spriteRect[2] = 4;
                spriteRect[3] = 10;
                break;
            case 9:
                spriteRect[0] = 48;
                spriteRect[1] = 10;
                spriteRect[2] = 4;
                spriteRect[3] = 10;
                break;
            case 10:
                spriteRect[0] = 52;
                spriteRect[1] = 11;
                spriteRect[2] = 7;
                spriteRect[3] = 4;
                break;
            case 11:
                spriteRect[0] = 52;
                spriteRect[1] = 15;
                spriteRect[2] = 7;
                spriteRect[3] = 4;
                break;
            default:
                break;
        }
        return spriteRect;
    }
}
