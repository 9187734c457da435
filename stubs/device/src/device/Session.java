// Stand-in for the phone: starts the app's launcher activity under Robolectric (sdk 35, native graphics),
// follows every activity the app starts and every dialog or sheet it shows, and runs the commands it reads
// from standard input, printing what each one did:
//   show                     the screen: each view with its id name, class, text and state; rows numbered,
//                            drawers, pages and sheets told open or not (their hidden content is left out)
//   tap <id|text>            tap a view (by id name, or by its text; "id#2" is the second of that id)
//   longtap <id|text>        long-press a view
//   type <id> <text>         type text into a field (replaces its text; a date picker takes 2026-12-20, a time 09:30)
//   pick <N> [id]            item N (from 0) of a list, spinner, bottom navigation, tab pager, selector or menu;
//                            on a slider (SeekBar#2: the second one shown), drags it to N
//   scroll <id>              scroll a list or scroll view (or the one that holds it) to its end, as a finger does
//   pull [id]                pull a swipe-to-refresh layout down
//   maptap <lat> <lng>       tap the map on the screen at that point
//   marker <title>           tap the map's marker with that title
//   infowindow               tap the map's open info window
//   back                     press back
//   push <title> | <body>    hand a push message to the app's messaging service
//   token <token>            hand a new push token to the app's messaging service
//   notification             tap the newest notification shown
//   image <file>             the picture that the camera or gallery hands back next
//   wait [seconds]           let time pass (network answers arrive)
//   screenshot <file.png>    save the screen as a PNG
//   quit
// As a phone does, it has a maps app and a geocoder (addresses made from the coordinates asked for), and it
// keeps the app's shared preferences and databases between runs, in the folder that -Ddevice.data names.
package device;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSeekBar;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

