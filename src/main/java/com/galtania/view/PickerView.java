/*
 * Custom View that draws up to seven strings around the selected index and tracks a vertical drag
 * offset. Moves change selected whenever the offset passes half an item height, keeping the
 * leftover offset for drawing; release resets the offset and reports the selected string.
 */
package com.galtania.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical scroll picker: the item in the middle is the selected one, a drag moves the list and,
 * on release, the item nearest the middle becomes selected and is reported to the listener.
 */
public class PickerView extends View {

    public interface onSelectListener {
        void onSelect(String text);
    }

    private List<String> data = new ArrayList<>();
    private int selected;
    private float offset;
    private float lastY;
    private onSelectListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PickerView(Context context) {
        super(context);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<String> data) {
        this.data = data;
        // The new list starts at its first item; offset is left as it was.
        selected = 0;
        invalidate();
    }

    public void setSelected(int index) {
        // Clamped to the list; on an empty list both bounds give 0.
        selected = Math.max(0, Math.min(index, data.size() - 1));
        offset = 0;
        invalidate();
    }

    public void setOnSelectListener(onSelectListener listener) {
        this.listener = listener;
    }

    private float itemHeight() {
        // Five item heights fill the view, so two rows show fully on each side of the middle one.
        return getHeight() / 5f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true for the down event is what makes the view receive the moves that
                // follow.
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // a drag down brings earlier items to the middle
                int steps = Math.round(offset / itemHeight());
                int index = Math.max(0, Math.min(selected - steps, data.size() - 1));
                offset -= (selected - index) * itemHeight();
                selected = index;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                if (listener != null && !data.isEmpty()) {
                    listener.onSelect(data.get(selected));
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = itemHeight();
        float middle = getHeight() / 2f + offset;
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = Math.max(0, selected - 3); i < Math.min(data.size(), selected + 4); i++) {
            float distance = Math.abs(i - selected + offset / h);
            // Text shrinks by 0.15 item heights per row away from the middle: 0.7 at the middle,
            // 0.55 one row away, and never below 0.35.
            paint.setTextSize(h * Math.max(0.35f, 0.7f - 0.15f * distance));
            paint.setColor(i == selected ? Color.rgb(0x66, 0xBB, 0x6A) : Color.LTGRAY);
            // Subtracting half of descent plus ascent moves the baseline so the text is centred
            // vertically on its row.
            float y = middle + (i - selected) * h - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(data.get(i), getWidth() / 2f, y, paint);
        }
    }
}
