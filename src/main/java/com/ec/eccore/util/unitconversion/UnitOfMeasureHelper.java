/*
 * Sets a bracketed, translated unit label as the viewlabeluom attribute of a dom4j element.
 * getUnitLabel looks up a unit's label in ctrl_unit over JDBC and caches labels it finds in a
 * static map registered with CacheMgr, which every instance shares. translate passes the text
 * through a TextResourceHelper and wraps the result in brackets; that helper is created on first
 * use unless setHelper supplied one.
 */
package com.ec.eccore.util.unitconversion;

import com.ec.eccore.util.CacheMgr;
import com.ec.eccore.util.resourcebundle.model.ejb.TextResourceHelper;
import com.ec.eccore.util.sql.ConnectionFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.NamingException;

import org.apache.log4j.Logger;
import org.dom4j.Element;

/**
 * Helper class which adds unit labels to a property node.
 */
public class UnitOfMeasureHelper {

	private static Logger log = Logger.getLogger(UnitOfMeasureHelper.class);

	private TextResourceHelper helper = null;
	private static Map<String,String> unitLabelMap = CacheMgr.registerCacheableObject(new ConcurrentHashMap(), "UnitOfMeasureHelper::unitLabelMap");



	/**
	 * The view unit takes priority; otherwise, for a non-empty data unit, a given viewLabelUom is
	 * used as is, else the data unit's label; if both units are null or empty, no attribute is
	 * added.
	 */
	public void addLabel(Element property, String dataUnit, String viewUnit, String viewLabelUom) {

		if (property == null) {
			throw new NullPointerException("Property element is null");
		}

		if (viewUnit != null && !viewUnit.equals("")) {
			property.addAttribute("viewlabeluom", translate(getUnitLabel(viewUnit)));
		} else if (dataUnit != null && !dataUnit.equals("")) {
			if (viewLabelUom != null && !viewLabelUom.equals("")) {
				property.addAttribute("viewlabeluom", translate(viewLabelUom));
			} else {
				property.addAttribute("viewlabeluom", translate(getUnitLabel(dataUnit)));
			}
		}

	}


	/**
	 * Keeps the input when there is no translation, then adds any missing bracket; e.g. "kg" gives
	 * "[kg]", "[kg" gives "[kg]", and "[kg]" is unchanged.
	 */
	private String translate(String text) {
		String label = text;
		if (helper == null) {
			helper = new TextResourceHelper();
		}
		String resLabel = helper.doTranslation(text);
		if (resLabel != null && !resLabel.equals("")) {
			label = resLabel;
		}

		if (!label.startsWith("[")) {
			label = "[" + label;
		}

		if (!label.endsWith("]")) {
			label = label + "]";
		}
		return label;
	}


	public void setHelper(TextResourceHelper helper) {
		this.helper = helper;
	}


	/**
	 * Labels that are not found are never cached, so an unknown unit is queried again on every
	 * call and falls back to the unit code itself; an SQL or naming error is logged and handled
	 * the same way.
	 */
	private String getUnitLabel(String unit) {

		String label = unitLabelMap.get(unit);

		if (label == null) {

			String sql = "select label from ctrl_unit where unit = ?";
			Connection conn = null;
			PreparedStatement smt = null;
			ResultSet rs = null;
			try {

				conn = ConnectionFactory.getConnection();
				smt = conn.prepareStatement(sql);

				smt.setString(1, unit);

				rs = smt.executeQuery();
				if (rs.next()) {
					label = rs.getString(1);
				}

			} catch (SQLException | NamingException e) {
				log.error("Error selecting unit", e);
			} finally {
				// Runs in finally so that the connection, statement and result set are released
				// even when the query fails.
				ConnectionFactory.cleanUp(conn, smt, rs);
			}

			if (label == null) {
				log.warn("Could not find label for specified unit: " + unit);
				label = unit;
			} else {
				unitLabelMap.put(unit, label);
				if (log.isDebugEnabled()) {
					log.debug("Adding label for unit to cache '" + unit + "' -> '" + label + "'");
				}
			}

		} else {
			if (log.isDebugEnabled()) {
				log.debug("Got label for unit from cache'" + unit + "' -> '" + label + "'");
			}
		}

		return label;
	}

}
