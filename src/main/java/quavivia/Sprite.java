package quavivia;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The importance of this class is to allow for easy graphics manipulation, as
 * supposed to passing the image and respective params to and from the Graphics
 * functions {@link javax.microedition.lcdui.Graphics}, this class has its own
 * go designed methods. Collision detection is also offered pretty handy.
 * 
 */

public class Sprite {
	/**
	 * the x position of this sprite on the screen
	 */
	protected int x = 0;

	/**
	 * the y position of this sprite on the screen
	 */
	protected int y = 0;

	/** Offset of the image - used for {@link #paint} to change the paint origin */
	protected int xOffset = 0;

	/** Offset of the image - used for {@link #paint} to change the paint origin */
	protected int yOffset = 0;
	/**
	 * last x position of this sprite
	 */
	protected int lastX = 0;

	/**
	 * last y position of this sprite
	 */
	protected int lastY = 0;

	/**
	 * the horizontal direction (-n or n) of this sprite
	 */
	protected int xdirection = 0;

	/**
	 * the vertical direction (-n or n) of this sprite
	 */
	protected int ydirection = 0;

	/**
	 * the frame height of this sprite
	 */
	protected int height;

	/**
	 * the frame width of this sprite
	 */
	protected int width;

	/**
	 * the frame height of this sprite
	 */
	protected int frameheight;

	/**
	 * the frame width of this sprite
	 */
	protected int framewidth;

	/**
	 * When the image is clipped: clipping-offset of width
	 */
	protected int imageClippingX = 0;

	/**
	 * when the image is clipped: clipping-offset of height
	 */
	protected int imageClippingY = 0;

	/**
	 * boolean indicating whether or not this sprite is visible rendering wise
	 */
	protected boolean isVisible = true;
	/**
	 * The Image that this sprite will use
	 */
	protected Image image = null;

	/**
	 * Creates an instance of this class with a width and height of the supplied
	 * Image and standard position
	 * 
	 * @param image
	 *          : the image for the sprite
	 */
	public Sprite(Image image) {
		// getting the desired image
		this.image = image;
		// getting the image dimensions
		height = image.getHeight();
		// No clipping and no paint offset; the whole image is the sprite.
		width = image.getWidth();
	}

	/**
	 * This Constructor is used to show a clipped part of an Image.
	 * 
	 * @param image
	 *        Image
	 * @param imageClippingX
	 *        int
	 * @param imageClippingY
	 *        int
	 * @param width
	 *        int
	 * @param height
	 *        int
	 * @param xOffset
	 *        The xOffset for the paint-operations
	 * @param yOffset
	 * 				The yOffset for the paint-operations
	 */
	public Sprite(Image image, int imageClippingX, int imageClippingY, int width,
			int height, int xOffset, int yOffset) {
		// width and height here are the visible window, not the image size.
		this.image = image;
		this.imageClippingX = imageClippingX;
		this.imageClippingY = imageClippingY;
		this.height = height;
		this.width = width;
		this.xOffset = xOffset;
		this.yOffset = yOffset;
	}
	
	/**
	 * Draws only a width x height band of the image: it is shifted up by imageClippingY, left by
	 * imageClippingX and clipped to the sprite rectangle. With height 20 and imageClippingY 40,
	 * image rows 40 to 59 show. 20 is Graphics.TOP | Graphics.LEFT.
	 */
	protected void paint(Graphics g) {
		int clipH = g.getClipHeight();
		int clipW = g.getClipWidth();
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		g.translate(xOffset,yOffset);
		g.setClip(x,y,width,height);
		g.drawImage(image,x-getImageClippingX(),y-getImageClippingY(),20);
		// Translation must be undone before restoring the clip so the restore rectangle is in the
		// caller's coordinates.
		g.translate(-xOffset,-yOffset);
		g.setClip(clipX,clipY,clipW,clipH);
	}
	
