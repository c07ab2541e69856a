/*
 * Covers app start from IntroActivity. A first launch writes city.json, shows the slides, clears
 * the first-login flag and lands on MainActivity, whose union, service and me tabs fill from the
 * backend. A later launch reaches MainActivity after the splash wait, or UserFirstTabActivity
 * while the signed-in user has no tags. Closing the splash before the profile reply arrives starts
 * nothing. Each step takes the screen that the previous one started with follow, and sleeps on the
 * wall clock before settle so that the delayed splash step can run.
 */
package com.torverex.qmlm.start;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.torverex.qmlm.AppTestBase;
import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.IntroActivity;
import com.torverex.qmlm.activity.MainActivity;
import com.torverex.qmlm.activity.ScreenSlideActivity;
import com.torverex.qmlm.activity.UserFirstTabActivity;
import com.torverex.qmlm.common.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: IntroActivity, the first-launch slides, MainActivity's four tabs filled from the stand-in. */
public class StartTest extends AppTestBase {

    @Test
    public void firstLaunchShowsSlidesThenMainWithItsTabsFilled() throws Exception {
        IntroActivity intro = open(IntroActivity.class, null);
        // Opening the intro alone must leave a non-empty city.json in the app's files directory.
        assertTrue(new File(intro.getFilesDir(), "city.json").length() > 0);
        ScreenSlideActivity slides = follow(intro, ScreenSlideActivity.class);
        ViewPager pager = (ViewPager) slides.findViewById(R.id.vp_slide);
        // The pager is moved to its last page before btn_enter is pressed.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        click(slides, R.id.btn_enter);
        // Pressing enter clears the first-login flag, which is why the relaunch below skips the
        // slides.
        assertFalse(MyApplication.getInstance().appConfig.getIsFirstLogin());
        MainActivity main = follow(slides, MainActivity.class);

        click(main, R.id.rl_union);
        assertTrue(screenShows(main, "球迷联盟招募中"));
        click(main, R.id.rl_service);
        assertTrue(screenShows(main, "城市球迷足球联赛"));
        click(main, R.id.rl_me);
        assertTrue(screenShows(main, "登录 / 注册"));
        // Starting the app must have sent the version check request.
        assertTrue(backend.paths().contains("/qiumiService/public/checkVersion"));

        // the next launch goes straight on, after the splash wait
        IntroActivity again = open(IntroActivity.class, null);
        // The splash step is delayed on real time, so the test sleeps past it and then settles to
        // run the posted work.
        Thread.sleep(3100);
        settle();
        follow(again, MainActivity.class);
    }

    @Test
    public void returningUserGoesThroughTheTagPickerUntilTheyHaveTags() throws Exception {
        // The new user has no tags yet.
        String[] session = backend.createUser("13800000001", "secret1", "老球迷");
        signIn(session[0], session[1]);
        MyApplication.getInstance().appConfig.setIsFirstLogin(false); // not the first launch
        IntroActivity intro = open(IntroActivity.class, null);
        // Without tags, the intro sends the signed-in user to the tag picker instead of
        // MainActivity.
        follow(intro, UserFirstTabActivity.class);

        // Tags are set through the backend directly. From then on the same launch path goes on to
        // MainActivity.
        backend.call("/appService/user/update", "user_id", session[0], "token", session[1], "tag", "中超,梅西");
        intro = open(IntroActivity.class, null);
        Thread.sleep(3100);
        settle();
        MainActivity main = follow(intro, MainActivity.class);
        click(main, R.id.rl_me);
        // The me tab now shows the signed-in user's nickname.
        assertTrue(screenShows(main, "老球迷"));
    }

    @Test
    public void leavingTheSplashBeforeTheProfileAnswersOpensNothingLater() {
        String[] session = backend.createUser("13800000001", "secret1", "老球迷");
        // The user is given a tag here, so a normal launch would go to MainActivity. The test
        // checks that this does not happen after a close.
        backend.call("/appService/user/update", "user_id", session[0], "token", session[1], "tag", "中超");
        signIn(session[0], session[1]);
        MyApplication.getInstance().appConfig.setIsFirstLogin(false);
        ActivityController<IntroActivity> c;
        synchronized (backend) { // the stand-in answers under its own lock, so the profile comes after the close
            c = Robolectric.buildActivity(IntroActivity.class).setup();
            // The activity is set up and torn down while the backend is blocked, so the profile
            // reply can only be handled after destroy.
            c.pause().stop().destroy();
        }
        // Settling after the lock is released lets the late reply be handled. The assertion then
        // shows that the destroyed IntroActivity queued no start.
        settle();
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    /**
     * Matches whole visible texts only, so a partial string does not count.
     */
    private static boolean screenShows(Activity a, String text) {
        return visibleTexts(a.getWindow().getDecorView()).contains(text);
    }
}
