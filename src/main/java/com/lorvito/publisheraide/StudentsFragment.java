/*
 * Shows a form and a list for student records in the STD table of DatabaseHelperj. onCreateView
 * inflates the layout, binds the RecyclerView to an adapter over the shared field list, opens the
 * helper, and then fills list from the table through getDataFromSQLite. That order is required,
 * because getDataFromSQLite needs both the adapter and myDb. Tapping a row copies its values into
 * the form. Add inserts a row and appends it to list, while Edit and Delete write to the table by
 * the ID in idInput, reload list and then run a fragment transaction on the container.
 */
package com.lorvito.publisheraide;

import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import database.DatabaseHelperj;

import dialogs.StudentsCostomRecyclerViewAdapter;

import java.util.ArrayList;

/**
 * Form and list for the STD table. The RecyclerView shows the in-memory list, and idInput holds
 * the ID that Edit and Delete act on.
 */
public class StudentsFragment extends Fragment {

    /**
     * Created in onCreateView. Every button handler and getDataFromSQLite use it, so none of them
     * may run before onCreateView.
     */
    DatabaseHelperj myDb;
    private StudentsCostomRecyclerViewAdapter costomRecyclerViewAdapter;
    /**
     * The adapter holds this same object. It is only cleared, refilled or appended in place and
     * never reassigned, so the adapter and the fragment keep seeing one list.
     */
    ArrayList<SQLitePOJO> list;
    /**
     * Holds the record that the latest Add built. Each Add overwrites it.
     */
    SQLitePOJO pojo;

    public static StudentsFragment newInstance() {
        return new StudentsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_students, container, false);
        final EditText nameInput, locationInput, genderInput, notesInput, idInput ;
        final RecyclerView recyclerView;
        Button btnAddData, btnDeleteData, btnEditData ;

        nameInput = root.findViewById(R.id.stdedit1);
        locationInput = root.findViewById(R.id.stdedit2);
        genderInput = root.findViewById(R.id.stdedit3);
        notesInput = root.findViewById(R.id.stdedit4);
        idInput = root.findViewById(R.id.stdedit5);
        recyclerView = root.findViewById(R.id.recyclerViewStudent);

        btnAddData = root.findViewById(R.id.btnAddData);
        btnEditData = root.findViewById(R.id.btnEditData);
        btnDeleteData = root.findViewById(R.id.btnDeleteData);

