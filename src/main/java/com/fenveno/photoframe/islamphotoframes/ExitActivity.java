/*
 * Each of the two buttons sets a result and then finishes, so the caller's onActivityResult gets
 * the answer only once this screen has closed.
 */
package com.fenveno.photoframe.islamphotoframes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Asks whether to leave. Yes answers RESULT_OK with "code" = "11", which closes the start screen;
 * No answers RESULT_CANCELED.
 */
public class ExitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);

        findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The result must be set before finish(); it is handed to the caller when the
                // activity finishes, so setting it afterwards would not reach the caller.
                setResult(Activity.RESULT_OK, new Intent().putExtra("code", "11"));
                finish();
            }
        });
        findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This is also what leaving by the back key gives, since an activity that sets no
                // result returns RESULT_CANCELED, so the caller cannot tell No from back.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }
}
