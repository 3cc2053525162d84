package com.zalnotra.ui;

import android.app.Activity;

/** The one-to-many classroom screen that OK on the device check opens; its content lives elsewhere. */
public class OneToManyActivity extends Activity {
}
