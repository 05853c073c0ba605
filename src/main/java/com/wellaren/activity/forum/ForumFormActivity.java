/*
 * Base of the form screens. A subclass calls setupForm in onCreate with its layout, submit button
 * and field ids, and implements send. submit reads the fields in that order and stops at the first
 * blank one. Otherwise it runs send on a background task. The result then closes the screen with
 * RESULT_FIRST_USER, shows the server's message, or shows a generic error.
 */
package com.wellaren.activity.forum;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.hollywood.gossip.y.news212411.R;
import com.wellaren.context.ApplicationContext;

import lib.common.api.ForumApi;
import lib.common.helper.BackgroundTask;
import lib.common.util.ErrorReporter;

/**
 * A form that sends its fields to the forum of ARG_MODULE_ID: an empty field or a refusal shows
 * a message, a success sets result 1 and closes the screen.
 */
public abstract class ForumFormActivity extends AppCompatActivity {
    public ApplicationContext appContext;
    public long moduleId;
    public EditText[] fields;

    /**
     * Must run from the subclass's onCreate before any submit; it fills the appContext, moduleId
     * and fields that submit and send read.
     */
    public void setupForm(int layoutResId, int buttonId, int... fieldIds) {
        setContentView(layoutResId);
        appContext = (ApplicationContext) getApplicationContext();
        // 0 when the intent has no such extra.
        moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        fields = new EditText[fieldIds.length];
        // fields keeps the order of fieldIds, which is the order in which send receives the
        // values.
        for (int i = 0; i < fieldIds.length; i++) {
            fields[i] = (EditText) findViewById(fieldIds[i]);
        }
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    public void submit() {
        String[] values = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            values[i] = fields[i].getText().toString();
            // trim makes a field of only spaces count as empty, yet the untrimmed text is what
            // gets sent.
            if (values[i].trim().isEmpty()) {
                Toast.makeText(this, R.string.empty_field, Toast.LENGTH_LONG).show();
                return;
            }
        }
        // The values array is passed whole as the task's varargs.
        new SendTask().execute(values);
    }

    /**
     * Sends the field values, in the order of the field ids; runs off the main thread.
     */
    public abstract ForumApi.ActionResult send(String... values) throws Exception;

    public class SendTask extends BackgroundTask<String, Void, ForumApi.ActionResult> {

        @Override
        public ForumApi.ActionResult doInBackground(String... values) {
            try {
                // Any exception from send, such as a network or server error, is logged and turned
                // into null, which onPostExecute shows as the generic error.
                return send(values);
            } catch (Exception e) {
                ErrorReporter.logException(e);
                return null;
            }
        }

        @Override
        public void onPostExecute(ForumApi.ActionResult result) {
            if (result != null && result.success) {
                // RESULT_FIRST_USER, which is 1, tells the calling screen that the send succeeded.
                setResult(RESULT_FIRST_USER);
                finish();
            } else if (result != null && !TextUtils.isEmpty(result.errorMessage)) {
                Toast.makeText(ForumFormActivity.this, result.errorMessage, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(ForumFormActivity.this, R.string.standard_error_message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
