/*
 * Keeps a 3x3 grid of map tiles around a geographic center, gets missing tiles through a
 * TileLoader and paints them into an off-screen image that listeners are asked to repaint. Every
 * change of view (setViewSize, setMode, moveBy, setViewState and the fade timer) runs the same
 * chain. setCenter projects the center to pixels, updateTiles fills or reuses the tile slots,
 * updateOffsets and updateTilePositions place the slots on the buffer, and render draws them.
 * setZoom also builds a scaled snapshot of the previous view as an overlay, shown until all nine
 * tiles are ready, and fadeDelayMs later a FadeTask drops the cached snapshot and redraws. The
 * public mutators are synchronized on the view, and the timer task locks the same monitor.
 */
package com.map.tiles;

import com.elnono.sms.geo.GeoPoint;
import com.elnono.sms.ui.MapListener;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Map view that keeps a 3x3 grid of tiles around the center and renders them into a buffer.
 */
public final class MapView 
{
    /**
     * Each pair is {minimum, maximum} zoom of one mode's map source, as TileLoader names them:
     * 1 Virtual Earth maps, 2 OpenStreetMap, 3 Google maps, 4 Yahoo maps, 5 Google satellite, 6
     * Virtual Earth satellite; setZoom reads index 0 and getMaxZoom reads index 1.
     */
    private static final int[] zoomRangeVirtualEarth = new int[] {1, 19};
    private static final int[] zoomRangeVirtualEarthSatellite = new int[] {1, 19};
    private static final int[] zoomRangeGoogle = new int[] {0, 17};
    private static final int[] zoomRangeGoogleSatellite = new int[] {0, 20};
    private static final int[] zoomRangeOpenStreetMap = new int[] {0, 17};
    private static final int[] zoomRangeYahoo = new int[] {1, 17};

    /**
     * Map source read by setZoom and getMaxZoom; a value outside 1 to 6 falls to their default
     * range, minimum 1 and maximum 17.
     */
    protected int mode = 1;
    /**
     * MapListeners asked to repaint at the end of each render; the constructor adds at most one
     * and skips null.
     */
    private Vector listeners = new Vector();
    /**
     * Nine slots indexed like NEIGHBOR_OFFSETS, so slot 0 is the center tile and slot 8 is at
     * offset (1, 1).
     */
    private Tile[] tiles;

    // Offsets of the nine tiles around the center tile, in tile units
    private final int [][] NEIGHBOR_OFFSETS = { {0, 0}, {-1, -1}, { 0, -1}, { 1, -1}, {-1, 0},
                                                { 1, 0}, {-1,  1}, { 0,  1}, { 1,  1} };
    // Order in which the nine tiles are loaded: row 0 is the default order,
    //   rows 1-4 are used after a move with lastMoveDir 3, 4, 1 and 2.
    private int [][] TILE_ORDER = {
        {0, 1, 2, 3, 4, 5, 6, 7, 8},
        {3, 5, 8, 2, 0, 7, 1, 4, 6},
        {1, 4, 6, 2, 0, 7, 3, 5, 8},
        {6, 7, 8, 4, 0, 5, 1, 2, 3},
        {1, 2, 3, 4, 0, 5, 6, 7, 8}
    };

    private int zoom;
    private int viewWidth = 100, viewHeight = 100;
    /**
     * Direction of the last moveBy step: 3 for x < 0, 4 for x > 0, 2 for y < 0 and 1 for y > 0; it
     * stays 0 until the first move and picks the TILE_ORDER row.
     */
    private int lastMoveDir = 0;
    private boolean dirty = false;   // Set when the zoom changes; forces the default load order
    /**
     * Tiles along each axis at the current zoom, 1 shifted left by zoom, so zoom 3 gives 8;
     * setZoom skips slots whose index falls outside 0 to tilesPerAxis - 1.
     */
    private int tilesPerAxis;
    /**
     * Buffer position of slot 1's top-left corner, computed by updateOffsets from originPoint and
     * the view size.
     */
    private int offsetY, offsetX;
    private double lon = 0.0, lat = 0.0;
    /**
     * Degrees of longitude or latitude that moveBy shifts per pixel; it shrinks as zoom grows.
     */
    private double degreesPerPixel;
    /**
     * centerPoint is the view center in pixel coordinates of the whole map at this zoom;
     * originPoint is that point measured from tiles[0].tileX and tileY times 256.
     */
    private Point centerPoint, originPoint;

