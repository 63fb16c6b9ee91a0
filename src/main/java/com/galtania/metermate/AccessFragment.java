/*
 * Shows the stored documents in a RecyclerView and keeps their stored positions in step with what
 * the user does. The list, its adapter, the empty label and the context are static, so GetData can
 * run without a fragment instance, and the adapter, which reads files on every call, sees whatever
 * list GetData last built. Each change writes to the database first, then GetData rebuilds files
 * from it, then the adapter is told what changed.
 */
package com.galtania.metermate;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtania.dao.OnItemClickLitener;
import com.galtania.dao.onStateChangedListener;
import com.galtania.domain.Document;
import com.galtania.holder.AccessHolder;
import com.galtania.service.MeterMateService;

import java.util.ArrayList;
import java.util.List;

/**
 * The Documents page: saved documents by position, newest first. A tap opens the document, a long
 * press offers to delete it, and a drag reorders the list.
 */
public class AccessFragment extends Fragment implements OnItemClickLitener {
    public static TextView access_file;
    public static RecyclerView.Adapter<AccessHolder> accessAdapter;
    public static List<Document> files = new ArrayList<>();
    private static Context context;
    /** The long press that starts a drag also asks to delete; moving the row withdraws the question. */
    private AlertDialog deleteDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_access, container, false);
        // The application context rather than the activity's, so the static field holds no
        // activity once it is gone.
        context = v.getContext().getApplicationContext();
        access_file = (TextView) v.findViewById(R.id.access_file);
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.access_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(v.getContext()));
        accessAdapter = new RecyclerView.Adapter<AccessHolder>() {
            @Override
            public AccessHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new AccessHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.access_item, parent, false));
            }

            @Override
            public void onBindViewHolder(final AccessHolder holder, int position) {
                Document document = files.get(position);
                holder.getType().setText(document.getFile_type());
                holder.getFile_title().setText(document.getFile_title());
                holder.getFile_time().setText(document.getFile_time());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getAdapterPosition is read at tap time, not captured at bind time, so a
                        // row that has since been dragged still opens the document now at its
                        // index.
                        onItemClick(view, holder.getAdapterPosition());
                    }
                });
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        onItemLongClick(view, holder.getAdapterPosition());
                        return true;
                    }
                });
            }

            @Override
            public int getItemCount() {
                return files.size();
            }
        };
        recyclerView.setAdapter(accessAdapter);
        // Rows can be dragged up or down; no swipe directions are given, so onSwiped has nothing
        // to do.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                // Runs each time the dragged row passes another row, so one long drag can become
                // several moves, each stored at once.
                move(from.getAdapterPosition(), to.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                // Holders that implement onStateChangedListener hear when a drag picks them up
                // and, in clearView, when it ends.
                if (viewHolder instanceof onStateChangedListener) {
                    ((onStateChangedListener) viewHolder).onItemSelected();
                }
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                ((onStateChangedListener) viewHolder).onItemClear();
            }
        }).attachToRecyclerView(recyclerView);
        // Data is loaded before showEmpty reads it, so the label reflects the database each time
        // the view is created.
        GetData();
        showEmpty();
        return v;
    }

    private static void showEmpty() {
        access_file.setText(files.isEmpty() ? context.getString(R.string.nodata) : "");
    }

    /**
     * Reloads files from the database, highest position first. It touches no view, so it may run
     * off the UI thread.
     */
    public static void GetData() {
        MeterMateService service = new MeterMateService(context);
        // files is replaced, not refilled; because the adapter reads the static field on each
        // call, it sees the new list once notified.
        files = readDocuments(service.getAllDocument());
        service.closeDatabase();
    }

    private static List<Document> readDocuments(Cursor cursor) {
        List<Document> documents = new ArrayList<>();
        // Walks the whole cursor and closes it, so callers must not use the cursor afterwards; an
        // empty cursor gives an empty list.
        while (cursor.moveToNext()) {
            documents.add(new Document(cursor.getInt(cursor.getColumnIndex("_id")),
                    cursor.getString(cursor.getColumnIndex("file_type")),
                    cursor.getString(cursor.getColumnIndex("file_title")),
                    cursor.getString(cursor.getColumnIndex("file_time")),
                    cursor.getString(cursor.getColumnIndex("remarks")),
                    cursor.getInt(cursor.getColumnIndex("position"))));
        }
        cursor.close();
        return documents;
    }

    @Override
    public void onItemClick(View view, int position) {
        Document document = files.get(position);
        Intent intent = new Intent(getActivity(), FileActivity.class);
        intent.putExtra("file_title", document.getFile_title());
        intent.putExtra("file_time", document.getFile_time());
        intent.putExtra("remarks", document.getRemarks());
        // FileActivity gets the row id as did, alongside the fields it shows.
        intent.putExtra("did", document.getId());
        intent.putExtra("type", document.getFile_type());
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(View view, final int position) {
        deleteDialog = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.prompt))
                .setMessage(getString(R.string.delete_document))
                .setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // position is the index at the time of the long press; files.get only runs
                        // when the positive button is tapped.
                        delete(files.get(position));
                    }
                }).show();
    }

    /**
     * Deletes the document and its readings; every document above it moves down one position.
     */
    private void delete(Document document) {
        // Worked case: with A, B and C at positions 0, 1 and 2, deleting B removes it and its
        // readings, and C, returned by getDownPostion(1), drops to 1, leaving positions 0 and 1
        // with no gap.
        MeterMateService service = new MeterMateService(context);
        service.deleteDocument(document.getId());
        service.deleteMeterdata(document.getId());
        for (Document above : readDocuments(service.getDownPostion(document.getPosition()))) {
            above.setPosition(above.getPosition() - 1);
            service.modifiyDocument(above);
        }
        service.closeDatabase();
        // The database has changed, so files is reloaded before the whole list is redrawn and the
        // empty label is updated.
        GetData();
        accessAdapter.notifyDataSetChanged();
        showEmpty();
    }

    /**
     * The dragged document takes the position of the one it is dropped on; those between shift by
     * one toward the place it left.
     */
    private void move(int from, int to) {
        if (deleteDialog != null) {
            deleteDialog.dismiss();
        }
        // from and to are list indexes; start and end are the stored positions at those indexes,
        // which differ because the list is sorted highest position first.
        int id = files.get(from).getId();
        int start = files.get(from).getPosition();
        int end = files.get(to).getPosition();
        MeterMateService service = new MeterMateService(context);
        // Worked case: files is C(2), B(1), A(0), and dragging C onto B gives start 2 and end 1;
        // with B and C returned for 1 to 2, C gets 1 and B, since start > end, gets 1 + 1 = 2.
        // Passing A next gives start 1 and end 0, so C gets 0 and A gets 1.
        for (Document document : readDocuments(service.getBetweenPostion(Math.min(start, end), Math.max(start, end)))) {
            if (document.getId() == id) {
                document.setPosition(end);
            } else {
                document.setPosition(document.getPosition() + (start > end ? 1 : -1));
            }
            service.modifiyDocument(document);
        }
        service.closeDatabase();
        // Reloading first means the next onMove reads the new positions; notifyItemMoved, rather
        // than a full redraw, keeps the dragged row's view under the finger.
        GetData();
        accessAdapter.notifyItemMoved(from, to);
    }
}
