/*
 * Keeps the local driver record through an ORMLite DAO set by TaxistaDatabaseManager. saveTaxista
 * empties the table before writing, so getTaxista's first row is the driver saved most recently.
 * findByNif and getNumitaxFormatted read that same table.
 */
package net.cysadex.g240.htxtermfiscalandroid.config;

import android.util.Log;

import com.j256.ormlite.dao.Dao.CreateOrUpdateStatus;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

import net.cysadex.g240.htxtermfiscalandroid.dao.exception.DatabaseException;
import net.cysadex.g240.htxtermfiscalandroid.model.TaxistaLocal;

public class TaxistaManager {


	RuntimeExceptionDao<TaxistaLocal, Integer> taxistaDao;

	public final TaxistaLocal getTaxista() {

		// Loads every row and keeps the first one; returns null when the table is empty.
		final List<TaxistaLocal> lista = this.taxistaDao.queryForAll();
		final TaxistaLocal taxista;
		if (lista == null || lista.size() <= 0) {
			taxista = null;
		} else {
			taxista = lista.get(0);
		}

		return taxista;
	}

	public final TaxistaLocal findByNif(final String nif) {

		TaxistaLocal taxista = null;

		try {

			final QueryBuilder<TaxistaLocal, Integer> queryBuilder = this.taxistaDao.queryBuilder();

			final Where<TaxistaLocal, Integer> whereClause = queryBuilder.where();

			// Matches on the niftax column and yields null if no driver has this value.
			whereClause.eq("niftax", nif);

			taxista = queryBuilder.queryForFirst();

		} catch (SQLException e) {
			Log.e("TaxistaManager", "buscarTaxistaPorNif() - Error al buscar un taxista por NIF", e);
			throw new DatabaseException("Error al buscar un taxista por username", e);
		}

		return taxista;

	}

	public final void saveTaxista(final TaxistaLocal taxista) {

		// Clearing the table first means one driver row at most is stored. Because the table is
		// then empty, createOrUpdate inserts the row and the created branch logs.
		deleteAll();

		final CreateOrUpdateStatus result = this.taxistaDao.createOrUpdate(taxista);

		if (result.isCreated()) {
			Log.i("TaxistaManager", "Nuevo taxista creado: " + taxista.getLicenc());
		} else {
			Log.i("TaxistaManager", "Taxista actualizado: " + taxista.getLicenc());
		}

	}

	public final void deleteAll() {

		try {

			// Deletes every row, since the delete builder has no where clause.
			this.taxistaDao.deleteBuilder().delete();
			Log.i("TaxistaManager", "Taxistas eliminados");

		} catch (SQLException e) {
			Log.e("TaxistaManager", "eliminarTodosLosTaxistas() - Error al eliminar todos los taxistas", e);
			throw new DatabaseException("Error al eliminar todos los taxistas", e);
		}

	}

	public final String getNumitaxFormatted() {
		
		String cadena = "";
		
		try {
		
			 final TaxistaLocal taxista = getTaxista();
			 final StringBuilder cadenaBuider = new StringBuilder();
			 if (taxista != null && taxista.getNumitax() != null) {
				 
				 final String numitax = String.valueOf(taxista.getNumitax());
				 
				 final int length = numitax.length();
				 
				 for (int i = 0; i < length; i++) {

					 cadenaBuider.append(numitax.charAt(i));
					
					 // Appends f after each digit at an even index. For example, numitax 1234
					 // gives 1f23f4, and 12345 gives 1f23f45f.
					 if ((i % 2) == 0) {
						 cadenaBuider.append("f");
					 }
				 }
				 
				 cadena = cadenaBuider.toString();
				 
			 }
		} catch (Exception ex) {
			// Any failure, including a database error from getTaxista, is logged and the empty
			// string is returned. The empty string is also returned when no driver or numitax
			// exists.
			Log.e("TaxistaManager", "No se puedo obtener numitax");
		}
		
		return cadena;
	}
}
