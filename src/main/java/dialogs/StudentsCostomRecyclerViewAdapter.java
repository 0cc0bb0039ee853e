/*
 * Binds a list of SQLitePOJO rows to one TextView per row. onCreateViewHolder inflates
 * student_item, onBindViewHolder writes the row's text and a click handler, and getItemCount reads
 * the list size. The list is held by reference, so a change to it shows only after the adapter is
 * notified. The click handler reads the listener only when tapped, so a listener set after binding
 * still gets taps.
 */
package dialogs;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvito.publisheraide.R;
import com.lorvito.publisheraide.SQLitePOJO;

import java.util.List;

/**
 * Shows one student a row; a tap on a row hands its position to the listener.
 */
public class StudentsCostomRecyclerViewAdapter extends RecyclerView.Adapter<StudentsCostomRecyclerViewAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final List<SQLitePOJO> list;
    private final Context context;
    private OnItemClickListener listener;

    public StudentsCostomRecyclerViewAdapter(List<SQLitePOJO> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The root of student_item must itself be a TextView, or this cast throws.
        return new ViewHolder((TextView) LayoutInflater.from(context).inflate(R.layout.student_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        SQLitePOJO student = list.get(position);
        // A row reads like "4. name (location, gender): notes".
        holder.text.setText(student.getId() + ". " + student.getName() + " (" + student.getLocation() + ", "
                + student.getGender() + "): " + student.getNotes());
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Uses the holder's current adapter position, not the bound one, since rows
                    // can move after binding without a rebind.
                    listener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ViewHolder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
