package com.fendenex.triflexvision.Wheel;

import java.util.ArrayList;

/*
   Modell des Klickrads: die Stellung in Grad (Nicks 0-359) und die Listener, die beim Drehen
   benachrichtigt werden.
 */
public class WheelModel {

    public interface Listener {
        void onDialPositionChanged(WheelModel sender, int nicksChanged);
    }

    // Stellung des Rads in Grad, 0-359
    public int currentNick = 0;

    private ArrayList<Listener> listeners = new ArrayList<>();

    public int getCurrentNick() {
        return currentNick;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /*
        Dreht das Rad um nicks Grad im Kreis weiter und benachrichtigt alle Listener
     */
    public void rotate(int nicks) {
        currentNick = Math.floorMod(currentNick + nicks, 360);
        for (Listener listener : listeners) {
            listener.onDialPositionChanged(this, nicks);
        }
    }
}
