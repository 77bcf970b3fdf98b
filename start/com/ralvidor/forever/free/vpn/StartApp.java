/*
 * Runs one scripted pass. Each step taps a view, lets next turn the intent the app started into a
 * live activity, waits with TestHost.await for work done off the main thread, and calls show to
 * lay out, draw and save the screen. The steps depend on their order: the line picked in the
 * region step is what the second start displays, main is swapped for the newer main screen midway,
 * and the offline step stops the backend and brings it back on the same port. shots numbers the
 * PNGs in the order they are taken, so the file names follow the printed log.
 */
package com.ralvidor.forever.free.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvidor.forever.free.vpn.base.Constant;
import com.ralvidor.forever.free.vpn.bean.BeanParentLine;
import com.ralvidor.forever.free.vpn.service.JPService;
import com.ralvidor.forever.free.vpn.ui.SplashActivity;
import com.ralvidor.forever.free.vpn.util.LanguageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import server.BackendServer;

/**
 * Starts the app here, with Robolectric as its Android host: the backend stand-in, then
 * SplashActivity, and a new user's walk through the screens. It does the host's part and no more
 * (the bind to JPService, VpnService.Builder.establish) and prints each screen that comes up, with
 * a PNG of it in target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Relative to the working directory, so the PNGs land under target/screens of wherever the run
     * starts.
     */
    private static final File SCREENS = new File("target/screens");
    private int shots;

    /**
     * Runs only the start test through JUnitCore, so the walk can be launched as a plain program.
     * Failure traces go to stderr, and the exit code is 0 on success and 1 otherwise.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(StartApp.class, "start"));
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        TestHost.startBackend();
        JPService service = TestHost.bindableService();
        say("first start");
        // The splash screen starts the agreement screen, and next builds that screen from the
        // started intent.
        Activity agree = next(Robolectric.buildActivity(SplashActivity.class).setup().get()).get();
        // Taps the first view whose text contains "Accept". TextView's findViewsWithText matches
        // case-insensitively.
        click(agree, "Accept");
        ActivityController<? extends Activity> mainScreen = next(agree);
        Activity main = mainScreen.get();
        TextView line = main.findViewById(R.id.tv_select);
        ImageView flag = main.findViewById(R.id.iv_gq);
        // The line name and the flag fill in after the screen is up, so both are awaited before
        // the screenshot.
        TestHost.await(() -> line.length() > 0 && flag.getDrawable() != null);
        show(main, "default line: " + line.getText() + ", its flag shown");
        updateDialog();

        TextView state = main.findViewById(R.id.tv_state);
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The host asks for the VPN permission: the user refuses it first, then grants it
        for (int result : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            // Each tap on rl_conn makes the app start the VPN permission request for a result.
            main.findViewById(R.id.rl_conn).performClick();
            Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
            // The same start also sits in the plain started-activity queue that next reads.
            // Popping it here keeps a later next(main) from building the permission screen instead
            // of the line screen.
            shadowOf(main).getNextStartedActivity();
            // VpnService.prepare gives null once permission is held and the intent while it is
            // not, so the refused round keeps answering with the request.
            ShadowVpnService.setPrepareResult(result == Activity.RESULT_OK ? null : ask);
            // Delivers the chosen result to the main screen's onActivityResult, as the system
            // would after the permission screen closes.
            shadowOf(main).receiveResult(ask, result, null);
            say("VPN permission " + (result == Activity.RESULT_OK ? "granted" : "refused: state " + state.getText()));
        }
        // After the granted round, the state text must reach the string for key a32, which the log
        // then reports as connected.
        TestHost.await(() -> state.getText().toString().equals(LanguageUtil.getString("a32")));
        show(main, "connected; notifications shown: " + nm.getActiveNotifications().length);
        main.findViewById(R.id.rl_conn).performClick();
        // Waits for both the a30 text and the service reaching STOPPED, so the disconnect is
        // checked on the screen and in the service.
        TestHost.await(() -> state.getText().toString().equals(LanguageUtil.getString("a30"))
                && service.getState() == Constant.STOPPED);
        show(main, "tapped again: disconnected; notifications shown: " + nm.getActiveNotifications().length
                + "; service stopped: " + shadowOf(service).isStoppedBySelf());
        main.findViewById(R.id.rl_conn).performClick();
        TestHost.await(() -> state.getText().toString().equals(LanguageUtil.getString("a32")));
        say("connected again, then the stop broadcast");
        // setPackage restricts the broadcast to the app's own package.
        main.sendBroadcast(new Intent(Constant.BROADCAST_ACTION_V2RAY_STOP).setPackage(main.getPackageName()));
        TestHost.await(() -> state.getText().toString().equals(LanguageUtil.getString("a30")));
        show(main, "after the stop broadcast: " + state.getText());

        main.findViewById(R.id.rl_line).performClick();
        // Paused while the line screen is in front and resumed after the pick, as on a device, so
        // main's resume path runs with the new choice.
        mainScreen.pause();
        Activity lines = next(main).get();
        // The list counts as loaded once any row text contains "ms".
        TestHost.await(() -> rows(lines).contains("ms"));
        show(lines, "regions: " + rows(lines));
        // Picks the first fl row, in depth-first order, whose tv_line_status is visible; the log
        // names this row the VIP region.
        find(lines.getWindow().getDecorView(), v -> v.getId() == R.id.fl
                && v.findViewById(R.id.tv_line_status).getVisibility() == View.VISIBLE).performClick();
        say("picked the VIP region; line screen finishing: " + lines.isFinishing());
        mainScreen.resume();
        show(main, "picked line: " + line.getText());
        // Remembered so the await below can tell when tapping connect brings up a different
        // dialog.
        Dialog updateOrLoading = ShadowDialog.getLatestDialog();
        main.findViewById(R.id.rl_conn).performClick();
        TestHost.await(() -> ShadowDialog.getLatestDialog() != updateOrLoading);
        Dialog locked = ShadowDialog.getLatestDialog();
        show(locked.getWindow().getDecorView(), "connect refused: " + ((TextView) locked.findViewById(R.id.tv_content)).getText()
                + "; service state " + service.getState());
        locked.findViewById(R.id.btn_ok).performClick();
        // The dialog's button starts an activity, and its short class name is logged.
        say("its button opens " + shadowOf(main).getNextStartedActivity().getComponent().getShortClassName());

        say("second start");
        // A fresh splash and main screen in the same process, so state from the first pass, such
        // as the picked line, carries over.
        Activity again = next(Robolectric.buildActivity(SplashActivity.class).setup().get()).get();
        TestHost.await(() -> ((TextView) again.findViewById(R.id.tv_select)).length() > 0);
        show(again, "line (the picked one): " + ((TextView) again.findViewById(R.id.tv_select)).getText());
        main = again;

        main.findViewById(R.id.tv_text1).performClick();
        Activity language = next(main).get();
        // rows also lays the screen out, which gives the language list the children that are
        // clicked below.
        TestHost.await(() -> rows(language).length() > 0);
        show(language, "languages: " + rows(language));
        TextView title = language.findViewById(R.id.tv_title);
        String english = title.getText().toString();
        ((RecyclerView) language.findViewById(R.id.rv_lang)).getChildAt(1).performClick();
        TestHost.await(() -> !title.getText().toString().equals(english));
        show(language, "title now: " + title.getText());
        show(main, "drawer texts now: " + ((TextView) main.findViewById(R.id.tv_text1)).getText()
                + ", " + ((TextView) main.findViewById(R.id.tv_text2)).getText());

        main.findViewById(R.id.tv_text2).performClick();
        Activity welfare = next(main).get();
        TextView score = welfare.findViewById(R.id.tv_integral);
        TestHost.await(() -> score.length() > 0);
        show(welfare, "score before sign-in: " + score.getText());
        String before = score.getText().toString();
        welfare.findViewById(R.id.tv_sign).performClick();
        TestHost.await(() -> !score.getText().toString().equals(before));
        show(welfare, "score after sign-in: " + score.getText());

        say("backend stopped, main screen opened");
        // The port is kept so the server can come back on the address the app already uses.
        int port = TestHost.server.port();
        TestHost.server.stop();
        // The dialog showing now. The await wants a newer one that has a btn_ok, which the log
        // calls the retry dialog.
        Dialog shown = ShadowDialog.getLatestDialog();
        Activity offline = Robolectric.buildActivity(main.getClass()).setup().get();
        TestHost.await(() -> ShadowDialog.getLatestDialog() != shown && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
        Dialog retry = ShadowDialog.getLatestDialog();
        show(retry.getWindow().getDecorView(), "retry dialog: " + ((TextView) retry.findViewById(R.id.tv_title)).getText());
        // Restarted on the same port with the same data folder before retry is tapped.
        TestHost.server = BackendServer.start(port, TestHost.data.toFile());
        // Retry counts as done once Constant.selectLine has been replaced by a different object.
        BeanParentLine shownLine = Constant.selectLine;
        retry.findViewById(R.id.btn_ok).performClick();
        TestHost.await(() -> Constant.selectLine != shownLine);
        show(offline, "after retry, line: " + ((TextView) offline.findViewById(R.id.tv_select)).getText());
    }

    /** The update offer, when the backend has a newer version: its button opens the market page. */
    private void updateDialog() throws Exception {
        // Polls up to 50 times. Each round runs 20 ms of main-looper time and sleeps 20 ms so
        // background work can land, about one second of waiting in all.
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) == null; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No btn_ok after the polling means the latest dialog is not the update offer.
        if (dialog.findViewById(R.id.btn_ok) == null) {
            say("no update offered");
            return;
        }
        show(dialog.getWindow().getDecorView(), "update offered: " + ((TextView) dialog.findViewById(R.id.tv_title)).getText());
        dialog.findViewById(R.id.btn_ok).performClick();
        // The update button's intent is started from the application, so its data is read there
        // rather than from the main screen.
        say("update button opens " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
    }

    /** The activity that this one started, once it has started one. */
    private ActivityController<? extends Activity> next(Activity from) throws Exception {
        // Peeks first so nothing is consumed while waiting. It then pops the intent and builds its
        // activity class with that same intent, so the extras reach the new screen.
        TestHost.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        ActivityController<? extends Activity> next = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        show(next.get(), "");
        return next;
    }

    /**
     * Depth-first and pre-order: returns the first view, the root included, that the predicate
     * accepts, or null.
     */
    private static View find(View view, Predicate<View> wanted) {
        if (wanted.test(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), wanted);
            if (found != null) return found;
        }
        return null;
    }

    private static void click(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
    }

    /** The texts of the rows of the screen's lists. */
    private static String rows(Activity activity) {
        layout(activity.getWindow().getDecorView());
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), false, text);
        return text.toString();
    }

    private static void collect(View view, boolean inList, StringBuilder text) {
        // Only visible TextViews under a RecyclerView count. For rows "Tokyo" and "45 ms" the
        // result is "Tokyo / 45 ms / ".
        if (inList && view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            text.append(((TextView) view).getText()).append(view instanceof ViewGroup ? "" : " / ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // inList stays true for every descendant once a RecyclerView has been passed, so
                // nested row layouts are searched too.
                collect(((ViewGroup) view).getChildAt(i), inList || view instanceof RecyclerView, text);
            }
        }
    }

    private static void layout(View root) {
        // A fixed 480 by 800 layout gives every root, dialogs included, a non-zero size, which
        // Bitmap.createBitmap requires. Idling the main looper afterwards runs work posted during
        // layout.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void show(Activity activity, String what) {
        show(activity.getWindow().getDecorView(), activity.getClass().getSimpleName() + (what.isEmpty() ? "" : ": " + what));
    }

    private void show(View root, String what) {
        layout(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        SCREENS.mkdirs();
        // Pre-increment, so the first screenshot is 1.png.
        File png = new File(SCREENS, ++shots + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        say(what + "  [" + png + "]");
    }

    private static void say(String line) {
        // The START: prefix keeps these lines apart from the backend's own log lines.
        System.out.println("START: " + line);
    }
}
