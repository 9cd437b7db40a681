import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * The stage world: its tile map, the camera, tile collision and the sprites spawned from the
 * map's objects.
 */
public final class Character
{

    /**
     * The object type table, 14 bytes a type: kind (1 enemy, 2 pickup), script action, flags,
     * x and y offset in the tile, draw offset x and y, box left, right, top and bottom, frame
     * set, damage and drop (soundId).
     */
    public static byte[] objectData;
    public static int cameraX;
    public static int cameraY;
    public static int effectTimer;
    private static int animFrame;

    public int startX;
    public int startY;
    public int mapWidth;
    public int mapHeight;

    private int cols;
    private int rows;
    private byte[] tiles;
    private Image tilesA;
    private Image tilesB;
    private int targetX;
    private int targetY;
    // Each object is {type, tile x, tile y, state}: state 0 waits, 1 is in the world, 2 is gone.
    private Vector objects;
    private Vector sprites;
    private Vector origins;
    private int pos;
    private byte[] data;

    /**
     * Map files are text: a line "columns rows startX startY returnX returnY", one line of tiles
     * per row, then one "type x y" line per object. Choice 1 starts at the return point.
     */
    public Character(String season, int stage, boolean timed, int choice, Image tilesA, Image tilesB)
    {
        this.tilesA = tilesA;
        this.tilesB = tilesB;
        try
        {
            InputStream in = getClass().getResourceAsStream("/" + season + (timed ? "b" : "" + (stage + 1)) + ".map");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for(int b = in.read(); b != -1; b = in.read())
                out.write(b);
            in.close();
            data = out.toByteArray();
        }
        catch(Exception exception)
        {
            Log.logException(exception);
            return;
        }
        cols = nextInt();
        rows = nextInt();
        startX = nextInt();
        startY = nextInt();
        int returnX = nextInt();
        int returnY = nextInt();
        if(choice == 1)
        {
            startX = returnX;
            startY = returnY;
        }
        mapWidth = cols * 24;
        mapHeight = rows * 24;
        tiles = new byte[cols * rows];
        for(int r = 0; r < rows; r++)
        {
            while(data[pos] == '\r' || data[pos] == '\n')
                pos++;
            for(int c = 0; c < cols; c++)
                tiles[r * cols + c] = data[pos++];
        }
        objects = new Vector();
        for(int type = nextInt(); type >= 0; type = nextInt())
            objects.addElement(new int[] {type, nextInt(), nextInt(), 0});
        data = null;
    }

    private int nextInt()
    {
        while(pos < data.length && (data[pos] < '0' || data[pos] > '9'))
            pos++;
        if(pos == data.length)
            return -1;
        int value = 0;
        while(pos < data.length && data[pos] >= '0' && data[pos] <= '9')
            value = value * 10 + data[pos++] - '0';
        return value;
    }

    public final void setup()
    {
        sprites = new Vector();
        origins = new Vector();
        cameraX = 0;
        cameraY = 0;
        effectTimer = 0;
        animFrame = 0;
    }

    public final void release()
    {
        sprites = null;
        origins = null;
        objects = null;
        tiles = null;
        tilesA = null;
        tilesB = null;
    }

    public static final void removeSprite(Sprite sprite)
    {
        Character world = GameState.world;
        int i;
        if(world == null || world.sprites == null || (i = world.sprites.indexOf(sprite)) < 0)
            return;
        int origin = ((Integer)world.origins.elementAt(i)).intValue();
        // An object that leaves the view may come back; one that died stays gone.
        if(origin >= 0)
            ((int[])world.objects.elementAt(origin))[3] = sprite.alive ? 0 : 2;
        world.sprites.removeElementAt(i);
        world.origins.removeElementAt(i);
    }

    public static final void advanceFrame()
    {
        animFrame++;
    }

    /**
     * The camera keeps the sprite a little below the middle of the screen, and looks 60 pixels
     * further down while effectTimer runs down.
     */
    public final void follow(Sprite sprite, boolean snap)
    {
        targetX = sprite.pixelX - 88;
        targetY = sprite.pixelY - 130;
        if(effectTimer > 0)
        {
            effectTimer--;
            targetY += 60;
        }
        if(snap)
            scroll(true);
    }

    public final void scroll(boolean refresh)
    {
        if(refresh)
        {
            cameraX = targetX;
            cameraY = targetY;
        } else
        {
            cameraX += targetX - cameraX >> 2;
            cameraY += targetY - cameraY >> 2;
        }
        if(cameraX > mapWidth - 176)
            cameraX = mapWidth - 176;
        if(cameraX < 0)
            cameraX = 0;
        if(cameraY > mapHeight - 208)
            cameraY = mapHeight - 208;
        if(cameraY < 0)
            cameraY = 0;
    }

