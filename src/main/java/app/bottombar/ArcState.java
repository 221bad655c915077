package app.bottombar;

import y1.e_2;

public class ArcState extends e_2 implements Cloneable {
    public float startX;
    public float startY;
    public float endX;
    public float endY;
    public float radius;

    protected ArcState() {
        // Passes 0 to the e_2 constructor; the arc fields start at 0 by default.
        super(0);
    }
}
