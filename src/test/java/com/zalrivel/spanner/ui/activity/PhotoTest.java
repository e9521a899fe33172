/*
 * Robolectric tests of taking and marking an item's photo. The camera tap first asks for
 * permissions, and the camera screen opens the camera once CAMERA is granted. A photo that is
 * taken and accepted is saved, and its path is stored on the item. Strokes drawn in the marking
 * screen are saved as the item's marked image. Each test builds details with DecorationItemsTest's
 * helpers and builds each next screen from the intent the previous one started; JpegCamera makes
 * opening honour the CAMERA permission and makes a picture yield real JPEG bytes.
 */
package com.zalrivel.spanner.ui.activity;

import static com.zalrivel.spanner.ui.activity.DecorationItemsTest.details;
import static com.zalrivel.spanner.ui.activity.DecorationItemsTest.idleUntil;
import static com.zalrivel.spanner.ui.activity.DecorationItemsTest.rows;
import static com.zalrivel.spanner.ui.activity.DecorationItemsTest.store;
import static com.zalrivel.spanner.ui.activity.DecorationItemsTest.tapAndWait;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.zalrivel.draw.R;
import com.zalrivel.spanner.common.Constant;
import com.zalrivel.spanner.model.bean.DecorationData;
import com.zalrivel.spanner.model.db.DecorationDAO;
import com.zalrivel.spanner.ui.widget.CameraInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * GraphicsMode NATIVE gives Bitmap, Canvas and JPEG encoding and decoding real pixels, which the
 * saved-size and stroke-colour checks need; Config installs JpegCamera for the Camera class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PhotoTest.JpegCamera.class)
public class PhotoTest {

