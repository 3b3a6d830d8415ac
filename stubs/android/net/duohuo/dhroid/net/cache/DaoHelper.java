// Replacement for part of the dhroid library: the app's OrmLite database helper.
package net.duohuo.dhroid.net.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import net.duohuo.dhroid.Const;

import java.sql.SQLException;

public class DaoHelper extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = "dhroid.db";

	public DaoHelper(Context context) {
		super(context, DATABASE_NAME, null, Const.DATABASE_VERSION);
	}

	// Tables are made for each bean class when its Dao is first asked for.
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
	}

	@Override
	public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws SQLException {
		TableUtils.createTableIfNotExists(getConnectionSource(), clazz);
		return super.getDao(clazz);
	}
}
