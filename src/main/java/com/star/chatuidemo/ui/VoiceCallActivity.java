package com.star.chatuidemo.ui;

import android.app.Activity;

/** The voice-call screen; the app has no calls, so it is only named where the splash checks the top screen. */
public class VoiceCallActivity extends Activity {
}
