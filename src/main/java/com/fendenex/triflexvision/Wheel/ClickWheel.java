package com.fendenex.triflexvision.Wheel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fendenex.triflexvision.R;

/*
   Klickrad: zeigt die Textur in der Stellung des Modells. Ziehen um die Mitte dreht das Modell um
   den überstrichenen Winkel.
 */
public class ClickWheel extends View {

    // Graphik des Rads; wird beim Beenden der Activity recycelt
    public static Bitmap texture;

    private WheelModel model = new WheelModel();

    // Winkel des Fingers und Stellung des Rads beim Aufsetzen
    private double startAngle;
    private int startNick;

    public ClickWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (texture == null || texture.isRecycled()) {
            texture = BitmapFactory.decodeResource(getResources(), R.drawable.wheel);
        }
    }

    public WheelModel getModel() {
        return model;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.rotate(model.currentNick, getWidth() / 2f, getHeight() / 2f);
        canvas.drawBitmap(texture, null, new Rect(0, 0, getWidth(), getHeight()), null);
        canvas.restore();
    }

    private double angleOf(MotionEvent event) {
        return Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startAngle = angleOf(event);
                startNick = model.currentNick;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Stellung = Stellung beim Aufsetzen + überstrichener Winkel, auf -180..179 Nicks gekürzt
                int target = startNick + (int) Math.round(angleOf(event) - startAngle);
                int nicks = Math.floorMod(target - model.currentNick + 180, 360) - 180;
                if (nicks != 0) {
                    model.rotate(nicks);
                    invalidate();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    // Die Stellung des Rads übersteht das Neuerzeugen der Activity
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable("super", super.onSaveInstanceState());
        state.putInt("currentNick", model.currentNick);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;
        model.currentNick = bundle.getInt("currentNick");
        super.onRestoreInstanceState(bundle.getParcelable("super"));
    }
}
