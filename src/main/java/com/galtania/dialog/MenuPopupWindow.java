/*
 * Builds a full-width popup menu from the menu_item layout and sends clicks on its setting and
 * newold rows to one listener supplied by the caller. The newold row's label is chosen from
 * MainActivity.new_or_old. The window takes focus, has a transparent background and closes when a
 * touch is released above the pop_layout view. The new_old label is held in a static field, so it
 * always points at the label of the most recently built window.
 */
package com.galtania.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galtania.metermate.MainActivity;
import com.galtania.metermate.R;

public class MenuPopupWindow extends PopupWindow {

    private View mMenuView;
    private LinearLayout setting, newold, language;
    public static TextView new_old;

    /**
     * The same listener gets clicks from both rows, so it has to tell them apart by the clicked
     * view.
     */
    public MenuPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //加载布局文件
        mMenuView = inflater.inflate(R.layout.menu_item, null);
        //setting
        setting = (LinearLayout) mMenuView.findViewById(R.id.setting_menu);
        //设置按钮监听
        setting.setOnClickListener(itemsOnClick);


        newold = (LinearLayout) mMenuView.findViewById(R.id.newold);
        //设置按钮监听
        newold.setOnClickListener(itemsOnClick);
        new_old = (TextView) mMenuView.findViewById(R.id.new_old);
        // A new_or_old value of 1 shows the old_version string, and any other value shows
        // new_version.
        if (MainActivity.new_or_old==1) {
            new_old.setText(context.getResources().getString(R.string.old_version));
        } else {
            new_old.setText(context.getString(R.string.new_version));
        }



        //设置视图
        this.setContentView(mMenuView);


        //设置弹出窗口的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗口的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗口可获得焦点
        this.setFocusable(true);
        this.setTouchable(true);

        this.setAnimationStyle(R.style.PopupAnimation);

        //实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);

        //设置弹出窗口的背景
        this.setBackgroundDrawable(dw);

        //点击弹出布局上方的区域时关闭窗口
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // getTop gives pop_layout's offset inside mMenuView. This is the same frame as
                // event.getY, because the listener is attached to mMenuView.
                final int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                final int y = (int) event.getY();

                // Only the release is checked, so a drag that ends above the menu also closes it.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true marks touches that reach the content view itself as handled.
                return true;
            }
        });
    }


}
