/*
 * Holds the level's tile grid read from the level stream. It looks up the tile under a pixel,
 * treats ground value 1 and anything off the map as blocked, and draws the visible part of layer 0
 * from a strip of tile images.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The level's tile layers: 0 is drawn from /bin/tiles.png, 2 holds the ground type (1 blocks,
 * 3 is water). Positions are in pixels.
 */
public final class TileMap {
    public byte tileWidth;
    public byte tileHeight;
    private int cols;
    private int rows;
    public int mapWidth;
    public int mapHeight;
    private byte[][] layers = new byte[3][];
    private Image tiles;

    /**
     * Stream order: tile width and height bytes, column and row shorts, then three layers of
     * cols*rows bytes in row-major order.
     */
    public TileMap(DataInputStream in) throws IOException {
        tileWidth = in.readByte();
        tileHeight = in.readByte();
        cols = in.readShort();
        rows = in.readShort();
        mapWidth = cols * tileWidth;
        mapHeight = rows * tileHeight;
        for (int i = 0; i < layers.length; i++) {
            layers[i] = new byte[cols * rows];
            in.readFully(layers[i]);
        }
        tiles = Collision.loadImage("tiles", false);
    }

    /** The tile under a pixel, or -1 outside the map. */
    public int getTile(byte layer, int x, int y) {
        if (x < 0 || y < 0 || x >= mapWidth || y >= mapHeight) {
            return -1;
        }
        // With 16-pixel tiles and 20 columns, pixel (40, 35) is row 2, column 2, index 42.
        return layers[layer][(y / tileHeight) * cols + x / tileWidth];
    }

    public boolean isBlocked(int x, int y) {
        int type = getTile((byte) 2, x, y);
        return type == -1 || type == 1;
    }

    public void paint(Graphics g, int cameraX, int cameraY, int width, int height) {
        for (int r = Math.max(0, cameraY / tileHeight); r < rows && r * tileHeight < cameraY + height; r++) {
            for (int c = Math.max(0, cameraX / tileWidth); c < cols && c * tileWidth < cameraX + width; c++) {
                // Tile n is cut from x = n * tileWidth, so the image is one row of tiles.
                g.drawRegion(tiles, layers[0][r * cols + c] * tileWidth, 0, tileWidth, tileHeight, 0,
                        c * tileWidth - cameraX, r * tileHeight - cameraY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