    /** The device camera: refused to an app without the CAMERA permission; its JPEG callback gets a real 40x30 picture. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            // The grant is read from the application, so grantPermissions on its shadow lets the
            // camera open, and a test without that grant gets this exception.
            if (RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            // Returns a camera from the default shadow, whose isPreviewing the tests read.
            return ShadowCamera.open();
        }

        /**
         * The shutter and raw callbacks are ignored; the JPEG callback runs at once on the calling
         * thread with a 40 x 30 landscape image at quality 90 and a null camera.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    @Test
    public void theCameraTapAsksForTheCameraAndStoragePermissionsFirst() {
        // A new, unstored item in drawing 5; no permission has been granted in this test.
        DetailsActivity d = details(new DecorationData(), 5);
        d.findViewById(R.id.iv_camera).performClick();
        // The order matters, because assertArrayEquals compares element by element.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(d).getLastRequestedPermission().requestedPermissions);
        shadowOf(d).getNextStartedActivity(); // the permission screen
        // Nothing else is started, so the camera screen is not opened while the permissions are
        // pending.
        assertNull(shadowOf(d).getNextStartedActivity());
    }

    @Test
    public void theCameraOpensOnceItsPermissionIsGrantedAndItsPreviewRestarts() throws Exception {
        CameraInterface.getInstance(null, null).doStopCamera(); // as an earlier camera screen's onDestroy
        CameraActivity c = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // Waits until the screen has asked for a permission, which may happen on a later looper
        // turn.
        idleUntil(() -> shadowOf(c).getLastRequestedPermission() != null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // CAMERA is granted on the application first so JpegCamera.open succeeds; the result is
        // then delivered by hand with request code 1.
        c.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The camera is opened on another thread, so the test polls until it exists and previews.
        idleUntil(() -> c.cameraInterface.getmCamera() != null && shadowOf(c.cameraInterface.getmCamera()).isPreviewing());

        // A second start after a stop shows the preview again.
        c.cameraInterface.doStartPreview(c.surfaceView.getSurfaceHolder());
        // Called twice in a row; after the second call the shadow camera must still be previewing.
        c.cameraInterface.doStartPreview(c.surfaceView.getSurfaceHolder());
        assertTrue(shadowOf(c.cameraInterface.getmCamera()).isPreviewing());
    }

    @Test
    public void aPhotoTakenAndAcceptedReachesDetailsAndItsPathIsStored() throws Exception {
        // Granted before the camera screen exists, so JpegCamera.open succeeds when the screen
        // opens the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        DetailsActivity d = details(store(5, "客厅", 300, 400, 50), 5);
        d.findViewById(R.id.iv_camera).performClick();
        // The camera screen is built from the intent that details started on the tap.
        CameraActivity c = Robolectric.buildActivity(CameraActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
        // performClick returns true only once the shutter has a click listener, so the loop keeps
        // tapping until the picture is taken and the choice bar shows.
        View shutter = c.findViewById(R.id.ib_shutter);
        // The shutter works once the camera, opened on its own thread, shows its preview.
        idleUntil(() -> shutter.performClick() && c.findViewById(R.id.ll_choose_photo).getVisibility() == View.VISIBLE);

        // Accepting shows a progress dialog until the photo is saved and the item is updated.
        tapAndWait(c, R.id.ib_selected);
        Intent back = shadowOf(c).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), back.getComponent().getClassName());
        // Details is started again with 13 as from_code_key and with the item carrying the new
        // path.
        assertEquals(13, back.getIntExtra("from_code_key", -1));
        // The stored row and the item sent back hold the same path, under the unmarked-image
        // folder.
        String path = rows(5).get(0).getDsUnmarkedImgPath();
        assertEquals(path, ((DecorationData) back.getSerializableExtra("from_Item_key")).getDsUnmarkedImgPath());
        assertTrue(path.startsWith(Constant.UNMARKED_IMG_FOLDER_PATH));
        // Saved turned upright: 30 wide, 40 high.
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(30, saved.getWidth());
        assertEquals(40, saved.getHeight());
    }

    @Test
    public void aMarkedImageSavedFromImgDisposeBecomesTheItemsMarkedPath() throws Exception {
        // A 200 x 200 all-white JPEG serves as the unmarked photo, so any coloured pixel later on
        // comes from the stroke.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        Bitmap white = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            white.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        DecorationData dd = store(6, "客厅", 300, 400, 50);
        dd.setDsUnmarkedImgPath(photo.getPath());
        // Updating the stored row makes the database agree with the item handed to details.
        new DecorationDAO().updateDecorationData(dd);
        DetailsActivity d = details(dd, 6);
        d.findViewById(R.id.btn_mark).performClick();
        // The marking screen is built from the intent that details started on btn_mark.
        ImgDisposeActivity m = Robolectric.buildActivity(ImgDisposeActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();

        m.findViewById(R.id.btn_color_picker).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((LinearLayout) picker.findViewById(R.id.ll_swatches)).getChildAt(3).performClick(); // blue
        // Picking a swatch closes the picker.
        assertFalse(picker.isShowing());
        View image = m.findViewById(R.id.miv_show_bm);
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // One touch sequence: down at x 10, moves at 60, 110 and 160, up at 210, all at y 50
            // with event times of 0; the pixel read below, (110, 50), is the third point.
            image.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 10 + 50 * i, 50, 0));
        }
        // The screen draws a frame, as the device does before the user can tap back.
        View screen = m.getWindow().getDecorView();
        // The bitmap only receives this one draw pass and is then dropped; createBitmap needs the
        // decor view laid out with a non-zero size.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));

        // Back saves the marked image, with a progress dialog shown until that is done.
        tapAndWait(m, R.id.iv_back);
        Intent back = shadowOf(m).getNextStartedActivity();
        // This time details is started with 12 as from_code_key.
        assertEquals(12, back.getIntExtra("from_code_key", -1));
        DecorationData stored = rows(6).get(0);
        // The unmarked path stays as it was set, and the marked path is a new file under the
        // marked-image folder.
        assertEquals(photo.getPath(), stored.getDsUnmarkedImgPath());
        assertTrue(stored.getDsMarkedImgPath().startsWith(Constant.MARKED_IMG_FOLDER_PATH));
        int stroke = BitmapFactory.decodeFile(stored.getDsMarkedImgPath()).getPixel(110, 50);
        // White has full red, so strong blue with red under 80 means the stroke covered this pixel
        // in the picked colour.
        assertTrue(Color.blue(stroke) > 200 && Color.red(stroke) < 80);
    }
}
