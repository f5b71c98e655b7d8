/*
 * Creates and upgrades the app's local SQLite database through ORMLite, with one table for each of
 * the five local model classes. On a fresh install `onCreate` builds every table. When the stored
 * version is lower than `DATABASE_VERSION`, `onUpgrade` adds the card-payment columns to
 * `FacturaLocal` and then calls `onCreate`, so any table still missing is created too. Each
 * `SQLException` is rethrown as the unchecked `DatabaseException`, because the overridden
 * callbacks cannot declare checked exceptions.
 */
package net.cysadex.g240.htxtermfiscalandroid.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import net.cysadex.g240.htxtermfiscalandroid.dao.exception.DatabaseException;
import net.cysadex.g240.htxtermfiscalandroid.model.AvisoLocal;
import net.cysadex.g240.htxtermfiscalandroid.model.CambioFacturaLocal;
import net.cysadex.g240.htxtermfiscalandroid.model.ClienteLocal;
import net.cysadex.g240.htxtermfiscalandroid.model.FacturaLocal;
import net.cysadex.g240.htxtermfiscalandroid.model.TaxistaLocal;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	public static final String TAG = "DatabaseHelper";

	/**
	 * File name of the database inside the app's private storage; changing it makes the app start
	 * with a new, empty database.
	 */
	private static final String DATABASE_NAME = "tft.db";
	/**
	 * Raising this makes the next open call onUpgrade with the stored version as oldVersion; a
	 * device already at 25 skips onUpgrade entirely.
	 */
	private static final int DATABASE_VERSION = 25;

	/**
	 * The null cursor factory leaves Android's default cursors in place.
	 */
	public DatabaseHelper(final Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		Log.i(TAG, "Creating database, version: " + DATABASE_VERSION);
		try {
			// createTableIfNotExists leaves existing tables and their rows untouched, which lets
			// onUpgrade reuse this method safely.
			TableUtils.createTableIfNotExists(connectionSource, TaxistaLocal.class);
			TableUtils.createTableIfNotExists(connectionSource, FacturaLocal.class);
			TableUtils.createTableIfNotExists(connectionSource, CambioFacturaLocal.class);
			TableUtils.createTableIfNotExists(connectionSource, AvisoLocal.class);
			TableUtils.createTableIfNotExists(connectionSource, ClienteLocal.class);
		} catch (SQLException e) {
			// A failure here stops at the first table that could not be created; tables created
			// before it stay in place.
			throw new DatabaseException("Error al crear las tablas SQLite", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		Log.i(TAG, "Updating database from version: " + oldVersion + " to version: " + newVersion);
		// Any older version, for example 24 or 10, runs this whole block; a device already at 25
		// never reaches it.
		if (oldVersion < 25) {
			try {
				Log.i(TAG, "Updating Table FacturaLocal...");
				// A DAO is built only to get executeRaw for plain SQL; no mapped objects are read
				// or written.
				final Dao<FacturaLocal, Integer> facturaLocalDao = DaoManager.createDao(connectionSource, FacturaLocal.class);
				// SQLite adds each column as NULL in existing rows; if a statement fails, the
				// remaining ALTERs are skipped and the exception propagates.
				facturaLocalDao.executeRaw("ALTER TABLE `FacturaLocal` ADD COLUMN opTarjFecha VARCHAR;");
				facturaLocalDao.executeRaw("ALTER TABLE `FacturaLocal` ADD COLUMN opTarjEstablecimiento VARCHAR;");
				facturaLocalDao.executeRaw("ALTER TABLE `FacturaLocal` ADD COLUMN opTarjTerminal VARCHAR;");
				facturaLocalDao.executeRaw("ALTER TABLE `FacturaLocal` ADD COLUMN opTarjOperacion VARCHAR;");
				facturaLocalDao.executeRaw("ALTER TABLE `FacturaLocal` ADD COLUMN opTarjAutorizacion VARCHAR;");
				facturaLocalDao.executeRaw("ALTER TABLE `FacturaLocal` ADD COLUMN opTarjComercio VARCHAR;");
				facturaLocalDao.executeRaw("ALTER TABLE `FacturaLocal` ADD COLUMN opTarjTarjeta VARCHAR;");
				facturaLocalDao.executeRaw("ALTER TABLE `FacturaLocal` ADD COLUMN opTarjTitular VARCHAR;");
				facturaLocalDao.executeRaw("ALTER TABLE `FacturaLocal` ADD COLUMN opTarjARC VARCHAR;");
				facturaLocalDao.executeRaw("ALTER TABLE `FacturaLocal` ADD COLUMN opTarjAID VARCHAR;");
				facturaLocalDao.executeRaw("ALTER TABLE `FacturaLocal` ADD COLUMN opTarjEtiqueta VARCHAR;");
				facturaLocalDao.executeRaw("ALTER TABLE `FacturaLocal` ADD COLUMN opTarjTipoOperacion VARCHAR;");
				facturaLocalDao.executeRaw("ALTER TABLE `FacturaLocal` ADD COLUMN opTarjImporte VARCHAR;");
				facturaLocalDao.executeRaw("ALTER TABLE `FacturaLocal` ADD COLUMN opTarjIsPinAuthenticated BOOL;");
			} catch (SQLException e) {
				throw new DatabaseException("Error al actualizar las tablas SQLite", e);
			}
		}
		// Runs after the column changes so that tables added to onCreate in later versions also
		// exist on upgraded devices.
		onCreate(database, connectionSource);
	}

}