	/**
	 * Draws at the given point, ignoring x, y and the paint offsets, and restores the caller's
	 * full clip rectangle.
	 */
	protected void paintAt(int argx, int argy, Graphics g) {
		int clipH = g.getClipHeight();
		int clipW = g.getClipWidth();
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		g.setClip(argx,argy,width,height);
		g.drawImage(image,argx-getImageClippingX(),argy-getImageClippingY(),20);
		g.setClip(clipX,clipY,clipW,clipH);
	}
	

	/**
	 * This is called to determine if there has been a collision between this
	 * sprite and another.
	 * 
	 * @param otherSprite
	 *          The other sprite we wish to check collision with
	 * @return boolean TRUE if the sprites have collided FALSE if they have not
	 */
	public boolean collidesWith(Sprite otherSprite) {
		// Bounding-box test with strict comparisons, so touching edges count: x 0, width 10 and
		// other.x 10 collide.
		if (this.x + this.width < otherSprite.x) {
			return false;
		}
		if (this.x > otherSprite.x + otherSprite.width) {
			return false;
		}
		if (this.y + this.height < otherSprite.y) {
			return false;
		}
		if (this.y > otherSprite.y + otherSprite.height) {
			return false;
		}
		return true;
	}

	/**
	 * Determines where a collision <i>has</i> occurred between this sprite and
	 * another sprite using the direction of movement of this sprite to
	 * distinguish the collision direction
	 */

	public int collidesWhere(Sprite otherSprite) {
		// Meant for use after collidesWith is true. Returns 1 moving right, 2 left, 3 down, 4 up,
		// 0 otherwise; x is checked first, so diagonal movement reports a horizontal side.
		if (this.xdirection > 0 && this.x + this.width >= otherSprite.x) {
			return 1;
		} else if (this.xdirection < 0
				&& this.x <= otherSprite.x + otherSprite.width) {
			return 2;
		} else if (this.ydirection > 0 && this.y + this.height >= otherSprite.y) {
			return 3;
		} else if (this.ydirection < 0
				&& this.y <= otherSprite.y + otherSprite.height) {
			return 4;
		} else {
			return 0;
		}
	}

	/**
	 * Positions the sprite in a particular location
	 * 
	 * @param nx
	 *          the x position to move the sprite to
	 * @param ny
	 *          the y position to move the sprite to
	 */
	public void moveTo(int nx, int ny) {
		setX(nx);
		setY(ny);
	}

	/**
	 * Updates the position of the sprite using the direction information
	 */
	public void move() {
		// Moves by one step of the direction values; lastX and lastY are not updated here.
		int nx = x + xdirection;
		int ny = y + ydirection;
		x = nx;
		y = ny;
	}

	/**
	 * Returns the image this sprite is painting
	 * 
	 * @return Image
	 */
	public Image getImage() {
		return image;
	}

	/**
	 * Sets a new image used to render this sprite
	 * 
	 * @param image
	 *            = the new image to display
	 */
	public void setImage(Image image) {
		this.image = image;
	}

	/**
	 * Returns the screen x position of this sprite at the top left
	 * 
	 * @return int
	 */
	public int getX() {
		return x;
	}

	/**
	 * Sets the screen x position of this sprite at the top left
	 * 
	 * @param i
	 *          int
	 */
	public void setX(int i) {
		x = i;
	}

	/**
	 * Returns the screen y position of this sprite at the top left
	 * 
	 * @return int
	 */
	public int getY() {
		return y;
	}

	/**
	 * Sets the screen y position of this sprite at the top left
	 * 
	 * @param i
	 *                  int
	 */
	public void setY(int i) {
		y = i;
	}

	/**
	 * Returns x position of last movement
	 * 
	 * @return int
	 */
	public int getLastX() {
		return lastX;
	}

	/**
	 * Sets x position of last movement
	 * 
	 * @param lastx
	   *            int
	 */
	public void setLastX(int lastx) {
		lastX = lastx;
	}