    private TileLoader tileSource;

    /**
     * render draws into backBuffer and then hands it to buffer, which getBuffer returns.
     */
    private Image buffer, backBuffer;
    /**
     * Snapshot drawn beneath the tiles while a zoom loads; cachedOverlay keeps it so that zooming
     * again before the fade rescales the snapshot instead of the buffer.
     */
    private Image overlay, cachedOverlay;
    private int overlayX = 0, overlayY = 0;
    /**
     * Milliseconds after a zoom before FadeTask clears cachedOverlay and redraws.
     */
    private int fadeDelayMs = 600;
    private FadeTask fadeTask;
    private Timer fadeTimer;
    /**
     * Last center given to setViewState; setViewSize recenters on it rather than on lat and lon.
     */
    private GeoPoint viewState;
    protected boolean initialized = false;

    public MapView() 
    {
        // No listener, a default GeoPoint as center, zoomLevel -1, which keeps zoom 1, a 100x100
        // canvas and no cache or JAR path.
        this(null, new GeoPoint(), -1, new Point(100, 100), null, null);
    }

    public MapView(MapListener listener, GeoPoint zoomCenter, int zoomLevel,
                   Point canvasSize, String cacheRoot, String builtinRoot) 
    {
        tileSource = new TileLoader(this);
        tiles = new Tile[9];
        if (listener != null) {
            listeners.addElement(listener);
        }
        if (cacheRoot != null)  {
            tileSource.setCachePath(cacheRoot);
        }
        if (builtinRoot != null) {
            tileSource.setJarPath(builtinRoot);
        }
        // All nine slots exist before setCenter below reads tiles[0] and before updateTiles
        // compares their keys.
        for (int i = 0; i < 9; i++) {
            tiles[i] = new Tile();
        }
        centerPoint = new Point();
        originPoint = new Point();
        zoom = 1;
        // Only a zoomLevel of 0 or more replaces the default of 1.
        if (zoomLevel > -1) {
            zoom = zoomLevel;
        }
        viewHeight = canvasSize.y;
        viewWidth = canvasSize.x;
        // The screen buffers have the canvas size of the map view
        buffer = Image.createImage(canvasSize.x, canvasSize.y);
        backBuffer = Image.createImage(canvasSize.x, canvasSize.y);
        buffer.getGraphics().setColor(0);
        buffer.getGraphics().fillRect(0, 0, canvasSize.x, canvasSize.y);
        // setCenter projects with the zoom just set, applyZoom then derives tilesPerAxis and
        // degreesPerPixel and sets dirty, and setViewState runs the first full load and render in
        // the default order.
        setCenter(zoomCenter.latitude, zoomCenter.longitude);
        applyZoom(zoom);
        setViewState(zoomCenter);
    }

    /**
     * Stores the center and projects it at the current zoom, so zoom must be set before this runs;
     * originPoint is taken relative to slot 0's tileX and tileY times 256.
     */
    public final void setCenter(double latitude, double longitude)
    {
        lon = longitude;
        lat = latitude;
        centerPoint.x = TileProjection.tileX(lon, zoom);
        centerPoint.y = TileProjection.tileY(lat, zoom);
        originPoint.x = centerPoint.x - tiles[0].tileX * 256;
        originPoint.y = centerPoint.y - tiles[0].tileY * 256;
    }