    private int tileAt(int x, int y)
    {
        if(x < 0 || y < 0 || x >= mapWidth || y >= mapHeight)
            return '.';
        return tiles[(y / 24) * cols + x / 24];
    }

    /**
     * '#', '=' and 'x' are solid; 'x' also breaks when struck. '~' is water.
     */
    private boolean solid(int x0, int y0, int x1, int y1)
    {
        for(int y = y0; y < y1 + 24; y += 24)
            for(int x = x0; x < x1 + 24; x += 24)
            {
                int tile = tileAt(x > x1 ? x1 : x, y > y1 ? y1 : y);
                if(tile == '#' || tile == '=' || tile == 'x')
                    return true;
            }
        return false;
    }

    /**
     * The box runs from pixelX + boundsLeft to pixelX + boundsTop and from pixelY + boundsRight
     * to pixelY + boundsBottom, the bottom edge lying on the ground when the sprite stands.
     */
    public final void collide(Sprite s)
    {
        // The sideways test uses the rows the sprite stood in before this move.
        int lastY = (s.fixedY - s.velocityY) >> 4;
        int left = s.pixelX + s.boundsLeft;
        int right = s.pixelX + s.boundsTop;
        int top = lastY + s.boundsRight;
        int bottom = lastY + s.boundsBottom;
        if(s.velocityX > 0 && solid(right, top, right, bottom - 1))
        {
            s.pixelX = right / 24 * 24 - 1 - s.boundsTop;
            s.fixedX = s.pixelX << 4;
            s.velocityX = 0;
        } else
        if(s.velocityX < 0 && solid(left, top, left, bottom - 1))
        {
            s.pixelX = left / 24 * 24 + 24 - s.boundsLeft;
            s.fixedX = s.pixelX << 4;
            s.velocityX = 0;
        }
        left = s.pixelX + s.boundsLeft;
        right = s.pixelX + s.boundsTop;
        top = s.pixelY + s.boundsRight;
        bottom = s.pixelY + s.boundsBottom;
        if(s.velocityY < 0 && solid(left, top, right, top))
        {
            s.pixelY = top / 24 * 24 + 24 - s.boundsRight;
            s.fixedY = s.pixelY << 4;
            s.velocityY = 0;
        }
        s.flags &= ~2;
        if(s.velocityY >= 0)
        {
            // Every tile top between the last bottom edge and this one is a landing place, so a
            // fast fall cannot pass through the ground.
            for(int y = (lastY + s.boundsBottom + 23) / 24 * 24; y <= bottom; y += 24)
                if(solid(left, y, right, y))
                {
                    s.pixelY = y - s.boundsBottom;
                    s.fixedY = s.pixelY << 4;
                    s.velocityY = 0;
                    s.flags |= 2;
                    break;
                }
        }
        bottom = s.pixelY + s.boundsBottom;
        int ground = (bottom + 23) / 24 * 24;
        while(ground < mapHeight && !solid(left, ground, right, ground))
            ground += 24;
        s.stateTimer = (short)(ground < mapHeight ? ground - bottom : 999);
        if((s.flags & 2) != 0)
            s.landingTimer = 0;
        else
        if(s.landingTimer < 127)
            s.landingTimer++;
        s.groundLimit = 0;
        if(tileAt(s.pixelX, bottom - 1) == '~')
        {
            s.groundLimit = (bottom - 1) / 24 * 24;
            while(tileAt(s.pixelX, s.groundLimit - 1) == '~')
                s.groundLimit -= 24;
        }
    }

    /**
     * A flying sprite that enters a solid tile goes back to where it came from and stops.
     */
    public final void checkTiles(Sprite s)
    {
        if(solid(s.pixelX, s.pixelY, s.pixelX, s.pixelY))
        {
            s.fixedX -= s.velocityX;
            s.fixedY -= s.velocityY;
            s.pixelX = s.fixedX >> 4;
            s.pixelY = s.fixedY >> 4;
            s.velocityX = 0;
            s.velocityY = 0;
        }
    }

    public final void hitTile(int px, int py)
    {
        if(tileAt(px, py) == 'x')
        {
            tiles[(py / 24) * cols + px / 24] = '.';
            addGroundEffect(px, py);
        }
    }

