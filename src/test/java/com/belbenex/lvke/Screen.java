package com.belbenex.lvke;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManagerGlobal;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.scwang.smart.refresh.layout.api.RefreshComponent;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;

/**
 * Test helper: runs the main looper while the app's network threads work for real, and reads what
 * the screen shows (every window, popups included).
 */
public final class Screen {

    private Screen() {
    }

    /** Runs the main looper, its clock moving with real time, until done holds or millis pass. */
    public static boolean waitFor(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return done.getAsBoolean();
    }

    /** The visible view with this id in any window (popups included), or null. */
    public static View find(int id) {
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            View view = find(root, id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private static View find(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Texts of the visible text views of every window, in drawing order, but for the windows of
     * the activities named (those the shown one covers).
     */
    public static List<String> texts(Activity... covered) {
        List<View> skip = new ArrayList<>();
        for (Activity activity : covered) {
            skip.add(activity.getWindow().getDecorView());
        }
        List<String> out = new ArrayList<>();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (!skip.contains(root)) {
                collect(root, out);
            }
        }
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /**
     * Asserts that every shown view of the activity's window that has a click listener has room
     * and shows a word or an image (itself or a child), as a user needs to find and tap it, and
     * that no toolbar shows the app's label in place of its title; that every shown text has room
     * (a text view holding text, a toolbar's title, a collapsing toolbar's title); what the screen
     * loads (texts, pictures) has 3 s to come.
     */
    public static void assertTappable(Activity activity) {
        List<String> blank = new ArrayList<>();
        waitFor(() -> {
            blank.clear();
            tappables(activity.getWindow().getDecorView(), blank);
            return blank.isEmpty();
        }, 3000);
        assertEquals(activity.getClass().getSimpleName() + ": tappable views a user can't see", new ArrayList<String>(), blank);
    }

    private static void tappables(View view, List<String> blank) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof Toolbar && view.getContext().getString(R.string.app_name).equals(String.valueOf(((Toolbar) view).getTitle()))) {
            blank.add("toolbar titled with the app's label");
        }
        if (view instanceof CollapsingToolbarLayout) {
            CollapsingToolbarLayout collapsing = (CollapsingToolbarLayout) view;
            CharSequence title = collapsing.getTitle();
            // it draws its title in the room its placeholder view gets in the toolbar
            View room = dummyView(collapsing);
            if (collapsing.isTitleEnabled() && title != null && title.length() > 0
                    && (room == null || room.getWidth() <= 0 || room.getHeight() <= 0)) {
                blank.add("collapsing toolbar's title " + title + " without room");
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0
                && (view.getWidth() <= 0 || view.getHeight() <= 0) && !placedByALibrary(view)) {
            blank.add("text " + ((TextView) view).getText() + " without room");
        }
        if (view.hasOnClickListeners() && !shows(view)) {
            blank.add(view.getId() == View.NO_ID ? view.getClass().getSimpleName() : view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                tappables(group.getChildAt(i), blank);
            }
        }
    }

    /**
     * The pull-to-refresh header's and footer's own state texts, and a toolbar's own title where
     * a collapsing toolbar draws the title instead (its placeholder takes the title's room).
     */
    private static boolean placedByALibrary(View text) {
        for (ViewParent parent = text.getParent(); parent instanceof View; parent = parent.getParent()) {
            if (parent instanceof RefreshComponent) {
                return true;
            }
        }
        return text.getParent() instanceof Toolbar && text.getParent().getParent() instanceof CollapsingToolbarLayout
                && ((CollapsingToolbarLayout) text.getParent().getParent()).isTitleEnabled();
    }

    private static View dummyView(CollapsingToolbarLayout view) {
        try {
            Field field = CollapsingToolbarLayout.class.getDeclaredField("dummyView");
            field.setAccessible(true);
            return (View) field.get(view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean shows(View view) {
        if (!view.isShown() || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return false;
        }
        if (view instanceof TextView && (((TextView) view).getText().toString().trim().length() > 0
                || ((TextView) view).getHint() != null && ((TextView) view).getHint().length() > 0
                || ((TextView) view).getCompoundDrawablesRelative()[0] != null)) {
            return true;
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
                || view instanceof CompoundButton && ((CompoundButton) view).getButtonDrawable() != null) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
