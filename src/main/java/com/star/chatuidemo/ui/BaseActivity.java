package com.star.chatuidemo.ui;

import android.app.Activity;

/** Base of the chat kit's plain screens (the context menu). */
public class BaseActivity extends Activity {
}
