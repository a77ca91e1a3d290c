/*
 * Runs the AR screen where the user picks a surface group and then a texture to apply to the model
 * shown in the ArchitectView. onCreate sets up the view and the AR world and asks for camera and
 * storage permissions one after another; onResume rebuilds the screen for currentGroup through
 * newGroup and wires the spinners and bottom sheet. The horizontal RecyclerView's adapter holds
 * the texture list, which is replaced when the group, the filter spinner or, in group 1, the
 * dial's subgroup changes. currentGroup and currentSubGroup are the shared state: they survive
 * recreation through the saved bundle and decide which database rows are listed and which folder
 * swapImage uses.
 */
package com.fendenex.triflexvision;

import android.Manifest;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.fendenex.triflexvision.Adapter.Horizontal_Chooser_Adapter;
import com.fendenex.triflexvision.Database.DatabaseIO;
import com.fendenex.triflexvision.Helper.Constants;
import com.fendenex.triflexvision.Model.Texture;
import com.fendenex.triflexvision.Wheel.ClickWheel;
import com.fendenex.triflexvision.Wheel.WheelModel;
import com.evvivo.architect.ArchitectView;
import com.evvivo.architect.StartupConfiguration;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;

/*
   Die Activity AR lässt den Benutzer eine nicht texturiertes winkeltreues Modell in der Evvivo-ARView
   texturieren.
   Wähle erst einen Ort oder eine Fläche nach Wahl, dann eine Materialeigenschaft und für die Eigenschaft
   eine konkrete Oberfläche aus, um den Decor des Modells zu verändern.
 */

public class Activity_AR extends AppCompatActivity implements WheelModel.Listener{

    ArchitectView architectView;
    RecyclerView mRecyclerView;
    Horizontal_Chooser_Adapter mAdapter;

    Spinner spinner1;
    Spinner spinner2;

    BottomSheetBehavior infoBehaviour;

    ClickWheel wheel;
    View toggleWheel;
    View wheelBorder;

    /**
     * Apart from the bundle restore, currentSubGroup changes only in onDialPositionChanged, so in
     * groups 2 and 3 it keeps the last dial value, which spinner1's queries still use.
     */
    int currentGroup = 1;
    int currentSubGroup = 1;

