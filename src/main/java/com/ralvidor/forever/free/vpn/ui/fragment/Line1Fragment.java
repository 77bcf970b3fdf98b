/*
 * Lists regions in a RecyclerView backed by LineAdapter2. A ping run starts from position 0 both
 * when the view is built and whenever setData brings new data. A tap stores the region in
 * Constant.selectLine, posts a SELECT_LINE ClassEvent carrying the region's name, and finishes the
 * host activity.
 */
package com.ralvidor.forever.free.vpn.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvidor.forever.free.vpn.R;
import com.ralvidor.forever.free.vpn.adapter.LineAdapter2;
import com.ralvidor.forever.free.vpn.base.ClassEvent;
import com.ralvidor.forever.free.vpn.base.Constant;
import com.ralvidor.forever.free.vpn.bean.BeanParentLine;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * A tab of the line screen (the VIP regions): lists its regions with their delays; picking one
 * selects it and closes the screen.
 */
public class Line1Fragment extends Fragment {
    /**
     * The list starts empty so onCreateView can build the adapter even when setData has not run
     * yet.
     */
    private List<BeanParentLine> data = new ArrayList<>();
    private LineAdapter2 adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_line, container, false);
        adapter = new LineAdapter2(data);
        adapter.setActivity(requireActivity());
        adapter.setItemClickListener(this::select);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // This covers the list as it stands at view creation; setData starts another run for data
        // that arrives later.
        adapter.beginPing(0);
        return recyclerView;
    }

    /** May come before the view exists: the list is kept and shown when it does. */
    public void setData(List<BeanParentLine> lines) {
        data = lines;
        if (adapter != null) {
            adapter.setData(lines);
            adapter.beginPing(0);
        }
    }

    private void select(BeanParentLine line) {
        // Constant.selectLine is set before the event is posted, so SELECT_LINE subscribers can
        // read the whole region even though the event carries only its name.
        Constant.selectLine = line;
        ClassEvent event = new ClassEvent(ClassEvent.EventType.SELECT_LINE);
        event.attr = line.getArrName();
        EventBus.getDefault().post(event);
        // Finishing comes after the post, so main-thread subscribers handle the selection before
        // the screen closes.
        requireActivity().finish();
    }
}
