package com.torvovik.btsworld;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.net.NetworkUtils;
import backend.BackendServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Test plumbing: the backend replacement (stubs/backend) behind the JVM proxy settings, and waiting for loads that
 * finish off the main thread.
 */
public final class TestSupport {

    private static BackendServer backend;

    private TestSupport() {
    }

    public static synchronized BackendServer backend() {
        if (backend == null) {
            backend = BackendServer.start();
        }
        return backend;
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The texts of the shown TextViews under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    // Lists, grids and their loads.

    /** Turns the active network on or off for the app's connectivity checks. */
    public static void online(boolean on) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The row at position after laying the list out on a phone-sized area. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The category names of a category list's rows, "ad" for an ad row. */
    public static List<String> categoryNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView name = row(list, i).findViewById(R.id.category_name);
            names.add(name == null ? "ad" : name.getText().toString());
        }
        return names;
    }

    /** Taps the view clickId of the row at position (or the row itself) and returns the intent that went out. */
    public static Intent tap(Activity activity, RecyclerView list, int position, int clickId) {
        View row = row(list, position);
        (row.getId() == clickId ? row : row.findViewById(clickId)).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** What a finished pull-down does: runs the refresh listener the screen gave the layout. */
    public static void swipe(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Hands body to owner's load task (inner class task) as if the backend had answered it. */
    public static void answer(Object owner, String task, String body) throws Exception {
        Class<?> type = Class.forName(owner.getClass().getName() + "$" + task);
        for (Constructor<?> c : type.getDeclaredConstructors()) {
            if (c.getParameterCount() == 1) {
                c.setAccessible(true);
                Method post = type.getDeclaredMethod("onPostExecute", String.class);
                post.setAccessible(true);
                post.invoke(c.newInstance(owner), body);
            }
        }
    }

    /** The backend's answer to path with the nth (from 0) "key" renamed, so that item lacks it. */
    public static String withoutKey(String path, String key, int nth) {
        String json = NetworkUtils.fetchUrl("http://backend.example" + path);
        int at = -1;
        for (int i = 0; i <= nth; i++) {
            at = json.indexOf("\"" + key + "\":", at + 1);
        }
        return json.substring(0, at + 1) + "x" + json.substring(at + 1);
    }
}
