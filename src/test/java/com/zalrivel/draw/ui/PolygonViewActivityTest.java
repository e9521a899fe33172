/*
 * Drives PolygonViewActivity through the fake Ruler, the keypad buttons and touch events
 * dispatched straight to the PolygonView. The helper lines() renders each line as length@angle,
 * which is what most assertions compare. savedContent() requires exactly one stored drawing and
 * returns its content string. open() must run before any helper, because the helpers all read the
 * activity field it sets.
 */
package com.zalrivel.draw.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.EditText;

import com.zalrivel.draw.R;
import com.zalrivel.draw.ble.Ruler;
import com.zalrivel.draw.utils.FinalDBUtils;
import com.zalrivel.draw.widget.LineInfo;
import com.zalrivel.draw.widget.PolygonView;
import com.zalrivel.draw.widget.ViewData;
import com.zalrivel.spanner.ui.activity.AssistDataActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PolygonViewActivityTest {

    private PolygonViewActivity activity;

    private void open(ViewData data) {
        // Runs queued main-looper work, such as a ruler connection made just before, so it is
        // finished before the activity is created.
        Ruler.idle();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PolygonViewActivity.class);
        // A null Data extra opens a new, empty drawing.
        activity = Robolectric.buildActivity(PolygonViewActivity.class, intent.putExtra("Data", data)).setup().get();
    }

    private ViewData saved(String content) {
        ViewData data = new ViewData();
        data.setName("客厅");
        data.setContent(content);
        FinalDBUtils.saveData(RuntimeEnvironment.getApplication(), data);
        return data;
    }

    private void click(int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
    }

    private PolygonView view() {
        return activity.findViewById(R.id.polygon_view);
    }

    /** Each line as length@angle. */
    private String lines() {
        StringBuilder text = new StringBuilder();
        for (LineInfo line : view().getLines()) {
            text.append(line.getLength()).append('@').append(line.getAngle()).append(' ');
        }
        return text.toString().trim();
    }

    private String savedContent() {
        List<ViewData> all = FinalDBUtils.getAllData(activity);
        assertEquals(1, all.size());
        return all.get(0).getContent();
    }

    @Test
    public void sideKeyAsksTheWheelRulerAndItsFrameAddsALine() throws Exception {
        Ruler ruler = new Ruler(false);
        ruler.connect();
        open(null);
        byte[] frame = {0x61, 0x61, 0x00, 0x0c, 0x62, 0x62, (byte) 0x92};
        ruler.send(frame); // the first reading a screen receives is dropped
        // For the wheel ruler, the side key makes the app write Button1Up to it, asking for a
        // reading.
        click(R.id.btn_key_outside);
        assertEquals("Button1Up", ruler.written());
        ruler.send(frame);
        assertEquals("78@270", lines()); // 12 pulses of a 50 mm wheel, outside side
    }

    @Test
    public void laserTextAddsALineAfterASideKey() throws Exception {
        Ruler ruler = new Ruler(true);
        ruler.connect();
        open(null);
        ruler.send("0.5m".getBytes());
        click(R.id.btn_key_inside);
        // The laser ruler is sent nothing on a side key; its next text reading is used directly.
        assertNull(ruler.written());
        ruler.send("1.234m".getBytes());
        // The reading 1.234m becomes length 1234. The inside key gives angle 90, where the wheel
        // test's outside key gives 270.
        assertEquals("1234@90", lines());
    }

    @Test
    public void laserEnterOnAnAddedLineTakesTheLastReadingElseNone() throws Exception {
        Ruler ruler = new Ruler(true);
        ruler.connect();
        open(null);
        // Enter on an added line before any reading gives 0@0. After the readings 0.5m and then
        // 1.234m, the next enter takes only the last one, 1234.
        click(R.id.btn_add_line, R.id.btn_enter);
        ruler.send("0.5m".getBytes());
        ruler.send("1.234m".getBytes());
        click(R.id.btn_add_line, R.id.btn_enter);
        assertEquals("0@0 1234@0", lines());
    }

    @Test
    public void keypadAddsAndDeletesLinesAndSaveStoresThem() {
        open(null);
        // Digits 1, 2, 0 give length 120. In the next line the degrees toggle moves input to the
        // angle, so 8, 0 then 9, 0 give 80@90. The third line is 5@0.
        click(R.id.btn_add_line, R.id.btn_num_1, R.id.btn_num_2, R.id.btn_num_0, R.id.btn_enter);
        click(R.id.btn_add_line, R.id.btn_num_8, R.id.btn_num_0, R.id.rbtn_degress, R.id.btn_num_9, R.id.btn_num_0,
                R.id.btn_enter);
        click(R.id.btn_add_line, R.id.btn_num_5, R.id.btn_enter);
        assertEquals("120@0 80@90 5@0", lines());
        // Selecting the input area and deleting a line removes the last line, 5@0, before saving;
        // the stored string is then compared as a whole.
        click(R.id.layout_receive_num, R.id.btn_del_line, R.id.btn_save);
        assertEquals("{1,90,120,90,80,0,0}", savedContent());
        // With the name field left empty, the drawing is named by a timestamp in the form
        // yyyy-MM-dd HH:mm:ss.
        assertTrue(FinalDBUtils.getAllData(activity).get(0).getName().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savedDrawingReopensWithTheSameLinesAndBackUpdatesIt() {
        open(saved("{1,90,100,90,200,270,300,0,0}"));
        assertEquals("100@90 200@90 300@270", lines());
        // Back writes the unchanged drawing back and sets its modify flag to 1.
        activity.onBackPressed();
        assertEquals("{1,90,100,90,200,270,300,0,0}", savedContent());
        assertEquals(1, FinalDBUtils.getAllData(activity).get(0).getModify());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void oneLineFormReadsAsOneLineAndIsWrittenBackAlike() {
        open(saved("{100,100}"));
        assertEquals("100@90", lines());
        activity.onBackPressed();
        assertEquals("{100,100}", savedContent());
    }

    private void touch(int action, PointF at) {
        view().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at.x, at.y, 0));
        view().draw(new Canvas()); // the view lays out its lines and hit-tests a tap while it draws
    }

    @Test
    public void tappingAVertexChangesTheAngleThere() {
        open(saved("{1,90,100,90,200,0,0}"));
        // Draws once so the lines have coordinates before the first line's end point is read.
        view().draw(new Canvas());
        PointF vertex = view().getLines().get(0).getTo();
        touch(MotionEvent.ACTION_DOWN, vertex);
        touch(MotionEvent.ACTION_UP, vertex);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("120");
        // The test types 120 and presses the negative button, then idles 300 ms so the posted
        // update runs; the second line's angle is expected to become 120.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("100@90 200@120", lines());
    }

    @Test
    public void theDrawingIsCentredOnItsVertices() {
        open(saved("{1,90,100,90,200,270,300,0,0}"));
        view().draw(new Canvas());
        PointF sum = new PointF();
        for (LineInfo line : view().getLines()) {
            // Adds a third of each line's start point, so the sum is the mean of the three
            // vertices, which must lie at the view's centre.
            sum.offset(line.getFrom().x / 3, line.getFrom().y / 3);
        }
        assertEquals(view().getWidth() / 2, sum.x, 0.01);
        assertEquals(view().getHeight() / 2, sum.y, 0.01);
    }

    private void pinch(int action, float... xs) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xs[i];
            at[i].y = 300;
        }
        // Every pointer has y = 300, so the distance between the fingers is just the difference of
        // their x values.
        view().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xs.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void aPinchZoomsAsFarAsTheFingersSpread() {
        open(null);
        float before = view().getData().getScale();
        pinch(MotionEvent.ACTION_DOWN, 0);
        // Pointer 1 goes down at x = 800; its index is packed into the action bits.
        pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 800);
        for (float x : new float[]{840, 860, 880, 900}) {
            pinch(MotionEvent.ACTION_MOVE, 0, x);
        }
        // The expected ratio is 900/840 (about 1.071), not 900/800: the scale follows the spread
        // from the first move at 840 to the last at 900.
        assertEquals(900f / 840, view().getData().getScale() / before, 0.001);
    }

    @Test
    public void aTapThenAQuickSecondTouchIsNoLongPress() {
        open(null);
        click(R.id.btn_add_line, R.id.btn_num_5, R.id.btn_enter);
        touch(MotionEvent.ACTION_DOWN, new PointF(10, 10));
        touch(MotionEvent.ACTION_UP, new PointF(10, 10));
        // The second touch starts 100 ms after the first. Holding it for the long-press timeout
        // minus 50 ms brings the total to the timeout plus 50 ms since the first touch, so a timer
        // left over from the tap would fire here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        touch(MotionEvent.ACTION_DOWN, new PointF(10, 10));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() - 50));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void longPressSavesAndOpensTheDecorationListForTheDrawing() {
        open(null);
        click(R.id.btn_add_line, R.id.btn_num_5, R.id.btn_enter);
        touch(MotionEvent.ACTION_DOWN, new PointF(10, 10));
        // Holding one touch for the full long-press timeout saves the drawing and then starts
        // AssistDataActivity, with the saved row passed as Data.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AssistDataActivity.class.getName(), next.getComponent().getClassName());
        ViewData passed = next.getParcelableExtra("Data");
        // The single 5@0 line is stored in the same two-number short form as the one-line drawing
        // test.
        assertEquals("{5,5}", savedContent());
        assertEquals(FinalDBUtils.getAllData(activity).get(0).getId(), passed.getId());
    }
}
