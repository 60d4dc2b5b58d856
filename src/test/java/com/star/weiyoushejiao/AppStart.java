/*
 * Keeps its own stack of activity controllers in step with the app. open builds and sets up each
 * started activity and pauses the one below it. close tears down the top one and, on a normal
 * finish, returns its result and resumes what lies beneath. settle drives the app: it pumps the
 * main looper, moves newly started intents onto the stack in start order, and closes finished
 * screens until nothing changes for ten rounds. play turns one step into taps, text or lifecycle
 * changes, find locates the step's view, and print and save report the screen that results.
 */
package com.star.weiyoushejiao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.star.chatuidemo.DemoHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Server;

/**
 * Starts the program as its host does: the server stand-in, then the manifest's Application and its
 * LAUNCHER activity under Robolectric. It follows the app's own flow (each activity it starts, each one
 * that finishes, results handed back) until a screen waits for the user, then prints that screen's name
 * and visible texts and writes a PNG of it to target/screens/. -Dsteps="a; b; ..." plays a user's
 * actions one by one, printing the screen after each:
 * click ID [N] | type ID TEXT | item ID POS | longitem ID POS | check ID | page ID POS | back | ok | cancel |
 * wait MS | (click's N: the N-th such view, from 0)
 * ime ID (the keyboard's action key) | pull ID (pull to refresh) | scroll ID POS (a list to that row) |
 * longclick ID | date Y-M-D (sets the showing date picker) | drag ID DY |
 * code ID PHONE (types the SMS code the server sent to PHONE) |
 * answer FILE (the outside app last started, a gallery or camera, hands back the picture FILE) |
 * restart | start CLASS [key=value ...]. An ID is an R.id name; on a showing popup or dialog it is looked up there first.
 * Run through Maven (see README); not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {
    /**
     * Controllers of the open activities, bottom first. requests holds, at the same positions, the
     * request code each one was started with, or -1 for the launcher.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requests = new ArrayList<>();
    /**
     * The dialog and toast already reported, so print shows a toast line and saves a dialog
     * picture only when a new one appears.
     */
    private Dialog lastDialog;
    private Toast lastToast;
    /**
     * Running count used in picture file names, giving 00, 01 and so on in the order the pictures
     * were taken.
     */
    private int shot;
    /**
     * The last started intent aimed outside the app, kept for an answer step.
     */
    private ShadowActivity.IntentForResult outside;
    /**
     * How many matching shown views find passes over. Only click sets it, and shown decrements it
     * on every match, so other steps see it at zero or below.
     */
    private int skip;

    @Test
    public void start() throws Exception {
        Server.start();
        launch();
        settle();
        print("start");
        // Steps are split on semicolons and blank ones are skipped. After each step the app
        // settles before its screen is printed.
        for (String step : System.getProperty("steps", "").split(";")) {
            if (!step.trim().isEmpty()) {
                play(step.trim());
                settle();
                print(step.trim());
            }
        }
    }

    private void launch() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // The launcher intent names the splash activity directly in this package.
        launch.setComponent(new ComponentName("com.star.weiyoushejiao", splashActivity.class.getName()));
        open(launch, -1);
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private void open(Intent intent, int request) throws Exception {
        Class<?> cls = Class.forName(intent.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK empties the stack without delivering results. Otherwise the
        // current top is paused and stopped, as when a new screen covers it.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                close(false);
            }
        } else if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        @SuppressWarnings("unchecked")
        ActivityController<? extends Activity> c = Robolectric.buildActivity((Class<Activity>) cls, intent);
        stack.add(c);
        requests.add(request);
        // setup runs the activity through create, start and resume, so the new screen becomes the
        // resumed one.
        c.setup();
        // Robolectric reports only the focus it is told; a device reports the field the layout focused.
        shadowOf(c.get()).setCurrentFocus(c.get().getWindow().getDecorView().findFocus());
    }

    /** Destroys the top activity; with deliver, hands its result to the one below and resumes it. */
    private void close(boolean deliver) {
        ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
        // The request code is popped together with the controller so the two lists stay aligned.
        int request = requests.remove(requests.size() - 1);
        ShadowActivity shadow = shadowOf(c.get());
        c.pause().stop().destroy();
        if (deliver && !stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            // Only a screen started for a result (request 0 or above) hands one back; the screen
            // below is resumed either way.
            if (request >= 0) {
                shadowOf(below.get()).receiveResult(c.get().getIntent(), shadow.getResultCode(), shadow.getResultIntent());
            }
            if (!below.get().isFinishing()) { // one that finished meanwhile is not shown again
                below.restart().resume();
            }
        }
    }

    /** Runs the app's own work until nothing new happens for a second (at most 20 s). */
    private void settle() throws Exception {
        // Ten quiet rounds of 100 ms real sleep plus 100 ms of looper time make up the one second.
        // Any start or finish resets quiet to zero.
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 10 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            quiet++;
            // Robolectric gives the newest first; a device stacks them oldest first.
            List<ShadowActivity.IntentForResult> started = new ArrayList<ShadowActivity.IntentForResult>();
            // Drains every intent the top activity has started; getNextStartedActivityForResult
            // removes each one as it is read.
            for (ShadowActivity.IntentForResult next; top() != null
                    && (next = shadowOf(top()).getNextStartedActivityForResult()) != null; ) {
                started.add(0, next);
            }
            for (ShadowActivity.IntentForResult next : started) {
                quiet = 0;
                // An intent with no component, or one in another package, is logged and remembered
                // in outside instead of being opened.
                if (next.intent.getComponent() != null
                        && next.intent.getComponent().getPackageName().equals("com.star.weiyoushejiao")) {
                    // Each start is opened on top in turn, so a later start from the same round
                    // covers an earlier one.
                    open(next.intent, next.requestCode);
                } else {
                    System.out.println("-> outside the app: " + next.intent);
                    outside = next;
                }
            }
            // At most one finished screen closes per round, and only when nothing new started. A
            // screen that starts another and then finishes stays underneath until that one closes
            // too.
            if (started.isEmpty() && top() != null && top().isFinishing()) {
                quiet = 0;
                close(true);
            }
        }
    }

    private void play(String step) throws Exception {
        // Splits into at most three words (action, id and rest), so type keeps the spaces in its
        // text and start keeps all its pairs.
        String[] w = step.split("\\s+", 3);
        Activity a = top();
        switch (w[0]) {
            case "click":
                // N is read before find, which passes over the first N matching views through
                // shown; click 2 taps the third one.
                skip = w.length > 2 ? Integer.parseInt(w[2]) : 0;
                find(w[1]).performClick();
                break;
            case "type":
                shadowOf(a).setCurrentFocus(find(w[1])); // the field the user taps into
                ((TextView) find(w[1])).setText(w.length > 2 ? w[2] : "");
                break;
            case "code": // the SMS code the server stand-in sent to that phone
                ((TextView) find(w[1])).setText((String) standin.Db.find("sms", "phone", w[2]).get("code"));
                break;
            case "page":
                ((ViewPager) find(w[1])).setCurrentItem(Integer.parseInt(w[2]));
                break;
            case "check":
                ((CompoundButton) find(w[1])).toggle();
                break;
            case "item":
            case "longitem": {
                AdapterView<?> list = (AdapterView<?>) find(w[1]);
                int pos = Integer.parseInt(w[2]);
                // A fresh row view comes from the adapter rather than a shown child, so positions
                // off screen work too.
                View row = list.getAdapter().getView(pos, null, list);
                // A Spinner only changes its selection, for item and longitem alike.
                if (list instanceof Spinner) {
                    list.setSelection(pos);
                } else if (w[0].equals("item") && row.hasOnClickListeners()) {
                    row.performClick(); // a header row that handles its own taps
                } else if (w[0].equals("item")) {
                    list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
                } else {
                    // The long-click listener is called directly, so longitem needs a list that
                    // has one.
                    list.getOnItemLongClickListener().onItemLongClick(list, row, pos, list.getItemIdAtPosition(pos));
                }
                break;
            }
            case "back":
                a.onBackPressed();
                break;
            case "ok":
            case "cancel":
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(w[0].equals("ok")
                        ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
                break;
            case "restart":
                // As a new process would: every screen gone, the Application created again, the
                // launcher opened; what the app stored stays.
                while (!stack.isEmpty()) {
                    close(false);
                }
                // A new process has a new DemoHelper: the old one's notices and callbacks go with it.
                Field helper = DemoHelper.class.getDeclaredField("instance");
                Field resender = DemoHelper.class.getDeclaredField("resender");
                helper.setAccessible(true);
                resender.setAccessible(true);
                RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(
                        (Application.ActivityLifecycleCallbacks) resender.get(DemoHelper.getInstance()));
                helper.set(null, null);
                RuntimeEnvironment.getApplication().onCreate();
                launch();
                Thread.sleep(2500); // the splash shows 2 s before it goes on
                break;
            case "answer": {
                // If the outside intent carried EXTRA_OUTPUT, FILE's bytes are written to that Uri
                // and the result carries no data. Otherwise the result's data is a file Uri of
                // FILE. Either way, an earlier start outside the app is required.
                Uri out = outside.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                if (out != null) {
                    try (OutputStream o = a.getContentResolver().openOutputStream(out)) {
                        o.write(Files.readAllBytes(new File(w[1]).toPath()));
                    }
                }
                // The result goes to the current top, so the screen that started the outside app
                // must still be on top.
                shadowOf(a).receiveResult(outside.intent, Activity.RESULT_OK,
                        out != null ? null : new Intent().setData(Uri.fromFile(new File(w[1]))));
                break;
            }
            case "ime": {
                TextView t = (TextView) find(w[1]);
                // Masking imeOptions leaves only the action part, e.g. IME_ACTION_DONE, so the
                // field reacts as it would to its keyboard's action key.
                t.onEditorAction(t.getImeOptions() & EditorInfo.IME_MASK_ACTION);
                break;
            }
            case "pull": {
                // SwipeRefreshLayout keeps its listener in the private mListener field. Calling
                // onRefresh runs the refresh without any pull gesture.
                Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
                f.setAccessible(true);
                ((SwipeRefreshLayout.OnRefreshListener) f.get(find(w[1]))).onRefresh();
                break;
            }
            case "scroll":
                ((AbsListView) find(w[1])).setSelection(Integer.parseInt(w[2]));
                break;
            case "drag": // a finger down on the view, moved DY pixels, lifted
                for (int act : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
                    // All three events use x 0: down is at y 0, move and up are at y DY. A
                    // WheelView therefore adds exactly DY pixels to its offset, then snaps on up.
                    find(w[1]).dispatchTouchEvent(MotionEvent.obtain(0, 0, act, 0,
                            act == MotionEvent.ACTION_DOWN ? 0 : Float.parseFloat(w[2]), 0));
                }
                break;
            case "longclick":
                find(w[1]).performLongClick();
                break;
            case "date": {
                // The month is 1-based in the step and 0-based for updateDate, so M 3 becomes 2.
                String[] ymd = w[1].split("-");
                ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(Integer.parseInt(ymd[0]),
                        Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
                break;
            }
            case "wait":
                Thread.sleep(Long.parseLong(w[1]));
                break;
            case "start": {
                // A name without a dot is taken as a class in the app's package. Extras are
                // key=value words split at the first =, all put as strings, and settle then opens
                // the started screen.
                Intent intent = new Intent(a, Class.forName(w[1].contains(".") ? w[1] : "com.star.weiyoushejiao." + w[1]));
                if (w.length > 2) {
                    for (String kv : w[2].split("\\s+")) {
                        String[] p = kv.split("=", 2);
                        intent.putExtra(p[0], p[1]);
                    }
                }
                a.startActivity(intent);
                break;
            }
            default:
                // An unknown action word stops the run, with the whole step in the message.
                throw new IllegalArgumentException("unknown step: " + step);
        }
    }

    private View find(String idName) throws Exception {
        // The id name is resolved by reflection on R.id, so an unknown name throws
        // NoSuchFieldException.
        int id = R.id.class.getField(idName).getInt(null);
        Dialog d = dialog();
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The search order is a showing popup first, then the top showing dialog, then the top
        // activity's window.
        View v = p != null && p.isShowing() ? shown(p.getContentView(), id) : null;
        if (v == null && d != null && d.isShowing()) {
            v = shown(d.getWindow().getDecorView(), id);
        }
        if (v == null) {
            v = shown(top().getWindow().getDecorView(), id);
        }
        if (v == null) {
            throw new IllegalArgumentException("no view " + idName + " shown on " + top().getClass().getSimpleName());
        }
        return v;
    }

    /** The dialog on top: the last shown that still shows (a progress box may have come and gone over it). */
    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The first view with the id that is on screen (a pager, say, holds several pages with the same ids). */
    private View shown(View v, int id) {
        // A match counts only when shown and once skip has run out, so with skip 1 the first shown
        // match is passed and the second returned. The search goes depth first in child order.
        if (v.getId() == id && v.isShown() && skip-- <= 0) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shown(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void print(String step) throws Exception {
        Activity a = top();
        StringBuilder out = new StringBuilder("\n== after [" + step + "]: ");
        out.append(a == null ? "(no screen)" : a.getClass().getSimpleName()).append('\n');
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            // A plain text toast prints its text on the toast line. A toast with its own view
            // prints an empty label and then that view's texts beneath it.
            out.append("toast: ").append(toast.getView() == null ? ShadowToast.getTextOfLatestToast() : "").append('\n');
            if (toast.getView() != null) {
                texts(toast.getView(), out, "  "); // a toast of the screen's own layout
            }
            lastToast = toast;
        }
        if (a != null) {
            texts(a.getWindow().getDecorView(), out, "  ");
            // The screen picture is saved after every step, the dialog picture only when a
            // different dialog shows.
            save(a.getWindow().getDecorView(), a.getClass().getSimpleName());
        }
        Dialog d = dialog();
        if (d != null && d.isShowing()) {
            out.append("dialog:\n");
            texts(d.getWindow().getDecorView(), out, "  ");
            if (d != lastDialog) {
                save(d.getWindow().getDecorView(), "dialog");
            }
        }
        // lastDialog becomes null when no dialog shows, so the same dialog shown again later is
        // saved again.
        lastDialog = d;
        System.out.println(out);
    }

    private void texts(View v, StringBuilder out, String indent) {
        // Invisible and gone views are skipped together with all their children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // An empty EditText prints its hint in parentheses. With no hint this gives (null),
            // which the next check drops.
            CharSequence s = t.getText().length() == 0 && t instanceof EditText ? "(" + t.getHint() + ")" : t.getText();
            if (s != null && s.length() > 0 && !"(null)".contentEquals(s)) {
                // A view with a positive id prints its resource entry name in brackets; NO_ID and
                // 0 print none.
                String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
                out.append(indent).append(name.isEmpty() ? "" : "[" + name + "] ").append(s).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                // Rows inside lists, spinners and other AdapterViews get two more spaces of indent
                // per level.
                texts(g.getChildAt(i), out, v instanceof AdapterView ? indent + "  " : indent);
            }
        }
    }

    private void save(View root, String name) throws Exception {
        // The picture is laid out exactly 720 px wide and at most 1280 px tall, whatever the
        // screen's own size.
        int w = 720;
        int h = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
        // Width and height are held at 1 px or more, since a bitmap cannot be created with height
        // 0.
        root.layout(0, 0, w, Math.max(1, root.getMeasuredHeight()));
        Bitmap bitmap = Bitmap.createBitmap(w, Math.max(1, root.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Files are numbered by shot, e.g. 03-splashActivity.png is the fourth picture taken.
        File file = new File(dir, String.format("%02d-%s.png", shot++, name));
        try (FileOutputStream f = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        System.out.println("(picture: " + file + ")");
    }
}
