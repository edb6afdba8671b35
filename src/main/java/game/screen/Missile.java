/*
 * Holds a projectile's straight path from a start point to an end point, split into steps of about
 * speed units each; the constructor computes the per-step x and y deltas and one of eight facing
 * codes once. direction is static, so it can also be used on its own. printException writes an
 * exception's message and stack trace to standard output.
 */
package game.screen;

import app.storage.StringTable;

public class Missile {
    /**
     * steps is the integer distance divided by speed, and dx and dy split the offset over steps
     * with truncation. E.g. from (0,0) to (36,48) the squared distance is 3600; if isqrt yields
     * 60, there are 5 steps with dx 7 and dy 9, ending at (35,45). A path shorter than speed gives
     * 0 steps and leaves dx and dy at 0.
     */
    public Missile(final int startX, final int startY, final int endX, final int endY, final byte kind, final Unit owner) {
        this.speed = 12;
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.steps = (int)StringTable.isqrt((this.startX - this.endX) * (this.startX - this.endX) + (this.startY - this.endY) * (this.startY - this.endY)) / this.speed;
        if (this.steps != 0) {
            this.dx = (this.endX - this.startX) / this.steps;
            this.dy = (this.endY - this.startY) / this.steps;
        }
        this.prevX = (this.x = startX);
        this.prevY = (this.y = startY);
        this.kind = kind;
        this.owner = owner;
        this.direction = direction(startX, startY, endX, endY);
    }
    
    /**
     * Returns 0 to 3 when one axis is more than twice the other: 3 or 2 for mostly positive or
     * negative x, and 1 or 0 for mostly positive or negative y. Otherwise it returns a diagonal
     * code by quadrant: 4 for (+,-), 5 for (-,+), 6 for (-,-) and 7 for (+,+). E.g. a move of (10,
     * 4) gives 3 because 8 < 10, while (10, 6) gives 7. A zero move gives 0.
     */
    static int direction(final int fromX, final int fromY, final int toX, final int toY) {
        final int absDx = Math.abs(toX - fromX);
        final int absDy = Math.abs(toY - fromY);
        final int dx = toX - fromX;
        final int dy = toY - fromY;
        if (dx > 0 && dy > 0) {
            if (absDy << 1 < absDx) {
                return 3;
            }
            if (absDx << 1 < absDy) {
                return 1;
            }
            return 7;
        }
        else if (dx < 0 && dy > 0) {
            if (absDy << 1 < absDx) {
                return 2;
            }
            if (absDx << 1 < absDy) {
                return 1;
            }
            return 5;
        }
        else if (dx < 0 && dy < 0) {
            if (absDy << 1 < absDx) {
                return 2;
            }
            if (absDx << 1 < absDy) {
                return 0;
            }
            return 6;
        }
        else if (dx > 0 && dy < 0) {
            if (absDy << 1 < absDx) {
                return 3;
            }
            if (absDx << 1 < absDy) {
                return 0;
            }
            return 4;
        }
        else {
            if (dx != 0) {
                if (dy == 0) {
                    if (toX > fromX) {
                        return 3;
                    }
                    return 2;
                }
                else {
                    return 0;
                }
            }
            else {
                if (toY > fromY) {
                    return 1;
                }
                return 0;
            }
        }
    }
    
    public Missile() {
    }
    
    public static void printException(final Exception ex) {
        final String s = "[Exception] " + ex.getMessage();
        System.out.println(s);
        ex.printStackTrace();
    }
    
    int dx;
    int dy;
    private int endX;
    private int endY;
    int steps;
    int x;
    int y;
    int prevX;
    int prevY;
    int direction;
    byte kind;
    Unit owner;
    int speed;
    boolean done;
    private int startX;
    private int startY;
    int life;
}
