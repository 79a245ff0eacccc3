package com.map.tiles;

/**
* The Point object represent a graphical point by two corresponding values.
* The first value is the x coordinate, and the second is the y coordinate.
*/
public final class Point {
	
	/**
	 * A plain mutable pair with no bounds check; the default instance is the origin.
	 */
	public int x;
    public int y;
   
    /**
     * Creates a new instance of the Point with the values of x and
     * y = 0.
     */
    public Point() {
    	x = 0;
    	y = 0;
    }
    
    /**
     * Creates a new instance of the Point with the values specified in x and
     * y.
     * 
     * @param x The x coordinate of this point.
     * @param y The y coordinate of this point.
     */
    public Point( int x, int y ) {
        this.x = x;
        this.y = y;
    }

}
