/*
 * Stand-in for the clickable-areas library's listener (the library is not served here): hears
 * the item of the area that was tapped.
 */
package at.lukle.clickableareasimage;

public interface OnClickableAreaClickedListener {
    void onClickableAreaTouched(Object item);
}
