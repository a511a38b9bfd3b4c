package eu.ixderio.game.makao.support;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import java.util.Vector;

public class AnimatedSprite {
	protected Bitmap[] frames = {null, null, null}; // 0 - normál, 1 - mouseOver, 2 - mouseDown

	protected int frameIndex = 0; // A megjelenítendõ képek számozása
	private Vector pathPoints; // A mozgási útvonal pontjai
	public int x; // A megjelenítési pozíció
	public int y; // A megjelenítési pozíció
	private boolean moving = false; // Ha mozog, akkor igaz
	private boolean active = true; // Ha kattintható, akkor igaz
	private boolean visible = false; // Ha látható, akkor igaz
	private boolean selected = false; // Ha ki van választva, akkor igaz
	private int hitMargin = 0; // A kattintás elcsúsztathatósága
	private int pathSpacing = 16; // Az útvonal pontjainak távolsága
	private int moveSpeed = 1; // Mozgás sebesség
	private boolean autoFrame = true; // Automatikus képfrissítés

	public AnimatedSprite(Bitmap pic) {
		frames[0] = pic;
		pathPoints = new Vector();
	}

	public void reset() {
		pathPoints.clear();
		autoFrame = true;
		x = 0;
		y = 0;
		frameIndex = 0;
		moving = false;
		active = true;
		visible = false;
		selected = false;
	}

