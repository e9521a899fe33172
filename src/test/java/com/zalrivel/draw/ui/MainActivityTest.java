package com.zalrivel.draw.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.zalrivel.draw.R;
import com.zalrivel.draw.db.SPHelper;
import com.zalrivel.draw.utils.FinalDBUtils;
import com.zalrivel.draw.widget.ViewData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import javax.mail.internet.MimeMessage;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Writes straight to the database before the activity is built, so the list sees the row when
     * it loads.
     */
    private ViewData save(String name, String content) {
        ViewData data = new ViewData();
        data.setName(name);
        data.setContent(content);
        FinalDBUtils.saveData(RuntimeEnvironment.getApplication(), data);
        return data;
    }

    private _MainActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Also confirms that the manifest's launcher is _MainActivity, so launch() fails if that
        // entry changes.
        assertEquals(_MainActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(_MainActivity.class, launcher).setup().get();
    }

    private void pressInPopup(_MainActivity activity, int position, int buttonId) {
        ListView list = activity.findViewById(R.id.listview_drawings);
        // Calls the long-click listener directly with no row view and an id equal to the position;
        // the popup it opens is then found through the application shadow.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(buttonId).performClick();
    }

    @Test
    public void launcherListsSavedDrawingAndOpensIt() {
        ViewData saved = save("客厅", "{100,100}");
        _MainActivity activity = launch();
        ListView list = activity.findViewById(R.id.listview_drawings);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("客厅", list.getAdapter().getItem(0));

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PolygonViewActivity.class.getName(), started.getComponent().getClassName());
        ViewData passed = started.getParcelableExtra("Data");
        // The drawing is passed on as the Parcelable extra Data, with the same id and content as
        // the saved row.
        assertEquals(saved.getId(), passed.getId());
        assertEquals("{100,100}", passed.getContent());
    }

    @Test
    public void deleteRemovesDrawingFromDatabaseAndList() {
        save("客厅", "{100,100}");
        save("卧室", "{200,200}");
        _MainActivity activity = launch();
        // The first saved drawing is at position 0, so deleting it leaves only the second.
        pressInPopup(activity, 0, R.id.btn_delete);

        ListView list = activity.findViewById(R.id.listview_drawings);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("卧室", list.getAdapter().getItem(0));
        assertEquals(1, FinalDBUtils.getAllData(activity).size());
        assertEquals("卧室", FinalDBUtils.getAllData(activity).get(0).getName());
    }

    @Test
    public void sendMailsDrawingToSavedAddressElseReceiveEmail() throws Exception {
        save("客厅", "{100,100}");
        GreenMail mail = new GreenMail(new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        mail.setUser(ConstantValues.sendEmail, ConstantValues.sendEmailPassword);
        mail.start();
        try {
            _MainActivity activity = launch();
            pressInPopup(activity, 0, R.id.btn_send);
            // Sending is asynchronous, so the test waits up to 10 s for GreenMail to hold one
            // message.
            assertTrue(mail.waitForIncomingEmail(10000, 1));
            MimeMessage message = mail.getReceivedMessages()[0];
            assertEquals("客厅", message.getSubject());
            assertEquals("{100,100}", ((String) message.getContent()).trim());
            // With no UserEmail stored, the mail goes to ConstantValues.receiveEmail.
            assertEquals(ConstantValues.receiveEmail, message.getAllRecipients()[0].toString());

            // Once UserEmail is stored, the same popup action mails that address instead.
            SPHelper.put("UserEmail", "owner@mail.example");
            pressInPopup(activity, 0, R.id.btn_send);
            assertTrue(mail.waitForIncomingEmail(10000, 2));
            assertEquals("owner@mail.example", mail.getReceivedMessages()[1].getAllRecipients()[0].toString());
            // The success toast is posted after the send finishes, so the test polls for up to 5
            // s, idling the main looper so the toast is shown.
            for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(activity.getString(R.string.send_email_success), ShadowToast.getTextOfLatestToast());
        } finally {
            mail.stop();
        }
    }
}