    private void applyZoom(int zoomLevel)
    {
        dirty = true;
        zoom = zoomLevel;
        tilesPerAxis = 1 << zoom;
        degreesPerPixel = 8.192 / MathUtil.powerOfTwo(2, zoom);
    }

    /**
     * Shifts the grid so the center lands mid-view. Example: a 240x320 view with originPoint (100,
     * 50) gives delta -16 and deltaY 64, so offsetX = -(120 + 100) - 16 = -236 and offsetY = -(160
     * + 50) + 64 = -146.
     */
    private void updateOffsets()
    {
        // Where on the buffer is the top left corner of the tile
        int delta = viewWidth - 256;
        int deltaY = viewHeight - 256;
        offsetX = - (viewWidth / 2 + originPoint.x) + delta ;
        offsetY = - (viewHeight / 2 + originPoint.y) + deltaY;
    }

    /**
     * Turns each neighbor offset into a buffer position: the shift by 8 multiplies by 256, and the
     * added 256 puts slot 1, offset (-1, -1), at offsetX and offsetY. With offsetX -236, slot 0
     * lands at x 20 and slot 5 at x 276; render draws at these tileX and tileY values.
     */
    private void updateTilePositions()
    {
        for (int i = 0; i < 9; i++) {
            int tmpXPos = (offsetX + (NEIGHBOR_OFFSETS[i][0] << 8) + 256);
            int tmpYPos = (offsetY + (NEIGHBOR_OFFSETS[i][1] << 8) + 256);
            tiles[i].tileX = tmpXPos;
            tiles[i].tileY = tmpYPos;
        }
    }

    /**
     * Takes the center tile indexes as pixel coordinates divided by 256 and visits the nine slots
     * in the order chosen by lastMoveDir. A slot whose key already matches is left as is;
     * otherwise a ready tile with the same key in another slot is copied, and only when none
     * exists is the slot requested from the loader.
     */
    public final void updateTiles() 
    {
        int tileX = centerPoint.x / 256, tileY = centerPoint.y / 256;
        int od = 0;
        // Direction 3 picks row 1, 4 row 2, 1 row 3 and 2 row 4; any other value keeps row 0.
        if (lastMoveDir == 3) {
            od = 1;
        } else if (lastMoveDir == 4) {
            od = 2;
        } else if (lastMoveDir == 1) {
            od = 3;
        } else if (lastMoveDir == 2) {
            od = 4;
        }
        // dirty outranks the move direction and is cleared here, so only the first pass after
        // applyZoom uses the default order.
        if (dirty)  {
            dirty = false;
            od = 0;
        }
        for (int i = 0; i < 9; i++) {
            boolean inAnotherPosition = false;
            int tmpPos = TILE_ORDER[od][i];
            int xval = tileX + NEIGHBOR_OFFSETS[tmpPos][0];
            int yval = tileY + NEIGHBOR_OFFSETS[tmpPos][1];
            String key = tileSource.tileKey(xval, yval, zoom);
            // A matching key means the slot already holds or awaits this tile, so only its indexes
            // are refreshed and nothing is requested.
            if (tiles[tmpPos].key.equals(key)) {
                tiles[tmpPos].tileX = xval;
                tiles[tmpPos].tileY = yval;
                continue;
            }
            tiles[tmpPos].tileX = xval;
            tiles[tmpPos].tileY = yval;
            tiles[tmpPos].zoom = zoom;
            // For direction 3, row 1 visits the x + 1 column (slots 3, 5, 8) first, then the
            // middle column, then the x - 1 column, so a slot is filled before the slot it copies
            // from is itself replaced.
            for (int j = 0; j < 9; j++) {
                if (j == tmpPos) {
                    continue;
                }
                // state 0: the tile image is ready
                if (!tiles[j].key.equals(key) || tiles[j].state != 0) {
                    continue;
                }
                tiles[tmpPos].key = tiles[j].key;
                tiles[tmpPos].copyFrom(tiles[j]);
                inAnotherPosition = true;
                break;
            }
            // With no ready copy, the slot is cleared and sent to requestTile; state 1 keeps
            // render from drawing its image.
            if (!inAnotherPosition) {
                tiles[tmpPos].key = key;
                tiles[tmpPos].state = 1;
                tiles[tmpPos].reset();
                tileSource.requestTile(tiles[tmpPos]);
            }
        }
        // originPoint is recomputed against slot 0's newly set indexes.
        originPoint.x = centerPoint.x - tiles[0].tileX * 256;
        originPoint.y = centerPoint.y - tiles[0].tileY * 256;
    }

