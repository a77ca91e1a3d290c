/*
 * Lifecycle calls only overwrite state and never check their order; load throws IOException when
 * the asset cannot be opened, so no listener ever gets worldLoadFailed; captureScreen ignores mode
 * and draws the view at once into a bitmap of its current size.
 */
package com.evvivo.architect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/*
   Stand-in for the AR SDK's ArchitectView (the SDK is a renderer that can't be had here): a plain
   view that keeps its lifecycle state and listeners, opens the world from the app's assets, keeps
   the scripts it is handed instead of running them, and captures what it shows.
 */
public class ArchitectView extends View {

    public interface ArchitectWorldLoadedListener {
        void worldWasLoaded(String url);
        void worldLoadFailed(int errorCode, String description, String failingUrl);
    }

    public interface ArchitectUrlListener {
        boolean urlWasInvoked(String uriString);
    }

    public interface CaptureScreenCallback {
        void onScreenCaptured(Bitmap screenCapture);
    }

    public enum State { NEW, CREATED, POST_CREATED, RESUMED, PAUSED, DESTROYED }

    public State state = State.NEW;
    public StartupConfiguration config;
    public final List<ArchitectWorldLoadedListener> worldLoadedListeners = new ArrayList<>();
    public final List<ArchitectUrlListener> urlListeners = new ArrayList<>();
    public final List<String> scripts = new ArrayList<>();

    public ArchitectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(StartupConfiguration config) {
        this.config = config;
        state = State.CREATED;
    }

    public void onPostCreate() {
        state = State.POST_CREATED;
    }

    public void onResume() {
        state = State.RESUMED;
    }

    public void onPause() {
        state = State.PAUSED;
    }

    public void onDestroy() {
        state = State.DESTROYED;
    }

    public void registerWorldLoadedListener(ArchitectWorldLoadedListener listener) {
        worldLoadedListeners.add(listener);
    }

    public void registerUrlListener(ArchitectUrlListener listener) {
        urlListeners.add(listener);
    }

    public void load(String url) throws IOException {
        getContext().getAssets().open(url).close();
        for (ArchitectWorldLoadedListener listener : worldLoadedListeners) {
            listener.worldWasLoaded(url);
        }
    }

    public void callJavascript(String script) {
        scripts.add(script);
    }

    public void captureScreen(int mode, CaptureScreenCallback callback) {
        Bitmap capture = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(capture));
        callback.onScreenCaptured(capture);
    }
}
