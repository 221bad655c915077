package app.bottombar;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.bottomappbar.BottomAppBar;

/**
 * All arguments are fixed at construction, so the x translation is computed by z only when the
 * task runs, not when it is posted.
 */
public class MenuTranslateTask implements Runnable {
    public final BottomAppBar bottomAppBar;
    public final ActionMenuView menuView;
    public final int offset;
    public final boolean animate;

    public MenuTranslateTask(final BottomAppBar bottomAppBar, final ActionMenuView menuView,
                           final int offset, final boolean animate) {
        this.bottomAppBar = bottomAppBar;
        this.menuView = menuView;
        this.offset = offset;
        this.animate = animate;
    }

    @Override
    public void run() {
        menuView.setTranslationX(bottomAppBar.z(menuView, offset, animate));
    }
}
