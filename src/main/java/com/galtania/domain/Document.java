/*
 * Plain holder for one document row; the fields are read through getters, and only position can
 * change after construction.
 */
package com.galtania.domain;

/**
 * One saved document: its type ("Real-Time" or "Storage"), title, date, remarks and list position;
 * its readings are MeterDate rows whose did is this id.
 */
public class Document {
    private int id;
    private String file_type;
    private String file_title;
    private String file_time;
    private String remarks;
    private int position;

    /**
     * Used for a document not yet stored: id keeps its default of 0 until the row is read back
     * through the six-argument constructor.
     */
    public Document(String file_type, String file_title, String file_time, String remarks, int position) {
        this.file_type = file_type;
        this.file_title = file_title;
        this.file_time = file_time;
        this.remarks = remarks;
        this.position = position;
    }

    public Document(int id, String file_type, String file_title, String file_time, String remarks, int position) {
        this(file_type, file_title, file_time, remarks, position);
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getFile_type() {
        return file_type;
    }

    public String getFile_title() {
        return file_title;
    }

    public String getFile_time() {
        return file_time;
    }

    public String getRemarks() {
        return remarks;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Reorder and delete code changes this and then writes the object back, so the stored position
     * matches.
     */
    public void setPosition(int position) {
        this.position = position;
    }
}