    /**
     * Draws in layers: black background, Tile.noiseImage at every slot, the zoom overlay while any
     * tile is not ready, then the image of each tile in state 0. Once all nine are ready, the
     * overlay is dropped and its position reset; cachedOverlay stays until FadeTask clears it.
     */
    protected final synchronized void render() 
    {
        Graphics g = backBuffer.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, viewWidth, viewHeight);
        for (int i = 0; i < tiles.length; i++) {
            g.drawImage(Tile.noiseImage, tiles[i].tileX, tiles[i].tileY, Graphics.LEFT | Graphics.TOP);
        }
        if (overlay != null) {
            boolean fullyLoaded = true;
            for (int i = 0; i < 9; i++) {
                if (tiles[i].state != 0) {
                    fullyLoaded = false;
                    break;
                }
            }
            if (fullyLoaded) {
                overlay = null;
                overlayX = (overlayY = 0);
            } else {
                g.drawImage(overlay, overlayX, overlayY, Graphics.LEFT | Graphics.TOP);
            }
        }
        for (int i = 0; i < tiles.length; i++) {
            if (tiles[i].state != 0) {
                continue;
            }
            g.drawImage(tiles[i].image, tiles[i].tileX, tiles[i].tileY, Graphics.LEFT | Graphics.TOP);
        }

        // Listeners are asked to repaint only after the finished image becomes the buffer.
        buffer = backBuffer;

