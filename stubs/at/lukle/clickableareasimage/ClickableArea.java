/*
 * Stand-in for the clickable-areas library's area: a rectangle in dp of the image's own pixel
 * space (x, y, width, height) and the item it stands for.
 */
package at.lukle.clickableareasimage;

public class ClickableArea {
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final Object item;

    public ClickableArea(int x, int y, int width, int height, Object item) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.item = item;
    }

    boolean contains(float dpX, float dpY) {
        return dpX >= x && dpX <= x + width && dpY >= y && dpY <= y + height;
    }

    public Object getItem() {
        return item;
    }
}
