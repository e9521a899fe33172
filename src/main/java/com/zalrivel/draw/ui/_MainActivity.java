/*
 * Start screen that lists the saved drawings from FinalDBUtils and reloads them on every onResume,
 * so edits or deletions made elsewhere show up on return. A tap opens PolygonViewActivity with the
 * chosen ViewData as the "Data" extra, while the new-drawing button opens it with no extra. A
 * long-press records mSelectedData and shows DeletePopView, whose buttons come back to this
 * activity's onClick, where delete reloads the list and send mails the drawing on a background
 * thread. A missing BLE permission is reported once at creation.
 */
package com.zalrivel.draw.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalrivel.draw.R;
import com.zalrivel.draw.ble.BLEPermission;
import com.zalrivel.draw.db.SPHelper;
import com.zalrivel.draw.utils.FinalDBUtils;
import com.zalrivel.draw.utils.ToastHelper;
import com.zalrivel.draw.widget.DeletePopView;
import com.zalrivel.draw.widget.ViewData;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * The start: the saved drawings, a new drawing and the settings; a long-press on a drawing deletes or mails it.
 */
public class _MainActivity extends BaseActivity implements View.OnClickListener {

    private ListView mListView;
    private ArrayAdapter<String> mAdapter;
    /**
     * Replaced wholesale by loadData. The adapter's row positions equal this list's indices
     * because names are added in the same order.
     */
    private List<ViewData> mDataList = new ArrayList<ViewData>();
    private DeletePopView mPopView;
    /**
     * Set by the long-press and read by the delete and send buttons, so it always refers to the
     * last drawing long-pressed.
     */
    private ViewData mSelectedData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_new_drawing).setOnClickListener(this);
        findViewById(R.id.btn_settings).setOnClickListener(this);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        mListView = findViewById(R.id.listview_drawings);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(_MainActivity.this, PolygonViewActivity.class);
                intent.putExtra("Data", mDataList.get(position));
                startActivity(intent);
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                mSelectedData = mDataList.get(position);
                mPopView.showPopup(mListView);
                return true;
            }
        });
        // The popup routes its buttons to this activity's onClick, which is why btn_delete,
        // btn_send and btn_cancel appear there.
        mPopView = new DeletePopView(this, this);
        if (!BLEPermission.check()) {
            BLEPermission.noBLEPermissionTips(this, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    private void loadData() {
        // Clears and refills the adapter from the fresh list so the positions used by the click
        // handlers stay aligned.
        mDataList = FinalDBUtils.getAllData(this);
        mAdapter.clear();
        for (ViewData data : mDataList) {
            mAdapter.add(data.getName());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_new_drawing:
                startActivity(new Intent(this, PolygonViewActivity.class));
                break;
            case R.id.btn_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.btn_delete:
                mPopView.dismiss();
                FinalDBUtils.deleteData(this, mSelectedData);
                // Reloads so the deleted drawing leaves both the list and the adapter.
                loadData();
                break;
            case R.id.btn_send:
                mPopView.dismiss();
                sendEmail(mSelectedData);
                break;
            case R.id.btn_cancel:
                mPopView.dismiss();
                break;
        }
    }

    /**
     * Mails the drawing (subject its name, body its content) to the saved "UserEmail", else to receiveEmail.
     */
    private void sendEmail(final ViewData data) {
        // Read when sending, so an address saved in settings applies at once.
        final String to = SPHelper.get("UserEmail", ConstantValues.receiveEmail);
        final Properties props = new Properties();
        props.put("mail.smtp.host", getString(R.string.smtp_host));
        props.put("mail.smtp.port", getString(R.string.smtp_port));
        // Turns on SMTP authentication, which uses the Authenticator below.
        props.put("mail.smtp.auth", "true");
        // Runs on a new thread because Transport.send does blocking network I/O, which Android
        // forbids on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean sent = true;
                try {
                    Session session = Session.getInstance(props, new Authenticator() {
                        @Override
                        protected PasswordAuthentication getPasswordAuthentication() {
                            return new PasswordAuthentication(ConstantValues.sendEmail, ConstantValues.sendEmailPassword);
                        }
                    });
                    MimeMessage message = new MimeMessage(session);
                    message.setFrom(new InternetAddress(ConstantValues.sendEmail));
                    message.setRecipients(Message.RecipientType.TO, to);
                    message.setSubject(data.getName(), "UTF-8");
                    message.setText(data.getContent(), "UTF-8");
                    Transport.send(message);
                } catch (MessagingException e) {
                    e.printStackTrace();
                    sent = false;
                }
                final int tip = sent ? R.string.send_email_success : R.string.send_email_fail;
                // The toast must be shown from the UI thread, so the result is handed back here.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.showToast(tip);
                    }
                });
            }
        }).start();
    }
}
