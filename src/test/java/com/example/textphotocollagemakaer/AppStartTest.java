/*
 * Robolectric tests that launch the launcher activity and check its first screen. The first test
 * asserts the application class, HomeFragment in the container, a visible banner and a running
 * four-frame slideshow, then renders the whole window into a PNG. The second switches both ad
 * views offline and checks that the banner container ends up with one child per ad network.
 */
package com.example.textphotocollagemakaer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;

import com.example.textphotocollagemakaer.dialogs.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as Android does (Myapp, then FragmentClass from the manifest) and writes the
 * screen to target/screen.png: the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void startShowsHomeAndTheBanner() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof Myapp);
        FragmentClass activity = Robolectric.buildActivity(FragmentClass.class).setup().get();
        // Runs posted work, including the fragment transaction that puts HomeFragment in place,
        // before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        AnimationDrawable slides = (AnimationDrawable) activity.findViewById(R.id.slideshow).getBackground();
        assertTrue(slides.isRunning() && slides.getNumberOfFrames() == 4);

        View screen = activity.getWindow().getDecorView();
        // A fixed 480x800 measure and layout makes the drawing match the bitmap size exactly, and
        // the NATIVE graphics mode produces real pixels; the file lands in target/ under the
        // working directory.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void offlineTheBannerTriesEachNetworkOnce() {
        // These are static switches on both ad view classes; the finally block clears them so that
        // later tests see the ads online again.
        com.facebook.ads.AdView.offline = true;
        com.google.android.gms.ads.AdView.offline = true;
        try {
            FragmentClass activity = Robolectric.buildActivity(FragmentClass.class).setup().get();
            // Two seconds of main-looper time lets any delayed attempts run; exactly two children
            // means one attempt per network and no more.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(2, activity.adContainer.getChildCount());
        } finally {
            com.facebook.ads.AdView.offline = false;
            com.google.android.gms.ads.AdView.offline = false;
        }
    }
}