	public boolean isMoving() {
		return moving;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * Walks the line from (x1,y1) to (x2,y2) one pixel at a time and queues every numSteps-th
	 * pixel, plus the start and the target. For (0,0) to (40,0) with numSteps 16 it queues (0,0),
	 * (1,0), (17,0), (33,0), (40,0). numSteps must be at least 1, or the modulo throws
	 * ArithmeticException. Equal endpoints queue the point twice.
	 */
	private void addLinePath(int x1, int y1, int x2, int y2, int numSteps) {
		int dy = y2 - y1; // y növekmény (intervallum) (+/-) előjelét is megőrzi
		int dx = x2 - x1; // x növekmény (intervallum) (+/-) előjelét is megőrzi
		int stepy = 1; // y szerinti lépés iránya (ez +/-)
		int stepx = 1; // x szerinti lépés iránya (ez +/-)

		if (dy < 0) {
			dy = -dy;
			stepy = -1;
		}
		if (dx < 0) {
			dx = -dx;
			stepx = -1;
		}

		int dy2 = dy << 1; // y szerinti intervallum dupla mérete
		int dx2 = dx << 1; // x szerinti intervallum dupla mérete
		// A kezdõ pont:
		pathPoints.addElement(new Point(x1, y1));
		int c = 0;
		if (dx2 > dy2) { // x szerinti haladás intervallum nagyobb az y-inál, ezért x szerint lépked

			int fraction = dy2 - (dx2 >> 1); // A dx2 / 2
			while (x1 != x2) {
				if (fraction >= 0) {
					y1 += stepy; // Y pozíció lépés y irányba
					fraction -= dx2;
				}
				x1 += stepx; // X pozíció lépés x irányba
				fraction += dy2;
				// c starts at 0, so the first pixel after the start is always queued.
				if (c++ % numSteps == 0) {
					pathPoints.addElement(new Point(x1, y1)); // Útvonal pont felvétele
				}
			}
		} else { // y szerinti haladás intervallum nagyobb az x-nél, ezért y szerint lépked
			int fraction = dx2 - (dy2 >> 1); // A dy2 / 2
			while (y1 != y2) {
				if (fraction >= 0) {
					x1 += stepx; // X pozíció lépés x irányba
					fraction -= dy2;
				}
				y1 += stepy; // Y pozíció lépés y irányba
				fraction += dx2;
				if (c++ % numSteps == 0) {
					pathPoints.addElement(new Point(x1, y1)); // Útvonal pont felvétele
				}
			}
		}
		// A célpont:
		pathPoints.addElement(new Point(x2, y2));
	}

	/**
	 * Appends to any path already queued, so a second call while moving extends the route rather
	 * than replacing it. Ignored while the sprite is hidden.
	 */
	public void moveTo(int x1, int y1, int x2, int y2, int moveSpeed) {
		if (visible) {
			addLinePath(x1, y1, x2, y2, pathSpacing);
			this.moveSpeed = moveSpeed;
			moving = true;
		}
	}

	public void moveAlongPath(int x1, int y1, int x2, int y2, int moveSpeed, int betweenPathPoints) {
		if (visible) {
			addLinePath(x1, y1, x2, y2, betweenPathPoints);
			this.moveSpeed = moveSpeed;
			moving = true;
		}
	}

	public void draw(Canvas c) {
		if (visible) {
			c.drawBitmap(frames[frameIndex], x, y, null);
		}
	}

	/**
	 * Only the normal frame's size is used for the hit box, widened by hitMargin on every side.
	 * Hidden, inactive or moving sprites never report a hit, but their frame still changes.
	 */
	public boolean handleTouch(int cX, int cY, boolean down) {
		if (visible && active && !moving && cX >= (x - hitMargin) && cX <= (x + frames[0].getWidth() + hitMargin) && cY >= (y - hitMargin) && cY <= (y + frames[0].getHeight() + hitMargin)) {
			// Ha a kép fölé vitték az egeret
			if (frames[1] != null && down) {
				frameIndex = 1;
			} else if (!down) {
				// Ha felengedték az egeret
				if (selected) {
					frameIndex = 2;
				} else {
					frameIndex = 0;
				}
			}
			return true;
		} else {
			// Ha a kép mellé vitték az egeret
			if (down) {
				if (selected) {
					frameIndex = 2;
				} else {
					frameIndex = 0;
				}
			} else {
				if (frames[1] != null) {
					frameIndex = 1;
				}
			}
		}
		return false;
	}

	public void updateFrame() {
		if (autoFrame) {
			if (selected) {
				frameIndex = 2;
			} else {
				frameIndex = 0;
			}
		}
	}

	public void autoUpdateFrame() {
		autoFrame = true;
		updateFrame();
	}

	public void setNormalBitmap(Bitmap pic) {
		frames[0] = pic;
	}

	public void setHoverBitmap(Bitmap pic) {
		frames[1] = pic;
	}

	public void setPressedBitmap(Bitmap pic) {
		frames[2] = pic;
	}

	public void setSelected(boolean selected) {
		if (selected) {
			frameIndex = 2;
		} else {
			frameIndex = 0;
		}
		this.selected = selected;
	}

	public void setPathSpacing(int in) {
		pathSpacing = in;
	}

	/**
	 * Turns off autoFrame, so updateFrame keeps this frame until autoUpdateFrame or reset is
	 * called.
	 */
	public void setFrame(int index) {
		frameIndex = index;
		autoFrame = false;
	}

	public void setHitMargin(int in) {
		hitMargin = in;
	}

	public int getHitMargin() {
		return hitMargin;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Returns 1 when nothing moved, 2 when more points remain, 4 on reaching the target. The queue
	 * is never empty while moving, because addLinePath always adds at least two points.
	 */
	public int nextPathPoint() {
		if (visible && moving) {
			Point nextPoint = (Point) pathPoints.firstElement();

			x = nextPoint.x;
			y = nextPoint.y;

			pathPoints.removeElementAt(0);

			if (pathPoints.size() == 0) {
				moving = false;
				return 4; // Elérte a célpontot
			} else {
				return 2;
			}
		}
		return 1;
	}

	public Bitmap getHoverBitmap() {
		return frames[1];
	}

	public Bitmap getCurrentBitmap() {
		return frames[frameIndex];
	}

	public int getMoveSpeed() {
		return moveSpeed;
	}
}
