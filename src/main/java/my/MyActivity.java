/*
 * Collects one line of text and returns it to whichever activity started this one for a result.
 * initView binds the field once in onCreate, and send checks the text, stores it under the key
 * "data" with RESULT_OK and closes the screen.
 */
package my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.star.weiyoushejiao.R;

public class MyActivity extends Activity {

    EditText etData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_activity_my);

        initView();
    }


    private void initView() {
        etData = (EditText) findViewById(R.id.data);
    }


    public void send(View view) {
        String strData = etData.getText().toString().trim();
        // The text is trimmed first, so input of only spaces counts as empty: the toast appears
        // and the screen stays open.
        if (TextUtils.isEmpty(strData)) {
            Toast.makeText(this, "Data cannot be empty!", Toast.LENGTH_SHORT).show();
        } else {
            Intent it = new Intent();
            it.putExtra("data", strData);
            setResult(RESULT_OK, it);
            finish();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
