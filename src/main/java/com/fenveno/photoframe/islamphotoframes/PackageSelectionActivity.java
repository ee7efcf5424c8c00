package com.fenveno.photoframe.islamphotoframes;

import android.app.Activity;

/**
 * The screen that Start opens.
 */
public class PackageSelectionActivity extends Activity {
}