@RunWith(DeviceRunner.class)
@Config(sdk = 35, qualifiers = "w400dp-h720dp", shadows = {PhoneServices.Places.class, PhoneServices.Pictures.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Session {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> stackIntents = new ArrayList<>();
    private Application app;
    private int toasts;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PhoneServices.restore(app);
        // Only the package is registered and no other app runs in this session, so an intent meant
        // for the maps app is printed by follow as sent to another app and nothing opens.
        shadowOf(app.getPackageManager()).installPackage(PhoneServices.mapsApp());
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launcher == null) {
            launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
            launcher.setComponent(new ComponentName(app, found.get(0).activityInfo.name));
        }
        System.out.println("device: starting " + launcher.getComponent().getClassName());
        open(launcher);
        settle(1000);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        System.out.print("> ");
        System.out.flush();
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) { System.out.print("> "); System.out.flush(); continue; }
            if (line.equals("quit") || line.equals("exit")) break;
            try {
                command(line);
            } catch (Refused e) {
                System.out.println(e.getMessage());
            } catch (Throwable e) {
                System.out.println("error: " + e);
                trace(e);
            }
            // The app's data is copied out after every command, failed ones too, so the kept
            // folder matches the app's storage even when the session ends without quit.
            PhoneServices.keep(app);
            System.out.print("> ");
            System.out.flush();
        }
        PhoneServices.keep(app);
        System.out.println("device: bye");
    }

    /** What the device cannot do as asked (no such view, not a list...): told in one line. */
    static class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    /** The stack trace of a failure in the app, down to where the device called it. */
    private static void trace(Throwable e) {
        for (Throwable t = e; t != null; t = t.getCause() == t ? null : t.getCause()) {
            if (t != e) System.out.println("caused by: " + t);
            for (StackTraceElement frame : t.getStackTrace()) {
                System.out.println("\tat " + frame);
                if (frame.getClassName().startsWith("device.")) break;
            }
        }
    }

    private void command(String line) throws Exception {
        String[] parts = line.split("\\s+", 2);
        String verb = parts[0], rest = parts.length > 1 ? parts[1].trim() : "";
        switch (verb) {
            case "show": show(); return;
            case "tap": tap(rest, false); break;
            case "longtap": tap(rest, true); break;
            // Typing sets the text in one call, with no keyboard or key events: text watchers and
            // input filters run, but key listeners and editor actions (the keyboard's done or
            // search key) never fire as they would on a phone.
            case "type": {
                String[] a = rest.split("\\s+", 2);
                View v = find(a[0]);
                String text = a.length > 1 ? a[1] : "";
                if (v instanceof android.widget.DatePicker) {
                    String[] d = text.split("-");
                    ((android.widget.DatePicker) v).updateDate(Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2]));
                } else if (v instanceof android.widget.TimePicker) {
                    String[] t = text.split(":");
                    ((android.widget.TimePicker) v).setHour(Integer.parseInt(t[0]));
                    ((android.widget.TimePicker) v).setMinute(Integer.parseInt(t[1]));
                } else if (v instanceof TextView) {
                    ((TextView) v).setText(text);
                } else {
                    throw new Refused("not a text field, date or time: " + a[0]);
                }
                System.out.println("typed into " + (a[0].contains("#") ? a[0] : label(v)) + ": " + text);
                break;
            }
            case "pick": pick(rest); break;
            case "back": back(); break;
            case "maptap": {
                String[] a = rest.split("[\\s,]+");
                map().performMapClick(new com.google.android.gms.maps.model.LatLng(Double.parseDouble(a[0]), Double.parseDouble(a[1])));
                System.out.println("tapped the map at " + a[0] + ", " + a[1]);
                break;
            }
            case "marker":
                System.out.println(map().performMarkerClick(rest) ? "tapped marker " + rest : "tapped marker " + rest + " (nothing handled it)");
                break;
            case "infowindow": infoWindow(); break;
            case "scroll": scroll(rest); break;
            case "pull": pull(rest); break;
            case "notification": notification(); break;
            case "push": push(rest); break;
            case "token": token(rest); break;
            case "image": System.setProperty("imagepicker.image", rest); System.out.println("the next picture is " + rest); return;
            case "wait": settle((long) (Double.parseDouble(rest.isEmpty() ? "2" : rest) * 1000)); report(); return;
            case "screenshot": screenshot(rest.isEmpty() ? "screen.png" : rest); return;
            default: System.out.println("unknown command: " + verb + " (show, tap, longtap, type, pick, scroll, pull, maptap, marker, infowindow, back, push, token, notification, image, wait, screenshot, quit)"); return;
        }
        settle(1500);
        report();
    }

    // ---- the activity stack -------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) close(stack.size() - 1);
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            // the screens above an open one of this kind close, and it opens anew
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).get().getClass() == type) {
                    while (stack.size() > i) close(stack.size() - 1);
                    break;
                }
            }
        }
        // Each start builds a new instance, and only the clear-task and clear-top flags are
        // honoured; unlike Android, launch modes and flags such as single-top never reuse an open
        // screen, so onNewIntent is never called.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
        stack.add(controller);
        stackIntents.add(intent);
        try {
            controller.setup();
        } catch (RuntimeException crash) {
            // On a phone such a crash would end the app's process; here only the new screen is
            // dropped and the one below it resumes, so the session goes on.
            stack.remove(stack.size() - 1);
            stackIntents.remove(stackIntents.size() - 1);
            if (!stack.isEmpty()) top().restart().resume();
            System.out.println("the app crashed opening " + type.getSimpleName() + ": " + crash);
            trace(crash);
            return;
        }
        System.out.println("screen: " + type.getSimpleName());
    }

    private void close(int index) {
        ActivityController<? extends Activity> controller = stack.remove(index);
        stackIntents.remove(index);
        try {
            controller.pause().stop().destroy();
        } catch (RuntimeException ignored) {
            // already past those states
        }
    }

    private ActivityController<? extends Activity> top() {
        if (stack.isEmpty()) throw new Refused("the app has no screen open (quit ends the session)");
        return stack.get(stack.size() - 1);
    }

    /** Lets the main looper run while network answers and background work arrive. */
    private void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            // The looper's clock moves 50 ms per step while the thread sleeps only 20 ms, so
            // main-thread delays and timeouts run out faster than on the wall clock, while
            // background threads keep real time: "wait 2" takes at most about 100 steps, up to
            // about 5 s of looper time.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            animate();
            follow();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        ShadowLooper.idleMainLooper();
        follow();
    }

    /** Nothing draws here, so the scrolls that a draw would step (drawers, pagers) are stepped by hand. */
    private void animate() {
        if (stack.isEmpty()) return;
        computeScroll(top().get().getWindow().getDecorView());
        for (Dialog d : dialogs()) computeScroll(d.getWindow().getDecorView());
    }

    private static void computeScroll(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) computeScroll(((ViewGroup) view).getChildAt(i));
        }
    }

    /** Starts the activities the app asked for, prints the outside intents, and closes finished ones. */
    private void follow() throws Exception {
        boolean changed = true;
        while (changed) {
            changed = false;
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                changed = true;
                ComponentName component = next.getComponent();
                if (component == null) {
                    List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(next, 0);
                    if (!found.isEmpty() && found.get(0).activityInfo.packageName.equals(app.getPackageName())) {
                        component = new ComponentName(app, found.get(0).activityInfo.name);
                        next.setComponent(component);
                    }
                }
                if (component != null && component.getPackageName().equals(app.getPackageName())) {
                    open(next);
                } else {
                    System.out.println("intent sent to another app: " + describe(next));
                }
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity activity = stack.get(i).get();
                if (activity.isFinishing() || activity.isDestroyed()) {
                    changed = true;
                    Intent request = stackIntents.get(i);
                    int code = shadowOf(activity).getResultCode();
                    Intent data = shadowOf(activity).getResultIntent();
                    // A result reaches the caller only when the finishing screen was the top one;
                    // when a screen below the top finishes, its result is dropped, where Android
                    // would keep it for its caller.
                    boolean wasTop = i == stack.size() - 1;
                    close(i);
                    System.out.println("closed: " + activity.getClass().getSimpleName());
                    if (wasTop && !stack.isEmpty()) {
                        Activity previous = top().get();
                        top().restart();
                        try {
                            shadowOf(previous).receiveResult(request, code, data);
                        } catch (RuntimeException notForResult) {
                            // started without a request code: nothing to hand back
                        }
                        top().resume();
                        System.out.println("screen: " + previous.getClass().getSimpleName());
                    }
                }
            }
            Intent service = shadowOf(app).getNextStartedService();
            // Started services are only printed and consumed from the record: none is created or
            // run, so work the app hands to its own service does not happen here.
            if (service != null) {
                changed = true;
                System.out.println("service started: " + describe(service));
            }
        }
    }

    private static String describe(Intent intent) {
        StringBuilder s = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) s.append(" ").append(intent.getData());
        if (intent.getType() != null) s.append(" type=").append(intent.getType());
        if (intent.getComponent() != null) s.append(" ").append(intent.getComponent().getClassName());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof Intent) value = describe((Intent) value);
                if (value instanceof String[]) value = String.join(",", (String[]) value);
                s.append(" [").append(key).append("=").append(value).append("]");
            }
        }
        return s.toString();
    }

    private void report() {
        List<android.widget.Toast> shown = shadowOf(app).getShownToasts();
        for (; toasts < shown.size(); toasts++) System.out.println("toast: " + org.robolectric.util.ReflectionHelpers.getField(shadowOf(shown.get(toasts)), "text"));
        if (stack.isEmpty()) {
            System.out.println("the app has no screen open");
        } else {
            StringBuilder dialogs = new StringBuilder();
            for (Dialog d : dialogs()) dialogs.append(" + ").append(d.getClass().getSimpleName());
            System.out.println("on screen: " + top().get().getClass().getSimpleName() + dialogs);
        }
    }

    // ---- what is on the screen ----------------------------------------------------------------------

    /** The dialogs and sheets showing over the top screen, bottom first. */
    private List<Dialog> dialogs() {
        List<Dialog> result = new ArrayList<>();
        if (stack.isEmpty()) return result;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && !result.contains(d) && owner(d) == top().get()) {
                result.remove(d);
                result.add(d);
            }
        }
        return result;
    }

    private static Activity owner(Dialog dialog) {
        android.content.Context context = dialog.getContext();
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** The top-most dialog or sheet that is showing, if any. */
    private Dialog dialog() {
        List<Dialog> shown = dialogs();
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    /** The window on top (dialog or screen), laid out as it stands now (a list may wait for its layout pass). */
    private View root() {
        Dialog dialog = dialog();
        View root = dialog != null ? dialog.getWindow().getDecorView() : top().get().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth() > 0 ? root.getWidth() : 400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight() > 0 ? root.getHeight() : 720, View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getLeft() + root.getMeasuredWidth(), root.getTop() + root.getMeasuredHeight());
        return root;
    }

    private void show() {
        report();
        View root = root();
        shownIds.clear();
        dump(root, 0);
        android.widget.PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if (popup != null && shadowOf(popup).isShowing()) {
            Menu menu = popup.getMenu();
            for (int i = 0; i < menu.size(); i++) System.out.println("menu item " + i + ": " + menu.getItem(i).getTitle());
        }
    }

    private final java.util.Map<String, Integer> shownIds = new java.util.HashMap<>();

    private void dump(View view, int depth) {
        if (view.getVisibility() == View.GONE) return;
        String id = key(view);
        if (id != null && view.getVisibility() == View.VISIBLE && offScreen(view) == null) {
            int n = shownIds.merge(id, 1, Integer::sum);
            if (n > 1) id = id + "#" + n;
        }
        String text = view instanceof TextView ? String.valueOf(((TextView) view).getText()) : null;
        String place = place(view);
        String hidden = offScreen(view);
        boolean interesting = id != null || (text != null && !text.isEmpty()) || view instanceof Checkable
                || describer(view) != null || view instanceof AdapterView || view instanceof RecyclerView
                || view instanceof EditText || view instanceof AbsSeekBar || place != null;
        int childDepth = depth;
        if (interesting) {
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < depth; i++) s.append("  ");
            s.append(id != null ? id : "-").append(" (").append(view.getClass().getSimpleName()).append(")");
            if (place != null) s.append(" [").append(place).append("]");
            if (text != null && !text.isEmpty()) s.append(" \"").append(text.replace("\n", "\\n")).append("\"");
            if (view instanceof EditText && ((EditText) view).getHint() != null && text.isEmpty()) {
                s.append(" hint=\"").append(((EditText) view).getHint()).append("\"");
            }
            if (checkable(view)) {
                s.append(((Checkable) view).isChecked() ? " checked" : " unchecked");
            }
            if (!(view instanceof TextView) && view.getContentDescription() != null) s.append(" \"").append(view.getContentDescription()).append("\"");
            String icon = icon(view);
            if (icon != null) s.append(" icon=").append(icon);
            if (view instanceof android.widget.DatePicker) {
                android.widget.DatePicker d = (android.widget.DatePicker) view;
                s.append(String.format(" %04d-%02d-%02d", d.getYear(), d.getMonth() + 1, d.getDayOfMonth()));
            }
            if (view instanceof android.widget.TimePicker) {
                android.widget.TimePicker t = (android.widget.TimePicker) view;
                s.append(String.format(" %02d:%02d", t.getHour(), t.getMinute()));
            }
            if (view instanceof AbsSeekBar) s.append(" value=").append(((AbsSeekBar) view).getProgress()).append(" of ").append(((AbsSeekBar) view).getMax());
            if (!view.isEnabled()) s.append(" disabled");
            if (view.getVisibility() == View.INVISIBLE && hidden == null) s.append(" invisible");
            if (view instanceof AbsSpinner) {
                AbsSpinner spinner = (AbsSpinner) view;
                s.append(" items=").append(spinner.getCount()).append(" selected=").append(spinner.getSelectedItemPosition());
                if (spinner.getSelectedItem() != null) s.append(" \"").append(spinner.getSelectedItem()).append("\"");
            } else if (view instanceof AdapterView) {
                s.append(" items=").append(((AdapterView<?>) view).getCount());
            } else if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
                s.append(" items=").append(((RecyclerView) view).getAdapter().getItemCount());
            }
            if (view instanceof BottomNavigationView) {
                Menu menu = ((BottomNavigationView) view).getMenu();
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem item = menu.getItem(i);
                    s.append(" [").append(i).append(": ").append(item.getTitle()).append(item.isChecked() ? " *" : "").append("]");
                }
            }
            if (view instanceof TabLayout) {
                TabLayout tabs = (TabLayout) view;
                for (int i = 0; i < tabs.getTabCount(); i++) {
                    s.append(" [").append(i).append(": ").append(tabs.getTabAt(i).getText()).append(tabs.getSelectedTabPosition() == i ? " *" : "").append("]");
                }
            }
            if (hidden != null) s.append(" (").append(hidden).append(")");
            System.out.println(s);
            String state = describer(view) == null ? null : describe(view);
            if (state != null) {
                for (String line : state.split("\n")) System.out.println("  ".repeat(depth + 1) + "| " + line);
            }
            childDepth = depth + 1;
        }
        if (hidden != null || view.getVisibility() != View.VISIBLE) return;
        // these tell their items, date or time on their own line
        if (view instanceof BottomNavigationView || view instanceof TabLayout || view instanceof android.widget.DatePicker
                || view instanceof android.widget.TimePicker) return;
        if (view instanceof ViewGroup && !(view instanceof AbsSpinner)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i), childDepth);
            String rows = rows(view);
            if (rows != null) System.out.println("  ".repeat(childDepth) + "(" + rows + ")");
        }
    }

    /** Where a view sits among its parent's drawers, pages or rows, or whether it is a bottom sheet. */
    private static String place(View view) {
        ViewGroup parent = view.getParent() instanceof ViewGroup ? (ViewGroup) view.getParent() : null;
        if (parent instanceof DrawerLayout && ((DrawerLayout.LayoutParams) view.getLayoutParams()).gravity != Gravity.NO_GRAVITY) {
            int gravity = Gravity.getAbsoluteGravity(((DrawerLayout.LayoutParams) view.getLayoutParams()).gravity, view.getLayoutDirection());
            return ((gravity & Gravity.LEFT) == Gravity.LEFT ? "start" : "end") + " drawer, "
                    + (((DrawerLayout) parent).isDrawerOpen(view) ? "open" : ((DrawerLayout) parent).isDrawerVisible(view) ? "opening" : "closed");
        }
        if (parent instanceof ViewPager && !((ViewPager.LayoutParams) view.getLayoutParams()).isDecor) {
            int page = page((ViewPager) parent, view);
            return page < 0 ? "page" : "page " + page + " of " + ((ViewPager) parent).getAdapter().getCount();
        }
        if (parent instanceof RecyclerView) return "row " + ((RecyclerView) parent).getChildAdapterPosition(view);
        if (parent instanceof AdapterView && !(parent instanceof AbsSpinner)) return "row " + ((AdapterView<?>) parent).getPositionForView(view);
        BottomSheetBehavior<?> sheet = sheet(view);
        if (sheet != null) {
            int state = sheet.getState();
            return "bottom sheet, " + (state == BottomSheetBehavior.STATE_EXPANDED ? "expanded" : state == BottomSheetBehavior.STATE_COLLAPSED
                    ? "collapsed" : state == BottomSheetBehavior.STATE_HIDDEN ? "hidden" : "moving");
        }
        return null;
    }

    private static BottomSheetBehavior<?> sheet(View view) {
        if (!(view.getLayoutParams() instanceof CoordinatorLayout.LayoutParams)) return null;
        Object behavior = ((CoordinatorLayout.LayoutParams) view.getLayoutParams()).getBehavior();
        return behavior instanceof BottomSheetBehavior ? (BottomSheetBehavior<?>) behavior : null;
    }

    /** The position of a page of a pager, from where the pager has laid it; -1 before any layout. */
    private static int page(ViewPager pager, View child) {
        int width = pager.getWidth() - pager.getPaddingLeft() - pager.getPaddingRight();
        if (width <= 0) return -1;
        return Math.round((child.getLeft() - pager.getPaddingLeft()) / (float) (width + pager.getPageMargin()));
    }

    /** Why a view's content is not on the screen (a closed drawer, a page aside, a sheet down), or null. */
    private static String offScreen(View view) {
        ViewGroup parent = view.getParent() instanceof ViewGroup ? (ViewGroup) view.getParent() : null;
        if (parent instanceof DrawerLayout && ((DrawerLayout.LayoutParams) view.getLayoutParams()).gravity != Gravity.NO_GRAVITY
                && !((DrawerLayout) parent).isDrawerVisible(view)) {
            return "not shown";
        }
        if (parent instanceof ViewPager && !((ViewPager.LayoutParams) view.getLayoutParams()).isDecor) {
            int page = page((ViewPager) parent, view);
            if (page >= 0 && page != ((ViewPager) parent).getCurrentItem()) return "not shown: pick " + page + " " + name(parent) + " turns to it";
        }
        if (sheet(view) != null && parent.getHeight() > 0 && view.getTop() >= parent.getHeight()) return "not shown";
        return null;
    }

    /** For a long list, which rows are laid out (the others are reached with pick N). */
    private static String rows(View view) {
        int count, first, last;
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            RecyclerView list = (RecyclerView) view;
            count = list.getAdapter().getItemCount();
            first = Integer.MAX_VALUE;
            last = -1;
            for (int i = 0; i < list.getChildCount(); i++) {
                int position = list.getChildAdapterPosition(list.getChildAt(i));
                if (position < 0) continue;
                first = Math.min(first, position);
                last = Math.max(last, position);
            }
        } else if (view instanceof AdapterView && !(view instanceof AbsSpinner)) {
            AdapterView<?> list = (AdapterView<?>) view;
            count = list.getCount();
            first = list.getFirstVisiblePosition();
            last = list.getChildCount() == 0 ? -1 : first + list.getChildCount() - 1;
        } else {
            return null;
        }
        if (count == 0 || (first == 0 && last == count - 1)) return null;
        String pick = "pick N" + (name(view) == null ? "" : " " + name(view));
        if (last < 0) return "none of its " + count + " rows laid out; " + pick + " reaches row N";
        return "rows " + first + "-" + last + " of " + count + " laid out; " + pick + " reaches row N";
    }

    /** Views that can tell their state as text (the map stand-in does) have a describe() method. */
    private static Method describer(View view) {
        try {
            Method m = view.getClass().getMethod("describe");
            return m.getReturnType() == String.class ? m : null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private static String describe(View view) {
        try {
            return (String) describer(view).invoke(view);
        } catch (Exception e) {
            return "(state unavailable: " + e + ")";
        }
    }

    /** The resource name of the picture an image view shows (as an icon button's only sign), if known. */
    private static String icon(View view) {
        if (!(view instanceof android.widget.ImageView) || ((android.widget.ImageView) view).getDrawable() == null) return null;
        try {
            int res = shadowOf(((android.widget.ImageView) view).getDrawable()).getCreatedFromResId();
            return res <= 0 ? null : view.getResources().getResourceEntryName(res);
        } catch (RuntimeException unknown) {
            return null;
        }
    }

    /** Check boxes, radio buttons, switches and checked rows (a plain button is Checkable in name only). */
    private static boolean checkable(View view) {
        return view instanceof Checkable && !(view instanceof com.google.android.material.button.MaterialButton
                && !((com.google.android.material.button.MaterialButton) view).isCheckable());
    }

    /** The id name of a view, else its class. */
    private static String label(View view) {
        String id = name(view);
        return id != null ? id : view.getClass().getSimpleName();
    }

    /** The id name of a view; a slider, which often has none, goes by its class (SeekBar). */
    private static String key(View view) {
        String id = name(view);
        return id == null && view instanceof AbsSeekBar ? view.getClass().getSimpleName() : id;
    }

    private static String name(View view) {
        if (view.getId() == View.NO_ID || (view.getId() >>> 24) == 0) return null;  // not an id from the resources
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * A visible view whose id name equals the key, else one whose text equals it, else one whose text holds it;
     * "key#k" is the k-th of those (as show numbers views that share an id).
     */
    private View find(String key) {
        return find(key, false);
    }

    /** As find(key); for a tap, of several views with that text the first that takes a tap. */
    private View find(String key, boolean forTap) {
        if (key.length() > 1 && key.startsWith("\"") && key.endsWith("\"")) key = key.substring(1, key.length() - 1);
        int k = 1;
        java.util.regex.Matcher numbered = java.util.regex.Pattern.compile("(.+)#(\\d+)").matcher(key);
        if (numbered.matches()) {
            key = numbered.group(1);
            k = Integer.parseInt(numbered.group(2));
        }
        View root = root();
        for (int mode = 0; mode < 3; mode++) {
            List<View> found = new ArrayList<>();
            search(root, key, mode, found);
            if (forTap && k == 1) {
                for (View v : found) if (tappable(v)) return v;
            }
            if (found.size() >= k) return found.get(k - 1);
            if (!found.isEmpty()) throw new Refused("only " + found.size() + " views \"" + key + "\" on this screen");
        }
        // the rows of long lists that are not laid out: scroll through them as a person would
        List<View> lists = new ArrayList<>();
        lists(root, lists);
        for (View list : lists) {
            int first = list instanceof AdapterView ? ((AdapterView<?>) list).getFirstVisiblePosition()
                    : Math.max(0, ((RecyclerView) list).getChildAdapterPosition(((RecyclerView) list).getChildAt(0)));
            for (int n = 0; n < count(list); n++) {
                View row = reach(list, n);
                for (int mode = 0; row != null && k == 1 && mode < 3; mode++) {
                    List<View> found = new ArrayList<>();
                    search(row, key, mode, found);
                    if (!found.isEmpty()) return found.get(0);
                }
            }
            reach(list, first);
        }
        throw new Refused("no view \"" + key + "\" on this screen");
    }

    /** The lists on the screen that hold more rows than are laid out. */
    private void lists(View view, List<View> found) {
        if (view.getVisibility() != View.VISIBLE || offScreen(view) != null) return;
        if ((view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) || (view instanceof AdapterView && !(view instanceof AbsSpinner))) {
            if (count(view) > ((ViewGroup) view).getChildCount()) found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) lists(((ViewGroup) view).getChildAt(i), found);
        }
    }

    private static int count(View list) {
        return list instanceof AdapterView ? ((AdapterView<?>) list).getCount() : ((RecyclerView) list).getAdapter().getItemCount();
    }

    /** Scrolls a list until row n is laid out and returns that row (null if the list holds no such row). */
    private static View reach(View list, int n) {
        if (list instanceof AdapterView) {
            AdapterView<?> adapterView = (AdapterView<?>) list;
            int shown = n - adapterView.getFirstVisiblePosition();
            if (shown >= 0 && shown < adapterView.getChildCount()) return adapterView.getChildAt(shown);
        } else {
            RecyclerView.ViewHolder holder = ((RecyclerView) list).findViewHolderForAdapterPosition(n);
            if (holder != null) return holder.itemView;
        }
        if (list instanceof AdapterView) ((AdapterView<?>) list).setSelection(n);
        else ((RecyclerView) list).scrollToPosition(n);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth() > 0 ? list.getWidth() : 400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight() > 0 ? list.getHeight() : 700, View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getLeft() + list.getMeasuredWidth(), list.getTop() + list.getMeasuredHeight());
        if (list instanceof AdapterView) {
            AdapterView<?> adapterView = (AdapterView<?>) list;
            return adapterView.getChildAt(n - adapterView.getFirstVisiblePosition());
        }
        RecyclerView.ViewHolder holder = ((RecyclerView) list).findViewHolderForAdapterPosition(n);
        return holder == null ? null : holder.itemView;
    }

    private void search(View view, String key, int mode, List<View> found) {
        if (view.getVisibility() != View.VISIBLE || offScreen(view) != null) return;
        if (mode == 0 && key.equals(key(view))) found.add(view);
        if (view instanceof TextView || view.getContentDescription() != null) {
            String text = String.valueOf(view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription());
            if (mode == 1 && text.equalsIgnoreCase(key)) found.add(view);
            if (mode == 2 && text.toLowerCase().contains(key.toLowerCase())) found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // an open drawer lies over the rest of its layout: what it shows comes first
            boolean drawersFirst = view instanceof DrawerLayout;
            for (int i = 0; i < group.getChildCount(); i++) {
                search(group.getChildAt(drawersFirst ? group.getChildCount() - 1 - i : i), key, mode, found);
            }
        }
    }

    // ---- actions ------------------------------------------------------------------------------------

    private void tap(String key, boolean longPress) {
        View view = find(key, true);
        DrawerLayout covering = coveringDrawer(view);
        if (covering != null) {
            covering.closeDrawers();
            System.out.println("an open drawer covers " + describeView(view) + ": the tap closed the drawer");
            return;
        }
        View target = view;
        // a row of a list: the list handles the tap
        while (target != null) {
            if (target.getParent() instanceof AdapterView && !(target.getParent() instanceof AbsSpinner)) {
                AdapterView<?> list = (AdapterView<?>) target.getParent();
                int position = list.getPositionForView(target);
                if (!longPress && !target.hasOnClickListeners()) {
                    String rowText = text(target).trim();
                    list.performItemClick(target, position, list.getItemIdAtPosition(position));
                    System.out.println("tapped row " + position + " of " + label(list) + ": " + rowText);
                    return;
                }
                break;
            }
            if (longPress ? target.isLongClickable() : (target.hasOnClickListeners() || target.isClickable())) break;
            target = target.getParent() instanceof View ? (View) target.getParent() : null;
        }
        if (target == null) target = view;
        if (!target.isEnabled()) {
            System.out.println(describeView(target) + " is disabled: the tap did nothing");
            return;
        }
        String tapped = describeView(target);  // before the tap, which may lay rows anew
        // performClick and performLongClick are called with no touch events, so touch listeners,
        // onTouchEvent handling and pressed states never run, unlike a finger on a phone.
        boolean handled = longPress ? target.performLongClick() : target.performClick();
        if (!longPress && checkable(target)) {
            System.out.println("tapped " + tapped + ": now " + (((Checkable) target).isChecked() ? "checked" : "unchecked"));
            return;
        }
        System.out.println((longPress ? "long-tapped " : "tapped ") + tapped + (handled ? "" : " (nothing handled it)"));
    }

    private String describeView(View view) {
        String id = name(view);
        String text = view instanceof TextView && ((TextView) view).getText().length() > 0 ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (id == null && view.getParent() instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view.getParent();
            return "row " + list.getChildAdapterPosition(view) + " of " + label(list) + ": " + text(view).trim();
        }
        if (id == null && text.isEmpty() && !text(view).trim().isEmpty()) text = " \"" + text(view).trim() + "\"";
        return (id != null ? id : view.getClass().getSimpleName()) + text;
    }

    private static boolean tappable(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners() || v.isClickable()) return true;
            if (v.getParent() instanceof AdapterView) return true;
        }
        return false;
    }

    /** The drawer layout whose open drawer lies over this view (its shade takes a tap there), if any. */
    private static DrawerLayout coveringDrawer(View view) {
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (!(v.getParent() instanceof DrawerLayout)) continue;
            DrawerLayout drawers = (DrawerLayout) v.getParent();
            if (((DrawerLayout.LayoutParams) v.getLayoutParams()).gravity != Gravity.NO_GRAVITY) return null;
            for (int i = 0; i < drawers.getChildCount(); i++) {
                View child = drawers.getChildAt(i);
                if (((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity != Gravity.NO_GRAVITY && drawers.isDrawerVisible(child)) return drawers;
            }
            return null;
        }
        return null;
    }

    private void pick(String rest) throws Exception {
        String[] a = rest.split("\\s+", 2);
        int n = Integer.parseInt(a[0]);
        root();  // lays the window out, so that its rows stand where they are shown
        if (a.length > 1) {
            View view = find(a[1]);
            pickIn(view, n);
            return;
        }
        android.widget.PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if (popup != null && shadowOf(popup).isShowing()) {
            MenuItem item = popup.getMenu().getItem(n);
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
            popup.dismiss();
            System.out.println("picked menu item " + n + ": " + item.getTitle());
            return;
        }
        Dialog dialog = dialog();
        if (dialog instanceof AlertDialog && ((AlertDialog) dialog).getListView() != null) {
            pickIn(((AlertDialog) dialog).getListView(), n);
            return;
        }
        if (dialog instanceof android.app.AlertDialog && ((android.app.AlertDialog) dialog).getListView() != null) {
            pickIn(((android.app.AlertDialog) dialog).getListView(), n);
            return;
        }
        View list = first(root(), Session::hidden, found -> found instanceof AdapterView || found instanceof RecyclerView);
        if (list == null) throw new Refused("no list on this screen: say which, pick N <id>");
        pickIn(list, n);
    }

    private void pickIn(View view, int n) throws Exception {
        if (view instanceof AbsSeekBar) {
            AbsSeekBar bar = (AbsSeekBar) view;
            if (n < bar.getMin() || n > bar.getMax()) throw new Refused(label(view) + " goes from " + bar.getMin() + " to " + bar.getMax());
            // as a finger drags it: the touch starts, the value changes from the user, the touch ends
            Method start = AbsSeekBar.class.getDeclaredMethod("onStartTrackingTouch");
            Method set = android.widget.ProgressBar.class.getDeclaredMethod("setProgressInternal", int.class, boolean.class, boolean.class);
            Method stop = AbsSeekBar.class.getDeclaredMethod("onStopTrackingTouch");
            start.setAccessible(true);
            set.setAccessible(true);
            stop.setAccessible(true);
            start.invoke(bar);
            set.invoke(bar, n, true, false);
            stop.invoke(bar);
            System.out.println("dragged " + label(view) + " to " + n);
        } else if (view instanceof AbsSpinner) {
            if (n >= ((AbsSpinner) view).getCount()) throw new Refused(label(view) + " has " + ((AbsSpinner) view).getCount() + " items");
            ((AbsSpinner) view).setSelection(n);
            System.out.println("picked " + n + " in " + label(view) + ": " + ((AbsSpinner) view).getSelectedItem());
        } else if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            if (n >= list.getCount()) throw new Refused(label(view) + " has " + list.getCount() + " rows (0 to " + (list.getCount() - 1) + ")");
            View row = reach(list, n);
            String rowText = row == null ? "" : ": " + text(row).trim();  // before the tap, which may lay the rows anew
            list.performItemClick(row, n, list.getItemIdAtPosition(n));
            System.out.println("picked row " + n + " of " + label(view) + rowText);
        } else if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            if (list.getAdapter() == null || n >= list.getAdapter().getItemCount()) {
                throw new Refused(label(view) + " has " + (list.getAdapter() == null ? 0 : list.getAdapter().getItemCount()) + " rows");
            }
            View row = reach(list, n);
            if (row == null) throw new Refused("row " + n + " of " + label(view) + " could not be laid out");
            String rowText = text(row).trim();
            if (!row.performClick()) {
                // the row itself takes no taps: its first part that does
                View part = first(row, inner -> inner.getVisibility() != View.VISIBLE, View::hasOnClickListeners);
                if (part == null) throw new Refused("row " + n + " of " + label(view) + " takes no taps");
                part.performClick();
            }
            System.out.println("picked row " + n + " of " + label(view) + ": " + rowText);
        } else if (view instanceof BottomNavigationView) {
            BottomNavigationView nav = (BottomNavigationView) view;
            MenuItem item = nav.getMenu().getItem(n);
            nav.setSelectedItemId(item.getItemId());
            System.out.println("picked " + item.getTitle() + " in " + label(view));
        } else if (view instanceof ViewPager) {
            ((ViewPager) view).setCurrentItem(n);
            System.out.println("showing page " + n + " of " + label(view));
        } else if (view instanceof TabLayout) {
            ((TabLayout) view).getTabAt(n).select();
            System.out.println("picked tab " + n + " of " + label(view) + ": " + ((TabLayout) view).getTabAt(n).getText());
        } else {
            throw new Refused(label(view) + " is not a list, spinner, navigation or pager");
        }
    }

    /** The first view, in the order the screen lists them, that is wanted; a view that skip takes is passed over with all it holds. */
    private static View first(View view, Predicate<View> skip, Predicate<View> wanted) {
        if (skip.test(view)) return null;
        if (wanted.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = first(((ViewGroup) view).getChildAt(i), skip, wanted);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean hidden(View view) {
        return view.getVisibility() != View.VISIBLE || offScreen(view) != null;
    }

    private static String text(View view) {
        StringBuilder s = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) s.append(((TextView) view).getText()).append(" ");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) s.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return s.toString();
    }

    /** The map of the map view on the screen. */
    private com.google.android.gms.maps.GoogleMap map() {
        Predicate<View> isMap = found -> found instanceof com.google.android.gms.maps.MapView;
        View view = first(root(), none -> false, isMap);
        if (view == null && dialog() != null) view = first(top().get().getWindow().getDecorView(), none -> false, isMap);
        if (view == null) throw new Refused("no map on this screen");
        return ((com.google.android.gms.maps.MapView) view).getMapForTest();
    }

    /** A tap on the info window that a marker tap opened. */
    private void infoWindow() {
        com.google.android.gms.maps.GoogleMap map = map();
        for (com.google.android.gms.maps.model.Marker marker : map.getMarkers()) {
            if (marker.isInfoWindowShown()) {
                map.performInfoWindowClick(marker);
                System.out.println("tapped the info window of " + marker.getTitle());
                return;
            }
        }
        throw new Refused("no info window is open (marker <title> opens one)");
    }

    /** Scrolls to the end as a finger does: the list, else the scroll view that holds it, whichever can move. */
    private void scroll(String key) throws Exception {
        View view = find(key);
        View target = view;
        while (target != null && !target.canScrollVertically(1)) {
            target = target.getParent() instanceof View ? (View) target.getParent() : null;
        }
        if (target == null) {
            System.out.println(label(view) + " is at its end: nothing to scroll");
            return;
        }
        if (target instanceof RecyclerView) {
            // The list jumps to its end in one step with no fling: a RecyclerView reports one
            // onScrolled for the whole distance and none of the dragging or settling scroll states
            // that a finger would give.
            target.scrollBy(0, 1_000_000);
        } else {
            ViewGroup scroller = (ViewGroup) target;
            scroller.scrollTo(0, scroller.getChildAt(0).getBottom() + scroller.getPaddingBottom() - scroller.getHeight());
        }
        // nothing draws here: the window tells its scroll listeners as the next frame would
        Method changed = android.view.ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
        changed.setAccessible(true);
        changed.invoke(target.getViewTreeObserver());
        System.out.println("scrolled " + label(target) + " to its end");
    }

    /** Pulls a swipe-to-refresh layout (the one named, or that holds the view named, or the first shown) down. */
    private void pull(String key) throws Exception {
        View view = key.isEmpty() ? first(root(), Session::hidden, found -> found instanceof SwipeRefreshLayout) : find(key);
        while (view != null && !(view instanceof SwipeRefreshLayout)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) throw new Refused("nothing to pull down " + (key.isEmpty() ? "on this screen" : "at " + key));
        SwipeRefreshLayout layout = (SwipeRefreshLayout) view;
        if (!layout.isEnabled()) {
            System.out.println(label(layout) + " is disabled: the pull did nothing");
            return;
        }
        // a released pull shows the spinner and tells the listener
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // SwipeRefreshLayout does not call its listener when setRefreshing(true) comes from code,
        // so the listener is read from its private field and called here; no drag or release
        // animation runs.
        listener.setAccessible(true);
        layout.setRefreshing(true);
        SwipeRefreshLayout.OnRefreshListener onRefresh = (SwipeRefreshLayout.OnRefreshListener) listener.get(layout);
        if (onRefresh != null) onRefresh.onRefresh();
        System.out.println("pulled " + label(layout) + " down" + (onRefresh == null ? " (nothing handled it)" : ""));
    }

    private void back() {
        Dialog dialog = dialog();
        if (dialog != null) {
            // Back goes straight to onBackPressed of the top dialog or screen, with no key events,
            // so a key listener waiting for the back key does not see it as it would on a phone.
            dialog.onBackPressed();
            System.out.println("back: closed " + dialog.getClass().getSimpleName());
            return;
        }
        Activity activity = top().get();
        activity.onBackPressed();
        System.out.println("back on " + activity.getClass().getSimpleName());
    }

    // ---- push messages ------------------------------------------------------------------------------

    /** The app's messaging service, created as Android would create it. */
    private Service messagingService() throws Exception {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(intent, 0);
        if (found.isEmpty()) throw new Refused("the app declares no messaging service");
        @SuppressWarnings("unchecked")
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(found.get(0).serviceInfo.name);
        // Each push or token builds and creates a fresh service that is never destroyed, and its
        // callbacks run on this thread, the main one, whereas Firebase's own service runs them on
        // a background thread.
        return Robolectric.buildService(type).create().get();
    }

    private void push(String rest) throws Exception {
        String[] a = rest.split("\\|", 2);
        Class<?> messageType = Class.forName("com.google.firebase.messaging.RemoteMessage");
        Class<?> notificationType = Class.forName("com.google.firebase.messaging.RemoteMessage$Notification");
        Object notification = notificationType.getConstructor(String.class, String.class)
                .newInstance(a[0].trim(), a.length > 1 ? a[1].trim() : "");
        Object message = messageType.getConstructor(notificationType, java.util.Map.class)
                .newInstance(notification, new java.util.HashMap<String, String>());
        Service service = messagingService();
        android.app.NotificationManager manager = app.getSystemService(android.app.NotificationManager.class);
        List<android.app.Notification> before = shadowOf(manager).getAllNotifications();
        // The message reaches onMessageReceived whatever state the app is in; on a phone a message
        // with a notification part that arrives while the app is in the background is shown by the
        // system and this method is not called.
        service.getClass().getMethod("onMessageReceived", messageType).invoke(service, message);
        System.out.println("push message handed to " + service.getClass().getSimpleName());
        for (android.app.Notification n : shadowOf(manager).getAllNotifications()) {
            if (before.contains(n)) continue;
            System.out.println("notification shown: " + shadowOf(n).getContentTitle() + " | " + shadowOf(n).getContentText()
                    + " (channel " + n.getChannelId() + ")");
        }
    }

    /** A tap on the newest notification: its intent is sent, and the screen it opens is followed. */
    private void notification() throws Exception {
        android.app.NotificationManager manager = app.getSystemService(android.app.NotificationManager.class);
        android.service.notification.StatusBarNotification newest = null;
        for (android.service.notification.StatusBarNotification shown : shadowOf(manager).getActiveNotifications()) {
            if (newest == null || shown.getPostTime() >= newest.getPostTime()) newest = shown;
        }
        if (newest == null) throw new Refused("no notification is shown");
        android.app.Notification n = newest.getNotification();
        System.out.println("tapped notification: " + shadowOf(n).getContentTitle() + " | " + shadowOf(n).getContentText());
        // The auto-cancel flag is acted on here, in code, since no system notification shade does
        // it when the tap is made by this command.
        if ((n.flags & android.app.Notification.FLAG_AUTO_CANCEL) != 0) manager.cancel(newest.getTag(), newest.getId());
        if (n.contentIntent == null) {
            System.out.println("(it opens nothing)");
            return;
        }
        n.contentIntent.send();
    }

    private void token(String token) throws Exception {
        Service service = messagingService();
        service.getClass().getMethod("onNewToken", String.class).invoke(service, token);
        System.out.println("new token handed to " + service.getClass().getSimpleName());
    }

    // ---- screenshot ---------------------------------------------------------------------------------

    /** Draws the top screen and, over it, the dialogs and sheets it shows, each where its window sits. */
    private void screenshot(String file) throws Exception {
        View screen = top().get().getWindow().getDecorView();
        int width = screen.getWidth() > 0 ? screen.getWidth() : 400;
        int height = screen.getHeight() > 0 ? screen.getHeight() : 720;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        for (Dialog dialog : dialogs()) {
            android.view.Window window = dialog.getWindow();
            View decor = window.getDecorView();
            android.view.WindowManager.LayoutParams attributes = window.getAttributes();
            if ((attributes.flags & android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(android.graphics.Color.argb((int) (attributes.dimAmount * 255), 0, 0, 0));
            }
            if (decor.getWidth() == 0 || decor.getHeight() == 0) {
                decor.measure(View.MeasureSpec.makeMeasureSpec(width, attributes.width == ViewGroup.LayoutParams.MATCH_PARENT ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(height, attributes.height == ViewGroup.LayoutParams.MATCH_PARENT ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST));
                decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
            }
            // A dialog window is placed by its gravity alone: the x and y offsets in its
            // attributes are ignored, so a window moved by them appears centred or at an edge in
            // the picture.
            int gravity = Gravity.getAbsoluteGravity(attributes.gravity, View.LAYOUT_DIRECTION_LTR);
            int x = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT ? 0
                    : (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT ? width - decor.getWidth() : (width - decor.getWidth()) / 2;
            int y = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP ? 0
                    : (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? height - decor.getHeight() : (height - decor.getHeight()) / 2;
            canvas.save();
            canvas.translate(x, y);
            decor.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + width + "x" + height + " screen" + (dialogs().isEmpty() ? "" : " with its dialog") + " to " + file);
    }
}
