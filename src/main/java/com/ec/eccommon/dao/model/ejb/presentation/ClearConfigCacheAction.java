/*
 * Business action that empties the presentation configuration cache of the provider held by
 * ConfigProviderService and returns an empty UserEventResponse; the connection argument is not
 * used.
 */
package com.ec.eccommon.dao.model.ejb.presentation;

import com.ec.eccore.controller.ejb.BusinessActionExecuteException;
import com.ec.eccore.controller.event.AbstractBusinessAction;
import com.ec.eccore.controller.event.UserEventResponse;

import java.sql.Connection;

public class ClearConfigCacheAction extends AbstractBusinessAction {
    public ClearConfigCacheAction() {
        super();
    }

    public Object execute(Connection conn) throws BusinessActionExecuteException {
        UserEventResponse response = new UserEventResponse();
        ConfigProviderService.getConfigProvider().clearCache();
        return response;
    }
}
