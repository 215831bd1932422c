package com.tormelin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program in its host here: the real Application, then the launcher activity from the manifest, then
 * each activity that the one on screen starts, going on as a person would on a fresh install: agree to the privacy
 * dialog, choose a gender, let the splash time out (the ad stand-ins report no-fill). Saves what each screen and
 * dialog shows under target/screens/ as a PNG and as a view tree in text. Run alone with: mvn -B -ntp test -Dtest=ProgramStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStart {

    private static final int MAX_SCREENS = 6;
    private int shot;

    @Test
    public void startFromLauncher() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        assertFalse("no launcher activity in the manifest", found.isEmpty());
        Intent next = main.setClassName(app, found.get(0).activityInfo.name);
        File dir = new File("target/screens");
        dir.mkdirs();
        StubServer.start();
        List<ActivityController<? extends Activity>> open = new java.util.ArrayList<>();
        for (int i = 0; i < MAX_SCREENS && next != null; i++) {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next).create();
            Activity activity = controller.get();
            save(activity.getWindow().getDecorView(), dir, cls.getSimpleName());
            controller.start().postCreate(null).resume().visible();
            open.add(controller);
            idle();
            // A person agrees to each dialog that asks (the privacy dialog, then any terms dialog).
            for (android.app.Dialog dialog; (dialog = ShadowDialog.getLatestDialog()) != null && dialog.isShowing(); idle()) {
                save(dialog.getWindow().getDecorView(), dir, "Dialog");
                View agree = dialog.findViewById(R.id.button2) != null ? dialog.findViewById(R.id.button2)
                        : dialog.findViewById(android.R.id.button1);
                if (agree != null) {
                    agree.performClick();
                } else {
                    dialog.dismiss();
                }
            }
            View gender = activity.findViewById(R.id.man);
            if (gender != null) {
                save(activity.getWindow().getDecorView(), dir, cls.getSimpleName());
                gender.performClick();
            }
            // As on a device, a finished activity is destroyed.
            for (ActivityController<? extends Activity> c : open) {
                if (c.get().isFinishing() && !c.get().isDestroyed()) {
                    c.pause().stop().destroy();
                }
            }
            next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                next = null;
            }
        }
        save(open.get(open.size() - 1).get().getWindow().getDecorView(), dir, "last");
        StubServer.stop();
    }

    /** Runs the main looper past the splash timeout, letting server answers arrive. */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 8; i++) {
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            Thread.sleep(100);
        }
    }

    void save(View root, File dir, String name) throws Exception {
        File base = new File(dir, shot++ + "-" + name);
        int w = 1080, h = 1920;
        boolean window = name.equals("Dialog");
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, window ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY));
        h = root.getMeasuredHeight();
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(base.getPath() + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter out = new PrintWriter(base.getPath() + ".txt", "UTF-8")) {
            dump(root, "", out);
        }
    }

    private static void dump(View v, String indent, PrintWriter out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = v.getId() > 0 ? safeName(v) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        out.println(indent + v.getClass().getName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ", out);
            }
        }
    }

    private static String safeName(View v) {
        try {
            return " #" + v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
