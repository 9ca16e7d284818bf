/*
 * Runs a top-down driving game on an MIDP GameCanvas. A thread started by start() loops in run(),
 * and each pass draws one of four screens: the typed-out mission dialog, the live road scene
 * through updateGame and paintHud, the win screen, or the game-over name entry. It then sleeps out
 * the rest of frameDelay. Layers, cars, pickups, the obstacle and the bullet come from
 * SpriteFactory and live in fields that updateGame, the collision helpers and keyPressed all read
 * and write. keyPressed fires the bullet, builds the player name from keypad letter groups, and
 * opens a high-score Alert whose commandAction saves the score. The midlet's play count drops by
 * one on construction and rises by 30 in onSmsSent.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * Runnable drives the frame loop thread, CommandListener receives the Yes/No commands of the score
 * Alert, and PurchaseListener receives onSmsSent from the SmsSender started by the buy prompt.
 */
public final class DragonGameCanvas extends GameCanvas
        implements PurchaseListener, Runnable, CommandListener {

    /**
     * The current level's side and floor tiled layers. loadLevel replaces them, updateGame moves
     * them down by twice scrollSpeed and snaps them back to Y 0 past their wrap limits, and the
     * side layers also block steering and cause scrapes.
     */
    private TiledLayer leftLayer;
    private TiledLayer rightLayer;
    private TiledLayer floorLayer;
    private SpriteFactory spriteFactory;
    /**
     * Holds the level layers that the SpriteFactory addLevelN methods put in. paintHud sets its
     * view window around the player before painting it.
     */
    private LayerManager layerManager;
    /**
     * Target frame length in milliseconds, used by the sleep at the end of each pass in run. It is
     * 35 unless the constructor lowers it to 20.
     */
    private int frameDelay = 35;
    /**
     * Frame count toward the next score/time tick. Starting at 99 means the first gameplay frame
     * already passes the check against 50, so the first tick happens at once and later ticks come
     * every 51 frames.
     */
    private int scoreTicks = 99;
    /**
     * Top-left corner of the LayerManager view window, recomputed in every paintHud call. The boss
     * health bar subtracts viewX and viewY to turn the boss's world position into screen pixels.
     */
    private int viewX = 0;
    /**
     * Per-car counters for the wreck animation: a car in state 10 steps to its next frame each
     * time its counter reaches a multiple of 5.
     */
    private int[] frameTimers = new int[5];
    private int deathCount = 0;
    private int viewY = 0;
    /**
     * A draw of 0..11 from pickRandomIndex. Dividing by 3 gives a lane slot 0..3, and dividing by
     * 4 gives an obstacle type 0..2. For example, 7 selects lane slot 2 and obstacle type 1.
     */
    private int randomIndex;
    /**
     * Frames each car's spark has been shown. checkEnemyCollision parks the spark at (1000,1000)
     * once its count passes 15, so a spark lasts 16 frames.
     */
    private int[] hitTimers = new int[4];
    /**
     * Index 0..7 into carImages, redrawn for every respawned car.
     */
    private int randomImageIndex = 0;
    /**
     * Road speed from 0 to 6. It ramps up by one every sixth frame unless DOWN is held, and drops
     * by 3 on side-1 bumps and by 1 every fourth braking frame. The layer scroll uses it doubled,
     * car drift uses it directly, and steering uses it halved.
     */
    private int scrollSpeed = 0;
    /**
     * Braking frame counter: one unit of speed is removed each time it passes 3.
     */
    private int speedTicks = 0;
    private boolean brakeHeld = false;
    /**
     * Frames since the last automatic speed increase.
     */
    private int frameCounter = 0;
    /**
     * Mission number starting at 1. It selects the layers, dialog lines, bossDamage and lane
     * slots. Past 6, loadLevel raises the won flag.
     */
    private int level = 1;
    /**
     * Counter reset to 0 by a shot. While it is below 40, updateGame adds two per frame and the
     * bullet flies, so a shot travels about 20 frames. keyPressed needs a value above 50 before
     * the next shot. The starting 500 allows an immediate first shot.
     */
    private int shotCooldown = 500;
    /**
     * Frames between player wreck animation steps after health falls below 1; the player advances
     * a frame when it passes 4.
     */
    private int animTicks = 0;
    /**
     * Lane X positions for car, pickup and boss respawns on the lower levels, indexed by
     * randomIndex / 3. updateGame writes the same four values again on every car pass, so they
     * cannot drift.
     */
    private int[] spawnXLow = new int[4];
    /**
     * Per-car state for enemies 0..3, read by the movement switch in updateGame; index 3 is the
     * boss.
     */
    private int[] carStates = new int[5];
    /**
     * Frames a car has spent in a push state 1..6; once the count passes 10, the car returns to
     * state 0 with its straight frame.
     */
    private int[] stateTimers = new int[5];
    /**
     * Wrap limits per layer. Only indices 1 and 4 are written, by resetWrapLimits, and a layer
     * whose Y passes its limit snaps back to 0, which makes the road look endless.
     */
    private int[] leftWrapY = new int[10];
    private int[] rightWrapY = new int[10];
    private int[] floorWrapY = new int[10];
    /**
     * Boss wrecks needed to clear the level: 3 on level 1, then one more for each later level.
     */
    private int requiredCount = 3;
    /**
     * Boss wrecks so far on this level, drawn on the HUD as hitCount/requiredCount. It is compared
     * for equality with requiredCount at the start of each updateGame.
     */
    private int hitCount = 0;
    /**
     * Player health, which is also the width in pixels of the red bar at X 57. It is refilled to
     * 70 on each new level; below 1 the player is shown as wrecked.
     */
    private double health = 70.0;
    private int score = 0;
    private int messageTicks = 0;
    private int textSpeed = 1;
    /**
     * Per-car weave counters. initGame staggers them at 0, 10, 20, 30 and 40 so the cars start
     * weaving at different moments, and any car-to-car bump from checkEnemyHit sets the bumping
     * car's counter back to 0.
     */
    private int[] weaveTimers = new int[6];
    /**
     * Health lost each time a live non-boss car's probe touches the player.
     */
    private double damagePerHit = 1.0;
    /**
     * Condition of the frame loop in run. keyPressed clears it on Back during play and when the
     * name is confirmed, and the thread then ends after its current pass.
     */
    private boolean running = true;
    /**
     * Indexed by probe side 1..6; index 0 is never used. Player probes set or clear a side,
     * car-to-car probes set the opposite side, and updateGame reads the flags to choose a push
     * state for a car in state 0.
     */
    private boolean[] collisionFlags = new boolean[10];
    /**
     * Marks a car as wrecked by the bullet, the obstacle or the boss's zero health. While it is
     * set, updateGame forces state 10. It is cleared when the car respawns.
     */
    private boolean[] pendingHit = new boolean[5];
    /**
     * True while the mission dialog runs. Gameplay updates, the score and time tick, and firing
     * all wait until startLevel clears it.
     */
    private boolean inDialog = false;
    /**
     * Reskins for respawned cars, loaded from /d/0.png to /d/7.png; the last two slots stay empty.
     */
    private Image[] carImages = new Image[10];
    /**
     * Image given back to the boss when it respawns after a wreck, replacing wreckImage.
     */
    private Image bossNormalImage;
    /**
     * Arrow beside the player that blinks while the boss bar is shown and points up or down toward
     * the boss.
     */
    private Sprite indicatorArrow;
    private int arrowDownY;
    private int arrowUpY;
    /**
     * 0 for no steering, 1 for left, 2 for right. A key press sets it, and it is cleared by any
     * player collision probe hit or six frames after the last press.
     */
    private int moveDirection = 0;
    private int moveTimer = 0;
    /**
     * A 21-wide image for wrecked cars and the wrecked player. Many checks test for a width above
     * 40, so carrying this image is what marks a sprite as wrecked.
     */
    private Image wreckImage;
    /**
     * HUD background drawn at the screen's top-left on every paintHud call.
     */
    private Image infoImage;
    /**
     * Sheet for shotsIcon, cut into 7x7 frames.
     */
    private Image spriteSheet;
    private Sprite player;
    private Sprite[] enemies;
    private Sprite[] obstacles = new Sprite[3];
    private Sprite bullet;
    private Sprite[] hitEffects = new Sprite[5];
    private Sprite obstacle;
    /**
     * Its frame index counts the shots used on this level: 0 at level start, and firing stops at
     * 2.
     */
    private Sprite shotsIcon;
    private Sprite repairPickup;
    private Sprite ammoPickup;
    /**
     * Owner of the play count, the Display used to switch screens, and the memory field checked in
     * the constructor.
     */
    private SunnetMIDlet midlet;
    private int blinkTicks = 0;
    /**
     * Controls both the boss health bar and the player's arrow. It is cleared when the boss is
     * wrecked and set again when the boss respawns or a level starts.
     */
    private boolean healthBarVisible = true;
    /**
     * Set by loadLevel once level exceeds 6. run then shows the win screen and sets gameOver after
     * 21 frames.
     */
    private boolean won = false;
    /**
     * Lets loadLevel build layers once per level. updateGame sets it again after a level is
     * cleared, so the next startLevel loads the new layers.
     */
    private boolean needsLoad = true;
    /**
     * Boss health from 40 down, which is also the width in pixels of the boss bar. When run finds
     * it at 0 or below, it wrecks the boss.
     */
    private int bossHealth = 40;
    /**
     * A draw of 0..9 shared by every car. updateGame reads only its parity: even drifts right, odd
     * drifts left.
     */
    private int weaveDirection;
    /**
     * Countdown that starts at 70 and loses one on each 51-frame tick while the player is live. At
     * 0 or below, run sets health to 0.
     */
    private int timeLeft = 70;
    /**
     * Lane X positions used instead of spawnXLow on later levels. Only indices 0..3 are set,
     * matching randomIndex / 3.
     */
    private int[] spawnXHigh = new int[5];
    /**
     * Steering permission. Every player probe in checkEnemyCollision sets or clears it, and a
     * stalled car clears it for part of the stall.
     */
    private boolean canMove = true;
    /**
     * Switches run to the name entry screen and changes what the soft keys and the middle key do
     * in keyPressed.
     */
    private boolean gameOver = false;
    /**
     * Per-car frame count while the car is in stall state 11.
     */
    private int[] stallTimers = new int[6];
    /**
     * Boss health lost per boss probe contact, set on every frame by level: 5, 4, 3, 3, 2, 4, 3, 3
     * for levels 1 to 8.
     */
    private int bossDamage = 5;
    /**
     * Height in pixels of the green dialog panel. It grows 16 per frame and is capped at the
     * screen height, and the skip key works only once the panel is full.
     */
    private int panelHeight = 0;
    /**
     * The part of currentLine typed so far. On screens wider than 220 the speaker prefix is cut
     * off.
     */
    private String visibleText = "";
    /**
     * Index of the current line in the level's dialog array. It advances when a line finishes
     * typing, and startLevel resets it to 0.
     */
    private int textIndex = 0;
    private int[] laneStates2 = new int[6];
    /**
     * Four-frame portrait of the current speaker, built each dialog frame from /d/bb.png or
     * /d/boss.png on screens wider than 128.
     */
    private Sprite dialogPortrait;
    /**
     * typeTicks counts dialog frames, and every third one moves typeFrame through 0..3 to animate
     * the portrait.
     */
    private int typeTicks = 0;
    private int typeFrame = 0;
    /**
     * Committed part of the name typed on the game-over screen; at most 10 characters are accepted
     * by the key handler.
     */
    private String playerName = "";
    /**
     * Byte form of visibleText for VietnameseTextRenderer. It is one byte longer than the text.
     */
    private byte[] encodedText;
    /**
     * Letter still cycling under the last key pressed. It is shown after playerName and committed
     * when another key is pressed.
     */
    private String nameLetter = "";
    /**
     * Letter key (2..9) that produced nameLetter, so a repeated press of the same key steps the
     * letter instead of committing it. A space resets it to 0.
     */
    private int lastKeyGroup;
    private int gameOverTicks = 0;
    /**
     * Frames shown on the wreck or win screen. Once it passes 20, gameOver is set.
     */
    private int overTicks = 0;
    /**
     * Level 1 dialog. A line that starts with B selects the bb portrait, and any other line
     * selects the boss portrait. The speaker prefix is cut at a fixed index, 4 or 9.
     */
    private String[] introLines = new String[]{
        "Đại tá : Cậu biết Dragon chứ      ",
        "BB : Vâng có   ",
        "Đại tá : Có tin này cho cậu đây    ",
        "Đại tá : Băng Dragon sẽ thực hiện hàng loạt các vụ buôn lậu trên toàn quốc     ",
        "Đại tá : Tôi muốn cậu tóm gọn trước khi  chúng  kịp gây án     ",
        "Đại tá : Đợi ở đường Cover , Cậu sẽ thấy bọn chúng đi qua     ",
        "BB : Vâng thưa ngài    "
    };
    /**
     * Dialog for level 2, read by the case 2 branch in run; the other arrays follow the same
     * pattern for their levels.
     */
    private String[] level2Lines = new String[]{
        "Đại tá : Rất tốt , Dragon đã bắt đầu hành động   ",
        "Đại tá : Chúng sẽ đưa hàng chạy qua Falcon , đó là bãi biển đông người . Hãy cẩn thận  ",
        "BB : Tôi sẽ tóm gọn bọn chúng ",
        "Đại tá : Chúc cậu may mắn "
    };
    private String[] level3Lines = new String[]{
        "Đại tá : Tôi vừa nhận được tin",
        "Đại tá : Chúng sẽ vượt qua Mexico để nhận hàng trắng",
        "Đại tá : Hãy xuất phát ngay bây giờ  "
    };
    private String[] level4Lines = new String[]{
        "BB : Vâng tôi nghe đây !",
        "Đại tá :  Xin lỗi đã phá vỡ  giấc ngủ của câu",
        "Đại tá :  Dragon sẽ chuyển hàng ngay trong đêm nay",
        "BB : Vậy tôi sẽ lại phải đi ",
        "Đại tá : Đừng lo ngày mai cậu sẽ được nghỉ bù .",
        "Đại tá : Tạm biệt",
        "BB : Tạm biệt Đại tá .."
    };
    private String[] level5Lines = new String[]{
        "Đại tá :  8h tối nay, chúng sẽ giao hàng ở cầu Jone, tôi muốn tóm gọn bọn chúng",
        "BB :Đừng lo, tôi biết phải  làm  thế  nào ",
        "Đại tá : Hay truy đuổi quyết  liệt   vào  cho  tôi ",
        "Đại tá : Đường hẹp đi cẩn thận đấy",
        "Đại tá : Go go go ...."
    };
    private String[] level6Lines = new String[]{
        "Đại tá : Chúng đang chuẩn bị tẩu thoát cùng số hàng",
        "Đại tá : Không để  chúng biến mất trên mũi chúng ta ",
        "Đại tá : Đây là nhiệm vụ cuối cùng của anh",
        "Đại tá : Cố gắng lên nha .",
        "BB : Vâng thưa sếp.",
        "Đại tá : Đại lộ Javie hành động",
        "BB : Chúng sẽ không thoát được đâu thưa đại tá"
    };
    private String[] level7Lines = new String[]{
        "Đại tá : Rất tốt anh đã hoàn thành nhiệm vụ",
        "Đại tá : Hay về nghỉ ngơi đi nhé",
        "BB : Vâng cám ơn sếp"
    };
    private String[] level8Lines = new String[]{
        "Đại tá : Đây là nhiệm vụ cuối cùng của anh",
        "Đại tá : Cố gắng lên nha .",
        "BB : Vâng thưa sếp."
    };
    /**
     * Dialog line being typed and the count of its characters shown so far; charIndex grows by one
     * per frame.
     */
    private String currentLine = "";
    private int charIndex = 0;
    private Image portraitImage;
    /**
     * While true, paintHud draws the buy prompt instead of Back, and keyPressed sends the purchase
     * SMS on the left soft key.
     */
    private boolean showBuyPrompt = false;
    /**
     * Created on the first name confirmation and reused. commandAction tells Yes from No by
     * comparing the references.
     */
    private Command yesCommand;
    private Command noCommand;
    private Alert confirmAlert;
    /**
     * Title and question of the high-score Alert: English for languageIndex 0, Vietnamese for 1.
     */
    private static String compareMessage = "Do you want to compare yours score with other? (SMS: 5000VND)";
    private static String compareMessageVi = "Bạn có muốn so sánh kỷ lục với người khác? (SMS: 5000VND)";
    private static String updateTitle = "Update HighScore";
    private static String updateTitleVi = "Cập nhật điểm cao";
    /**
     * Question paintHud draws while showBuyPrompt is set.
     */
    private static String buyTurnsMessage = "Bạn đã hết lượt chơi. Bạn có muốn mua thêm 30 lượt chơi nữa không? \nGiá: 15.000VND";

    /**
     * Builds the game in full-screen mode, uses up one play from the midlet's count (never below
     * 0), and loads the first level.
     */
    public DragonGameCanvas(SunnetMIDlet midlet) {
        // Passing false keeps key events enabled, so keyPressed still receives presses for firing
        // and name entry alongside the polling of getKeyStates.
        super(false);
        this.setFullScreenMode(true);
        this.midlet = midlet;
        // Decrement times
        if (this.midlet.getTimes() > 0) {
            this.midlet.setTimes(this.midlet.getTimes() - 1);
        }
        // initGame needs this.midlet already set, because the HUD later reads the play count
        // through it.
        this.initGame();

        // Only a memory value of exactly 512000 shortens the frame to 20 ms; any other value keeps
        // 35.
        if (midlet.memory == 512000) {
            frameDelay = 20;
        }

    }

    /**
     * While set, the HUD shows the buy prompt, steering and firing are blocked, and the left soft
     * key sends the purchase SMS.
     */
    public final void setShowBuyPrompt(boolean show) {
        this.showBuyPrompt = show;
    }

    /**
     * Loads the images, sprites and first-level layers, then places the first spawns. Each load
     * has its own try so that one missing resource does not stop the rest. The first block must
     * run first, because the later steps use its spriteFactory, enemies array and layerManager.
     */
    private void initGame() {
        // Starting in dialog mode means the first frames of run show the level 1 briefing before
        // any gameplay update.
        inDialog = true;
        try {
            // Fills the wrap limits before any scrolling reads them.
            resetWrapLimits();
            // Lane slots: spawnXLow is used for the lower levels and spawnXHigh for the later
            // ones. randomIndex / 3 maps the draws 0..11 onto the slots 0..3.
            this.spawnXLow[0] = 182;
            this.spawnXLow[1] = 220;
            this.spawnXLow[2] = 250;
            this.spawnXLow[3] = 305;
            this.spawnXHigh[0] = 175;
            this.spawnXHigh[1] = 241;
            this.spawnXHigh[2] = 175;
            this.spawnXHigh[3] = 241;
            this.carStates[0] = 0;
            this.carStates[1] = 0;
            this.carStates[2] = 0;
            this.carStates[3] = 0;
            // Resources come from the /d/ folder of the MIDlet jar; a missing file throws
            // IOException and the rest of this block is skipped.
            this.bossNormalImage = Image.createImage("/d/12.png");
            this.infoImage = Image.createImage("/d/view info.png");
            this.spriteSheet = Image.createImage("/d/12345.png");
            // Each 7x7 frame of the sheet becomes one frame of the shots counter.
            this.shotsIcon = new Sprite(this.spriteSheet, 7, 7);
            // Seven slots are allocated, but 0..2 are ordinary cars, 3 is the boss, and every loop
            // covers only 0..3.
            this.enemies = new Sprite[7];
            this.spriteFactory = new SpriteFactory();
            this.obstacle = this.spriteFactory.createFirstObstacle();
            this.ammoPickup = this.spriteFactory.createAmmoPickup();
            this.repairPickup = this.spriteFactory.createRepairPickup();
            // Created here because loadLevel adds the level layers to it.
            this.layerManager = new LayerManager();
        } catch (IOException e) {
        }

        try {
            // Must follow the creation of the enemies array, because it fills slots 0..3.
            this.loadSprites();
        } catch (IOException e) {
        }

        try {
            this.wreckImage = Image.createImage("/d/trungdan.png");
        } catch (IOException e) {
        }

        // One obstacle of each type, kept apart from the obstacle field that actually moves in
        // play.
        this.obstacles[0] = this.spriteFactory.createFirstObstacle();
        this.obstacles[1] = this.spriteFactory.createSecondObstacle();
        this.obstacles[2] = this.spriteFactory.createThirdObstacle();
        this.indicatorArrow = this.spriteFactory.createIndicatorArrow();

        // Runs for i from 0 to 7. Every pass loads /d/i.png into carImages, and the first five
        // passes also set a lane state and a staggered weave timer of i * 10. Each image failure
        // is swallowed individually.
        for (int i = 0; i < 8; i++) {
            try {
                if (i < 5) {
                    this.laneStates2[i] = 0;
                    this.weaveTimers[i] = i * 10;
                }

                this.carImages[i] = Image.createImage("/d/" + i + ".png");
            } catch (Exception e) {
            }
        }

        try {
            // needsLoad is still true here, so level 1's layers are built and added now.
            this.loadLevel();
        } catch (IOException e) {
        }

        this.pickRandomIndex();
        // Rest positions for the arrow: 5 px below the player's bottom edge and 5 px above its top
        // edge. paintHud recomputes both every frame.
        this.arrowDownY = this.player.getY() + this.player.getHeight() + 5;
        this.arrowUpY = this.player.getY() - this.indicatorArrow.getHeight() - 5;
        // A fresh draw, so the repair pickup's lane does not depend on the first draw.
        this.pickRandomIndex();
        // From level 5, repairPickup starts at a spawnXHigh slot above the view.
        if (level > 4) {
            this.repairPickup.setPosition(this.spawnXHigh[this.randomIndex / 3], -100);
        }
    }

    /**
     * Builds the current level's three tiled layers and adds them to layerManager, at most once
     * per needsLoad. Levels 5, 6 and 7 reuse the side layers of levels 1, 2 and 3 with their own
     * floors, and any other level leaves the layers unchanged. For example, level 5 takes the
     * level-1 right and left layers and the level-5 floor.
     */
    private void loadLevel() throws IOException {
        // This check runs before the load, so won is raised on the same call that sees the higher
        // level.
        if (this.level > 6) {
            this.won = true;
        }

        if (this.needsLoad) {
            // Cleared before building, so the layers are built at most once per level however
            // often this method is called.
            this.needsLoad = false;
            switch (this.level) {
                case 1:
                    this.rightLayer = this.spriteFactory.createLevel1RightLayer();
                    this.leftLayer = this.spriteFactory.createLevel1LeftLayer();
                    this.floorLayer = this.spriteFactory.createLevel1FloorLayer();
                    // Each addLevelN call puts that level's layers into layerManager; updateGame
                    // removes the old layers before the next load.
                    spriteFactory.addLevel1Layers(this.layerManager);
                    return;
                case 2:
                    this.rightLayer = this.spriteFactory.createLevel2RightLayer();
                    this.leftLayer = this.spriteFactory.createLevel2LeftLayer();
                    this.floorLayer = this.spriteFactory.createLevel2FloorLayer();
                    spriteFactory.addLevel2Layers(this.layerManager);
                    return;
                case 3:
                    this.rightLayer = this.spriteFactory.createLevel3RightLayer();
                    this.leftLayer = this.spriteFactory.createLevel3LeftLayer();
                    this.floorLayer = this.spriteFactory.createLevel3FloorLayer();
                    spriteFactory.addLevel3Layers(this.layerManager);
                    return;
                case 4:
                    this.rightLayer = this.spriteFactory.createLevel4RightLayer();
                    this.leftLayer = this.spriteFactory.createLevel4LeftLayer();
                    this.floorLayer = this.spriteFactory.createLevel4FloorLayer();
                    spriteFactory.addLevel4Layers(this.layerManager);
                    return;
                case 5:
                    this.rightLayer = this.spriteFactory.createLevel1RightLayer();
                    this.leftLayer = this.spriteFactory.createLevel1LeftLayer();
                    this.floorLayer = this.spriteFactory.createLevel5FloorLayer();
                    spriteFactory.addLevel5Layers(this.layerManager);
                    return;
                case 6:
                    this.rightLayer = this.spriteFactory.createLevel2RightLayer();
                    this.leftLayer = this.spriteFactory.createLevel2LeftLayer();
                    this.floorLayer = this.spriteFactory.createLevel6FloorLayer();
                    spriteFactory.addLevel6Layers(this.layerManager);
                    return;
                case 7:
                    this.rightLayer = this.spriteFactory.createLevel3RightLayer();
                    this.leftLayer = this.spriteFactory.createLevel3LeftLayer();
                    this.floorLayer = this.spriteFactory.createLevel7FloorLayer();
                    spriteFactory.addLevel7Layers(this.layerManager);
            }
        }
    }

    /**
     * Creates new sprites for the player, the three cars, the boss, the five sparks (three car
     * sparks, one boss spark and one wall spark) and the bullet. updateGame calls it again on each
     * level change, so the next level starts with fresh sprite objects instead of the old ones
     * carrying wreckImage.
     */
    private void loadSprites() throws IOException {
        this.player = this.spriteFactory.createPlayer();
        this.enemies[0] = this.spriteFactory.createFirstEnemy();
        this.enemies[1] = this.spriteFactory.createSecondEnemy();
        this.enemies[2] = this.spriteFactory.createThirdEnemy();
        this.hitEffects[0] = this.spriteFactory.createFirstHitEffect();
        this.hitEffects[1] = this.spriteFactory.createSecondHitEffect();
        this.hitEffects[2] = this.spriteFactory.createThirdHitEffect();
        this.hitEffects[3] = this.spriteFactory.createBossHitEffect();
        this.hitEffects[4] = this.spriteFactory.createWallHitEffect();
        this.enemies[3] = this.spriteFactory.createBoss();
        this.bullet = this.spriteFactory.createBullet();
    }

    /**
     * Each call starts a new thread running run().
     */
    final void start() {
        new Thread(this).start();
    }

    /**
     * Centres the view window on the player and paints the layers, then draws the HUD on top:
     * background, shots icon, health bar, the wreck text, the boss arrow, the counters, the play
     * count, and either the buy prompt or Back. Its wreck countdown and arrow blink advance once
     * per call, so it runs once per frame from updateGame and on the first dialog frame.
     */
    private void paintHud(Graphics graphics) {
        // The player's left edge is placed at screen X width/2 - 16, and its top a quarter of the
        // screen above the bottom. Narrow screens move the view a further 20 px down. For example,
        // at 320 px high viewY = y - 240 puts the player 240 px down; at 160 px high viewY = y -
        // 100 puts it 100 px down.
        if (this.getWidth() < 220) {
            this.viewX = this.player.getX() - this.getWidth() / 2 + 16;
            this.viewY = this.player.getY() - this.getHeight() + this.getHeight() / 4 + 20;
            this.layerManager.setViewWindow(this.viewX, this.viewY, this.getWidth(), this.getHeight());
        } else {
            this.viewX = this.player.getX() - this.getWidth() / 2 + 16;
            this.viewY = this.player.getY() - this.getHeight() + this.getHeight() / 4;
            this.layerManager.setViewWindow(this.viewX, this.viewY, this.getWidth(), this.getHeight());
        }

        // The view window set above decides what part of the world lands at screen (0,0).
        this.layerManager.paint(graphics, 0, 0);
        graphics.drawImage(this.infoImage, 0, 0, 0);
        this.shotsIcon.setPosition(21, 4);
        this.shotsIcon.paint(graphics);
        graphics.setColor(255, 0, 0);
        // The cast truncates, so 69.5 health draws a 69 px bar. A health value that has gone
        // negative draws no bar.
        graphics.fillRect(57, 4, (int) this.health, 7);
        if (this.health < 1.0) {
            this.scrollSpeed = 0;
            // Swapping in the 21-wide wreckImage drops the player's width to 21, which turns off
            // steering effects, wall scrapes, the arrow and the countdown that test width above
            // 40. After 21 frames below 1 health the game-over screen takes over.
            this.player.setImage(this.wreckImage, 21, 40);
            graphics.setColor(255, 0, 0);
            graphics.drawString("Game Over", this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
            graphics.drawString("$ : " + this.score, this.getWidth() / 2, this.getHeight() / 2 + 35, Graphics.HCENTER | Graphics.TOP);
            // Counts only the frames spent below 1 health; gameOver is raised on the 21st.
            ++this.overTicks;
            if (this.overTicks > 20) {
                this.gameOver = true;
            }
        }

        // The blink counter toggles the arrow every frame for 29 frames, showing it on even
        // counts; at 30 it resets without toggling. A wrecked player, 21 px wide, hides the arrow.
        if (this.healthBarVisible && this.player.getWidth() > 40) {
            ++this.blinkTicks;
            if (this.blinkTicks < 30) {
                if (this.blinkTicks % 2 == 0) {
                    this.indicatorArrow.setVisible(true);
                } else {
                    this.indicatorArrow.setVisible(false);
                }
            } else {
                this.blinkTicks = 0;
            }

            this.arrowDownY = this.player.getY() + this.player.getHeight() + 5;
            this.arrowUpY = this.player.getY() - this.indicatorArrow.getHeight() - 5;
            // The arrow is centred horizontally on the player. It points down (frame 1) when the
            // boss's world Y is greater than the player's, and up (frame 0) otherwise.
            if (this.enemies[3].getY() > this.player.getY()) {
                this.indicatorArrow.setPosition(this.player.getX() + this.player.getWidth() / 2 - this.indicatorArrow.getWidth() / 2, this.arrowDownY);
                this.indicatorArrow.setFrame(1);
            } else {
                this.indicatorArrow.setPosition(this.player.getX() + this.player.getWidth() / 2 - this.indicatorArrow.getWidth() / 2, this.arrowUpY);
                this.indicatorArrow.setFrame(0);
            }
        } else {
            this.indicatorArrow.setVisible(false);
        }

        graphics.setColor(255, 0, 0);
        // Wide screens put the boss counter and timeLeft near the top right. Narrower screens show
        // only the counter, at (20,20).
        if (getWidth() > 220) {
            graphics.drawString("" + hitCount + "/" + requiredCount, getWidth() - 50, 1, 0);
            graphics.drawString("" + timeLeft, getWidth() - 50, 20, 0);
        } else {
            graphics.drawString("" + hitCount + "/" + requiredCount, 20, 20, 0);
        }

        graphics.setColor(255, 0, 0);
        
        // Hiển thị số lượt chơi
        graphics.drawString("Số lượt chơi: " + midlet.getTimes(), 10, 20, 0);

        // Hiển thị câu hỏi: mua thêm bao nhiêu lượt
        if (showBuyPrompt) {
            // Hiển thị câu hỏi ở giữa màn hình
            byte[] buyMessage = new byte[buyTurnsMessage.length()];
            VietnameseTextRenderer.encode(buyTurnsMessage, buyMessage);
            VietnameseTextRenderer.drawTextBox(graphics, buyMessage, 0, buyMessage.length, (byte)0, (byte)1, false, 1, 0, getHeight()/2, getWidth(), getHeight());
            
            // Hiển thị nút "Mua" ở bên trái phía dưới
            byte[] buyText = new byte[3];
            VietnameseTextRenderer.encode("Mua", buyText);
            VietnameseTextRenderer.drawText(graphics, buyText, 0, 3, (byte)0, 1, 20, getHeight() - 20);
            
            // Hiển thị nút "Bỏ qua" ở bên phải phía dưới
            byte[] skipText = new byte[6];
            VietnameseTextRenderer.encode("Bỏ qua", skipText);
            VietnameseTextRenderer.drawText(graphics, skipText, 0, 6, (byte)0, 1, getWidth() - 20, getHeight() - 20);
        } else {
            graphics.setColor(255, 0, 0);
            // Right soft key: during play, keyPressed returns to the main canvas on it.
            graphics.drawString("Back", this.getWidth(), this.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
        }

    }

    /**
     * Draws 0..11 into randomIndex with a new Random each call. Callers divide by 3 for a lane
     * slot or by 4 for an obstacle type.
     */
    private void pickRandomIndex() {
        this.randomIndex = Math.abs(new Random().nextInt()) % 12;
    }

    /**
     * Tests the player against one thin probe rectangle on side 1..6 of enemies[index]. On contact
     * it sets collisionFlags[side], costs the player damagePerHit if the car is a live non-boss,
     * or costs a live boss `bossDamage`. It also moves that car's spark to the probe and locks
     * steering. A miss clears collisionFlags[side] and sets canMove back to true, so the last side
     * checked in a frame decides canMove.
     */
    private void checkEnemyCollision(int index, int side) {
        // Each side defines a different thin probe on the car and tests the player's current
        // collision rectangle against it. collidesWith with false compares rectangles only, not
        // pixels.
        switch (side) {
            case 1:
                // Side 1 is a 10x2 strip along the car's bottom edge, 10 px in from its left. The
                // spark is moved to the same point.
                this.enemies[index].defineCollisionRectangle(10, 40, 10, 2);
                if (this.player.collidesWith(this.enemies[index], false)) {
                    this.hitEffects[index].setPosition(10 + this.enemies[index].getX(), 40 + this.enemies[index].getY());
                    // A width above 40 marks a live 41-wide car. Wrecked cars carry the 21-wide
                    // wreckImage, so touching a wreck does no damage but still pushes and locks
                    // steering.
                    if (this.enemies[index].getWidth() > 40) {
                        if (index != 3) {
                            this.health -= this.damagePerHit;
                        } else {
                            this.bossHealth -= this.bossDamage;
                        }
                    }

                    // Side 1 also bleeds 3 off the scroll speed. At speed 3 or less it instead
                    // takes `bossDamage` off bossHealth, whichever car was touched.
                    this.collisionFlags[side] = true;
                    if (this.scrollSpeed > 3) {
                        this.scrollSpeed -= 3;
                    } else {
                        this.bossHealth -= this.bossDamage;
                    }

                    this.canMove = false;
                    this.moveDirection = 0;
                } else {
                    this.collisionFlags[side] = false;
                    this.canMove = true;
                }
                break;
            case 2:
                // Side 2 is a 2x3 probe on the car's right edge, near the bottom. A player
                // touching it is pushed 3 px further right, and the spark appears 8 px higher than
                // the probe.
                this.enemies[index].defineCollisionRectangle(30, 37, 2, 3);
                if (this.player.collidesWith(this.enemies[index], false)) {
                    if (this.enemies[index].getWidth() > 40) {
                        if (index != 3) {
                            this.health -= this.damagePerHit;
                        } else {
                            this.bossHealth -= this.bossDamage;
                        }
                    }

                    this.hitEffects[index].setPosition(30 + this.enemies[index].getX(), 29 + this.enemies[index].getY());
                    this.player.setPosition(this.player.getX() + 3, this.player.getY());
                    this.collisionFlags[side] = true;
                    this.canMove = false;
                    this.moveDirection = 0;
                } else {
                    this.canMove = true;
                    this.collisionFlags[side] = false;
                }
                break;
            case 3:
                // Side 3 is a 2x3 probe on the right edge near the top. It damages and locks
                // steering without pushing the player.
                this.enemies[index].defineCollisionRectangle(30, 9, 2, 3);
                if (this.player.collidesWith(this.enemies[index], false)) {
                    if (this.enemies[index].getWidth() > 40) {
                        if (index != 3) {
                            this.health -= this.damagePerHit;
                        } else {
                            this.bossHealth -= this.bossDamage;
                        }
                    }

                    this.hitEffects[index].setPosition(30 + this.enemies[index].getX(), 9 + this.enemies[index].getY());
                    this.collisionFlags[side] = true;
                    this.canMove = false;
                    this.moveDirection = 0;
                } else {
                    this.canMove = true;
                    this.collisionFlags[side] = false;
                }
                break;
            case 4:
                // Side 4 is the lower probe on the car's left edge. A player touching it is pushed
                // 3 px further left.
                this.enemies[index].defineCollisionRectangle(9, 29, 2, 3);
                if (this.player.collidesWith(this.enemies[index], false)) {
                    if (this.enemies[index].getWidth() > 40) {
                        if (index != 3) {
                            this.health -= this.damagePerHit;
                        } else {
                            this.bossHealth -= this.bossDamage;
                        }
                    }

                    this.hitEffects[index].setPosition(9 + this.enemies[index].getX(), 29 + this.enemies[index].getY());
                    this.collisionFlags[side] = true;
                    this.canMove = false;
                    this.moveDirection = 0;
                    this.player.setPosition(this.player.getX() - 3, this.player.getY());
                } else {
                    this.canMove = true;
                    this.collisionFlags[side] = false;
                }
                break;
            case 5:
                // Side 5 is the upper probe on the left edge, and it also pushes the player 3 px
                // left.
                this.enemies[index].defineCollisionRectangle(9, 9, 2, 3);
                if (this.player.collidesWith(this.enemies[index], false)) {
                    if (this.enemies[index].getWidth() > 40) {
                        if (index != 3) {
                            this.health -= this.damagePerHit;
                        } else {
                            this.bossHealth -= this.bossDamage;
                        }
                    }

                    this.hitEffects[index].setPosition(9 + this.enemies[index].getX(), 9 + this.enemies[index].getY());
                    this.collisionFlags[side] = true;
                    this.canMove = false;
                    this.moveDirection = 0;
                    this.player.setPosition(this.player.getX() - 3, this.player.getY());
                } else {
                    this.canMove = true;
                    this.collisionFlags[side] = false;
                }
                break;
            case 6:
                // Side 6 is a 2x3 probe just above the car's top edge, so it catches a player
                // running into the car from above. It does not push.
                this.enemies[index].defineCollisionRectangle(10, -1, 2, 3);
                if (this.player.collidesWith(this.enemies[index], false)) {
                    if (this.enemies[index].getWidth() > 40) {
                        if (index != 3) {
                            this.health -= this.damagePerHit;
                        } else {
                            this.bossHealth -= this.bossDamage;
                        }
                    }

                    this.hitEffects[index].setPosition(10 + this.enemies[index].getX(), -1 + this.enemies[index].getY());
                    this.collisionFlags[side] = true;
                    this.canMove = false;
                    this.moveDirection = 0;
                } else {
                    this.canMove = true;
                    this.collisionFlags[side] = false;
                }
        }

        // A wrecked car's spark stays parked off screen, even after a probe contact in this call.
        if (this.pendingHit[index]) {
            this.hitEffects[index].setPosition(1000, 1000);
        }

        // X 1000 marks a parked spark. Any other spark counts frames and is parked again on the
        // 16th.
        if (this.hitEffects[index].getX() != 1000) {
            ++this.hitTimers[index];
            if (this.hitTimers[index] > 15) {
                this.hitTimers[index] = 0;
                this.hitEffects[index].setPosition(1000, 1000);
            }
        }

    }

    /**
     * Advances one gameplay frame. It handles level completion, moves the bullet and pickups,
     * then, for each of the four cars, runs the collision probes, chooses and applies a state,
     * respawns the car if needed, checks the bullet and obstacle, and weaves it. After the last
     * car it pushes the boss back, scrolls the level's layers, ramps the speed and paints through
     * paintHud.
     */
    private void updateGame(Graphics graphics) {
        // Earlier steps leave other rectangles on the player, so each frame restores the 21-wide
        // middle of its 41-px frame before the pickup tests.
        this.player.defineCollisionRectangle(10, 0, 21, 41);
        ++this.frameCounter;
        // Reaching the target advances the level, refills health and time, raises the target by
        // one (3, 4, 5, ...), and resets the shot counter on shotsIcon. The last wreck is
        // cleared so the new boss starts whole and uncounted. The dialog starts at once.
        if (this.hitCount == this.requiredCount) {
            // After the old layers and cars are removed here, needsLoad makes the next startLevel,
            // reached through the dialog that inDialog starts, build the new layers.
            try {
                ++this.level;
                this.inDialog = true;
                this.hitCount = 0;
                this.timeLeft = 70;
                this.health = 70.0;
                ++this.requiredCount;
                this.shotsIcon.setFrame(0);
                this.carStates[3] = 0;
                this.pendingHit[3] = false;
                this.bossHealth = 40;
                this.healthBarVisible = true;
                this.layerManager.remove(this.rightLayer);
                this.layerManager.remove(this.leftLayer);
                this.layerManager.remove(this.floorLayer);
                this.layerManager.remove(this.enemies[0]);
                this.layerManager.remove(this.enemies[1]);
                this.layerManager.remove(this.enemies[2]);
                this.layerManager.remove(this.enemies[3]);
                this.loadSprites();
                this.needsLoad = true;
            } catch (IOException e) {
            }
        }

        // Together with the increment just below, this adds two per frame while the count is under
        // 40, and each such frame the bullet also climbs 3 px here and 3 px again after the if.
        // Once the count reaches 40 the bullet is parked.
        ++this.shotCooldown;
        if (this.shotCooldown < 40) {
            ++this.shotCooldown;
            this.bullet.setPosition(this.bullet.getX(), this.bullet.getY() - 3);
        } else {
            this.bullet.setPosition(1000, 1000);
        }

        this.bullet.setPosition(this.bullet.getX(), this.bullet.getY() - 3);
        // The repair pickup falls at scroll speed, staying fixed on the road like the layers.
        this.repairPickup.setPosition(this.repairPickup.getX(), this.repairPickup.getY() + this.scrollSpeed);
        if (this.ammoPickup.collidesWith(this.rightLayer, false) || this.ammoPickup.collidesWith(this.leftLayer, false)) {
            // An ammoPickup that touches a side layer is parked far to the side and below.
            this.ammoPickup.setPosition(-100, 1000);
        }

        // Once past Y 1000 the ammo is set 500 px above the world origin at a new lane slot, using
        // the high slots from level 5 on.
        if (this.ammoPickup.getY() > 1000) {
            this.pickRandomIndex();
            if (this.level > 4) {
                this.ammoPickup.setPosition(this.spawnXHigh[this.randomIndex / 3], -500);
            } else {
                this.ammoPickup.setPosition(this.spawnXLow[this.randomIndex / 3], -500);
            }
        }

        if (this.player.collidesWith(this.ammoPickup, false)) {
            this.score += 100;
            // The ammo pickup is worth 100 and returns one shot. The pickup is moved 1000 px
            // sideways so it cannot be collected twice.
            if (this.shotsIcon.getFrame() > 0) {
                this.shotsIcon.setFrame(this.shotsIcon.getFrame() - 1);
            }

            this.ammoPickup.setPosition(this.ammoPickup.getX() + 1000, this.ammoPickup.getY());
        }

        // repairPickup falls with the scroll and respawns 500 px above once past Y 1000. Levels
        // below 4 use spawnXLow slots.
        if (this.repairPickup.getY() > 1000) {
            this.pickRandomIndex();
            if (this.level < 4) {
                this.repairPickup.setPosition(this.spawnXLow[this.randomIndex / 3], -500);
            } else {
                this.repairPickup.setPosition(this.spawnXHigh[this.randomIndex / 3], -500);
            }
        }

        if (this.player.collidesWith(this.repairPickup, false)) {
            this.score += 100;
            // The repair pickup gives 5 health only below 65, so health can never exceed the
            // bar's 70.
            if (this.health < 65.0) {
                this.health += 5.0;
            }

            this.repairPickup.setPosition(this.repairPickup.getX() + 1000, this.repairPickup.getY());
        }

        // The two while(true) loops act as one loop over cars 0..3: i grows at the end of each
        // pass, and when it reaches 4 the post-car work runs and the method returns.
        int i = 0;

        while (true) {
            while (true) {
                if (i >= 4) {
                    // On levels 1 to 4, a live boss is lifted 2 px each frame while the player's
                    // full 41x41 box touches the boss's enlarged box, which reaches 30 px left of
                    // and above the boss. From level 5 pushBossAway does the same and also nudges
                    // the boss sideways.
                    if (this.level > 0) {
                        if (this.level < 5) {
                            if (this.enemies[3].getWidth() > 40) {
                                this.player.defineCollisionRectangle(0, 0, 41, 41);
                                this.enemies[3].defineCollisionRectangle(-30, -30, 101, 150);
                                if (this.player.collidesWith(this.enemies[3], false)) {
                                    this.enemies[3].setPosition(this.enemies[3].getX(), this.enemies[3].getY() - 2);
                                }
                            }
                        } else {
                            this.pushBossAway();
                        }
                    }

                    // Limits are written every frame before the switch reads them. Each case snaps
                    // a layer to Y 0 once it is past its limit, then moves all three down by twice
                    // scrollSpeed. At speed 6 that is 12 px a frame, so a layer with the 300 limit
                    // wraps after about 26 frames.
                    this.resetWrapLimits();
                    switch (this.level) {
                        case 1:
                            if (this.rightWrapY[1] < this.rightLayer.getY()) {
                                this.rightLayer.setPosition(this.rightLayer.getX(), 0);
                            }

                            if (this.leftWrapY[1] < this.leftLayer.getY()) {
                                this.leftLayer.setPosition(this.leftLayer.getX(), 0);
                            }

                            if (this.floorWrapY[1] < this.floorLayer.getY()) {
                                this.floorLayer.setPosition(this.floorLayer.getX(), 0);
                            }

                            this.floorLayer.setPosition(this.floorLayer.getX(), this.floorLayer.getY() + (this.scrollSpeed << 1));
                            this.leftLayer.setPosition(this.leftLayer.getX(), this.leftLayer.getY() + (this.scrollSpeed << 1));
                            this.rightLayer.setPosition(this.rightLayer.getX(), this.rightLayer.getY() + (this.scrollSpeed << 1));
                            this.bossDamage = 5;
                            break;
                        case 2:
                            if (this.rightWrapY[1] < this.rightLayer.getY()) {
                                this.rightLayer.setPosition(this.rightLayer.getX(), 0);
                            }

                            if (this.leftWrapY[1] < this.leftLayer.getY()) {
                                this.leftLayer.setPosition(this.leftLayer.getX(), 0);
                            }

                            if (this.floorWrapY[1] < this.floorLayer.getY()) {
                                this.floorLayer.setPosition(this.floorLayer.getX(), 0);
                            }

                            this.floorLayer.setPosition(this.floorLayer.getX(), this.floorLayer.getY() + (this.scrollSpeed << 1));
                            this.leftLayer.setPosition(this.leftLayer.getX(), this.leftLayer.getY() + (this.scrollSpeed << 1));
                            this.rightLayer.setPosition(this.rightLayer.getX(), this.rightLayer.getY() + (this.scrollSpeed << 1));
                            this.bossDamage = 4;
                            break;
                        case 3:
                            if (this.rightWrapY[1] < this.rightLayer.getY()) {
                                this.rightLayer.setPosition(this.rightLayer.getX(), 0);
                            }

                            if (this.leftWrapY[1] < this.leftLayer.getY()) {
                                this.leftLayer.setPosition(this.leftLayer.getX(), 0);
                            }

                            if (this.floorWrapY[1] < this.floorLayer.getY()) {
                                this.floorLayer.setPosition(this.floorLayer.getX(), 0);
                            }

                            this.floorLayer.setPosition(this.floorLayer.getX(), this.floorLayer.getY() + (this.scrollSpeed << 1));
                            this.leftLayer.setPosition(this.leftLayer.getX(), this.leftLayer.getY() + (this.scrollSpeed << 1));
                            this.rightLayer.setPosition(this.rightLayer.getX(), this.rightLayer.getY() + (this.scrollSpeed << 1));
                            this.bossDamage = 3;
                            break;
                        case 4:
                            // Level 4's side layers use the shorter limit of 200, so they wrap
                            // after about 17 frames at full speed, while its floor still uses 225.
                            if (this.rightWrapY[4] < this.rightLayer.getY()) {
                                this.rightLayer.setPosition(this.rightLayer.getX(), 0);
                            }

                            if (this.leftWrapY[4] < this.leftLayer.getY()) {
                                this.leftLayer.setPosition(this.leftLayer.getX(), 0);
                            }

                            if (this.floorWrapY[1] < this.floorLayer.getY()) {
                                this.floorLayer.setPosition(this.floorLayer.getX(), 0);
                            }

                            this.floorLayer.setPosition(this.floorLayer.getX(), this.floorLayer.getY() + (this.scrollSpeed << 1));
                            this.leftLayer.setPosition(this.leftLayer.getX(), this.leftLayer.getY() + (this.scrollSpeed << 1));
                            this.rightLayer.setPosition(this.rightLayer.getX(), this.rightLayer.getY() + (this.scrollSpeed << 1));
                            this.bossDamage = 3;
                            break;
                        case 5:
                            if (this.rightWrapY[1] < this.rightLayer.getY()) {
                                this.rightLayer.setPosition(this.rightLayer.getX(), 0);
                            }

                            if (this.leftWrapY[1] < this.leftLayer.getY()) {
                                this.leftLayer.setPosition(this.leftLayer.getX(), 0);
                            }

                            if (this.floorWrapY[1] < this.floorLayer.getY()) {
                                this.floorLayer.setPosition(this.floorLayer.getX(), 0);
                            }

                            this.floorLayer.setPosition(this.floorLayer.getX(), this.floorLayer.getY() + (this.scrollSpeed << 1));
                            this.leftLayer.setPosition(this.leftLayer.getX(), this.leftLayer.getY() + (this.scrollSpeed << 1));
                            this.rightLayer.setPosition(this.rightLayer.getX(), this.rightLayer.getY() + (this.scrollSpeed << 1));
                            this.bossDamage = 2;
                            break;
                        case 6:
                            if (this.rightWrapY[1] < this.rightLayer.getY()) {
                                this.rightLayer.setPosition(this.rightLayer.getX(), 0);
                            }

                            if (this.leftWrapY[1] < this.leftLayer.getY()) {
                                this.leftLayer.setPosition(this.leftLayer.getX(), 0);
                            }

                            if (this.floorWrapY[1] < this.floorLayer.getY()) {
                                this.floorLayer.setPosition(this.floorLayer.getX(), 0);
                            }

                            this.floorLayer.setPosition(this.floorLayer.getX(), this.floorLayer.getY() + (this.scrollSpeed << 1));
                            this.leftLayer.setPosition(this.leftLayer.getX(), this.leftLayer.getY() + (this.scrollSpeed << 1));
                            this.rightLayer.setPosition(this.rightLayer.getX(), this.rightLayer.getY() + (this.scrollSpeed << 1));
                            this.bossDamage = 4;
                            break;
                        case 7:
                            if (this.rightWrapY[1] < this.rightLayer.getY()) {
                                this.rightLayer.setPosition(this.rightLayer.getX(), 0);
                            }

                            if (this.leftWrapY[1] < this.leftLayer.getY()) {
                                this.leftLayer.setPosition(this.leftLayer.getX(), 0);
                            }

                            if (this.floorWrapY[1] < this.floorLayer.getY()) {
                                this.floorLayer.setPosition(this.floorLayer.getX(), 0);
                            }

                            this.floorLayer.setPosition(this.floorLayer.getX(), this.floorLayer.getY() + (this.scrollSpeed << 1));
                            this.leftLayer.setPosition(this.leftLayer.getX(), this.leftLayer.getY() + (this.scrollSpeed << 1));
                            this.rightLayer.setPosition(this.rightLayer.getX(), this.rightLayer.getY() + (this.scrollSpeed << 1));
                            this.bossDamage = 3;
                            break;
                        case 8:
                            if (this.rightWrapY[1] < this.rightLayer.getY()) {
                                this.rightLayer.setPosition(this.rightLayer.getX(), 0);
                            }

                            if (this.leftWrapY[1] < this.leftLayer.getY()) {
                                this.leftLayer.setPosition(this.leftLayer.getX(), 0);
                            }

                            if (this.floorWrapY[1] < this.floorLayer.getY()) {
                                this.floorLayer.setPosition(this.floorLayer.getX(), 0);
                            }

                            this.floorLayer.setPosition(this.floorLayer.getX(), this.floorLayer.getY() + (this.scrollSpeed << 1));
                            this.leftLayer.setPosition(this.leftLayer.getX(), this.leftLayer.getY() + (this.scrollSpeed << 1));
                            this.rightLayer.setPosition(this.rightLayer.getX(), this.rightLayer.getY() + (this.scrollSpeed << 1));
                            this.bossDamage = 3;
                            break;
                        default:
                            break;
                    }

                    // The counter passes 5 on every sixth frame. Speed then rises by one up to 6,
                    // unless DOWN is held, and the counter restarts.
                    if (this.frameCounter > 5) {
                        if (this.scrollSpeed < 6 && !this.brakeHeld) {
                            ++this.scrollSpeed;
                        }

                        this.frameCounter = 0;
                    }

                    // Painting comes last, so the screen shows the positions computed on this
                    // frame.
                    this.paintHud(graphics);
                    return;
                }

                // For each of the six sides, the player probe runs first. The car's body rectangle
                // is then restored before each car-to-car test, because checkEnemyCollision leaves
                // a small probe rectangle on it.
                for (int side = 1; side < 7; ++side) {
                    this.checkEnemyCollision(i, side);

                    for (int other = 0; other < 4; ++other) {
                        this.enemies[i].defineCollisionRectangle(10, 0, 21, 41);
                        if (i != other) {
                            this.checkEnemyHit(i, other, side);
                        }
                    }
                }

                // Only a car in state 0 takes a new push state. The tests give side 3 priority,
                // then 2, 4, 5, 1 and 6; a car flagged on both sides 3 and 1 in this frame takes
                // state 3.
                if (this.carStates[i] == 0) {
                    if (this.collisionFlags[3]) {
                        this.carStates[i] = 3;
                    } else if (this.collisionFlags[2]) {
                        this.carStates[i] = 2;
                    } else if (this.collisionFlags[4]) {
                        this.carStates[i] = 4;
                    } else if (this.collisionFlags[5]) {
                        this.carStates[i] = 5;
                    } else if (this.collisionFlags[1]) {
                        this.carStates[i] = 1;
                    } else if (this.collisionFlags[6]) {
                        this.carStates[i] = 6;
                    }

                    // A wreck still more than a screen height minus 60 px above the player is sent
                    // to X 10000, far outside every lane.
                    if (this.enemies[i].getWidth() < 41 && this.enemies[i].getY() < this.player.getY() - this.getHeight() + 60) {
                        this.enemies[i].setPosition(10000, this.enemies[i].getY());
                    }
                }

                // A wreck overrides any push state chosen above.
                if (this.pendingHit[i]) {
                    this.carStates[i] = 10;
                }

                // The car's spark animates every frame, whether it is shown or parked.
                this.hitEffects[i].nextFrame();
                // 0 drives on, 1-6 pushed after a bump, 10 wrecked, 11 stalled after a crash
                switch (this.carStates[i]) {
                    case 0:
                        // State 0 drives 3 px up relative to the road. At speed 3 a car holds its
                        // place on screen, slower road speeds let it pull ahead, and at 6 the
                        // player gains 3 px a frame.
                        this.enemies[i].setPosition(this.enemies[i].getX(), this.enemies[i].getY() - 3 + this.scrollSpeed);
                        break;
                    case 10:
                        // The setImage call just below swaps in the 21-wide wreckImage. From the
                        // next frame the car's width is no longer above 40, so this branch does
                        // not fire again. Each boss wreck adds one to hitCount and 500 to score.
                        // Moving the image swap elsewhere would let the count climb every frame.
                        if (this.enemies[3].getWidth() > 40 && i == 3) {
                            ++this.hitCount;
                            this.score += 500;
                        }

                        this.enemies[i].setImage(this.wreckImage, 21, 40);
                        this.enemies[i].setPosition(this.enemies[i].getX(), this.enemies[i].getY() + this.scrollSpeed);
                        ++this.frameTimers[i];
                        if (this.frameTimers[i] % 5 == 0) {
                            this.frameTimers[i] = 0;
                            this.enemies[i].nextFrame();
                        }
                        break;
                    // A stall lasts 91 frames. Steering is locked from count 51 to 79, and at 91
                    // the car and steering are released. The probes run again here so that contact
                    // during the stall still costs health and pushes.
                    case 11:
                        ++this.stallTimers[i];
                        if (this.stallTimers[i] > 50 && this.stallTimers[i] < 80) {
                            this.canMove = false;
                        }

                        if (this.stallTimers[i] > 90) {
                            this.canMove = true;
                            this.carStates[i] = 0;
                            this.stallTimers[i] = 0;
                        }

                        this.enemies[i].setFrame(0);
                        this.enemies[i].setPosition(this.enemies[i].getX(), this.enemies[i].getY() + this.scrollSpeed);

                        for (int side = 1; side < 7; ++side) {
                            this.checkEnemyCollision(i, side);

                            for (int other = 0; other < 4; ++other) {
                                this.enemies[i].defineCollisionRectangle(10, 0, 21, 41);
                                if (i != other) {
                                    this.checkEnemyHit(i, other, side);
                                }
                            }
                        }
                        break;
                    // States 1 to 6 move the car after a bump. 1 moves up 6 px against the road, 2
                    // and 3 move left, 4 and 5 move right, and 6 rides with the road. Each uses
                    // the turning frame that matches its direction.
                    case 1:
                        this.enemies[i].setPosition(this.enemies[i].getX(), this.enemies[i].getY() - 6 + this.scrollSpeed);
                        break;
                    case 2:
                        this.enemies[i].setFrame(2);
                        this.enemies[i].setPosition(this.enemies[i].getX() - 3, this.enemies[i].getY() - 3 + this.scrollSpeed);
                        break;
                    case 3:
                        this.enemies[i].setFrame(4);
                        this.enemies[i].setPosition(this.enemies[i].getX() - 3, this.enemies[i].getY() + this.scrollSpeed);
                        break;
                    case 4:
                        this.enemies[i].setFrame(1);
                        this.enemies[i].setPosition(this.enemies[i].getX() + 3, this.enemies[i].getY() - 3 + this.scrollSpeed);
                        break;
                    case 5:
                        this.enemies[i].setFrame(3);
                        this.enemies[i].setPosition(this.enemies[i].getX() + 3, this.enemies[i].getY() + this.scrollSpeed);
                        break;
                    case 6:
                        this.enemies[i].setPosition(this.enemies[i].getX(), this.enemies[i].getY() + this.scrollSpeed);
                }

                // A non-boss car past Y 850 respawns a screen above the player with a random image
                // from carImages 0..7. It gets a lane X and is reset to state 0. Levels above 4
                // use the spawnXHigh slots.
                if (this.enemies[i].getY() > 850 && i != 3) {
                    this.pickRandomIndex();
                    this.randomImageIndex = Math.abs(new Random().nextInt()) % 8;
                    this.enemies[i].setImage(this.carImages[this.randomImageIndex], 41, 41);
                    if (this.level > 4) {
                        this.obstacle.setVisible(false);
                        this.enemies[i].setPosition(this.spawnXHigh[this.randomIndex / 3], this.player.getY() - this.getHeight());
                    } else {
                        this.enemies[i].setPosition(this.spawnXLow[this.randomIndex / 3], this.player.getY() - this.getHeight());
                    }

                    this.carStates[i] = 0;
                    this.enemies[i].setFrame(0);
                    this.pendingHit[i] = false;

                    // Body rectangles are restored on all four cars before the overlap tests
                    // below, because earlier probes in this frame changed them.
                    for (int j = 0; j < 4; ++j) {
                        this.enemies[j].defineCollisionRectangle(10, 0, 21, 41);
                    }

                    // A respawn that lands on the player nudges the player 3 px: rightward when
                    // left of X 247, leftward otherwise.
                    if (this.player.collidesWith(this.enemies[i], false)) {
                        if (this.player.getX() < 247) {
                            this.player.setPosition(this.player.getX() + 3, this.player.getY());
                        } else {
                            this.player.setPosition(this.player.getX() - 3, this.player.getY());
                        }
                    }

                    // A respawned car that overlaps another car is parked at (1000,1000). That is
                    // past Y 850, so it tries a new lane on the next frame.
                    switch (i) {
                        case 0:
                            if (this.enemies[i].collidesWith(this.enemies[1], false) || this.enemies[i].collidesWith(this.enemies[2], false) || this.enemies[i].collidesWith(this.enemies[3], false)) {
                                this.enemies[i].setPosition(1000, 1000);
                            }
                            break;
                        case 1:
                            if (this.enemies[i].collidesWith(this.enemies[0], false) || this.enemies[i].collidesWith(this.enemies[2], false) || this.enemies[i].collidesWith(this.enemies[3], false)) {
                                this.enemies[i].setPosition(1000, 1000);
                            }
                            break;
                        case 2:
                            if (this.enemies[i].collidesWith(this.enemies[0], false) || this.enemies[i].collidesWith(this.enemies[1], false) || this.enemies[i].collidesWith(this.enemies[3], false)) {
                                this.enemies[i].setPosition(1000, 1000);
                            }
                            break;
                        case 3:
                            if (this.enemies[i].collidesWith(this.enemies[0], false) || this.enemies[i].collidesWith(this.enemies[2], false) || this.enemies[i].collidesWith(this.enemies[1], false)) {
                                this.enemies[i].setPosition(1000, 1000);
                            }
                    }
                }

                // A wrecked boss that has scrolled past Y 1400 comes back whole, with its normal
                // image, 40 health, the bar shown and state 0, at world Y 200 in a lane slot
                // chosen by the last random draw.
                if (this.enemies[3].getY() > 1400 && this.pendingHit[3]) {
                    ++this.deathCount;
                    this.enemies[3].setImage(this.bossNormalImage, 41, 41);
                    this.carStates[3] = 0;
                    this.pendingHit[3] = false;
                    this.healthBarVisible = true;
                    this.bossHealth = 40;
                    this.deathCount = 0;
                    if (this.level < 4) {
                        this.enemies[3].setPosition(this.spawnXLow[this.randomIndex / 3], 200);
                    } else {
                        this.enemies[3].setPosition(this.spawnXHigh[this.randomIndex / 3], 200);
                    }

                    this.enemies[3].setFrame(0);
                }

                if (this.enemies[3].getY() > 1500) {
                    this.enemies[3].setPosition(this.enemies[3].getX(), 1500);
                }

                // Runs for each car in turn, so one bullet can wreck more than one car in the same
                // frame.
                this.checkBulletHit(i);
                this.enemies[i].defineCollisionRectangle(10, 0, 21, 41);
                // Any car touching the obstacle is wrecked, and for the boss the bar is hidden. A
                // wreck far below the view is moved to Y equal to the player's height plus the
                // screen height: 361 for a 41-px player on a 320-px screen.
                if (this.enemies[i].collidesWith(this.obstacle, false)) {
                    this.carStates[i] = 10;
                    this.pendingHit[i] = true;
                    if (i == 3) {
                        this.healthBarVisible = false;
                    }

                    if (this.enemies[i].getY() > this.player.getY() + this.getHeight()) {
                        this.enemies[i].setPosition(this.enemies[i].getX(), this.player.getHeight() + this.getHeight());
                    }
                }

                // A 30x30 look-ahead box 70 px above the car is tested against the obstacle's
                // 32x117 box. A car about to meet the obstacle moves 3 px right if it is left of X
                // 260, and 3 px left otherwise.
                this.enemies[i].defineCollisionRectangle(5, -70, 30, 30);
                this.obstacle.defineCollisionRectangle(0, 0, 32, 117);
                if (this.obstacle.collidesWith(this.enemies[i], false)) {
                    if (this.enemies[i].getX() < 260) {
                        this.enemies[i].setPosition(this.enemies[i].getX() + 3, this.enemies[i].getY());
                    } else {
                        this.enemies[i].setPosition(this.enemies[i].getX() - 3, this.enemies[i].getY());
                    }
                }

                this.spawnXLow[0] = 182;
                this.spawnXLow[1] = 220;
                this.spawnXLow[2] = 250;
                this.spawnXLow[3] = 305;
                // Near the obstacle, from 50 px above its top to 127 px below it, the car faces
                // straight. Otherwise, from level 5 a live car weaves freely between X 190 and
                // 240; below level 5 side probes first steer it off the obstacle.
                if (this.enemies[i].getY() > this.obstacle.getY() - 50 && this.enemies[i].getY() < this.obstacle.getY() + 127) {
                    this.enemies[i].setFrame(0);
                } else if (this.level >= 5) {
                    if (this.enemies[i].getWidth() > 40) {
                        // From level 5, a live car weaves. Its timer counts to 31,
                        // randomizeWeaveDirection picks a direction by parity, then the car drifts
                        // 2 px per frame until the timer passes 55, about 50 px, inside X
                        // 190..240. Staggered starting timers keep cars from weaving in step.
                        ++this.weaveTimers[i];
                        if (this.weaveTimers[i] > 30) {
                            if (this.weaveTimers[i] == 31) {
                                this.randomizeWeaveDirection();
                            }

                            if (this.weaveDirection % 2 == 0 && this.enemies[i].getX() < 240) {
                                this.enemies[i].setPosition(this.enemies[i].getX() + 2, this.enemies[i].getY());
                                this.enemies[i].setFrame(1);
                                if (this.weaveTimers[i] > 55) {
                                    this.weaveTimers[i] = 0;
                                    this.enemies[i].setFrame(0);
                                }
                            } else if (this.weaveDirection % 2 != 0 && this.enemies[i].getX() > 190) {
                                this.enemies[i].setPosition(this.enemies[i].getX() - 2, this.enemies[i].getY());
                                this.enemies[i].setFrame(2);
                                if (this.weaveTimers[i] > 55) {
                                    this.weaveTimers[i] = 0;
                                    this.enemies[i].setFrame(0);
                                }
                            } else {
                                this.enemies[i].setFrame(0);
                            }
                        }
                    }
                } else {
                    // A 5-wide probe 70 px right of the car and a 10-wide probe 50 px left of it
                    // look for the obstacle beside the car, and the car moves 2 px away from
                    // whichever one hits. A live car weaves, between X 190 and 300, only when
                    // neither probe has moved it.
                    this.enemies[i].defineCollisionRectangle(70, 0, 5, 41);
                    boolean pushedLeft;
                    if (this.enemies[i].collidesWith(this.obstacle, false)) {
                        this.enemies[i].setPosition(this.enemies[i].getX() - 2, this.enemies[i].getY());
                        pushedLeft = true;
                    } else {
                        pushedLeft = false;
                    }

                    this.enemies[i].defineCollisionRectangle(-50, 0, 10, 41);
                    if (this.enemies[i].collidesWith(this.obstacle, false)) {
                        this.enemies[i].setPosition(this.enemies[i].getX() + 2, this.enemies[i].getY());
                    } else if (!pushedLeft && this.enemies[i].getWidth() > 40) {
                        ++this.weaveTimers[i];
                        if (this.weaveTimers[i] > 30) {
                            if (this.weaveTimers[i] == 31) {
                                this.randomizeWeaveDirection();
                            }

                            if (this.weaveDirection % 2 == 0 && this.enemies[i].getX() < 300) {
                                this.enemies[i].setPosition(this.enemies[i].getX() + 2, this.enemies[i].getY());
                                this.enemies[i].setFrame(1);
                                if (this.weaveTimers[i] > 55) {
                                    this.weaveTimers[i] = 0;
                                    this.enemies[i].setFrame(0);
                                }
                            } else if (this.weaveDirection % 2 != 0 && this.enemies[i].getX() > 190) {
                                this.enemies[i].setPosition(this.enemies[i].getX() - 2, this.enemies[i].getY());
                                this.enemies[i].setFrame(2);
                                if (this.weaveTimers[i] > 55) {
                                    this.weaveTimers[i] = 0;
                                    this.enemies[i].setFrame(0);
                                }
                            } else {
                                this.enemies[i].setFrame(0);
                            }
                        }
                    }

                    // This leaves a small 10x10 rectangle on the car; the body rectangle is
                    // restored just below, before the next test.
                    this.enemies[i].defineCollisionRectangle(15, 5, 10, 10);
                }

                // Sprites in MIDP only collide while both are visible, so hiding the obstacle on
                // levels 1, 2 and 5 onward also turns off its wrecking, steering and fatal-contact
                // tests.
                if (this.level <= 2 || this.level >= 5) {
                    this.obstacle.setVisible(false);
                } else {
                    this.obstacle.setVisible(true);
                }

                this.enemies[i].defineCollisionRectangle(10, 0, 21, 41);
                // A car in a push state that scrapes a side layer, or any car the bullet touches,
                // stalls in state 11, and the bullet is parked. A pushed car that avoids both
                // returns to state 0 after 11 frames.
                if (this.carStates[i] != 0 && (this.enemies[i].collidesWith(this.rightLayer, false) || this.enemies[i].collidesWith(this.leftLayer, false)) || this.bullet.collidesWith(this.enemies[i], false)) {
                    this.carStates[i] = 11;
                    this.bullet.setPosition(1000, 1000);
                } else if (this.carStates[i] != 0) {
                    ++this.stateTimers[i];
                    if (this.stateTimers[i] > 10) {
                        this.carStates[i] = 0;
                        this.enemies[i].setFrame(0);
                        this.stateTimers[i] = 0;
                    }
                }

                ++i;
            }
        }
    }

    private void startLevel() {
        this.inDialog = false;
        this.textSpeed = 0;
        this.panelHeight = 0;
        this.charIndex = 0;
        this.textIndex = 0;

        try {
            this.loadLevel();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Frame loop. Each pass draws the game-over name screen, the dialog or gameplay, with the win
     * screen drawn first once won; it then applies the polled keys and sleeps out the rest of
     * frameDelay. Drawing goes to the GameCanvas off-screen buffer returned by getGraphics, and
     * flushGraphics copies that buffer to the display.
     */
    public final void run() {
        Graphics graphics = this.getGraphics();

        while (this.running) {
            long startTime = System.currentTimeMillis();
            if (this.gameOver) {
                // The flush comes before this pass draws, so the display shows what the previous
                // pass drew.
                this.flushGraphics(0, 0, this.getWidth(), this.getHeight());
                ++this.gameOverTicks;
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
                graphics.setColor(255, 0, 0);
                // The main canvas's languageIndex picks English (0) or Vietnamese. The pending
                // nameLetter is shown after the committed name.
                if (SunnetMIDlet.getSunnetCanvas().languageIndex == 0) {
                    graphics.drawString("Your score: " + this.score, this.getWidth() / 2, 10, Graphics.HCENTER | Graphics.TOP);
                    graphics.drawString("Name: " + this.playerName + this.nameLetter, this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
                } else {
                    graphics.drawString("Điểm của bạn: " + this.score, this.getWidth() / 2, 10, Graphics.HCENTER | Graphics.TOP);
                    graphics.drawString("Tên: " + this.playerName + this.nameLetter, this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
                }

                graphics.drawString("Ok", this.getWidth() / 2, this.getHeight(), Graphics.HCENTER | Graphics.BOTTOM);
                graphics.drawString("Delete", this.getWidth(), this.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
            } else {
                // The win screen stops the road and, after 21 frames, hands over to the name entry
                // screen.
                if (this.won) {
                    this.scrollSpeed = 0;
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
                    graphics.setColor(255, 0, 0);
                    graphics.drawString("You Win", this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
                    graphics.drawString("$ : " + this.score, this.getWidth() / 2, this.getHeight() / 2 + 35, Graphics.HCENTER | Graphics.TOP);
                    ++this.overTicks;
                    if (this.overTicks > 20) {
                        this.gameOver = true;
                    }
                }

                this.flushGraphics(0, 0, this.getWidth(), this.getHeight());
                // Dialog frames clear to white and sleep an extra 40 ms, which slows the typing.
                if (this.inDialog) {
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(0, 0, this.getWidth(), this.getHeight());

                    try {
                        Thread.sleep(40L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, this.getHeight() - 13, this.getWidth(), 13);
                    graphics.setColor(255, 0, 0);
                    graphics.drawString("Ok", this.getWidth() / 2, this.getHeight(), Graphics.HCENTER | Graphics.BOTTOM);
                    switch (this.level) {
                        case 1:
                            // Each limit is the last index of that level's line array, so the
                            // thresholds must change when lines are added or removed. startLevel
                            // resets textIndex to 0 before the lookup below, so the index stays in
                            // range.
                            if (this.textIndex > 6) {
                                this.startLevel();
                            }

                            this.currentLine = this.introLines[this.textIndex];
                            break;
                        case 2:
                            if (this.textIndex > 3) {
                                this.startLevel();
                            }

                            this.currentLine = this.level2Lines[this.textIndex];
                            break;
                        case 3:
                            if (this.textIndex > 2) {
                                this.startLevel();
                            }

                            this.currentLine = this.level3Lines[this.textIndex];
                            break;
                        case 4:
                            if (this.textIndex > 6) {
                                this.startLevel();
                            }

                            this.currentLine = this.level4Lines[this.textIndex];
                            break;
                        case 5:
                            if (this.textIndex > 4) {
                                this.startLevel();
                            }

                            this.currentLine = this.level5Lines[this.textIndex];
                            break;
                        case 6:
                            if (this.textIndex > 6) {
                                this.startLevel();
                            }

                            this.currentLine = this.level6Lines[this.textIndex];
                            break;
                        case 7:
                            if (this.textIndex > 2) {
                                this.startLevel();
                            }

                            this.currentLine = this.level7Lines[this.textIndex];
                            break;
                        case 8:
                            if (this.textIndex > 2) {
                                this.startLevel();
                            }

                            this.currentLine = this.level8Lines[this.textIndex];
                    }

                    // Each image is cut into four equal frames for the talking animation. Screens
                    // 128 px wide or narrower get no portrait.
                    if (this.getWidth() > 28) {
                        if (this.currentLine.substring(0, 1).trim().equals("B")) {
                            try {
                                if (this.getWidth() > 128) {
                                    this.portraitImage = Image.createImage("/d/bb.png");
                                    this.dialogPortrait = new Sprite(this.portraitImage, this.portraitImage.getWidth() / 4, this.portraitImage.getHeight());
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                if (this.getWidth() > 128) {
                                    this.portraitImage = Image.createImage("/d/boss.png");
                                    this.dialogPortrait = new Sprite(this.portraitImage, this.portraitImage.getWidth() / 4, this.portraitImage.getHeight());
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // panelHeight is 0 only on the first dialog frame, so the game scene is painted
                    // once under the sliding panel.
                    if (this.panelHeight < 4) {
                        this.player.setFrame(0);
                        this.paintHud(graphics);
                    }

                    // Level 1 opens the panel at full height at once. Other levels slide it down
                    // 16 px a frame, so a 320-px screen fills in 20 frames.
                    if (this.level == 1) {
                        this.panelHeight = this.getHeight();
                    }

                    graphics.setColor(59, 78, 27);
                    this.panelHeight += 16;
                    if (this.panelHeight > this.getHeight()) {
                        this.panelHeight = this.getHeight();
                    }

                    graphics.fillRect(0, 0, this.getWidth(), this.panelHeight);
                    if (this.panelHeight == this.getHeight()) {
                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, this.getHeight() - 13, this.getWidth(), 13);
                        graphics.setColor(255, 0, 0);
                        graphics.drawString("Ok", this.getWidth() / 2, this.getHeight(), Graphics.HCENTER | Graphics.BOTTOM);
                        if (this.getWidth() > 28) {
                            // One more character is shown each frame. At the end of a line
                            // textIndex advances and typing restarts, and the next line is fetched
                            // on the following frame.
                            if (this.charIndex < this.currentLine.length()) {
                                ++this.charIndex;
                            } else {
                                ++this.textIndex;
                                this.charIndex = 0;
                            }

                            // On screens wider than 220, a BB line drops its first 4 characters
                            // once charIndex passes 5, and any other line drops 9 once it passes
                            // 10; until then nothing is shown.
                            if (this.getWidth() > 220) {
                                if (this.currentLine.substring(0, 1).trim().equals("B") && this.charIndex > 5) {
                                    this.visibleText = this.currentLine.substring(4, this.charIndex);
                                } else if (this.charIndex > 10) {
                                    this.visibleText = this.currentLine.substring(9, this.charIndex);
                                } else {
                                    this.visibleText = "";
                                }
                            } else {
                                this.visibleText = this.currentLine.substring(0, this.charIndex);
                            }

                            this.encodedText = new byte[this.visibleText.length() + 1];
                            VietnameseTextRenderer.encode(this.visibleText, this.encodedText);
                            graphics.setColor(255, 255, 0);
                            this.typeTicks += 1;
                            // Every third frame the portrait moves to its next frame, cycling 0,
                            // 1, 2, 3.
                            if (this.typeTicks % 3 == 0) {
                                ++this.typeFrame;
                                if (this.typeFrame > 3) {
                                    this.typeFrame = 0;
                                    this.typeTicks = 0;
                                }

                                if (this.getWidth() > 128) {
                                    this.dialogPortrait.setFrame(this.typeFrame);
                                }
                            }

                            if (this.getWidth() > 128) {
                                this.dialogPortrait.setPosition(5, this.getHeight() - 100);
                                this.dialogPortrait.paint(graphics);
                                // Lines longer than 90 characters get a 50-px speech box and
                                // shorter ones a 30-px box. Both sit above the portrait and are
                                // offset by the portrait image's height.
                                if (this.currentLine.length() > 90) {
                                    graphics.fillRoundRect(10, this.getHeight() - this.portraitImage.getHeight() - 64, this.getWidth() - 20, 50, 10, 10);
                                    VietnameseTextRenderer.drawTextBox(graphics, this.encodedText, 0, this.visibleText.length(), (byte) 0, (byte) 0, false, 1, 13, this.getHeight() - this.portraitImage.getHeight() - 64, this.getWidth() - 26, 50);
                                } else {
                                    graphics.fillRoundRect(10, this.getHeight() - this.portraitImage.getHeight() - 44, this.getWidth() - 20, 30, 10, 10);
                                    VietnameseTextRenderer.drawTextBox(graphics, this.encodedText, 0, this.visibleText.length(), (byte) 0, (byte) 0, false, 1, 13, this.getHeight() - this.portraitImage.getHeight() - 44, this.getWidth() - 26, 30);
                                }
                            } else {
                                VietnameseTextRenderer.drawTextBox(graphics, this.encodedText, 0, this.visibleText.length(), (byte) 0, (byte) 0, false, 1, 2, 10, this.getWidth() - 4, this.getHeight());
                            }
                        }
                    }

                    ++this.messageTicks;
                    if (this.messageTicks > 50) {
                        this.messageTicks = 0;
                        if (this.textSpeed < 6) {
                            ++this.textSpeed;
                        }
                    }
                } else {
                    this.updateGame(graphics);
                }

                // Gameplay-only upkeep: the 51-frame tick, obstacle movement and contact, and the
                // boss bar and boss wreck.
                if (!this.inDialog) {
                    ++this.scoreTicks;
                    if (this.scoreTicks > 50) {
                        // Only a live 41-wide player loses time. Scoring needs a width above 22,
                        // so the 21-wide wreck stops earning, and winning stops it as well. At 35
                        // ms a frame a tick comes about every 1.8 s.
                        if (this.player.getWidth() > 40) {
                            --this.timeLeft;
                        }

                        if (this.player.getWidth() > 22 && !this.won) {
                            this.score += 10;
                        }

                        this.scoreTicks = 0;
                        // A garbage collection is requested once per tick.
                        Runtime.getRuntime().gc();
                    }

                    this.player.defineCollisionRectangle(10, 0, 21, 41);
                    // The obstacle moves by scrollSpeed - 2 each frame: it falls 4 px at speed 6,
                    // stays put at 2, and climbs 2 px at speed 0. Touching it while it is visible
                    // sets health to 0.
                    this.obstacle.setPosition(this.obstacle.getX(), this.obstacle.getY() + this.scrollSpeed - 2);
                    if (this.obstacle.collidesWith(this.player, false)) {
                        this.health = 0.0;
                    }

                    // Past Y 1000 a new obstacle is built. randomIndex / 4 of 1 gives the first
                    // type, 2 the second, and 0 the third. It restarts 200 px above the origin at
                    // a low lane slot, whatever the level.
                    if (this.obstacle.getY() > 1000) {
                        this.pickRandomIndex();
                        if (this.randomIndex / 4 == 1) {
                            this.obstacle = this.spriteFactory.createFirstObstacle();
                        } else if (this.randomIndex / 4 == 2) {
                            this.obstacle = this.spriteFactory.createSecondObstacle();
                        } else {
                            this.obstacle = this.spriteFactory.createThirdObstacle();
                        }

                        this.obstacle.setPosition(this.spawnXLow[this.randomIndex / 3], -200);
                    }

                    // The boss bar is a 42x7 outline 6 px above the boss, filled bossHealth pixels
                    // wide, placed on screen through viewX and viewY. It is drawn after paintHud
                    // so it sits on top.
                    if (this.healthBarVisible) {
                        graphics.setColor(255, 255, 255);
                        graphics.drawRect(this.enemies[3].getX() - this.viewX - 1, this.enemies[3].getY() - this.viewY - 6, 42, 7);
                        graphics.setColor(255, 0, 0);
                        graphics.fillRect(this.enemies[3].getX() - this.viewX, this.enemies[3].getY() - this.viewY - 5, this.bossHealth, 5);
                    }

                    // Zero boss health wrecks the boss through the same state 10 and pendingHit
                    // path that the bullet and obstacle use.
                    if (this.bossHealth <= 0) {
                        this.carStates[3] = 10;
                        this.pendingHit[3] = true;
                        this.healthBarVisible = false;
                    }
                }

                // Key states are polled once per frame for FIRE, steering and braking; keyPressed
                // handles the one-shot actions separately.
                int keyStates = this.getKeyStates();
                // The skip key is honoured only once the panel covers the screen. It ends the
                // dialog and loads the level's layers.
                if (this.inDialog && this.panelHeight > this.getHeight() - 1) {
                    if ((keyStates & FIRE_PRESSED) != 0) {
                        this.startLevel();
                    }
                } else {
                    // Steering needs canMove and no buy prompt. Left is refused while the player
                    // touches rightLayer, and right while it touches leftLayer. The step is
                    // scrollSpeed / 2, so 3 px at speed 6 and none at speed 0 or 1.
                    if (this.canMove) {
                        if (!this.showBuyPrompt) { // Chỉ cho phép di chuyển khi không có câu hỏi mua lượt
                            // A press only sets a direction. The movement below keeps going for up
                            // to six frames after release through moveTimer.
                            if ((keyStates & LEFT_PRESSED) != 0) {
                                this.moveDirection = 1;
                                this.moveTimer = 0;
                            } else if ((keyStates & RIGHT_PRESSED) != 0) {
                                this.moveDirection = 2;
                                this.moveTimer = 0;
                            } else {
                                this.player.setFrame(0);
                            }
                            if (this.moveDirection == 1) {
                                if (!this.player.collidesWith(this.rightLayer, false)) {
                                    this.player.setFrame(2);
                                    this.player.setPosition(this.player.getX() - this.scrollSpeed / 2, this.player.getY());
                                }
                            } else if (this.moveDirection == 2) {
                                if (!this.player.collidesWith(this.leftLayer, false)) {
                                    this.player.setFrame(1);
                                    this.player.setPosition(this.player.getX() + this.scrollSpeed / 2, this.player.getY());
                                }
                            }

                            ++this.moveTimer;
                            if (this.moveTimer > 5) {
                                this.moveTimer = 0;
                                this.moveDirection = 0;
                            }
                        }
                    }

                    // Holding DOWN blocks the automatic ramp and takes one off the speed every
                    // fourth frame, so stopping from 6 takes 24 frames.
                    if ((keyStates & DOWN_PRESSED) != 0) {
                        this.brakeHeld = true;
                        if (this.scrollSpeed > 0) {
                            ++this.speedTicks;
                            if (this.speedTicks > 3) {
                                --this.scrollSpeed;
                                this.speedTicks = 0;
                            }
                        }
                    } else {
                        this.brakeHeld = false;
                    }

                    // Only a live player can scrape. Each frame against a side layer costs 1
                    // health and shows the wall spark on that side; otherwise the spark moves off
                    // to X 1000.
                    if (this.player.getWidth() > 40) {
                        if (this.player.collidesWith(this.rightLayer, false)) {
                            this.hitEffects[4].setPosition(this.player.getX(), this.player.getY());
                            this.hitEffects[4].nextFrame();
                            this.health -= 1.0;
                        } else if (this.player.collidesWith(this.leftLayer, false)) {
                            this.hitEffects[4].setPosition(this.player.getX() + 22, this.player.getY());
                            this.hitEffects[4].nextFrame();
                            this.health -= 1.0;
                        } else {
                            this.hitEffects[4].setPosition(1000, this.player.getY());
                        }
                    }

                    // After death the wall spark is parked, and the player sprite steps through
                    // its frames every fifth frame.
                    if (this.health < 1.0) {
                        this.hitEffects[4].setPosition(1000, 1000);
                        ++this.animTicks;
                        if (this.animTicks > 4) {
                            this.player.nextFrame();
                            this.animTicks = 0;
                        }
                    }
                }

                // Running out of time sets health to 0, and the wreck sequence in paintHud takes
                // over from there.
                if (this.timeLeft <= 0) {
                    this.health = 0.0;
                }
            }

            // The pass sleeps only what remains of frameDelay: a 35 ms frame that took 12 ms
            // sleeps 23, and an overrun sleeps 0.
            int elapsed = (int) (System.currentTimeMillis() - startTime);

            try {
                if (this.frameDelay - elapsed > 0) {
                    Thread.sleep(this.frameDelay - elapsed);
                } else {
                    Thread.sleep(0L);
                }
            } catch (InterruptedException e) {
            }
        }

    }

    /**
     * Tests car `index` against a thin probe on side `side` of car `other`. On contact it sets the
     * collisionFlags entry of the facing side (1 with 6, 2 with 4, 3 with 5), restarts index's
     * weave timer and moves index's spark. Side 1 also lifts the other car 5 px. updateGame then
     * reads those flags to choose index's push state.
     */
    private void checkEnemyHit(int index, int other, int side) {
        switch (side) {
            case 1:
                // Side 1 here is the full 21-px bottom strip of the other car, wider than the
                // 10-px strip used for the player probe.
                this.enemies[other].defineCollisionRectangle(10, 40, 21, 2);
                if (this.enemies[index].collidesWith(this.enemies[other], false)) {
                    this.enemies[other].setPosition(this.enemies[other].getX(), this.enemies[other].getY() - 5);
                    this.weaveTimers[index] = 0;
                    this.hitEffects[index].setPosition(10 + this.enemies[index].getX(), 40 + this.enemies[index].getY());
                    this.collisionFlags[6] = true;
                }
                break;
            case 2:
                this.enemies[other].defineCollisionRectangle(30, 29, 2, 3);
                if (this.enemies[index].collidesWith(this.enemies[other], false)) {
                    this.hitEffects[index].setPosition(30 + this.enemies[index].getX(), 29 + this.enemies[index].getY());
                    this.collisionFlags[4] = true;
                    this.weaveTimers[index] = 0;
                }
                break;
            case 3:
                this.enemies[other].defineCollisionRectangle(30, 9, 2, 3);
                if (this.enemies[index].collidesWith(this.enemies[other], false)) {
                    this.hitEffects[index].setPosition(30 + this.enemies[index].getX(), 9 + this.enemies[index].getY());
                    this.collisionFlags[5] = true;
                    this.weaveTimers[index] = 0;
                }
                break;
            case 4:
                this.enemies[other].defineCollisionRectangle(9, 29, 2, 3);
                if (this.enemies[index].collidesWith(this.enemies[other], false)) {
                    this.weaveTimers[index] = 0;
                    this.hitEffects[index].setPosition(9 + this.enemies[index].getX(), 29 + this.enemies[index].getY());
                    this.collisionFlags[2] = true;
                }
                break;
            case 5:
                this.enemies[other].defineCollisionRectangle(9, 9, 2, 3);
                if (this.enemies[index].collidesWith(this.enemies[other], false)) {
                    this.hitEffects[index].setPosition(9 + this.enemies[index].getX(), 9 + this.enemies[index].getY());
                    this.collisionFlags[3] = true;
                    this.weaveTimers[index] = 0;
                }
                break;
            case 6:
                this.enemies[other].defineCollisionRectangle(10, -1, 2, 3);
                if (this.enemies[index].collidesWith(this.enemies[other], false)) {
                    this.hitEffects[index].setPosition(10 + this.enemies[index].getX(), -1 + this.enemies[index].getY());
                    this.collisionFlags[1] = true;
                    this.weaveTimers[index] = 0;
                }
        }

    }

    /**
     * Wrecks car `index` when the bullet's 8x5 box touches the car's body rectangle. For the boss
     * it also zeroes bossHealth, so the next pass of run hides the bar. Each call restores the
     * body rectangles on all four cars.
     */
    private void checkBulletHit(int index) {
        for (int i = 0; i < 4; ++i) {
            this.bullet.defineCollisionRectangle(0, 0, 8, 5);
            this.enemies[i].defineCollisionRectangle(10, 0, 21, 41);
        }

        if (this.bullet.collidesWith(this.enemies[index], false)) {
            this.carStates[index] = 10;
            this.pendingHit[index] = true;
            if (index == 3) {
                this.bossHealth = 0;
            }
        }

    }

    /**
     * Only the parity of the 0..9 draw matters to the weave. It is shared, so the latest car to
     * start a weave decides the direction of every car still weaving.
     */
    private void randomizeWeaveDirection() {
        this.weaveDirection = Math.abs(new Random().nextInt()) % 10;
    }

    /**
     * Used from level 5. It lifts the boss 2 px while the player's 41x41 box touches the boss's
     * enlarged box. If the boss's 20x10 probe 20 px above it then meets a car's 4-px bottom strip,
     * the boss shifts 3 px toward X 240; at exactly 240 it stays.
     */
    private void pushBossAway() {
        this.player.defineCollisionRectangle(0, 0, 41, 41);
        this.enemies[3].defineCollisionRectangle(-30, -30, 101, 150);
        if (this.player.collidesWith(this.enemies[3], false)) {
            this.enemies[3].setPosition(this.enemies[3].getX(), this.enemies[3].getY() - 2);

            for (int i = 0; i < 4; ++i) {
                if (i != 3) {
                    this.enemies[i].defineCollisionRectangle(10, 38, 21, 4);
                    this.enemies[3].defineCollisionRectangle(10, -20, 20, 10);
                    if (this.enemies[3].collidesWith(this.enemies[i], false)) {
                        if (this.enemies[3].getX() < 240) {
                            this.enemies[3].setPosition(this.enemies[3].getX() + 3, this.enemies[3].getY());
                        }

                        if (this.enemies[3].getX() > 240) {
                            this.enemies[3].setPosition(this.enemies[3].getX() - 3, this.enemies[3].getY());
                        }
                    }
                }
            }
        }

    }

    /**
     * Limits read by the scroll switch in updateGame: 300 for the side layers and 225 for the
     * floor, plus side limits of 200 that only level 4 reads.
     */
    private void resetWrapLimits() {
        this.rightWrapY[1] = 300;
        this.leftWrapY[1] = 300;
        this.floorWrapY[1] = 225;
        this.rightWrapY[4] = 200;
        this.leftWrapY[4] = 200;
    }

    /**
     * Handles one-shot presses in turn after KeyMapper maps the code: the buy SMS, Back or name
     * delete, name confirmation, keypad letter entry, and firing. Several blocks can act on the
     * same press.
     */
    protected final void keyPressed(int keyCode) {
        int key = KeyMapper.getInstance().mapKeyCode(keyCode);
        // The left soft key with the prompt up starts an SmsSender on its own thread, with this
        // canvas as the PurchaseListener that onSmsSent serves.
        if (key == KeyMapper.LEFT_SOFT1 && this.showBuyPrompt) {
            try {
                new Thread(new SmsSender("QQST FBI", GameCanvas2.smsNumber, this)).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        // On the name screen the right soft key commits the pending letter, then drops the last
        // character. For example, name AB with pending C becomes ABC and then AB. During play it
        // stops the loop and shows the main canvas.
        if (key == KeyMapper.RIGHT_SOFT1) {
            if (this.gameOver) {
                this.playerName = this.playerName + this.nameLetter;
                this.nameLetter = "";
                if (this.playerName.length() > 0) {
                    this.playerName = this.playerName.substring(0, this.playerName.length() - 1);
                } else {
                    this.playerName = "";
                }
            } else {
                this.running = false;
                this.midlet.display.setCurrent(SunnetMIDlet.getSunnetCanvas());
            }
        }

        // The middle key confirms the name. It stops the loop, commits the pending letter, uses
        // noname for an empty name, and shows the Alert; setCurrent with this canvas as the second
        // argument makes the canvas next once the Alert is dismissed.
        if (key == KeyMapper.MIDDLE_KEY && this.gameOver) {
            this.running = false;
            this.playerName = this.playerName + this.nameLetter;
            this.nameLetter = "";
            if (this.playerName.equals("")) {
                this.playerName = "noname";
            }

            // The Alert is built once. Later confirmations only refresh its title and text for the
            // current language.
            if (this.confirmAlert == null) {
                if (SunnetMIDlet.getSunnetCanvas().languageIndex == 0) {
                    this.confirmAlert = new Alert(updateTitle, compareMessage, null, AlertType.CONFIRMATION);
                } else if (SunnetMIDlet.getSunnetCanvas().languageIndex == 1) {
                    this.confirmAlert = new Alert(updateTitleVi, compareMessageVi, null, AlertType.CONFIRMATION);
                }

                // The alert stays until a command is chosen.
                this.confirmAlert.setTimeout(Alert.FOREVER);
                // Both commands share the same type and priority; commandAction tells them apart
                // by reference.
                this.yesCommand = new Command("Yes", Command.ITEM, 0);
                this.noCommand = new Command("No", Command.ITEM, 0);
                this.confirmAlert.addCommand(this.yesCommand);
                this.confirmAlert.addCommand(this.noCommand);
                this.confirmAlert.setCommandListener(this);
            } else {
                if (SunnetMIDlet.getSunnetCanvas().languageIndex == 0) {
                    this.confirmAlert.setTitle(updateTitle);
                    this.confirmAlert.setString(compareMessage);
                } else if (SunnetMIDlet.getSunnetCanvas().languageIndex == 1) {
                    this.confirmAlert.setTitle(updateTitleVi);
                    this.confirmAlert.setString(compareMessageVi);
                }
            }

            this.midlet.display.setCurrent(this.confirmAlert, this);
        }

        // Name entry is limited to 10 committed characters. Key 200 adds a space, keys 202 to 209
        // cycle through their letters (three per key, four on 207 and 209), and any other key
        // commits the pending letter.
        if (this.playerName.length() < 10 && this.gameOver) {
            if (key == 200) {
                this.playerName = this.playerName + this.nameLetter + " ";
                this.nameLetter = "";
                this.lastKeyGroup = 0;
            } else if (key == 202) {
                // A different letter key commits the pending letter first, and a repeat of the
                // same key steps it. Three presses of 202 give A, B, C and a fourth wraps back to
                // A; a press of 203 then commits that A and starts D.
                if (this.lastKeyGroup != 2 && !this.nameLetter.equals("")) {
                    this.playerName = this.playerName + this.nameLetter;
                    this.nameLetter = "";
                }

                if (this.nameLetter.equals("A")) {
                    this.nameLetter = "B";
                } else if (this.nameLetter.equals("B")) {
                    this.nameLetter = "C";
                } else if (this.nameLetter.equals("C")) {
                    this.nameLetter = "A";
                } else if (this.nameLetter.equals("")) {
                    this.nameLetter = "A";
                }

                this.lastKeyGroup = 2;
            } else if (key == 203) {
                if (this.lastKeyGroup != 3 && !this.nameLetter.equals("")) {
                    this.playerName = this.playerName + this.nameLetter;
                    this.nameLetter = "";
                }

                if (this.nameLetter.equals("D")) {
                    this.nameLetter = "E";
                } else if (this.nameLetter.equals("E")) {
                    this.nameLetter = "F";
                } else if (this.nameLetter.equals("F")) {
                    this.nameLetter = "D";
                } else if (this.nameLetter.equals("")) {
                    this.nameLetter = "D";
                }

                this.lastKeyGroup = 3;
            } else if (key == 204) {
                if (this.lastKeyGroup != 4 && !this.nameLetter.equals("")) {
                    this.playerName = this.playerName + this.nameLetter;
                    this.nameLetter = "";
                }

                if (this.nameLetter.equals("G")) {
                    this.nameLetter = "H";
                } else if (this.nameLetter.equals("H")) {
                    this.nameLetter = "I";
                } else if (this.nameLetter.equals("I")) {
                    this.nameLetter = "G";
                } else if (this.nameLetter.equals("")) {
                    this.nameLetter = "G";
                }

                this.lastKeyGroup = 4;
            } else if (key == 205) {
                if (this.lastKeyGroup != 5 && !this.nameLetter.equals("")) {
                    this.playerName = this.playerName + this.nameLetter;
                    this.nameLetter = "";
                }

                if (this.nameLetter.equals("J")) {
                    this.nameLetter = "K";
                } else if (this.nameLetter.equals("K")) {
                    this.nameLetter = "L";
                } else if (this.nameLetter.equals("L")) {
                    this.nameLetter = "J";
                } else if (this.nameLetter.equals("")) {
                    this.nameLetter = "J";
                }

                this.lastKeyGroup = 5;
            } else if (key == 206) {
                if (this.lastKeyGroup != 6 && !this.nameLetter.equals("")) {
                    this.playerName = this.playerName + this.nameLetter;
                    this.nameLetter = "";
                }

                if (this.nameLetter.equals("M")) {
                    this.nameLetter = "N";
                } else if (this.nameLetter.equals("N")) {
                    this.nameLetter = "O";
                } else if (this.nameLetter.equals("O")) {
                    this.nameLetter = "M";
                } else if (this.nameLetter.equals("")) {
                    this.nameLetter = "M";
                }

                this.lastKeyGroup = 6;
            } else if (key == 207) {
                if (this.lastKeyGroup != 7 && !this.nameLetter.equals("")) {
                    this.playerName = this.playerName + this.nameLetter;
                    this.nameLetter = "";
                }

                if (this.nameLetter.equals("P")) {
                    this.nameLetter = "Q";
                } else if (this.nameLetter.equals("Q")) {
                    this.nameLetter = "R";
                } else if (this.nameLetter.equals("R")) {
                    this.nameLetter = "S";
                } else if (this.nameLetter.equals("S")) {
                    this.nameLetter = "P";
                } else if (this.nameLetter.equals("")) {
                    this.nameLetter = "P";
                }

                this.lastKeyGroup = 7;
            } else if (key == 208) {
                if (this.lastKeyGroup != 8 && !this.nameLetter.equals("")) {
                    this.playerName = this.playerName + this.nameLetter;
                    this.nameLetter = "";
                }

                if (this.nameLetter.equals("T")) {
                    this.nameLetter = "U";
                } else if (this.nameLetter.equals("U")) {
                    this.nameLetter = "V";
                } else if (this.nameLetter.equals("V")) {
                    this.nameLetter = "T";
                } else if (this.nameLetter.equals("")) {
                    this.nameLetter = "T";
                }

                this.lastKeyGroup = 8;
            } else if (key == 209) {
                if (this.lastKeyGroup != 9 && !this.nameLetter.equals("")) {
                    this.playerName = this.playerName + this.nameLetter;
                    this.nameLetter = "";
                }

                if (this.nameLetter.equals("W")) {
                    this.nameLetter = "X";
                } else if (this.nameLetter.equals("X")) {
                    this.nameLetter = "Y";
                } else if (this.nameLetter.equals("Y")) {
                    this.nameLetter = "Z";
                } else if (this.nameLetter.equals("Z")) {
                    this.nameLetter = "W";
                } else if (this.nameLetter.equals("")) {
                    this.nameLetter = "W";
                }

                this.lastKeyGroup = 9;
            } else {
                this.playerName = this.playerName + this.nameLetter;
                this.nameLetter = "";
            }
        }

        if (!this.inDialog && !this.gameOver) {
            // shotsIcon's frame counts shots used, and at frame 2 firing stops. Each ammo pickup
            // gives one back. The starting cooldown of 500 lets the first shot fire at once.
            if (key == KeyMapper.MIDDLE_KEY && this.player.getWidth() > 40 && !this.showBuyPrompt && this.shotCooldown > 50 && this.shotsIcon.getFrame() < 2) {
                this.shotCooldown = 0;
                if (this.shotsIcon.getFrame() < 2) {
                    this.shotsIcon.setFrame(this.shotsIcon.getFrame() + 1);
                }
                // The bullet starts at the player's top edge, horizontally at the player's middle
                // minus 5.
                this.bullet.setPosition(this.player.getX() + this.player.getWidth() / 2 - 5, this.player.getY());
            }
        }
    }

    // PurchaseListener implementation
    public final void onSmsSent() {
        // Increment purchased times
        midlet.setTimes(midlet.getTimes() + 30);
        // Clearing the flag hides the prompt on the next paint and gives back steering, firing and
        // the Back label.
        showBuyPrompt = false;
    }

    /**
     * Both commands save the name and score; the boolean records whether the player chose Yes to
     * the comparison. Both then return to the main canvas and show its high scores.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.yesCommand) {
            SunnetMIDlet.saveData(this.playerName, this.score, true);
            this.midlet.display.setCurrent(SunnetMIDlet.getSunnetCanvas());
            SunnetMIDlet.getSunnetCanvas().showHighScores();
        } else if (command == this.noCommand) {
            SunnetMIDlet.saveData(this.playerName, this.score, false);
            this.midlet.display.setCurrent(SunnetMIDlet.getSunnetCanvas());
            SunnetMIDlet.getSunnetCanvas().showHighScores();
        }

    }
}
