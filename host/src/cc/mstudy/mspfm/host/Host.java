package cc.mstudy.mspfm.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of running the app under Robolectric, as Android would: it starts the launcher
 * activity, lets time pass, starts each activity and service the app starts, finishes the ones it
 * finishes (handing results back), and acts for the user (click, type, back, ...). Each screen can
 * be written as a PNG with its visible text.
 */
public class Host {

    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    private final List<Entry> stack = new ArrayList<>();
    private final File outDir;
    private final PrintStream out;
    private int screens;
    /** How long each step lets pass afterwards (tests may shorten it and wait with settleUntil). */
    public long stepMillis = 1500;
    private Toast lastToast;

    /** outDir: where screens are written (null: nowhere); out: where their text is printed (null: nowhere). */
    public Host(File outDir, PrintStream out) {
        this.outDir = outDir;
        this.out = out;
        if (outDir != null) {
            outDir.mkdirs();
        }
        // the device's external storage is there, as on a phone with its storage mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // MediaPlayer plays nothing here by itself: each file it is given lasts as long as its WAV header says
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(wavMillis(ReflectionHelpers.getField(source, "dataSource")), 0));
    }

    private static int wavMillis(String path) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            file.seek(28);
            return (int) ((file.length() - 44) * 1000 / Integer.reverseBytes(file.readInt()));
        } catch (IOException e) {
            return 0;
        }
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher activity of the manifest, as a tap on the app's icon does. */
    public Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        ResolveInfo info = app().getPackageManager().queryIntentActivities(intent, 0).get(0);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return start(intent, -1);
    }

    /** Finishes every activity and launches the app again, as after a restart. */
    public Activity relaunch() {
        while (!stack.isEmpty()) {
            Entry entry = stack.remove(stack.size() - 1);
            entry.controller.get().finish();
            entry.controller.pause().stop().destroy();
        }
        return launch();
    }

    /** Starts an activity from an explicit intent, as the system does for startActivity. */
    public Activity start(Intent intent, int requestCode) {
        Entry top = topEntry();
        if (top != null && !top.controller.get().isFinishing()) {
            top.controller.pause().stop();
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            orient(intent.getComponent());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            stack.add(new Entry(controller, requestCode));
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Turns the screen as the activity's manifest entry asks (android:screenOrientation landscape or not). */
    private void orient(ComponentName component) {
        try {
            int orientation = app().getPackageManager().getActivityInfo(component, 0).screenOrientation;
            RuntimeEnvironment.setQualifiers(orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "+land" : "+port");
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private Entry topEntry() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    public Activity top() {
        Entry top = topEntry();
        return top == null ? null : top.controller.get();
    }

    /** Lets ms of time pass, in step with the real clock so that network replies come in. */
    public void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            follow();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Waits (up to ms) until the condition holds. */
    public boolean settleUntil(java.util.function.BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            settle(40);
        }
        return true;
    }

    /** Carries out what the app asked of the system since the last look. */
    private void follow() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            print("  (toast) " + ShadowToast.getTextOfLatestToast());
        }
        Intent service;
        while ((service = shadowOf(app()).getNextStartedService()) != null) {
            startService(service);
        }
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            int requestCode = -1;
            Activity top = top();
            if (top != null) {
                ShadowActivity.IntentForResult forResult = shadowOf(top).peekNextStartedActivityForResult();
                if (forResult != null && forResult.intent == intent) {
                    requestCode = shadowOf(top).getNextStartedActivityForResult().requestCode;
                }
            }
            if (intent.getComponent() != null) {
                start(intent, requestCode);
            } else if (requestCode >= 0 && answerPicture(intent, requestCode)) {
                print("  (the system's picture app answers " + intent.getAction() + ")");
            } else {
                print("  (the app asks the system for " + intent.getAction() + ")");
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            Activity activity = entry.controller.get();
            if (activity.isFinishing() && !activity.isDestroyed()) {
                boolean wasTop = i == stack.size() - 1;
                entry.controller.pause().stop().destroy();
                stack.remove(i);
                Entry below = topEntry();
                if (wasTop && below != null) {
                    if (entry.requestCode >= 0) {
                        ShadowActivity shadow = shadowOf(activity);
                        shadowOf(below.controller.get()).callOnActivityResult(entry.requestCode, shadow.getResultCode(), shadow.getResultIntent());
                    }
                    orient(below.controller.get().getComponentName());
                    below.controller.restart().resume();
                }
            }
        }
    }

    /**
     * Plays the system apps' part for a picture asked for a result: the camera writes a photo to
     * the file of EXTRA_OUTPUT, the gallery hands back a picture file it makes, the crop hands
     * back the given picture, scaled to outputX x outputY, as the extra "data".
     */
    private boolean answerPicture(Intent intent, int requestCode) {
        Intent result = new Intent();
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
            writePicture(new File(((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        } else if (Intent.ACTION_PICK.equals(intent.getAction()) && "image/*".equals(intent.getType())) {
            File file = new File(app().getCacheDir(), "gallery-picture.png");
            writePicture(file);
            result.setData(Uri.fromFile(file));
        } else if ("com.android.camera.action.CROP".equals(intent.getAction())) {
            Bitmap picture;
            try (FileInputStream stream = new FileInputStream(intent.getData().getPath())) {
                picture = BitmapFactory.decodeStream(stream);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            result.putExtra("data", Bitmap.createScaledBitmap(picture, intent.getIntExtra("outputX", 150), intent.getIntExtra("outputY", 150), true));
        } else {
            return false;
        }
        shadowOf(top()).callOnActivityResult(requestCode, Activity.RESULT_OK, result);
        return true;
    }

    /** A picture as the camera or the gallery has it: a plain 300x300 colour. */
    private void writePicture(File file) {
        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(0x4C, 0xAF, 0x50));
        file.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void startService(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException | RuntimeException e) {
            print("  (service not started: " + e + ")");
        }
    }

    // ---- what the user does ----

    /** Carries out one step, "action:argument[:argument]" (see the README), then lets stepMillis pass. */
    public void perform(String step) {
        String[] parts = step.split(":", 3);
        String action = parts[0];
        String arg = parts.length > 1 ? parts[1] : "";
        print("> " + step);
        switch (action) {
            case "click":
                click(find(arg));
                break;
            case "text":
                click(findText(arg));
                break;
            case "longtext":
                longClick(findText(arg));
                break;
            case "type":
                type((EditText) find(arg), parts[2]);
                break;
            case "ime":
                ((EditText) find(arg)).onEditorAction(Integer.parseInt(parts[2]));
                break;
            case "item":
                clickItem(find(arg), Integer.parseInt(parts[2]));
                break;
            case "swipe":
                ((ViewPager) find(arg)).setCurrentItem(Integer.parseInt(parts[2]));
                break;
            case "pull":
                pull(find(arg), "up".equals(parts[2]));
                break;
            case "tab":
                ((TabLayout) find(arg)).getTabAt(Integer.parseInt(parts[2])).select();
                break;
            case "menu":
                shadowOf(top()).clickMenuItem(id(arg));
                break;
            case "back":
                Dialog dialog = showingDialog();
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    top().onBackPressed();
                }
                break;
            case "wait":
                settle(Long.parseLong(arg));
                break;
            case "relaunch":
                relaunch();
                settle(2500); // lets the splash pass, as the start does
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + step);
        }
        settle(stepMillis);
    }

    public int id(String name) {
        int id = app().getResources().getIdentifier(name, "id", app().getPackageName());
        if (id == 0) {
            id = app().getResources().getIdentifier(name, "id", "android");
        }
        if (id == 0) {
            throw new IllegalArgumentException("no view id " + name);
        }
        return id;
    }

    /** The windows the user sees, the topmost first: a popup, a dialog, the activity. */
    public List<View> windows() {
        List<View> windows = new ArrayList<>();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            windows.add(popup.getContentView().getRootView());
        }
        Dialog dialog = showingDialog();
        if (dialog != null) {
            windows.add(dialog.getWindow().getDecorView());
        }
        if (top() != null) {
            windows.add(top().getWindow().getDecorView());
        }
        return windows;
    }

    /** The dialog showing, unless its activity is gone (the system then removes its window). */
    public Dialog showingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        Context owner = dialog.getContext();
        while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        return owner instanceof Activity && ((Activity) owner).isDestroyed() ? null : dialog;
    }

    /** The shown view with this id name, in the topmost window that has one. */
    public View find(String idName) {
        int id = id(idName);
        for (View window : windows()) {
            View view = findShown(window, id);
            if (view != null) {
                return view;
            }
        }
        throw new IllegalStateException("no shown view " + idName + " on " + top());
    }

    private View findShown(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findShown(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown text view whose text is this (or starts with it), in the topmost window that has one. */
    public TextView findText(String text) {
        for (View window : windows()) {
            List<TextView> texts = new ArrayList<>();
            collectTexts(window, texts);
            for (TextView view : texts) {
                if (view.getText().toString().equals(text)) {
                    return view;
                }
            }
            for (TextView view : texts) {
                if (view.getText().toString().startsWith(text)) {
                    return view;
                }
            }
        }
        throw new IllegalStateException("no shown text \"" + text + "\" on " + top());
    }

    private void collectTexts(View view, List<TextView> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** Replaces the field's text through its input connection, as the keyboard does: that clears an error the typing did not set. */
    private void type(EditText field, String text) {
        field.selectAll();
        field.onCreateInputConnection(new EditorInfo()).commitText(text, 1);
    }

    /** A tap: on a list row it is the row's item click (unless the row handles clicks itself), elsewhere the nearest clickable view's click; where there is none, nothing happens. */
    public void click(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            ViewParent parent = v.getParent();
            if (parent instanceof AdapterView && !v.isClickable()) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.isClickable() || parent instanceof RecyclerView) {
                v.performClick();
                return;
            }
        }
    }

    /** A finger drags down over the view after scrolling its lists to the top (pull to refresh), or up after scrolling them to the end (load more). */
    public void pull(View view, boolean up) {
        scrollToEnd(view, up ? 1 : -1);
        settle(100);
        float x = view.getWidth() / 2f, from = view.getHeight() * (up ? 0.9f : 0.1f), to = view.getHeight() * (up ? 0.1f : 0.9f);
        long downTime = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + i * 20, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 220, MotionEvent.ACTION_UP, x, to, 0));
        // Robolectric plays view animations but never calls the view's onAnimationEnd, with which
        // SwipeRefreshLayout's spinner starts the refresh: call it for the ones that ended, as a device does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        endAnimations(view);
    }

    private void endAnimations(View view) {
        boolean ended = false;
        for (Animation animation : shadowOf(view).getAnimations()) {
            ended |= animation.hasEnded();
        }
        if (ended) {
            shadowOf(view).clearAnimations();
            try {
                Method onAnimationEnd = View.class.getDeclaredMethod("onAnimationEnd");
                onAnimationEnd.setAccessible(true);
                onAnimationEnd.invoke(view);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                endAnimations(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private void scrollToEnd(View view, int direction) {
        if (view instanceof AbsListView) {
            for (int i = 0; i < 100 && ((AbsListView) view).canScrollList(direction); i++) {
                ((AbsListView) view).scrollListBy(direction * view.getHeight());
            }
        } else if (view instanceof RecyclerView) {
            ((RecyclerView) view).scrollToPosition(direction > 0 ? ((RecyclerView) view).getAdapter().getItemCount() - 1 : 0);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scrollToEnd(((ViewGroup) view).getChildAt(i), direction);
            }
        }
    }

    public void longClick(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            ViewParent parent = v.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(v);
                list.getOnItemLongClickListener().onItemLongClick(list, v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.isLongClickable()) {
                v.performLongClick();
                return;
            }
        }
    }

    /** A tap on the row at this adapter position of a list or recycler view. */
    public void clickItem(View list, int position) {
        if (list instanceof RecyclerView) {
            ((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView.performClick();
        } else {
            AdapterView<?> adapterView = (AdapterView<?>) list;
            View row = adapterView.getChildAt(position - adapterView.getFirstVisiblePosition());
            adapterView.performItemClick(row, position, adapterView.getItemIdAtPosition(position));
        }
    }

    // ---- what the user sees ----

    /** The visible text of the screen, topmost window first; [x] marks a checked or selected view. */
    public String screenText() {
        StringBuilder builder = new StringBuilder();
        for (View window : windows()) {
            List<TextView> texts = new ArrayList<>();
            collectTexts(window, texts);
            if (builder.length() > 0) {
                builder.append("\n   under: ");
            }
            for (TextView view : texts) {
                String text = view.getText().toString().replace('\n', ' ');
                boolean marked = view.isSelected() || (view instanceof CompoundButton && ((CompoundButton) view).isChecked())
                        || (view.getParent() instanceof View && ((View) view.getParent()).isSelected());
                builder.append(marked ? "[x]" : "").append(view instanceof EditText ? "[" + text + "]" : text).append(" | ");
            }
        }
        return builder.toString();
    }

    /** Writes the screen as NN-Activity.png in the output folder and prints its text. */
    public void capture() {
        Activity activity = top();
        String name = String.format("%02d-%s", ++screens, activity == null ? "none" : activity.getClass().getSimpleName());
        print("[" + name + "] " + screenText());
        if (outDir == null || activity == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        if (decor.getWidth() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        List<View> windows = windows();
        for (int i = windows.size() - 2; i >= 0; i--) {
            View window = windows.get(i);
            if (window.getWidth() == 0) {
                continue;
            }
            canvas.drawColor(Color.argb(80, 0, 0, 0));
            canvas.save();
            canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream stream = new FileOutputStream(new File(outDir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (IOException e) {
            print("  (png not written: " + e + ")");
        }
    }

    private void print(String line) {
        if (out != null) {
            out.println(line);
        }
    }
}
