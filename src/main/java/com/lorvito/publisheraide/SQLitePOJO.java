/*
 * Plain mutable holder for one student row: each setter stores its value as given and each getter
 * returns it unchecked, so a field never set stays 0 or null.
 */
package com.lorvito.publisheraide;

/**
 * One student of the STD table, as DatabaseHelperj reads it and StudentsFragment shows it.
 */
public class SQLitePOJO {
    private int id;
    /**
     * A text field left null reaches the adapter's string concatenation and shows there as the
     * word null.
     */
    private String name, location, gender, notes;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