        for (int i = 0; i < listeners.size(); i++) {
            ((MapListener)listeners.elementAt(i)).requestRepaint();
        }
    }

    public final int getViewWidth() 
    {
        return viewWidth;
    }

    public final int getViewHeight() 
    {
        return viewHeight;
    }

    /**
     * Both buffers are recreated at the new size, then the view is recentered on viewState and the
     * full load, layout and render pass runs.
     */
    public final synchronized void setViewSize(int newWidth, int newHeight) 
    {
        viewHeight = newHeight;
        viewWidth = newWidth;
        buffer = Image.createImage(newWidth, newHeight);
        backBuffer = Image.createImage(newWidth, newHeight);
        buffer.getGraphics().setColor(0);
        buffer.getGraphics().fillRect(0, 0, newWidth, newHeight);
        setCenter(viewState.latitude, viewState.longitude);
        updateTiles();
        updateOffsets();
        updateTilePositions();
        render();
    }

    public final synchronized void setMode(int newMode) 
    {
        // The loader's pending requests are cleared before the mode changes, then the grid is
        // rebuilt and drawn.
        tileSource.clearPending();
        mode = newMode;
        updateTiles();
        updateOffsets();
        updateTilePositions();
        render();
    }

    public final int getZoom() 
    {
        return zoom;
    }

    public final int getMaxZoom() 
    {
        // Example: mode 5 allows zoom up to 20, while an unknown mode gets 17.
        switch (mode) {
            case 1: {
                return zoomRangeVirtualEarth[1];
            }
            case 2: {
                return zoomRangeOpenStreetMap[1];
            }
            case 3: {
                return zoomRangeGoogle[1];
            }
            case 4: {
                return zoomRangeYahoo[1];
            }
            case 5: {
                return zoomRangeGoogleSatellite[1];
            }
            case 6: {
                return zoomRangeVirtualEarthSatellite[1];
            }
            default: {
                return 17;
            }
        }
    }

    /**
     * Ignores an unchanged zoom or one outside the mode's range. Otherwise it builds the overlay,
     * switches zoom, empties and places every slot, renders, and arms a FadeTask.
     */
    public final synchronized void setZoom(int newZoom) 
    {
        if (newZoom == zoom) {
            return;
        }
        int minZoom = 1;
        switch (mode) {
            case 1: {
                minZoom = zoomRangeVirtualEarth[0];
                break;
            }
            case 2: {
                minZoom = zoomRangeOpenStreetMap[0];
                break;
            }
            case 3: {
                minZoom = zoomRangeGoogle[0];
                break;
            }
            case 4: {
                minZoom = zoomRangeYahoo[0];
                break;
            }
            case 5: {
                minZoom = zoomRangeGoogleSatellite[0];
                break;
            }
            case 6: {
                minZoom = zoomRangeVirtualEarthSatellite[0];
                break;
            }
            default: {
                minZoom = 1;
                break;
            }
        }
        if (newZoom < minZoom || newZoom > getMaxZoom()) {
            return;
        }
        overlay = null;
        tileSource.clearPending();
        // Zooming out shrinks the buffer by 40% per axis and centers it. Example: a 240x320 view
        // gives dw 96 and dh 128, an overlay of 144x192 drawn at (48, 64).
        if (newZoom < zoom) {
            if (cachedOverlay != null) {
                overlay = cachedOverlay;
            }
            if (overlay == null) {
                int dw = (int)(viewWidth * 0.4);
                int dh = (int)(viewHeight * 0.4);
                int width = viewWidth - dw;
                int height = viewHeight - dh;
                overlay = Image.createImage(width, height);
                Graphics g = overlay.getGraphics();
                g.setColor(0);
                g.fillRect(0, 0, width, height);
                Image temp = ImageScaler.scale(buffer, width, height);
                g.drawImage(temp, 0, 0, Graphics.TOP | Graphics.LEFT);
                overlayX = dw / 2;
                overlayY = dh / 2;
            } else {
                // A further zoom out before the fade shrinks the cached overlay again: 144x192
                // becomes 87x116 and moves in by 28 and 38 more.
                Image tempImg = overlay;
                int dw2 = (int)(overlay.getWidth() * 0.4);
                int dh2 = (int)(overlay.getHeight() * 0.4);
                int width2 = overlay.getWidth() - dw2;
                int height2 = overlay.getHeight() - dh2;
                overlay = Image.createImage(width2, height2);
                Graphics g2 = overlay.getGraphics();
                g2.setColor(0);
                g2.fillRect(0, 0, width2, height2);
                Image temp2 = ImageScaler.scale(tempImg, width2, height2);
                g2.drawImage(temp2, 0, 0, Graphics.TOP | Graphics.LEFT);
                overlayX += dw2 / 2;
                overlayY += dh2 / 2;
            }
            cachedOverlay = overlay;
        } else {
            if (cachedOverlay != null) {
                overlay = cachedOverlay;
            }
            // Zooming in grows the buffer by 40% per axis and draws it at minus half that growth,
            // keeping its center mid-view: 240x320 becomes 336x448 at (-48, -64). overlayX and
            // overlayY use the view size even for a cached overlay.
            int dw = (int)(viewWidth * 0.4);
            int dh = (int)(viewHeight * 0.4);
            if (overlay == null) {
                int dw2 = (int)(viewWidth * 0.4);
                int dh2 = (int)(viewHeight * 0.4);
                int width = viewWidth + dw2;
                int height = viewHeight + dh2;
                overlay = ImageScaler.scale(buffer, width, height);
            } else {
                // Another zoom in enlarges the cached overlay by 40% and crops it back to its old
                // size around its centre, shifted by -dw2/2 and -dh2/2.
                int dw2 = (int)(overlay.getWidth() * 0.4);
                int dh2 = (int)(overlay.getHeight() * 0.4);
                int width = overlay.getWidth() + dw2;
                int height = overlay.getHeight() + dh2;
                Image tmpImage = ImageScaler.scale(overlay, width, height);
                int oWidth = overlay.getWidth(), oHeight = overlay.getHeight();
                overlay = Image.createImage(oWidth , oHeight);
                overlay.getGraphics().setClip(0, 0, oWidth, oHeight);
                overlay.getGraphics().drawImage(tmpImage, -dw2 / 2, -dh2 / 2, Graphics.LEFT | Graphics.TOP);
            }
            overlayX = -dw / 2;
            overlayY = -dh / 2;
            cachedOverlay = overlay;
        }
        // Zoom changes before setCenter so the center is projected at the new level.
        applyZoom(newZoom);
        setCenter(lat, lon);
        // Every slot is emptied and marked not ready, so render shows only noise and the overlay
        // until new images arrive.
        for (int i = 0; i < tiles.length; i++) {
            tiles[i].key = "";
            tiles[i].url = "";
            tiles[i].reset();
            tiles[i].state = 1;
        }
        int tileX = centerPoint.x / 256, tileY = centerPoint.y / 256;
        int od = 0;
        if (lastMoveDir == 3) {
            od = 1;
        } else if (lastMoveDir == 4) {
            od = 2;
        } else if (lastMoveDir == 1) {
            od = 3;
        } else if (lastMoveDir == 2) {
            od = 4;
        }
        for (int k = 0; k < 9; k++) {
            int tmpPos = TILE_ORDER[od][k];
            int xval = tileX + NEIGHBOR_OFFSETS[tmpPos][0];
            int yval = tileY + NEIGHBOR_OFFSETS[tmpPos][1];
            // Slots outside the map at this zoom keep their previous tileX and tileY and stay
            // cleared.
            if (xval < 0 || xval >= tilesPerAxis || yval < 0 || yval >= tilesPerAxis) {
                continue;
            }
            tiles[tmpPos].tileX = xval;
            tiles[tmpPos].tileY = yval;
        }
        originPoint.x = centerPoint.x - tiles[0].tileX * 256;
        originPoint.y = centerPoint.y - tiles[0].tileY * 256;
        // No tile is requested here; with every key emptied, the next updateTiles, from a move or
        // from FadeTask, finds no match and requests each slot.
        updateOffsets();
        updateTilePositions();
        render();
        // A fade pending from an earlier zoom is cancelled, so rapid zooms keep reusing
        // cachedOverlay until fadeDelayMs after the last one.
        if (fadeTimer != null) {
            fadeTimer.cancel();
        }
        fadeTimer = new Timer();
        fadeTimer.schedule(fadeTask = new FadeTask(), fadeDelayMs);
    }

    /**
     * Moves along one axis per call: x is checked first, and y is used only when x is 0. Longitude
     * shifts by degreesPerPixel times the pixel count and is clamped to -179 to 179, latitude to
     * -85 to 85. The overlay moves by the change in projected pixels so it stays aligned with the
     * map.
     */
    public final synchronized void moveBy(int x, int y) 
    {
        if (x < 0) {
            int xval = TileProjection.tileX(lon, zoom);
            lon -= degreesPerPixel * -x;
            if (lon < -179.0) {
                lon = -179.0;
            }
            int xval2 = TileProjection.tileX(lon, zoom);
            overlayX += xval - xval2;
            lastMoveDir = 3;
        } else if (x > 0) {
            int xval = TileProjection.tileX(lon, zoom);
            lon += degreesPerPixel * x;
            if (lon > 179.0) {
                lon = 179.0;
            }
            int xval2 = TileProjection.tileX(lon, zoom);
            overlayX -= xval2 - xval;
            lastMoveDir = 4;
        } else if (y < 0) {
            int yval = TileProjection.tileY(lat, zoom);
            lat -= degreesPerPixel * -y;
            if (lat < -85.0) {
                lat = -85.0;
            }
            int yval2 = TileProjection.tileY(lat, zoom);
            overlayY += yval - yval2;
            lastMoveDir = 2;
        } else if (y > 0) {
            int yval = TileProjection.tileY(lat, zoom);
            lat += degreesPerPixel * y;
            if (lat > 85.0) {
                lat = 85.0;
            }
            int yval2 = TileProjection.tileY(lat, zoom);
            overlayY -= yval2 - yval;
            lastMoveDir = 1;
        }
        setCenter(lat, lon);
        updateTiles();
        updateOffsets();
        updateTilePositions();
        render();
    }

    public final synchronized void setViewState(GeoPoint center) 
    {
        viewState = center;
        setCenter(viewState.latitude, viewState.longitude);
        updateTiles();
        updateOffsets();
        updateTilePositions();
        render();
    }

    /**
     * Returns a new GeoPoint; changing it does not move the view.
     */
    public final GeoPoint getCenter() 
    {
        GeoPoint l = new GeoPoint();
        l.latitude = lat;
        l.longitude = lon;
        return l;
    }

    /**
     * Measures how many projected pixels one degreesPerPixel step spans at the center and divides
     * the screen distance from mid-view by it before scaling by degreesPerPixel. A zero span
     * leaves the distance as is. Example: x 40 in a 240-wide view gives dx 80; with a span of 2,
     * dx becomes 40 and longitude is lon - 40 * degreesPerPixel.
     */
    public final GeoPoint pixelToGeo(int x, int y) 
    {
        GeoPoint l = new GeoPoint();
        int xval1 = TileProjection.tileX(lon, zoom);
        double lon2 = lon - degreesPerPixel;
        int xval2 = TileProjection.tileX(lon2, zoom);
        int dx = viewWidth / 2 - x;
        int tilexDiff = xval1 - xval2;
        if (tilexDiff != 0) {
            dx /= tilexDiff;
        }
        l.longitude = lon - degreesPerPixel * dx;
        int yval1 = TileProjection.tileY(lat, zoom);
        double lat2 = lat - degreesPerPixel;
        int yval2 = TileProjection.tileY(lat2, zoom);
        int dy = viewHeight / 2 - y;
        int tileyDiff = yval1 - yval2;
        if (tileyDiff != 0) {
            dy /= tileyDiff;
        }
        l.latitude = lat - degreesPerPixel * dy;
        return l;
    }

    /**
     * The tiles[0] terms cancel, so dx is centerPoint.x minus the point's projected x. Example: a
     * point 30 projected pixels to the right of the center in a 240-wide view maps to x 150.
     */
    public final Point geoToPixel(GeoPoint l) 
    {
        Point p = new Point();
        int currentX = centerPoint.x - tiles[0].tileX * 256;
        int currentY = centerPoint.y - tiles[0].tileY * 256;
        int newX = TileProjection.tileX(l.longitude, zoom);
        int newY = TileProjection.tileY(l.latitude, zoom);
        int dx = currentX - (newX - tiles[0].tileX * 256);
        int dy = currentY - (newY - tiles[0].tileY * 256);
        p.x = viewWidth / 2 - dx;
        p.y = viewHeight / 2 - dy;
        return p;
    }

    public final Image getBuffer() 
    {
        return buffer;
    }

    public final int getMode() 
    {
        return mode;
    }

    /**
     * Runs once on fadeTimer's thread, fadeDelayMs after setZoom, unless a later zoom cancels it.
     */
    final class FadeTask extends TimerTask 
    {
        public final void run() 
        {
            // With the cache cleared, the next zoom builds its overlay from the current buffer;
            // applyZoom sets dirty so that tiles load in the default order. The view is locked as
            // its synchronized methods lock it, since this runs on the timer's thread.
            synchronized (MapView.this) {
                cachedOverlay = null;
                applyZoom(zoom);
                setCenter(lat, lon);
                updateTiles();
                updateOffsets();
                updateTilePositions();
                render();
            }
        }
    }
}
