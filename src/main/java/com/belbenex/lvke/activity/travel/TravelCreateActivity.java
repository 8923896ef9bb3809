/*
 * Lets a signed-in user create a new travel journal, but only after a server-side permission
 * check. onCreate disables the start button and date picker, fills in today's date and starts the
 * check. The AuthCheckApi callbacks then either reveal the form or, through showAuthState, offer a
 * bind-phone or retry button. The start date lives only in the text of tv_createtravel_start_date,
 * which the calendar dialog both reads and writes. Submitting checks the name and date and sends
 * them through TravelApi. onTravelCreated then either returns the new id to the caller, when the
 * "refer" extra is "authCheck", or opens the diary editor for it.
 */
package com.belbenex.lvke.activity.travel;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.base.BaseActivity;
import app.net.api.AuthCheckApi;
import app.net.api.TravelApi;
import app.listener.TextSubmitListener;

import com.belbenex.lvke.R;
import com.belbenex.lvke.activity.login.BindToPhoneActivity;
import com.belbenex.lvke.activity.publish.DiaryPublishActivity;
import com.belbenex.lvke.bean.base.LkTravel;
import com.belbenex.lvke.dialog.CalendarDialog;
import com.belbenex.lvke.utils.NoteUtils;
import com.wang.avi.AVLoadingIndicatorView;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * 新建游记
 */
