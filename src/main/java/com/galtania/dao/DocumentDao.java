/*
 * Declares storage operations for Document records: insert, fetch by id or the top record, cursors
 * over all records or by position, and delete or modify.
 */
package com.galtania.dao;

import android.database.Cursor;

import com.galtania.domain.Document;

public interface DocumentDao {
    void insertDocument(Document document);

    Document getDocument(Integer id);

    Document getTopDocument();

    Cursor getAllDocument();

    Cursor getBetweenPostion(Integer startposition, Integer endposition);

    Cursor getDownPostion(Integer position);

    void deleteDocument(Integer id);

    void modifiyDocument(Document document);
}
