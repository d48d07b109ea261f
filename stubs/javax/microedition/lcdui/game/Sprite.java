package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Replacement for the host's Sprite, written for this project from the MIDP 2.0 API's description
 * of Sprite; it holds only what the game calls. MicroEmulator 2.0.4's own Sprite finds a frame in
 * collidesWith(sprite, true) by the image's number of frame rows where the number of columns
 * belongs, so every frame but 0 of a one-row strip is read below the image and throws. This class
 * comes before the host's jar on the classpath (target/classes) and takes its place.
 *
 * Frames are numbered left to right, then top to bottom. The reference pixel is given in the
 * untransformed frame, and setTransform keeps it where it is on the screen.
 */
public class Sprite extends Layer {

	public static final int TRANS_NONE = 0;
	public static final int TRANS_MIRROR_ROT180 = 1;
	public static final int TRANS_MIRROR = 2;
	public static final int TRANS_ROT180 = 3;
	public static final int TRANS_MIRROR_ROT270 = 4;
	public static final int TRANS_ROT90 = 5;
	public static final int TRANS_ROT270 = 6;
	public static final int TRANS_MIRROR_ROT90 = 7;

	private Image image;
	private int frameWidth;
	private int frameHeight;
	private int rawFrameCount;
	/** null while the default sequence (every raw frame in order) is in use. */
	private int[] sequence;
	private int sequenceIndex;
	private int refX;
	private int refY;
	private int transform = TRANS_NONE;

	public Sprite(Image image, int frameWidth, int frameHeight) {
		super(0, 0, frameWidth, frameHeight, true);
		setImage(image, frameWidth, frameHeight);
	}

	/**
	 * A frame set with fewer frames drops a custom sequence and goes back to frame 0. The
	 * reference pixel stays where it is on the screen.
	 */
	public void setImage(Image image, int frameWidth, int frameHeight) {
		int oldRefX = getX() + transformedX(refX, refY);
		int oldRefY = getY() + transformedY(refX, refY);
		int frames = (image.getWidth() / frameWidth) * (image.getHeight() / frameHeight);
		if (frames < rawFrameCount) {
			sequence = null;
			sequenceIndex = 0;
		}
		this.image = image;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		this.rawFrameCount = frames;
		updateSize();
		setRefPixelPosition(oldRefX, oldRefY);
	}

	/** x, y in the untransformed frame; the sprite's position does not change. */
	public void defineReferencePixel(int x, int y) {
		refX = x;
		refY = y;
	}

	/** Moves the sprite so that its transformed reference pixel is at x, y. */
	public void setRefPixelPosition(int x, int y) {
		setPosition(x - transformedX(refX, refY), y - transformedY(refX, refY));
	}

	/** sequence null restores the default sequence. */
	public void setFrameSequence(int[] sequence) {
		this.sequence = sequence == null ? null : (int[]) sequence.clone();
		sequenceIndex = 0;
	}

	public void setFrame(int sequenceIndex) {
		if (sequenceIndex < 0 || sequenceIndex >= sequenceLength()) {
			throw new IndexOutOfBoundsException("frame " + sequenceIndex);
		}
		this.sequenceIndex = sequenceIndex;
	}

	public void nextFrame() {
		sequenceIndex = (sequenceIndex + 1) % sequenceLength();
	}

	public void setTransform(int transform) {
		int oldRefX = getX() + transformedX(refX, refY);
		int oldRefY = getY() + transformedY(refX, refY);
		this.transform = transform;
		updateSize();
		setRefPixelPosition(oldRefX, oldRefY);
	}

	/**
	 * False when either sprite is invisible or their bounds don't overlap. At pixel level, true
	 * only where an opaque pixel of each transformed current frame falls on the same screen pixel.
	 */
	public final boolean collidesWith(Sprite s, boolean pixelLevel) {
		if (!isVisible() || !s.isVisible()) {
			return false;
		}
		int left = Math.max(getX(), s.getX());
		int top = Math.max(getY(), s.getY());
		int right = Math.min(getX() + getWidth(), s.getX() + s.getWidth());
		int bottom = Math.min(getY() + getHeight(), s.getY() + s.getHeight());
		if (left >= right || top >= bottom) {
			return false;
		}
		if (!pixelLevel) {
			return true;
		}
		int[] mine = frameRgb();
		int[] theirs = s.frameRgb();
		for (int y = top; y < bottom; y++) {
			for (int x = left; x < right; x++) {
				if (opaque(mine, x - getX(), y - getY()) && s.opaque(theirs, x - s.getX(), y - s.getY())) {
					return true;
				}
			}
		}
		return false;
	}

	public void paint(Graphics g) {
		if (isVisible()) {
			int frame = currentFrame();
			g.drawRegion(image, frameLeft(frame), frameTop(frame), frameWidth, frameHeight, transform,
					getX(), getY(), Graphics.TOP | Graphics.LEFT);
		}
	}

	private int sequenceLength() {
		return sequence == null ? rawFrameCount : sequence.length;
	}

	private int currentFrame() {
		return sequence == null ? sequenceIndex : sequence[sequenceIndex];
	}

	private int frameLeft(int frame) {
		return frame % (image.getWidth() / frameWidth) * frameWidth;
	}

	private int frameTop(int frame) {
		return frame / (image.getWidth() / frameWidth) * frameHeight;
	}

	private void updateSize() {
		if (swapsAxes()) {
			setSize(frameHeight, frameWidth);
		} else {
			setSize(frameWidth, frameHeight);
		}
	}

	/*
	 * The eight MIDP transforms as bits of their values: 2 mirrors the frame's columns, 1 its rows,
	 * and 4 then swaps x and y. TRANS_ROT90 (5), for example, flips the rows and swaps, which
	 * turns the frame a quarter clockwise.
	 */
	private boolean swapsAxes() {
		return (transform & 4) != 0;
	}

	private int flippedX(int x) {
		return (transform & 2) != 0 ? frameWidth - 1 - x : x;
	}

	private int flippedY(int y) {
		return (transform & 1) != 0 ? frameHeight - 1 - y : y;
	}

	/** Where frame pixel x, y lies in the transformed frame. */
	private int transformedX(int x, int y) {
		return swapsAxes() ? flippedY(y) : flippedX(x);
	}

	private int transformedY(int x, int y) {
		return swapsAxes() ? flippedX(x) : flippedY(y);
	}

	/** The current frame's pixels, untransformed, frameWidth to a row. */
	private int[] frameRgb() {
		int frame = currentFrame();
		int[] rgb = new int[frameWidth * frameHeight];
		image.getRGB(rgb, 0, frameWidth, frameLeft(frame), frameTop(frame), frameWidth, frameHeight);
		return rgb;
	}

	/** Whether pixel x, y of the transformed frame is opaque; rgb is from frameRgb. */
	private boolean opaque(int[] rgb, int x, int y) {
		int frameX = flippedX(swapsAxes() ? y : x);
		int frameY = flippedY(swapsAxes() ? x : y);
		return (rgb[frameY * frameWidth + frameX] >>> 24) != 0;
	}

}
