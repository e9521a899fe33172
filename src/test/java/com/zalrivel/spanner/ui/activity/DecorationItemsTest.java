/*
 * Robolectric tests of decoration items kept per drawing. The assist list shows, opens, adds and
 * deletes a drawing's items. The details screen edits an item through dialogs and adds it to or
 * removes it from the budget, and the budget screen totals areas and prices. Items are seeded
 * straight through DecorationDAO and read back with rows, filtered by drawing id. Work on
 * presenter threads is awaited with idleUntil, which polls a condition while running the main
 * looper; tapAndWait applies it to the progress dialog a tap shows, and fill drives the edit
 * dialogs.
 */
package com.zalrivel.spanner.ui.activity;

import static android.os.Looper.getMainLooper;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrivel.draw.R;
import com.zalrivel.draw.widget.ViewData;
import com.zalrivel.spanner.model.bean.DecorationData;
import com.zalrivel.spanner.model.db.DecorationDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DecorationItemsTest {

    /** Runs the main looper (the presenters' threads post their results to it) until done, at most 5 s. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Each round checks the condition first, then advances the looper's clock 20 ms and sleeps
        // 20 ms of real time; the sleep lets background threads run, which the looper clock does
        // not move.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Fails the test if the condition is still false after 250 rounds.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Inserts one item of drawing viewId and returns the row read back as the last one, which
     * carries the id the database gave it; the object built here is not the one returned.
     */
    static DecorationData store(int viewId, String name, int length, int width, int price) {
        DecorationData dd = new DecorationData();
        dd.setDsViewID(viewId);
        dd.setDsName(name);
        dd.setDsLength(length);
        dd.setDsWidth(width);
        dd.setDsUPrice(price);
        new DecorationDAO().insertDecorationData(dd);
        return new DecorationDAO().getLastDecorationData();
    }

    /**
     * Returns every stored item of one drawing; the budget test reads index 1 as the second item
     * stored, so it relies on insertion order.
     */
    static List<DecorationData> rows(int viewId) {
        return new DecorationDAO().getDecorationDatas(viewId);
    }

    /** DetailsActivity as the assist list starts it. */
    static DetailsActivity details(DecorationData dd, int viewId) {
        // The item and its drawing id go under the same keys that the assist list's intents carry,
        // as the first test checks.
        Intent intent = new Intent(getApplication(), DetailsActivity.class)
                .putExtra("from_Item_key", dd).putExtra("extra_view_id", viewId);
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
    }

    /** Taps a view, then the progress dialog it shows stays until the presenter's thread has answered. */
    static void tapAndWait(Activity a, int id) throws InterruptedException {
        a.findViewById(id).performClick();
        // Read right after the tap, so the tap must have shown its dialog synchronously; if it
        // showed none, an earlier dialog would be watched instead.
        Dialog progress = ShadowDialog.getLatestDialog();
        idleUntil(() -> !progress.isShowing());
    }

    /** Taps a view that opens an edit dialog, types (id, text) pairs into it and taps OK. */
    static Dialog fill(Activity a, int tapId, Object... idText) {
        a.findViewById(tapId).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // idText alternates an Integer view id and a String text, so it must have an even length;
        // an empty array types nothing, which the empty-field test uses.
        for (int i = 0; i < idText.length; i += 2) {
            ((EditText) d.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
        }
        // OK is tapped even when nothing was typed, so the dialog's own validation decides whether
        // it closes.
        d.findViewById(R.id.btn_ok).performClick();
        // Runs what the OK tap posted, so redrawn labels and any snackbar are in place when the
        // caller checks; the dialog is returned so its showing state can be asserted.
        shadowOf(getMainLooper()).idle();
        return d;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        // Searches the whole window through the decor view.
        return text(a.getWindow().getDecorView(), id);
    }

    /** The resource the budget icon was decoded from (Picasso sets it from its own thread). */
    static int budgetIcon(Activity a) {
        Drawable icon = ((ImageView) a.findViewById(R.id.iv_budget)).getDrawable();
        // Reports the resource id Robolectric recorded when the icon's bitmap was decoded; any
        // other drawable, or none, gives 0, which matches neither icon.
        return icon instanceof BitmapDrawable ? shadowOf(((BitmapDrawable) icon).getBitmap()).getCreatedFromResId() : 0;
    }

    @Test
    public void assistListOfADrawingOpensAddsAndDeletesItsItems() throws Exception {
        // Two items in drawing 7 and one in drawing 8, so a list of two rows shows that it filters
        // by drawing.
        store(7, "客厅", 300, 400, 50);
        store(7, "卧室", 200, 300, 60);
        store(8, "厨房", 100, 100, 10);
        ViewData drawing = new ViewData();
        drawing.setId(7);
        AssistDataActivity a = Robolectric.buildActivity(AssistDataActivity.class,
                new Intent(getApplication(), AssistDataActivity.class).putExtra("Data", drawing)).setup().get();
        RecyclerView list = a.findViewById(R.id.recyclerView);
        idleUntil(() -> list.getChildCount() == 2);
        View row = list.getChildAt(0);
        assertEquals("客厅", text(row, R.id.tv_sp));
        // The size text is the length, then x, then the width.
        assertEquals("300x400", text(row, R.id.tv_ss));

        row.performClick();
        // A row tap opens details with that row's stored item under from_Item_key.
        assertEquals("客厅", ((DecorationData) shadowOf(a).getNextStartedActivity().getSerializableExtra("from_Item_key")).getDsName());
        a.findViewById(R.id.iv_add).performClick();
        Intent add = shadowOf(a).getNextStartedActivity();
        DecorationData fresh = (DecorationData) add.getSerializableExtra("from_Item_key");
        // The add button sends a new, unstored item (id 0) already tied to drawing 7, plus the
        // drawing id as its own extra.
        assertEquals(0, fresh.getId());
        assertEquals(7, fresh.getDsViewID());
        assertEquals(7, add.getIntExtra("extra_view_id", -1));

        // Deleting row 0 must leave the second item, remove only one row of drawing 7 and leave
        // drawing 8's item alone.
        row.findViewById(R.id.btn_delete).performClick();
        idleUntil(() -> list.getChildCount() == 1);
        assertEquals("卧室", text(list.getChildAt(0), R.id.tv_sp));
        assertEquals(1, rows(7).size());
        assertEquals(1, rows(8).size());
    }

    @Test
    public void newItemIsEditedThroughTheDialogsThenAddedToAndTakenOutOfTheBudget() throws Exception {
        DecorationData fresh = new DecorationData();
        fresh.setDsViewID(3);
        DetailsActivity a = details(fresh, 3);
        fill(a, R.id.tv_sp, R.id.et_sp, "客厅");
        // Length and width go into one dialog, each in its own field.
        fill(a, R.id.tv_lw, R.id.et_length, "300", R.id.et_width, "400");
        fill(a, R.id.ll_unit_price, R.id.et_unit_price, "50");
        assertEquals("客厅", text(a, R.id.tv_sp));
        assertEquals("300x400", text(a, R.id.tv_lw));
        assertEquals("50元/平方米", text(a, R.id.tv_unit_price));
        // Worked number: 300 x 400 gives an area of 12.0 (as the budget test shows), and 12.0 x 50
        // gives 600.0.
        assertEquals("600.0元", text(a, R.id.tv_total_price));
        // A new item's edits are only redrawn, not stored.
        assertEquals(0, rows(3).size());

        // The first budget tap on the unstored item writes it under drawing 3 and shows the
        // selected icon.
        tapAndWait(a, R.id.iv_budget);
        DecorationData stored = rows(3).get(0);
        assertEquals("客厅", stored.getDsName());
        // The stored size and price must multiply to the same 6,000,000 as the values typed.
        assertEquals(300 * 400 * 50, stored.getDsLength() * stored.getDsWidth() * stored.getDsUPrice());
        assertEquals("600.0元", text(a, R.id.tv_total_price));
        idleUntil(() -> budgetIcon(a) == R.mipmap.ic_item_selected);

        // A second tap takes the item out of the budget by deleting its row, and the icon goes
        // back to unselected.
        tapAndWait(a, R.id.iv_budget);
        assertEquals(0, rows(3).size());
        idleUntil(() -> budgetIcon(a) == R.mipmap.ic_item_unselected);
        // Added again, it still belongs to its drawing.
        tapAndWait(a, R.id.iv_budget);
        // The third tap stores the item again, and rows(3) finds it.
        assertEquals(1, rows(3).size());
    }

    @Test
    public void budgetListsTheDrawingsItemsWithAreasPricesAndTotal() throws Exception {
        store(9, "客厅", 300, 400, 50);
        // bedroom is the row read back with its database id, so edits made in details update that
        // row.
        DecorationData bedroom = store(9, "卧室", 250, 333, 70);
        store(10, "厨房", 100, 100, 10);
        DetailsActivity d = details(bedroom, 9);
        // A stored item's edit is stored at once.
        fill(d, R.id.ll_unit_price, R.id.et_unit_price, "80");
        // Index 1 is the bedroom, the second item stored in drawing 9.
        idleUntil(() -> rows(9).get(1).getDsUPrice() == 80);

        d.findViewById(R.id.ll_add_budget).performClick();
        // The budget screen is built from the intent that details started, so it gets whatever
        // drawing id details passed.
        BudgetActivity b = Robolectric.buildActivity(BudgetActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
        RecyclerView list = b.findViewById(R.id.recyclerView);
        idleUntil(() -> list.getChildCount() == 2);
        // Worked second row: 250 x 333 gives 8.325, shown as 8.32, and 8.325 x 80 = 666.0, so the
        // row total uses the unshortened area; the item in drawing 10 is left out.
        String[][] expected = {{"客厅", "300", "400", "12.0", "50", "600.0"}, {"卧室", "250", "333", "8.32", "80", "666.0"}};
        int[] ids = {R.id.tv_space_name, R.id.tv_length, R.id.tv_width, R.id.tv_area, R.id.tv_per_price, R.id.tv_total_per_price};
        for (int r = 0; r < 2; r++) {
            for (int c = 0; c < ids.length; c++) {
                assertEquals(expected[r][c], text(list.getChildAt(r), ids[c]));
            }
        }
        // The total is 600.0 + 666.0.
        assertEquals("1266.0元", text(b, R.id.tv_all_total_price));
    }

    @Test
    public void anEmptyDialogFieldKeepsTheDialogOpen() {
        DetailsActivity a = details(new DecorationData(), 4);
        // Space name, unit price, and a size with its width left out.
        Object[][] taps = {{R.id.tv_sp}, {R.id.ll_unit_price}, {R.id.tv_lw, R.id.et_length, "300"}};
        for (Object[] tap : taps) {
            // copyOfRange from index 1 passes the remaining (id, text) pairs: an empty array for
            // the one-element entries, so nothing is typed, and only the length for the size
            // entry.
            Dialog d = fill(a, (Integer) tap[0], Arrays.copyOfRange(tap, 1, tap.length));
            assertTrue(d.isShowing());
            // The error appears as a snackbar inside the dialog's window, so it is looked up there
            // rather than in the activity.
            assertEquals(a.getString(R.string.et_cannot_empty),
                    text(d.getWindow().getDecorView(), android.support.design.R.id.snackbar_text));
        }
        // The name label still shows its prompt, so the empty name was not applied.
        assertEquals(a.getString(R.string.input_space_name_tip), text(a, R.id.tv_sp));
    }

    @Test
    public void aDecimalNumberKeepsTheDialogOpen() {
        DetailsActivity a = details(new DecorationData(), 4);
        // Each entry types one decimal value, and each dialog must stay open with the
        // invalid-number message.
        Object[][] taps = {{R.id.ll_unit_price, R.id.et_unit_price, "12.5"},
                {R.id.tv_lw, R.id.et_length, "300", R.id.et_width, "40.5"}};
        for (Object[] tap : taps) {
            Dialog d = fill(a, (Integer) tap[0], Arrays.copyOfRange(tap, 1, tap.length));
            assertTrue(d.isShowing());
            assertEquals(a.getString(R.string.et_invalid_number),
                    text(d.getWindow().getDecorView(), android.support.design.R.id.snackbar_text));
        }
    }

    @Test
    public void itemsReadBackKeepTheirDrawingAndAnEmptyTableHasNoLastItem() {
        DecorationDAO dao = new DecorationDAO();
        // Needs an empty table at the start of the test; the last item is then null rather than an
        // exception.
        assertNull(dao.getLastDecorationData());
        DecorationData stored = store(11, "客厅", 300, 400, 50);
        assertEquals(11, stored.getDsViewID());
        // Both the last-row read and the lookup by id must return the drawing id that was stored.
        assertEquals(11, dao.getDecorationDataById(stored.getId()).get(0).getDsViewID());
    }
}
