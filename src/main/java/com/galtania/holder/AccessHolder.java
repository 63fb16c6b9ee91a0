/*
 * View holder for one list row that shows a type, a title and a time, and exposes those views to
 * an adapter through getters. As an onStateChangedListener it swaps the row background:
 * kinship_msg_bg when the row is selected, and selector_search_file when it is cleared.
 */
package com.galtania.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtania.dao.onStateChangedListener;
import com.galtania.metermate.R;

public class AccessHolder extends RecyclerView.ViewHolder implements onStateChangedListener{
    private TextView type,file_title,file_time;
    private RelativeLayout relativeLayout;

    public AccessHolder(View view) {
        super(view);
        type= (TextView) view.findViewById(R.id.type);
        file_title= (TextView) view.findViewById(R.id.file_title);
        file_time= (TextView) view.findViewById(R.id.file_time);
        // This is the row container whose background changes with selection. The item layout must
        // contain access_recycler, or both state callbacks hit a null reference.
        relativeLayout = (RelativeLayout) view.findViewById(R.id.access_recycler);
    }

    public TextView getType() {
        return type;
    }

    public TextView getFile_title() {
        return file_title;
    }

    public TextView getFile_time() {
        return file_time;
    }

    public RelativeLayout getRelativeLayout() {
        return relativeLayout;
    }

    @Override
    public void onItemSelected() {
        relativeLayout.setBackgroundResource(R.drawable.kinship_msg_bg);
    }

    @Override
    public void onItemClear() {
        relativeLayout.setBackgroundResource(R.drawable.selector_search_file);
    }
}
