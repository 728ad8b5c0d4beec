/*
 * Adds nothing of its own and runs exactly as GenericRunSqlAction does.
 */
package com.ec.eccommon.genericmodel.model.ejb;

public class GenericRunSqlEvent extends GenericRunSqlAction {

}
