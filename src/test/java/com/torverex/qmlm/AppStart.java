/*
 * Walks the app's opening screens under Robolectric and prints each screen's visible texts. It
 * opens IntroActivity, then repeatedly reads the intent the current screen started and opens that
 * class with it. This stops after four hops, when MainActivity appears, or when no intent was
 * started. Slide screens are paged through before their enter button is pressed, and other screens
 * are given time for their timer. On the main screen it clicks four tabs by resource name and
 * prints each one.
 */
package com.torverex.qmlm;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.torverex.qmlm.activity.IntroActivity;
import com.torverex.qmlm.activity.MainActivity;
import com.torverex.qmlm.activity.ScreenSlideActivity;

import org.junit.Test;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches IntroActivity under Robolectric against the backend stand-in, follows the screens it
 * opens and prints what each shows. Run it with the README's start command.
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity screen = open(IntroActivity.class, null);
        show(screen);
        // The limit of four hops stops a chain of screens that never reaches MainActivity from
        // looping forever.
        for (int i = 0; i < 4 && !(screen instanceof MainActivity); i++) {
            if (screen instanceof ScreenSlideActivity) {
                ViewPager slides = (ViewPager) screen.findViewById(R.id.vp_slide);
                // Page 0 was already printed when the screen opened, so paging starts at 1; a
                // three-page adapter prints pages 1 and 2.
                for (int page = 1; page < slides.getAdapter().getCount(); page++) {
                    slides.setCurrentItem(page);
                    show(screen);
                }
                click(screen, R.id.btn_enter);
            } else {
                Thread.sleep(3200); // the splash waits 3 s on a timer thread
                // Settling after the wait lets work queued on the main looper run, so that the
                // next screen's start is recorded.
                settle();
            }
            Intent next = shadowOf(screen).getNextStartedActivity();
            // If no intent was started, the flow ends on this screen rather than reopening it.
            if (next == null) break;
            screen = open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            show(screen);
        }
        if (screen instanceof MainActivity) {
            for (String tab : new String[]{"rl_union", "rl_service", "rl_me", "rl_shouye"}) {
                // The tab ids are resolved by name at run time through getIdentifier, not taken
                // from R.
                click(screen, screen.getResources().getIdentifier(tab, "id", screen.getPackageName()));
                System.out.println("-- tab " + tab);
                show(screen);
            }
        }
    }

    private void show(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        // Line breaks inside texts become spaces, so each screen prints on two lines: its name and
        // its texts.
        System.out.println("   " + visibleTexts(screen.getWindow().getDecorView()).toString().replace('\n', ' '));
    }
}
