/*
 * Robolectric tests that drive Activity_AR the way a user would and assert on what results. start
 * opens the activity through the manifest's launcher intent, and settle runs three seconds of
 * queued main-looper work. The helpers select spinner entries, drag the click wheel and read the
 * names in the product strip. Assertions check visible view state (visibility, colours,
 * translation, rotation) and the public fields of ArchitectView, which record its lifecycle state,
 * listeners and received scripts. start and the recreate tests reassign controller and activity,
 * so the helpers always work on the current instance.
 */
package com.fendenex.triflexvision;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import com.evvivo.architect.ArchitectView;
import com.fendenex.triflexvision.Adapter.Horizontal_Chooser_Adapter;
import com.fendenex.triflexvision.Database.DatabaseIOTest;
import com.fendenex.triflexvision.Helper.Constants;
import com.fendenex.triflexvision.Model.Texture;
import com.fendenex.triflexvision.Wheel.ClickWheel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityARTest {

    /**
     * Kept so tests can drive the lifecycle further (pause, recreate); after recreate the activity
     * must be read from it again, because a new instance is built.
     */
    ActivityController<Activity_AR> controller;
    Activity_AR activity;

    // Startet Activity_AR wie der Launcher des Manifests, optional mit Gruppe im Extra
    void start(Integer group) {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails early if the manifest's launcher is no longer Activity_AR, since every test starts
        // from that intent.
        assertEquals(Activity_AR.class.getName(), launch.getComponent().getClassName());
        // Without a group the intent carries no extra, and the tests then expect group 2.
        if (group != null) launch.putExtra(Constants.EXTRA_GROUP_NR, group);
        // setup() runs create, start, postCreate and resume and makes the activity visible, so
        // views are laid out before a test touches them.
        controller = Robolectric.buildActivity(Activity_AR.class, launch).setup();
        activity = controller.get();
        settle();
    }

    static void settle() {
        // idleFor advances the main looper's clock by three seconds and runs every task due in
        // that time, so delayed posts and animations shorter than that have finished before the
        // test asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    ArchitectView arView() {
        return activity.findViewById(R.id.architectView);
    }

    List<String> strip() {
        // Names of the textures now in the adapter, in list order.
        return DatabaseIOTest.names(activity.mAdapter.mDataset);
    }

    void select(int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        // Runs what the selection change queued, so the activity's reaction is complete before the
        // caller asserts.
        settle();
    }

    // Zieht das Rad um degrees Grad um seine Mitte
    void turnWheel(double degrees) {
        View wheel = activity.findViewById(R.id.wheel);
        // The drag uses the same centre as ClickWheel.angleOf and a fixed radius of 50 px, so the
        // swept angle does not depend on the wheel's size.
        float cx = wheel.getWidth() / 2f, cy = wheel.getHeight() / 2f, r = 50;
        double a = Math.toRadians(degrees);
        // Touching down on the positive x-axis through the centre gives a start angle of 0°.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx + r, cy, 0));
        // A single move to the point at angle a. Because y grows downward, positive degrees turn
        // clockwise. ClickWheel rotates by round(degrees) wrapped to -180..179: 65 gives
        // rotate(65), and -20 gives rotate(-20), which the model stores as 340.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE,
                cx + r * (float) Math.cos(a), cy + r * (float) Math.sin(a), 0));
        // Lets the activity's reaction to the rotation, such as the snapping checked below,
        // finish.
        settle();
    }

    @Test
    public void startShowsGroupTwoWithLoadedWorld() {
        start(null);
        assertFalse(activity.getSupportActionBar().isShowing());
        ArchitectView ar = arView();
        // The activity's lifecycle reaches the AR view: after setup it must stand at RESUMED.
        assertEquals(ArchitectView.State.RESUMED, ar.state);
        assertEquals("", ar.config.key);
        assertEquals(2, ar.config.features);
        // The first world-loaded listener must be an ARWorld that saw the world load, and the same
        // object must be the first URL listener.
        assertTrue(((ARWorld) ar.worldLoadedListeners.get(0)).worldLoaded);
        assertSame(ar.worldLoadedListeners.get(0), ar.urlListeners.get(0));
        assertEquals(2, activity.currentGroup);
        assertEquals(List.of("Fein 6", "Grob 6"), strip());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.my_recycler_view)).getChildCount());
        // Spinner position is group minus one: position 1 is group 2, and the surface test covers
        // positions 0 and 2.
        assertEquals(1, ((Spinner) activity.findViewById(R.id.spinner2)).getSelectedItemPosition());
        // The first texture of group 2 is sent to the AR view as a swapImage script whose path is
        // the group folder plus the file name.
        assertTrue(ar.scripts.contains("swapImage(\"2/fein6.png\");"));
    }

    @Test
    public void permissionsAreAskedOneAfterAnother() {
        start(null);
        // Robolectric records permission requests instead of showing them, so the last one is read
        // back.
        PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        assertEquals(0, first.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, first.requestedPermissions);

        // Robolectric delivers no answer by itself, so the grant is passed in by calling the
        // callback directly; it must start the second request, code 1.
        activity.onRequestPermissionsResult(0, first.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        PermissionsRequest second = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, second.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, second.requestedPermissions);

        // Nach der letzten Antwort ist die Kette fertig
        assertTrue(activity.permissionHandler.onRequestPermissionsResult(1, second.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED}));
    }

    @Test
    public void surfaceGroupShowsOrHidesTheWheel() {
        start(null);
        // The wheel, its border, the pattern spinner and the toggle are shown and hidden together.
        int[] wheelViews = {R.id.wheel, R.id.wheelborder, R.id.spinner1, R.id.toggleWheel};
        // Position 2 selects group 3, which has no wheel.
        select(R.id.spinner2, 2);
        assertEquals(3, activity.currentGroup);
        assertEquals(List.of("Fein 7", "Grob 7"), strip());
        for (int id : wheelViews) assertEquals(View.GONE, activity.findViewById(id).getVisibility());

        // Position 0 selects group 1, the only group shown here with the wheel.
        select(R.id.spinner2, 0);
        assertEquals(1, activity.currentGroup);
        // Rad steht auf 0: Ort 4
        assertEquals(List.of("Fein 4", "Grob 4"), strip());
        for (int id : wheelViews) assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());

        // Back to group 2: only the wheel is checked, and it must be hidden again.
        select(R.id.spinner2, 1);
        assertEquals(List.of("Fein 6", "Grob 6"), strip());
        assertEquals(View.GONE, activity.findViewById(R.id.wheel).getVisibility());
    }

    @Test
    public void turningTheWheelPicksThePlaceAndSnaps() {
        start(1);
        ClickWheel wheel = activity.findViewById(R.id.wheel);
        // Expected place after each 65° drag. The wheel is expected to snap to the next multiple
        // of 60°, and nicks 60, 120, 180, 240, 300 and 0 map to places 3, 2, 1, 0, 5 and 4.
        int[] subgroups = {3, 2, 1, 0, 5, 4};
        for (int i = 0; i < subgroups.length; i++) {
            // From 0, +65 gives 65, which snaps to 60. From 60, +65 gives 125, which snaps to 120,
            // and so on until 360 wraps to 0.
            turnWheel(65);
            assertEquals(subgroups[i], activity.currentSubGroup);
            assertEquals("Fein " + subgroups[i], strip().get(0));
            // (i + 1) * 60 % 360 gives 60, 120, 180, 240, 300 and then 0.
            assertEquals(((i + 1) * 60) % 360, wheel.getModel().getCurrentNick());
        }
        // Eine kleine Drehung bleibt am Ort und rastet zurück
        turnWheel(-20);
        // -20 from 0 leaves the model at 340, which must snap back to 0 while staying at place 4.
        assertEquals(4, activity.currentSubGroup);
        assertEquals(0, wheel.getModel().getCurrentNick());
    }

    @Test
    public void patternFilterReloadsTheStrip() {
        start(1);
        // spinner1 filters by pattern: position 1 keeps Fein, position 2 keeps Grob, and position
        // 0 shows both.
        select(R.id.spinner1, 1);
        assertEquals(List.of("Fein 4"), strip());
        select(R.id.spinner1, 2);
        assertEquals(List.of("Grob 4"), strip());
        select(R.id.spinner1, 0);
        assertEquals(List.of("Fein 4", "Grob 4"), strip());
    }

    @Test
    public void tappingAStripItemSwapsTheTexture() {
        start(null);
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        // Positions 0 and 1 already have bound holders because setup laid out the strip.
        Horizontal_Chooser_Adapter.ViewHolder first = (Horizontal_Chooser_Adapter.ViewHolder) list.findViewHolderForAdapterPosition(0);
        Horizontal_Chooser_Adapter.ViewHolder second = (Horizontal_Chooser_Adapter.ViewHolder) list.findViewHolderForAdapterPosition(1);
        // Highlight colour of the selected item's title.
        int blue = Color.rgb(14, 109, 190);
        assertEquals(blue, ((ColorDrawable) first.mTitleView.getBackground()).getColor());

        // Clicking the second image must send its texture to the AR view and move the blue
        // highlight and white text to it. The first item is left white with black text.
        second.mImgView.performClick();
        List<String> scripts = arView().scripts;
        assertEquals("swapImage(\"2/grob6.png\");", scripts.get(scripts.size() - 1));
        assertEquals(blue, ((ColorDrawable) second.mTitleView.getBackground()).getColor());
        assertEquals(Color.WHITE, second.mTitleView.getCurrentTextColor());
        assertEquals(Color.WHITE, ((ColorDrawable) first.mTitleView.getBackground()).getColor());
        assertEquals(Color.BLACK, first.mTitleView.getCurrentTextColor());

        // Die Zeile der Auswahl wird beim Scrollen für Element 0 wiederverwendet und angetippt
        activity.mAdapter.bindViewHolder(second, 0);
        // After rebinding, the click must count as position 0, the holder's new position, not
        // position 1, which it held when first clicked.
        second.mImgView.performClick();
        assertEquals(0, activity.mAdapter.clickedPosition);
        assertEquals(blue, ((ColorDrawable) second.mTitleView.getBackground()).getColor());
    }

    @Test
    public void wheelToggleSlidesTheWheelOffAndBack() {
        start(1);
        View toggle = activity.findViewById(R.id.toggleWheel);
        // The toggle animates translationX, and settle lets the animation reach its end value.
        toggle.performClick();
        settle();
        // Slid off to the left, so translationX is negative.
        assertTrue(activity.findViewById(R.id.wheel).getTranslationX() < 0);
        assertTrue(activity.findViewById(R.id.wheelborder).getTranslationX() < 0);
        toggle.performClick();
        settle();
        assertEquals(0f, activity.findViewById(R.id.wheel).getTranslationX(), 0f);
        assertEquals(0f, activity.findViewById(R.id.wheelborder).getTranslationX(), 0f);
    }

    @Test
    public void infoSheetCollapsesAndExpands() {
        start(null);
        BottomSheetBehavior sheet = BottomSheetBehavior.from(activity.findViewById(R.id.bottom_info));
        View arrow = activity.findViewById(R.id.toggleUpDown);
        // The sheet starts expanded and cannot be hidden.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        assertFalse(sheet.isHideable());
        // Peek height is 40 dp rounded up to whole pixels; for example, density 1.5 gives
        // ceil(60.0) = 60 px.
        assertEquals((int) Math.ceil(40 * activity.getResources().getDisplayMetrics().density), sheet.getPeekHeight());

        arrow.performClick();
        settle();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        // The arrow turns with the sheet: 270° when collapsed, 90° when expanded.
        assertEquals(270f, arrow.getRotation(), 0f);

        arrow.performClick();
        settle();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        assertEquals(90f, arrow.getRotation(), 0f);
    }

    // Robolectric decodes no image from a file descriptor, which MediaStore's insertImage uses:
    // this shadow reads the file as a stream instead.
    @Implements(ImageDecoder.class)
    public static class ShadowFileImageDecoder extends ShadowImageDecoder {
        /**
         * Replaces ImageDecoder's native nCreate for file descriptors, but only in tests that
         * install this shadow.
         */
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) {
            // Wraps the descriptor in a FileInputStream and passes it to ShadowImageDecoder's
            // stream-based creator, so the image is still read from the same file.
            return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[16384], src);
        }
    }

    @Test
    @Config(shadows = ShadowFileImageDecoder.class)
    public void screenshotIsWrittenAndAnnounced() {
        start(null);
        activity.takeScreenshot(null);
        // Expects exactly one non-empty JPEG named screen_ followed by digits in Captures under
        // external storage.
        File[] captures = new File(Environment.getExternalStorageDirectory(), "Captures").listFiles();
        assertEquals(1, captures.length);
        assertTrue(captures[0].getName().matches("screen_\\d+\\.jpg"));
        assertTrue(captures[0].length() > 0);
        // The capture must also be registered through a MediaStore insert into external images.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
        // A dialog is expected to announce the capture.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void targetFoundHidesAlertAndTargetLostShowsIt() {
        start(null);
        View alert = activity.findViewById(R.id.alert);
        // Every registered URL listener gets the URL, so the test does not depend on which
        // listener handles it.
        for (ArchitectView.ArchitectUrlListener l : arView().urlListeners) l.urlWasInvoked("architectsdk://targetFound");
        assertEquals(View.GONE, alert.getVisibility());
        for (ArchitectView.ArchitectUrlListener l : arView().urlListeners) l.urlWasInvoked("architectsdk://targetLost");
        assertEquals(View.VISIBLE, alert.getVisibility());
    }

    @Test
    public void leavingReleasesAndALaterStartWorks() {
        start(null);
        // The list is kept so its previews can still be checked after the activity has finished.
        List<Texture> shown = activity.mAdapter.mDataset;
        activity.endActivityAR(null);
        assertTrue(activity.isFinishing());
        // ClickWheel.texture is static and shared, so finishing recycles it for every wheel. The
        // next start still works because the ClickWheel constructor decodes the texture again when
        // it finds it recycled.
        assertTrue(ClickWheel.texture.isRecycled());
        assertTrue(shown.get(0).getPreview().isRecycled());

        start(null);
        assertFalse(ClickWheel.texture.isRecycled());
        assertFalse(activity.mAdapter.mDataset.get(0).getPreview().isRecycled());
        // Leaving with the back button must release the texture too, as endActivityAR does.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(ClickWheel.texture.isRecycled());
    }

    @Test
    public void groupAndPlaceSurviveRecreation() {
        start(1);
        // From nick 0, +125 snaps to 120, which is place 2.
        turnWheel(125);
        assertEquals(2, activity.currentSubGroup);
        // recreate builds a new activity, so the reference must be replaced before asserting.
        controller.recreate();
        activity = controller.get();
        settle();
        assertEquals(1, activity.currentGroup);
        // The place must survive: ClickWheel saves its nick in its instance state, and the
        // activity is expected to restore both group and place.
        assertEquals(2, activity.currentSubGroup);
        assertEquals("Fein 2", strip().get(0));

        // A group chosen later, here group 3, must survive a recreate as well.
        select(R.id.spinner2, 2);
        controller.recreate();
        activity = controller.get();
        settle();
        assertEquals(3, activity.currentGroup);
        assertEquals(List.of("Fein 7", "Grob 7"), strip());
    }

    @Test
    public void lifecycleReachesTheArView() {
        start(null);
        ArchitectView ar = arView();
        // Each controller step must reach the AR view's recorded state.
        controller.pause();
        assertEquals(ArchitectView.State.PAUSED, ar.state);
        controller.resume();
        assertEquals(ArchitectView.State.RESUMED, ar.state);
        controller.pause().stop().destroy();
        assertEquals(ArchitectView.State.DESTROYED, ar.state);
    }
}
