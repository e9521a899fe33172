/*
 * Lets the user build and edit a polygon outline made of lines, each with a length, angle, height
 * and degree value, from typed keypad digits or from measurements that arrive as Bluetooth
 * broadcasts. onCreate takes a ViewData from the "Data" intent extra, or makes a new one, parses
 * its content string into LineInfo objects with formatDataContent and hands them to the
 * PolygonView. Selecting a line puts it in mClickLine; the keypad and delete keys change that
 * line, and enter commits it. The receiver turns each accepted reading into a length, and adds a
 * new line when an inside or outside key was pressed before it. Saving writes the lines back into
 * the same brace-wrapped string, stores it locally and, when logged in, posts it to the server.
 */
package com.zalrivel.draw.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalrivel.draw.R;
import com.zalrivel.draw.ble.BLEService;
import com.zalrivel.draw.db.SPHelper;
import com.zalrivel.draw.utils.FinalDBUtils;
import com.zalrivel.draw.utils.HttpRequest;
import com.zalrivel.draw.utils.InputMethodUtils;
import com.zalrivel.draw.utils.Utils;
import com.zalrivel.draw.widget.LineInfo;
import com.zalrivel.draw.widget.OnPolygonViewListener;
import com.zalrivel.draw.widget.PolygonView;
import com.zalrivel.draw.widget.ViewData;
import com.zalrivel.spanner.ui.activity.AssistDataActivity;
import com.vise.baseble.utils.BleLog;
import com.vise.baseble.utils.HexUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PolygonViewActivity extends BaseActivity {

    private final static String TAG = PolygonViewActivity.class.getSimpleName();

    /**
     * Digits are appended to an angle or degree only while it is below this value, so the largest
     * result, 2147482 with a 9 appended (21474829), still fits in an int.
     */
    private static final int MAX_VALUE = 2147483;
    /**
     * RADIUS (25) is half of DIAMETER (50); both are offsets added to converted ruler readings,
     * and RADIUS is also added to the last line's length when a 90° line is deleted.
     */
    private static final int RADIUS = 50 / 2;
    private static final int DIAMETER = 50;

    private EditText mNameTxt;
    private PolygonView mPolygonView;
    private LinearLayout mEditLayout;
    private LinearLayout mKeyboardLayout;
    private Button mRXNumBtn;
    private RadioButton mAngleBtn;
    private RadioButton mLengthBtn;
    private RadioButton mHeightRBtn;
    private RadioButton mDegreesBtn;
    private Button mPointBtn;
    private Button mRotationBtn;
    private Button mAddLineBtn;
    /**
     * Line being edited; while it is null, updateControlUI hides the edit and keyboard layouts. It
     * is set by selecting or adding a line and cleared by enter or by deleting a line.
     */
    private LineInfo mClickLine;                    //选中的线
    private TextView mStateTxt;

    /**
     * Stays true until the first successful local save, so a later save in the same session takes
     * the update path instead of adding a second record.
     */
    private boolean isAddData = false;              //区别新增与查看编辑已存在的数据
    /**
     * Set by the add-line key; enter then appends mClickLine to the view, because a line made by
     * that key is not yet part of the polygon.
     */
    private boolean isAddLine = false;
    /**
     * -1 means no key is pending, 0 means the inside key and 1 the outside key. It is reset to -1
     * after each accepted reading, so one key press yields at most one automatic line.
     */
    private int tapPreAngleFlag = -1;              //点击内直径或外直径按钮标志
    /**
     * The inside or outside key pressed most recently; once set it is only ever 0 or 1, because
     * nothing shown resets it to -1.
     */
    private int tapNextAngleFlag = -1;
    private int height = 0;       //高度值
    private int baseAngle = 180;
    /**
     * The first data broadcast after the activity opens is dropped; every later one is handled.
     */
    private boolean isFirstReceiveData = true;
    private int curLength = 0;
    private int curAngle = 0;
    /**
     * Divisor from the "Unit" preference: 1 shows mm, 10 shows cm and 1000 shows m. Lengths and
     * heights are held as integers and shown divided by it, so with unit 10 a stored 1250 shows as
     * 125 cm.
     */
    private int unit = 1;
    private String unitStr = "mm";
    /**
     * Set when the keypad or the delete key changes a field. While it is false, enter on the laser
     * ruler copies the last received reading into the line, which would overwrite typed digits.
     */
    private boolean isEditLine = false;

    private ViewData mViewData;
    private BLEService mBLEService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_polygon_view);
        // 注册设备状态,数据返回广播
        registerReceiver(mGattReceiver, initGattIntentFilter());

        mBLEService = MyApplication.getBLEService();
        // An absent extra means a new record; in that case isAddData makes the first save add the
        // record rather than update it.
        mViewData = getIntent().getParcelableExtra("Data");
        if (mViewData == null) {
            mViewData = new ViewData();
            isAddData = true;
        } else {
            // The height is read from the static field on ViewData, not from the instance passed
            // in.
            Log.i(TAG, "height =  " + ViewData.height);
            height = ViewData.height;
        }
        Log.i(TAG, "ViewData = " + mViewData.toString());
        // Reset and scale are applied to both new and existing data before the view receives it.
        mViewData.reset();
        mViewData.setScale(2.5f);

        // Must run before initView, which uses unitStr for the reading button's text. mPolygonView
        // is still null here, so the view only gets the unit from the later call in onResume.
        initUnit();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the unit preference on every resume, so a change made while the activity was in
        // the background also reaches the polygon view.
        initUnit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mGattReceiver);
    }

    @Override
    public void onBackPressed() {
        // super is not called; the activity closes only through savePolygonViewData, after the
        // server reply when logged in, or at once when saving locally.
        savePolygonViewData(true);
    }

    /**
     * A stored value other than 10 or 1000 is labelled mm but is still used as the divisor, so a
     * stored 5 would show lengths a fifth of their size.
     */
    private void initUnit() {
        unit = SPHelper.get("Unit", 1);
        switch (unit) {
            case 10:
                unitStr = "cm";
                break;
            case 1000:
                unitStr = "m";
                break;
            default:
                unitStr = "mm";
                break;
        }
        if (mPolygonView != null) {
            mPolygonView.setUnit(unit);
        }
    }

    private void initView() {
        findViewById(R.id.btn_save).setOnClickListener(onSaveListener);

        mStateTxt = findViewById(R.id.tv_state);
        // The connection label is set once here from the service; later changes arrive through the
        // state broadcast in mGattReceiver.
        if (mBLEService.isConnected()) {
            mStateTxt.setText(R.string.device_connected);
        } else {
            mStateTxt.setText(R.string.device_disconnected);
        }

        mNameTxt = findViewById(R.id.txt_name);
        mNameTxt.setText(mViewData.getName());
        // The cursor is moved to the end of an existing name; a null name is left unselected to
        // avoid calling length() on null.
        if (mViewData.getName() != null) {
            mNameTxt.setSelection(mViewData.getName().length());
        }

        mEditLayout = findViewById(R.id.layout_edit);
        mKeyboardLayout = findViewById(R.id.layout_keyboard);
        mAngleBtn = findViewById(R.id.rbtn_degress);
        mLengthBtn = findViewById(R.id.rbtn_len);
        mHeightRBtn = findViewById(R.id.rbtn_height);
        mDegreesBtn = findViewById(R.id.rbtn_transverse_degree);
        RadioGroup mRadioGroup = findViewById(R.id.radiogroup);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                int id = radioGroup.getCheckedRadioButtonId();
                // The decimal point is enabled only in metres on the length or height field; every
                // other unit and field takes whole digits only, because angles and degrees are
                // parsed as integers.
                if (unit == 1000 && (id == R.id.rbtn_len || id == R.id.rbtn_height)) {
                    mPointBtn.setEnabled(true);
                } else {
                    mPointBtn.setEnabled(false);
                }
            }
        });
        // The digit handler reads the typed character from each button's tag and casts it to
        // String, so every keypad button needs a string tag.
        findViewById(R.id.btn_num_0).setOnClickListener(onKeyNumClickListener);
        findViewById(R.id.btn_num_1).setOnClickListener(onKeyNumClickListener);
        findViewById(R.id.btn_num_2).setOnClickListener(onKeyNumClickListener);
        findViewById(R.id.btn_num_3).setOnClickListener(onKeyNumClickListener);
        findViewById(R.id.btn_num_4).setOnClickListener(onKeyNumClickListener);
        findViewById(R.id.btn_num_5).setOnClickListener(onKeyNumClickListener);
        findViewById(R.id.btn_num_6).setOnClickListener(onKeyNumClickListener);
        findViewById(R.id.btn_num_7).setOnClickListener(onKeyNumClickListener);
        findViewById(R.id.btn_num_8).setOnClickListener(onKeyNumClickListener);
        findViewById(R.id.btn_num_9).setOnClickListener(onKeyNumClickListener);
        mPointBtn = findViewById(R.id.btn_num_point);
        mPointBtn.setOnClickListener(onKeyNumClickListener);

        mRotationBtn = findViewById(R.id.btn_rotate);
        mRotationBtn.setOnClickListener(onKeyCtrlClickListener);
        mAddLineBtn = findViewById(R.id.btn_add_line);
        mAddLineBtn.setOnClickListener(onKeyCtrlClickListener);

        mRXNumBtn = findViewById(R.id.btn_receive_num);
        mRXNumBtn.setText("0 " + unitStr);
        findViewById(R.id.layout_receive_num).setOnClickListener(onClickListener);
        findViewById(R.id.btn_del_line).setOnClickListener(onClickListener);
        findViewById(R.id.btn_enter).setOnClickListener(onClickListener);
        findViewById(R.id.btn_delete).setOnClickListener(onClickListener);
        findViewById(R.id.btn_key_inside).setOnClickListener(onClickListener);
        findViewById(R.id.btn_key_outside).setOnClickListener(onClickListener);

        TextView rulerTypeTxt = findViewById(R.id.txt_ruler_type);
        // The same flag also decides whether enter copies the received reading into the line and
        // whether the inside and outside keys send a command to the device.
        if (mBLEService.isMileseey()) {
            rulerTypeTxt.setText(R.string.ruler_type_laser);
        } else {
            rulerTypeTxt.setText(R.string.ruler_type_normal);
        }

        mPolygonView = findViewById(R.id.polygon_view);
        mPolygonView.setOnPolygonViewListener(new OnPolygonViewListener() {
            @Override
            public void onLineSelected(LineInfo data) {
                // Selecting a line checks the length field and fills every field from that line's
                // current values.
                mClickLine = data;
                mLengthBtn.setChecked(true);
                updateControlUI(true);
            }

            @Override
            public void onAngleSelected(LineInfo data) {
                mClickLine = data;
                if (mClickLine != null) {
                    showModifyAngleDialog();
                }
            }

            @Override
            public void onLongClick() {
                // Saving first, without exiting, makes mViewData hold the current lines and name
                // before it is passed to the next screen.
                savePolygonViewData(false);
                Intent intent = new Intent(PolygonViewActivity.this, AssistDataActivity.class);
                intent.putExtra("Data", mViewData);
                startActivity(intent);
            }
        });
        ArrayList<LineInfo> lines = new ArrayList<>();
        // The stored content string is parsed into a fresh list, which the view then receives
        // together with the data object.
        formatDataContent(mViewData.getContent(), lines);
        mPolygonView.setData(mViewData, lines);
    }

    /**
     * 获取蓝牙广播过滤器
     */
    private static IntentFilter initGattIntentFilter() {
        // Only state changes and received data are listened for; both are handled in
        // mGattReceiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BLEService.ACTION_GATT_DEVICE_STATE);
        intentFilter.addAction(BLEService.ACTION_GATT_RECEIVE_DATA);
        return intentFilter;
    }

    /**
     * 接收返回数据监听
     */
    private final BroadcastReceiver mGattReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BLEService.ACTION_GATT_DEVICE_STATE.equals(action)) {
                // A missing extra counts as disconnected, and only STATE_DISCOVERED counts as
                // connected, so intermediate states show as disconnected.
                int state = intent.getIntExtra(BLEService.EXTRA_DEVICE_STATE, BLEService.BLEDeviceState.STATE_DISCONNECTED);
                if (state == BLEService.BLEDeviceState.STATE_DISCOVERED) {//连接成功情况下
                    mStateTxt.setText(R.string.device_connected);
                } else {
                    mStateTxt.setText(R.string.device_disconnected);
                }
            } else if (BLEService.ACTION_GATT_RECEIVE_DATA.equals(action)) {//返回数据
                int type = intent.getIntExtra(BLEService.EXTRA_DEVICE_TYPE, 0);
                byte[] data = intent.getByteArrayExtra(BLEService.EXTRA_RECEIVE_DATA);
                if (data != null) {
                    // The very first packet is dropped even if valid; later packets go on to be
                    // parsed.
                    if (isFirstReceiveData) {
                        isFirstReceiveData = false;
                        Log.i(TAG, "Ignore first received data");
                    } else {
                        List<LineInfo> lineList = mPolygonView.getLines();
                        int lineCount = lineList.size();
                        int rxNum = -1;
                        // Type 0 is a binary frame that must encode to 14 hex characters (7 bytes)
                        // and is decoded by Utils.parseRulerData. Any other type is ASCII text
                        // ending in "m", read as metres and multiplied by 1000, so "1.234m" gives
                        // 1234. A parse failure leaves rxNum at -1.
                        if (type == 0) {
                            String hex = HexUtil.encodeHexStr(data);
                            if (hex.length() == 14) {
                                BleLog.d("Receive data: " + hex);
                                rxNum = Utils.parseRulerData(hex);
                                if (rxNum > 0) {
                                    // The latest line counts as outside when there are no lines
                                    // yet or when the last line's angle is 90.
                                    boolean isLatestOutside = false;
                                    if (lineCount == 0) {
                                        isLatestOutside = true;
                                    } else {
                                        LineInfo lineInfo = lineList.get(lineCount - 1);
                                        if (lineInfo.getAngle() == 90) {
                                            isLatestOutside = true;
                                        }
                                    }
                                    // Each reading is scaled by 50·π/24. For a raw 12 that gives
                                    // 78.54: the outside key on an outside last line keeps 78, the
                                    // inside key on a last line that is not outside adds 50 for
                                    // 128, and every other case adds 25 for 103.
                                    if (tapPreAngleFlag == 1 && isLatestOutside) {
                                        rxNum = (int) (rxNum * DIAMETER * Math.PI / 24);
                                    } else if (tapPreAngleFlag == 0 && !isLatestOutside) {
                                        rxNum = (int) (rxNum * DIAMETER * Math.PI / 24 + DIAMETER);
                                    } else {
                                        rxNum = (int) (rxNum * DIAMETER * Math.PI / 24 + RADIUS);
                                    }
                                }
                            } else {
                                Log.e(TAG, "Invalid data: " + hex);
                            }
                        } else {
                            String hex = new String(data).trim();
                            Log.e(TAG, ">>>>>>>>> Receive data: " + hex);
                            if (hex.endsWith("m")) {
                                try {
                                    rxNum = (int) (Double.valueOf(hex.substring(0, hex.length() - 1)) * 1000);
                                    Log.e(TAG, ">>>>>>>>> Receive num: " + hex.substring(0, hex.length() - 1));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // Only positive readings are used. The display shows the value divided by
                        // unit, and the raw integer is kept in the button's tag so that enter can
                        // copy it into a line.
                        if (rxNum > 0) {
                            mRXNumBtn.setText(rxNum / (float) unit + " " + unitStr);
                            mRXNumBtn.setTag(rxNum);
                            // A line is added automatically only after an inside or outside key
                            // press. Type 0 takes its angle from the earlier key
                            // (tapPreAngleFlag), and other types from the latest key; 0 maps to 90
                            // and anything else to 270.
                            if (tapPreAngleFlag >= 0) {
                                LineInfo newLine = new LineInfo();
                                int angle;
                                if (type == 0) {
                                    angle = tapPreAngleFlag == 0 ? 90 : 270;
                                } else {
                                    angle = tapNextAngleFlag == 0 ? 90 : 270;
                                }
                                newLine.setLength(rxNum);
                                newLine.setAngle(angle);
                                mAngleBtn.setText(String.valueOf(newLine.getAngle()));
                                mLengthBtn.setText(String.valueOf(newLine.getLength() / (float) unit));
                                baseAngle = 270;
                                mPolygonView.addLine(newLine);
                                // The refresh reads mClickLine, which this branch does not change,
                                // so the new line is not selected for editing.
                                updateControlUI(true);
                            }
                            tapPreAngleFlag = -1;
                        } else {
                            // A reading that is not positive leaves both key flags as they were.
                            Log.e(TAG, "Do not click to accept data: " + rxNum);
                        }
                    }
                }
            }
        }
    };

    // 返回数据
    public void sendLenReturn() {
        // The command is written only when the service exists and is connected; otherwise the call
        // does nothing.
        if ((mBLEService != null) && mBLEService.isConnected()) {
            mBLEService.write(new byte[]{0X42, 0X75, 0X74, 0X74, 0X6F, 0X6E, 0X31, 0X55, 0X70});//Button1Up
        }
    }

    private void savePolygonViewData(boolean isExit) {
        // The view's data object replaces mViewData, so the name and content below are written to
        // the object the view holds.
        mViewData = mPolygonView.getData();

        String name = mNameTxt.getText().toString();
        // An empty name is replaced by the current formatted date.
        if (Utils.isEmpty(name)) {
            name = Utils.getCurFormatDate();
        }
        mViewData.setName(name);

        List<LineInfo> lines = mPolygonView.getLines();

        // A single line of length 500 gives "{500,500}". Lengths 500 and 300, with the second at
        // angle 270, give "{1,90,500,270,300,0,0}": the first line's own angle is replaced by 90
        // and the list ends with "0,0". No lines give "{}". Heights and degrees are not written.
        String content = "{";
        if (lines.size() == 1) {
            LineInfo info = lines.get(0);
            content = content + info.getLength() + "," + info.getLength();
        } else {
            for (int i = 0; i < lines.size(); i++) {
                LineInfo info = lines.get(i);
                if (i == 0) {
                    content = content + "1,90," + info.getLength() + ",";
                } else if (i == lines.size() - 1) {
                    content = content + info.getAngle() + "," + info.getLength() + ",0,0";
                } else {
                    content = content + info.getAngle() + "," + info.getLength();
                    if (i < lines.size() - 1) {
                        content = content + ",";
                    }
                }
            }
        }

        content = content + "}";

        Log.d(TAG, "content = " + content);

        mViewData.setContent(content);

        // New data is posted to the server when logged in and finishes in that request's callback;
        // otherwise it is saved locally. Existing data is updated on the server when logged in;
        // otherwise modify is set to 1, the value the server update also writes on failure, and
        // the local record is updated.
        if (isAddData) {
            if (isLogin()) {
                addDataToServer(mViewData, isExit);
            } else {
                FinalDBUtils.saveData(PolygonViewActivity.this, mViewData);
                // Clearing the flag makes the next save update the record just stored instead of
                // adding a copy.
                isAddData = false;
                if (isExit) {
                    PolygonViewActivity.this.finish();
                }
            }
        } else {
            if (isLogin()) {
                updateDataToServer(mViewData, isExit);
            } else {
                mViewData.setModify(1);
                FinalDBUtils.updateData(PolygonViewActivity.this, mViewData);
                if (isExit) {
                    PolygonViewActivity.this.finish();
                }
            }
        }
    }

    /**
     * 修改角度输入提示
     */
    private void showModifyAngleDialog() {
        final EditText mEditText = new EditText(this);
        // Numeric input without the signed flag, so negative angles cannot be typed. The whole
        // value is selected so that typing replaces it.
        mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        String src = String.valueOf(mClickLine.getAngle());
        mEditText.setText(src);
        mEditText.setSelection(0, src.length());
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.title_modify_angle)
                .setView(mEditText)
                .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPolygonView.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String input = mEditText.getText().toString();
                        try {
                            // Empty or oversized input, such as "" or "99999999999", throws; the
                            // exception is caught and the angle and drawing stay unchanged.
                            int angle = Integer.valueOf(input);
                            mClickLine.setAngle(angle);
                            mPolygonView.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        builder.show();
        Handler handler = new Handler();
        // The keyboard is requested 300 ms after show() on a handler of the calling thread, rather
        // than immediately.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodUtils.showKeyboard(PolygonViewActivity.this, mEditText);
            }
        }, 300);
    }

    // 更新线的信息及其下方按钮UI
    private void updateControlUI(boolean updateNum) {
        // With updateNum false, the field texts are left as typed. The keypad builds numbers in
        // those texts, and reformatting would turn a half-typed "1." into "1.00".
        if (mClickLine != null) {
            //长度/角度赋值
            if (updateNum) {
                // Metres show two decimals, so 1234 shows as "1.23", and zero or below shows "0".
                // Other units use integer division, so 1255 with unit 10 shows "125" and drops the
                // remainder.
                if (unit == 1000) {
                    float len = mClickLine.getLength() / (float) unit;
                    if (len <= 0) {
                        mLengthBtn.setText("0");
                        mRXNumBtn.setText("0 " + unitStr);
                    } else {
                        mLengthBtn.setText(String.format("%.2f", len));
                        mRXNumBtn.setText(String.format("%.2f %s", len, unitStr));
                    }
                    float height = (float) mClickLine.getHeight() / unit;
                    if (height <= 0) {
                        mHeightRBtn.setText("0");
                    } else {
                        mHeightRBtn.setText(String.format("%.2f", height));
                    }
                } else {
                    mLengthBtn.setText(String.valueOf(mClickLine.getLength() / unit));
                    mRXNumBtn.setText(mClickLine.getLength() / unit + " " + unitStr);
                    mHeightRBtn.setText(String.valueOf(mClickLine.getHeight() / unit));
                }
                mAngleBtn.setText(String.valueOf(mClickLine.getAngle()));
                mDegreesBtn.setText(String.valueOf(mClickLine.getDegree()));
            }

            // Both layouts are shown whenever a line is selected, even when the texts were not
            // refreshed.
            mEditLayout.setVisibility(View.VISIBLE);
            mKeyboardLayout.setVisibility(View.VISIBLE);
        } else {
            mEditLayout.setVisibility(View.GONE);
            mKeyboardLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 数据格式化
     */
    private void formatDataContent(String str, ArrayList<LineInfo> lines) {
        // Reads what savePolygonViewData writes: the outer characters are dropped, "1" and the
        // closing "0,0" are skipped, and the rest is read as (degree, length) pairs, the first
        // line taking 90. The one-line form "{length,length}" is read as the many-line form of
        // that line. Content of two characters or fewer yields no lines. A pair that fails to
        // parse keeps 0 for the failing field and any after it, and is still added.
        if (str != null && str.length() > 2) {
            String sub = str.substring(1, str.length() - 1);
            String[] s = sub.split(",");
            if (s.length == 2) {
                s = new String[]{"1", "90", s[0], "0", "0"};
            }
            for (int i = 1; i < s.length - 2; i += 2) {
                int degree = 0;
                int len = 0;
                try {
                    degree = Integer.valueOf(s[i]);
                    len = Integer.valueOf(s[i + 1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LineInfo data = new LineInfo(len, degree);
                lines.add(data);
            }
        }
    }

    /******************************************************************
     ***************************** 事件监听 ****************************
     ******************************************************************/

    /**
     * 数字键盘点击事件
     */
    private View.OnClickListener onKeyNumClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The checked radio button picks the field. Angle and degree append the digit to their
            // decimal text, so 27 with "0" becomes 270. Length and height append to the shown text
            // and parse it as a float times unit, so "1.2" with "5" in metres stores 1250.
            LineInfo info = mClickLine;
            try {
                if (info != null) {
                    // Marking the line as edited stops enter from replacing the typed length with
                    // the last laser reading.
                    isEditLine = true;
                    String enter = (String) v.getTag();
                    if (mAngleBtn.isChecked()) {
                        int angle = mClickLine.getAngle();
                        if (angle < MAX_VALUE) {
                            String result = angle + enter;
                            mClickLine.setAngle(Integer.valueOf(result));
                        }
                    } else if (mLengthBtn.isChecked()) {
                        String len = mLengthBtn.getText().toString();
                        // A second decimal point is ignored once the text already contains one.
                        if (!(enter.equals(".") && len.contains("."))) {
                            mLengthBtn.setText(len + enter);
                            mRXNumBtn.setText(len + enter + " " + unitStr);
                            float result = Float.valueOf(len + enter);
                            mClickLine.setLength((int) (result * unit));
                            Log.e(TAG, ">>> Result: " + result + ", Len: " + (int) (result * unit));
                        }
                    } else if (mHeightRBtn.isChecked()) {
                        String height = mHeightRBtn.getText().toString();
                        if (!(enter.equals(".") && height.contains("."))) {
                            mHeightRBtn.setText(height + enter);
                            float result = Float.valueOf(height + enter);
                            mClickLine.setHeight((int) (result * unit));
                        }
                    } else {
                        int degree = mClickLine.getDegree();
                        if (degree < MAX_VALUE) {
                            String result = degree + enter;
                            mClickLine.setDegree(Integer.valueOf(result));
                        }
                    }
                    // updateControlUI is called with false so the texts keep exactly what was
                    // typed, including a trailing point.
                    updateControlUI(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Invalid Tag: ", e);
            }
        }
    };

    private View.OnClickListener onKeyCtrlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_rotate:
                    // The view is turned by 90 on each press; the line data is not changed here.
                    mPolygonView.rotationView(90);
                    break;
                case R.id.btn_add_line:
                    isAddLine = true;
                    // The new line is not yet part of the view; it is added only when enter is
                    // pressed while isAddLine is set.
                    mClickLine = new LineInfo();
                    mLengthBtn.setChecked(true);
                    updateControlUI(true);
                    break;
            }
        }
    };

    /**
     * 接收数据，删除，输入点击事件
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_receive_num:
                    // Selects the last line for editing. With no lines, a fresh LineInfo is
                    // selected, but enter adds it only if the add-line key set isAddLine before.
                    mClickLine = mPolygonView.getLastLine();
                    if (mClickLine == null) {
                        mClickLine = new LineInfo();
                    }
                    mPolygonView.selectLine(mClickLine);
                    updateControlUI(true);
                    break;
                case R.id.btn_del_line:
                    if (mClickLine != null) {
                        List<LineInfo> lineList = mPolygonView.getLines();
                        // Deleting a 90° line first adds 25 to the length of whatever line is last
                        // in the list, for example 300 becomes 325, and then removes the selected
                        // line. A 270° line only records the last line's values.
                        if (mClickLine.getAngle() == 90) {
                            if (lineList.size() > 0) {
                                LineInfo lastLine = lineList.get(lineList.size() - 1);
                                lastLine.setLength((lastLine.getLength() + RADIUS));
                                curLength = lastLine.getLength();
                                curAngle = lastLine.getAngle();
                            }
                            baseAngle = 270;
                        } else if (mClickLine.getAngle() == 270) {
                            if (lineList.size() > 0) {
                                LineInfo lastLine = lineList.get(lineList.size() - 1);
                                curLength = lastLine.getLength();
                                curAngle = lastLine.getAngle();
                            }
                            baseAngle = 270;
                        } else if (mClickLine.getAngle() == 180) {
                            baseAngle = 180;
                        }
                        mPolygonView.deleteLine(mClickLine);
                        // Clearing the selection makes the refresh hide the edit and keyboard
                        // layouts.
                        mClickLine = null;
                        updateControlUI(true);
                    }
                    break;
                case R.id.btn_enter:
                    if (mClickLine != null) {
                        Log.d(TAG, "................" + mBLEService.isMileseey());
                        //如果是激光尺
                        if (mBLEService.isMileseey() && !isEditLine) {
                            if (mRXNumBtn.getTag() != null) {
                                mClickLine.setLength((Integer) mRXNumBtn.getTag());
                            }
                        } else {
                            isEditLine = false;
                        }
                        // Only lines started with the add-line key are appended here; an existing
                        // line was already in the view and has been changed in place.
                        if (isAddLine) {
                            mPolygonView.addLine(mClickLine);
                        }
                        isAddLine = false;
                        mClickLine = null;
                        updateControlUI(true);
                        mPolygonView.notifyDataSetChanged();
                    }
                    break;
                case R.id.btn_delete:
                    if (mClickLine != null) {
                        isEditLine = true;
                        if (mAngleBtn.isChecked()) {
                            // Angle and degree drop their last digit by integer division, so 275
                            // becomes 27.
                            mClickLine.setAngle(mClickLine.getAngle() / 10);
                        } else if (mLengthBtn.isChecked()) {
                            String len = mLengthBtn.getText().toString();
                            int ret = 0;
                            // Length and height drop the last character of the shown text and
                            // parse the rest, so "1.25" in metres becomes "1.2" and stores 1200. A
                            // single character resets the value to 0.
                            if (len.length() > 1) {
                                len = len.substring(0, len.length() - 1);
                                mLengthBtn.setText(len);
                                mRXNumBtn.setText(len + " " + unitStr);
                                ret = (int) (Float.valueOf(len) * unit);
                            } else {
                                mLengthBtn.setText("0");
                            }
                            mClickLine.setLength(ret);
                        } else if (mHeightRBtn.isChecked()) {
                            String height = mHeightRBtn.getText().toString();
                            int ret = 0;
                            if (height.length() > 1) {
                                height = height.substring(0, height.length() - 1);
                                mHeightRBtn.setText(height);
                                ret = (int) (Float.valueOf(height) * unit);
                            } else {
                                mHeightRBtn.setText("0");
                            }
                            mClickLine.setHeight(ret);
                        } else if (mDegreesBtn.isChecked()) {
                            mClickLine.setDegree(mClickLine.getDegree() / 10);
                        }
                        updateControlUI(false);
                    }
                    break;
                case R.id.btn_key_inside:
                    // tapPreAngleFlag takes the key pressed before this one; only on the very
                    // first press, when both flags are still -1, does it take this key's own
                    // value. For example: inside first (pre 0, next 0), a reading (pre -1), then
                    // outside gives pre 0 and next 1.
                    if (tapPreAngleFlag != tapNextAngleFlag || tapPreAngleFlag != -1) {
                        tapPreAngleFlag = tapNextAngleFlag;
                    } else {
                        tapPreAngleFlag = 0;
                    }
                    tapNextAngleFlag = 0;
                    // Without the laser ruler, each press also sends the device command through
                    // sendLenReturn.
                    if (!mBLEService.isMileseey()) {
                        sendLenReturn();
                    }
                    break;
                case R.id.btn_key_outside:
                    if (tapPreAngleFlag != tapNextAngleFlag || tapPreAngleFlag != -1) {
                        tapPreAngleFlag = tapNextAngleFlag;
                    } else {
                        tapPreAngleFlag = 1;
                    }
                    tapNextAngleFlag = 1;
                    if (!mBLEService.isMileseey()) {
                        sendLenReturn();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private View.OnClickListener onSaveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_save:
                    // Saving with exit set closes the activity once the record is stored.
                    savePolygonViewData(true);
                    break;
                case R.id.btn_cancel:
                    PolygonViewActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    };

    private void addDataToServer(final ViewData view, final boolean isExit) {
        // The progress dialog stays up until either callback runs; both callbacks save locally, so
        // the record is kept even when the post fails.
        showProgressDialog(R.string.save_data);
        HttpRequest httpRequest = new HttpRequest(this, new HttpRequest.OnHttpRequestListener() {
            @Override
            public void onSuccess(String url, String result) {
                dismissProgressDialog();
                try {
                    Log.i(TAG, "result = " + result);
                    JSONObject json = new JSONObject(result);
                    // The "ID" in the response becomes the record's server id. If the reply does
                    // not parse, the exception is caught and the record is saved without an id.
                    int sid = json.getInt("ID");
                    Log.i(TAG, "id = " + view.getId());
                    Log.i(TAG, "sid = " + sid);
                    view.setSid(sid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                FinalDBUtils.saveData(PolygonViewActivity.this, view);
                // Cleared on both success and failure, so later saves in this session update the
                // record instead of adding it again.
                isAddData = false;
                if (isExit) {
                    PolygonViewActivity.this.finish();
                }
            }

            @Override
            public void onFailure(String url, int errorNo, String errorMsg) {
                Log.i(TAG, "onFailure = " + errorMsg);
                dismissProgressDialog();
                FinalDBUtils.saveData(PolygonViewActivity.this, view);
                isAddData = false;
                if (isExit) {
                    PolygonViewActivity.this.finish();
                }
            }
        });

        Map<String, String> data = new HashMap<>();
        data.put("Token", getToken());
        data.put("Data", view.getContent());
        data.put("Name", view.getName());
        httpRequest.post("/api/model/add", data);

    }

    private void updateDataToServer(final ViewData view, final boolean isExit) {
        // The post carries the record's server id. Success sets modify to 0 and failure sets it to
        // 1, and in both cases the local record is updated.
        showProgressDialog(R.string.save_data);
        HttpRequest httpRequest = new HttpRequest(this, new HttpRequest.OnHttpRequestListener() {
            @Override
            public void onSuccess(String url, String result) {
                dismissProgressDialog();
                view.setModify(0);
                FinalDBUtils.updateData(PolygonViewActivity.this, view);
                if (isExit) {
                    PolygonViewActivity.this.finish();
                }
            }

            @Override
            public void onFailure(String url, int errorNo, String errorMsg) {
                dismissProgressDialog();
                view.setModify(1);
                FinalDBUtils.updateData(PolygonViewActivity.this, view);
                if (isExit) {
                    PolygonViewActivity.this.finish();
                }
            }
        });
        Map<String, String> data = new HashMap<>();
        data.put("Token", getToken());
        data.put("ID", String.valueOf(view.getSid()));
        data.put("Data", view.getContent());
        data.put("Name", view.getName());
        httpRequest.post("/api/model/update", data);
    }
}
