package app.bottombar;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Callback passed to the button; a places the button, then hands the bar to BottomAppBar.w through
 * a nested callback.
 */
public class BottomBarFabAnimator extends FloatingActionButton.a_2 {

    public final BottomAppBar bottomAppBar;
    public final int translationOffset;

    public BottomBarFabAnimator(BottomAppBar bottomAppBar, int translationOffset) {
        this.bottomAppBar = bottomAppBar;
        this.translationOffset = translationOffset;
    }

    @Override
    public void a(FloatingActionButton fab) {
        fab.setTranslationX(bottomAppBar.A(translationOffset));
        // The nested callback's b runs BottomAppBar.w; the true flag goes to m unchanged.
        fab.m(new FloatingActionButton.a_2() {
            @Override
            public void b(FloatingActionButton fab) {
                BottomAppBar.w(bottomAppBar);
            }
        }, true);
    }

}