    PermissionHandler permissionHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ar);

        mRecyclerView = findViewById(R.id.my_recycler_view);

        // Auswahl einer Oberflächengruppe (Art/Eigenschaft/Ort)
        currentGroup = getIntent().getIntExtra(Constants.EXTRA_GROUP_NR, 2);
        // A saved bundle wins over the intent extra, so after recreation the group picked through
        // spinner2 is kept; with neither an extra nor a bundle the group is 2.
        if(savedInstanceState != null){
            currentGroup = savedInstanceState.getInt("currentGroup", currentGroup);
            currentSubGroup = savedInstanceState.getInt("currentSubGroup", currentSubGroup);
        }

        // ActionBar ausblenden für maximales Sichtfeld
        getSupportActionBar().hide();

        spinner1 = findViewById(R.id.spinner1);
        spinner2 = findViewById(R.id.spinner2);

        wheel = findViewById(R.id.wheel);
        wheelBorder = findViewById(R.id.wheelborder);
        toggleWheel = findViewById(R.id.toggleWheel);

        // architectView is set up here, before the lifecycle forwards in onPause, onResume and
        // onDestroy use it.
        buildAR();

        // Kamera für die ArchitectView und Speicher für Screenshots nacheinander anfragen
        permissionHandler = new PermissionHandler(this);
        // Order matters: PermissionHandler uses the insertion index as request code, so camera is
        // asked as code 0 and storage as code 1.
        permissionHandler.addRequest(Manifest.permission.CAMERA);
        permissionHandler.addRequest(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionHandler.requestPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets PermissionHandler start the next queued request once this one is
        // answered.
        permissionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /*
       Beim lebenszyklusvollzug einer Activity, muss die interne ArchitectView auch initialisiert werden
     */

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putInt("currentGroup", currentGroup);
        outState.putInt("currentSubGroup", currentSubGroup);

    }

    @Override
    public void onPause(){
        super.onPause();
        // ArchitectView needs the activity's lifecycle calls forwarded to it; onResume and
        // onDestroy do the same.
        architectView.onPause();
    }

    /*
        Bei Wechsel der Oberflächengruppen muss darauf reagiert werden, die Sichtbarkeit der
        Wheel/Clickwheel anzupassen etc.
     */

    public void newGroup(int group){
        // Each branch shows or hides the dial controls and replaces the adapter's list; a group
        // outside 1 to 3 only updates currentGroup.
        currentGroup = group;

        switch (group){
            case 1:
                this.wheel.setVisibility(View.VISIBLE);
                this.wheelBorder.setVisibility(View.VISIBLE);
                this.spinner1.setVisibility(View.VISIBLE);
                this.toggleWheel.setVisibility(View.VISIBLE);

                // The adapter is built first because onDialPositionChanged writes to mAdapter
                // without a null check. Passing zero nicks then reloads the subgroup the dial
                // points at, if it differs, and snaps the dial to that subgroup's middle.
                buildRecyclerView(DatabaseIO.getInstance(this).getAllTexturesOfGroupAndSubgroup(currentGroup,currentSubGroup));
                onDialPositionChanged(wheel.getModel(),0);
                //Kreis zum Ort-sein animieren
                if(wheel.getTranslationX()<0) {
                    this.wheel.animate().translationX(0.0f).setDuration(1000).start();
                    this.wheelBorder.animate().translationX(0.0f).setDuration(1000).start();
                }
                break;


            case 2:
                // Groups 2 and 3 load one fixed subgroup each, 6 and 7, whatever currentSubGroup
                // holds.
                buildRecyclerView(DatabaseIO.getInstance(this).getAllTexturesOfGroupAndSubgroup(2,6));
                this.wheel.setVisibility(View.GONE);
                this.wheelBorder.setVisibility(View.GONE);
                this.spinner1.setVisibility(View.GONE);
                this.toggleWheel.setVisibility(View.GONE);
                break;


            case 3:
                buildRecyclerView(DatabaseIO.getInstance(this).getAllTexturesOfGroupAndSubgroup(3,7));
                this.wheel.setVisibility(View.GONE);
                this.wheelBorder.setVisibility(View.GONE);
                this.spinner1.setVisibility(View.GONE);
                this.toggleWheel.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        architectView.onResume();
        wheel.getModel().addListener(this);
        // Runs on every resume; for groups 1 to 3 the first call is what creates mAdapter, so code
        // that needs the adapter earlier would find it null.
        newGroup(currentGroup);


        // Each position reloads the list for currentGroup and currentSubGroup, unfiltered or with
        // the "fein" or "grob" filter, and does nothing while mAdapter is null.
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long l) {
                switch(pos){
                    //Alle Graphiken dieser Untergruppe in die Recyclerview laden
                    case 0:
                        if (mAdapter != null) {
                            mAdapter.mDataset = DatabaseIO.getInstance(Activity_AR.this).getAllTexturesOfGroupAndSubgroup(currentGroup, currentSubGroup);
                            mAdapter.notifyDataSetChanged();
                        }
                        break;

                    //Alle feinen Allovermuster dabei laden
                    case 1:
                        if (mAdapter != null) {
                            mAdapter.mDataset = DatabaseIO.getInstance(Activity_AR.this).getAllTexturesOfGroupAndSubgroupWithFilter(currentGroup, currentSubGroup, "fein");
                            mAdapter.notifyDataSetChanged();
                        }
                        break;


                    //Alle groben all-over-muster
                    case 2:
                        if (mAdapter != null) {
                            mAdapter.mDataset = DatabaseIO.getInstance(Activity_AR.this).getAllTexturesOfGroupAndSubgroupWithFilter(currentGroup, currentSubGroup, "grob");
                            mAdapter.notifyDataSetChanged();
                        }
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Spinner positions 0 to 2 stand for groups 1 to 3; the guard below makes selecting the
        // group already shown a no-op, so it is not rebuilt twice.
        spinner2.setSelection(currentGroup-1);
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long l) {
                if(currentGroup-1!=pos){
                    newGroup(pos+1);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //Project Window Initialisieren
        final View bottomProjectWindow = findViewById(R.id.bottom_info);
        this.infoBehaviour = BottomSheetBehavior.from(bottomProjectWindow);
        this.infoBehaviour.setHideable(false);

        // Keeps the arrow in step with the sheet: 90 degrees when expanded, 270 when collapsed;
        // other states such as dragging leave it unchanged. toggleUpDown reads these same angles.
        this.infoBehaviour.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                switch(newState){
                    case BottomSheetBehavior.STATE_EXPANDED:
                        findViewById(R.id.toggleUpDown).animate().rotation(90.0f).start();
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        findViewById(R.id.toggleUpDown).animate().rotation(270.0f).start();
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });

        // The collapsed height is 40 dp in pixels, and the sheet opens expanded on each resume.
        setPeekHeight(40);
        this.infoBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);

    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        architectView.onDestroy();
    }


    /*
        Initialisiere die ArchitectView und setzt auf Listener
     */
    private void buildAR(){
        architectView = findViewById( R.id.architectView );
        // ArchitectView is started in this order: onCreate with the configuration, listener
        // registration, onPostCreate, then loading the world page. The key comes from string
        // resources.
        final StartupConfiguration config = new StartupConfiguration(getString(R.string.evvivoKey), 2);

        architectView.onCreate( config );
        ARWorld arWorld = new ARWorld(this);

        architectView.registerWorldLoadedListener(arWorld);
        architectView.registerUrlListener(arWorld);

        architectView.onPostCreate();

        try{
            // A failed load is only printed and the activity carries on.
            architectView.load("index.html");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Maps the dial position to one of six subgroups, reloads the list of group 1 when the
     * subgroup changes, then snaps the dial to that subgroup's middle. Positions above THRESHOLD6
     * or below THRESHOLD1 give subgroup 4; from THRESHOLD1 upward the half-open ranges ending at
     * THRESHOLD2, 3, 4 and 5 give subgroups 3, 2, 1 and 0, and THRESHOLD5 through THRESHOLD6 gives
     * 5. For example a nick equal to THRESHOLD3 gives subgroup 1 and snaps to MIDDLE4.
     * nicksChanged is not read.
     */
    @Override
    public void onDialPositionChanged(WheelModel sender, int nicksChanged) {

        //alle sechs Orte mit bestimmten Punkten mappen und in Datenbank abrufen
        if(sender.getCurrentNick()>Constants.THRESHOLD6 || sender.getCurrentNick()<Constants.THRESHOLD1){
            // Each inequality check skips the database query and list refresh while the dial stays
            // in the subgroup already shown.
            if(currentSubGroup!=4){
                currentSubGroup=4;
                mAdapter.mDataset=DatabaseIO.getInstance(Activity_AR.this).getAllTexturesOfGroupAndSubgroup(1,currentSubGroup);
                mAdapter.notifyDataSetChanged();
            }
        }
        else if(sender.getCurrentNick()>=Constants.THRESHOLD1){
            if(sender.getCurrentNick()<Constants.THRESHOLD2){
                if(currentSubGroup!=3){
                    currentSubGroup=3;
                    mAdapter.mDataset=DatabaseIO.getInstance(Activity_AR.this).getAllTexturesOfGroupAndSubgroup(1,currentSubGroup);
                    mAdapter.notifyDataSetChanged();
                }
            }
            else if(sender.getCurrentNick()<Constants.THRESHOLD3){
                if(currentSubGroup!=2){
                    currentSubGroup=2;
                    mAdapter.mDataset=DatabaseIO.getInstance(Activity_AR.this).getAllTexturesOfGroupAndSubgroup(1,currentSubGroup);
                    mAdapter.notifyDataSetChanged();
                }
            }
            else if(sender.getCurrentNick()<Constants.THRESHOLD4){
                if(currentSubGroup!=1){
                    currentSubGroup=1;
                    mAdapter.mDataset=DatabaseIO.getInstance(Activity_AR.this).getAllTexturesOfGroupAndSubgroup(1,currentSubGroup);
                    mAdapter.notifyDataSetChanged();
                }
            }
            else if(sender.getCurrentNick()<Constants.THRESHOLD5){
                if(currentSubGroup!=0){
                    currentSubGroup=0;
                    mAdapter.mDataset=DatabaseIO.getInstance(Activity_AR.this).getAllTexturesOfGroupAndSubgroup(1,currentSubGroup);
                    mAdapter.notifyDataSetChanged();
                }
            }
            else{
                if(currentSubGroup!=5){
                    currentSubGroup=5;
                    mAdapter.mDataset=DatabaseIO.getInstance(Activity_AR.this).getAllTexturesOfGroupAndSubgroup(1,currentSubGroup);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }

        // Rad auf die Mitte des gewählten Ortes einrasten
        switch (currentSubGroup){
            // A plain field write, so it notifies no listener and cannot re-enter this method.
            case 3:
                sender.currentNick = Constants.MIDDLE2;
                break;
            case 2:
                sender.currentNick = Constants.MIDDLE3;
                break;
            case 1:
                sender.currentNick = Constants.MIDDLE4;
                break;
            case 0:
                sender.currentNick = Constants.MIDDLE5;
                break;
            case 5:
                sender.currentNick = Constants.MIDDLE6;
                break;
            case 4:
                sender.currentNick = Constants.MIDDLE1;
                break;

        }

    }

    /*
        Helferfunktion um das bottomSheet richtig zu positionieren
     */

    private void setPeekHeight(int peekHeightDp) {
        // determine the screen density to calculate the correct peek height
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final float logicalDensity = displayMetrics.density;
        // Example: at density 2.625, 40 dp gives 105 px; rounding up keeps a fractional result
        // such as 25 dp at 1.5, which is 37.5, from dropping to 37.
        final int peekHeightPx = (int) Math.ceil(peekHeightDp * logicalDensity);
        this.infoBehaviour.setPeekHeight(peekHeightPx);
    }


    /*
        Erzeuge einen Recycler View zur Horizontalen auswahl der Graphiken
     */

    private void buildRecyclerView(ArrayList<Texture> list){
        // The old previews are recycled and the old list cleared before the swap, so the list
        // passed in must be a different object from the current dataset. The adapter and layout
        // manager are created only on the first call.
        if(mAdapter!=null) {
            for (Texture t : mAdapter.mDataset) {
                if (t.getPreview() != null)
                    t.getPreview().recycle();
            }
            mAdapter.mDataset.clear();
            mAdapter.mDataset = list;
            mAdapter.notifyDataSetChanged();
        }
        else {
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

            // init mAdapter, wenn momentan nicht definiert
            mRecyclerView.setLayoutManager(mLayoutManager);
            mAdapter = new Horizontal_Chooser_Adapter(list, this);
            mRecyclerView.setAdapter(mAdapter);
        }
    }


    /*
        Bild in der AR-Welt per Javascript austauschen
     */
    public void swapImage(String file){
        // Textures are addressed by group folder: group 2 and file a.png call swapImage("2/a.png")
        // in the world's JavaScript.
        String path = currentGroup+"/"+file;
        architectView.callJavascript("swapImage(\"" + path + "\");");
    }

    /*
        Rechnet dp in Pixel um
     */
    int calculatePixelFromDP(int dp){
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final float logicalDensity = displayMetrics.density;
        // Same conversion as setPeekHeight: 500 dp at density 2.625 is 1312.5, rounded up to 1313
        // px.
        return (int) Math.ceil(dp * logicalDensity);
    }

    /*
        Taste um die Wheel plus Rahmen ein und auszuschalten
     */
    public void toggleCircleOnOff(View view){
        ToggleButton button = (ToggleButton)view;
        if(button.isChecked()){
            // A negative translation moves the wheel off to the left. newGroup checks for exactly
            // this to slide it back.
            wheel.animate().translationX(-calculatePixelFromDP(500)).setDuration(500).start();
            wheelBorder.animate().translationX(-calculatePixelFromDP(500)).setDuration(500).start();
        }
        else {
            wheel.animate().translationX(0.0f).setDuration(1000).start();
            wheelBorder.animate().translationX(0.0f).setDuration(1000).start();
        }
    }

    /*
        Screenshot aufnehmen
     */
    public void takeScreenshot(View view){
        // The image arrives later in this callback, which writes it as a quality-100 JPEG under
        // Captures in external storage, creating the folder if needed; this needs the storage
        // permission asked for in onCreate.
        architectView.captureScreen(1, new ArchitectView.CaptureScreenCallback () {
            @Override
            public void onScreenCaptured(Bitmap screenCapture) {
                final String path = Environment.getExternalStorageDirectory().toString();
                // Naming by the current time in milliseconds gives each capture its own file
                // unless two land in the same millisecond.
                File file = new File(path+"/Captures/", "screen_"+ new Date().getTime() + ".jpg");

                File fpath = new File(path+"/Captures/");
                if(!fpath.exists())
                fpath.mkdirs();

                try {
                    OutputStream fOutputStream = new FileOutputStream(file);

                    screenCapture.compress(Bitmap.CompressFormat.JPEG, 100, fOutputStream);

                    fOutputStream.flush();
                    fOutputStream.close();

                    // Registers the saved file with the media store so it shows in the gallery;
                    // errors along the write path are only printed.
                    MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), file.getName(), file.getName());

                } catch (FileNotFoundException e) {
                    e.printStackTrace();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        // The dialog does not wait for the capture callback; it is shown as soon as the capture is
        // requested.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle("Screenshot aufgenommen!");

        alertDialogBuilder
                .setMessage("Den Screenshot finden Sie in der Bildergalerie auf dem Ger\u00e4t.")
                .setCancelable(false)
                .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();

    }

    /*
        Release aller Ressourcen und Activity beenden
     */
    public void endActivityAR(View view){
        System.gc();
        // Needs mAdapter, which newGroup creates during onResume. ClickWheel.texture is static.
        // onBackPressed does the same release steps, so keep the two in step.
        for(Texture t: mAdapter.mDataset) {
            if(t.getPreview()!=null)
            t.getPreview().recycle();
        }
        if(wheelBorder!=null)
            wheelBorder.invalidate();
        if(wheel!=null)
            ClickWheel.texture.recycle();
        this.finish();
    }

    @Override
    public void onBackPressed(){
        // Back does not run the default handling: the same bitmap release as endActivityAR runs,
        // then finish closes the activity.
        System.gc();
        for(Texture t: mAdapter.mDataset) {
            if(t.getPreview()!=null)
                t.getPreview().recycle();
        }
        if(wheelBorder!=null)
            wheelBorder.invalidate();
        if(wheel!=null)
            ClickWheel.texture.recycle();
        this.finish();
    }



    /*
        Infomap up und down toggle
     */
    public void toggleUpDown(View view){
        // The arrow's angle is read as the sheet state: 90 means expanded, so a tap collapses the
        // sheet, and any other angle expands it.
        if(view.getRotation()==90.0f) {
            view.animate().rotation(270.0f).start();
            infoBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        else {
            view.animate().rotation(90.0f).start();
            infoBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
        }

    }

}
