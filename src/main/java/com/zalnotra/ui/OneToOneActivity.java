package com.zalnotra.ui;

import android.app.Activity;

/** The one-to-one classroom screen that OK on the device check opens; its content lives elsewhere. */
public class OneToOneActivity extends Activity {
}
