/*
 * Stand-in for com.renrevex.reg.OCRCaptureActivity, the camera screen that recognises a printed
 * question code (optical recognition of print). That recognition can't be had here, so this
 * screen shows nothing: it hands back, as "recognised", the code set in the system property
 * "ocr.standin.code" (RESULT_OK with the code under "bc_dxh_reg", as MainFragment and
 * NewAnswerFragment read it), or RESULT_CANCELED when the property is not set.
 * The extras KEY_MAIN_COLOR / KEY_MAIN_TEXT only styled the real camera screen and are ignored.
 */
package com.renrevex.reg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class OCRCaptureActivity extends Activity {

    public static final String PROPERTY_CODE = "ocr.standin.code";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String code = System.getProperty(PROPERTY_CODE);
        if (code == null || code.length() == 0) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra("bc_dxh_reg", code);
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