    /**
     * The splash is pickups script action 26.
     */
    public final void addGroundEffect(int x, int y)
    {
        spawnProjectile((byte)26, (byte)0, (byte)4, x, y, (byte)8, (byte)12, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)-1);
    }

    /**
     * Puts an object of a type from the table into the world at a tile, facing left when asked.
     */
    public final void dropItem(int type, int tileX, int tileY, boolean faceLeft)
    {
        spawn(type, tileX, tileY, faceLeft, -1);
    }

    private boolean spawn(int type, int tileX, int tileY, boolean faceLeft, int origin)
    {
        int o = type * 14;
        Sprite s = objectData[o] == 1 ? (Sprite)new Enemy(GameState.enemyScript) : new Trigger(GameState.pickupScript);
        s.init(objectData[o + 1], (byte)0, (byte)(objectData[o + 2] | (faceLeft ? 1 : 0)), tileX, tileY, objectData[o + 3], objectData[o + 4], objectData[o + 5], objectData[o + 6], objectData[o + 7], objectData[o + 8], objectData[o + 9], objectData[o + 10], objectData[o + 11], objectData[o + 12], (byte)0, (byte)0, objectData[o + 13]);
        return add(s, origin);
    }

    /**
     * A pickups script sprite at a pixel position, drawn from the static frames.
     */
    public final void spawnProjectile(byte action, byte action2, byte flags, int x, int y, byte offsetX, byte offsetY, byte left, byte top, byte right, byte bottom, byte damage, byte soundId)
    {
        Trigger t = new Trigger(GameState.pickupScript);
        t.init(action, action2, flags, x / 24, y / 24, (byte)(x % 24), (byte)(y % 24), offsetX, offsetY, left, top, right, bottom, (byte)0, damage, (byte)0, (byte)0, soundId);
        add(t, -1);
    }

    private boolean add(Sprite s, int origin)
    {
        if(s.alive)
        {
            sprites.addElement(s);
            origins.addElement(new Integer(origin));
        }
        return s.alive;
    }

    private static boolean touches(Sprite a, Sprite b)
    {
        return a.pixelX + a.boundsLeft <= b.pixelX + b.boundsTop && b.pixelX + b.boundsLeft <= a.pixelX + a.boundsTop && a.pixelY + a.boundsRight <= b.pixelY + b.boundsBottom && b.pixelY + b.boundsRight <= a.pixelY + a.boundsBottom;
    }

    public final void tick()
    {
        animFrame++;
        int x0 = cameraX / 24 - 1;
        int x1 = (cameraX + 176) / 24 + 1;
        int y0 = cameraY / 24 - 1;
        int y1 = (cameraY + 208) / 24 + 1;
        for(int i = 0; i < objects.size(); i++)
        {
            int[] object = (int[])objects.elementAt(i);
            if(object[3] == 0 && object[1] >= x0 && object[1] <= x1 && object[2] >= y0 && object[2] <= y1)
            {
                object[3] = spawn(object[0], object[1], object[2], false, i) ? 1 : 2;
            }
        }
        Sprite player = GameState.player;
        Sprite[] list = new Sprite[sprites.size()];
        sprites.copyInto(list);
        for(int i = 0; i < list.length; i++)
        {
            Sprite s = list[i];
            if(sprites.indexOf(s) < 0)
                continue;
            if(s instanceof Enemy)
                ((Enemy)s).think();
            else
                s.update();
            if(s.alive)
                s.move();
            if(player.active && touches(s, player))
            {
                s.flags |= 0x10;
                s.target = player;
            }
            if(s instanceof Enemy)
                for(int j = 0; j < list.length; j++)
                    if((list[j].flags & 0x20) != 0 && list[j].alive && touches(s, list[j]))
                    {
                        s.flags |= 0x10;
                        s.target = list[j];
                    }
        }
        for(int i = sprites.size() - 1; i >= 0; i--)
            if(!((Sprite)sprites.elementAt(i)).alive)
                removeSprite((Sprite)sprites.elementAt(i));
    }

    /**
     * Sheet A holds the ground, sheet B the stone, water (two frames) and breakable tiles.
     */
    public final void drawBack(Graphics g)
    {
        for(int r = cameraY / 24; r <= (cameraY + 207) / 24 && r < rows; r++)
            for(int c = cameraX / 24; c <= (cameraX + 175) / 24 && c < cols; c++)
            {
                int tile = tiles[r * cols + c];
                int x = c * 24 - cameraX;
                int y = r * 24 - cameraY;
                g.setClip(x, y, 24, 24);
                if(tile == '#')
                    g.drawImage(tilesA, x, y, 20);
                else
                if(tile == '=')
                    g.drawImage(tilesB, x, y, 20);
                else
                if(tile == '~')
                    g.drawImage(tilesB, x - 24 - (animFrame >> 2 & 1) * 24, y, 20);
                else
                if(tile == 'x')
                    g.drawImage(tilesB, x - 72, y, 20);
            }
        g.setClip(0, 0, 176, 208);
    }

    public final void drawFront(Graphics g)
    {
        for(int i = 0; i < sprites.size(); i++)
            ((Sprite)sprites.elementAt(i)).draw(g);
    }
}
