/*
 * Receives ArchitectView callbacks for the AR activity that created it: a finished world load sets
 * a flag, and URLs the world invokes toggle the activity's alert view as the tracked target is
 * found or lost.
 */
package com.fendenex.triflexvision;

import android.view.View;

import com.evvivo.architect.ArchitectView;

import java.io.Serializable;

/*
   Diese Klasse dient als Bundle für Listener auf die ArchitectView,
   um Befehle an die übergeordnete Ativity abzusetzen
 */
public class ARWorld implements ArchitectView.ArchitectWorldLoadedListener, ArchitectView.ArchitectUrlListener, Serializable {

    boolean worldLoaded = false;

    Activity_AR activity_ar;

    public ARWorld(Activity_AR activity_ar) {
        this.activity_ar = activity_ar;
    }

    @Override
    public void worldWasLoaded(String url) {
        worldLoaded=true;
    }

    @Override
    public boolean urlWasInvoked(String uriString) {
        // Matching is by substring, so any URL containing a marker triggers it; true is returned
        // for every URL, handled or not.
        if (uriString.contains("architectsdk://targetFound")) {
            activity_ar.findViewById(R.id.alert).setVisibility(View.GONE);
        }
        else if (uriString.contains("architectsdk://targetLost")) {
            activity_ar.findViewById(R.id.alert).setVisibility(View.VISIBLE);
        }
        return true;
    }


    @Override
    public void worldLoadFailed(int errorCode, String description, String failingUrl) {
    }
}
