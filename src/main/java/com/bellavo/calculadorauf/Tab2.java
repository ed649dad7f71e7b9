/*
 * Lists the UF value for each day of a fixed month in a RecyclerView. onViewCreated sets up a
 * vertical list with dividers. initializeData then builds one Day row per date from values held by
 * the CurrencyApp activity, and initializeAdapter hands that list to an RVAdapter. The data must
 * be built before the adapter is created, and rows reflect only what the activity holds when the
 * view is created.
 */
package com.bellavo.calculadorauf;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Tab2 extends Fragment {

    CurrencyApp ca;
    private RecyclerView rv;
    private List<Day> days;
    private View myFragmentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myFragmentView = inflater.inflate(R.layout.tab_2, container, false);
        return myFragmentView;
    }

    // Tasks to do when rv's view has been created
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        ca = (CurrencyApp)getActivity();
        rv=(RecyclerView)myFragmentView.findViewById(R.id.rv);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(llm);
        // Tells RecyclerView that item changes never alter its own size, so it can skip full
        // relayouts.
        rv.setHasFixedSize(true);
        rv.addItemDecoration(new SimpleDividerItemDecoration(ca.getApplicationContext()));

        initializeData();
        initializeAdapter();
    }

    /**
     * Initialize date adapter with potentially available data
     */
    private void initializeData() {
        days = new ArrayList<>(); // TODO: Think about preallocating memory here
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date start_date = sdf.parse("2015-07-01");
            Date end_date = sdf.parse("2015-07-31");

            Calendar start = Calendar.getInstance();
            start.setTime(start_date);
            Calendar end = Calendar.getInstance();
            end.setTime(end_date);

            // The range includes end_date: 31 rows.
            while(!start.after(end)) {
                Date iterated_date = start.getTime();
                BigDecimal value = ca.getUFValueForDate(iterated_date);
                Day d = new Day(sdf.format(iterated_date),"$ " +
                        CurrencyAppHelper.getFormatted(value,false));
                days.add(d);
                start.add(Calendar.DATE, 1);
            }
        } catch (Exception e) {
        }
    }

    private void initializeAdapter(){
        RVAdapter adapter = new RVAdapter(days);
        rv.setAdapter(adapter);
    }
}
