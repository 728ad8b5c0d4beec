package standin.db;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;

/**
 * Stand-in for the Oracle database: PL/SQL package UE_UOM, the unit conversion user exit. It
 * converts with the conversion rule in force at the date: the object's own rule
 * (CTRL_UNIT_OBJ_CONVERSION) first, then the general one (CTRL_UNIT_CONVERSION), then the general
 * rule of the opposite direction, inverted.
 */
public final class UeUom {

	private UeUom() {
	}

	/**
	 * @param daytime ISO date (yyyy-MM-dd or yyyy-MM-ddTHH:mm:ss); now when null
	 * @return the value in the target unit, rounded to the given number of decimals (the rule's
	 *         precision when null); null when no rule converts between the units
	 */
	public static BigDecimal convert(Connection conn, String fromUnit, String toUnit, BigDecimal value, Integer precision, String objectId,
			String daytime) throws SQLException {
		if (value == null) {
			return null;
		}
		Timestamp at = at(daytime);
		BigDecimal result;
		Object[] rule = null;
		if (fromUnit != null && fromUnit.equals(toUnit)) {
			result = value;
		} else {
			if (objectId != null) {
				rule = Rows.row(conn, "SELECT mult_fact, add_numb, precision FROM ctrl_unit_obj_conversion"
						+ " WHERE from_unit = ? AND to_unit = ? AND object_id = ? AND daytime <= ? ORDER BY daytime DESC", fromUnit, toUnit, objectId, at);
			}
			if (rule == null) {
				rule = Rows.row(conn, "SELECT mult_fact, add_numb, precision FROM ctrl_unit_conversion"
						+ " WHERE from_unit = ? AND to_unit = ? AND daytime <= ? ORDER BY daytime DESC", fromUnit, toUnit, at);
			}
			if (rule != null) {
				result = value.multiply(number(rule[0], BigDecimal.ONE)).add(number(rule[1], BigDecimal.ZERO));
			} else {
				rule = Rows.row(conn, "SELECT mult_fact, add_numb, precision FROM ctrl_unit_conversion"
						+ " WHERE from_unit = ? AND to_unit = ? AND daytime <= ? ORDER BY daytime DESC", toUnit, fromUnit, at);
				if (rule == null) {
					return null;
				}
				result = value.subtract(number(rule[1], BigDecimal.ZERO)).divide(number(rule[0], BigDecimal.ONE), MathContext.DECIMAL64);
			}
		}
		Integer scale = precision != null ? precision : (rule != null && rule[2] != null ? ((Number) rule[2]).intValue() : null);
		return scale == null ? result : result.setScale(scale, RoundingMode.HALF_UP);
	}

	private static BigDecimal number(Object v, BigDecimal ifNull) {
		return v == null ? ifNull : new BigDecimal(v.toString());
	}

	private static Timestamp at(String daytime) {
		if (daytime == null || daytime.trim().isEmpty()) {
			return new Timestamp(System.currentTimeMillis());
		}
		String d = daytime.trim();
		if (d.length() <= 10) {
			return Timestamp.valueOf(LocalDate.parse(d).atStartOfDay());
		}
		return Timestamp.valueOf(LocalDateTime.parse(d.replace(' ', 'T')));
	}
}
