/*
 * Loads each sprite and tiled layer from an image under /d/ and places it in the 500 x 800 px
 * world. Each one is also kept in a field so that addLayers can later put the current set into a
 * LayerManager. Every create call except those for the obstacle and the arrow loads a fresh image
 * and replaces the stored one, so the last one created is the one added, whatever level number a
 * method names. The player, all enemies, the bullet, all hit effects, both pickups and the three
 * layers must be created before any addLevelNLayers, because LayerManager.append throws
 * NullPointerException on null.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * Builds the game's sprites and road layers, and keeps the last ones built so that
 * addLevelNLayers can put exactly those in the LayerManager.
 *
 * The player keeps Y PLAYER_Y; the view shows Y 460..780 around it on a 240x320 screen. The road
 * lies between the wall at low X (X below ROAD_LEFT) and the wall at high X (from ROAD_RIGHT).
 */
public final class SpriteFactory
{
	private static final int PLAYER_Y = 700;
	private static final int ROAD_LEFT = 175;
	/**
	 * The road spans 350 - 175 = 175 px, which is seven tiles.
	 */
	private static final int ROAD_RIGHT = 350;
	private static final int TILE = 25;
	/** Columns of the floor and rows of every layer: 500 x 800 px. */
	private static final int COLUMNS = 20;
	private static final int ROWS = 32;
	/**
	 * This lies past both the 500 px width and the 800 px height of the layers, so a sprite placed
	 * here is out of view until moved.
	 */
	private static final int PARKED = 1000;

	private Sprite player;
	/**
	 * Indices 0 to 2 hold the three enemies and index 3 holds the boss.
	 */
	private final Sprite[] enemies = new Sprite[4];
	private Sprite bullet;
	/**
	 * Indices 0 to 3 go with the three enemies and the boss, and index 4 with the wall, by the
	 * create method that fills each.
	 */
	private final Sprite[] hitEffects = new Sprite[5];
	private final Sprite obstacle;
	private Sprite ammoPickup;
	private Sprite repairPickup;
	private final Sprite indicatorArrow;
	private TiledLayer rightLayer;
	private TiledLayer leftLayer;
	private TiledLayer floorLayer;

	/** The obstacle and the arrow are loaded here: the game asks for them where it takes no IOException. */
	public SpriteFactory() throws IOException
	{
		// The obstacle starts at Y -200, above the top of the world. Its 32 x 117 frames are what
		// createObstacle chooses from.
		obstacle = createSprite("/d/obstacle.png", 32, 117, 250, -200);
		indicatorArrow = createSprite("/d/arrow.png", 10, 10, PARKED, PARKED);
	}

	public Sprite createPlayer() throws IOException
	{
		// X 242 with width 41 spans 242..283, inside the road from 175 to 350.
		return player = createSprite("/d/player.png", 41, 41, 242, PLAYER_Y);
	}

	public Sprite createFirstEnemy() throws IOException
	{
		return enemies[0] = createSprite("/d/0.png", 41, 41, 182, 450);
	}

	public Sprite createSecondEnemy() throws IOException
	{
		// 305 + 41 = 346, so this sprite ends just inside ROAD_RIGHT.
		return enemies[1] = createSprite("/d/1.png", 41, 41, 305, 250);
	}

	public Sprite createThirdEnemy() throws IOException
	{
		return enemies[2] = createSprite("/d/2.png", 41, 41, 250, 50);
	}

	public Sprite createBoss() throws IOException
	{
		return enemies[3] = createSprite("/d/12.png", 41, 41, 220, 200);
	}

	public Sprite createBullet() throws IOException
	{
		return bullet = createSprite("/d/bullet.png", 8, 5, PARKED, PARKED);
	}

	public Sprite createFirstHitEffect() throws IOException
	{
		return hitEffects[0] = createHitEffect();
	}

	public Sprite createSecondHitEffect() throws IOException
	{
		return hitEffects[1] = createHitEffect();
	}

	public Sprite createThirdHitEffect() throws IOException
	{
		return hitEffects[2] = createHitEffect();
	}

	public Sprite createBossHitEffect() throws IOException
	{
		return hitEffects[3] = createHitEffect();
	}

	public Sprite createWallHitEffect() throws IOException
	{
		return hitEffects[4] = createHitEffect();
	}

	/** The three obstacles are frames of the one obstacle sprite, so the one drawn is the one hit. */
	public Sprite createFirstObstacle()
	{
		return createObstacle(0);
	}

	public Sprite createSecondObstacle()
	{
		return createObstacle(1);
	}

	public Sprite createThirdObstacle()
	{
		return createObstacle(2);
	}

	/** Gives a shot back; it waits on the player's row, in the lowest lane. */
	public Sprite createAmmoPickup() throws IOException
	{
		return ammoPickup = createSprite("/d/ammo.png", 16, 16, 182, PLAYER_Y);
	}

	/** Gives health; it falls with the road toward the player, in the highest lane. */
	public Sprite createRepairPickup() throws IOException
	{
		return repairPickup = createSprite("/d/repair.png", 16, 16, 305, 0);
	}

	/** Frame 0 points ahead, frame 1 behind. */
	public Sprite createIndicatorArrow()
	{
		return indicatorArrow;
	}

	public TiledLayer createLevel1RightLayer() throws IOException
	{
		return createRightLayer();
	}

	public TiledLayer createLevel2RightLayer() throws IOException
	{
		return createRightLayer();
	}