public class TravelCreateActivity extends BaseActivity
        implements AuthCheckApi.AuthCheckListener, TravelApi.CreateTravelListener, View.OnClickListener, TextSubmitListener, TextWatcher {

    /**
     * Checked means public; onClick sends "0" when checked and "1" when unchecked.
     */
    private CheckBox publicCheckBox;  //是否公开游记CheckBox
    private EditText travelNameInput;  //游记名输入
    private String referrer;
    /**
     * Shows "(length/30)" for the name input; afterTextChanged updates it.
     */
    private TextView titleCounter;  //标题字数计数器

    /**
     * Both showing and hiding target travelNameInput, so onCreate must have bound it first. A null
     * manager makes this do nothing.
     */
    private void toggleKeyboard(boolean show) {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            if (show) {
                inputMethodManager.showSoftInput(travelNameInput, InputMethodManager.SHOW_IMPLICIT);
            } else {
                inputMethodManager.hideSoftInputFromWindow(travelNameInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Three buttons share this handler and are told apart by view id.
        switch (view.getId()) {
            case R.id.bt_start_date:
                CalendarDialog calendarDialog = new CalendarDialog();
                calendarDialog.setOnConfirmSelectedDateListener(TravelCreateActivity.this);
                calendarDialog.setTitle("选择出发日期");
                // The dialog opens on the date currently shown, which onCreate set to today.
                calendarDialog.setSelectedDate(getStartDate());
                calendarDialog.show(getSupportFragmentManager(), "simple-calendar");
                break;
            case R.id.bt_start_travel:
                String publicStatus = publicCheckBox.isChecked() ? "0" : "1";
                String travelName = travelNameInput.getText().toString().trim();

                // The name is trimmed first, so a name of only spaces counts as empty and is
                // rejected here.
                if (travelName.equals("")) {
                    showToast("请输入游记名称");
                } else if (getStartDate().equals("")) {
                    showToast("请设置旅行开始时间");
                } else {
                    createTravel(travelName, getStartDate(), publicStatus);
                }
                break;
            case R.id.bt_travel_status:
                // The button only flips the checkbox; the public flag is read from the checkbox at
                // submit time.
                publicCheckBox.setChecked(!publicCheckBox.isChecked());
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing "refer" extra is stored as "", so getReferrerName never returns null after
        // onCreate.
        String referrer = getIntent().getStringExtra("refer");
        setReferrer(referrer == null ? "" : referrer);

        setContentView(R.layout.travel_create);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(this::goBack);
        titleCounter = findViewById(R.id.tv_title_cnt);
        travelNameInput = findViewById(R.id.et_travel_name);
        travelNameInput.addTextChangedListener(this);
        travelNameInput.requestFocus();
        LinearLayout selectStartDateLayout = findViewById(R.id.bt_start_date);
        publicCheckBox = findViewById(R.id.cb_is_public);
        Button publicLayout = findViewById(R.id.bt_travel_status);

        // The start button and date picker stay disabled until onAuthSuccess enables them, so no
        // travel can be created before the permission check passes.
        findViewById(R.id.bt_start_travel).setEnabled(false);
        selectStartDateLayout.setEnabled(false);
        selectStartDateLayout.setOnClickListener(this);
        publicLayout.setOnClickListener(this);
        findViewById(R.id.bt_start_travel).setOnClickListener(this);
        // Passing "" makes setStartDate fill in today's date, so the form always starts with a
        // date.
        setStartDate("");

        // Must run after the views are bound, because showAuthState looks up the tip text, the
        // buttons and the progress indicator.
        checkPhonePermission();
    }

    private void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    private void createTravel(String travelName, String startDate, String isPublic) {
        // Disabled while the request is in flight to block duplicate submits; onCreateTravelError
        // enables it again.
        findViewById(R.id.bt_start_travel).setEnabled(false);
        TravelApi travelApi = new TravelApi();
        travelApi.setExtraParams(getCommonParams());
        travelApi.setOnCreateTravelListener(this);
        // The shown date uses dots, as year.month.day from setStartDate, and each dot becomes a
        // dash, giving year-month-day. The dot is escaped because an unescaped dot in the regex
        // would match every character.
        travelApi.createTravel(travelName, startDate == null ? null : startDate.replaceAll("\\.", "-"), isPublic);
        showProgress("正在保存数据");
    }

    /**
     * Runs from onCreate, from the retry button and after a successful phone binding. Each run
     * starts a new AuthCheckApi request and resets the tips to the checking state.
     */
    private void checkPhonePermission() {
        AuthCheckApi api = new AuthCheckApi(getLoginUserId(), getCommonParams(), this);
        api.checkAuth();
        showAuthState("正在进行权限校验...", "check");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void goBack(View view) {
        onBackPressed();
    }

    /**
     * msg replaces the tip text in every case, and state picks which controls are shown. A state
     * other than the three handled ones changes only the text.
     */
    private void showAuthState(String msg, String state) {
        ((TextView) findViewById(R.id.create_travel_tips)).setText(msg);

        FancyButton goBindToPhoneButton = findViewById(R.id.bt_create_travel_check_phone);
        FancyButton recheckButton = findViewById(R.id.bt_create_travel_recheck);
        AVLoadingIndicatorView progressBar = findViewById(R.id.anmi_loading_progress);

        switch (state) {
            case "unAuth":
                goBindToPhoneButton.setVisibility(View.VISIBLE);
                recheckButton.setVisibility(View.GONE);
                progressBar.hide();

                goBindToPhoneButton.setOnClickListener(this::goBindPhone);
                break;
            case "check":
                progressBar.show();
                progressBar.setVisibility(View.VISIBLE);
                goBindToPhoneButton.setVisibility(View.GONE);
                recheckButton.setVisibility(View.GONE);
                break;
            case "netError":
                progressBar.hide();
                goBindToPhoneButton.setVisibility(View.GONE);
                recheckButton.setVisibility(View.VISIBLE);
                recheckButton.setOnClickListener(this::recheckPhone);
                break;
        }
    }

    private void goBindPhone(View v) {
        Intent intent = new Intent(getApplicationContext(), BindToPhoneActivity.class);
        // Request code 102 is what onActivityResult checks before running the permission check
        // again after binding.
        startActivityForResult(intent, 102);
    }

    private void recheckPhone(View v) {
        checkPhonePermission();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. Code 102 reruns the check, any other request code
        // shows the phone-verification failure toast, and other result codes do nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == 102) {
                checkPhonePermission();
            } else {
                Toast.makeText(getApplicationContext(), "验证手机失败", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * 用户权限验证成功
     */
    @Override
    public void onAuthSuccess(int statusCode, String result) {
        // Reveals the form and hides the tips layout, then shows the keyboard for the name input.
        findViewById(R.id.bt_start_travel).setVisibility(View.VISIBLE);
        findViewById(R.id.bt_start_travel).setEnabled(true);
        findViewById(R.id.bt_start_date).setEnabled(true);
        findViewById(R.id.create_travel_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.create_travel_tips_layout).setVisibility(View.GONE);
        travelNameInput.requestFocus();
        toggleKeyboard(true);
    }

    /**
     * 用户权限验证未通过
     */
    @Override
    public void onAuthRejected(int statusCode, String result) {
        showAuthState(result, "unAuth");
    }

    /**
     * 用户权限验证错误
     */
    @Override
    public void onAuthError(int errorCode, String message) {
        showAuthState("权限校验失败：" + message, "netError");
    }

    public String getReferrerName() {
        return referrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    /**
     * The date is held only in this TextView's text, so it is the single source for both the
     * dialog's preset and the request.
     */
    private String getStartDate() {
        TextView sd = findViewById(R.id.tv_createtravel_start_date);
        if (sd.getText() != null) {
            return sd.getText().toString();
        } else {
            return "";
        }
    }

    private void setStartDate(String date) {
        // An empty date means today; a non-empty value from the calendar is shown as given.
        if ("".equals(date)) {
            Date d = new Date(System.currentTimeMillis());
            // The pattern "yyyy.M.d" puts no leading zeros on month or day, and its dots are what
            // createTravel turns into dashes.
            SimpleDateFormat format = new SimpleDateFormat("yyyy.M.d", Locale.CHINA);
            date = format.format(d);
        }
        TextView textView = findViewById(R.id.tv_createtravel_start_date);
        textView.setText(date);
    }


    @Override
    public void onBackPressed() {
        // Hides the keyboard and finishes after the default back handling, so onTravelCreated also
        // uses it as its close step.
        super.onBackPressed();
        toggleKeyboard(false);
        finish();
    }

    /**
     * CalendarDialog日期选择回调监听
     *
     * @param date 日期
     */
    @Override
    public void onDatePicked(String date) {
        setStartDate(date);
    }

    /**
     * 游记创建成功回调
     *
     * @param travelId 新建的游记ID
     */
    @Override
    public void onTravelCreated(String travelId) {
        // NoteUtils.handleNewTravel runs for every new travel, before either branch below.
        NoteUtils.handleNewTravel(travelId, this);

        // When the screen was opened with refer "authCheck", the caller gets the new id back as
        // "new_oid" with RESULT_OK. setResult must come before onBackPressed finishes the
        // activity.
        if ("authCheck".equals(getReferrerName())) {
            Intent result = new Intent();
            result.putExtra("new_oid", travelId);
            setResult(RESULT_OK, result);
            onBackPressed();

        } else {
            // This screen finishes first and then starts the editor with an LkTravel holding only
            // the new id, so going back from the editor does not return to this form.
            onBackPressed();
            //跳转至游记编辑器界面
            LkTravel tb = new LkTravel();
            tb.setId(travelId);
            Intent i = new Intent(getApplicationContext(), DiaryPublishActivity.class);
            i.putExtra("tb", tb);
            startActivity(i);
        }
    }

    /**
     * 游记创建失败回调
     *
     * @param errorCode 错误码
     * @param msg       错误消息
     */
    @Override
    public void onCreateTravelError(int errorCode, String msg) {
        // Re-enables the start button that createTravel disabled, so the user can try again.
        findViewById(R.id.bt_start_travel).setEnabled(true);
        dismissProgress();
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // For example, a 12-character name shows "(12/30)".
        String counter = "(" + editable.length() + "/30)";
        titleCounter.setText(counter);
        // At 30 or more characters a toast warns; this method only reports the length and does not
        // shorten the text.
        if (editable.length() >= 30) {
            Toast.makeText(TravelCreateActivity.this, "已达到字数最大限制", Toast.LENGTH_SHORT).show();
        }
    }
}
