/*
 * Shows a list of Day objects in a RecyclerView. Each row is inflated from the item layout, and
 * its holder keeps the card and two text views. Binding only copies the date and value strings for
 * the position. The list is kept by reference, so the count and contents follow the list the
 * caller passed in.
 */
package com.bellavo.calculadorauf;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class RVAdapter extends RecyclerView.Adapter<RVAdapter.DayViewHolder> {

    List<Day> days;

    RVAdapter(List<Day> days){
        this.days = days;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item, viewGroup, false);
        return new DayViewHolder(v);
    }

    @Override
    public void onBindViewHolder(DayViewHolder holder, int i) {
        // The holder's date and value fields point at the person_name and person_age views, so
        // those views show the Day's strings.
        holder.date.setText(days.get(i).date);
        holder.value.setText(days.get(i).value);
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    public static class DayViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView date;
        TextView value;

        DayViewHolder(View itemView) {
            super(itemView);
            cv = (CardView)itemView.findViewById(R.id.cv);
            date = (TextView)itemView.findViewById(R.id.person_name);
            value = (TextView)itemView.findViewById(R.id.person_age);
        }
    }
}
