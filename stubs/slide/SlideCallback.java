// Stand-in for the maker's UI-kit bottom-sheet slide callback: the sheet's slide offset.
package slide;

public interface SlideCallback {
    void onSlide(float offset);
}
