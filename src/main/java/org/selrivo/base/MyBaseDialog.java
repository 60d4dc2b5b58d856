/*
 * Builds one of several dialog layouts from a kind string, fills in the title, content and button
 * labels, and wires every known button to the caller's listeners. The layout is picked in
 * onCreate, so all text and listeners must come through a constructor; only editData may change
 * before show(). Views a layout lacks are skipped, so one binding pass serves every kind. For the
 * grid-password kind, a text watcher sends the sixth digit straight to the opening activity, and
 * the context must be that activity.
 */
package org.selrivo.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.star.weiyoushejiao.R;
import com.star.weiyoushejiao.hbSendActivity;
import com.star.weiyoushejiao.tradeProcActivity;

/**
 * The app's dialogs, chosen by kind: dlgProgress, dlgAlert, dlgConfirm, dlgPassword, dlgCodeBox,
 * dlgGridPassword, dlgPhotoBox, dlgSex. Clicks go to the caller's listeners, which dismiss the
 * dialog themselves; editData holds the input field's text (set it before show() as the initial
 * text). dlgGridPassword takes a title flag ("1" red packet, "2" transfer) and hands the 6-digit
 * pay password to the screen that opened it.
 */
public class MyBaseDialog extends Dialog {
    /**
     * The watcher rewrites this on every edit, so read it after the user taps OK to get the typed
     * text.
     */
    public String editData = "";

    private final Context context;
    private final String kind, title, content, okText, noText;
    private final View.OnClickListener ok, no;

    /**
     * Message-only form: the empty title hides the title view, and no listeners are bound.
     */
    public MyBaseDialog(Context context, int theme, String kind, String message) {
        // The (String) cast picks the constructor that takes okText and noText first; a bare null
        // would fit both nine-argument overloads.
        this(context, theme, kind, "", message, (String) null, null, null, null);
    }

    public MyBaseDialog(Context context, int theme, String kind, String title, String content,
            View.OnClickListener ok, View.OnClickListener no) {
        this(context, theme, kind, title, content, (String) null, null, ok, no);
    }

    public MyBaseDialog(Context context, int theme, String kind, String title, String content,
            View.OnClickListener ok, View.OnClickListener no, String okText, String noText) {
        this(context, theme, kind, title, content, okText, noText, ok, no);
    }

    public MyBaseDialog(Context context, int theme, String kind, String title, String content,
            String okText, String noText, View.OnClickListener ok, View.OnClickListener no) {
        super(context, theme);
        this.context = context;
        this.kind = kind;
        this.title = title;
        this.content = content;
        this.okText = okText;
        this.noText = noText;
        this.ok = ok;
        this.no = no;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        String shownTitle = title;
        int layout;
        // Any kind not matched below, dlgConfirm included, falls through to the confirm layout.
        if (kind.equals("dlgProgress")) {
            layout = R.layout.dlg_prompt;
        } else if (kind.equals("dlgAlert")) {
            layout = R.layout.dlg_alert;
        } else if (kind.equals("dlgPassword")) {
            layout = R.layout.dlg_password;
        } else if (kind.equals("dlgGridPassword")) {
            // Shares the password layout but shows a fixed prompt, because title carries the
            // "1"/"2" flag rather than display text.
            layout = R.layout.dlg_password;
            shownTitle = "请输入支付密码";
        } else if (kind.equals("dlgCodeBox")) {
            layout = R.layout.dlg_code;
        } else if (kind.equals("dlgPhotoBox")) {
            layout = R.layout.dlg_photo;
        } else if (kind.equals("dlgSex")) {
            layout = R.layout.dlg_sex_item;
        } else {
            layout = R.layout.dlg_confirm;
        }
        setContentView(layout);

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        if (tvTitle != null) {
            tvTitle.setText(shownTitle);
            // An empty title collapses the header instead of leaving a blank row.
            tvTitle.setVisibility(shownTitle.equals("") ? View.GONE : View.VISIBLE);
        }
        TextView tvContent = (TextView) findViewById(R.id.tvContent);
        if (tvContent != null) {
            tvContent.setText(content);
        }
        // A null label keeps the text the layout defines.
        setLabel(R.id.btn_confirm_ok, okText);
        setLabel(R.id.btn_confirm_no, noText);
        bind(R.id.btn_confirm_ok, ok);
        bind(R.id.btn_confirm_no, no);
        // The photo and sex options reuse ok, so that listener tells the choices apart by the
        // clicked view's id.
        bind(R.id.lobtn_Camera, ok);
        bind(R.id.lobtn_Image, ok);
        bind(R.id.lobtn_Male, ok);
        bind(R.id.lobtn_Famale, ok);

        // A content of "1" pre-checks male; any other value pre-checks female.
        if (kind.equals("dlgSex")) {
            ((CompoundButton) findViewById(content.equals("1") ? R.id.lobtn_Male : R.id.lobtn_Famale)).setChecked(true);
        }

        // Code boxes use etContent and the other kinds use pswView; layouts with neither stop
        // here.
        EditText editText = (EditText) findViewById(kind.equals("dlgCodeBox") ? R.id.etContent : R.id.pswView);
        if (editText == null) {
            return;
        }
        final boolean grid = kind.equals("dlgGridPassword");
        if (grid) {
            // The OK button is hidden because the sixth digit submits on its own.
            findViewById(R.id.btn_confirm_ok).setVisibility(View.GONE);
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(6)});
        }
        // The text is set before the watcher is added, so a preset editData neither fires the
        // watcher nor auto-submits.
        editText.setText(editData);
        editText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                editData = s.toString();
                // Exactly six characters triggers submission; the length filter blocks a seventh.
                if (grid && editData.length() == 6) {
                    onGridPassword(editData);
                }
            }
        });
    }

    private void onGridPassword(String pwd) {
        // The dialog is dismissed first, so the activity's handler runs after it has closed.
        dismiss();
        // Any flag other than "1" or "2" only closes the dialog and drops the password.
        if (title.equals("1")) {
            ((hbSendActivity) context).sendHongbao(pwd);
        } else if (title.equals("2")) {
            ((tradeProcActivity) context).sendTrade(pwd);
        }
    }

    private void setLabel(int id, String text) {
        TextView v = (TextView) findViewById(id);
        if (v != null && text != null) {
            v.setText(text);
        }
    }

    /**
     * Missing ids are ignored, and a null listener clears click handling on that view.
     */
    private void bind(int id, View.OnClickListener listener) {
        View v = findViewById(id);
        if (v == null) {
            return;
        }
        v.setOnClickListener(listener);
    }
}
