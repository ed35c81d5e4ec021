/*
 * Drives the home screen under Robolectric with native graphics and checks where each of its
 * buttons leads. The six tool buttons each open one screen class with a picked photo, and an empty
 * file keeps home on top with a toast. Back shows an exit panel, and My Creation depends on the
 * read permission and on saved images. Every test starts a fresh activity through the TestSupport
 * helpers and then reads the top fragment, so the assertions watch the screen stack rather than
 * any internal state.
 */
package com.example.textphotocollagemakaer.dialogs;

import static com.example.textphotocollagemakaer.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;

import com.example.textphotocollagemakaer.FragmentClass;
import com.example.textphotocollagemakaer.R;
import com.example.textphotocollagemakaer.collage.ImagePickerFragment;
import com.example.textphotocollagemakaer.filter.CascadeFragment;
import com.example.textphotocollagemakaer.fragments.TextCollageFragment;
import com.example.textphotocollagemakaer.pip.PipFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeFragmentTest {

    @Test
    public void eachToolButtonOpensItsScreenWithThePickedPhoto() throws Exception {
        File photo = photo("home.png", 240, 320, Color.BLUE);
        // buttons and screens are parallel arrays: the button at index i must open the class at
        // index i, so reordering one without the other breaks the pairing.
        int[] buttons = {R.id.buttonCollageText, R.id.buttonPIP, R.id.buttonFreeCollage, R.id.buttonCascade, R.id.buttonFancyText, R.id.buttoneffect};
        Class<?>[] screens = {PhotoTextFragment.class, PipFragment.class, TextCollageFragment.class, CascadeFragment.class, FancyTextFragment.class, ImageEditFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            // A fresh app per button, because opening a tool leaves home behind; reusing one
            // activity would start the next tap from the previous tool screen.
            FragmentClass activity = startApp();
            Fragment screen = openFromHome(activity, buttons[i], photo);
            assertEquals(screens[i], screen.getClass());
        }
    }

    @Test
    public void anEmptyFileIsNotOpened() throws Exception {
        FragmentClass activity = startApp();
        File empty = photo("empty.png", 10, 10, Color.RED);
        // Opening and closing the stream without writing truncates the generated PNG to zero
        // bytes, so the path exists but holds no image.
        new java.io.FileOutputStream(empty).close();
        // The open is refused: home stays on top, and the toast text is the only sign of it.
        assertTrue(openFromHome(activity, R.id.buttonCollageText, empty) instanceof HomeFragment);
        assertEquals("Image not available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backOnHomeAfterAScreenShowsTheExitPanel() throws Exception {
        FragmentClass activity = startApp();
        // Visiting a screen and coming back with the back key sets up the case under test: a back
        // press on home itself.
        click(activity, R.id.buttonCollage);
        assertTrue(screen(activity) instanceof ImagePickerFragment);
        backKey(activity);
        assertTrue(screen(activity) instanceof HomeFragment);
        // The first back on home shows the exit panel and leaves the activity running; cancel
        // hides the panel again.
        activity.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.exitadlayout).getVisibility());
        assertTrue(!activity.isFinishing());
        click(activity, R.id.cancel);
        assertEquals(View.GONE, activity.findViewById(R.id.exitadlayout).getVisibility());
        // A second back reopens the panel; exit then starts an intent in the HOME category, which
        // the shadow records as the next started activity.
        activity.onBackPressed();
        idle();
        click(activity, R.id.exit);
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void thePickersEffectButtonOpensTheEffectScreen() throws Exception {
        FragmentClass activity = startApp();
        click(activity, R.id.buttonCollage);
        // The relativeCollegeFrame tap in the image picker starts a pick, which answerPick
        // answers; the picked photo lands on ImageEditFragment.
        click(activity, R.id.relativeCollegeFrame);
        answerPick(activity, photo("picker.png", 200, 200, Color.GREEN));
        assertTrue(screen(activity) instanceof ImageEditFragment);
    }

    @Test
    public void aDeniedStartUpRequestOpensTheAppSettings() {
        // With false, the start-up permission request is left for the test to answer; denying the
        // second permission is enough to send the app to its settings page.
        FragmentClass activity = startApp(false);
        answerPermissions(activity, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
    }

    @Test
    public void myCreationGrantedReadOpensTheSavedImages() throws Exception {
        // A saved image is moved into external storage's Text Fun directory before the app starts,
        // so My Creation has a file to list.
        File dir = new File(Environment.getExternalStorageDirectory(), "Text Fun");
        dir.mkdirs();
        photo("saved.png", 60, 80, Color.RED).renameTo(new File(dir, "saved.png"));
        FragmentClass activity = startApp(false);
        // Both start-up permissions are denied, so the My Creation tap has to ask again. Read is
        // granted on the shadow application before that request is answered, so any later check by
        // the app also sees it granted.
        answerPermissions(activity, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED);
        click(activity, R.id.buttonMyCreation);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        answerPermissions(activity, PackageManager.PERMISSION_GRANTED);
        assertTrue(screen(activity) instanceof FullScreenImageFragment);
    }

    @Test
    public void myCreationWithNoSavedImageSaysSo() {
        // No file is placed under Text Fun in this test, so My Creation stays on home and shows a
        // message instead of a screen.
        FragmentClass activity = startApp();
        click(activity, R.id.buttonMyCreation);
        assertTrue(screen(activity) instanceof HomeFragment);
        assertTrue(shows(activity, "No Image Found"));
    }
}