        // Created before the adapter, which is constructed around this instance.
        list = new ArrayList<>();
        costomRecyclerViewAdapter = new StudentsCostomRecyclerViewAdapter(list, getContext());

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        // The divider follows the layout manager's orientation, which is vertical for a
        // LinearLayoutManager built with only a context.
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                ((LinearLayoutManager) layoutManager).getOrientation());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(itemDecoration);

        recyclerView.isNestedScrollingEnabled();
        recyclerView.isFocusable();
        recyclerView.invalidate();
        recyclerView.setAdapter(costomRecyclerViewAdapter);


        // Created only after the adapter exists, because the next call reads the table and
        // notifies that adapter.
        myDb = new DatabaseHelperj(getContext());

        getDataFromSQLite();


        // Tapping a row fills the form from the in-memory list, not from the table. The values
        // shown are those from the last reload or Add.
        costomRecyclerViewAdapter.setOnItemClickListener(new StudentsCostomRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The catch covers a position outside list, which leaves the form unchanged. The
                // item is still notified as changed afterwards.
                try{
                    SQLitePOJO sqLitePOJO = list.get(position);
                    int id = sqLitePOJO.getId();
                    String name = sqLitePOJO.getName();
                    String location = sqLitePOJO.getLocation();
                    String gender = sqLitePOJO.getGender();
                    String notes = sqLitePOJO.getNotes();

                    // Putting the ID in idInput is what lets Edit and Delete target this row.
                    idInput.setText(String.valueOf(id));
                    nameInput.setText(name);
                    locationInput.setText(location);
                    genderInput.setText(gender);
                    notesInput.setText(notes);

                }catch (IndexOutOfBoundsException e){
                    e.printStackTrace();
                }
                costomRecyclerViewAdapter.notifyItemChanged(position);
            }
        });


        btnAddData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameInput.getText().toString();
                String location = locationInput.getText().toString();
                String gender = genderInput.getText().toString();
                String notes = notesInput.getText().toString();

                // Each of the four fields is required, and they are checked in order from Name to
                // Notes. The first empty one shows its toast and stops. For example, Name "Ann"
                // with an empty Location gives "Please enter Location", and nothing is written.
                if(TextUtils.isEmpty(name)){
                    Toast.makeText(getContext(), "Please enter Name", Toast.LENGTH_LONG).show();
                    return;
                }else if(TextUtils.isEmpty(location)){
                    Toast.makeText(getContext(), "Please enter Location", Toast.LENGTH_LONG).show();
                    return;
                }else if(TextUtils.isEmpty(gender)){
                    Toast.makeText(getContext(), "Please enter Gender", Toast.LENGTH_LONG).show();
                    return;
                }else if(TextUtils.isEmpty(notes)){
                    Toast.makeText(getContext(), "Please enter Notes", Toast.LENGTH_LONG).show();
                    return;
                }
                try{
                    try{
                        // This is read before insertData, which calls getMaxID itself and stores
                        // the same value. The in-memory record therefore gets the ID the new row
                        // receives. For example, if the highest stored ID is 4, both are 5.
                        int id = myDb.getMaxID();
                        myDb.insertData(name,location,gender,notes);
                        pojo = new SQLitePOJO();
                        pojo.setId(id);
                        pojo.setName(name);
                        pojo.setLocation(location);
                        pojo.setGender(gender);
                        pojo.setNotes(notes);
                        // The record is appended instead of reloading the list. This keeps the
                        // list in the ascending ID order that getDataFromSQLite uses, because the
                        // new ID is the largest.
                        list.add(list.size(),pojo);
                        costomRecyclerViewAdapter.notifyItemInserted(list.size() - 1);
                    }catch (IndexOutOfBoundsException e){
                        e.printStackTrace();
                    }
                }catch (SQLiteException e){
                    e.printStackTrace();
                    Toast.makeText(getContext(), "Please remove apostrophe (') from your words and retype again", Toast.LENGTH_LONG).show();
                    return;
                }

                Toast.makeText(getContext(), "Data Inserted", Toast.LENGTH_LONG).show();
                nameInput.setText("");
                locationInput.setText("");
                genderInput.setText("");
                notesInput.setText("");
                // Presets idInput to the ID the next insert would get.
                idInput.setText(String.valueOf(myDb.getMaxID()));
            }
        });

        btnEditData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // idInput must hold an integer. Empty or non-numeric text throws
                    // NumberFormatException, caught below, and no update happens. Only Name is
                    // checked for emptiness, so the other columns can be saved empty.
                    int id = Integer.parseInt(idInput.getText().toString());
                    String name = nameInput.getText().toString();
                    String location = locationInput.getText().toString();
                    String gender = genderInput.getText().toString();
                    String notes = notesInput.getText().toString();

                    // Edit checks only Name before writing.
                    if(name.isEmpty()){
                        Toast.makeText(getContext(), "Please enter Name", Toast.LENGTH_LONG).show();
                        return;
                    }else{
                        // Only rows whose ID equals id change. If no row matches, nothing is
                        // written, but the reload and the success toast still follow.
                        myDb.updatedata(id, name, location, gender, notes);
                        // The list items are not edited directly, so the new values appear only
                        // through this reload from the table.
                        getDataFromSQLite();
                        Toast.makeText(getContext(), "Data updated (*_*)", Toast.LENGTH_LONG).show();
                        nameInput.setText("");
                        locationInput.setText("");
                        genderInput.setText("");
                        notesInput.setText("");
                        idInput.setText(String.valueOf(myDb.getMaxID()));
                    }
                }catch(NumberFormatException e){
                    e.printStackTrace();
                }

                // This is reached after a successful update or after a failed parse of idInput.
                // The empty-Name branch returns before it. It requires the fragment to be attached
                // to an activity.
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                StudentsFragment myFragment = StudentsFragment.this;
                myFragment.onDestroy();

                fragmentTransaction.remove(StudentsFragment.this);
                // Replaces the container's content with this same fragment instance and records
                // the change on the back stack.
                fragmentTransaction.replace(container.getId(), myFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        btnDeleteData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    try{
                        // Deletes every STD row with this ID first, then refills the list from
                        // the table, so gaps in the IDs don't matter.
                        int id = Integer.parseInt(idInput.getText().toString());
                        // There is no confirmation step. An ID that matches no row deletes
                        // nothing, and the list is still reloaded.
                        myDb.deleteData(id);
                        getDataFromSQLite();
                        Toast.makeText(getContext(), "Data deleted", Toast.LENGTH_LONG).show();
                        // After the delete, idInput is preset to one more than the highest
                        // remaining ID.
                        idInput.setText(String.valueOf(myDb.getMaxID()));
                        nameInput.setText("");
                        locationInput.setText("");
                        genderInput.setText("");
                        notesInput.setText("");
                    }catch (IndexOutOfBoundsException e){
                        e.printStackTrace();
                    }

                }catch(NumberFormatException e){
                    e.printStackTrace();
                }
                // As with Edit, this transaction runs whether the delete happened or the ID text
                // failed to parse.
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                StudentsFragment myFragment = StudentsFragment.this;
                myFragment.onDestroy();

                fragmentTransaction.remove(StudentsFragment.this);
                fragmentTransaction.replace(container.getId(), myFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        return root;
    }

    /**
     * Clears the list first, so rows removed from the table also disappear from the screen. It
     * then refills the list with every STD row in ascending ID order and redraws all items.
     */
    private void getDataFromSQLite() {
        list.clear();
        list.addAll(myDb.getAllBeneficiary());
        costomRecyclerViewAdapter.notifyDataSetChanged();
    }

}
