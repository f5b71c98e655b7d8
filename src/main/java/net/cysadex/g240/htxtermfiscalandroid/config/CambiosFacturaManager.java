/*
 * Reads and stores invoice change records through an ORMLite DAO set by
 * CambiosFacturaDatabaseManager. Rows are matched to an invoice by their factura_id column.
 */
package net.cysadex.g240.htxtermfiscalandroid.config;

import android.util.Log;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

import net.cysadex.g240.htxtermfiscalandroid.dao.exception.DatabaseException;
import net.cysadex.g240.htxtermfiscalandroid.model.CambioFacturaLocal;
import net.cysadex.g240.htxtermfiscalandroid.model.FacturaLocal;

public class CambiosFacturaManager {


	RuntimeExceptionDao<CambioFacturaLocal, Integer> cambiosDao;

	public final List<CambioFacturaLocal> findByFactura(final FacturaLocal factura) {

		List<CambioFacturaLocal> cambios = null;

		try {

			final QueryBuilder<CambioFacturaLocal, Integer> cambiosQueryBuilder = this.cambiosDao.queryBuilder();
	
			final Where<CambioFacturaLocal, Integer> whereClause = cambiosQueryBuilder.where();
	
			// Reads the invoice's id, so factura must be non-null.
			whereClause.eq("factura_id", factura.getId());
	
			cambios = cambiosQueryBuilder.query();
			
		} catch (final SQLException e) {
			// Unlike findByFacturaId, a SQL error here is only logged, and the method returns
			// null.
			Log.e("CambiosFacturaManager", "obtenerTodasLasFacturas() - ERROR", e);
		}

		return cambios;

	}
	
	public final List<CambioFacturaLocal> findByFacturaId(final int facturaId) {

		final List<CambioFacturaLocal> cambios;

		try {

			final QueryBuilder<CambioFacturaLocal, Integer> cambiosQueryBuilder = this.cambiosDao.queryBuilder();

			final Where<CambioFacturaLocal, Integer> whereClause = cambiosQueryBuilder.where();

			whereClause.eq("factura_id", facturaId);

			cambios = cambiosQueryBuilder.query();

		} catch (SQLException e) {
			Log.e("CambiosFacturaManager", "obtenerCambiosPorIdFactura() - Error al obtener los cambios de la factura: " + facturaId, e);
			throw new DatabaseException("Error al obtener los cambios de una factura", e);
		}

		return cambios;

	}
	
	public final void saveAll(final List<CambioFacturaLocal> cambios) {

		Log.d("CambiosFacturaManager", "persistirCambios() - start");

		// Each change is inserted by its own create call with no enclosing transaction. If one
		// insert fails, the earlier ones stay saved and the DAO's RuntimeException propagates.
		for (final CambioFacturaLocal cambio : cambios) {

			this.cambiosDao.create(cambio);

		}

		Log.d("CambiosFacturaManager", "persistirCambios() - end");

	}

}
