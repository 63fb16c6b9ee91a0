/*
 * Stores documents and their meter readings in SQLite through one database handle opened in the
 * constructor and shared by every method. Documents live in the document table; readings live in
 * meterdata and point back to their document through did. Methods returning a Cursor leave closing
 * it to the caller, while the single-row lookups close theirs. allInsert writes a batch in one
 * transaction and closes the shared handle when it finishes.
 */
package com.galtania.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.galtania.dao.DocumentDao;
import com.galtania.dao.MeterDataDao;
import com.galtania.domain.Document;
import com.galtania.domain.MeterDate;
import com.galtania.utils.DBOpenHelper;

import java.util.List;

/**
 * 数据库操作类
 */

public class MeterMateService extends DBOpenHelper implements DocumentDao,
		MeterDataDao {

	/**
	 * This handle serves reads and writes alike; closeDatabase and allInsert close it.
	 */
	private SQLiteDatabase readableDatabase = null;

	public MeterMateService(Context context) {
		super(context);
		readableDatabase = getReadableDatabase();
	}

	// 以下是DocumentDao实现
	@Override
	public void insertDocument(Document document) {
		readableDatabase
				.execSQL(
						"INSERT INTO document (file_type, file_title, file_time, remarks,position) values (?,?,?,?,?) ",
						new Object[] { document.getFile_type(),
								document.getFile_title(),
								document.getFile_time(), document.getRemarks(),
								document.getPosition() });
	}

	@Override
	public void deleteDocument(Integer id) {
		readableDatabase.execSQL("DELETE FROM document WHERE _id=?",
				new Object[] { id });
	}

	/**
	 * Only remarks and position change; file type, title and time keep their stored values.
	 */
	@Override
	public void modifiyDocument(Document ci) {
		// ci包含id，remarks，position
		readableDatabase.execSQL(
				"UPDATE document SET remarks=?,position=? where _id=?",
				new Object[] { ci.getRemarks(), ci.getPosition(), ci.getId() });

	}

	@Override
	public Cursor getAllDocument() {
		// Rows come back highest position first, and the caller owns and must close the returned
		// cursor.
		return readableDatabase.rawQuery(
				"SELECT * FROM document ORDER BY position desc", null);
	}

	@Override
	public Document getDocument(Integer id) {
		Document document = null;
		Cursor cursor = readableDatabase.rawQuery(
				"SELECT * FROM document WHERE _id=?",
				new String[] { id.toString() });
		// If no row matches, document stays null and that is what the caller receives.
		if (cursor.moveToFirst()) {
			int did = cursor.getInt(cursor.getColumnIndex("_id"));
			String file_type = cursor.getString(cursor
					.getColumnIndex("file_type"));
			String file_title = cursor.getString(cursor
					.getColumnIndex("file_title"));
			String file_time = cursor.getString(cursor
					.getColumnIndex("file_time"));
			String remarks = cursor.getString(cursor.getColumnIndex("remarks"));
			int position = cursor.getInt(cursor.getColumnIndex("position"));

			document = new Document(did, file_type, file_title, file_time,
					remarks, position);
		}
		cursor.close();

		return document;

	}

	@Override
	public Document getTopDocument() {
		// The NOT EXISTS subquery keeps the row that no other row beats on _id, i.e. the largest
		// _id; an empty table yields null.
		Document document = null;
		// 取_id最大的一条记录
		Cursor cursor = readableDatabase.rawQuery(
				"select * from document t1 where not exists (select 1 from document where _id > t1._id)",
				null);
		if (cursor.moveToFirst()) {
			int did = cursor.getInt(cursor.getColumnIndex("_id"));
			String file_type = cursor.getString(cursor
					.getColumnIndex("file_type"));
			String file_title = cursor.getString(cursor
					.getColumnIndex("file_title"));
			String file_time = cursor.getString(cursor
					.getColumnIndex("file_time"));
			String remarks = cursor.getString(cursor.getColumnIndex("remarks"));
			int position = cursor.getInt(cursor.getColumnIndex("position"));

			document = new Document(did, file_type, file_title, file_time,
					remarks, position);
		}
		cursor.close();

		return document;
	}

	@Override
	public Cursor getDownPostion(Integer id) {

		// Rows qualify when position is strictly greater than the given value; it is compared
		// against position, not _id.
		return readableDatabase.rawQuery(
				"SELECT * FROM document where position >? ORDER BY position desc",
				new String[] { id.toString() });

	}

	@Override
	public Cursor getBetweenPostion(Integer sid, Integer bid) {
		// BETWEEN is inclusive at both ends and needs sid <= bid; reversed bounds match nothing.
		return readableDatabase
				.rawQuery(
						"SELECT * FROM document where position between ? and ? ORDER BY position desc",
						new String[] { sid.toString(), bid.toString() });
	}

	public void closeDatabase() {
		if (readableDatabase != null) {
			readableDatabase.close();
		}
	}

	// 以下是Meterdata实现
	@Override
	public void insertMeterdata(MeterDate meterDate) {
		readableDatabase
				.execSQL(
						"INSERT INTO meterdata (TIME, TEM, HUM, DEW,BOOL,OU,did) values (?,?,?,?,?,?,?) ",
						new Object[] { meterDate.getTime(),
								meterDate.getTem(), meterDate.getHum(),
								meterDate.getDew(), meterDate.getBool(),
								meterDate.getOu(), meterDate.getDid() });
	}

	public boolean allInsert(final List<MeterDate> relDates, Document document) {
		if (readableDatabase != null && relDates != null
				&& relDates.size() >= 0) {
			SQLiteStatement state = null;
			try {

				String sql = "INSERT INTO meterdata (TIME, TEM, HUM, DEW,BOOL,OU,did) values (?,?,?,?,?,?,?)";
				// One compiled statement is rebound for each row, so the SQL is parsed only once
				// per batch.
				state = readableDatabase.compileStatement(sql);

				readableDatabase.beginTransaction(); // 手动设置开始事务

				for (MeterDate outputData : relDates) {
					// 循环添加数据
					state.bindString(1, outputData.getTime());
					state.bindDouble(2, outputData.getTem());
					state.bindDouble(3, outputData.getHum());
					state.bindDouble(4, outputData.getDew());
					state.bindDouble(5, outputData.getBool());
					state.bindDouble(6, outputData.getOu());
					// Every row is tied to the same document, so the document must already be
					// stored and carry its _id.
					state.bindLong(7, document.getId());
					long id = state.executeInsert();
					// executeInsert returns -1 on failure. Returning here skips
					// setTransactionSuccessful, so endTransaction in finally rolls back every row
					// of the batch.
					if (id < 0) {
						return false;
					}

				}
				readableDatabase.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
				return true;

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				// This runs on every path: it closes the statement, ends the transaction
				// (committing only if marked successful) and also closes the shared handle.
				try {
					if (state != null) {
						state.close();
					}
					if (readableDatabase != null) {
						readableDatabase.endTransaction(); // 处理完成
						readableDatabase.close();
					}
				} catch (Exception e) {
					e.printStackTrace();

				}
			}

		}
		return false;
	}

	@Override
	public void deleteMeterdata(Integer id) {
		// The id is matched against did, so this removes all readings of one document rather than
		// a single row.
		readableDatabase.execSQL("DELETE FROM meterdata where did = ? ",
				new Object[] { id });

	}

	@Override
	public Cursor getAllMeterdata(Integer id) {
		// Returns every reading of one document via did; the caller must close the cursor.
		return readableDatabase.rawQuery(
				"SELECT * FROM meterdata where did=?",
				new String[] { id.toString() });
	}

}