	/**
	 * Returns y position of last movement
	 * 
	 * @return int
	 */
	public int getLastY() {
		return lastY;
	}

	/**
	 * Sets y position of last movement
	 * 
	 * @param lasty int
	 */
	public void setLastY(int lasty) {
		lastY = lasty;
	}

	/**
	 * Returns the x-position of the center of the sprite
	 * 
	 * @return int
	 */
	public int getCenterX() {
		// Integer division: width 7 gives x + 3.
		return x + width / 2;
	}

	/**
	 * Returns the y-position of the center of the sprite
	 * 
	 * @return int
	 */
	public int getCenterY() {
		return y + height / 2;
	}

	/**
	 * Returns the speed of the sprite along the x axis
	 * 
	 * @return int
	 */
	public int getXDirection() {
		return xdirection;
	}

	/**
	 * Sets the speed of the sprite along the x axis
	 * 
	 * @param i
	 *                  int
	 */
	public void setXDirection(int i) {
		xdirection = i;
	}

	/**
	 * Returns the speed of the sprite along the y axis
	 * 
	 * @return int
	 */
	public int getYDirection() {
		return ydirection;
	}

	/**
	 * Sets the speed of the sprite along the y axis
	 * 
	 * @param i
	 *                  int
	 */
	public void setYDirection(int i) {
		ydirection = i;
	}

	/**
	 * Returns the height of the near image.
	 * Not necessary the height of the image.
	 * 
	 * @return int
	 */
	public int getHeight() {
		// Height of the visible window, which may be less than the image height.
		return height;
	}

	/**
	 * Sets the height of the near image.
	 * 
	 * @param i
	 * 	int
	 */
	public void setHeight(int i) {
		height = i;
	}

	/**
	 * Returns the width of the near image.
	 * Not necessary the width of the image.
	 * 
	 * @return int
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * Sets the width of the near image.
	 * 
	 * @param i
	 *                  int
	 */
	public void setWidth(int i) {
		width = i;
	}

	/**
	 * Returns whether the sprite is visible or not
	 * 
	 * @return boolean TRUE if the sprite is visible FALSE if the sprite is not
	 *         visible
	 */
	public boolean isVisible() {
		return isVisible;
	}

	/**
	 * Determines whehter or not this sprite should be visible
	 * 
	 * @param v
	 *                  boolean
	 */
	public void setVisible(boolean v) {
		isVisible = v;
	}
	/**
	 * Clipping offset of width
	 * @param imageClippingX
	 * 	int
	 */
	public void setImageClippingX(int imageClippingX) {
		this.imageClippingX = imageClippingX;
	}
	/**
	 * Clipping offset of width
	 * @return int
	 */
	public int getImageClippingX(){
		return imageClippingX;
	}
	/**
	 * Clipping offset of height
	 * @param imageClippingY
	 * 	int
	 */
	public void setImageClippingY(int imageClippingY){
		this.imageClippingY = imageClippingY;
	}
	
	/**
	 * Clipping offset of height
	 * @return int
	 */
	public int getImageClippingY(){
		return imageClippingY;
	}

	/**
	 * Clipping offset
	 * @param imageClippingX
	 * 	int
	 * @param imageClippingY
	 *  int
	 */
	public void setImageClipping(int imageClippingX, int imageClippingY) {
		this.imageClippingX = imageClippingX;
		this.imageClippingY = imageClippingY;
	}
	/**
	 * Offset of x
	 * @param xOffset
	 */
	public void setXOffset(int xOffset) {
		this.xOffset = xOffset;
	}
	/**
	 * get offset of x
	 * @return int
	 */
	public int getXOffset() {
		return xOffset;
	}
	
	/**
	 * set offset of y
	 * @param yOffset
	 */
	public void setYOffset(int yOffset) {
		this.yOffset = yOffset;
	}
	
	/**
	 * get offset of y
	 * @return int
	 */
	public int getYOffset() {
		return yOffset;
	}
}
