package com.alderel.auth.h5.ui;

import android.app.Activity;

/**
 * The scan screen: returns the decoded QR text as the extra "result" with RESULT_OK.
 */
public class CaptureActivity extends Activity {
}