	public TiledLayer createLevel3RightLayer() throws IOException
	{
		return createRightLayer();
	}

	public TiledLayer createLevel4RightLayer() throws IOException
	{
		return createRightLayer();
	}

	public TiledLayer createLevel1LeftLayer() throws IOException
	{
		return createLeftLayer();
	}

	public TiledLayer createLevel2LeftLayer() throws IOException
	{
		return createLeftLayer();
	}

	public TiledLayer createLevel3LeftLayer() throws IOException
	{
		return createLeftLayer();
	}

	public TiledLayer createLevel4LeftLayer() throws IOException
	{
		return createLeftLayer();
	}

	public TiledLayer createLevel1FloorLayer() throws IOException
	{
		return createFloorLayer();
	}

	public TiledLayer createLevel2FloorLayer() throws IOException
	{
		return createFloorLayer();
	}

	public TiledLayer createLevel3FloorLayer() throws IOException
	{
		return createFloorLayer();
	}

	public TiledLayer createLevel4FloorLayer() throws IOException
	{
		return createFloorLayer();
	}

	public TiledLayer createLevel5FloorLayer() throws IOException
	{
		return createFloorLayer();
	}

	public TiledLayer createLevel6FloorLayer() throws IOException
	{
		return createFloorLayer();
	}

	public TiledLayer createLevel7FloorLayer() throws IOException
	{
		return createFloorLayer();
	}

	public void addLevel1Layers(final LayerManager layerManager)
	{
		addLayers(layerManager);
	}

	public void addLevel2Layers(final LayerManager layerManager)
	{
		addLayers(layerManager);
	}

	public void addLevel3Layers(final LayerManager layerManager)
	{
		addLayers(layerManager);
	}

	public void addLevel4Layers(final LayerManager layerManager)
	{
		addLayers(layerManager);
	}

	public void addLevel5Layers(final LayerManager layerManager)
	{
		addLayers(layerManager);
	}

	public void addLevel6Layers(final LayerManager layerManager)
	{
		addLayers(layerManager);
	}

	public void addLevel7Layers(final LayerManager layerManager)
	{
		addLayers(layerManager);
	}

	/**
	 * Replaces whatever the manager holds with the sprites in play over the current layers, the
	 * floor lowest, so no sprite of an earlier level stays drawn.
	 */
	private void addLayers(final LayerManager layerManager)
	{
		// Removing index 0 shifts the rest down, so the loop ends only when the manager is empty.
		while (layerManager.getSize() > 0)
		{
			layerManager.remove(layerManager.getLayerAt(0));
		}
		// LayerManager draws index 0 on top, and each append goes below the layers already held.
		// The arrow is therefore topmost, and the floor, appended last, lies under everything.
		layerManager.append(indicatorArrow);
		for (int i = 0; i < hitEffects.length; i++)
		{
			layerManager.append(hitEffects[i]);
		}
		layerManager.append(bullet);
		layerManager.append(player);
		for (int i = 0; i < enemies.length; i++)
		{
			layerManager.append(enemies[i]);
		}
		layerManager.append(ammoPickup);
		layerManager.append(repairPickup);
		layerManager.append(obstacle);
		layerManager.append(rightLayer);
		layerManager.append(leftLayer);
		layerManager.append(floorLayer);
	}

	private Sprite createHitEffect() throws IOException
	{
		return createSprite("/d/spark.png", 8, 8, PARKED, PARKED);
	}

	private Sprite createObstacle(final int frame)
	{
		// The frame is set on the shared sprite, so each createXObstacle call changes what every
		// earlier call returned. The last call decides the frame drawn.
		obstacle.setFrame(frame);
		return obstacle;
	}

	/** The wall at low X, which the game calls its right layer. */
	private TiledLayer createRightLayer() throws IOException
	{
		// 175 / 25 = 7 columns from X 0, covering X 0..175.
		return rightLayer = createLayer("/d/wall.png", 0, ROAD_LEFT / TILE);
	}

	/** The wall at high X, which the game calls its left layer. */
	private TiledLayer createLeftLayer() throws IOException
	{
		// 20 - 350 / 25 = 6 columns from X 350, covering X 350..500, the floor's right edge.
		return leftLayer = createLayer("/d/wall.png", ROAD_RIGHT, COLUMNS - ROAD_RIGHT / TILE);
	}

	private TiledLayer createFloorLayer() throws IOException
	{
		// 20 columns by 32 rows of 25 px tiles gives 500 x 800 px.
		return floorLayer = createLayer("/d/floor.png", 0, COLUMNS);
	}

	private static TiledLayer createLayer(final String image, final int x, final int columns) throws IOException
	{
		// The image is cut into 25 px tiles numbered from 1. fillCells sets every cell to tile 1,
		// so the layer repeats a single tile.
		final TiledLayer layer = new TiledLayer(columns, ROWS, Image.createImage(image), TILE, TILE);
		layer.fillCells(0, 0, columns, ROWS, 1);
		layer.setPosition(x, 0);
		return layer;
	}

	private static Sprite createSprite(final String image, final int width, final int height, final int x,
			final int y) throws IOException
	{
		// The image is split into frames of width x height. Sprite throws IllegalArgumentException
		// when the image size is not a multiple of them.
		final Sprite sprite = new Sprite(Image.createImage(image), width, height);
		sprite.setPosition(x, y);
		return sprite;
	}
}
